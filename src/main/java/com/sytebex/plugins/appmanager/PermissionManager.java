package com.sytebex.plugins.appmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * Wraps the runtime checks and settings screens for the "Install Unknown Apps" and "Manage All
 * Files" permissions; both Context and Activity are required and held for the life of the object.
 */
public class PermissionManager {

    private static final String TAG = "CustomLog.PermissionManager";

    private final Context context;
    private final Activity activity;

    /**
     * Constructs a new PermissionManager.
     * @param context The application context, used for general operations.
     * @param activity The main activity instance, required for permissions that need a foreground context.
     * @throws IllegalArgumentException if context or activity is null.
     */
    public PermissionManager(Context context, Activity activity) {
        // Both arguments are checked here, so the instance fields are never null after
        // construction.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null.");
        }
        this.context = context;
        this.activity = activity;
    }
    //region Install Permission

    /**
     * Checks if the "Install Unknown Apps" permission is granted. The result indicates if the app can request to install packages.
     * This permission is only relevant on Android 8.0 (API level 26) and above.
     *
     * @return {@code true} if the permission is enabled or not required, {@code false} otherwise.
     * @throws IllegalStateException if the activity is not available to perform the check.
     */
    public boolean checkManageUnknownAppSourcesPermission() {
        // The constructor already rejects a null activity, so this guard cannot fire on an
        // instance built through it.
        if (activity == null) {
            throw new IllegalStateException("Failed to check permission: The application's main activity is not available. Please ensure the app is running in the foreground.");
        }

        // This permission check is only required for Android 8.0 (Oreo) and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The Activity's PackageManager is used here, while the All Files methods go through
            // the Context.
            return activity.getPackageManager().canRequestPackageInstalls();
        }

        // On older versions, this permission is not required, so we can assume it's granted.
        return true;
    }

    /**
     * Attempts to open the system settings page where the user can grant the "Install Unknown Apps" permission.
     * If the primary settings screen cannot be opened, it will fall back to the app's general details settings screen.
     *
     * @throws IllegalStateException if the activity is not available to launch the settings screen.
     * @throws Exception if neither the primary nor the fallback settings screens can be opened.
     */
    public void openManageUnknownAppSourcesSettings() throws Exception {
        if (activity == null) {
            throw new IllegalStateException("Failed to open settings: The application's main activity is not available.");
        }

        // Every failure in this block, including the "neither screen" exception thrown below, is
        // caught and rethrown as one wrapped Exception, so callers always see the "unexpected
        // error" prefix.
        try {
            // 1. Primary intent to open the specific "Install Unknown Apps" settings for this app.
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
            // NEW_TASK is added so the launch does not depend on the caller being in an activity
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Checking resolveActivity first avoids ActivityNotFoundException on devices that lack
            // this settings screen.
            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivity(intent);
                PluginLogger.d(TAG + ".openManageUnknownAppSourcesSettings", "Settings activity started successfully.");
                return;
            }

            // 2. Fallback intent to open the app's general details settings page.
            PluginLogger.w(TAG + ".openManageUnknownAppSourcesSettings", "Unknown app sources settings not available, falling back to app settings.");
            // The app details page is the fallback because it exists on all supported versions and
            // lets the user reach the permission from there.
            Intent fallbackIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            fallbackIntent.setData(Uri.parse("package:" + activity.getPackageName()));
            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (activity.getPackageManager().resolveActivity(fallbackIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivity(fallbackIntent);
                PluginLogger.d(TAG + ".openManageUnknownAppSourcesSettings", "Fallback app details settings activity started successfully.");
                return;
            }

            // 3. If both intents fail, throw an exception.
            throw new Exception("Failed to open settings: Neither 'Unknown App Sources' nor the app's specific settings page could be opened on this device.");

        } catch (Exception e) {
            throw new Exception("An unexpected error occurred while trying to open the system settings. Reason: " + e.getMessage(), e);
        }
    }

    //endregion

    //region Manage All Files Permission

    /**
     * Checks if the "Manage All Files" permission is granted. This is necessary for full access to shared storage.
     * This permission is only relevant on Android 11 (API level 30) and above.
     *
     * @return {@code true} if the permission is granted or not required (on older Android versions), {@code false} otherwise.
     */
    public boolean checkManageAllFilesAccessPermission() {
        // This permission is only required for Android 11 (API 30) and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The call only exists from API 30, which is why it sits behind the version check.
            return Environment.isExternalStorageManager();
        }
        // On older versions, this permission is not available and not required.
        return true;
    }

    /**
     * Checks if a system settings screen exists that can be opened to manage all files access.
     *
     * @return {@code true} if the settings activity is available on this device, {@code false} otherwise.
     */
    public boolean isManageAllFilesSettingsOpenable() {
        // Below API 30 this reports false, unlike the check method, which reports true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // Check if the intent can be resolved to an activity.
            return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }
        return false;
    }

    /**
     * Opens the system settings screen where the user can grant the "Manage All Files" permission.
     * This method should only be called on devices running Android 11 (API level 30) or later.
     *
     * @throws Exception if the settings activity cannot be started.
     */
    public void openManageAllFilesAccessPermission() throws Exception {
        // Below API 30 nothing is launched and the call returns normally, so callers treat it as
        // already satisfied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // This launches from the Context rather than the Activity, which is why the
                // NEW_TASK flag above is needed.
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    context.startActivity(intent);
                    PluginLogger.d(TAG + ".openManageAllFilesAccessPermission", "Settings activity started successfully.");
                } else {
                    throw new Exception("Failed to open 'All Files Access' settings: This option is not available on your device.");
                }
            } catch (Exception e) {
                throw new Exception("An unexpected error occurred while trying to open 'All Files Access' settings. Reason: " + e.getMessage(), e);
            }
        } else {
            PluginLogger.d(TAG + ".openManageAllFilesAccessPermission", "Not required on this Android version. Resolving as successful.");
        }
    }

    //endregion

    /**
     * Opens the application-specific settings screen in the device's system settings.
     * This allows the user to manually manage permissions or other app settings.
     */
    public void openSettings() {
        // This launch has no resolve check and no NEW_TASK flag; it starts from the Context, so a
        // non-activity Context or a missing screen throws straight to the caller.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
