package com.getcapacitor;

/**
 * The data of one answer to the page: a call's result or error, or the message that carries it.
 */
public class PluginResult {

    private final JSObject json;

    public PluginResult() {
        this(new JSObject());
    }

    public PluginResult(JSObject json) {
        this.json = json;
    }

    /**
     * A nested result is stored as its JSON.
     */
    public PluginResult put(String name, Object value) {
        // Unwrapping puts the nested result into the same JSON tree, so toString writes it as an
        // object.
        json.put(name, value instanceof PluginResult ? ((PluginResult) value).json : value);
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
