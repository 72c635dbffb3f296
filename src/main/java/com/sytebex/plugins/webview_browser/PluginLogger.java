/*
 * Each method writes to logcat at its level, then hands the same tag and message, with a level
 * string, to the plugin in the shared static field.
 */
package com.sytebex.plugins.webview_browser;

import android.util.Log;

/**
 * Static wrapper that logs to logcat and also forwards each message to the
 * plugin, when one has been set via setPlugin().
 */
public class PluginLogger {

    /**
     * Shared by every static method below; while null, messages go only to logcat.
     */
    private static WebViewBrowserPlugin plugin;

    /**
     * Passing null stops forwarding; a later call replaces the earlier plugin.
     */
    public static void setPlugin(WebViewBrowserPlugin p) {
        plugin = p;
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
        if (plugin != null) {
            plugin.forwardLog("DEBUG", tag, message);
        }
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
        if (plugin != null) {
            plugin.forwardLog("WARN", tag, message);
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
        if (plugin != null) {
            plugin.forwardLog("ERROR", tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        if (plugin != null) {
            // Only the throwable's message is forwarded, not its stack trace; e.g. "Load failed"
            // with cause "timeout" forwards "Load failed: timeout".
            plugin.forwardLog("ERROR", tag, message + ": " + throwable.getMessage());
        }
    }
}
