package com.getcapacitor;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object whose puts return this object and do not throw, so plugin results can be built
 * in a chain.
 */
public class JSObject extends JSONObject {

    public JSObject() {
        super();
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    /**
     * Copies the top-level entries of a plain JSONObject.
     */
    public static JSObject fromJSONObject(JSONObject obj) {
        // Only the top level is copied; nested objects and arrays stay shared with the source.
        JSObject copy = new JSObject();
        for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
            String key = keys.next();
            copy.put(key, obj.opt(key));
        }
        return copy;
    }

    /**
     * The primitive puts box their value and go through put(String, Object), so one place swallows
     * the exception.
     */
    @Override
    public JSObject put(String key, boolean value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, int value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, long value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, double value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, Object value) {
        try {
            // A null value removes the key rather than storing JSON null.
            super.put(key, value);
        } catch (JSONException ignored) {
            // Only a NaN or infinite number is refused; the key is then left out.
        }
        return this;
    }

    /**
     * An extra overload, so a string also gets the chaining return without a cast to Object.
     */
    public JSObject put(String key, String value) {
        return put(key, (Object) value);
    }
}
