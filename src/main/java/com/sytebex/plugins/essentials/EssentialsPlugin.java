/*
 * Exposes a Capacitor plugin that routes JavaScript calls to helper objects built in load and
 * pushes device events back to JavaScript. load creates the helpers. Six of them share one
 * single-thread executor, and the key-value store gets its own. load then registers Bluetooth and
 * Wi-Fi broadcast receivers and an input-device listener, and their callbacks emit
 * connection-change events. Mouse and default-home state are cached in fields so events fire only
 * on a change; the home check is seeded at load and repeated on each resume. Calls that need
 * runtime permissions request them first and continue in permission callbacks, and handleOnDestroy
 * tears everything down.
 */
package com.sytebex.plugins.essentials;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.input.InputManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.InputDevice;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.sytebex.plugins.essentials.utils.App;
import com.sytebex.plugins.essentials.utils.Bluetooth;
import com.sytebex.plugins.essentials.utils.Clipboard;
import com.sytebex.plugins.essentials.utils.File;
import com.sytebex.plugins.essentials.utils.KeyValueStore;
import com.sytebex.plugins.essentials.utils.Keyboard;
import com.sytebex.plugins.essentials.utils.Location;
import com.sytebex.plugins.essentials.utils.Misc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * These alias names are what getPermissionState and requestPermissionForAlias take below. Each
 * alias maps to the Android permission strings requested together, and storage and location each
 * cover two.
 */
@CapacitorPlugin(
    name = "Essentials",
    permissions = {
        @Permission(alias = EssentialsPlugin.PERMISSION_ACCESS_MEDIA_LOCATION, strings = { Manifest.permission.ACCESS_MEDIA_LOCATION }),
        @Permission(alias = EssentialsPlugin.PERMISSION_ACCESS_CAMERA, strings = { Manifest.permission.CAMERA }),
        @Permission(alias = EssentialsPlugin.PERMISSION_STORAGE, strings = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }),
        @Permission(alias = EssentialsPlugin.PERMISSION_POST_NOTIFICATIONS, strings = { Manifest.permission.POST_NOTIFICATIONS }),
        @Permission(alias = EssentialsPlugin.PERMISSION_LOCATION, strings = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }),
        @Permission(alias = EssentialsPlugin.PERMISSION_BLUETOOTH, strings = { Manifest.permission.BLUETOOTH_CONNECT })
    }
)
public class EssentialsPlugin extends Plugin {

    // Used by six helpers and by openPackageSettings and requestHomeRole. Being single-threaded,
    // it runs queued tasks one at a time in submission order, so a slow task delays every later
    // one.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Keeps key-value storage work off the shared executor, so it is not queued behind the other
    // helpers' tasks.
    private final ExecutorService storageExecutor = Executors.newSingleThreadExecutor();
    // Methods append ".methodName" to this prefix for some log lines.
    private static final String TAG = "CustomLog.EssentialsPlugin";

    // These strings must match the alias values in the @CapacitorPlugin annotation, or permission
    // lookups by alias will not find the entry.
    public static final String PERMISSION_ACCESS_MEDIA_LOCATION = "accessMediaLocation";
    public static final String PERMISSION_ACCESS_CAMERA = "accessCamera";
    public static final String PERMISSION_STORAGE = "storage";
    public static final String PERMISSION_POST_NOTIFICATIONS = "postNotifications";
    public static final String PERMISSION_LOCATION = "location";
    public static final String PERMISSION_BLUETOOTH = "bluetooth";

    private Misc miscUtils;
    private Clipboard clipboardUtils;
    private File fileUtils;
    private App appUtils;
    private Bluetooth bluetoothUtils;
    private Location locationUtils;
    private KeyValueStore kvStore;
    private Keyboard keyboardUtils;
    private BroadcastReceiver bluetoothReceiver;
    private BroadcastReceiver wifiReceiver;
    private InputManager inputManager;
    private InputManager.InputDeviceListener inputDeviceListener;
    // Last mouse state that was reported. checkAndNotifyMouseConnection compares against it so
    // that only transitions emit events; load seeds it.
    private boolean lastMouseConnectionState = false;
    // Snapshot compared on each resume. An empty package name means the home activity could not be
    // resolved or the context was null.
    private boolean lastIsDefaultHomeApp = false;
    private String lastDefaultHomePackageName = "";

    @Override
    public void load() {
        // Registered first so that later PluginLogger calls, including the one just below, are
        // also forwarded to JavaScript as "log" events.
        PluginLogger.setPlugin(this);
        PluginLogger.d(TAG + ".load", "Loading Essentials plugin...");
        Context context = this.getContext();
        AppCompatActivity activity = this.getActivity();

        // Plugin methods call these fields without null checks, so they depend on load having
        // completed.
        miscUtils = new Misc(context, activity, executor);
        clipboardUtils = new Clipboard(context, executor);
        fileUtils = new File(this, executor);
        appUtils = new App(context, activity, executor); 
        bluetoothUtils = new Bluetooth(context, executor);
        locationUtils = new Location(context, executor);
        kvStore = new KeyValueStore(context, storageExecutor);
        keyboardUtils = new Keyboard(activity, this);
        // Monitoring started here is stopped in handleOnDestroy.
        keyboardUtils.startMonitoring();

        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing extra defaults to disconnected, so such a broadcast reports
                    // isConnected false.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                    // Only STATE_CONNECTED counts. Connecting and disconnecting states both report
                    // false.
                    boolean isConnected = (state == BluetoothAdapter.STATE_CONNECTED);
                    JSObject ret = new JSObject();
                    ret.put("isConnected", isConnected);
                    // The two-argument form does not retain the event, so it is lost if no
                    // JavaScript listener is registered yet.
                    notifyListeners("bluetoothConnectionChange", ret);
                }
            }
        };

        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // A broadcast without NetworkInfo is treated as disconnected.
                    boolean isConnected = networkInfo != null && networkInfo.isConnected();
                    JSObject ret = new JSObject();
                    ret.put("isConnected", isConnected);
                    notifyListeners("wifiConnectionChange", ret);
                }
            }
        };

        // If this is null, no listener is created and checkMouseConnection always returns false.
        inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        if (inputManager != null) {
            // All three callbacks rescan every device instead of inspecting deviceId. A change to
            // one device can flip the overall answer only in the context of the others.
            inputDeviceListener = new InputManager.InputDeviceListener() {
                @Override
                public void onInputDeviceAdded(int deviceId) {
                    checkAndNotifyMouseConnection();
                }

                @Override
                public void onInputDeviceRemoved(int deviceId) {
                    checkAndNotifyMouseConnection();
                }

                @Override
                public void onInputDeviceChanged(int deviceId) {
                    checkAndNotifyMouseConnection();
                }
            };
            // A null handler delivers callbacks on the calling thread's looper.
            inputManager.registerInputDeviceListener(inputDeviceListener, null);
            // Seeded after registration, so the first callback compares against the real state at
            // load time.
            lastMouseConnectionState = checkMouseConnection();
        } else {
            PluginLogger.e(TAG + ".load", "InputManager is null. Mouse detection will not work.");
        }

        // Seeded so that the first resume emits defaultHomeAppChange only if something changed
        // since load.
        lastIsDefaultHomeApp = isCurrentAppDefaultHome();
        lastDefaultHomePackageName = getDefaultHomePackageName();

        // Both registrations share one try, so if the Bluetooth registration throws, the Wi-Fi
        // receiver is not registered either.
        try {
            IntentFilter btFilter = new IntentFilter();
            btFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            context.registerReceiver(bluetoothReceiver, btFilter);

            IntentFilter wifiFilter = new IntentFilter();
            wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(wifiReceiver, wifiFilter);
        } catch (Exception e) {
            PluginLogger.e(TAG + ".load", "FAILED TO REGISTER RECEIVERS.", e);
        }

        PluginLogger.d(TAG + ".load", "Plugin loaded and utilities initialized.");
    }

    @Override
    public void handleOnResume() {
        super.handleOnResume();
        // Resume is where changes made outside the app show up, for example after the user returns
        // from the role dialog or from home settings.
        checkAndNotifyDefaultHomeAppChange();
    }

    @Override
    public void handleOnDestroy() {
        Context context = this.getContext();
        if (context != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, such as after a failed registration in load. The catch logs it and lets
            // the rest of teardown continue.
            if (bluetoothReceiver != null) {
                try { 
                    context.unregisterReceiver(bluetoothReceiver); 
                } catch (Exception e) { 
                    PluginLogger.e(TAG, "FAILED TO UNREGISTER BLUETOOTH RECEIVER.", e); 
                }
            }
            if (wifiReceiver != null) {
                try { 
                    context.unregisterReceiver(wifiReceiver); 
                } catch (Exception e) { 
                    PluginLogger.e(TAG, "FAILED TO UNREGISTER WIFI RECEIVER.", e); 
                }
            }
        }
        if (inputManager != null && inputDeviceListener != null) {
            try { 
                inputManager.unregisterInputDeviceListener(inputDeviceListener); 
            } catch (Exception e) { 
                PluginLogger.e(TAG, "FAILED TO UNREGISTER INPUT DEVICE LISTENER.", e); 
            }
        }
        if (keyboardUtils != null) {
            keyboardUtils.stopMonitoring();
        }
        if (kvStore != null) {
            kvStore.close();
        }
        // shutdown lets already-queued tasks finish but rejects new ones. A plugin method that
        // submits work afterwards would get a RejectedExecutionException.
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
        if (!storageExecutor.isShutdown()) {
            storageExecutor.shutdown();
        }
        super.handleOnDestroy();
    }

    // Exposed as a plugin method so JavaScript can query the status of each alias declared above.
    @PluginMethod
    public void checkPermissions(PluginCall call) {
        super.checkPermissions(call);
    }

    @Override
    public void notifyListeners(String eventName, JSObject data, boolean retainUntilRegistered) {
        // With retainUntilRegistered true, Capacitor holds the event until a JavaScript listener
        // for it registers.
        super.notifyListeners(eventName, data, retainUntilRegistered);
    }

    // This is NOT a @PluginMethod. It is a public method called by PluginLogger.
    public void forwardLog(String level, String tag, String message) {
        JSObject data = new JSObject();
        data.put("level", level);
        data.put("tag", tag);
        data.put("message", message);
        notifyListeners("log", data, true);
    }

    @PluginMethod
    public void openSettings(PluginCall call) {
        miscUtils.openSettings(call);
    }

    @PluginMethod
    public void openAndroidSettings(PluginCall call) {
        miscUtils.openAndroidSettings(call);
    }

    @PluginMethod
    public void openDateTimeSettings(PluginCall call) {
        miscUtils.openDateTimeSettings(call);
    }

    @PluginMethod
    public void openNetworkSettings(PluginCall call) {
        miscUtils.openNetworkSettings(call);
    }

    @PluginMethod
    public void openDisplayOverOtherAppsSettings(PluginCall call) {
        miscUtils.openDisplayOverOtherAppsSettings(call);
    }

    @PluginMethod
    public void openDeveloperSettings(PluginCall call) {
        miscUtils.openDeveloperSettings(call);
    }

    @PluginMethod
    public void getDeviceInfo(PluginCall call) {
        miscUtils.getDeviceInfo(call);
    }

    @PluginMethod
    public void sendToBackground(PluginCall call) {
        miscUtils.sendToBackground(call);
    }

    @PluginMethod
    public void readClipboardText(PluginCall call) {
        clipboardUtils.readClipboardText(call);
    }

    @PluginMethod
    public void writeClipboardText(PluginCall call) {
        clipboardUtils.writeClipboardText(call);
    }

    @PluginMethod
    public void pickFile(PluginCall call) {
        fileUtils.pickFile(call);
    }

    @PluginMethod
    public void uploadFile(PluginCall call) {
        fileUtils.uploadFile(call);
    }

    @PluginMethod
    public void downloadFile(PluginCall call) {
        // On Android 11 and above the download starts without a legacy storage permission. Below
        // that, storage must be granted, or it is requested and the download resumes in
        // downloadFilePermissionCallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            fileUtils.executeDownload(call);
        } else {
            if (getPermissionState(PERMISSION_STORAGE) != PermissionState.GRANTED) {
                // The callback name must match the @PermissionCallback method exactly, because
                // Capacitor looks it up by name.
                requestPermissionForAlias(PERMISSION_STORAGE, call, "downloadFilePermissionCallback");
            } else {
                fileUtils.executeDownload(call);
            }
        }
    }

    @PluginMethod
    public void openFile(PluginCall call) {
        fileUtils.openFile(call);
    }

    @PluginMethod
    public void cancelDownload(PluginCall call) {
        fileUtils.cancelDownload(call);
    }

    @PluginMethod
    public void isDownloadCancelled(PluginCall call) {
        fileUtils.isDownloadCancelled(call);
    }

    @PluginMethod
    public void cancelUpload(PluginCall call) {
        fileUtils.cancelUpload(call);
    }

    @PluginMethod
    public void isUploadCancelled(PluginCall call) {
        fileUtils.isUploadCancelled(call);
    }

    @PluginMethod
    public void deleteFile(PluginCall call) {
        fileUtils.deleteFile(call);
    }

    @PluginMethod
    public void isBluetoothConnected(PluginCall call) {
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12, so older versions go
        // straight to the query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (getPermissionState(PERMISSION_BLUETOOTH) != PermissionState.GRANTED) {
                requestPermissionForAlias(PERMISSION_BLUETOOTH, call, "bluetoothPermissionCallback");
                // Returning here leaves the call pending; bluetoothPermissionCallback either runs
                // the query or rejects.
                return;
            }
        }
        bluetoothUtils.isBluetoothConnected(call);
    }

    @PluginMethod
    public void getLocation(PluginCall call) {
        // Location is checked on every Android version; on denial, locationPermissionCallback
        // rejects the call.
        if (getPermissionState(PERMISSION_LOCATION) != PermissionState.GRANTED) {
            requestPermissionForAlias(PERMISSION_LOCATION, call, "locationPermissionCallback");
        } else {
            locationUtils.getLocation(call);
        }
    }

    @PluginMethod
    public void isMouseConnected(PluginCall call) {
        // Computed fresh on each call. It neither reads nor updates lastMouseConnectionState, so
        // it does not suppress or trigger change events.
        boolean connected = checkMouseConnection();
        JSObject ret = new JSObject();
        ret.put("isConnected", connected);
        call.resolve(ret);
    }

    // Returns true at the first device whose sources include a mouse, trackball or touchpad; it
    // returns false when no device matches or inputManager is null.
    private boolean checkMouseConnection() {
        if (inputManager == null) {
            return false;
        }
        int[] deviceIds = inputManager.getInputDeviceIds();
        for (int deviceId : deviceIds) {
            // The device can disappear between getInputDeviceIds and this lookup, which then
            // returns null and is skipped.
            InputDevice device = inputManager.getInputDevice(deviceId);
            if (device != null) {
                int sources = device.getSources();
                // The whole source constant is compared, not just a nonzero AND. A touchscreen
                // shares only the pointer class bit with SOURCE_MOUSE, so it yields a partial mask
                // and is not counted.
                boolean isMouse = (sources & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE;
                boolean isTrackball = (sources & InputDevice.SOURCE_TRACKBALL) == InputDevice.SOURCE_TRACKBALL;
                boolean isTouchpad = (sources & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD;
                if (isMouse || isTrackball || isTouchpad) {
                    return true;
                }
            }
        }
        return false;
    }

    private void checkAndNotifyMouseConnection() {
        boolean currentMouseConnectionState = checkMouseConnection();
        // Example: with a mouse and a touchpad attached, removing the mouse still leaves true, so
        // no event fires.
        if (currentMouseConnectionState != lastMouseConnectionState) {
            lastMouseConnectionState = currentMouseConnectionState;
            JSObject ret = new JSObject();
            ret.put("isConnected", currentMouseConnectionState);
            notifyListeners("mouseConnectionChange", ret);
        }
    }

    private void checkAndNotifyDefaultHomeAppChange() {
        boolean currentIsDefaultHomeApp = isCurrentAppDefaultHome();
        String currentDefaultHomePackageName = getDefaultHomePackageName();
        // Either difference fires an event. Switching the default from one other launcher to
        // another leaves isDefaultHomeApp false but changes packageName, so listeners still hear
        // about it.
        boolean homeAppStatusChanged = currentIsDefaultHomeApp != lastIsDefaultHomeApp;
        boolean packageNameChanged = !currentDefaultHomePackageName.equals(lastDefaultHomePackageName);
        if (homeAppStatusChanged || packageNameChanged) {
            // Both cached values are updated together so the next comparison starts from this
            // reported state.
            lastIsDefaultHomeApp = currentIsDefaultHomeApp;
            lastDefaultHomePackageName = currentDefaultHomePackageName;
            JSObject ret = new JSObject();
            ret.put("isDefaultHomeApp", currentIsDefaultHomeApp);
            ret.put("packageName", currentDefaultHomePackageName);
            notifyListeners("defaultHomeAppChange", ret);
        }
    }

    // On Android 10 and above, the RoleManager answer is returned when the home role is available.
    // Otherwise, or if that check throws, it falls back to resolving the HOME intent and comparing
    // packages.
    private boolean isCurrentAppDefaultHome() {
        Context context = getContext();
        if (context == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                RoleManager rm = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
                if (rm != null && rm.isRoleAvailable(RoleManager.ROLE_HOME)) {
                    return rm.isRoleHeld(RoleManager.ROLE_HOME);
                }
            } catch (Exception e) {
                PluginLogger.e(TAG, "ERROR CHECKING ROLE MANAGER IN HOME CHECK.", e);
            }
        }
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // When no default launcher is set, resolveActivity returns the system chooser, whose
            // package differs from this app's, so the result is false.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                return context.getPackageName().equals(resolveInfo.activityInfo.packageName);
            }
            return false;
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING DEFAULT HOME APP IN FALLBACK CHECK.", e);
            return false;
        }
    }

    // Always returns a non-null string: "" when the context is null, nothing resolves, or an error
    // occurs. checkAndNotifyDefaultHomeAppChange relies on this when it calls equals.
    private String getDefaultHomePackageName() {
        Context context = getContext();
        if (context == null) return "";
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                return resolveInfo.activityInfo.packageName;
            }
            return "";
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR GETTING DEFAULT HOME PACKAGE NAME.", e);
            return "";
        }
    }

    @PluginMethod
    public void setStorageItem(PluginCall call) {
        kvStore.setItem(call);
    }

    @PluginMethod
    public void getStorageItem(PluginCall call) {
        kvStore.getItem(call);
    }

    @PluginMethod
    public void removeStorageItem(PluginCall call) {
        kvStore.removeItem(call);
    }

    @PluginMethod
    public void clearStorage(PluginCall call) {
        kvStore.clear(call);
    }

    @PluginMethod
    public void getStorageKeys(PluginCall call) {
        kvStore.getKeys(call);
    }

    @PluginMethod
    public void showDownloadsFolder(PluginCall call) {
        appUtils.showDownloadsFolder(call);
    }

    @PluginMethod
    public void openAppOnGooglePlay(PluginCall call) {
        appUtils.openAppOnGooglePlay(call);
    }

    @PluginMethod
    public void openDeepLink(PluginCall call) {
        appUtils.openDeepLink(call);
    }

    @PluginMethod
    public void openPackageSettings(PluginCall call) {
        // Runs on the shared executor. The PluginCall is resolved or rejected from that worker
        // thread.
        executor.execute(() -> {
            try {
                String packageName = call.getString("packageName");
                if (packageName == null || packageName.isEmpty()) {
                    call.reject("Package name is required.");
                    return;
                }
                Context context = getContext();
                if (context == null) {
                    call.reject("Context is null, cannot open settings.");
                    return;
                }
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a "package:" URI for the named package, the data form
                // ACTION_APPLICATION_DETAILS_SETTINGS expects.
                intent.setData(Uri.fromParts("package", packageName, null));
                // Required when starting an activity from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Checking for a handler first avoids an ActivityNotFoundException and turns that
                // case into a descriptive rejection.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    call.resolve();
                } else {
                    PluginLogger.w(TAG, "No activity found to handle settings for package: " + packageName);
                    call.reject("Could not open settings for package: " + packageName);
                }
            } catch (Exception e) {
                PluginLogger.e(TAG, "Failed to open package settings", e);
                call.reject("Failed to open package settings: " + e.getMessage(), e);
            }
        });
    }

    @PluginMethod
    public void requestHomeRole(PluginCall call) {
        executor.execute(() -> {
            try {
                Context context = getContext();
                if (context == null) {
                    call.reject("Context is null.");
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    PluginLogger.d(TAG + ".requestHomeRole", "Android 10+ detected. Attempting RoleManager.");
                    RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
                    if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) {
                        if (!roleManager.isRoleHeld(RoleManager.ROLE_HOME)) {
                            PluginLogger.d(TAG + ".requestHomeRole", "Role not held. Launching RoleManager intent.");
                            Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME);
                            // The call stays pending until the dialog returns; Capacitor then
                            // routes the result by name to homeRoleResult.
                            startActivityForResult(call, roleRequestIntent, "homeRoleResult");
                            // Returning skips the settings fallback below, which would otherwise
                            // also act on the same call.
                            return;
                        } else {
                            // Already holding the role does not resolve here; execution falls
                            // through to the settings fallback.
                            PluginLogger.d(TAG + ".requestHomeRole", "Home Role already held.");
                        }
                    } else {
                        PluginLogger.w(TAG + ".requestHomeRole", "RoleManager unavailable or Home role not available.");
                    }
                }

                PluginLogger.d(TAG + ".requestHomeRole", "Delegating to Misc.openHomeSettings fallback.");
                // Reached below Android 10, when the home role is unavailable, or when it is
                // already held.
                miscUtils.openHomeSettings(call);

            } catch (Exception e) {
                PluginLogger.e(TAG + ".requestHomeRole", "Error requesting home role.", e);
                call.reject("Failed to request home role.", e);
            }
        });
    }

    @PluginMethod
    public void freezeSystemScreensaver(PluginCall call) {
        miscUtils.freezeSystemScreensaver(call);
    }

    @PluginMethod
    public void unfreezeSystemScreensaver(PluginCall call) {
        miscUtils.unfreezeSystemScreensaver(call);
    }

    @PluginMethod
    public void forceWebViewRerender(PluginCall call) {
        // The bridge's WebView is passed in because Misc does not get it from its constructor.
        miscUtils.forceWebViewRerender(getBridge().getWebView(), call);
    }

    @ActivityCallback
    private void homeRoleResult(PluginCall call, ActivityResult result) {
        // Any code other than RESULT_OK, including a cancelled dialog, resolves with "dismissed";
        // this callback never rejects. The cached home state is refreshed separately on resume.
        if (result.getResultCode() == Activity.RESULT_OK) {
            JSObject ret = new JSObject();
            ret.put("status", "success");
            call.resolve(ret);
        } else {
            JSObject ret = new JSObject();
            ret.put("status", "dismissed");
            call.resolve(ret);
        }
    }

    @ActivityCallback
    private void pickFileResult(PluginCall call, ActivityResult result) {
        // Handling the picker result is left to File, which received this plugin in its
        // constructor.
        fileUtils.handlePickFileResult(call, result);
    }

    @PermissionCallback
    private void downloadFilePermissionCallback(PluginCall call) {
        // The state is re-read after the system dialog. Denial rejects with an error-mapping key
        // string, not a readable message; the location and Bluetooth callbacks below follow the
        // same pattern.
        if (getPermissionState(PERMISSION_STORAGE) == PermissionState.GRANTED) {
            PluginLogger.d("EssentialsPlugin", "Storage permission granted. Executing download.");
            fileUtils.executeDownload(call);
        } else {
            PluginLogger.e("EssentialsPlugin", "Storage permission was denied by the user.");
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.storage_permission_required");
        }
    }

    @PermissionCallback
    private void locationPermissionCallback(PluginCall call) {
        if (getPermissionState(PERMISSION_LOCATION) == PermissionState.GRANTED) {
            PluginLogger.d("EssentialsPlugin", "Location permission granted. Getting location.");
            locationUtils.getLocation(call);
        } else {
            PluginLogger.e("EssentialsPlugin", "Location permission was denied by the user.");
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.location_permission_required");
        }
    }

    @PermissionCallback
    private void bluetoothPermissionCallback(PluginCall call) {
        if (getPermissionState(PERMISSION_BLUETOOTH) == PermissionState.GRANTED) {
            PluginLogger.d("EssentialsPlugin", "Bluetooth connect permission granted.");
            bluetoothUtils.isBluetoothConnected(call);
        } else {
            PluginLogger.e("EssentialsPlugin", "Bluetooth connect permission was denied.");
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.bluetooth_permission_required");
        }
    }
}
