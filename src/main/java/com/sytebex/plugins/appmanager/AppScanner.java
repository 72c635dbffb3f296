package com.sytebex.plugins.appmanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A utility class for scanning apps on the device. It provides functionalities
 * for fetching a list of launchable installed applications and for finding installable
 * application package files (APK, XAPK, APKS, APKM, GAPK) stored in public directories.
 */
public class AppScanner {
    private static final String TAG = "CustomLog.AppScanner";

    private final Context context;

    private final Activity activity;

    /**
     * Constructs an AppScanner with the necessary Android context and Activity.
     */
    public AppScanner(Context context, Activity activity) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }

        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null.");
        }

        this.context = context;
        this.activity = activity;
    }

    /**
     * Retrieves a list of installed applications.
     * Only packages that have a launcher or leanback launch intent are included; each entry
     * carries detailed information, including whether it is a system app.
     *
     * @return A {@link JSONArray} of {@link JSONObject}s, where each object represents an installed app.
     */
    public JSONArray getInstalledApps() {
        PluginLogger.d(TAG + ".getInstalledApps", "Fetching installed apps...");
        long startTime = System.currentTimeMillis();

        JSONArray appsArray = new JSONArray();
        PackageManager pm = this.activity.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        PluginLogger.d(TAG + ".getInstalledApps", "Total packages found: " + packages.size());

        for (PackageInfo packageInfo : packages) {
            try {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                Intent launchIntent = pm.getLaunchIntentForPackage(packageInfo.packageName);
                Intent leanbackIntent = pm.getLeanbackLaunchIntentForPackage(packageInfo.packageName);

                // A package is listed only if it has a phone launcher or a TV (leanback) entry;
                // services and libraries without either are dropped here, before any other work is
                // done for them.
                if (launchIntent == null && leanbackIntent == null) {
                    continue;
                }

                JSONObject appJson = new JSONObject();
                appJson.put("appTitle", pm.getApplicationLabel(appInfo).toString());
                appJson.put("appCode", packageInfo.packageName);
                appJson.put("versionName", packageInfo.versionName);
                // Before API 28 only the int versionCode exists; from 28 on getLongVersionCode
                // also carries the major version in its upper 32 bits, so the JSON value is a long
                // there.
                appJson.put("versionCode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
                appJson.put("firstInstallTime", packageInfo.firstInstallTime);
                appJson.put("lastUpdateTime", packageInfo.lastUpdateTime);
                appJson.put("isEnabled", appInfo.enabled);
                appJson.put("dataDir", appInfo.dataDir);
                appJson.put("sourceDir", appInfo.sourceDir);
                appJson.put("targetSdkVersion", appInfo.targetSdkVersion);
                // A banner resource id of 0 means the app declares no TV banner.
                appJson.put("hasTvBanner", appInfo.banner != 0);
                appJson.put("isTvApp", leanbackIntent != null);

                // minSdkVersion on ApplicationInfo exists only from API 24, so on older devices
                // the key is simply absent from the object.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    appJson.put("minSdkVersion", appInfo.minSdkVersion);
                }

                String installer = pm.getInstallerPackageName(packageInfo.packageName);
                // A null installer (for example a sideloaded or preinstalled app) is reported as
                // the literal "unknown" so the field is always a string.
                appJson.put("installer", installer != null ? installer : "unknown");
                appJson.put("isSystemApp", (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                // File.length() returns 0 rather than throwing when the file cannot be read, so an
                // unreadable sourceDir shows as size 0.
                appJson.put("apkSize", new File(appInfo.sourceDir).length());

                appsArray.put(appJson);

            } catch (Exception e) {
                PluginLogger.e(
                    TAG + ".getInstalledApps",
                    "An error occurred while processing the application '" + packageInfo.packageName + "'. This app will be skipped.",
                    e
                );
            }
        }
        long duration = System.currentTimeMillis() - startTime;
        PluginLogger.d(TAG + ".getInstalledApps", "Finished. Total apps: " + appsArray.length() + ". Took " + duration + " ms.");
        return appsArray;
    }

    /**
     * Retrieves application icons and optional TV banners.
     * This method uses a concurrent approach to process multiple apps in parallel.
     *
     * @param appCodes     A list of application package names for which to fetch the icons.
     * @param usePng       If true, the icon will be encoded as PNG; otherwise, WebP will be used.
     * @param returnBanner If true, the TV banner is also returned when the app has one.
     * @return A {@link JSONArray} containing the icon data for the requested apps.
     */
    public JSONArray getAppIcons(java.util.List<String> appCodes, boolean usePng, boolean returnBanner) {
        PluginLogger.d(TAG + ".getAppIcons", "Fetching icons for " + appCodes.size() + " apps...");

        JSONArray iconsArray = new JSONArray();
        final PackageManager packageManager = this.activity.getPackageManager();
        // Worker threads add results concurrently, so the list must be synchronized; the order of
        // results follows completion, not the order of appCodes.
        final List<JSONObject> iconResults = Collections.synchronizedList(new ArrayList<>());
        // One thread per available processor; a new pool is created and shut down on every call.
        ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        for (final String appCode : appCodes) {
            executor.submit(() -> {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(appCode, 0);
                    ApplicationInfo appInfo = packageInfo.applicationInfo;

                    JSONObject entry = new JSONObject();

                    Drawable iconDrawable = packageManager.getApplicationIcon(appInfo);
                    Bitmap iconBitmap = Utils.drawableToBitmap(iconDrawable);
                    String iconBase64 = Utils.bitmapToBase64(iconBitmap, usePng);

                    entry.put("appCode", appCode);
                    entry.put("versionName", packageInfo.versionName);
                    entry.put("versionCode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
                    entry.put("icon", "data:image/" + (usePng ? "png" : "webp") + ";base64," + iconBase64);

                    if (returnBanner && appInfo.banner != 0) {
                        Drawable bannerDrawable = appInfo.loadBanner(packageManager);
                        if (bannerDrawable != null) {
                            Bitmap bannerBitmap = Utils.drawableToBitmap(bannerDrawable);
                            String bannerBase64 = Utils.bitmapToBase64(bannerBitmap, usePng);
                            entry.put("tvBanner", "data:image/" + (usePng ? "png" : "webp") + ";base64," + bannerBase64);
                        }
                    }

                    // An entry is added only when its icon was produced; unknown packages and
                    // failed icons are left out of the result rather than returned as empty
                    // entries.
                    iconResults.add(entry);

                } catch (PackageManager.NameNotFoundException e) {
                    PluginLogger.w(TAG + ".getAppIcons", "App not found, cannot get icon for: " + appCode);
                } catch (Exception e) {
                    PluginLogger.e(TAG + ".getAppIcons", "An error occurred while getting icon for '" + appCode + "'.", e);
                }
            });
        }

        // shutdown lets already submitted tasks finish while refusing new ones; the wait below
        // bounds the whole call to about 30 seconds.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                // After the timeout, running tasks are interrupted and any icons not yet added are
                // missing from the returned array.
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            // On interrupt the same cut-off applies: whatever was collected so far is still
            // returned.
            executor.shutdownNow();
        }

        // Tasks still running after the cut-off may add while this copies, so the copy holds the
        // list's lock.
        synchronized (iconResults) {
            for (JSONObject result : iconResults) {
                iconsArray.put(result);
            }
        }
        PluginLogger.d(TAG + ".getAppIcons", "Finished fetching icons.");
        return iconsArray;
    }

    /**
     * Finds installable application packages (.apk, .xapk, .apks, .apkm, .gapk) on the device's external storage.
     * It uses a strategy based on the Android version: for Android 11+ (API 30+), it uses {@link MediaStore}
     * when the "All files access" permission is not granted. If the permission is granted, it performs a
     * manual file scan. For older devices, it also uses a manual file scan.
     * Results are sorted by modification date, newest first, and limited to 200 entries.
     *
     * @return A {@link JSArray} of {@link JSObject}s, where each object represents a found package file.
     */
    public JSArray findAppFiles() {
        JSArray results = new JSArray();
        final int MAX_RESULTS = 200;
        List<JSObject> allApkFiles = new ArrayList<>();

        // From API 30 (Android 11) direct file listing of shared storage needs the
        // all-files-access permission; without it only MediaStore can see these files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                PluginLogger.d(TAG + ".findAppFiles", "Using manual file scan on Android 11+ due to MANAGE_EXTERNAL_STORAGE permission.");
                File externalStorage = Environment.getExternalStorageDirectory();
                if (externalStorage != null) {
                    searchForApkFilesRecursively(externalStorage, allApkFiles);
                }
            } else {
                PluginLogger.d(TAG + ".findAppFiles", "Using MediaStore query on Android 11+ as MANAGE_EXTERNAL_STORAGE is not granted.");
                ContentResolver contentResolver = this.context.getContentResolver();
                Uri collection = MediaStore.Files.getContentUri("external");
                Bundle queryArgs = new Bundle();
                
                // A null projection returns all columns, which includes the four columns read
                // below.
                String[] projection = null;

                // The first argument matches the APK MIME type; the five LIKE patterns catch
                // bundle files whose MIME type is not set to it.
                String[] selectionArgs = {
                    "application/vnd.android.package-archive",
                    "%.apk", "%.xapk", "%.apks", "%.apkm", "%.gapk"
                };

                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION,
                    MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR LOWER(" + MediaStore.Files.FileColumns.DISPLAY_NAME + ") LIKE ? OR LOWER(" + MediaStore.Files.FileColumns.DISPLAY_NAME + ") LIKE ? OR LOWER(" + MediaStore.Files.FileColumns.DISPLAY_NAME + ") LIKE ? OR LOWER(" + MediaStore.Files.FileColumns.DISPLAY_NAME + ") LIKE ? OR LOWER(" + MediaStore.Files.FileColumns.DISPLAY_NAME + ") LIKE ?"
                );
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                queryArgs.putStringArray(
                    ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    new String[]{ MediaStore.Files.FileColumns.DATE_MODIFIED }
                );
                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                );
                // The database already sorts newest first and caps the count here, so the later
                // sort and cap only matter for the manual scan.
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, MAX_RESULTS);

                try (Cursor cursor = contentResolver.query(collection, projection, queryArgs, null)) {
                    // A null cursor leaves the list empty rather than failing.
                    if (cursor != null) {
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                        int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
                        int dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);

                        while (cursor.moveToNext()) {
                            JSObject file = new JSObject();
                            file.put("name", cursor.getString(nameColumn));
                            String id = cursor.getString(idColumn);
                            // The content URI is built from the collection and the row id, e.g.
                            // the external files URI plus "/1234".
                            file.put("uri", Uri.withAppendedPath(collection, id).toString());
                            file.put("size", cursor.getLong(sizeColumn));
                            // MediaStore stores DATE_MODIFIED in seconds; multiplying by 1000 puts
                            // it in milliseconds to match File.lastModified() from the manual
                            // scan.
                            file.put("modifiedAt", cursor.getLong(dateModifiedColumn) * 1000L);
                            allApkFiles.add(file);
                        }
                    }
                }
            }
        } else {
            PluginLogger.d(TAG + ".findAppFiles", "Using manual file scan for older Android.");
            File externalStorage = Environment.getExternalStorageDirectory();
            if (externalStorage != null) {
                searchForApkFilesRecursively(externalStorage, allApkFiles);
            }
        }

        // Descending by modifiedAt so the newest files come first; entries without the key count
        // as 0 and sort last.
        allApkFiles.sort((Comparator<JSObject>) (a, b) -> Long.compare(b.optLong("modifiedAt", 0), a.optLong("modifiedAt", 0)));

        // Caps the output at MAX_RESULTS; a manual scan may find more files, but only the newest
        // 200 are returned.
        for (int i = 0; i < Math.min(allApkFiles.size(), MAX_RESULTS); i++) {
            results.put(allApkFiles.get(i));
        }
        
        return results;
    }

    /**
     * Helper method to recursively search for package files on the external storage (used for manual scanning).
     * Directories named "Android" are skipped.
     *
     * @param directory The directory to start the search from.
     * @param results   A list where found package file objects will be added.
     */
    private void searchForApkFilesRecursively(File directory, List<JSObject> results) {
        // listFiles returns null for unreadable directories or I/O errors; those are skipped
        // silently.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                // Only the exact name "Android" is skipped, which keeps the scan out of that
                // folder tree at any depth.
                if (!file.getName().equals("Android")) {
                    searchForApkFilesRecursively(file, results);
                }
            } else {
                // The extension check is case-insensitive, while the reported name keeps its
                // original case.
                String fileNameLower = file.getName().toLowerCase();
                if (
                    fileNameLower.endsWith(".apk") || fileNameLower.endsWith(".xapk") ||
                    fileNameLower.endsWith(".apks") || fileNameLower.endsWith(".apkm") ||
                    fileNameLower.endsWith(".gapk")
                ) {
                    JSObject fileData = new JSObject();
                    fileData.put("name", file.getName());
                    fileData.put("uri", Uri.fromFile(file).toString());
                    fileData.put("size", file.length());
                    fileData.put("modifiedAt", file.lastModified());
                    results.add(fileData);
                }
            }
        }
    }
}
