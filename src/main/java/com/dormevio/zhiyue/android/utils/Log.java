/*
 * Thin wrappers over android.util.Log, plus an installer that puts a crash-logging handler in
 * front of whatever default uncaught-exception handler exists.
 */
package com.dormevio.zhiyue.android.utils;

import com.dormevio.zhiyue.android.AppContext;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    /** Logs an uncaught exception with the app id, then hands it to the handler in place before. */
    public static void initZhiyueUncaughtExceptionHandler(final AppContext appContext) {
        // Captured before the replacement so whatever ran before still runs after the log line.
        // Calling this twice logs each crash twice, because the second handler wraps the first.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            e("Zhiyue", appContext.getAppId() + " crashed in " + thread.getName() + "\n"
                    + android.util.Log.getStackTraceString(ex));
            // With no earlier handler, logging is all that happens.
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        });
    }
}
