/*
 * Typed getters and setters, each bound to one key string written inline in both the getter and
 * the setter. Getters supply a default when the key is absent. Every setter writes its single key
 * with apply(), which updates memory at once and saves to disk in the background. A value is
 * therefore readable right after it is set.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's settings and the app's small state, kept in SharedPreferences per app id. */
public class UserSettings {

    private final SharedPreferences sp;

    public UserSettings(Context context, String appId) {
        // The app id goes into the file name unchanged: an id of "abc" uses settings_abc, so each
        // app id keeps separate values.
        sp = context.getSharedPreferences("settings_" + appId, Context.MODE_PRIVATE);
    }

    public boolean isVip() { return sp.getBoolean("vip", false); }

    /**
     * apply() makes the new value visible to the next getter immediately, even before it reaches
     * disk.
     */
    public void setVip(boolean vip) { sp.edit().putBoolean("vip", vip).apply(); }

    public String getVipName() { return sp.getString("vipName", null); }

    public boolean isGetMoreByWifi() { return sp.getBoolean("moreByWifi", false); }

    public boolean isUsed() { return sp.getBoolean("used", false); }

    /**
     * One-way: nothing here sets used back to false.
     */
    public void setUsed() { sp.edit().putBoolean("used", true).apply(); }

    /**
     * Returns 0 when never set.
     */
    public long getLastActiveTime() { return sp.getLong("lastActive", 0); }

    public void setLastActiveTime(long time) { sp.edit().putLong("lastActive", time).apply(); }

    public int getTodayActiveTimes() { return sp.getInt("todayActive", 0); }

    public void setTodayActiveTimes(int times) { sp.edit().putInt("todayActive", times).apply(); }

    public boolean isNeedCheckUpdate() { return sp.getBoolean("checkUpdate", false); }

    public void setNeedCheckUpdate(boolean need) { sp.edit().putBoolean("checkUpdate", need).apply(); }

    /**
     * The lut_ prefix gives each id its own entry. def comes back for an id that was never stored.
     */
    public String getLastUpdateTime(String id, String def) { return sp.getString("lut_" + id, def); }

    public void setLastUpdateTime(String id, String json) { sp.edit().putString("lut_" + id, json).apply(); }

    /**
     * The only flag here that defaults to true. autoShare instead takes its default from the
     * caller.
     */
    public boolean isReceiveNotification() { return sp.getBoolean("notification", true); }

    public boolean isAutoShareLike(boolean def) { return sp.getBoolean("autoShare", def); }

    public void setAutoShareLike(boolean autoShare) { sp.edit().putBoolean("autoShare", autoShare).apply(); }

    /** "1" images always, "2" never, "0" on Wi-Fi or 3G. */
    public String getReadMode() { return sp.getString("readMode", "0"); }

    public void setReadMode(String mode) { sp.edit().putString("readMode", mode).apply(); }

    /** 0..4, see FontSizeMap. */
    public int getArticleFontSize() { return sp.getInt("fontSize", 2); }

    public boolean isAppClipsExist() { return sp.getBoolean("clipsExist", false); }

    /**
     * Spelled setAppclipsExist, yet it writes the same clipsExist key that isAppClipsExist reads.
     */
    public void setAppclipsExist(boolean exist) { sp.edit().putBoolean("clipsExist", exist).apply(); }

    /**
     * Keyed per user id, and null when no next marker is stored for that user.
     */
    public String getMpListNext(String userId) { return sp.getString("mpNext_" + userId, null); }

    public void setMpListNext(String userId, String next) { sp.edit().putString("mpNext_" + userId, next).apply(); }

    /**
     * Null until SystemManagers.calcDeviceId first stores one.
     */
    public String getDeviceId() { return sp.getString("deviceId", null); }

    public void setDeviceId(String id) { sp.edit().putString("deviceId", id).apply(); }
}
