/*
 * Answers device questions from the Context and UserSettings it is given: the internal images
 * folder (created on demand), the external downloads folder, screen metrics, the package version
 * name and code, a per-install id, and network state. Every call queries the system afresh; only
 * the device id persists, through UserSettings.
 */
package com.dormevio.zhiyue.android.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.utils.UserSettings;

import java.io.File;
import java.util.UUID;

/** The device side: folders, screen, package version, device id and network state. */
public class SystemManagers {

    private final Context context;
    private final UserSettings userSettings;

    public SystemManagers(Context context, UserSettings userSettings, String appId) {
        this.context = context;
        this.userSettings = userSettings;
    }

    public Context getContext() {
        return context;
    }

    public File getAppImageDir() {
        // mkdirs runs on each call so callers can write at once. Its result is ignored because it
        // is also false when the folder already exists.
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir;
    }

    public File getDownloadDir() {
        // The platform returns null here when shared storage is unavailable.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so a lookup failure becomes an unchecked
            // error instead of a declared one.
            throw new IllegalStateException(e);
        }
    }

    public String getVerName() {
        return packageInfo().versionName;
    }

    public int getVerCode() {
        return packageInfo().versionCode;
    }

    /** Made once per install and kept in the settings. */
    public String calcDeviceId() {
        String id = userSettings.getDeviceId();
        // The first call generates a random UUID and stores it, and later calls return the stored
        // one. A new id appears only if the settings are cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            userSettings.setDeviceId(id);
        }
        return id;
    }

    private boolean connected(int type) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A negative type accepts any connected network, and netWorkable passes -1. For example,
        // on mobile data isWifiConnected is false while is3GConnected and netWorkable are true.
        return info != null && info.isConnected() && (type < 0 || info.getType() == type);
    }

    public boolean isWifiConnected() {
        return connected(ConnectivityManager.TYPE_WIFI);
    }

    public boolean is3GConnected() {
        return connected(ConnectivityManager.TYPE_MOBILE);
    }

    public boolean netWorkable() {
        return connected(-1);
    }
}
