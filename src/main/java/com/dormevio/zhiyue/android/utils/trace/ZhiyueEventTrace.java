/*
 * Static hooks that write the feedback switch at debug level, and read and article failures at
 * error level along with the given detail or id.
 */
package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;

import com.dormevio.zhiyue.android.utils.Log;

/** Analytics are not rebuilt: the events are written to the log only. */
public class ZhiyueEventTrace {

    private static final String TAG = "ZhiyueEventTrace";

    public static void registerExceptionFeedback(Context context) {
        Log.d(TAG, "exception feedback on");
    }

    public static void foundReadProviderIOException(String what) {
        Log.e(TAG, "read provider IO exception: " + what);
    }

    public static void foundArticleMakeException(String id, Exception e) {
        Log.e(TAG, "article make exception " + id + ": " + e);
    }
}
