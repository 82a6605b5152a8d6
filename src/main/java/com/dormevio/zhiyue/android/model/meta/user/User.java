/*
 * The server's user JSON bound by public field names; ZhiyueModel.getUser fetches a new one on
 * every call.
 */
package com.dormevio.zhiyue.android.model.meta.user;

/** The device's user as the server sends it. */
public class User {
    public String id;
    public String name;
    public boolean admin;
    public boolean blocked;
    /**
     * Milliseconds since the epoch; 0 means no VIP end, as ZhiyueModel.isVipExpired treats it.
     */
    public long vipEnd;
    public boolean binded;

    public String getId() {
        return id;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public long getVipEnd() {
        return vipEnd;
    }

    /** Whether a social account is bound. */
    public boolean hasBinded() {
        return binded;
    }
}
