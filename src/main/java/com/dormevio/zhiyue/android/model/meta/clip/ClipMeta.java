/*
 * A column bound from JSON by public field names, with its type given as an int.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** A column of the app; type is the ColumnType ordinal. */
public class ClipMeta {
    public enum ColumnType {
        normal, feed
    }

    public String id;
    public String name;
    /**
     * Must be 0 (normal) or 1 (feed); any other value makes getColumnType throw
     * ArrayIndexOutOfBoundsException.
     */
    public int type;
    public int editable;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getEditable() {
        return editable;
    }

    /**
     * Keeps Jackson from writing a derived columnType property next to type.
     */
    @JsonIgnore
    public ColumnType getColumnType() {
        return ColumnType.values()[type];
    }
}
