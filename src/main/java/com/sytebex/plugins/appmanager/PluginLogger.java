/*
 * Writes each message to the Android log and, once setPlugin has stored a plugin instance, also
 * forwards it there with a level of DEBUG, WARN or ERROR; messages logged before that go only to
 * Logcat.
 */
package com.sytebex.plugins.appmanager;

import android.util.Log;

public class PluginLogger {

    private static AppManagerPlugin plugin;

    public static void setPlugin(AppManagerPlugin instance) {
        plugin = instance;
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

    public static void e(String tag, String message, Throwable tr) {
        Log.e(tag, message, tr);
        if (plugin != null) {
            // The forwarded text folds in the throwable's message, so the stack trace reaches only
            // Logcat.
            String fullMessage = message + ": " + tr.getMessage();
            plugin.forwardLog("ERROR", tag, fullMessage);
        }
    }
}
