/*
 * Tells the server, through ZhiyueModel.post, to switch push on or off for this device. One
 * instance is kept per AppContext.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.AppContext;

import java.io.IOException;

/** Registers or unregisters this device for push with the server. */
public class PushServiceMonitor {

    private static PushServiceMonitor instance;

    private final AppContext appContext;

    private PushServiceMonitor(AppContext appContext) {
        this.appContext = appContext;
    }

    public static synchronized PushServiceMonitor getInstance(AppContext appContext) {
        // Compared by identity: a different AppContext replaces the instance.
        if (instance == null || instance.appContext != appContext) {
            instance = new PushServiceMonitor(appContext);
        }
        return instance;
    }

    public void execute(boolean start) throws IOException {
        // The reply body is discarded, and a 404 makes post return null without an exception, so
        // only I/O failures reach the caller.
        appContext.getZhiyueModel().post("/push?on=" + start, "{}");
    }
}
