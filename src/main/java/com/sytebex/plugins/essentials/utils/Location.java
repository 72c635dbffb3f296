package com.sytebex.plugins.essentials.utils;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.sytebex.plugins.essentials.PluginLogger;

import java.util.concurrent.ExecutorService;

/**
 * Reads one location fix and hands it to the Capacitor call as a plain object; every path ends in
 * exactly one resolve or reject, except a pre-R request that never gets a fix.
 */
public class Location {
    private static final String TAG = "CustomLog.EssentialsPlugin.Location";

    private final Context context;
    private final ExecutorService executor;

    public Location(Context context, ExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }

    public void getLocation(final PluginCall call) {

        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Check if LocationManager is available
            if (lm == null) {
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.LOCATION.service_unavailable");
                return;
            }

            // Check if any locatin providers are enabled (GPS or Network)
            boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Either provider alone is enough; rejecting only when both are off keeps the request
            // from waiting on a provider that can never report.
            if (!gpsEnabled && !networkEnabled) {
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.LOCATION.location_disabled");
                return;
            }

            // Query the last known location (the result is not used)
            if (lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) == null) {
                lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // Choose the best provider for a new fix
            String provider = gpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;

            // Trigger a fresh location request
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                // Use the new API forAndroid 11 or higher - callback runs on the executor
                lm.getCurrentLocation(provider, null, executor, location -> {
                    if (location != null) {
                        resolveLocation(call, location);
                    } else {
                        PluginLogger.w(TAG + ".getLocation",
                                "getCurrentLocation returned null.");
                        call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.LOCATION.location_unavailable");
                    }
                });
            } else {
                // For Android 10 (Q) and below - run on the main thread because requestSingleUpdate() with a null Looper needs a thread that has one.
                final String finalProvider = provider;

                // Use a handler to run on the main thread
                new android.os.Handler(context.getMainLooper()).post(() -> {
                    try {
                        // Passing a null Looper delivers the listener callbacks on the calling
                        // thread, which is the main thread because of the post above.
                        lm.requestSingleUpdate(finalProvider, new android.location.LocationListener() {
                            @Override
                            public void onLocationChanged(android.location.Location location) {
                                resolveLocation(call, location);
                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            @Override
                            public void onProviderEnabled(String provider) {
                            }

                            @Override
                            public void onProviderDisabled(String provider) {
                                // If the provider is turned off before a fix arrives, the call is
                                // rejected and the listener removed, so no later fix reaches it.
                                lm.removeUpdates(this);
                                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.LOCATION.provider_disabled_during_request");
                            }
                        }, null);
                    } catch (Exception ex) {
                        PluginLogger.e(TAG + ".getLocation", "Error requesting single update.", ex);
                        call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.LOCATION.request_failed", ex);
                    }
                });
            }
        } catch (Exception e) {
            PluginLogger.e(TAG + ".getLocation", "Unexpected error in getLocation.", e);
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.LOCATION.unknown_error", e);
        }

    }

    /**
     * Speed, bearing, altitude and accuracy are copied even if the fix lacks them, so they may
     * come back as zero; time is milliseconds since the epoch.
     */
    private void resolveLocation(final PluginCall call, android.location.Location location) {
        JSObject ret = new JSObject();
        ret.put("latitude", location.getLatitude());
        ret.put("longitude", location.getLongitude());
        ret.put("accuracy", location.getAccuracy());
        ret.put("altitude", location.getAltitude());
        ret.put("bearing", location.getBearing());
        ret.put("speed", location.getSpeed());
        ret.put("time", location.getTime());
        ret.put("provider", location.getProvider());
        call.resolve(ret);
    }
}
