package com.tv.setup.suite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

/** The AppManager plugin's methods and events, called from the page through the program's start. */
public class AppManagerPluginTest extends InstallTestBase {

    private static final String PACKAGE = "com.tv.setup.suite";

    private Application app;
    private ShadowPackageManager packages;

    @Before
    public void start() {
        startApp();
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        // The device's shared storage volume, which Android checks all-files access against.
        ShadowEnvironment.addExternalDir("emulated");
    }

    /** Calls the plugin from the page and returns the data it resolved with. */
    private JSONObject data(String method, JSONObject options) throws Exception {
        JSONObject result = call("AppManager", method, options.toString());
        assertTrue(method + ": " + result, result.getBoolean("success"));
        return result.optJSONObject("data") != null ? result.getJSONObject("data") : new JSONObject();
    }

    private String error(String method, JSONObject options) throws Exception {
        JSONObject result = call("AppManager", method, options.toString());
        assertFalse(result.getBoolean("success"));
        return result.getJSONObject("error").getString("message");
    }

    private Intent nextStarted() {
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    /** An activity of another app that answers the intent filter. */
    private void handles(ComponentName component, IntentFilter filter) {
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    private void settingsScreen(String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        handles(new ComponentName("com.android.settings", "com.android.settings." + action), filter);
    }

    private static JSONObject uri(Object uri) throws Exception {
        return new JSONObject().put("uri", uri.toString());
    }

    private static String sha256(byte[] bytes) throws Exception {
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes)));
    }

    /** Temp copies the plugin keeps in its file cache. */
    private List<String> cached() {
        List<String> names = new ArrayList<>();
        for (String name : app.getCacheDir().list()) {
            if (name.startsWith("apk_") || name.startsWith("splits_extract_")) {
                names.add(name);
            }
        }
        return names;
    }

    /** Signs the APK as jarsigner does with a new key, and returns the key's certificate. */
    private static byte[] sign(File apk) throws Exception {
        File keys = new File(apk.getParentFile(), "keys.p12");
        String tools = System.getProperty("java.home") + "/bin/";
        for (String[] command : new String[][] {
            { tools + "keytool", "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret1",
                "-alias", "app", "-keyalg", "RSA", "-dname", "CN=Tiny", "-validity", "1000" },
            { tools + "jarsigner", "-keystore", keys.getPath(), "-storepass", "secret1", apk.getPath(), "app" } }) {
            run(command);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "secret1".toCharArray());
        }
        return store.getCertificate("app").getEncoded();
    }

    private void allFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.getApplicationInfo().uid, PACKAGE, mode);
    }

    @Test
    public void installPermissionAndSettingsScreens() throws Exception {
        packages.setCanRequestPackageInstalls(true);
        assertTrue(data("checkManageUnknownAppSourcesPermission", new JSONObject()).getBoolean("isGranted"));
        settingsScreen(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        data("openManageUnknownAppSourcesSettings", new JSONObject());
        Intent details = nextStarted();
        assertEquals("no unknown-sources screen here: the app's details instead", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + PACKAGE, details.getDataString());
        settingsScreen(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        data("openManageUnknownAppSourcesSettings", new JSONObject());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted().getAction());

        allFilesAccess(AppOpsManager.MODE_ERRORED);
        assertFalse(data("checkManageAllFilesAccessPermission", new JSONObject()).getBoolean("isGranted"));
        assertFalse(data("isManageAllFilesSettingsOpenable", new JSONObject()).getBoolean("isOpenable"));
        settingsScreen(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        assertTrue(data("isManageAllFilesSettingsOpenable", new JSONObject()).getBoolean("isOpenable"));
        data("openManageAllFilesAccessPermission", new JSONObject());
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStarted().getAction());
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        assertTrue(data("checkManageAllFilesAccessPermission", new JSONObject()).getBoolean("isGranted"));

        data("openSettings", new JSONObject());
        assertEquals("package:" + PACKAGE, nextStarted().getDataString());
    }

    @Test
    public void deepLinkIsAvailableWhenAnAppHandlesIt() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tvguide");
        handles(new ComponentName("com.example.guide", "com.example.guide.Open"), filter);

        assertTrue(data("isDeepLinkAvailable", new JSONObject().put("uri", "tvguide://channel/7")).getBoolean("isAvailable"));
        assertFalse(data("isDeepLinkAvailable", new JSONObject().put("uri", "radio://7")).getBoolean("isAvailable"));
    }

    @Test
    public void singleApkIsBackedUpInstalledAndItsCopyCleared() throws Exception {
        File apk = apk(new File(Environment.getExternalStorageDirectory(), "Download"), "tiny.apk", BASE);
        String id = post("AppManager", "installAppFile", uri(Uri.fromFile(apk)).put("backupAppFile", true).toString());
        answer(await(() -> HeldCommit.statusReceiver), new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));

        JSONObject data = awaitResult(id).getJSONObject("data");
        assertTrue(data.toString(), data.getBoolean("isInstalled"));
        assertEquals("com.example.tiny", data.getString("appCode"));
        assertEquals(List.of(), cached());
        String[] backups = new File(app.getExternalFilesDir(null), "backup").list();
        assertEquals(1, backups.length);
        assertTrue(backups[0], backups[0].matches("tiny_\\d{8}_\\d{6}\\.apk"));
    }

    @Test
    public void splitBundleIsInstalledWithItsObb() throws Exception {
        File parts = new File(app.getFilesDir(), "parts");
        byte[] obb = "expansion data".getBytes();
        File bundle = new File(Environment.getExternalStorageDirectory(), "Download/tiny.xapk");
        bundle.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle))) {
            for (File part : new File[] { apk(parts, "base.apk", BASE), apk(parts, "feature.apk", SPLIT) }) {
                zip.putNextEntry(new ZipEntry(part.getName()));
                zip.write(Files.readAllBytes(part.toPath()));
            }
            zip.putNextEntry(new ZipEntry("Android/obb/com.example.tiny/main.1.com.example.tiny.obb"));
            zip.write(obb);
        }
        ShadowStatFs.registerStats(app.getCacheDir(), 100_000, 100_000, 100_000);
        allFilesAccess(AppOpsManager.MODE_ALLOWED);

        String id = post("AppManager", "installAppFile", uri(Uri.fromFile(bundle)).toString());
        answer(await(() -> HeldCommit.statusReceiver), new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));

        JSONObject data = awaitResult(id).getJSONObject("data");
        assertTrue(data.toString(), data.getBoolean("isInstalled"));
        assertEquals("Installation successful.", data.getString("message"));
        assertEquals("the base APK and its split", 2, (int) inDatabase(db -> db.installSessionDao().getInstallSessions().get(0).uris.size()));
        assertArrayEquals(obb, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
            "Android/obb/com.example.tiny/main.1.com.example.tiny.obb").toPath()));
        assertEquals(List.of(), cached());
    }

    @Test
    public void uninstallIsConfirmedBySystem() throws Exception {
        String id = post("AppManager", "uninstallApp", new JSONObject().put("appCode", "com.example.tiny").toString());
        answer(await(() -> shadowOf(app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.tiny")),
            new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        assertTrue(awaitResult(id).getJSONObject("data").getBoolean("isUninstalled"));

        assertEquals("Uninstall failed: The 'appCode' parameter cannot be null or empty.", error("uninstallApp", new JSONObject().put("appCode", "")));
    }

    @Test
    public void openAppStartsItsLauncherActivity() throws Exception {
        ComponentName main = new ComponentName("com.example.tiny", "com.example.tiny.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        handles(main, launcher);

        data("openApp", new JSONObject().put("appCode", "com.example.tiny"));
        assertEquals(main, nextStarted().getComponent());
        assertTrue(error("openApp", new JSONObject().put("appCode", "com.example.gone")).contains("may not be installed"));
    }

    @Test
    public void installedAppsAreListedWithTheirIcons() throws Exception {
        installApp("com.example.tiny", Intent.CATEGORY_LAUNCHER, 0);
        installApp("com.example.tv", Intent.CATEGORY_LEANBACK_LAUNCHER, android.R.drawable.star_on);
        installApp("com.example.service", null, 0);

        JSONArray apps = data("getInstalledApps", new JSONObject()).getJSONArray("installedApps");
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            codes.add(apps.getJSONObject(i).getString("appCode"));
        }
        assertTrue(codes.toString(), codes.contains("com.example.tiny") && codes.contains("com.example.tv"));
        assertFalse(codes.contains("com.example.service"));
        JSONObject tv = apps.getJSONObject(codes.indexOf("com.example.tv"));
        assertTrue(tv.getBoolean("isTvApp"));
        assertTrue(tv.getBoolean("hasTvBanner"));
        assertEquals(new File(app.getFilesDir(), "installed/com.example.tv.apk").length(), tv.getLong("apkSize"));

        JSONArray icons = data("getAppIcons", new JSONObject().put("appCodes", new JSONArray(List.of("com.example.tiny", "com.example.tv")))
            .put("requestTvBanner", true)).getJSONArray("appIcons");
        assertEquals(2, icons.length());
        for (int i = 0; i < icons.length(); i++) {
            JSONObject icon = icons.getJSONObject(i);
            assertTrue(icon.toString(), icon.getString("icon").startsWith("data:image/webp;base64,") && icon.getString("icon").length() > 40);
            assertEquals(icon.getString("appCode").equals("com.example.tv"), icon.has("tvBanner"));
        }
    }

    private void installApp(String packageName, String category, int banner) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.banner = banner;
        info.applicationInfo.sourceDir = apk(new File(app.getFilesDir(), "installed"), packageName + ".apk", BASE).getPath();
        packages.installPackage(info);
        packages.setApplicationIcon(packageName, new ColorDrawable(Color.RED));
        if (category != null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(category);
            handles(new ComponentName(packageName, packageName + ".Main"), filter);
        }
    }

    @Test
    public void pickedFileComesBackWithNameAndMetadata() throws Exception {
        File apk = apk(new File(app.getFilesDir(), "picked"), "tiny.apk", BASE);
        Uri picked = FileProvider.getUriForFile(app, PACKAGE + ".fileprovider", apk);
        String id = post("AppManager", "pickAppFile", new JSONObject().put("types", new JSONArray(List.of("application/vnd.android.package-archive"))).toString());
        Intent picker = await(() -> {
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            return started != null && Intent.ACTION_GET_CONTENT.equals(started.intent.getAction()) ? started.intent : null;
        });
        assertEquals("application/vnd.android.package-archive", picker.getType());

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        JSONObject data = awaitResult(id).getJSONObject("data");
        assertEquals("tiny.apk", data.getString("name"));
        assertEquals("apk", data.getString("extension"));
        assertEquals("com.example.tiny", data.getJSONObject("metadata").getString("packageName"));
    }

    @Test
    public void fileFactsMatchTheFile() throws Exception {
        File apk = apk(new File(Environment.getExternalStorageDirectory(), "Download"), "tiny.apk", BASE);
        byte[] certificate = sign(apk);
        JSONObject info = data("getQuickFileInfo", uri(Uri.fromFile(apk)));
        assertEquals(apk.length(), info.getLong("fileSize"));
        assertEquals(apk.lastModified(), info.getLong("fileCreationTime"));
        // A provider with no size column that streams the file in two parts: the size is the whole stream.
        Uri streamed = Uri.parse("content://com.example.files/tiny.apk");
        byte[] bytes = Files.readAllBytes(apk.toPath());
        shadowOf(app.getContentResolver()).registerInputStream(streamed, new SequenceInputStream(
            new ByteArrayInputStream(bytes, 0, bytes.length / 2), new ByteArrayInputStream(bytes, bytes.length / 2, bytes.length - bytes.length / 2)));
        assertEquals(apk.length(), data("getQuickFileInfo", uri(streamed)).getLong("fileSize"));

        JSONObject metadata = data("getAppMetadataFromUri", uri(Uri.fromFile(apk))).getJSONObject("appMetadata");
        assertEquals("com.example.tiny", metadata.getString("packageName"));
        assertEquals(apk.length(), metadata.getLong("fileSize"));

        // Robolectric can't read a jar signature: its package manager reports the signer for the cached copy, as a device would.
        String copy = new File(app.getCacheDir(), cached().get(0)).getPath();
        PackageInfo reported = app.getPackageManager().getPackageArchiveInfo(copy, 0);
        reported.signingInfo = new SigningInfo();
        shadowOf(reported.signingInfo).setSignatures(new Signature[] { new Signature(certificate) });
        packages.setPackageArchiveInfo(copy, reported);
        JSONObject hashes = data("getAppHashes", uri(Uri.fromFile(apk)));
        assertEquals(sha256(Files.readAllBytes(apk.toPath())), hashes.getString("fileHash"));
        assertEquals(sha256(certificate), hashes.getString("signatureHash"));

        File second = new File(app.getFilesDir(), "tiny (1).apk");
        Files.copy(apk.toPath(), second.toPath());
        assertEquals("tiny.apk", data("getFileNameFromContentUri", uri(FileProvider.getUriForFile(app, PACKAGE + ".fileprovider", second))).getString("fileName"));

        assertEquals("Failed to get file info: The 'uri' parameter cannot be null or empty.", error("getQuickFileInfo", new JSONObject()));
    }

    @Test
    public void appFilesAreFoundOnSharedStorageNewestFirst() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File older = new File(storage, "Download/old.apk");
        File newer = new File(storage, "Movies/new.XAPK");
        for (File file : new File[] { older, newer, new File(storage, "Android/data/skip.apk"), new File(storage, "Download/notes.txt") }) {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), file.getName());
        }
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(1_700_000_000_000L);
        allFilesAccess(AppOpsManager.MODE_ALLOWED);

        JSONArray files = data("findAppFiles", new JSONObject()).getJSONArray("files");
        assertEquals(files.toString(), 2, files.length());
        assertEquals("new.XAPK", files.getJSONObject(0).getString("name"));
        assertEquals(Uri.fromFile(older).toString(), files.getJSONObject(1).getString("uri"));
        assertEquals(older.length(), files.getJSONObject(1).getLong("size"));
    }

    @Test
    public void fileCachesAreClearedOneOrAll() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        Uri first = Uri.fromFile(apk(dir, "first.apk", BASE));
        Uri second = Uri.fromFile(apk(dir, "second.apk", BASE));
        data("getAppMetadataFromUri", uri(first));
        data("getAppMetadataFromUri", uri(second));
        assertEquals(2, cached().size());

        data("clearFileCache", uri(first));
        assertEquals(1, cached().size());
        data("clearAllFileCache", new JSONObject());
        assertEquals(List.of(), cached());
    }

    @Test
    public void pageHearsPackageChangesAndLogs() throws Exception {
        JSONObject loading = awaitEvents(listen("AppManager", "log"), 1).get(0);
        assertEquals("Loading App Manager plugin...", loading.getString("message"));
        assertEquals("DEBUG", loading.getString("level"));

        String changes = listen("AppManager", "appStateChange");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tiny")));
        JSONObject added = awaitEvents(changes, 1).get(0);
        assertEquals("package_added", added.getString("action"));
        assertEquals("com.example.tiny", added.getString("packageName"));
    }
}
