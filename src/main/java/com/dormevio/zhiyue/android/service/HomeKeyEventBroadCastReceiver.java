/*
 * Watches the system-dialog-close broadcast and, when the home key is the reason, sets
 * AppContext's main-menu refresh flag.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dormevio.zhiyue.android.ZhiyueApplication;

/** On the home key the main menu is refreshed when the app comes back. */
public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        // Each call registers a new receiver; nothing here unregisters it.
        context.registerReceiver(new HomeKeyEventBroadCastReceiver(),
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other reasons, such as the recent-apps key, leave the flag alone. The cast needs the
        // application to be a ZhiyueApplication.
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            ((ZhiyueApplication) context.getApplicationContext()).getAppContext().setNeedRefreshMainMenu(true);
        }
    }
}
