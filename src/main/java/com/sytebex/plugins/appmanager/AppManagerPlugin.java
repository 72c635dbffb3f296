/*
 * Exposes app management to the JavaScript side of a Capacitor app: installing and uninstalling
 * packages, launching apps, listing installed apps and their icons, picking and inspecting package
 * files, checking and opening permission settings, and clearing cached copies of files. Each
 * plugin method validates its call arguments and then hands the work to one of the helper objects
 * built in load. For installs, the plugin stages the file through FileCacheManager and passes the
 * resulting cache entry on to AppInstaller. Slow work is queued on one single-thread executor, so
 * those jobs run one at a time in submission order, while quick checks answer on the calling
 * thread. A broadcast receiver registered in load relays package add, remove and replace events as
 * "appStateChange" events, and handleOnDestroy unregisters it and shuts the executor down.
 */
package com.sytebex.plugins.appmanager;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registers the class with Capacitor under the name "AppManager", which is the name the JavaScript
 * side uses to reach these methods, and groups both external storage permissions under the single
 * alias "storage".
 */
@CapacitorPlugin(name = "AppManager", permissions = { @Permission(alias = "storage", strings = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }) })
public class AppManagerPlugin extends Plugin {

    // Prefix for log tags; methods append their own name, so load logs under
    // "CustomLog.AppManagerPlugin.load". Several methods spell the full tag out as a literal
    // instead, and those must be kept in step by hand if the prefix changes.
    private static final String TAG = "CustomLog.AppManagerPlugin";

    // One worker thread shared by every background job in this class, created in load and shut
    // down in handleOnDestroy. Because it has a single thread, a long install setup delays a later
    // icon or metadata request until it returns.
    private ExecutorService executor;
    // Helpers are built once in load and never replaced; plugin methods dereference them directly,
    // so they rely on load having run past its null guard.
    private AppInstaller appInstaller;
    private AppScanner appScanner;
    private AppAnalyzer appAnalyzer;
    private FileCacheManager fileCacheManager;
    private PermissionManager permissionManager;
    private SystemUtils systemUtils;

    // Kept in a field so handleOnDestroy can unregister the same instance that load registered.
    private BroadcastReceiver packageReceiver;

    @Override
    public void load() {
        // Set the static instance of the logger first.
        PluginLogger.setPlugin(this);
        // Built once and captured by the receiver below, so broadcast log lines also carry the
        // load tag.
        final String method = TAG + ".load";
        PluginLogger.d(method, "Loading App Manager plugin...");

        Context context = getContext();
        AppCompatActivity activity = getActivity();

        // Returning here leaves the executor, every helper and the receiver unset, and nothing is
        // registered for broadcasts.
        if (context == null || activity == null) {
            PluginLogger.e(method, "Failed to initialize plugin. Context or activity is null.");
            return;
        }

        executor = Executors.newSingleThreadExecutor();

        // Initialize all the handler classes
        fileCacheManager = new FileCacheManager(context);
        // Construction order follows dependencies: the cache manager must exist before the
        // analyzer and installer that receive it, and the analyzer must exist before the
        // installer.
        appAnalyzer = new AppAnalyzer(context, fileCacheManager);
        appInstaller = new AppInstaller(context, appAnalyzer, fileCacheManager);
        // The scanner and the permission manager also take the activity, while the other helpers
        // only need the context.
        appScanner = new AppScanner(context, activity);
        permissionManager = new PermissionManager(context, activity);
        systemUtils = new SystemUtils(context);

        // Forwards package install/remove/replace events to the JS layer.
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // An empty name marks an action this receiver does not translate; the check below
                // then drops the broadcast without notifying.
                String eventName = "";

                 if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                     eventName = "package_added";
                 } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                     eventName = "package_removed";
                 } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                     eventName = "package_replaced";
                 }

                if (!eventName.isEmpty()) {
                    Uri data = intent.getData();
                    String packageName = "";
                    if (data != null) {
                        // Package broadcasts carry a "package:" URI, so "package:com.example.app"
                        // yields "com.example.app". A missing URI leaves the name empty, but the
                        // event is still sent.
                        packageName = data.getEncodedSchemeSpecificPart();
                    }

                    JSObject eventData = new JSObject();
                    eventData.put("action", eventName);
                    eventData.put("packageName", packageName);

                    // The true flag asks Capacitor to hold the event while no listener is attached
                    // and deliver it once one is added, so package changes seen before the
                    // JavaScript side subscribes are not lost.
                    notifyListeners("appStateChange", eventData, true);

                    PluginLogger.d(method, "Broadcast received: " + eventName + " for " + packageName);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package data URI, and a filter with actions but no scheme
        // does not match intents that have data, so onReceive only fires because of this line.
        filter.addDataScheme("package");

        // Registered against the plugin's context; the matching unregister is in handleOnDestroy.
        context.registerReceiver(packageReceiver, filter);

        PluginLogger.d(method, "Plugin loaded successfully.");
    }

    @Override
    public void handleOnDestroy() {
        // Both checks keep destroy from throwing when load returned early and registered nothing.
        if (packageReceiver != null && getContext() != null) {
            try {
                getContext().unregisterReceiver(packageReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver was already unregistered, ignore.
            }
        }
        // shutdown lets queued jobs finish, then the worker thread ends.
        if (executor != null) {
            executor.shutdown();
        }
        // Called last, so Capacitor's own teardown runs after this plugin has stopped receiving
        // broadcasts and accepting new background jobs.
        super.handleOnDestroy();
    }

    /**
     * Forwards a log message from the native PluginLogger to the plugin's
     * event listeners.
     *
     * @param level   The log level.
     * @param tag     The tag of the original log message.
     * @param message The log message content.
     */
    public void forwardLog(String level, String tag, String message) {
        JSObject logData = new JSObject();
        logData.put("level", level);
        logData.put("tag", tag);
        logData.put("message", message);
        // Retained like package events, so log lines produced before the JavaScript side
        // subscribes are still delivered.
        notifyListeners("log", logData, true);
    }


    @PluginMethod
    public void isDeepLinkAvailable(PluginCall call) {
        String uriString = call.getString("uri");
        final String method = TAG + ".isDeepLinkAvailable";

        // Validated on the calling thread, so a bad argument is rejected at once without touching
        // systemUtils.
        if (uriString == null || uriString.isEmpty()) {
            call.reject("Failed to check deep link: The 'uri' parameter cannot be null or empty.");
            return;
        }

        PluginLogger.d(method, "Checking availability for deep link: " + uriString);

        try {
            // Uri.parse does not validate its input, so a malformed string still reaches
            // systemUtils, and any failure there ends in the catch below.
            Uri deepLinkUri = Uri.parse(uriString);

            boolean isAvailable = systemUtils.isDeepLinkAvailable(deepLinkUri);

            JSObject result = new JSObject();
            result.put("isAvailable", isAvailable);

            PluginLogger.d(method, "Deep link '" + uriString + "' availability: " + isAvailable);

            call.resolve(result);

        } catch (Exception e) {
            String userMessage = "An unexpected error occurred while checking deep link availability for '" + uriString + "'.";
            PluginLogger.e(method, userMessage, e);
            // The rejection repeats the URI and appends the exception message, so the caller can
            // tell which link failed and why.
            call.reject(userMessage + " Reason: " + e.getMessage(), e);
        }
    }

    @PluginMethod
    public void checkManageUnknownAppSourcesPermission(PluginCall call) {
        final String method = TAG + ".checkManageUnknownAppSourcesPermission";
        PluginLogger.d(method, "Checking MANAGE_UNKNOWN_APP_SOURCES permission...");
        try {
            // Runs on the calling thread because it is only a status lookup; any exception becomes
            // a rejection that carries just its message, with no log entry.
            boolean isGranted = permissionManager.checkManageUnknownAppSourcesPermission();

            JSObject result = new JSObject();
            result.put("isGranted", isGranted);
            PluginLogger.d(method, "Permission status: " + (isGranted ? "GRANTED" : "DENIED"));
            call.resolve(result);
        } catch (Exception e) {
            // Catch any unexpected errors from the handler and reject the call with the specified message.
            call.reject(e.getMessage());
        }
    }

    @PluginMethod
    public void openManageUnknownAppSourcesSettings(PluginCall call) {
        final String method = TAG + ".openManageUnknownAppSourcesSettings";
        PluginLogger.d(method, "Attempting to open MANAGE_UNKNOWN_APP_SOURCES settings...");
        try {
            // If the helper returns without throwing, the call resolves right away; it does not
            // wait for the user to change the setting, so callers must check the permission again
            // afterwards.
            permissionManager.openManageUnknownAppSourcesSettings();
            // Resolve the call once the intent has been successfully launched from the activity.
            call.resolve();
        } catch (Exception e) {
            PluginLogger.e(method, "Failed to open settings.", e);
            // Catch any unexpected errors from the handler, log them, and reject the call.
            call.reject(e.getMessage(), e);
        }
    }

    // =================================================================================
    // MANAGE ALL FILES ACCESS PERMISSION (MANAGE_EXTERNAL_STORAGE)
    // =================================================================================

    @PluginMethod
    public void checkManageAllFilesAccessPermission(PluginCall call) {
        final String method = TAG + ".checkManageAllFilesAccessPermission";
        PluginLogger.d(method, "Checking MANAGE_EXTERNAL_STORAGE permission...");
        // Answered synchronously on the calling thread; the result is only a flag, and opening the
        // settings page is a separate call.
        boolean isGranted = permissionManager.checkManageAllFilesAccessPermission();

        JSObject result = new JSObject();
        result.put("isGranted", isGranted);
        PluginLogger.d(method, "Permission status: " + (isGranted ? "GRANTED" : "DENIED"));
        call.resolve(result);
    }

    @PluginMethod
    public void isManageAllFilesSettingsOpenable(PluginCall call) {
        final String method = TAG + ".isManageAllFilesSettingsOpenable";
        PluginLogger.d(method, "Checking if MANAGE_EXTERNAL_STORAGE settings are openable...");
        // Lets the caller decide whether to offer a settings button before calling
        // openManageAllFilesAccessPermission.
        boolean isOpenable = permissionManager.isManageAllFilesSettingsOpenable();

        JSObject result = new JSObject();
        result.put("isOpenable", isOpenable);
        PluginLogger.d(method, "Settings openable: " + isOpenable);
        call.resolve(result);
    }

    @PluginMethod
    public void openManageAllFilesAccessPermission(PluginCall call) {
        final String method = TAG + ".openManageAllFilesAccessPermission";
        PluginLogger.d(method, "Attempting to open MANAGE_EXTERNAL_STORAGE settings...");
        try {
            // Resolves as soon as the helper returns; the grant itself must be read later with
            // checkManageAllFilesAccessPermission.
            permissionManager.openManageAllFilesAccessPermission();
            call.resolve();
        } catch (Exception e) {
            String userMessage = "An unexpected error occurred while trying to open 'All Files Access' settings.";
            PluginLogger.e(method, userMessage, e);
            call.reject(userMessage + " Reason: " + e.getMessage(), e);
        }
    }

    @PluginMethod
    public void openSettings(PluginCall call) {
        final String method = TAG + ".openSettings";
        PluginLogger.d(method, "Attempting to open application details settings...");

        try {
            // Same pattern as the other settings methods: resolving means the settings screen was
            // started, not that anything was changed there.
            permissionManager.openSettings();

            PluginLogger.d(method, "Settings activity started successfully.");
            call.resolve();
        } catch (Exception e) {
            call.reject("Failed to open app settings: " + e.getMessage(), e);
        }
    }

    @PluginMethod
    public void installAppFile(PluginCall call) {
        // All work happens in executeInstallAppFile, which only queues a job, so this method
        // returns before any file is read.
        executeInstallAppFile(call);
    }

    private void executeInstallAppFile(PluginCall call) {
        final String method = TAG + ".executeInstallAppFile";

        // Queued on the shared worker because staging and inspecting the file are slow; the call
        // stays pending until the installer or the catch below settles it.
        executor.execute(() -> {
            Uri appFileUri = null;

            FileCacheManager.CacheEntry cacheEntry = null;

            try {
                // Get parameters from the call
                String uriString = call.getString("uri");
                if (uriString == null) {
                    call.reject("Installation failed: The 'uri' parameter cannot be null or empty.");
                    // Returning here ends only this job; nothing was staged yet, so there is
                    // nothing to clean up.
                    return;
                }
                appFileUri = Uri.parse(uriString);

                PluginLogger.d(method, "Unified install request for URI: " + appFileUri);

                Boolean backupApk = call.getBoolean("backupAppFile");
                // Boolean.TRUE.equals treats a missing or null flag as false, so a backup happens
                // only when the caller asks for it, and it runs from the original URI before
                // staging.
                if (Boolean.TRUE.equals(backupApk)) {
                    systemUtils.backupAppFile(appFileUri);
                }

                // The same entry is later handed to the installer, so the split check below and
                // the installation both work from this one staged file.
                cacheEntry = fileCacheManager.prepareTempFiles(appFileUri);
                File tempApkFile = cacheEntry.tempFile;

                // The staged file decides the path: a plain APK goes to installSingleApk, and a
                // split bundle goes to installSplitApks together with the caller's preferences.
                boolean isSplit = appAnalyzer.isSplitBundle(tempApkFile);

                if (!isSplit) {
                    PluginLogger.d(method, "File identified as a single APK, proceeding with standard installation.");
                    // This method does not resolve the call on success; the call is handed over
                    // with the cache entry, so settling it falls to the installer.
                    appInstaller.installSingleApk(call, appFileUri, cacheEntry);
                } else {
                    PluginLogger.d(method, "File identified as a split APK bundle, proceeding with split installation.");

                    // Each preference below is optional and read leniently: a missing array is
                    // passed as null, and a parse failure only logs a warning instead of failing
                    // the install.
                    String preferredAbi = call.getString("preferredAbi");

                    List<String> preferredLanguages = null;
                    JSArray languagesArray = call.getArray("preferredLanguages");

                    if (languagesArray != null) {
                        try {
                            // If this conversion throws, preferredLanguages stays null.
                            preferredLanguages = languagesArray.toList();
                        } catch (JSONException e) {
                            PluginLogger.w(method, "Could not parse preferredLanguages array.");
                        }
                    }

                    List<Integer> preferredDpis = null;
                    JSArray dpisArray = call.getArray("preferredDpis");

                    if (dpisArray != null) {
                        try {
                            // The list is created before parsing, so if toList fails the installer
                            // gets an empty list rather than null. Entries that are not Integers
                            // are dropped, so [320, "480"] becomes [320].
                            preferredDpis = new ArrayList<>();
                            for (Object o : dpisArray.toList()) {
                                if (o instanceof Integer) {
                                    preferredDpis.add((Integer) o);
                                }
                            }
                        } catch (JSONException e) {
                            PluginLogger.w(method, "Could not parse preferredDpis array.");
                        }
                    }

                    List<String> preferredFeatureSplits = null;
                    JSArray featureSplitsArray = call.getArray("preferredFeatureSplits");

                    if (featureSplitsArray != null) {
                        try {
                            // As with languages, a failed conversion leaves preferredFeatureSplits
                            // null.
                            preferredFeatureSplits = featureSplitsArray.toList();
                        } catch (JSONException e) {
                            PluginLogger.w(method, "Could not parse preferredFeatureSplits array.");
                        }
                    }

                    appInstaller.installSplitApks(call, appFileUri, cacheEntry, preferredAbi, preferredLanguages, preferredDpis, preferredFeatureSplits);
                }
            } catch (Exception e) {
                // Reached for failures in backup, staging, analysis or the installer's synchronous
                // part; the call is rejected here and not by the installer.
                PluginLogger.e(method, "Failed to initiate installation.", e);

                // In case of a catastrophic error, ensure all intermediate files are cleaned up.
                if (appFileUri != null) {
                    // Cleanup is keyed by URI rather than by cache entry, so it runs even when the
                    // failure happened before prepareTempFiles returned; it is skipped only if
                    // appFileUri was never assigned.
                    fileCacheManager.clearFileCache(appFileUri);
                }

                call.reject("Installation failed during the initial setup. Reason: " + e.getMessage(), e);
            }
        });
    }

    @PluginMethod
    public void uninstallApp(PluginCall call) {
        // The package name arrives under the key "appCode"; only its presence is checked before
        // handing off.
        String packageName = call.getString("appCode");

        if (packageName == null || packageName.isEmpty()) {
            call.reject("Uninstall failed: The 'appCode' parameter cannot be null or empty.");
            return;
        }

        // Runs on the calling thread and passes the call along, so the installer decides when the
        // call resolves or rejects.
        appInstaller.uninstallApp(call, packageName);
    }

    @PluginMethod
    public void openApp(PluginCall call) {
        final String method = TAG + ".openApp";

        // The activity supplies both the package manager and the context that starts the launch
        // intent, so its absence ends the call before the argument is even read.
        Activity activity = getActivity();

        if (activity == null) {
            call.reject("Failed to open app: The application's main activity is not available.");
            return;
        }

        String packageName = call.getString("appCode");

        if (packageName == null || packageName.isEmpty()) {
            call.reject("Failed to open app: The 'appCode' parameter cannot be null or empty.");
            return;
        }

        try {
            PackageManager packageManager = activity.getPackageManager();

            // Returns null when the package is not installed or has no launcher entry; that case
            // becomes the rejection below instead of an exception.
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

            if (launchIntent != null) {
                activity.startActivity(launchIntent);
                // Resolves once startActivity returns; this does not confirm that the target app
                // reached the foreground.
                call.resolve();
            } else {
                String errorMessage = "Failed to open app with package name '"+ packageName + "'. " + "The application may not be installed or does not have a launchable activity.";

                call.reject(errorMessage);
            }
        } catch (Exception e) {
            String userMessage = "An unexpected error occurred while trying to open the app '"+ packageName +"'.";

            PluginLogger.e(method, "Error while opening app: " + packageName, e);
            call.reject(userMessage + " Reason: " + e.getMessage(), e);
        }
    }

    @PluginMethod
    public void getInstalledApps(PluginCall call) {
        // Queued because scanning every installed package can be slow; the whole array is built
        // before the single resolve.
        executor.execute(() -> {
            try {
                JSONArray installedApps = appScanner.getInstalledApps();

                JSObject result = new JSObject();
                result.put("installedApps", installedApps);
                call.resolve(result);

            } catch (Exception e) {
                PluginLogger.e("CustomLog.AppManagerPlugin.getInstalledApps", "An unexpected error occurred while getting the list of installed applications.", e);
                call.reject("An unexpected error occurred while getting the list of installed applications. Reason: " + e.getMessage(), e);
            }
        });
    }

    @PluginMethod
    public void getAppIcons(PluginCall call) {
        JSArray appCodes = call.getArray("appCodes");

        // Only null is rejected; an empty array still goes to the scanner.
        if (appCodes == null) {
            call.reject("Failed to get app icons: The 'appCodes' parameter cannot be null.");
            return;
        }

        Boolean isHighQualityBoolean = call.getBoolean("isHighQuality");
        // Missing flags default to false. Both flags are read on the calling thread, so the job
        // only captures plain booleans and the array.
        boolean isHighQuality = Boolean.TRUE.equals(isHighQualityBoolean);

        Boolean requestTvBannerBoolean = call.getBoolean("requestTvBanner");
        boolean requestTvBanner = Boolean.TRUE.equals(requestTvBannerBoolean);

        executor.execute(() -> {
            try {
                // Conversion happens inside the job, so a JSONException from it gets the
                // array-processing rejection, while any other failure gets the generic one below.
                List<String> appCodesList = appCodes.toList();

                JSONArray appIcons = appScanner.getAppIcons(appCodesList, isHighQuality, requestTvBanner);

                JSObject result = new JSObject();
                result.put("appIcons", appIcons);
                call.resolve(result);

            } catch (JSONException e) {
                PluginLogger.e("CustomLog.AppManagerPlugin.getAppIcons", "An error occurred while processing the app codes array.", e);
                call.reject("An error occurred while processing the app codes array. Reason: " + e.getMessage(), e);
            } catch (Exception e) {
                PluginLogger.e("CustomLog.AppManagerPlugin.getAppIcons", "An error occurred while getting the app icons.", e);
                call.reject("An error occurred while getting the app icons. Reason: " + e.getMessage(), e);
            }
        });
    }

    @PluginMethod
    public void pickAppFile(PluginCall call) {
        executePickAppFile(call);
    }

    private void executePickAppFile(PluginCall call) {
        final String method = TAG + ".executePickAppFile";
        try {
            // MIME types to accept; any type when none are given.
            JSArray typesArray = call.getArray("types", null);
            String[] supportedMimeTypes;

            if (typesArray != null) {
                // A JSONException from this conversion lands in the catch below and rejects the
                // call before any picker opens.
                List<String> tempMimeTypes = typesArray.toList();
                supportedMimeTypes = tempMimeTypes.toArray(new String[0]);
            } else {
                supportedMimeTypes = new String[]{"*/*"};
            }

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            String intentType = (supportedMimeTypes.length == 1) ? supportedMimeTypes[0] : "*/*";

            intent.setType(intentType);

            if (supportedMimeTypes.length > 1) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, supportedMimeTypes);
            }

            // The result comes back in pickAppFileResult, matched by that method name; the call
            // stays pending until then.
            startActivityForResult(call, intent, "pickAppFileResult");
        } catch (Exception e) {
            PluginLogger.e(method, "Failed to start file picker.", e);
            call.reject("The system file picker could not be opened. An unexpected error occurred. Reason: " + e.getMessage(), e);
        }
    }

    @ActivityCallback
    private void pickAppFileResult(PluginCall call, ActivityResult result) {
        // Without a call there is nothing to resolve or reject, so the only thing left to do is
        // log.
        if (call == null) {
            PluginLogger.e("CustomLog.AppManagerPlugin.pickAppFileResult", "PluginCall is null, cannot process result.");
            return;
        }

        // Anything other than RESULT_OK with a data URI, including the user backing out of the
        // picker, falls to the else branch.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
            Uri appFileUri = result.getData().getData();
            // Reading the name and analyzing the file both touch its contents, so they are queued
            // on the worker instead of running on the callback thread.
            executor.execute(() -> {
                try {
                    String fileName = systemUtils.getFileNameFromUri(appFileUri);

                    String fileExtension = "";
                    int lastDot = fileName.lastIndexOf('.');

                    // The dot must exist and must not be last: "app.apks" gives "apks", while
                    // "app." and "app" give an empty extension.
                    if (lastDot > -1 && lastDot < fileName.length() - 1) {
                        fileExtension = fileName.substring(lastDot + 1);
                    }

                    // The analyzer's metadata is nested under "metadata" in the response, next to
                    // the uri, name and extension.
                    JSObject metadata = appAnalyzer.getAppMetadataFromUri(appFileUri);

                    JSObject response = new JSObject();
                    response.put("uri", appFileUri.toString());
                    response.put("name", fileName);
                    response.put("extension", fileExtension);
                    response.put("metadata", metadata);

                    call.resolve(response);
                } catch (Exception e) {
                    PluginLogger.e("CustomLog.AppManagerPlugin.pickAppFileResult", "Error processing file picker result.", e);
                    call.reject("An error occurred while processing the selected file. Reason: " + e.getMessage(), e);
                }
            });
        } else {
            // Cancelling is not an error: the call resolves with uri set to null, so the caller
            // tells a cancel apart by that field rather than by a rejection.
            call.resolve(new JSObject().put("uri", null));
        }
    }

    @PluginMethod
    public void getAppMetadataFromUri(PluginCall call) {
        String uri = call.getString("uri");

        final String method = "CustomLog.AppManagerPlugin.executeGetAppMetadataFromUri";

        if (uri == null || uri.isEmpty()) {
            call.reject("Failed to get app metadata: The 'uri' parameter cannot be null or empty.");
            return;
        }

        PluginLogger.d(method, "Received request for metadata for URI: " + uri);

        executor.execute(() -> {
            PluginLogger.d(method, "Executing on background thread...");

            try {
                // File size and creation time come from getQuickFileInfo and are copied onto the
                // analyzer's metadata, so the response holds one merged object under
                // "appMetadata". The URI string is parsed once for each helper.
                JSObject fileInfo = systemUtils.getQuickFileInfo(Uri.parse(uri));
                JSObject metadata = appAnalyzer.getAppMetadataFromUri(Uri.parse(uri));
                metadata.put("fileSize", fileInfo.getLong("fileSize"));
                metadata.put("fileCreationTime", fileInfo.getLong("fileCreationTime"));

                JSObject response = new JSObject();
                response.put("appMetadata", metadata);

                PluginLogger.d(method, "Successfully retrieved metadata. Resolving call.");
                call.resolve(response);
            } catch (Exception e) {
                PluginLogger.e(method, "An error occurred while reading the app metadata from the provided URI.", e);
                call.reject("An error occurred while reading the app metadata from the provided URI. Reason: " + e.getMessage(), e);
            }
        });
    }

    @PluginMethod
    public void getAppHashes(PluginCall call) {
        String uri = call.getString("uri");
        final String method = TAG + ".getAppHashes";

        if (uri == null || uri.isEmpty()) {
            call.reject("Failed to get app hashes: The 'uri' parameter cannot be null or empty.");
            return;
        }

        PluginLogger.d(method, "Received request for hashes for URI: " + uri);

        executor.execute(() -> {
            PluginLogger.d(method, "Executing on background thread...");

            try {
                // The analyzer's hash object is resolved as is, with no wrapper key, unlike
                // getAppMetadataFromUri.
                JSObject result = appAnalyzer.getAppHashes(Uri.parse(uri));

                PluginLogger.d(method, "Successfully calculated hashes. Resolving call.");
                call.resolve(result);
            } catch (Exception e) {
                PluginLogger.e(method, "An error occurred while calculating the app hashes from the provided URI.", e);
                call.reject("An error occurred while calculating the app hashes from the provided URI. Reason: " + e.getMessage(), e);
            }
        });
    }

    @PluginMethod
    public void getQuickFileInfo(PluginCall call) {
        String uri = call.getString("uri");
        final String method = TAG + ".getQuickFileInfo";

        if (uri == null || uri.isEmpty()) {
            call.reject("Failed to get file info: The 'uri' parameter cannot be null or empty.");
            return;
        }

        PluginLogger.d(method, "Received request for quick file info for URI: " + uri);

        executor.execute(() -> {
            PluginLogger.d(method, "Executing on background thread...");

            try {
                // Resolved as is, like getAppHashes; this is the same lookup whose size and
                // creation time getAppMetadataFromUri merges into its metadata.
                JSObject result = systemUtils.getQuickFileInfo(Uri.parse(uri));

                PluginLogger.d(method, "Successfully retrieved quick file info. Resolving call.");
                call.resolve(result);
            } catch (Exception e) {
                PluginLogger.e(method, "An error occurred while getting the file info from the provided URI.", e);
                call.reject("An error occurred while getting the file info from the provided URI. Reason: " + e.getMessage(), e);
            }
        });
    }

    @PluginMethod
    public void findAppFiles(PluginCall call) {
        executor.execute(() -> {
            final String method = TAG + ".executeFindAppFiles";
            try {
                // The returned array is resolved under "files", and its length is logged just
                // before the call resolves.
                JSArray allFilesArray = appScanner.findAppFiles();

                JSObject result = new JSObject();
                result.put("files", allFilesArray);

                PluginLogger.d(method, "Resolving call with " + allFilesArray.length() + " files.");
                call.resolve(result);

            } catch (Exception e) {
                PluginLogger.e(method, "Failed to find app files.", e);
                call.reject("An unexpected error occurred while searching for app files on the device. Reason: " + e.getMessage(), e);
            }
        });
    }

    @PluginMethod
    public void getFileNameFromContentUri(PluginCall call) {
        String uriString = call.getString("uri");

        if (uriString == null || uriString.isEmpty()) {
            call.reject("Failed to get file name: The 'uri' parameter cannot be null or empty.");
            return;
        }

        executor.execute(() -> {
            // Define the method tag inside the thread for accurate logging context
            final String method = "CustomLog.AppManagerPlugin.getFileNameFromContentUri";
            try {
                Uri uri = Uri.parse(uriString);
                String fileName = systemUtils.getFileNameFromUri(uri);

                // A null name is treated as a failure and rejected, so a resolved call always
                // carries a fileName.
                if (fileName != null) {
                    JSObject response = new JSObject();
                    response.put("fileName", fileName);
                    PluginLogger.d(method, "Successfully resolved file name '" + fileName + "' for URI: " + uriString);
                    call.resolve(response);
                } else {
                    // Use PluginLogger.w() for warnings and provide a user-friendly message
                    PluginLogger.w(method, "Could not determine file name for URI: " + uriString);
                    call.reject("Could not determine the file name for the provided URI. It may be malformed or inaccessible.");
                }
            } catch (Exception e) {
                PluginLogger.e(method, "An unexpected error occurred while getting the filename from the URI.", e);
                call.reject("An unexpected error occurred while getting the filename from the URI. Reason: " + e.getMessage(), e);
            }
        });
    }

    @PluginMethod
    public void clearFileCache(PluginCall call) {
        String uriString = call.getString("uri");
        final String method = "CustomLog.AppManagerPlugin.clearFileCache";

        if (uriString == null || uriString.isEmpty()) {
            call.reject("Failed to clear file cache: The 'uri' parameter cannot be null or empty.");
            return;
        }

        executor.execute(() -> {
            try {
                // Queued behind earlier jobs on the single worker, so it does not start while a
                // previously queued install job is still running its setup.
                fileCacheManager.clearFileCache(Uri.parse(uriString));

                call.resolve();
            } catch (Exception e) {
                PluginLogger.e(method, "An unexpected error occurred while clearing the file cache.", e);

                call.reject("An unexpected error occurred while clearing the file cache. Reason: " + e.getMessage(), e);
            }
        });
    }

    @PluginMethod
    public void clearAllFileCache(PluginCall call) {
        executor.execute(() -> {
            final String method = "CustomLog.AppManagerPlugin.clearAllFileCache";

            try {
                // Same queueing as clearFileCache; it takes no arguments and resolves with no data
                // once the cache manager returns.
                fileCacheManager.clearAllFileCache();

                call.resolve();
            } catch (Exception e) {
                PluginLogger.e(method, "An unexpected error occurred while clearing all file caches.", e);

                call.reject("An unexpected error occurred while clearing all file caches. Reason: " + e.getMessage(), e);
            }
        });
    }
}
