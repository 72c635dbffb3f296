/*
 * Connects plugin calls to Android system screens and window flags. Each public method builds an
 * Intent or a window change, launches it, and ends the PluginCall with resolve or reject; rejects
 * carry an error-mapping key string. Most methods run their work on the shared executor.
 * openSettings and sendToBackground run on the caller's thread, and the screen-on and WebView
 * methods post to the activity's UI thread. Several methods try a fixed chain of intents in order
 * and stop at the first one that starts. Intents started through context get
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when the starting context is not an Activity.
 */
package com.sytebex.plugins.essentials.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.sytebex.plugins.essentials.PluginLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Handles utility-related operations for the Essentials plugin.
 */
public class Misc {

    /**
     * Every log tag is this prefix plus "." plus the method name, so one method's messages can be
     * filtered by the combined tag.
     */
    private static final String TAG = "CustomLog.EssentialsPlugin.Misc";

    /**
     * Supplies the package name and the PackageManager, and starts most of the intents here.
     */
    private final Context context;
    /**
     * Used for UI-thread work, the window's keep-screen-on flag and sendToBackground. It may be
     * null, and each method that uses it checks for null before use.
     */
    private final Activity activity;
    /**
     * Runs the slower settings lookups off the calling thread. This class never shuts it down.
     */
    private final ExecutorService executor;


    /**
     * Stores the three references without null checks. A null activity is only detected later,
     * call by call.
     */
    public Misc(Context context, Activity activity, ExecutorService executor) {
        this.context = context;
        this.activity = activity;
        this.executor = executor;
    }

    /**
     * Runs synchronously and does not check resolveActivity first. If no activity handles the
     * app-details intent, startActivity throws, and the catch rejects the call with the
     * could_not_open key.
     */
    public void openSettings(PluginCall call) {
        PluginLogger.d(TAG + ".openSettings", "openSettings called");

        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The URI has the form "package:<this app's package name>" and tells Settings which
            // app's detail page to show.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            call.resolve();
        } catch (Exception e) {
            PluginLogger.e(TAG + ".openSettings", "An unexpected error occurred while trying to open the application settings.", e);
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.could_not_open_app_settings", e);
        }
    }

    /**
     * Checks resolution before starting. The call is rejected with "android_settings_unopenable"
     * when nothing handles the intent, and with "could_not_open_android_settings" when something
     * throws. Callers can tell the two cases apart by the key.
     */
    public void openAndroidSettings(PluginCall call) {
        PluginLogger.d(TAG + ".openAndroidSettings", "openAndroidSettings called");

        executor.execute(() -> {
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // resolveActivity returns null when no installed activity matches, so
                // startActivity is only reached when a handler exists.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    call.resolve();
                } else {
                    PluginLogger.e(TAG + ".openAndroidSettings", "Could not find an activity to open the main Android settings.");
                    call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.android_settings_unopenable");
                }
            } catch (Exception e) {
                PluginLogger.e(TAG + ".openAndroidSettings", "An unexpected error occurred while trying to open the main Android settings.", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.could_not_open_android_settings", e);
            }
        });
    }

    /**
     * Follows the same resolve-then-start pattern as openAndroidSettings, with its own pair of
     * keys for a missing handler and for an exception.
     */
    public void openDateTimeSettings(PluginCall call) {
        PluginLogger.d(TAG + ".openDateTimeSettings", "openDateTimeSettings called");

        executor.execute(() -> {
            try {
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    call.resolve();
                } else {
                    PluginLogger.e(TAG + ".openDateTimeSettings", "Could not find an activity to open the Date and Time settings.");
                    call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.datetime_settings_unopenable");
                }
            } catch (Exception e) {
                PluginLogger.e(TAG + ".openDateTimeSettings", "An unexpected error occurred while trying to open the Date and Time settings.", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.could_not_open_datetime_settings", e);
            }
        });
    }

    /**
     * Tries the wireless settings screen first and the Wi-Fi screen second. For example, if no
     * activity resolves for wireless, the Wi-Fi intent is tried; if neither resolves, the call is
     * rejected.
     */
    public void openNetworkSettings(PluginCall call) {
        PluginLogger.d(TAG + ".openNetworkSettings", "openNetworkSettings called");

        executor.execute(() -> {
            Intent networkIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);

            // Array order sets priority. The first candidate that resolves and starts settles the
            // call.
            Intent[] candidates = { networkIntent, wifiIntent };

            for (Intent intent : candidates) {
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                        call.resolve();
                        // Returning here keeps the code from falling through to the reject after
                        // the loop.
                        return;
                    }
                } catch (Exception e) {
                    // A failed candidate is only logged as a warning, so the loop goes on to the
                    // next intent instead of rejecting early.
                    PluginLogger.w(TAG + ".openNetworkSettings", "Failed to launch intent action: " + intent.getAction());
                }
            }

            // Reached only when no candidate resolved or every one that resolved threw.
            PluginLogger.e(TAG + ".openNetworkSettings", "Could not find an activity to open the Network settings.");
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.network_settings_unopenable");
        });
    }

    /**
     * Makes up to four attempts in order: the overlay screen for this package, the overlay screen
     * with no data, the overlay screen limited to the settings package, and finally this app's
     * details page. The first three skip resolveActivity and count only a thrown exception as
     * failure, so whichever starts first resolves the call and returns.
     */
    public void openDisplayOverOtherAppsSettings(PluginCall call) {
        PluginLogger.d(TAG + ".openDisplayOverOtherAppsSettings", "openDisplayOverOtherAppsSettings called");

        executor.execute(() -> {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                call.resolve();
                return;
            } catch (Exception e) {
                PluginLogger.w(TAG + ".openDisplayOverOtherAppsSettings", "Specific overlay intent failed: " + e.getMessage());
            }

            // Same overlay action without the package URI, tried when the package-specific form
            // threw.
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                call.resolve();
                return;
            } catch (Exception e) {
                PluginLogger.w(TAG + ".openDisplayOverOtherAppsSettings", "Generic overlay intent failed: " + e.getMessage());
            }

            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // setPackage limits intent resolution to activities inside that one package.
                intent.setPackage("com.android.settings");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                call.resolve();
                return;
            } catch (Exception e) {
                PluginLogger.w(TAG + ".openDisplayOverOtherAppsSettings", "Forced com.android.settings intent failed: " + e.getMessage());
            }

            // Only this last step checks resolveActivity. It is also the only step that can reject
            // the call, with the "unopenable" key when nothing matches or the "could_not_open" key
            // on an exception.
            try {
                PluginLogger.w(TAG + ".openDisplayOverOtherAppsSettings", "All overlay intents failed. Fallback to App Details Settings.");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    call.resolve();
                    return;
                } else {
                    PluginLogger.e(TAG + ".openDisplayOverOtherAppsSettings", "Could not find an activity to open the overlay settings or app details.");
                    call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.overlay_settings_unopenable");
                }
            } catch (Exception e) {
                PluginLogger.e(TAG + ".openDisplayOverOtherAppsSettings", "An unexpected error occurred while trying to open the overlay settings.", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.could_not_open_overlay_settings", e);
            }
        });
    }

    /**
     * Follows the resolve-then-start pattern used for the main settings, with developer-settings
     * keys for each failure kind.
     */
    public void openDeveloperSettings(PluginCall call) {
        PluginLogger.d(TAG + ".openDeveloperSettings", "openDeveloperSettings called");

        executor.execute(() -> {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    call.resolve();
                } else {
                    PluginLogger.e(TAG + ".openDeveloperSettings", "Could not find an activity to open developer settings.");
                    call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.developer_settings_unopenable");
                }
            } catch (Exception e) {
                PluginLogger.e(TAG + ".openDeveloperSettings", "An unexpected error occurred while trying to open developer settings.", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.could_not_open_developer_settings", e);
            }
        });
    }

    /**
     * Tries up to four strategies in order: a manual launcher chooser (API 28 and lower only),
     * home settings, this app's details page, then generic settings. A success resolves with
     * "status" set to "chooser_opened" or "settings_opened". If all four fail, the call is
     * rejected.
     */
    public void openHomeSettings(PluginCall call) {
        PluginLogger.d(TAG + ".openHomeSettings", "openHomeSettings fallback called. SDK: " + android.os.Build.VERSION.SDK_INT);

        executor.execute(() -> {
            JSObject result = new JSObject();
            PackageManager packageManager = context.getPackageManager();

            // VERSION_CODES.P is API 28, so the chooser step runs only on API 28 or lower. Newer
            // devices go straight to the settings chain.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
                PluginLogger.d(TAG + ".openHomeSettings", "Android P or lower detected. Attempting Manual Chooser Strategy.");
                
                try {
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.addCategory(Intent.CATEGORY_HOME);

                    // Lists every activity that handles MAIN plus HOME, meaning every installed
                    // home launcher.
                    List<ResolveInfo> launchers = packageManager.queryIntentActivities(mainIntent, 0);
                    PluginLogger.d(TAG + ".openHomeSettings", "Found " + launchers.size() + " HOME launchers.");

                    // With zero or one launcher there is nothing to choose from, so the chooser is
                    // skipped and the settings fallbacks are used.
                    if (launchers.size() > 1) {
                        List<Intent> intents = new ArrayList<>();
                        for (ResolveInfo launcher : launchers) {
                            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                            launcherIntent.addCategory(Intent.CATEGORY_HOME);
                            launcherIntent.setPackage(launcher.activityInfo.packageName);
                            // Setting the explicit component makes each chooser entry open exactly
                            // that launcher activity, not a new resolution of HOME.
                            launcherIntent.setComponent(new android.content.ComponentName(
                                    launcher.activityInfo.packageName, 
                                    launcher.activityInfo.name)
                            );
                            intents.add(launcherIntent);
                            PluginLogger.d(TAG + ".openHomeSettings", "  Launcher candidate: " + launcher.activityInfo.packageName);
                        }

                        if (!intents.isEmpty()) {
                            // The first intent becomes the chooser's target, and the rest go in
                            // EXTRA_INITIAL_INTENTS as extra rows. For example, with three
                            // launchers, remove(0) takes launcher one as the target and leaves two
                            // in the list. Removing before toArray keeps the first launcher from
                            // appearing twice.
                            Intent chooser = Intent.createChooser(intents.remove(0), "Select Home Launcher");
                            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            context.startActivity(chooser);
                            PluginLogger.d(TAG + ".openHomeSettings", "Manual chooser opened successfully.");
                            result.put("status", "chooser_opened");
                            call.resolve(result);
                            return;
                        }
                    }else {
                        PluginLogger.d(TAG + ".openHomeSettings", "Single or zero launchers found. Skipping manual chooser.");
                    }

                } catch (Exception e) {
                    // A chooser failure is only logged, so control continues to the home-settings
                    // attempt below.
                    PluginLogger.w(TAG + ".openHomeSettings", "Failed to create launcher chooser: " + e.getMessage());
                }
            } else {
                PluginLogger.d(TAG + ".openHomeSettings", "Skipping Manual Chooser (Android Q+).");
            }

            // Reached on API 29+, when there are fewer than two launchers, or when the chooser
            // threw.
            PluginLogger.d(TAG + ".openHomeSettings", "Attempting ACTION_HOME_SETTINGS.");
            try {
                Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                // On a miss, this step only logs a warning, so control falls through to the
                // app-details page.
                if (intent.resolveActivity(packageManager) != null) {
                    context.startActivity(intent);
                    PluginLogger.d(TAG + ".openHomeSettings", "ACTION_HOME_SETTINGS opened.");
                    result.put("status", "settings_opened");
                    call.resolve(result);
                    return;
                } else {
                    PluginLogger.w(TAG + ".openHomeSettings", "ACTION_HOME_SETTINGS not resolved.");
                }
            } catch (Exception e) {
                PluginLogger.w(TAG + ".openHomeSettings", "ACTION_HOME_SETTINGS failed: " + e.getMessage());
            }

            PluginLogger.d(TAG + ".openHomeSettings", "Attempting ACTION_APPLICATION_DETAILS_SETTINGS.");
            // The third step opens this app's details page, tried when home settings did not
            // resolve or threw.
            try {
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (settingsIntent.resolveActivity(packageManager) != null) {
                    context.startActivity(settingsIntent);
                    PluginLogger.d(TAG + ".openHomeSettings", "ACTION_APPLICATION_DETAILS_SETTINGS opened.");
                    result.put("status", "settings_opened");
                    call.resolve(result);
                    return;
                } else {
                    PluginLogger.w(TAG + ".openHomeSettings", "APP_DETAILS not resolved.");
                }
            } catch (Exception e) {
                PluginLogger.w(TAG + ".openHomeSettings", "APP_DETAILS failed: " + e.getMessage());
            }

            PluginLogger.d(TAG + ".openHomeSettings", "Attempting Generic ACTION_SETTINGS.");
            // The last step opens generic settings. A miss here has no log of its own; the
            // exhausted message below covers it.
            try {
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (settingsIntent.resolveActivity(packageManager) != null) {
                    context.startActivity(settingsIntent);
                    PluginLogger.d(TAG + ".openHomeSettings", "Generic ACTION_SETTINGS opened.");
                    result.put("status", "settings_opened");
                    call.resolve(result);
                    return;
                }
            } catch (Exception e) {
                PluginLogger.e(TAG + ".openHomeSettings", "Generic Settings failed.", e);
            }

            PluginLogger.e(TAG + ".openHomeSettings", "All fallback strategies exhausted.");
            // Reached only after all four strategies failed to start. This reject passes a plain
            // message, not an error-mapping key.
            call.reject("Cannot open home settings.");
        });
    }

    /**
     * Builds DeviceInfo from context on the executor and returns its JSObject form nested under
     * the "deviceInfo" key. Any exception while gathering data rejects the call.
     */
    public void getDeviceInfo(PluginCall call) {
        PluginLogger.d(TAG + ".getDeviceInfo", "getDeviceInfo called");

        executor.execute(() -> {
            try {
                DeviceInfo deviceInfo = new DeviceInfo(context);

                // Convert the DeviceInfo object to a JSObject and put it in the result.
                JSObject result = new JSObject();
                result.put("deviceInfo", deviceInfo.toJSObject());

                call.resolve(result);
            } catch (Exception e) {
                PluginLogger.e(TAG + ".getDeviceInfo", "An unexpected error occurred while gathering device information.", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.failed_to_get_device_info", e);
            }
        });
    }

    /**
     * Starting the HOME intent brings the launcher to the front, so the app moves to the
     * background without finishing. setFlags replaces any flags already on the intent, leaving
     * only NEW_TASK.
     */
    public void sendToBackground(PluginCall call) {
        PluginLogger.d(TAG + ".sendToBackground", "sendToBackground called");

        try {
            if (activity != null) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

                call.resolve();
            } else {
                PluginLogger.e(TAG + ".sendToBackground", "The main activity is not available, so the app cannot be sent to the background.");
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.activity_not_available");
            }
        } catch (Exception e) {
            PluginLogger.e(TAG + ".sendToBackground", "An unexpected error occurred while trying to send the app to the background.", e);
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.could_not_send_to_background", e);
        }
    }

    /**
     * Adds FLAG_KEEP_SCREEN_ON to the activity window, which stops the screen from timing out
     * while this window is visible. Window changes are made on the UI thread, so the call is
     * resolved inside the posted runnable, only after the flag is set. The outer catch covers
     * failures from runOnUiThread itself.
     */
    public void freezeSystemScreensaver(PluginCall call) {
        PluginLogger.d(TAG + ".freezeSystemScreensaver", "freezeSystemScreensaver called");
        try {
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    try {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        call.resolve();
                    } catch (Exception e) {
                        PluginLogger.e(TAG + ".freezeSystemScreensaver", "Error adding keep screen on flag", e);
                        call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.failed_to_freeze_screensaver", e);
                    }
                });
            } else {
                PluginLogger.e(TAG + ".freezeSystemScreensaver", "Activity is null.");
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.activity_not_available");
            }
        } catch (Exception e) {
            PluginLogger.e(TAG + ".freezeSystemScreensaver", "Error in freezeSystemScreensaver", e);
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.error_in_freeze_screensaver", e);
        }
    }

    /**
     * Mirrors freezeSystemScreensaver by clearing the same flag on the UI thread, so the normal
     * screen timeout applies again. Clearing a flag that was never set is not treated as an error.
     */
    public void unfreezeSystemScreensaver(PluginCall call) {
        PluginLogger.d(TAG + ".unfreezeSystemScreensaver", "unfreezeSystemScreensaver called");
        try {
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    try {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        call.resolve();
                    } catch (Exception e) {
                        PluginLogger.e(TAG + ".unfreezeSystemScreensaver", "Error clearing keep screen on flag", e);
                        call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.failed_to_unfreeze_screensaver", e);
                    }
                });
            } else {
                PluginLogger.e(TAG + ".unfreezeSystemScreensaver", "Activity is null.");
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.activity_not_available");
            }
        } catch (Exception e) {
            PluginLogger.e(TAG + ".unfreezeSystemScreensaver", "Error in unfreezeSystemScreensaver", e);
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.error_in_unfreeze_screensaver", e);
        }
    }

    /**
     * Checks activity first and webView second; each check rejects with its own key and returns.
     * Then, on the UI thread, it switches the view to a software layer and posts the switch back
     * to a hardware layer 100 ms later.
     */
    public void forceWebViewRerender(final View webView, PluginCall call) {
        PluginLogger.d(TAG + ".forceWebViewRerender", "forceWebViewRerender called");

        if (activity == null) {
            PluginLogger.e(TAG + ".forceWebViewRerender", "Activity is null.");
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.activity_not_available");
            return;
        }

        if (webView == null) {
            PluginLogger.e(TAG + ".forceWebViewRerender", "WebView is null.");
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.webview_not_available");
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                // Force the WebView's layer type to software, which can clear up many graphical quirks.
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                // Post a delayed runnable to set the layer type back to hardware.
                webView.postDelayed(() -> {
                    // Runs about 100 ms later, outside the surrounding try, so an exception here
                    // is not caught or reported to the call.
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    PluginLogger.d(TAG + ".forceWebViewRerender", "WebView layer type toggled (SW -> HW) to clear visual glitches.");
                }, 100);

                call.resolve();
            } catch (Exception e) {
                PluginLogger.e(TAG + ".forceWebViewRerender", "Error refreshing WebView", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.MISC.failed_to_rerender_webview", e);
            }
        });
    }

}
