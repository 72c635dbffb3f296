package com.tv.setup.suite;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A gateway activity that checks the WebView version before launching the main app experience.
 *
 * This activity is not visible to the user (no layout) and simply checks
 * the WebView system app version, optionally prompting for an update,
 * then starts {@link AndroidViewActivity}.
 */
public class LauncherActivity extends AppCompatActivity {

    private static final String TAG = "CustomLog.LauncherActivity";

    /**
     * Called when the activity is first created. Immediately checks WebView version.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkWebViewVersionAndLaunch();
    }

    /**
     * Checks the current system WebView version.
     * If the version is below 91, prompts the user to update.
     * Otherwise, proceeds to launch {@link AndroidViewActivity}.
     */
    private void checkWebViewVersionAndLaunch() {
        // Any exception in the check is logged and swallowed, so a failed lookup still falls
        // through to launching the main activity.
        try {
            PackageInfo info = null;

            // WebView.getCurrentWebViewPackage only exists from API 26 (O); older devices go
            // straight to the package-name fallbacks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                info = WebView.getCurrentWebViewPackage();
            }

            if (info == null) {
                // Fallbacks are tried in order and the first installed one wins; if none is found,
                // info stays null and the version check is skipped.
                try {
                    info = getPackageManager().getPackageInfo("com.google.android.webview", 0);
                } catch (PackageManager.NameNotFoundException e1) {
                    try {
                        info = getPackageManager().getPackageInfo("com.android.chrome", 0);
                    } catch (PackageManager.NameNotFoundException e2) {
                        try {
                            info = getPackageManager().getPackageInfo("com.android.webview", 0);
                        } catch (PackageManager.NameNotFoundException e3) {
                            Log.w(TAG, "checkWebViewVersionAndLaunch: COULD NOT IDENTIFY WEBVIEW PACKAGE.");
                        }
                    }
                }
            }

            if (info != null && info.versionName != null) {
                // Takes only the leading major number: "90.0.4430.91" gives 90, and "91" with
                // nothing after it gives 91. A name that doesn't start with digits fails to match
                // and is treated as current.
                Pattern pattern = Pattern.compile("^(\\d+)($|\\.)");
                Matcher matcher = pattern.matcher(info.versionName);

                if (matcher.find()) {
                    int webViewVersion = Integer.parseInt(matcher.group(1));
                    Log.d(TAG, "checkWebViewVersionAndLaunch: DETECTED WEBVIEW VERSION: " + webViewVersion);
                    // Only versions below 91 stop the launch; returning here leaves the dialog's
                    // buttons to decide what happens next.
                    if (webViewVersion < 91) {
                        CharSequence name = info.applicationInfo.loadLabel(getPackageManager());
                        showUpdateDialog(info.packageName, name.toString());
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkWebViewVersionAndLaunch: ERROR CHECKING WEBVIEW VERSION", e);
        }

        launchTargetActivity();
    }

    /**
     * Launches the main {@link AndroidViewActivity} with any data originally passed to this activity.
     * Finishes this gateway activity afterward.
     */
    private void launchTargetActivity() {
        Intent originalIntent = getIntent();
        Intent intent = new Intent(this, AndroidViewActivity.class);

        // Only extras are forwarded; the original intent's action, data and flags are not copied.
        if (originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }

        Log.d(TAG, "launchTargetActivity: STARTING ACTIVITY AndroidViewActivity");
        startActivity(intent);
        // Finishing here keeps this activity off the back stack, so Back from the main activity
        // doesn't run the check again.
        finish(); // This ensures the current activity does not stay in the back stack
    }

    /**
     * Displays a dialog informing the user to update their WebView app.
     * Offers the user the option to update now or cancel and continue.
     *
     * @param packageName The package name of the outdated WebView provider.
     * @param name        The display label of the WebView provider.
     */
    private void showUpdateDialog(final String packageName, String name) {
        // The dialog is built on the UI thread, and any failure while building or showing it still
        // launches the main activity so the user is never stranded.
        runOnUiThread(() -> {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = "";
                // The Google wording is used for any package name containing "google" in any case,
                // and for the Chrome package.
                if (packageName.toLowerCase().contains("google") || packageName.equals("com.android.chrome"))
                    message = "To ensure this app runs smoothly, your device needs a quick update for a Google system component called \"" + name + "\".\n\nWithout this update, the app may be slow or not work correctly.";
                else message = "To ensure this app runs smoothly, your device needs a quick update for a system component called \"" + name + "\".\n\nWithout this update, the app may be slow or not work correctly.";
                builder.setMessage(message);
                // Not cancelable, so Back or an outside tap can't dismiss the dialog and leave
                // this invisible activity with nothing to continue to.
                builder.setCancelable(false);

                builder.setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                    launchTargetActivity();
                });

                builder.setPositiveButton("Update Now", (dialog, which) -> {
                    // This path finishes without launching the main activity, so the user has to
                    // reopen the app after updating.
                    openAppOnGooglePlay(packageName);
                    finish();
                });

                AlertDialog dialog = builder.create();
                dialog.show();

            } catch (Exception e) {
                Log.e(TAG, "showUpdateDialog: FAILED TO SHOW UPDATE DIALOG", e);
                launchTargetActivity();
            }
        });
    }

    /**
     * Opens the specified app's Google Play Store page.
     * Falls back to a web browser if the Play Store app is not installed.
     *
     * @param appCode The package name of the app on Google Play. If null or empty, an error is logged.
     */
    private void openAppOnGooglePlay(String appCode) {
        // An empty or null package name would produce a useless store link, so nothing is opened.
        if (appCode == null || appCode.isEmpty()) {
            Log.e(TAG, "openAppOnGooglePlay: AN APP CODE IS REQUIRED TO OPEN THE GOOGLE PLAY STORE, BUT NONE WAS PROVIDED.");
            return;
        }

        // --- Attempt 1: Open with Google Play Store App ---
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appCode));

            // NEW_TASK opens the store or browser in its own task, apart from this activity, which
            // finishes right after.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Target the Google Play Store app specifically
            marketIntent.setPackage("com.android.vending");

            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // --- Attempt 2: Fall back to a web browser ---

            // This block runs if the Google Play Store app is not installed on the device.
            Log.e(TAG, "openAppOnGooglePlay: GOOGLE PLAY STORE NOT FOUND. FALLING BACK TO WEB BROWSER.", e);

            // The web fallback runs only when no Play Store activity resolved; any other exception
            // from the first attempt propagates to the caller.
            try {
                String webUrl = "https://play.google.com/store/apps/details?id=" + appCode;
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));

                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(webIntent);
            } catch (Exception webEx) {
                // This block runs if both attempts fail
                Log.e(TAG, "openAppOnGooglePlay: THE GOOGLE PLAY STORE COULD NOT BE OPENED, AND THE FALLBACK TO THE WEB BROWSER ALSO FAILED.", webEx);
            }
        }
    }

}
