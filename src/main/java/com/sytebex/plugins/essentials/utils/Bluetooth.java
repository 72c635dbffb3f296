/*
 * Reports whether the default Bluetooth adapter has a device connected on the headset, A2DP or
 * health profile. The check runs on the shared executor and resolves with an isConnected boolean.
 * Missing hardware and a disabled adapter both resolve false without querying any profile. A
 * thrown exception rejects instead, with a permission key for SecurityException and a generic key
 * otherwise.
 */
package com.sytebex.plugins.essentials.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.sytebex.plugins.essentials.PluginLogger;

import java.util.concurrent.ExecutorService;

public class Bluetooth {
    private static final String TAG = "CustomLog.EssentialsPlugin.Bluetooth";
    private final Context context;
    private final ExecutorService executor;

    public Bluetooth(Context context, ExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }

    public void isBluetoothConnected(PluginCall call) {
        executor.execute(() -> {
            try {
                // Null on devices without Bluetooth hardware. That case is reported as not
                // connected rather than as an error.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (bluetoothAdapter == null) {
                    PluginLogger.w(TAG + ".isBluetoothConnected",
                            "Bluetooth is not supported on this device.");
                    JSObject result = new JSObject();
                    result.put("isConnected", false);
                    call.resolve(result);
                    return;
                }

                if (!bluetoothAdapter.isEnabled()) {
                    JSObject result = new JSObject();
                    result.put("isConnected", false);
                    call.resolve(result);
                    return;
                }

                boolean isConnected = false;

                // Each query returns a STATE_* constant for its profile, and only STATE_CONNECTED
                // counts. For example, headset STATE_DISCONNECTED with a2dp STATE_CONNECTED gives
                // isConnected true. STATE_CONNECTING on every profile gives false.
                int headset = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
                int health = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);

                if (headset == BluetoothProfile.STATE_CONNECTED ||
                        a2dp == BluetoothProfile.STATE_CONNECTED ||
                        health == BluetoothProfile.STATE_CONNECTED) {
                    isConnected = true;
                }

                JSObject ret = new JSObject();
                ret.put("isConnected", isConnected);
                call.resolve(ret);

            } catch (SecurityException e) {
                PluginLogger.e(TAG + ".isBluetoothConnected",
                        "Security exception checking bluetooth state. Permission might be missing.", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.BLUETOOTH.permission_denied", e);
            } catch (Exception e) {
                PluginLogger.e(TAG + ".isBluetoothConnected",
                        "Error checking bluetooth connection state.", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.BLUETOOTH.unknown_error", e);
            }
        });
    }
}
