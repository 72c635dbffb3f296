/*
 * Holds one page call's plugin id, method name, callback id and options, plus keep-alive and
 * released flags. Typed getters look an option up by name and fall back to the caller's default
 * when it is missing or of another JSON type. Every answer ends in one sendResponseMessage on the
 * message handler, whether it is resolve, reject or one of the older success, error, unimplemented
 * and unavailable names. Each such message carries a success result or an error result, with the
 * other slot null.
 */
package com.getcapacitor;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call from the page to a plugin method, with its options, answered through the message
 * handler.
 */
public class PluginCall extends AbstractPluginCall {

    private final AbstractMessageHandler msgHandler;
    private final String pluginId;
    private final String callbackId;
    private final String methodName;
    private final JSObject data;
    /**
     * Read by Bridge.callPluginMethod after the plugin method returns; when true, the call is
     * saved under its callback id.
     */
    private boolean keepAlive = false;
    /**
     * Set only by release, and never cleared.
     */
    private boolean isReleased = false;

    public PluginCall(AbstractMessageHandler msgHandler, String pluginId, String callbackId, String methodName, JSObject data) {
        this.msgHandler = msgHandler;
        this.pluginId = pluginId;
        this.callbackId = callbackId;
        this.methodName = methodName;
        this.data = data;
    }

    @Override
    public String getCallbackId() {
        return callbackId;
    }

    @Override
    public boolean hasOption(String name) {
        return data.has(name);
    }

    @Override
    public JSObject getData() {
        return data;
    }

    @Override
    public String getString(String name) {
        return getString(name, null);
    }

    @Override
    public Integer getInt(String name) {
        return getInt(name, null);
    }

    @Override
    public Float getFloat(String name) {
        return getFloat(name, null);
    }

    @Override
    public Long getLong(String name) {
        return getLong(name, null);
    }

    @Override
    public Boolean getBoolean(String name) {
        return getBoolean(name, null);
    }

    @Override
    public JSObject getObject(String name) {
        return getObject(name, null);
    }

    @Override
    public JSArray getArray(String name) {
        return getArray(name, null);
    }

    @Override
    public JSArray getArray(String name, JSArray defaultValue) {
        // The option is reparsed from its text into a new JSArray, so changes to the result don't
        // reach the call's options; any other type gives the default.
        Object value = data.opt(name);
        try {
            return value instanceof JSONArray ? new JSArray(value.toString()) : defaultValue;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    @Override
    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    @Override
    public Integer getInt(String name, Integer defaultValue) {
        Object value = data.opt(name);
        // There is no conversion here: a number held as Long or Double, such as 3000000000 or 1.5,
        // gives the default.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    @Override
    public Float getFloat(String name, Float defaultValue) {
        Object value = data.opt(name);
        // Any Number is narrowed to float, so 2 becomes 2.0f and a large Long loses precision.
        return value instanceof Number ? Float.valueOf(((Number) value).floatValue()) : defaultValue;
    }

    @Override
    public Long getLong(String name, Long defaultValue) {
        Object value = data.opt(name);
        // A Double such as 1.5 gives the default instead of being truncated.
        return value instanceof Integer || value instanceof Long ? Long.valueOf(((Number) value).longValue()) : defaultValue;
    }

    @Override
    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @Override
    public JSObject getObject(String name, JSObject defaultValue) {
        Object value = data.opt(name);
        // Top-level entries are copied into a new JSObject, while nested objects and arrays stay
        // shared with the options.
        return value instanceof JSONObject ? JSObject.fromJSONObject((JSONObject) value) : defaultValue;
    }

    @Override
    public Double getDouble(String name) {
        return getDouble(name, null);
    }

    @Override
    public Double getDouble(String name, Double defaultValue) {
        Object value = data.opt(name);
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : defaultValue;
    }

    @Override
    public void resolve() {
        resolve(null);
    }

    @Override
    public void resolve(JSObject data) {
        // A null result is sent as an empty object, never as null.
        successCallback(new PluginResult(data != null ? data : new JSObject()));
    }

    @Override
    public void reject(String error) {
        reject(error, null, null, null);
    }

    @Override
    public void reject(String error, JSObject data) {
        reject(error, null, null, data);
    }

    @Override
    public void reject(String error, Exception ex) {
        reject(error, null, ex, null);
    }

    @Override
    public void reject(String error, Exception ex, JSObject data) {
        reject(error, null, ex, data);
    }

    @Override
    public void reject(String error, String code) {
        reject(error, code, null, null);
    }

    @Override
    public void reject(String error, String code, JSObject data) {
        reject(error, code, null, data);
    }

    @Override
    public void reject(String error, String code, Exception ex) {
        reject(error, code, ex, null);
    }

    @Override
    public void reject(String error, String code, Exception ex, JSObject data) {
        // Putting a null code or data removes that key, so reject("x") sends only the message.
        PluginResult errorResult = new PluginResult().put("message", error).put("code", code).put("data", data);
        if (ex != null) {
            // Only a rejection that carries an exception is logged, tagged with plugin id and
            // method name.
            Log.e("PluginCall", pluginId + "." + methodName + ": " + error, ex);
        }
        // A null success slot together with an error result marks the response as a failure.
        msgHandler.sendResponseMessage(this, null, errorResult);
    }

    @Override
    public void setKeepAlive(Boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public boolean isKeptAlive() {
        return keepAlive;
    }

    @Override
    public void release(AbstractBridge bridge) {
        // After release the call is no longer kept alive and the bridge no longer holds it, so
        // later lookups by its callback id find nothing.
        keepAlive = false;
        isReleased = true;
        bridge.releaseCall(this);
    }

    @Override
    public String getMethodName() {
        return methodName;
    }

    @Override
    public String getPluginId() {
        return pluginId;
    }

    @Override
    public void errorCallback(String msg) {
        // Unlike reject, this sends only a message, with no code or data, and logs nothing.
        msgHandler.sendResponseMessage(this, null, new PluginResult().put("message", msg));
    }

    @Override
    public void successCallback(PluginResult dataResult) {
        msgHandler.sendResponseMessage(this, dataResult, null);
    }

    @Override
    public void success() {
        resolve();
    }

    @Override
    public void success(JSObject data) {
        resolve(data);
    }

    @Override
    public void error(String msg) {
        reject(msg);
    }

    @Override
    public void error(String msg, Exception ex) {
        reject(msg, ex);
    }

    @Override
    public void error(String msg, String code, Exception ex) {
        reject(msg, code, ex);
    }

    /**
     * This only marks the call; Bridge.callPluginMethod stores it once the plugin method returns.
     */
    @Override
    public void save() {
        setKeepAlive(true);
    }

    @Override
    public boolean isSaved() {
        return isKeptAlive();
    }

    @Override
    public boolean isReleased() {
        return isReleased;
    }

    @Override
    public void unimplemented() {
        unimplemented("This method is not available here");
    }

    @Override
    public void unimplemented(String msg) {
        // Rejects with the code UNIMPLEMENTED; unavailable below uses UNAVAILABLE.
        reject(msg, "UNIMPLEMENTED");
    }

    @Override
    public void unavailable() {
        unavailable("not available");
    }

    @Override
    public void unavailable(String msg) {
        reject(msg, "UNAVAILABLE");
    }
}
