/*
 * One registered receiver compares each connectivity broadcast with the last Wi-Fi state it saw.
 * Only a change to connected sets AppContext's main-menu refresh flag, so repeated broadcasts
 * while Wi-Fi stays up do nothing.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dormevio.zhiyue.android.AppContext;

/** For "get more by Wi-Fi": once Wi-Fi is connected the main menu is refreshed. */
public class NetworkReceiver extends BroadcastReceiver {

    /**
     * The last receiver register made; unresister can only remove this one.
     */
    private static NetworkReceiver receiver;

    private final AppContext appContext;
    /**
     * Starts false, so the first broadcast seen with Wi-Fi up already counts as a change.
     */
    private boolean wifi;

    private NetworkReceiver(AppContext appContext) {
        this.appContext = appContext;
    }

    public static void register(AppContext appContext) {
        receiver = new NetworkReceiver(appContext);
        appContext.getContext().registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
    }

    /**
     * Must get a context that unregisterReceiver accepts for this receiver, i.e. the one register
     * used.
     */
    public static void unresister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean now = appContext.getSystemManager().isWifiConnected();
        // Example: Wi-Fi up, then mobile, then Wi-Fi up again gives two refreshes; the drop in
        // between gives none.
        if (now && !wifi) {
            appContext.setNeedRefreshMainMenu(true);
        }
        wifi = now;
    }
}
