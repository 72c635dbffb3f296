/*
 * Drives LauncherActivity under Robolectric with a faked WebView provider: version 120.0.6099.43
 * goes straight on to the page, while 90.0.4430.91 makes the launcher show a dialog and start
 * nothing until a button is clicked. Cancel starts AndroidViewActivity, and update opens the store
 * listing, or the web listing when only that one resolves. Each path that leaves the launcher also
 * finishes it.
 */
package com.tv.setup.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The start checks the WebView's version before the page's activity. */
public class LauncherActivityTest extends AppTestBase {

    /**
     * Registers the provider through ShadowWebView so the launcher reads this versionName; the
     * label is the text the dialog quotes.
     */
    private static void installWebView(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Android System WebView";
        ShadowWebView.setCurrentWebViewPackage(info);
    }

    /**
     * With this version, setup() leaves the dialog showing, and the asserts check that the dialog
     * quotes the label in double quotes and that no activity has started yet.
     */
    private static LauncherActivity launchWithUpdateDialog() {
        installWebView("90.0.4430.91");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("\"Android System WebView\""));
        assertNull("nothing starts while the dialog waits", shadowOf(launcher).getNextStartedActivity());
        return launcher;
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        // Runs whatever the click posted to the main looper before the test reads the started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void currentWebViewGoesOnToThePageFromSettings() {
        // A version the launcher accepts shows no dialog, so startApp reaches the page's activity.
        installWebView("120.0.6099.43");
        startApp();
        assertEquals("https://localhost/", shadowOf(bridge.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void oldWebViewCancelGoesOnToThePage() {
        LauncherActivity launcher = launchWithUpdateDialog();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AndroidViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void oldWebViewUpdateOpensTheStorePage() {
        LauncherActivity launcher = launchWithUpdateDialog();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.google.android.webview"), store.getData());
        assertEquals("com.android.vending", store.getPackage());
        // The store intent is the only one started, and the page's activity is never opened.
        assertNull("the page's activity is not started", shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void oldWebViewUpdateWithoutTheStoreOpensTheWebPage() {
        String webUrl = "https://play.google.com/store/apps/details?id=com.google.android.webview";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web listing URL resolves to an activity here, so the market intent has nowhere
        // to go.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)), browser);
        // checkActivities(true) makes Robolectric refuse intents that resolve to nothing, so the
        // launcher must fall back to the web URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LauncherActivity launcher = launchWithUpdateDialog();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(webUrl, shadowOf(launcher).getNextStartedActivity().getDataString());
    }
}
