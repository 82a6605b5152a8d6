/*
 * A holder of public fields, filled by JSON binding; nothing is computed.
 */
package com.dormevio.zhiyue.android.model.meta.cover;

/**
 * The start cover: its image and caption.
 */
public class CoverMeta {

    public String imageId;
    public String title;
}
