/*
 * Builds the User-Agent header ZhiyueModel sends, from a name, a version and the device's Android
 * release.
 */
package com.dormevio.zhiyue.android.api.io.net;

import android.os.Build;

public class UserAgentFormater {
    /** e.g. "zhiyue/1.0 (Android 15)". */
    public static String format(String appName, String appVer) {
        return appName + "/" + appVer + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
