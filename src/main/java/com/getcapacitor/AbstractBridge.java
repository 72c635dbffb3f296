/*
 * Declares, as abstract methods only, everything a bridge between an Android activity or fragment
 * and its web view must supply. This covers plugin registration, lookup and invocation, saving and
 * releasing plugin calls, lifecycle callbacks, activity results and permission results, and
 * raising events or running script in the page. The class holds no state of its own; its only data
 * are public constants for schemes, asset folder, web view versions and URL path prefixes. A
 * concrete subclass must implement every method, so adding an abstract method here breaks each
 * existing subclass until it does.
 */
package com.getcapacitor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * A primary model that represents the web view. It exposes methods
 * to interact with the plugins, tell the plugins when the app is in
 * different states, tell the website when the different states occur, etc.
 */
public abstract class AbstractBridge {

    /**
     * Each default version is at or above its matching minimum (10 against 10, 60 against 55);
     * keep that order if either value changes.
     */
    public static final int DEFAULT_HUAWEI_WEBVIEW_VERSION = 10;
    public static final int DEFAULT_ANDROID_WEBVIEW_VERSION = 60;
    public static final int MINIMUM_HUAWEI_WEBVIEW_VERSION = 10;
    public static final int MINIMUM_ANDROID_WEBVIEW_VERSION = 55;
    /**
     * The scheme constants hold bare scheme names with no "://", so any URL built from them must
     * add the separator itself.
     */
    public static final String CAPACITOR_HTTP_SCHEME = "http";
    public static final String CAPACITOR_HTTPS_SCHEME = "https";
    public static final String DEFAULT_WEB_ASSET_DIR = "public";
    // The pathname to match Capacitor APIs.
    public static final String CAPACITOR_HTTP_INTERCEPTOR_START = "/_capacitor_http_interceptor_";
    /**
     * Path prefixes begin with "/" and end with "_", matching the shape of the interceptor prefix
     * above.
     */
    public static final String CAPACITOR_FILE_START = "/_capacitor_file_";
    public static final String CAPACITOR_CONTENT_START = "/_capacitor_content_";
    /**
     * Being public and static, this parameter name is read directly by other code, so renaming it
     * changes every place that builds or parses such a query.
     */
    public static final String CAPACITOR_HTTP_INTERCEPTOR_URL_PARAM = "u";
    /**
     * Deprecated; it differs from the http interceptor prefix only in the scheme part of its name.
     */
    @Deprecated
    public static final String CAPACITOR_HTTPS_INTERCEPTOR_START = "/_capacitor_https_interceptor_";

    /**
     * Does nothing because the class has no fields to set up.
     */
    public AbstractBridge() {
        // Empty constructor for subclassing
    }

    public abstract Fragment getFragment();

    public abstract Context getContext();

    public abstract String getLocalUrl();

    public abstract String getAppUrl();

    public abstract String getServerUrl();

    public abstract String getErrorUrl();

    public abstract void setServerBasePath(String path);

    public abstract String getServerBasePath();

    public abstract void setServerAssetPath(String path);

    public abstract boolean isMinimumWebViewInstalled();

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void handleAppUrlLoadError(Exception ex);

    public abstract void onDestroy();

    public abstract void onNewIntent(Intent intent);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onDetachedFromWindow();

    public abstract void onRestart();

    /**
     * Deprecated in favour of the launcher-based registerForActivityResult below, which needs no
     * request code.
     */
    @Deprecated
    public abstract void startActivityForPluginWithResult(AbstractPluginCall call, Intent intent, int requestCode);

    public abstract void saveInstanceState(Bundle outState);

    public abstract void restoreInstanceState(Bundle bundle);

    public abstract boolean launchIntent(Uri url);

    public abstract <I, O> ActivityResultLauncher<I> registerForActivityResult(
        ActivityResultContract<I, O> contract,
        ActivityResultCallback<O> callback
    );

    public abstract String getHost();

    public abstract void setWebViewClient(AbstractBridgeWebViewClient client);

    public abstract AppCompatActivity getActivity();

    public abstract WebViewExtension getWebViewExtension();

    /**
     * Deprecated together with request-code launching; the id-based getPlugin is the other way to
     * find a plugin handle.
     */
    @Deprecated
    public abstract AbstractPluginHandle getPluginWithRequestCode(int requestCode);

    public abstract AbstractPluginHandle getPlugin(String id);

    public abstract AbstractPluginCall getPluginCallForLastActivity();

    public abstract void setPluginCallForLastActivity(AbstractPluginCall call);

    /**
     * The two overloads release a call either by the call object or by its callback id.
     */
    public abstract void releaseCall(AbstractPluginCall call);

    public abstract void releaseCall(String callbackId);

    public abstract void saveCall(AbstractPluginCall call);

    public abstract AbstractPluginCall getSavedCall(String callbackId);

    public abstract boolean isUsingGeckoView();

    public abstract void callPluginMethod(String pluginId, String methodName, AbstractPluginCall call);

    public abstract boolean isNewBinary();

    public abstract void reset();

    public abstract void reload();

    public abstract App getApp();

    public abstract View getView();

    public abstract WebView getWebView();

    public abstract CapConfig getConfig();

    public abstract boolean isDevMode();

    public abstract void makeWebViewTransparent();

    /**
     * The callback takes the script result as a String.
     */
    public abstract void eval(final String js, final ValueCallback<String> callback);

    public abstract void execute(Runnable runnable);

    public abstract void executeOnMainThread(Runnable runnable);

    public abstract void triggerJSEvent(final String eventName, final String target, final String data);

    /**
     * Shorter overloads of the event triggers leave out the target or data argument.
     */
    public abstract void triggerJSEvent(final String eventName, final String target);

    public abstract void triggerDocumentJSEvent(String eventName, String data);

    public abstract void triggerWindowJSEvent(String eventName);

    public abstract void triggerWindowJSEvent(String eventName, String data);

    public abstract void triggerDocumentJSEvent(String eventName);

    public abstract void logToJs(final String message);

    public abstract void logToJs(final String message, final String level);

    public abstract AbstractBridgeWebViewClient getWebViewClient();

    public abstract boolean isDeployDisabled();

    /**
     * Plugins can be registered by class, to be created later, or as ready-made instances.
     */
    public abstract void registerPlugins(Class<? extends AbstractPlugin>[] pluginArray);

    public abstract void registerPlugin(Class<? extends AbstractPlugin> pluginClass);

    public abstract void registerPluginInstances(AbstractPlugin[] plugins);

    public abstract void registerPluginInstance(AbstractPlugin plugin);

    public abstract boolean shouldKeepRunning();

    /**
     * These permission helpers are protected, so only subclasses and classes in this package can
     * call them.
     */
    protected abstract void savePermissionCall(AbstractPluginCall call);

    protected abstract Map<String, PermissionState> getPermissionStates(AbstractPlugin plugin);

    /**
     * grantResults maps each permission name to whether it was granted.
     */
    protected abstract boolean validatePermissions(
        AbstractPlugin plugin,
        AbstractPluginCall call,
        Map<String, Boolean> grantResults
    );

    protected abstract AbstractPluginCall getPermissionCall(String callbackId);

    public abstract Uri getIntentUri();

    public abstract AbstractWebViewLocalServer getLocalServer();

    public abstract void addWebViewListener(WebViewListener listener);

    public abstract void removeWebViewListener(WebViewListener listener);

    public abstract String getScheme();

    public abstract void postMessage(Object obj);
}
