package com.getcapacitor;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The app's settings, read from capacitor.config.json in its assets. A key is a dotted path such
 * as "server.hostname"; a missing file or key gives the caller's default.
 */
public class CapConfig {

    public static final String CONFIG_FILE = "capacitor.config.json";

    private final JSONObject json;

    public CapConfig(JSONObject json) {
        this.json = json;
    }

    /**
     * A missing file or one that fails to parse gives an empty config, so every getter falls back
     * to its default.
     */
    public static CapConfig loadDefault(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            return new CapConfig(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return new CapConfig(new JSONObject());
        }
    }

    public String getString(String path, String defaultValue) {
        Object value = get(path);
        // A value of another JSON type, such as a number under a string key, also gives the
        // default.
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean getBoolean(String path, boolean defaultValue) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    private Object get(String path) {
        Object value = json;
        // Each segment steps one object deeper. Meeting a non-object midway makes the rest null:
        // "a.b" on {"a": 5} gives null.
        for (String key : path.split("\\.")) {
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        return value;
    }
}
