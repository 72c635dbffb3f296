/*
 * Launches other apps from plugin calls: the system downloads screen, a Play Store listing for a
 * given app code, and an arbitrary URI. Each method builds an intent with FLAG_ACTIVITY_NEW_TASK,
 * which Android needs when an activity is started from a Context that need not be an Activity.
 * Each method then settles the PluginCall with resolve or a reject key. The downloads and
 * deep-link work runs on the shared executor, while the Play Store path starts its intent on the
 * caller's thread.
 */
package com.sytebex.plugins.essentials.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.PluginCall;
import com.sytebex.plugins.essentials.PluginLogger;

import java.util.concurrent.ExecutorService;

public class App {

    private static final String TAG = "CustomLog.App";

    private final Context context;
    private final Activity activity;
    /**
     * Shared with the caller; this class only submits tasks to it.
     */
    private final ExecutorService executor;

    public App(Context context, Activity activity, ExecutorService executor) {
        this.context = context;
        this.activity = activity;
        this.executor = executor;
    }

    /**
     * Resolves with no data once some activity is started: the downloads screen if it exists,
     * otherwise a chooser over a generic file picker.
     */
    public void showDownloadsFolder(PluginCall call) {
        PluginLogger.d(TAG + ".showDownloadsFolder", "showDownloadsFolder called");
        executor.execute(() -> {
            try {
                Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // resolveActivity returns null when no installed activity handles
                // ACTION_VIEW_DOWNLOADS, which switches to the fallback.
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    PluginLogger.w(TAG + ".showDownloadsFolder", "Primary downloads intent failed. Using fallback.");
                    Intent fallbackIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    fallbackIntent.setType("*/*");
                    fallbackIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The picker is launched with plain startActivity, so any file the user picks
                    // is never returned here.
                    intent = Intent.createChooser(fallbackIntent, "Open Downloads Folder");
                }

                // Checked again because intent may now be the chooser; the call is rejected only
                // if this second lookup also finds nothing.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    call.resolve();
                } else {
                    PluginLogger.e(TAG + ".showDownloadsFolder", "No application was found on the device that can open the downloads folder.");
                    call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.APP.no_app_found_to_view_files");
                }

            } catch (Exception e) {
                // Failures from either lookup or from startActivity land here and reject with the
                // exception attached.
                PluginLogger.e(TAG + ".showDownloadsFolder", "An unexpected error occurred while trying to open the downloads folder.", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.APP.could_not_open_downloads_folder", e);
            }
        });
    }

    /**
     * A null or empty appCode rejects before any intent is built.
     */
    public void openAppOnGooglePlay(PluginCall call) {
        String appCode = call.getString("appCode");

        if (appCode == null || appCode.isEmpty()) {
            PluginLogger.e(TAG + ".openAppOnGooglePlay", "An app code is required to open the Google Play Store, but none was provided.");
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.APP.app_code_required");
            return;
        }

        try {
            // First, attempt to open the app in the native Google Play Store application.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appCode));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending"); // Target the specific Google Play Store package.
            context.startActivity(intent);
            call.resolve(); // Resolve immediately if the intent is sent.
        } catch (ActivityNotFoundException e) {
            PluginLogger.e(TAG + ".openAppOnGooglePlay", "Google Play Store not found. Falling back to web browser.", e);
            // If the Play Store app is not installed, open the link in a web browser.
            try {
                // No package is set, so any app that handles https links can open the listing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appCode));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                call.resolve(); // Resolve after attempting to open in the browser.
            } catch (Exception fallbackException) {
                PluginLogger.e(TAG + ".openAppOnGooglePlay", "The Google Play Store could not be opened, and the fallback to the web browser also failed.", fallbackException);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.APP.failed_to_open_app_on_play_store", fallbackException);
            }
        }
    }

    /**
     * The uri argument is checked on the caller's thread. Uri.parse does not validate the format,
     * so a malformed string fails only when no activity matches it.
     */
    public void openDeepLink(PluginCall call) {
        String uriString = call.getString("uri");

        if (uriString == null || uriString.isEmpty()) {
            PluginLogger.e(TAG + ".openDeepLink", "A URI is required to open a deep link, but none was provided.");
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.APP.uri_required_for_deeplink");
            return;
        }

        executor.execute(() -> {
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An unmatched URI rejects with no_app_found_for_deeplink. A matched one that then
            // fails to start rejects with failed_to_open_deeplink.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                try {
                    context.startActivity(intent);
                    call.resolve();
                } catch (Exception e) {
                    PluginLogger.e(TAG + ".openDeepLink", "The app found for the deep link could not be started: " + uriString, e);
                    call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.APP.failed_to_open_deeplink", e);
                }
            } else {
                PluginLogger.w(TAG + ".openDeepLink", "Could not find an application on the device to handle the deep link: " + uriString);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.APP.no_app_found_for_deeplink");
            }
        });
    }
}
