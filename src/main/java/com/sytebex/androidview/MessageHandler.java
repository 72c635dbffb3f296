/*
 * Receives JSON messages from page script and routes each by its type to a Cordova call, an error
 * log or a Capacitor plugin call. The PluginCall built in callPluginMethod is given this handler;
 * sendResponseMessage wraps a call's success or error result with its ids, and
 * legacySendResponseMessage runs it as script in the WebView.
 */
package com.sytebex.androidview;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.AbstractBridge;
import com.getcapacitor.AbstractMessageHandler;
import com.getcapacitor.AbstractPluginCall;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginResult;

import org.json.JSONObject;

/**
 * The page's {@code androidBridge}: takes its JSON messages and sends each call's answer back to
 * {@code window.Capacitor.fromNative}.
 */
public class MessageHandler extends AbstractMessageHandler {

    private static final String TAG = "MessageHandler";

    public MessageHandler(AbstractBridge bridge, WebView webView) {
        this.bridge = bridge;
        this.webView = webView;
        // Only methods annotated with @JavascriptInterface, here postMessage, are callable from
        // page script, and Android calls them on a background thread rather than the UI thread.
        webView.addJavascriptInterface(this, "androidBridge");
    }

    @JavascriptInterface
    @Override
    public void postMessage(String jsonStr) {
        try {
            JSObject postData = new JSObject(jsonStr);
            // optString yields an empty string for a missing key, so a message without a type
            // falls through to the plugin branch below.
            String type = postData.optString("type");
            String callbackId = postData.optString("callbackId");
            if ("cordova".equals(type)) {
                callCordovaPluginMethod(callbackId, postData.optString("service"), postData.optString("action"), postData.optString("actionArgs"));
            } else if ("js.error".equals(type)) {
                Log.e(TAG, "JavaScript error: " + postData.optJSONObject("error"));
            } else {
                JSONObject options = postData.optJSONObject("options");
                // Missing or non-object options become an empty JSObject, so the plugin call never
                // gets null data.
                JSObject methodData = options != null ? JSObject.fromJSONObject(options) : new JSObject();
                callPluginMethod(callbackId, postData.optString("pluginId"), postData.optString("methodName"), methodData);
            }
        } catch (Exception e) {
            // Malformed JSON and any exception thrown while dispatching are only logged, and this
            // handler sends nothing back for that message.
            Log.e(TAG, "Post message error: " + jsonStr, e);
        }
    }

    @Override
    public void sendResponseMessage(PluginCall call, PluginResult successResult, PluginResult errorResult) {
        // When errorResult is non-null it wins over any successResult and sets success to false.
        PluginResult data = new PluginResult()
            .put("save", call.isKeptAlive())
            .put("callbackId", call.getCallbackId())
            .put("pluginId", call.getPluginId())
            .put("methodName", call.getMethodName());
        if (errorResult != null) {
            data.put("success", false).put("error", errorResult);
        } else {
            data.put("success", true).put("data", successResult);
        }
        // A dangling call has no promise on the page to settle.
        if (!AbstractPluginCall.CALLBACK_ID_DANGLING.equals(call.getCallbackId())) {
            legacySendResponseMessage(data);
        }
    }

    @Override
    public void legacySendResponseMessage(PluginResult savedResult) {
        String script = "window.Capacitor.fromNative(" + savedResult + ")";
        // evaluateJavascript must run on the WebView's UI thread, while responses can be produced
        // on other threads such as the JavaScript bridge thread, so the script is posted.
        webView.post(() -> webView.evaluateJavascript(script, null));
    }

    @Override
    public void callPluginMethod(String callbackId, String pluginId, String methodName, JSObject methodData) {
        // The call keeps this handler and the callbackId, which is what links its result back to
        // the page's request.
        bridge.callPluginMethod(pluginId, methodName, new PluginCall(this, pluginId, callbackId, methodName, methodData));
    }

    /**
     * The app registers no Cordova plugins, so without a plugin manager the call is only logged.
     */
    @Override
    public void callCordovaPluginMethod(String callbackId, String pluginId, String methodName, String methodData) {
        if (cordovaPluginManager == null) {
            Log.w(TAG, "No Cordova plugin manager for " + pluginId + "." + methodName);
            return;
        }
        // The manager is checked on every call, so one that is set later is picked up.
        bridge.execute(() -> cordovaPluginManager.exec(pluginId, methodName, callbackId, methodData));
    }
}
