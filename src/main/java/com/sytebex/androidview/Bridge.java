/*
 * Owns the WebView, the local server that serves the app's assets, the message handler and the
 * registry of plugin handles, and passes work between them. The constructor reads the config,
 * starts a background thread for plugin calls, derives the local URL from scheme and host, and
 * posts the first load of the start URL. Page calls enter through callPluginMethod and run on that
 * thread. Calls kept alive wait in savedCalls, and calls waiting on permissions wait in
 * permissionCalls, until released or answered. Events, logs and messages for the page are
 * evaluated as script posted to the WebView, and activity lifecycle events reach each loaded
 * plugin in registration order.
 */
package com.sytebex.androidview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.getcapacitor.AbstractBridge;
import com.getcapacitor.AbstractBridgeWebViewClient;
import com.getcapacitor.AbstractPlugin;
import com.getcapacitor.AbstractPluginCall;
import com.getcapacitor.App;
import com.getcapacitor.CapConfig;
import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.PermissionState;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginLoadException;
import com.getcapacitor.PluginMethodHandle;
import com.getcapacitor.WebViewExtension;
import com.getcapacitor.WebViewListener;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the activity's WebView to the plugins: it serves the app's page from the local host,
 * routes the page's calls to the plugins on a background thread and sends their answers and events
 * back to the page.
 */
public class Bridge extends AbstractBridge {

    private static final String TAG = "Bridge";
    /**
     * Keys under which saveInstanceState stores the pending activity call and restoreInstanceState
     * reads it back; the two must agree.
     */
    private static final String BUNDLE_LAST_PLUGIN_ID_KEY = "savedCallPluginId";
    private static final String BUNDLE_LAST_PLUGIN_CALL_METHOD_NAME_KEY = "savedCallMethodName";
    private static final String BUNDLE_PLUGIN_CALL_OPTIONS_SAVED_KEY = "savedCallOptions";
    /**
     * Preferences key holding the last seen "versionName:versionCode" text.
     */
    private static final String LAST_BINARY_VERSION_KEY = "lastBinaryVersion";

    private final AppCompatActivity activity;
    private final WebView webView;
    private final CapConfig config;
    private final App app = new App();
    private final WebViewExtension webViewExtension = new WebViewExtension();
    private final WebViewLocalServer localServer;
    private final MessageHandler msgHandler;
    /**
     * Plugin methods run on this thread one at a time, in the order posted. It is started in the
     * constructor and quit in onDestroy.
     */
    private final HandlerThread handlerThread = new HandlerThread("BridgePluginCalls");
    private final Handler taskHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String localUrl;
    private final String appUrl;
    private final boolean isNewBinary;
    /**
     * Keyed by plugin id in registration order, which the lifecycle hooks and the page's header
     * list follow. Registering the same id again replaces the handle but keeps the first position.
     */
    private final Map<String, PluginHandle> plugins = new LinkedHashMap<>();
    /**
     * Calls kept alive after their method, keyed by callback id, until released.
     */
    private final Map<String, AbstractPluginCall> savedCalls = new ConcurrentHashMap<>();
    /**
     * Calls waiting on a permission answer, keyed by callback id; getPermissionCall removes them.
     */
    private final Map<String, AbstractPluginCall> permissionCalls = new ConcurrentHashMap<>();
    // Permissions the user has answered at least once, so a refused one reads as denied, not prompt.
    private final Set<String> answeredPermissions = ConcurrentHashMap.newKeySet();
    private final List<WebViewListener> webViewListeners = new CopyOnWriteArrayList<>();
    private AbstractBridgeWebViewClient webViewClient;
    /**
     * The call waiting on a legacy activity request, written into the saved-state bundle so it
     * survives the activity being recreated.
     */
    private AbstractPluginCall pluginCallForLastActivity;
    /**
     * Data URI of the launching intent, replaced by each new intent.
     */
    private Uri intentUri;

    /**
     * Sets the WebView up and loads the app's start URL once the activity's plugins are registered.
     */
    public Bridge(AppCompatActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.config = CapConfig.loadDefault(activity);
        this.intentUri = activity.getIntent().getData();
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        taskHandler = new Handler(handlerThread.getLooper());
        localUrl = getScheme() + "://" + getHost();
        // A configured server.url is used as given, without the trailing slash added to localUrl.
        appUrl = getServerUrl() != null ? getServerUrl() : localUrl + "/";
        // Computed once per bridge, and the new version is stored at the same time, so a later
        // bridge on the same install sees false.
        isNewBinary = recordBinaryVersion();
        // The server gets getJsInjection itself, so the script reflects the plugins registered at
        // the time it is asked for.
        localServer = new WebViewLocalServer(activity, getHost(), this::getJsInjection);
        localServer.hostAssets(DEFAULT_WEB_ASSET_DIR);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        msgHandler = new MessageHandler(this, webView);
        setWebViewClient(new BridgeWebViewClient(this));
        // Posted, so the load runs on the WebView's thread after the constructor returns.
        reload();
    }

    /**
     * The script that every page of the app gets first: the page's half of the bridge and the list
     * of registered plugins and their methods.
     */
    private String getJsInjection() throws Exception {
        // One header per plugin in registry order, such as
        // {"name":"Echo","methods":[{"name":"echo","rtype":"promise"}]}.
        JSONArray headers = new JSONArray();
        for (PluginHandle plugin : plugins.values()) {
            JSONArray methods = new JSONArray();
            for (PluginMethodHandle method : plugin.getMethods()) {
                methods.put(new JSObject().put("name", method.getName()).put("rtype", method.getReturnType()));
            }
            headers.put(new JSObject().put("name", plugin.getId()).put("methods", methods));
        }
        // The bridge script is read from the app's assets on every call; a missing file throws to
        // the caller.
        try (InputStream in = activity.getAssets().open("native-bridge.js")) {
            // The globals are defined before the bridge script runs and the plugin headers are
            // assigned after it; the URL is quoted as a JSON string.
            return "window.Capacitor = { DEBUG: " + isDevMode() + ", isLoggingEnabled: false, Plugins: {} };\n"
                + "window.WEBVIEW_SERVER_URL = " + JSONObject.quote(localUrl) + ";\n"
                + new String(in.readAllBytes(), StandardCharsets.UTF_8)
                + "\nwindow.Capacitor.PluginHeaders = " + headers + ";\n";
        }
    }

    private boolean recordBinaryVersion() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // For example, versionName "1.2" and versionCode 12 give "1.2:12".
            String version = info.versionName + ":" + info.versionCode;
            SharedPreferences prefs = activity.getSharedPreferences("CapWebViewSettings", Context.MODE_PRIVATE);
            // No stored value, as on a first install, counts as changed.
            boolean changed = !version.equals(prefs.getString(LAST_BINARY_VERSION_KEY, null));
            prefs.edit().putString(LAST_BINARY_VERSION_KEY, version).apply();
            return changed;
        } catch (PackageManager.NameNotFoundException e) {
            // An unreadable package counts as a new version.
            return true;
        }
    }

    /**
     * The bridge lives in an activity, not in a fragment.
     */
    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public String getLocalUrl() {
        return localUrl;
    }

    @Override
    public String getAppUrl() {
        return appUrl;
    }

    @Override
    public String getServerUrl() {
        return config.getString("server.url", null);
    }

    @Override
    public String getErrorUrl() {
        String errorPath = config.getString("server.errorPath", null);
        // An errorPath of "error.html" gives localUrl + "/error.html"; no errorPath means no error
        // page.
        return errorPath != null ? localUrl + "/" + errorPath : null;
    }

    @Override
    public void setServerBasePath(String path) {
        // Switches the server to files on disk, then reloads the start URL so the page is served
        // from the new path.
        localServer.hostFiles(path);
        reload();
    }

    @Override
    public String getServerBasePath() {
        return localServer.getBasePath();
    }

    @Override
    public void setServerAssetPath(String path) {
        localServer.hostAssets(path);
        reload();
    }

    @Override
    public boolean isMinimumWebViewInstalled() {
        // Below Android 8.0 the code gets no package info, so the check fails.
        PackageInfo info = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WebView.getCurrentWebViewPackage() : null;
        if (info == null || info.versionName == null) {
            return false;
        }
        // The leading major number, as LauncherActivity reads it; a name without one counts as current.
        Matcher matcher = Pattern.compile("^(\\d+)($|\\.)").matcher(info.versionName);
        if (!matcher.find()) {
            return true;
        }
        // A version name such as "95.0.1" yields 95, which is compared with the minimum for its
        // package.
        int major = Integer.parseInt(matcher.group(1));
        // One vendor's WebView package has its own minimum; every other package uses the Android
        // WebView minimum.
        boolean huawei = "com.huawei.webview".equals(info.packageName);
        return major >= (huawei ? MINIMUM_HUAWEI_WEBVIEW_VERSION : MINIMUM_ANDROID_WEBVIEW_VERSION);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only plugins with the legacy annotation can claim a request code; false tells the caller
        // that nobody handled it.
        PluginHandle plugin = getPluginWithRequestCode(requestCode);
        if (plugin == null || plugin.getInstance() == null) {
            return false;
        }
        plugin.getInstance().handleOnActivityResult(requestCode, resultCode, data);
        return true;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PluginHandle plugin = getPluginWithRequestCode(requestCode);
        if (plugin == null || plugin.getInstance() == null) {
            return false;
        }
        plugin.getInstance().handleRequestPermissionsResult(requestCode, permissions, grantResults);
        return true;
    }

    @Override
    public void onResume() {
        // The app state changes before the plugins' hooks run, so they already see it.
        app.fireStatusChange(true);
        forEachPlugin(AbstractPlugin::handleOnResume);
    }

    @Override
    public void onPause() {
        app.fireStatusChange(false);
        forEachPlugin(AbstractPlugin::handleOnPause);
    }

    @Override
    public void onStart() {
        forEachPlugin(AbstractPlugin::handleOnStart);
    }

    @Override
    public void onStop() {
        forEachPlugin(AbstractPlugin::handleOnStop);
    }

    @Override
    public void handleAppUrlLoadError(Exception ex) {
        Log.e(TAG, "Unable to load the app from " + appUrl, ex);
        String errorUrl = getErrorUrl();
        if (errorUrl != null) {
            // Without a configured error path, the failure is only logged.
            webView.post(() -> webView.loadUrl(errorUrl));
        }
    }

    @Override
    public void onDestroy() {
        forEachPlugin(AbstractPlugin::handleOnDestroy);
        // Work already posted still runs, but anything passed to execute afterwards is not run.
        handlerThread.quitSafely();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Updated before the hooks, so a plugin reading getIntentUri there sees the new data.
        intentUri = intent.getData();
        forEachPlugin(plugin -> plugin.handleOnNewIntent(intent));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        forEachPlugin(plugin -> plugin.handleOnConfigurationChanged(newConfig));
    }

    @Override
    public void onDetachedFromWindow() {
        // The WebView cannot be used after destroy.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onRestart() {
        forEachPlugin(AbstractPlugin::handleOnRestart);
    }

    private void forEachPlugin(java.util.function.Consumer<AbstractPlugin> action) {
        for (PluginHandle plugin : plugins.values()) {
            // Handles without an instance are skipped.
            if (plugin.getInstance() != null) {
                action.accept(plugin.getInstance());
            }
        }
    }

    @Override
    @Deprecated
    public void startActivityForPluginWithResult(AbstractPluginCall call, Intent intent, int requestCode) {
        // Remembered so that saveInstanceState can keep the call if the activity is recreated
        // while the other activity is open.
        setPluginCallForLastActivity(call);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        if (pluginCallForLastActivity != null) {
            // Only the plugin id, method name and options survive, the options as JSON text; the
            // callback id is not stored.
            PluginCall call = (PluginCall) pluginCallForLastActivity;
            outState.putString(BUNDLE_LAST_PLUGIN_ID_KEY, call.getPluginId());
            outState.putString(BUNDLE_LAST_PLUGIN_CALL_METHOD_NAME_KEY, call.getMethodName());
            outState.putString(BUNDLE_PLUGIN_CALL_OPTIONS_SAVED_KEY, call.getData().toString());
        }
    }

    /**
     * Restores the call that was waiting on an activity when the app was stopped; its page promise
     * is gone, so it comes back dangling.
     */
    @Override
    public void restoreInstanceState(Bundle bundle) {
        String pluginId = bundle.getString(BUNDLE_LAST_PLUGIN_ID_KEY);
        if (pluginId == null) {
            return;
        }
        try {
            // Missing options restore as an empty object, while options that fail to parse leave
            // no call restored.
            JSObject options = new JSObject(bundle.getString(BUNDLE_PLUGIN_CALL_OPTIONS_SAVED_KEY, "{}"));
            String methodName = bundle.getString(BUNDLE_LAST_PLUGIN_CALL_METHOD_NAME_KEY);
            setPluginCallForLastActivity(new PluginCall(msgHandler, pluginId, PluginCall.CALLBACK_ID_DANGLING, methodName, options));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to restore the saved plugin call", e);
        }
    }

    /**
     * Opens a URL outside the app's own host with the system; returns false for the app's own URLs,
     * which stay in the WebView.
     */
    @Override
    public boolean launchIntent(Uri url) {
        // Only the host is compared, so any URL whose host matches the configured one stays in the
        // WebView, whatever its scheme or path.
        if (getHost().equals(url.getHost())) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity to open " + url, e);
        }
        return true;
    }

    @Override
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return activity.registerForActivityResult(contract, callback);
    }

    @Override
    public String getHost() {
        // Defaults to "localhost" when server.hostname is not set.
        return config.getString("server.hostname", "localhost");
    }

    @Override
    public void setWebViewClient(AbstractBridgeWebViewClient client) {
        this.webViewClient = client;
        webView.setWebViewClient(client);
    }

    @Override
    public AppCompatActivity getActivity() {
        return activity;
    }

    @Override
    public WebViewExtension getWebViewExtension() {
        return webViewExtension;
    }

    @Override
    @Deprecated
    public PluginHandle getPluginWithRequestCode(int requestCode) {
        for (PluginHandle plugin : plugins.values()) {
            NativePlugin legacy = plugin.getLegacyPluginAnnotation();
            // The first plugin in registration order wins when request codes collide, as they
            // would for two legacy plugins that both keep the default permissionRequestCode of
            // 9000.
            if (legacy != null && (legacy.permissionRequestCode() == requestCode || Arrays.stream(legacy.requestCodes()).anyMatch(code -> code == requestCode))) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public PluginHandle getPlugin(String id) {
        return plugins.get(id);
    }

    @Override
    public AbstractPluginCall getPluginCallForLastActivity() {
        return pluginCallForLastActivity;
    }

    @Override
    public void setPluginCallForLastActivity(AbstractPluginCall call) {
        this.pluginCallForLastActivity = call;
    }

    @Override
    public void releaseCall(AbstractPluginCall call) {
        releaseCall(call.getCallbackId());
    }

    @Override
    public void releaseCall(String callbackId) {
        savedCalls.remove(callbackId);
    }

    @Override
    public void saveCall(AbstractPluginCall call) {
        // A second save under the same callback id replaces the first.
        savedCalls.put(call.getCallbackId(), call);
    }

    @Override
    public AbstractPluginCall getSavedCall(String callbackId) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return callbackId == null ? null : savedCalls.get(callbackId);
    }

    /**
     * The bridge always hosts the system WebView.
     */
    @Override
    public boolean isUsingGeckoView() {
        return false;
    }

    /**
     * Runs the plugin method on the plugins' thread; an unknown plugin or method, or a method that
     * throws, comes back to the page as an error.
     */
    @Override
    public void callPluginMethod(String pluginId, String methodName, AbstractPluginCall call) {
        PluginHandle plugin = getPlugin(pluginId);
        // An unknown plugin is answered at once, on the caller's thread.
        if (plugin == null) {
            call.errorCallback("No plugin is registered under the name " + pluginId);
            return;
        }
        // Everything else happens later on the plugin thread, so this returns before the method
        // runs.
        execute(() -> {
            try {
                plugin.invoke(methodName, call);
                // Checked after the method returns, so a method that marks its call kept alive, as
                // addListener does, has it saved under its callback id.
                if (call.isKeptAlive()) {
                    saveCall(call);
                }
            } catch (InvocationTargetException e) {
                // The plugin method itself threw, and the page gets the cause's toString: its
                // class name and message.
                Log.e(TAG, "Plugin method " + pluginId + "." + methodName + " failed", e.getCause());
                call.errorCallback(String.valueOf(e.getCause()));
            } catch (Exception e) {
                // Any other failure, such as in finding the method, sends the exception's message.
                call.errorCallback(e.getMessage());
            }
        });
    }

    /**
     * Tells whether the app's version changed since the previous start.
     */
    @Override
    public boolean isNewBinary() {
        return isNewBinary;
    }

    @Override
    public void reset() {
        // Saved calls are cleared first and listeners after; permission calls and retained events
        // are kept.
        savedCalls.clear();
        forEachPlugin(AbstractPlugin::removeAllListeners);
    }

    /**
     * Loads the app's start URL.
     */
    @Override
    public void reload() {
        // Posted so the load runs on the WebView's thread, whichever thread calls this.
        webView.post(() -> webView.loadUrl(appUrl));
    }

    @Override
    public App getApp() {
        return app;
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public CapConfig getConfig() {
        return config;
    }

    @Override
    public boolean isDevMode() {
        // True when the app is built debuggable; the same value is printed as Capacitor.DEBUG in
        // the injected script.
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void makeWebViewTransparent() {
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void eval(String js, ValueCallback<String> callback) {
        // Posting lets the plugin thread call this; the callback may be null.
        webView.post(() -> webView.evaluateJavascript(js, callback));
    }

    @Override
    public void execute(Runnable runnable) {
        // Tasks run one at a time on the plugin thread, in the order posted.
        taskHandler.post(runnable);
    }

    @Override
    public void executeOnMainThread(Runnable runnable) {
        // Runs the task later on the main thread, even when called from it.
        mainHandler.post(runnable);
    }

    @Override
    public void triggerJSEvent(String eventName, String target, String data) {
        // Names are quoted as JSON strings, but data is inserted as is, so it must be a JavaScript
        // expression such as JSON text. For example, triggerWindowJSEvent("x", "{}") runs
        // window.Capacitor.triggerEvent("x", "window", {}).
        eval("window.Capacitor.triggerEvent(" + JSONObject.quote(eventName) + ", " + JSONObject.quote(target) + ", " + data + ")", null);
    }

    @Override
    public void triggerJSEvent(String eventName, String target) {
        eval("window.Capacitor.triggerEvent(" + JSONObject.quote(eventName) + ", " + JSONObject.quote(target) + ")", null);
    }

    @Override
    public void triggerDocumentJSEvent(String eventName, String data) {
        triggerJSEvent(eventName, "document", data);
    }

    @Override
    public void triggerWindowJSEvent(String eventName) {
        triggerJSEvent(eventName, "window");
    }

    @Override
    public void triggerWindowJSEvent(String eventName, String data) {
        triggerJSEvent(eventName, "window", data);
    }

    @Override
    public void triggerDocumentJSEvent(String eventName) {
        triggerJSEvent(eventName, "document");
    }

    @Override
    public void logToJs(String message) {
        logToJs(message, "log");
    }

    @Override
    public void logToJs(String message, String level) {
        // Message and level are both quoted, so any text reaches the page as a string literal.
        eval("window.Capacitor.logJs(" + JSONObject.quote(message) + ", " + JSONObject.quote(level) + ")", null);
    }

    @Override
    public AbstractBridgeWebViewClient getWebViewClient() {
        return webViewClient;
    }

    @Override
    public boolean isDeployDisabled() {
        // Off unless android.disableDeploy is true in the config.
        return config.getBoolean("android.disableDeploy", false);
    }

    @Override
    public void registerPlugins(Class<? extends AbstractPlugin>[] pluginArray) {
        for (Class<? extends AbstractPlugin> pluginClass : pluginArray) {
            registerPlugin(pluginClass);
        }
    }

    @Override
    public void registerPlugin(Class<? extends AbstractPlugin> pluginClass) {
        try {
            // The handle goes into the registry before load, so the plugin can already be found by
            // id while loading. A failure is logged, and the remaining plugins still register.
            PluginHandle plugin = new PluginHandle(this, pluginClass);
            plugins.put(plugin.getId(), plugin);
            plugin.load();
        } catch (PluginLoadException e) {
            Log.e(TAG, "Unable to load plugin " + pluginClass.getName(), e);
        }
    }

    @Override
    public void registerPluginInstances(AbstractPlugin[] plugins) {
        for (AbstractPlugin plugin : plugins) {
            registerPluginInstance(plugin);
        }
    }

    @Override
    public void registerPluginInstance(AbstractPlugin plugin) {
        try {
            // Unlike registerPlugin, load is not called on this handle.
            PluginHandle handle = new PluginHandle(this, plugin);
            plugins.put(handle.getId(), handle);
        } catch (PluginLoadException e) {
            Log.e(TAG, "Unable to load plugin " + plugin.getClass().getName(), e);
        }
    }

    /**
     * Calls that still wait for an answer, listeners included, keep the app running.
     */
    @Override
    public boolean shouldKeepRunning() {
        return !savedCalls.isEmpty() || !permissionCalls.isEmpty();
    }

    @Override
    protected void savePermissionCall(AbstractPluginCall call) {
        // Held until getPermissionCall removes it as the answer arrives.
        permissionCalls.put(call.getCallbackId(), call);
    }

    /**
     * An alias is granted when all of its permissions are; otherwise it asks to prompt until the
     * user has answered, then reads as denied (or prompt-with-rationale where Android advises
     * explaining).
     */
    @Override
    protected Map<String, PermissionState> getPermissionStates(AbstractPlugin plugin) {
        Map<String, PermissionState> states = new HashMap<>();
        // The annotation is read from the plugin's own class.
        CapacitorPlugin annotation = plugin.getClass().getAnnotation(CapacitorPlugin.class);
        for (Permission permission : annotation != null ? annotation.permissions() : new Permission[0]) {
            PermissionState state = PermissionState.GRANTED;
            for (String name : permission.strings()) {
                if (ContextCompat.checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) {
                    // Each permission that isn't granted overwrites the state, so the last such
                    // permission decides. With strings {"a","b"}, where a was refused after an
                    // answer and b was never asked, the result is PROMPT.
                    state = !answeredPermissions.contains(name)
                        ? PermissionState.PROMPT
                        : ActivityCompat.shouldShowRequestPermissionRationale(activity, name)
                            ? PermissionState.PROMPT_WITH_RATIONALE
                            : PermissionState.DENIED;
                }
            }
            states.put(permission.alias(), state);
        }
        return states;
    }

    /**
     * A refused permission that the manifest doesn't declare can never be granted, so the call is
     * rejected and its callback not run.
     */
    @Override
    protected boolean validatePermissions(AbstractPlugin plugin, AbstractPluginCall call, Map<String, Boolean> grantResults) {
        // Every permission in the answer counts as answered, granted or not.
        answeredPermissions.addAll(grantResults.keySet());
        List<String> missing = new ArrayList<>();
        try {
            String[] declared = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // When the manifest declares nothing, every refusal counts as undeclared.
            List<String> declaredList = declared != null ? Arrays.asList(declared) : List.of();
            for (Map.Entry<String, Boolean> result : grantResults.entrySet()) {
                // Granted permissions pass, and so do refused ones that the manifest declares.
                if (!result.getValue() && !declaredList.contains(result.getKey())) {
                    missing.add(result.getKey());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the manifest can't be read, nothing counts as missing, so validation passes.
            Log.e(TAG, "Unable to read the app's declared permissions", e);
        }
        if (missing.isEmpty()) {
            return true;
        }
        call.reject("Refused permissions that the app's manifest does not declare: " + String.join(", ", missing));
        return false;
    }

    @Override
    protected AbstractPluginCall getPermissionCall(String callbackId) {
        // Removing the call means each permission call is answered at most once; the null check
        // avoids ConcurrentHashMap's exception on a null key.
        return callbackId == null ? null : permissionCalls.remove(callbackId);
    }

    @Override
    public Uri getIntentUri() {
        return intentUri;
    }

    @Override
    public WebViewLocalServer getLocalServer() {
        return localServer;
    }

    @Override
    public void addWebViewListener(WebViewListener listener) {
        webViewListeners.add(listener);
    }

    @Override
    public void removeWebViewListener(WebViewListener listener) {
        webViewListeners.remove(listener);
    }

    public List<WebViewListener> getWebViewListeners() {
        // Returns the live list, not a copy.
        return webViewListeners;
    }

    @Override
    public String getScheme() {
        // Falls back to the bridge's default scheme constant when server.androidScheme is not set.
        return config.getString("server.androidScheme", CAPACITOR_HTTPS_SCHEME);
    }

    /**
     * Sends the object to the page as a window message event.
     */
    @Override
    public void postMessage(Object obj) {
        // Wrapping in a one-element array serialises any JSON value and [0] unwraps it. For
        // example, "hi" becomes window.postMessage(["hi"][0], '*'), posted to any origin.
        eval("window.postMessage(" + new JSONArray().put(obj) + "[0], '*')", null);
    }
}
