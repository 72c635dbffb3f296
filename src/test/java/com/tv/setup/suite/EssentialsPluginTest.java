/*
 * Before each launch, a local HTTP server is started on a free loopback port, a temporary folder
 * stands in for shared storage and the home role is made available. Each test then calls
 * Essentials methods through the page bridge and checks the intents started, the files written,
 * the bytes the server received and the events heard. serve answers by path prefix, and the
 * releaseServer latch keeps /hold/ and /slow/ responses open until stop() counts it down, so the
 * cancel tests find their transfer still running. installHandler registers fake activities so
 * implicit intents resolve. Prompts and pickers are answered by pairing awaitStartedForResult with
 * receiveResult.
 */
package com.tv.setup.suite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.role.RoleManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Every Essentials method and event, called from the page through the program's own start. */
public class EssentialsPluginTest extends AppTestBase {

    /**
     * Prefix of the plugin's error messages. A full message adds a category and a code, for
     * example KEY + "FILE.upload_failed".
     */
    private static final String KEY = "SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.";

    private Application app;
    /**
     * Counter that gives each installed handler a distinct class name (Handler0, Handler1, …) so
     * filters never land on the same component.
     */
    private int handlers;
    private HttpServer server;
    // What the test server got, by request path.
    private final Map<String, String> received = new ConcurrentHashMap<>();
    /**
     * Counted down exactly once, in stop(). Until then, held and slow responses stay open.
     */
    private final CountDownLatch releaseServer = new CountDownLatch(1);

    /**
     * Order matters here: storage folders and the home role have to exist before startApp, so the
     * app sees them from its first moment.
     */
    @Before
    public void start() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the OS choose a free port, and url() reads the chosen port back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor keeps a blocked /hold/ or /slow/ exchange from stalling the other
        // requests the same test makes.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        // Shared storage as on a device: the public folders live in it, under the FileProvider's
        // external-path root.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("storage"));
        // The public-folder root is set to the storage root itself, so the Downloads folder sits
        // directly inside it. That matches the "external/Download" content URI expected later.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // As on Android 10 and later, the home role exists before the app starts.
        shadowOf((RoleManager) app.getSystemService(Context.ROLE_SERVICE)).addAvailableRole(RoleManager.ROLE_HOME);
        startApp();
    }

    @After
    public void stop() {
        // Releasing the latch first lets held handlers return, so stop(0) is not left waiting on
        // them.
        releaseServer.countDown();
        server.stop(0);
    }

    /**
     * Files under /files/ are served as their name repeated; /slow/ trickles a large body and
     * /hold/ takes no upload, both until the test ends; /upload/ echoes the upload's size.
     */
    private void serve(HttpExchange exchange) throws IOException {
        // The path is recorded before the body is read, so awaitRequest sees a request even when
        // its body is never read (/hold/) or is still arriving.
        String path = exchange.getRequestURI().getPath();
        received.put(path, "");
        if (path.startsWith("/hold/")) {
            // Waits up to 10 seconds for the test to end, then closes without sending any
            // response.
            await(releaseServer);
            exchange.close();
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        // ISO-8859-1 maps every byte to exactly one char, so the stored string's length equals the
        // byte count, which the upload test relies on.
        received.put(path, new String(body, StandardCharsets.ISO_8859_1));
        try (OutputStream out = exchange.getResponseBody()) {
            if (path.startsWith("/files/")) {
                // substring(7) drops "/files/". getPath has already decoded %20, so
                // "/files/My%20Show%202.mp4" serves "My Show 2.mp4" repeated 1000 times.
                byte[] data = path.substring(7).repeat(1000).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, data.length);
                out.write(data);
            } else if (path.startsWith("/slow/")) {
                // Declares 1 << 20 = 1,048,576 bytes but sends only 1 KiB every 20 ms, which would
                // take about 20 seconds. It stops as soon as the latch is released.
                exchange.sendResponseHeaders(200, 1 << 20);
                for (int sent = 0; sent < 1 << 20 && releaseServer.getCount() > 0; sent += 1024) {
                    out.write(new byte[1024]);
                    out.flush();
                    pause(20);
                }
            } else if (path.startsWith("/upload/")) {
                // Answers 201 with "got N", where N is the upload's byte count.
                byte[] data = ("got " + body.length).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(201, data.length);
                out.write(data);
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
        }
    }

    /**
     * The timeout result is ignored: after 10 seconds the caller simply carries on.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Polls, running the main looper each time, until serve has recorded the path.
     */
    private void awaitRequest(String path) {
        await(() -> received.containsKey(path) ? path : null);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private JSONObject essentials(String method, String options) {
        return call("Essentials", method, options);
    }

    /** Adds a page listener and waits until the plugin has it (the plugin takes calls in order). */
    private String listenNow(String eventName) {
        // The checkPermissions call is a barrier: because the plugin takes calls in order, its
        // answer means addListener has already been handled.
        String listenerId = listen("Essentials", eventName);
        essentials("checkPermissions", "{}");
        return listenerId;
    }

    private static JSONObject data(JSONObject result) throws Exception {
        // The failing result's JSON serves as the assertion message, so a refusal shows its error.
        assertTrue(result.toString(), result.getBoolean("success"));
        return result.getJSONObject("data");
    }

    private static String error(JSONObject result) throws Exception {
        assertFalse(result.toString(), result.getBoolean("success"));
        return result.getJSONObject("error").getString("message");
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Installs an app that handles the actions (for the scheme and type, where given). */
    private void installHandler(String scheme, String type, String... actions) throws Exception {
        // handlers++ gives every call its own component name.
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Handler" + handlers++);
        IntentFilter filter = new IntentFilter();
        if (type != null) {
            filter.addDataType(type);
        }
        for (String action : actions) {
            filter.addAction(action);
        }
        // Implicit intents passed to startActivity resolve only to filters with CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        // The activity has to exist before a filter can be attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void settingsScreensOpenAndAMissingPackageNameIsRefused() throws Exception {
        installHandler(null, null, Settings.ACTION_SETTINGS, Settings.ACTION_DATE_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS,
            Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        installHandler("package", null, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Each row holds the method, the expected intent action and the expected data string, with
        // null meaning the intent carries no data.
        String[][] expected = {
            { "openSettings", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:com.tv.setup.suite" },
            { "openAndroidSettings", Settings.ACTION_SETTINGS, null },
            { "openDateTimeSettings", Settings.ACTION_DATE_SETTINGS, null },
            { "openNetworkSettings", Settings.ACTION_WIRELESS_SETTINGS, null },
            { "openDisplayOverOtherAppsSettings", Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "package:com.tv.setup.suite" },
            { "openDeveloperSettings", Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, null },
        };
        for (String[] screen : expected) {
            data(essentials(screen[0], "{}"));
            Intent started = nextStarted();
            assertEquals(screen[0], screen[1], started.getAction());
            assertEquals(screen[0], screen[2], started.getDataString());
        }
        data(essentials("openPackageSettings", "{\"packageName\":\"com.example.tv\"}"));
        assertEquals("package:com.example.tv", nextStarted().getDataString());
        // A missing package name is refused, and the null check shows no intent was started for
        // it.
        assertEquals("Package name is required.", error(essentials("openPackageSettings", "{}")));
        assertNull(nextStarted());
    }

    @Test
    public void deviceInfoDescribesTheDevice() throws Exception {
        JSONObject info = data(essentials("getDeviceInfo", "{}")).getJSONObject("deviceInfo");
        assertEquals(android.os.Build.MODEL, info.getString("model"));
        assertEquals(35, info.getInt("sdkVersion"));
    }

    @Test
    public void sendToBackgroundStartsTheHomeScreen() throws Exception {
        data(essentials("sendToBackground", "{}"));
        // Read from the activity's shadow rather than the application's, so this intent was
        // started through the activity.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void clipboardTextsAreWrittenAndReadBack() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard reads back as an empty string, not a missing value.
        assertEquals("", data(essentials("readClipboardText", "{}")).getString("value"));
        data(essentials("writeClipboardText", "{\"text\":\"zweiter Text\"}"));
        assertEquals("zweiter Text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("zweiter Text", data(essentials("readClipboardText", "{}")).getString("value"));
    }

    @Test
    public void pickedFileComesBackThroughTheActivityResultAndUploads() throws Exception {
        File picked = new File(app.getCacheDir(), "notes.txt");
        // "twelve bytes" is exactly 12 bytes, and its exact framing is checked in the multipart
        // body below.
        Files.writeString(picked.toPath(), "twelve bytes");
        Uri uri = FileProvider.getUriForFile(app, "com.tv.setup.suite.fileprovider", picked);

        // post is used instead of call because the answer arrives only after the picker returns.
        String pick = post("Essentials", "pickFile", "{\"types\":[\"text/plain\",\"application/pdf\"]}");
        Intent picker = awaitStartedForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertArrayEquals(new String[] { "text/plain", "application/pdf" }, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // Plays the picker's reply: RESULT_OK carrying the FileProvider URI.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        JSONObject file = data(awaitResult(pick));
        assertEquals(uri.toString(), file.getString("uri"));
        assertEquals("notes.txt", file.getString("name"));

        JSONObject upload = data(essentials("uploadFile", "{\"url\":\"" + url("/upload/a") + "\",\"uri\":\"" + uri + "\"}"));
        assertEquals(201, upload.getInt("status"));
        String sent = received.get("/upload/a");
        // Checks the multipart part: the filename header, then the content between the blank line
        // and the closing CRLF.
        assertTrue(sent, sent.contains("filename=\"notes.txt\"") && sent.contains("\r\n\r\ntwelve bytes\r\n"));
        // The server echoes the byte count of the whole request body, which equals sent.length()
        // because of the one-char-per-byte decoding.
        assertEquals("got " + sent.length(), upload.getString("response"));

        String cancelled = post("Essentials", "pickFile", "{}");
        shadowOf(activity).receiveResult(awaitStartedForResult(), Activity.RESULT_CANCELED, null);
        // A cancelled pick still resolves successfully, just without a uri.
        assertFalse(data(awaitResult(cancelled)).has("uri"));
        // /missing gets a 404 from serve, which the plugin reports as upload_failed.
        assertEquals(KEY + "FILE.upload_failed", error(essentials("uploadFile", "{\"url\":\"" + url("/missing") + "\",\"uri\":\"" + uri + "\"}")));
    }

    /** The next activity that the app started for a result (a picker, a role request). */
    private Intent awaitStartedForResult() {
        // Entries with a request code below zero are plain starts, not for-result starts. They are
        // popped and skipped while polling continues.
        return await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            return next != null && next.requestCode >= 0 ? next.intent : null;
        });
    }

    @Test
    public void downloadsAreSavedOpenedAndDeleted() throws Exception {
        // A name with spaces: the type still comes from its extension.
        String path = data(essentials("downloadFile", "{\"url\":\"" + url("/files/My%20Show%202.mp4") + "\"}")).getString("path");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(new File(downloads, "My Show 2.mp4").getAbsolutePath(), path);
        assertEquals("My Show 2.mp4".repeat(1000), Files.readString(new File(path).toPath()));
        // /missing.bin hits serve's 404 branch.
        assertEquals(KEY + "FILE.download_failed", error(essentials("downloadFile", "{\"url\":\"" + url("/missing.bin") + "\"}")));

        // Without a handler for content URIs of type video/mp4, the app's view intent would
        // resolve to nothing.
        installHandler("content", "video/mp4", Intent.ACTION_VIEW);
        data(essentials("openFile", "{\"path\":\"" + path + "\"}"));
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is shared through the FileProvider's external root, with the space encoded as
        // %20.
        assertEquals("content://com.tv.setup.suite.fileprovider/external/Download/My%20Show%202.mp4", open.getDataString());
        assertEquals("video/mp4", open.getType());
        // The viewer can open the file only with the read grant on the intent.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        data(essentials("deleteFile", "{\"path\":\"" + path + "\"}"));
        assertFalse(new File(path).exists());
        // Deleting a second time finds no file and fails with file_not_found.
        assertEquals(KEY + "FILE.file_not_found", error(essentials("deleteFile", "{\"path\":\"" + path + "\"}")));
        assertEquals(KEY + "FILE.path_required", error(essentials("openFile", "{\"path\":\"\"}")));
    }

    @Test
    public void runningDownloadAndUploadAreCancelled() throws Exception {
        // The flag starts out false and turns true only after a cancel.
        assertFalse(data(essentials("isDownloadCancelled", "{}")).getBoolean("cancelled"));
        String download = post("Essentials", "downloadFile", "{\"url\":\"" + url("/slow/big.bin") + "\"}");
        // Waiting for the server to see the request ensures the cancel hits a transfer that is
        // already running.
        awaitRequest("/slow/big.bin");
        data(essentials("cancelDownload", "{}"));
        assertEquals(KEY + "FILE.download_cancelled", error(awaitResult(download)));
        assertTrue(data(essentials("isDownloadCancelled", "{}")).getBoolean("cancelled"));
        // The partial download must not be left in Downloads.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "big.bin").exists());

        // More than the connection's buffers take, so the upload is still sending when cancelled.
        File file = new File(app.getCacheDir(), "recording.ts");
        // 16 << 20 = 16,777,216 zero bytes.
        Files.write(file.toPath(), new byte[16 << 20]);
        assertFalse(data(essentials("isUploadCancelled", "{}")).getBoolean("cancelled"));
        String upload = post("Essentials", "uploadFile", "{\"url\":\"" + url("/hold/") + "\",\"uri\":\"" + Uri.fromFile(file) + "\"}");
        // /hold/ never reads the body, so once the connection buffers fill, the upload stays
        // blocked in its write until it is cancelled.
        awaitRequest("/hold/");
        data(essentials("cancelUpload", "{}"));
        assertEquals(KEY + "FILE.upload_cancelled", error(awaitResult(upload)));
        assertTrue(data(essentials("isUploadCancelled", "{}")).getBoolean("cancelled"));
    }

    @Test
    public void bluetoothStateAndConnectionEventsReachThePage() throws Exception {
        // The connect permission is granted first so the plugin can query the adapter's state.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        assertFalse(data(essentials("isBluetoothConnected", "{}")).getBoolean("isConnected"));
        // An A2DP profile connection is what flips isBluetoothConnected to true.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        assertTrue(data(essentials("isBluetoothConnected", "{}")).getBoolean("isConnected"));

        // Both listeners are in place before the broadcasts, so neither event is lost.
        String bluetooth = listenNow("bluetoothConnectionChange");
        String wifi = listenNow("wifiConnectionChange");
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        assertTrue(awaitEvents(bluetooth, 1).get(0).getBoolean("isConnected"));
        assertTrue(awaitEvents(wifi, 1).get(0).getBoolean("isConnected"));
    }

    @Test
    public void locationIsAskedForThenGivenOrRefused() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Served as the last known GPS fix once the permission is granted.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        String granted = post("Essentials", "getLocation", "{}");
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        JSONObject location = data(awaitResult(granted));
        assertEquals(52.52, location.getDouble("latitude"), 1e-9);
        assertEquals(13.40, location.getDouble("longitude"), 1e-9);

        // Revoked again, so the second call has to prompt.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String denied = post("Essentials", "getLocation", "{}");
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        assertEquals(KEY + "location_permission_required", error(awaitResult(denied)));
    }

    /** Waits for the app's permission prompt and answers it as the framework delivers the user's answer. */
    private void answerPermissionRequest(int grant) {
        // The prompt is started on the plugins' thread; the answer waits until that call has returned.
        CountDownLatch returned = new CountDownLatch(1);
        // The task queued behind the plugins' work runs only after getLocation's call has
        // returned. Counting the latch down marks that point.
        bridge.execute(returned::countDown);
        await(() -> returned.getCount() == 0 ? returned : null);
        Intent prompt = awaitStartedForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Granting the permissions in the shadow makes later permission checks agree with the
        // delivered answer.
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(names);
        }
        // Supplies one result per requested name, all set to the same answer.
        int[] grants = new int[names.length];
        Arrays.fill(grants, grant);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants));
    }

    @Test
    public void mouseConnectionIsReportedAndOnlyItsChangesHeard() throws Exception {
        assertFalse(data(essentials("isMouseConnected", "{}")).getBoolean("isConnected"));
        String changes = listenNow("mouseConnectionChange");
        InputManager inputManager = (InputManager) app.getSystemService(Context.INPUT_SERVICE);
        // Adding the keyboard (device 6) must raise no event, since only mouse changes are
        // reported.
        shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(6).setName("Keyboard").setSources(InputDevice.SOURCE_KEYBOARD).build());
        inputDevicesChanged(1, 6);
        shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(7).setName("USB mouse").setSources(InputDevice.SOURCE_MOUSE).build());
        inputDevicesChanged(1, 7);
        assertTrue(data(essentials("isMouseConnected", "{}")).getBoolean("isConnected"));
        shadowOf(inputManager).removeInputDevice(7);
        // Message 2 reports removal of the mouse (device 7), which gives the second event.
        inputDevicesChanged(2, 7);

        List<JSONObject> events = awaitEvents(changes, 2);
        assertTrue(events.get(0).getBoolean("isConnected"));
        assertFalse(events.get(1).getBoolean("isConnected"));
        // Exactly two results, so the keyboard's add produced nothing.
        assertEquals("the keyboard changed nothing", 2, results(changes).size());
    }

    /** Tells the registered input device listeners, as the system does, that a device was added (1) or removed (2). */
    private void inputDevicesChanged(int message, int deviceId) throws Exception {
        // Sends the framework's add or remove message straight to the registered listeners, then
        // idle runs their callbacks.
        Object inputManagerGlobal = ReflectionHelpers.callStaticMethod(Class.forName("android.hardware.input.InputManagerGlobal"), "getInstance");
        ReflectionHelpers.callInstanceMethod(inputManagerGlobal, "sendMessageToInputDeviceListenersLocked",
            ClassParameter.from(int.class, message), ClassParameter.from(int.class, deviceId));
        idle();
    }

    @Test
    public void storageKeepsItemsByKeyAndRefusesAnEmptyKey() throws Exception {
        data(essentials("setStorageItem", "{\"key\":\"volume\",\"value\":\"7\"}"));
        data(essentials("setStorageItem", "{\"key\":\"theme\",\"value\":\"dark\"}"));
        // Writing an existing key replaces its value instead of adding a second entry.
        data(essentials("setStorageItem", "{\"key\":\"volume\",\"value\":\"9\"}"));
        assertEquals("9", data(essentials("getStorageItem", "{\"key\":\"volume\"}")).getString("value"));
        assertEquals("dark", data(essentials("getStorageItem", "{\"key\":\"theme\"}")).getString("value"));
        JSONObject keys = data(essentials("getStorageKeys", "{}"));
        assertEquals(2, keys.getJSONArray("keys").length());

        data(essentials("removeStorageItem", "{\"key\":\"volume\"}"));
        // A missing key resolves successfully, just without a value.
        assertFalse(data(essentials("getStorageItem", "{\"key\":\"volume\"}")).has("value"));
        assertEquals("theme", data(essentials("getStorageKeys", "{}")).getJSONArray("keys").getString(0));
        data(essentials("clearStorage", "{}"));
        assertEquals(0, data(essentials("getStorageKeys", "{}")).getJSONArray("keys").length());
        // An empty key is refused with key_required.
        assertEquals(KEY + "KEY_VALUE_STORE.key_required", error(essentials("setStorageItem", "{\"key\":\"\",\"value\":\"x\"}")));
    }

    @Test
    public void downloadsFolderStoreAndDeepLinksOpen() throws Exception {
        installHandler(null, null, DownloadManager.ACTION_VIEW_DOWNLOADS);
        data(essentials("showDownloadsFolder", "{}"));
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, nextStarted().getAction());

        data(essentials("openAppOnGooglePlay", "{\"appCode\":\"com.example.tv\"}"));
        Intent store = nextStarted();
        assertEquals("market://details?id=com.example.tv", store.getDataString());
        // Pinning the package means the market link opens only in that store app.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(KEY + "APP.app_code_required", error(essentials("openAppOnGooglePlay", "{\"appCode\":\"\"}")));

        installHandler("tvapp", null, Intent.ACTION_VIEW);
        data(essentials("openDeepLink", "{\"uri\":\"tvapp://channel/5\"}"));
        assertEquals("tvapp://channel/5", nextStarted().getDataString());
        // No installed activity handles the "nowhere" scheme, so the plugin reports
        // no_app_found_for_deeplink.
        assertEquals(KEY + "APP.no_app_found_for_deeplink", error(essentials("openDeepLink", "{\"uri\":\"nowhere://x\"}")));
    }

    @Test
    public void homeRoleIsRequestedAndItsChangeHeardOnResume() throws Exception {
        RoleManager roleManager = (RoleManager) app.getSystemService(Context.ROLE_SERVICE);
        // Android gives the role only to an app whose activity is a default home screen.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName());
        // Checks the precondition that the launcher resolves as a default home screen, without
        // which the role could not be granted.
        assertEquals(LauncherActivity.class.getName(),
            app.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        String request = post("Essentials", "requestHomeRole", "{}");
        Intent roleRequest = awaitStartedForResult();
        assertEquals(RoleManager.ROLE_HOME, roleRequest.getStringExtra(Intent.EXTRA_ROLE_NAME));
        shadowOf(activity).receiveResult(roleRequest, Activity.RESULT_OK, null);
        assertEquals("success", data(awaitResult(request)).getString("status"));

        String changes = listenNow("defaultHomeAppChange");
        // The change is made while no call is in flight, so only the pause and resume below can
        // lead to the event.
        shadowOf(roleManager).addHeldRole(RoleManager.ROLE_HOME);
        controller.pause().resume();
        assertTrue(awaitEvents(changes, 1).get(0).getBoolean("isDefaultHomeApp"));
    }

    @Test
    public void screensaverIsFrozenAndUnfrozen() throws Exception {
        data(essentials("freezeSystemScreensaver", "{}"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        data(essentials("unfreezeSystemScreensaver", "{}"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void webViewIsRerenderedInSoftwareThenBackInHardware() throws Exception {
        // Rendering switches to software at once, and the switch back is left as delayed work on
        // the main looper.
        data(essentials("forceWebViewRerender", "{}"));
        assertEquals(View.LAYER_TYPE_SOFTWARE, bridge.getWebView().getLayerType());
        // Moving the looper clock 100 ms ahead runs that delayed switch back to hardware.
        advance(100);
        assertEquals(View.LAYER_TYPE_HARDWARE, bridge.getWebView().getLayerType());
    }

    @Test
    public void keyboardVisibilityChangeIsHeard() throws Exception {
        String changes = listenNow("keyboardVisibilityChange");
        View content = activity.findViewById(android.R.id.content);
        // Taken from the root view, before the display shrinks.
        int height = content.getRootView().getHeight();
        // The keyboard covers the lower part of the window's visible frame, then goes away.
        for (int visibleHeight : new int[] { height - 300, height }) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visibleHeight);
            content.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        List<JSONObject> events = awaitEvents(changes, 2);
        assertTrue(events.get(0).getBoolean("isVisible"));
        assertEquals(300, events.get(0).getInt("keyboardHeight"));
        assertFalse(events.get(1).getBoolean("isVisible"));
    }

    @Test
    public void permissionStatesAndLogsReachThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Only the camera was granted, so location still reports "prompt".
        JSONObject states = data(essentials("checkPermissions", "{}"));
        assertEquals("granted", states.getString("accessCamera"));
        assertEquals("prompt", states.getString("location"));
        String logs = listenNow("log");
        // The retained log event arrives as soon as the listener is added.
        assertEquals("DEBUG", awaitEvents(logs, 1).get(0).getString("level"));
    }
}
