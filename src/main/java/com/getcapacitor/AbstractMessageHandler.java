/*
 * Declares what receives messages posted from page script and sends plugin results back, for both
 * Capacitor and Cordova plugins. Subclasses share four protected references.
 */
package com.getcapacitor;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;

import org.apache.cordova.PluginManager;

public abstract class AbstractMessageHandler {

    /**
     * Protected fields with no setter here; the empty constructor leaves every one null until a
     * subclass assigns it.
     */
    protected AbstractBridge bridge;
    protected WebView webView;
    protected PluginManager cordovaPluginManager;
    protected JavaScriptReplyProxy javaScriptReplyProxy;

    public AbstractMessageHandler() {}

    /**
     * JavascriptInterface marks this method as callable from page script once the object is
     * exposed to the web view.
     */
    @JavascriptInterface
    public abstract void postMessage(String jsonStr);

    /**
     * Post a response back to the page.
     */
    public abstract void sendResponseMessage(PluginCall call, PluginResult successResult, PluginResult errorResult);

    public abstract void legacySendResponseMessage(PluginResult savedResult);

    public abstract void callPluginMethod(
        String callbackId,
        String pluginId,
        String methodName,
        JSObject methodData
    );

    /**
     * Unlike the Capacitor variant, method data arrives as a raw String instead of a JSObject.
     */
    public abstract void callCordovaPluginMethod(
        String callbackId,
        String pluginId,
        String methodName,
        String methodData
    );
}
