/*
 * Declares one call from the page to a plugin method. It carries a callback id, method name,
 * plugin id and JSObject arguments. The call ends through one of the resolve, reject,
 * unimplemented or unavailable methods. Keep-alive and release settle whether the bridge holds on
 * to the call after it answers.
 */
package com.getcapacitor;

public abstract class AbstractPluginCall {

    /**
     * A String, not a number, so compare it with equals against getCallbackId.
     */
    public static final String CALLBACK_ID_DANGLING = "-1";

    public abstract String getCallbackId();

    @Deprecated
    public abstract boolean hasOption(String name);

    public abstract JSObject getData();

    /**
     * Each typed getter has a second overload that takes a default value of the same type, for
     * keys the caller may leave out.
     */
    public abstract String getString(String name);

    public abstract Integer getInt(String name);

    public abstract Float getFloat(String name);

    public abstract Long getLong(String name);

    public abstract Boolean getBoolean(String name);

    public abstract JSObject getObject(String name);

    public abstract JSArray getArray(String name);

    public abstract JSArray getArray(String name, JSArray defaultValue);

    public abstract String getString(String name, String defaultValue);

    public abstract Integer getInt(String name, Integer defaultValue);

    public abstract Float getFloat(String name, Float defaultValue);

    public abstract Long getLong(String name, Long defaultValue);

    public abstract Boolean getBoolean(String name, Boolean defaultValue);

    public abstract JSObject getObject(String name, JSObject defaultValue);

    public abstract Double getDouble(String name);

    public abstract Double getDouble(String name, Double defaultValue);

    public abstract void resolve();

    public abstract void resolve(JSObject data);

    /**
     * Eight reject overloads combine the message with any mix of error code, exception and extra
     * data.
     */
    public abstract void reject(String error);

    public abstract void reject(String error, JSObject data);

    public abstract void reject(String error, Exception ex);

    public abstract void reject(String error, Exception ex, JSObject data);

    public abstract void reject(String error, String code);

    public abstract void reject(String error, String code, JSObject data);

    public abstract void reject(String error, String code, Exception ex);

    public abstract void reject(String error, String code, Exception ex, JSObject data);

    /**
     * Marks whether this call should be kept alive instead of being released.
     */
    public abstract void setKeepAlive(Boolean keepAlive);

    public abstract boolean isKeptAlive();

    /**
     * Releases this call with the given bridge.
     */
    public abstract void release(AbstractBridge bridge);

    /**
     * Get the method name that was used to create the call.
     */
    public abstract String getMethodName();

    /**
     * Gets the id of the plugin that was called.
     */
    public abstract String getPluginId();

    public abstract void errorCallback(String msg);

    public abstract void successCallback(PluginResult dataResult);

    /**
     * The deprecated success, error and save methods predate resolve, reject and setKeepAlive.
     */
    @Deprecated
    public abstract void success();

    @Deprecated
    public abstract void success(JSObject data);

    @Deprecated
    public abstract void error(String msg);

    @Deprecated
    public abstract void error(String msg, Exception ex);

    @Deprecated
    public abstract void error(String msg, String code, Exception ex);

    @Deprecated
    public abstract void save();

    @Deprecated
    public abstract boolean isSaved();

    @Deprecated
    public abstract boolean isReleased();

    /**
     * Each of unimplemented and unavailable has a form without a message and one with a custom
     * message.
     */
    public abstract void unimplemented();

    public abstract void unimplemented(String msg);

    public abstract void unavailable();

    public abstract void unavailable(String msg);
}
