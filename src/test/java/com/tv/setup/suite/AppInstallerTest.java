package com.tv.setup.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.sytebex.androidview.MessageHandler;
import com.sytebex.plugins.appmanager.AppAnalyzer;
import com.sytebex.plugins.appmanager.AppInstaller;
import com.sytebex.plugins.appmanager.FileCacheManager;

import java.io.File;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.welsatia.ackpine.impl.database.model.SessionEntity;
import ru.welsatia.ackpine.impl.database.model.SessionEntity.State;

/**
 * Installs and uninstalls driven from AppInstaller, through the installer library's replacement:
 * Robolectric's package installer stands in for the system, and the test answers each session as
 * the system would. Each session's state is read back from the database.
 */
public class AppInstallerTest extends InstallTestBase {

    private Application app;
    private AppInstaller installer;
    private int calls;

    @Before
    public void start() {
        startApp();
        app = RuntimeEnvironment.getApplication();
        FileCacheManager cache = new FileCacheManager(app);
        installer = new AppInstaller(app, new AppAnalyzer(app, cache), cache);
    }

    @Test
    public void singleApkIsInstalledOnceTheUserConfirms() throws Exception {
        FileCacheManager.CacheEntry entry = new FileCacheManager.CacheEntry();
        entry.tempFile = apk(app.getCacheDir(), "tiny.apk", BASE);
        String callId = run(call -> installer.installSingleApk(call, Uri.fromFile(entry.tempFile), entry));
        IntentSender system = await(() -> HeldCommit.statusReceiver);

        Intent confirmation = new Intent(PackageInstaller.ACTION_CONFIRM_INSTALL);
        answer(system, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirmation));
        assertEquals("the system's confirmation is shown at once", PackageInstaller.ACTION_CONFIRM_INSTALL,
            await(() -> shadowOf(app).getNextStartedActivity()).getAction());
        answer(system, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));

        JSONObject data = awaitResult(callId).getJSONObject("data");
        assertTrue(data.getBoolean("isInstalled"));
        assertEquals("com.example.tiny", data.getString("appCode"));
        SessionEntity.InstallSession session = inDatabase(db -> db.installSessionDao().getInstallSessions().get(0));
        assertEquals(State.SUCCEEDED, session.session.state);
        assertEquals(1, session.uris.size());
        assertEquals(app.getPackageManager().getPackageInstaller().getAllSessions().get(0).getSessionId(),
            (int) session.nativeSessionId);
    }

    @Test
    public void splitBundleFailureReachesTheFailureListener() throws Exception {
        FileCacheManager.CacheEntry entry = new FileCacheManager.CacheEntry();
        entry.extractedDir = new File(app.getCacheDir(), "bundle");
        apk(entry.extractedDir, "base.apk", BASE);
        apk(entry.extractedDir, "feature.apk", SPLIT);
        String callId = run(call -> installer.installSplitApks(call, Uri.fromFile(entry.extractedDir), entry, null, null, null, null));

        answer(await(() -> HeldCommit.statusReceiver), new Intent()
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INCOMPATIBLE)
            .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_NO_MATCHING_ABIS"));

        JSONObject data = awaitResult(callId).getJSONObject("data");
        assertFalse(data.getBoolean("isInstalled"));
        assertTrue(data.getString("message"), data.getString("message").contains("INSTALL_FAILED_NO_MATCHING_ABIS"));
        SessionEntity.InstallSession session = inDatabase(db -> db.installSessionDao().getInstallSessions().get(0));
        assertEquals(State.FAILED, session.session.state);
        assertEquals("the base APK and its split", 2, session.uris.size());
        assertEquals(PackageInstaller.STATUS_FAILURE_INCOMPATIBLE,
            inDatabase(db -> db.installSessionDao().getFailure(session.session.id)).status);
    }

    @Test
    public void uninstallDeclinedByTheUserIsCancelled() throws Exception {
        String callId = run(call -> installer.uninstallApp(call, "com.example.tiny"));
        IntentSender system = await(() -> shadowOf(app.getPackageManager().getPackageInstaller())
            .getLastUninstalledStatusReceiver("com.example.tiny"));
        answer(system, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED));

        JSONObject data = awaitResult(callId).getJSONObject("data");
        assertTrue(data.getBoolean("isCancelled"));
        assertFalse(data.getBoolean("isUninstalled"));
        assertEquals("CANCELLED", inDatabase(db -> {
            try (Cursor row = db.query("SELECT state FROM sessions WHERE type = ?", new Object[] { "UNINSTALL" })) {
                row.moveToFirst();
                return row.getString(0);
            }
        }));
    }

    /** Runs an AppInstaller method with a call from the page's message handler; returns the call's id. */
    private String run(Consumer<PluginCall> method) {
        String callId = "installer-" + ++calls;
        MessageHandler handler = (MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge");
        method.accept(new PluginCall(handler, "AppManager", callId, "installAppFile", new JSObject()));
        return callId;
    }
}
