package com.sytebex.plugins.essentials.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.UiModeManager;
import android.app.role.RoleManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.getcapacitor.JSObject;
import com.sytebex.plugins.essentials.PluginLogger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

public class DeviceInfo {

    /**
     * Log tag passed to every PluginLogger call in this class.
     */
    private static final String TAG = "CustomLog.EssentialsPlugin.DeviceInfo";

    public final String brand;
    public final String model;
    public final String device;
    public final String manufacturer;
    public final String product;
    public final String hardware;
    public final String board;
    public final String androidVersion;
    public final int sdkVersion;
    /**
     * One of "TV", "Watch", "Car", "Desktop", "Tablet" or "Mobile", chosen by getDeviceType.
     */
    public final String deviceType;
    public final String cpuArch;
    /**
     * Number of processors the JVM reports as available to this process.
     */
    public final int totalCpuCores;
    /**
     * Byte count taken from ActivityManager.MemoryInfo.totalMem, or -1 when it could not be read.
     */
    public final long totalMemory;
    /**
     * Byte count taken from ActivityManager.MemoryInfo.availMem, or -1 when it could not be read.
     */
    public final long availableMemory;
    /**
     * Bytes on the data partition, computed as block count times block size, or -1 on failure.
     */
    public final long totalStorage;
    /**
     * Bytes on the data partition that are available to this app, or -1 on failure.
     */
    public final long availableStorage;
    
    /**
     * Pixel width from the resources' DisplayMetrics, or -1 when the metrics could not be read.
     */
    public final int screenWidthPx;
    public final int screenHeightPx;
    public final int screenDpi;
    public final float screenDensity;
    /**
     * Whole frames per second, truncated from the display's float rate; 60 when no display was
     * found, -1 on error.
     */
    public final int screenRefreshRate;
    /**
     * True only for an exact 1920 by 1080 match in either orientation, so a 1080 by 2400 screen
     * reads false.
     */
    public final boolean isFullHD;
    public final boolean is4k;
    
    /**
     * Exported under the key "isVendingInstalled" rather than its own name.
     */
    public final boolean hasGooglePlayStore;
    public final boolean hasBrowser;
    public final boolean hasFileManager;

    public final boolean isSystemDateTimeSetAutomatically;
    public final boolean isManageAllFilesSettingsOpenable;

    
    /**
     * Only the enabled flag of the store package; reads false when the package is absent.
     */
    public final boolean isVendingEnabled;
    public final boolean isGmsInstalled;
    public final boolean isGmsEnabled;
    public final boolean isGsfInstalled;
    public final boolean isGsfEnabled;
    public final boolean isBluetoothEnabled;
    public final boolean isWifiEnabled;

    
    public final boolean isDefaultHomeApp;
    /**
     * Empty string when no home activity could be resolved.
     */
    public final String defaultHomeAppPackageName;
    /**
     * Label of the resolved home app, or an empty string when no label was found.
     */
    public final String defaultHomeAppName;
    public final boolean isDisplayOverOtherAppsEnabled;
    public final boolean isInstalledFromGooglePlay;

    
    public final boolean isDeveloperModeEnabled;
    public final boolean isUsbDebuggingEnabled;
    public final boolean isWirelessDebuggingEnabled;

    
    public final String ipAddress;

    public DeviceInfo(Context context) {
        // Rejected before any probe runs, because every probe except the Build reads dereferences
        // the context.
        if (context == null) {
            PluginLogger.e(TAG, "CONTEXT CANNOT BE NULL IN DEVICEINFO CONSTRUCTOR.");
            throw new IllegalArgumentException("CONTEXT CANNOT BE NULL.");
        }

        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.device = Build.DEVICE;
        this.manufacturer = Build.MANUFACTURER;
        this.product = Build.PRODUCT;
        this.hardware = Build.HARDWARE;
        this.board = Build.BOARD;
        this.androidVersion = Build.VERSION.RELEASE;
        this.sdkVersion = Build.VERSION.SDK_INT;

        
        // The probes run in this order and each assigns its field exactly once, as final fields
        // require.
        this.deviceType = getDeviceType(context);
        this.cpuArch = getCpuArch();
        this.totalCpuCores = Runtime.getRuntime().availableProcessors();
        
        MemoryInfo memInfo = getMemoryInfo(context);
        this.totalMemory = memInfo.totalMemory;
        this.availableMemory = memInfo.availableMemory;
        
        StorageInfo storageInfo = getStorageInfo();
        this.totalStorage = storageInfo.totalStorage;
        this.availableStorage = storageInfo.availableStorage;

        
        DisplayInfo displayInfo = getDisplayInfo(context);
        this.screenWidthPx = displayInfo.widthPx;
        this.screenHeightPx = displayInfo.heightPx;
        this.screenDpi = displayInfo.dpi;
        this.screenDensity = displayInfo.density;
        this.screenRefreshRate = displayInfo.refreshRate;
        // Example: 1920x1080 or 1080x1920 gives true, while the -1x-1 error sentinel gives false
        // for both flags.
        this.isFullHD = (displayInfo.widthPx == 1920 && displayInfo.heightPx == 1080) || (displayInfo.widthPx == 1080 && displayInfo.heightPx == 1920);
        this.is4k = (displayInfo.widthPx == 3840 && displayInfo.heightPx == 2160) || (displayInfo.widthPx == 2160 && displayInfo.heightPx == 3840);

        this.hasGooglePlayStore = isGooglePlayStoreInstalled(context);
        this.hasBrowser = isBrowserInstalled(context);
        this.hasFileManager = isFileManagerInstalled(context);

        
        this.isSystemDateTimeSetAutomatically = isSystemDateTimeSetAutomatically(context);
        this.isManageAllFilesSettingsOpenable = isManageAllFilesSettingsOpenable(context);
        // The installed flag for this package comes from isGooglePlayStoreInstalled instead, which
        // uses getPackageInfo.
        this.isVendingEnabled = getPackageStatus(context, "com.android.vending").isEnabled;
        
        PackageStatus gmsStatus = getPackageStatus(context, "com.google.android.gms");
        this.isGmsInstalled = gmsStatus.isInstalled;
        this.isGmsEnabled = gmsStatus.isEnabled;
        
        PackageStatus gsfStatus = getPackageStatus(context, "com.google.android.gsf");
        this.isGsfInstalled = gsfStatus.isInstalled;
        this.isGsfEnabled = gsfStatus.isEnabled;

        
        // When this app's manifest does not request BLUETOOTH, the field is forced to false with a
        // warning and the adapter is not queried.
        if (!isPermissionDeclared(context, android.Manifest.permission.BLUETOOTH)) {
            PluginLogger.w(TAG, "ANDROID.PERMISSION.BLUETOOTH NOT DECLARED IN MANIFEST.");
            this.isBluetoothEnabled = false;
        } else {
            this.isBluetoothEnabled = isBluetoothEnabled(context);
        }

        // The same manifest gate applies to Wi-Fi; without ACCESS_WIFI_STATE the field is false.
        if (!isPermissionDeclared(context, android.Manifest.permission.ACCESS_WIFI_STATE)) {
            PluginLogger.w(TAG, "ANDROID.PERMISSION.ACCESS_WIFI_STATE NOT DECLARED IN MANIFEST.");
            this.isWifiEnabled = false;
        } else {
            this.isWifiEnabled = isWifiEnabled(context);
        }
        
        this.isDefaultHomeApp = isDefaultHomeApp(context);
        // Resolved separately from isDefaultHomeApp, so it describes whichever app answers the
        // HOME intent, not necessarily this one.
        ResolveInfo launcherInfo = getDefaultHomeLauncherInfo(context);
        if (launcherInfo != null && launcherInfo.activityInfo != null) {
            this.defaultHomeAppPackageName = launcherInfo.activityInfo.packageName;
            PackageManager pm = context.getPackageManager();
            // Starts empty so the name field is never null even when both label lookups give
            // nothing.
            String appLabel = "";
            try {
                CharSequence applicationLabel = pm.getApplicationLabel(pm.getApplicationInfo(launcherInfo.activityInfo.packageName, 0));
                if (applicationLabel != null) {
                    appLabel = applicationLabel.toString();
                }
            } catch (Exception e) {
                // If getApplicationInfo fails, the label falls back to the one the ResolveInfo
                // itself can load.
                PluginLogger.e(TAG, "ERROR GETTING APP LABEL FOR LAUNCHER.", e);
                CharSequence label = launcherInfo.loadLabel(pm);
                if (label != null) {
                    appLabel = label.toString();
                }
            }
            this.defaultHomeAppName = appLabel;
        } else {
            this.defaultHomeAppPackageName = "";
            this.defaultHomeAppName = "";
        }
        this.isDisplayOverOtherAppsEnabled = isDisplayOverOtherAppsEnabled(context);
        this.isInstalledFromGooglePlay = isInstalledFromGooglePlay(context);
        this.isDeveloperModeEnabled = isDeveloperModeEnabled(context);
        this.isUsbDebuggingEnabled = isUsbDebuggingEnabled(context);
        this.isWirelessDebuggingEnabled = isWirelessDebuggingEnabled(context);

        
        // Computed last; getIpAddress may fall back to scanning network interfaces.
        this.ipAddress = getIpAddress(context);
    }

    private static boolean isSystemDateTimeSetAutomatically(Context context) {
        // AUTO_TIME is 1 when network time is on; a missing setting defaults to 0, which reads as
        // false.
        try {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AUTO_TIME, 0) == 1;
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING AUTO_TIME SETTING.", e);
            return false;
        }
    }
    
    private static String getDeviceType(Context context) {
        // The UI mode type wins first: television, watch, car and desk map straight to a label.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null) {
            try {
                int currentModeType = uiModeManager.getCurrentModeType();
                if (currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION) return "TV";
                if (currentModeType == android.content.res.Configuration.UI_MODE_TYPE_WATCH) return "Watch";
                if (currentModeType == android.content.res.Configuration.UI_MODE_TYPE_CAR) return "Car";
                if (currentModeType == android.content.res.Configuration.UI_MODE_TYPE_DESK) return "Desktop";
            } catch (Exception e) {
                // Normal, appliance and other mode types, a null UiModeManager or an exception all
                // fall through to the screen-size check.
                PluginLogger.e(TAG, "ERROR GETTING DEVICE TYPE.", e);
            }
        }
        

        try {
            // The mask isolates the size bits; sizes are ordered small 1, normal 2, large 3,
            // xlarge 4, so xlarge (4 >= 3) gives "Tablet" and normal (2) gives "Mobile".
            int sizeClass = (context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK);
            if (sizeClass >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return "Tablet"; // SCREENLAYOUT_SIZE_LARGE or SCREENLAYOUT_SIZE_XLARGE
            }
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR GETTING DEVICE TYPE FROM SCREEN LAYOUT.", e);
        }

        
        // Default when neither the mode type nor the screen size picked a label, including when
        // both checks threw.
        return "Mobile";
    }
    
    private static String getCpuArch() {
        try {
            // The first ABI in the list is the device's preferred one.
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null && abis.length > 0) {
                String primaryAbi = abis[0].toLowerCase();
                // "arm64-v8a" maps to "arm64_v8a"; both "armeabi-v7a" and plain "armeabi" map to
                // "armeabi_v7a".
                if (primaryAbi.contains("arm64")) {
                    return "arm64_v8a";
                } else if (primaryAbi.contains("armeabi")) {
                    return "armeabi_v7a";
                }
                // Other ABIs, such as "x86_64", are returned lowercased but otherwise unchanged.
                return primaryAbi;
            }
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR GETTING CPU ABI.", e);
        }
        // Reached for a null or empty ABI list or an exception.
        return "unknown";
    }
    
    private static MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            try {
                // Fills memInfo in place; totalMem and availMem are byte counts even though the
                // locals say MB.
                activityManager.getMemoryInfo(memInfo);
                long totalMemoryMB = memInfo.totalMem;
                long availableMemoryMB = memInfo.availMem;
                return new MemoryInfo(totalMemoryMB, availableMemoryMB);
            } catch (Exception e) {
                PluginLogger.e(TAG, "ERROR GETTING MEMORY INFO.", e);
            }
        }
        // Both values are -1 when there is no ActivityManager or the query threw.
        return new MemoryInfo(-1, -1);
    }

    private static StorageInfo getStorageInfo() {
        try {
            // Statistics cover the partition that holds the data directory, not external storage.
            java.io.File dataDir = Environment.getDataDirectory(); 
            if (dataDir == null) return new StorageInfo(-1, -1);
            StatFs stat = new StatFs(dataDir.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Example: 15,000,000 blocks of 4096 bytes give 61,440,000,000 bytes; long arithmetic
            // keeps large partitions from overflowing.
            long total = totalBlocks * blockSize;
            // Uses available rather than free blocks, so space reserved for the system is not
            // counted.
            long available = availableBlocks * blockSize;
            return new StorageInfo(total, available);
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR GETTING STORAGE INFO.", e);
            return new StorageInfo(-1, -1);
        }
    }
    
    private static DisplayInfo getDisplayInfo(Context context) {
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Kept when there is no WindowManager or default display.
            int refreshRate = 60; // Default
            if (windowManager != null) {
                Display display; 
                display = windowManager.getDefaultDisplay();
                if (display != null) {
                    // The cast truncates the rate, so 59.94 becomes 59 and 90.0 becomes 90.
                    refreshRate = (int) display.getRefreshRate();
                }
            }
            return new DisplayInfo(
                displayMetrics.widthPixels,
                displayMetrics.heightPixels,
                displayMetrics.densityDpi,
                displayMetrics.density,
                refreshRate
            );
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR GETTING DISPLAY METRICS.", e);
            // Every field is -1 when the metrics could not be read, which also makes isFullHD and
            // is4k false.
            return new DisplayInfo(-1, -1, -1, -1.0f, -1);
        }
    }

    private static PackageStatus getPackageStatus(Context context, String packageName) {
        try {
            // Success means the package is visible and installed; appInfo.enabled reflects whether
            // it is disabled.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return new PackageStatus(true, appInfo.enabled);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageStatus(false, false);
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING PACKAGE STATUS: " + packageName, e);
            return new PackageStatus(false, false);
        }
    }

    private static boolean isGooglePlayStoreInstalled(Context context) {
        try {
            // com.android.vending is the Play Store package name
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING PLAY STORE.", e);
            return false;
        }
    }

    /**
     * Lists the activities that match the intent with MATCH_DEFAULT_ONLY, then returns true as
     * soon as one of their packages also has a launcher entry. An empty match list, or only
     * handlers without a launcher icon, gives false.
     */
    private static boolean isLaunchableAppAvailableForIntent(Context context, Intent intent) {
        try {
            PackageManager currentPackageManager = context.getPackageManager();
            // only apps that have a launcher activity are counted.
            List<ResolveInfo> apps = currentPackageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            
            for (ResolveInfo app : apps) {
                // check if the package name has a "Launch Intent" (the icon you can click on the desktop).
                if (currentPackageManager.getLaunchIntentForPackage(app.activityInfo.packageName) != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING LAUNCHABLE INTENT.", e);
        }
        return false;
    }

    private static boolean isBrowserInstalled(Context context) {
        try {
            // A bare https URI with BROWSABLE matches apps that open web links.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            return isLaunchableAppAvailableForIntent(context, browserIntent);
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING BROWSER.", e);
            return false;
        }
    }

    private static boolean isFileManagerInstalled(Context context) {
        try {
            // GET_CONTENT with any MIME type and OPENABLE matches apps that can pick an openable
            // file.
            Intent fileManagerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileManagerIntent.setType("*/*");
            fileManagerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            return isLaunchableAppAvailableForIntent(context, fileManagerIntent);
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING FILE MANAGER.", e);
            return false;
        }
    }

    private static boolean isManageAllFilesSettingsOpenable(Context context) {
        // The all-files-access settings screen exists only on Android R and later; older versions
        // return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent manageAllFilesIntent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // Targets this app's own package, so the result says whether its per-app page can
                // be opened.
                manageAllFilesIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                // A null result means no activity handles the intent, so the screen cannot be
                // opened.
                return manageAllFilesIntent.resolveActivity(context.getPackageManager()) != null;
            } catch (Exception e) {
                PluginLogger.e(TAG, "ERROR CHECKING MANAGE_ALL_FILES.", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Checks only whether this app's manifest requests the permission, not whether it has been
     * granted.
     */
    private static boolean isPermissionDeclared(Context context, String permission) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 
                PackageManager.GET_PERMISSIONS
            );

            // An app that requests no permissions has a null array, which is treated as not
            // declared.
            if (pi.requestedPermissions == null) {
                return false;
            }
            
            for (String requestedPermission : pi.requestedPermissions) {
                // Exact string match against each requested permission; the first match returns
                // true.
                if (permission.equals(requestedPermission)) {
                    return true;
                }
            }
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING PERMISSION: " + permission, e);
        }
        // Reached when the permission is not listed or the package lookup threw.
        return false;
    }

    private static boolean isBluetoothEnabled(Context context) {
        if (!isPermissionDeclared(context, android.Manifest.permission.BLUETOOTH)) {
            return false; // NOT DECLARED, CANNOT CHECK STATUS.
        }
        // A null adapter means the device has no Bluetooth hardware.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // No Bluetooth adapter present
            return false;
        }
        try {
            // Any exception from the adapter query gives false, and it is not logged.
            return bluetoothAdapter.isEnabled();
        } catch (Exception e) {
            
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isWifiEnabled(Context context) {
        if (!isPermissionDeclared(context, android.Manifest.permission.ACCESS_WIFI_STATE)) {
            return false; // NOT DECLARED, CANNOT CHECK STATUS.
        }

        // The WifiManager is fetched through the application context rather than the given
        // context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        try {
            // Exceptions give false without logging, the same as a missing manager.
            return wifiManager.isWifiEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isDefaultHomeApp(Context context) {
        // On Q and later, when the home role is available, the role holder answers, and the result
        // is returned without the intent check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
                if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) {
                    return roleManager.isRoleHeld(RoleManager.ROLE_HOME);
                }
            } catch (Exception e) {
                PluginLogger.e(TAG, "ERROR CHECKING ROLE MANAGER.", e);
            }
        }
        
        
        // Used before Q, or when the role is unavailable or its check threw: the HOME intent is
        // resolved and the package is compared with this app's.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            
            // Flags 0 here versus MATCH_DEFAULT_ONLY in getDefaultHomeLauncherInfo, so the two
            // lookups can resolve differently.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                // check if the resolved package is our package
                return context.getPackageName().equals(resolveInfo.activityInfo.packageName);
            }
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING DEFAULT HOME APP.", e);
        }
        
        return false;
    }

    
    /**
     * Returns null on failure; the constructor treats null as unknown and stores empty strings.
     */
    private static ResolveInfo getDefaultHomeLauncherInfo(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            
            return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR GETTING DEFAULT HOME LAUNCHER INFO.", e);
            return null;
        }
    }

    /**
     * checks whether this app may draw over other apps.
     * falls back to appops (system alert window) when canDrawOverlays says no.
     */
    private static boolean isDisplayOverOtherAppsEnabled(Context context) {
        try {
            // A true answer from canDrawOverlays ends the check without consulting app ops.
            if (Settings.canDrawOverlays(context)) {
                return true;
            }
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager != null) {
                // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so
                // MODE_DEFAULT, MODE_IGNORED or MODE_ERRORED give false.
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, 
                    android.os.Process.myUid(), context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED;
            }
            return true;
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING OVERLAY PERMISSION.", e);
            return false;
        }
    }

    private static boolean isInstalledFromGooglePlay(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // The installer can be null, for example for apps installed over adb; the
            // constant-first equals then gives false instead of throwing.
            String installer = pm.getInstallerPackageName(context.getPackageName());
            
            return "com.android.vending".equals(installer);
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING INSTALLER PACKAGE NAME.", e);
            return false;
        }
    }
    
    private static boolean isDeveloperModeEnabled(Context context) {
        try {
            // DEVELOPMENT_SETTINGS_ENABLED is 1 when developer options are on; missing reads as 0.
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING DEVELOPER MODE SETTING.", e);
            return false;
        }
    }
    
    private static boolean isUsbDebuggingEnabled(Context context) {
        try {
            // ADB_ENABLED is 1 when USB debugging is on; missing reads as 0.
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.ADB_ENABLED, 0) == 1;
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR CHECKING USB DEBUGGING SETTING.", e);
            return false;
        }
    }

    private static boolean isWirelessDebuggingEnabled(Context context) {
        // Wireless debugging exists from R on; earlier versions return false without reading the
        // setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // Read by its raw key name, and 1 means enabled.
                return Settings.Global.getInt(context.getContentResolver(),
                        "adb_wifi_enabled", 0) == 1;
            } catch (Exception e) {
                PluginLogger.e(TAG, "ERROR CHECKING WIRELESS DEBUGGING SETTING.", e);
                return false;
            }
        }
        return false;
    }

    private static String getIpAddress(Context context) {
        // Without ACCESS_NETWORK_STATE, ConnectivityManager is skipped and the interface scan runs
        // directly.
        if (!isPermissionDeclared(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
            PluginLogger.w(TAG, "ANDROID.PERMISSION.ACCESS_NETWORK_STATE NOT DECLARED. SKIPPING CONNECTIVITYMANAGER IP CHECK.");
            return getIpFromNetworkInterfaces();
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager returns the sentinel without trying the interface
            // scan.
            if (cm == null) {
                PluginLogger.w(TAG, "ConnectivityManager is null");
                return "0.0.0.0";
            }

            // The interface scan is used when there is no active network, no link properties, or
            // no usable IPv4 address.
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) {
                PluginLogger.w(TAG, "No active network found");
                return getIpFromNetworkInterfaces(); 
            }

            LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
            if (linkProperties == null) {
                PluginLogger.w(TAG, "LinkProperties is null");
                return getIpFromNetworkInterfaces();
            }

            for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                InetAddress address = linkAddress.getAddress();
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    String ip = address.getHostAddress();
                    PluginLogger.d(TAG, "Found IP address from LinkProperties: " + ip);
                    return ip;
                }
            }
            
            PluginLogger.w(TAG, "No valid IPv4 address found in LinkProperties, trying NetworkInterfaces");
            return getIpFromNetworkInterfaces();
        } catch (SecurityException e) {
            PluginLogger.e(TAG, "SECURITY EXCEPTION IN GETIPADDRESS. RETRYING WITH INTERFACES.", e);
            return getIpFromNetworkInterfaces(); 
        } catch (Exception e) {
            PluginLogger.e(TAG, "ERROR GETTING IP ADDRESS.", e);
        }
        
        return "0.0.0.0";
    }

    /**
     * helper to get ip from network interfaces.
     */
    private static String getIpFromNetworkInterfaces() {
        // Scans all interfaces in the order the JVM lists them, so the address found may belong to
        // an interface other than the active network.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                // Loopback interfaces and interfaces that are down are skipped before their
                // addresses are read.
                if (networkInterface.isLoopback() || !networkInterface.isUp()) continue;
                
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Returns the first IPv4, non-loopback address on the first qualifying
                    // interface; IPv6 addresses are ignored.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        String ip = address.getHostAddress();
                        PluginLogger.d(TAG, "Found IP from NetworkInterface (" + networkInterface.getName() + "): " + ip);
                        return ip;
                    }
                }
            }
            PluginLogger.w(TAG, "No valid IPv4 address found in NetworkInterfaces");
        } catch (Exception e) {
             PluginLogger.e(TAG, "ERROR GETTING IP FROM NETWORK INTERFACES.", e);
        }
        // Returned when no interface yields an IPv4 address or the scan threw.
        return "0.0.0.0";
    }


    public JSObject toJSObject() {
        JSObject ret = new JSObject();
        ret.put("brand", this.brand);
        ret.put("model", this.model);
        ret.put("device", this.device);
        ret.put("manufacturer", this.manufacturer);
        ret.put("product", this.product);
        ret.put("hardware", this.hardware);
        ret.put("board", this.board);
        
        ret.put("androidVersion", this.androidVersion);
        ret.put("sdkVersion", this.sdkVersion);

        ret.put("deviceType", this.deviceType);
        ret.put("cpuArch", this.cpuArch);
        ret.put("totalCpuCores", this.totalCpuCores);
        ret.put("totalMemory", this.totalMemory);
        ret.put("availableMemory", this.availableMemory);
        ret.put("totalStorage", this.totalStorage);
        ret.put("availableStorage", this.availableStorage);

        ret.put("hasBrowser", this.hasBrowser);
        ret.put("hasFileManager", this.hasFileManager);
        ret.put("isSystemDateTimeSetAutomatically", this.isSystemDateTimeSetAutomatically);
        ret.put("isManageAllFilesSettingsOpenable", this.isManageAllFilesSettingsOpenable);

        ret.put("isVendingInstalled", this.hasGooglePlayStore);
        ret.put("isVendingEnabled", this.isVendingEnabled);
        ret.put("isGmsInstalled", this.isGmsInstalled);
        ret.put("isGmsEnabled", this.isGmsEnabled);
        ret.put("isGsfInstalled", this.isGsfInstalled);
        ret.put("isGsfEnabled", this.isGsfEnabled);
        ret.put("isBluetoothEnabled", this.isBluetoothEnabled);
        ret.put("isWifiEnabled", this.isWifiEnabled);
        ret.put("isDefaultHomeApp", this.isDefaultHomeApp);
        ret.put("defaultHomeAppPackageName", this.defaultHomeAppPackageName);
        ret.put("defaultHomeAppName", this.defaultHomeAppName);
        ret.put("isDisplayOverOtherAppsEnabled", this.isDisplayOverOtherAppsEnabled);
        ret.put("isInstalledFromGooglePlay", this.isInstalledFromGooglePlay);
        ret.put("isDeveloperModeEnabled", this.isDeveloperModeEnabled);
        ret.put("isUsbDebuggingEnabled", this.isUsbDebuggingEnabled);
        ret.put("isWirelessDebuggingEnabled", this.isWirelessDebuggingEnabled);
        ret.put("ipAddress", this.ipAddress);

        ret.put("screenWidthPx", this.screenWidthPx);
        ret.put("screenHeightPx", this.screenHeightPx);
        ret.put("screenDpi", this.screenDpi);
        ret.put("screenDensity", this.screenDensity);
        ret.put("isFullHD", this.isFullHD);
        ret.put("is4k", this.is4k);
        ret.put("screenRefreshRate", this.screenRefreshRate);

        return ret;
    }

    /**
     * Carries the two byte counts from getMemoryInfo, with -1 in both when reading failed.
     */
    private static class MemoryInfo {
        final long totalMemory;
        final long availableMemory;
        MemoryInfo(long total, long available) {
            this.totalMemory = total;
            this.availableMemory = available;
        }
    }

    /**
     * Carries the two byte counts from getStorageInfo, with -1 in both when reading failed.
     */
    private static class StorageInfo {
        final long totalStorage;
        final long availableStorage;
        StorageInfo(long total, long available) {
            this.totalStorage = total;
            this.availableStorage = available;
        }
    }
    
    /**
     * Carries the display values from getDisplayInfo; every field is -1 on failure.
     */
    private static class DisplayInfo {
        final int widthPx;
        final int heightPx;
        final int dpi;
        final float density;
        final int refreshRate;
        
        DisplayInfo(int width, int height, int dpi, float density, int refreshRate) {
            this.widthPx = width;
            this.heightPx = height;
            this.dpi = dpi;
            this.density = density;
            this.refreshRate = refreshRate;
        }
    }

    /**
     * The result of a package lookup; isEnabled is only true when isInstalled is also true.
     */
    private static class PackageStatus {
        final boolean isInstalled;
        final boolean isEnabled;
        PackageStatus(boolean isInstalled, boolean isEnabled) {
            this.isInstalled = isInstalled;
            this.isEnabled = isEnabled;
        }
    }
}
