/*
 * Static bridge that writes each line to Android's Log and, once setPlugin has stored a plugin,
 * also forwards it to that plugin as a JavaScript "log" event.
 */
package com.sytebex.plugins.essentials;

import android.util.Log;

public class PluginLogger {
    /**
     * Null until setPlugin runs; until then only Logcat receives the lines.
     */
    private static EssentialsPlugin plugin;

    public static void setPlugin(EssentialsPlugin pluginInstance) {
        plugin = pluginInstance;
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
    
    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
        if (plugin != null) {
            // Only the Logcat entry keeps the stack trace; JavaScript gets the throwable's message
            // appended, shown as "null" if it has none.
            String fullMsg = message + ": " + e.getMessage();
            plugin.forwardLog("ERROR", tag, fullMsg);
        }
    }
}
