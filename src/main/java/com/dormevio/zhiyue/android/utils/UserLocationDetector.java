/*
 * Delivers one location to a LocationResult callback, preferring the GPS provider over the network
 * provider. A cached last-known fix is returned at once. Otherwise it requests a single update on
 * the main looper and stops listening when that update arrives. destory() cancels a pending
 * request. A missing location permission shows up as SecurityException and yields
 * gotLocation(null).
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/** One location fix from gps or the network; gotLocation(null) when neither is usable. */
public class UserLocationDetector {
    /**
     * Kept so destory can unregister a pending request. listener is non-null only while a request
     * is outstanding.
     */
    private LocationManager manager;
    private LocationListener listener;

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    public void getLocation(Context context, final LocationResult result) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS wins when both providers are enabled, and provider is null when neither is.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        try {
            Location last = provider == null ? null : manager.getLastKnownLocation(provider);
            // Both the no-provider case (last is then null) and a cached fix answer synchronously,
            // on the caller's thread.
            if (provider == null || last != null) {
                result.gotLocation(last);
                return;
            }
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Unregisters before reporting, so a callback that starts a new request is not
                    // undone by a later removal.
                    destory();
                    result.gotLocation(location);
                }

                // abstract before API 29
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };
            // The update is delivered on the main looper whatever thread called getLocation, so
            // gotLocation runs on the main thread.
            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            result.gotLocation(null);
        }
    }

    /**
     * Does nothing when no request is pending, so repeated calls are harmless.
     */
    public void destory() {
        if (listener != null) {
            manager.removeUpdates(listener);
            listener = null;
        }
    }
}
