/*
 * A push message bound from JSON by MetaParser.toPushIntent into private fields that have no
 * setters.
 */
package com.dormevio.zhiyue.android.model.meta.push;

/** A push message: type is a PushTypeEnum ordinal, info the article id or clip id. */
public class PushIntent {
    /**
     * 0 is article and 1 is qmid; map it with PushTypeEnum.values()[type].
     */
    private int type;
    private String info;

    public int getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }
}
