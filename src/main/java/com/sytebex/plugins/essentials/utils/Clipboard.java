/*
 * Reads and writes plain text on the system clipboard, with each operation submitted to the shared
 * executor and settled from there. Reading resolves with an empty value when there is no clip, the
 * clip is not text/plain, or its first item has no text. Both operations reject with a clipboard
 * key when the service is unavailable or a step throws.
 */
package com.sytebex.plugins.essentials.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.sytebex.plugins.essentials.PluginLogger;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

public class Clipboard {

    private static final String TAG = "CustomLog.EssentialsPlugin.Clipboard";

    private final Context context;
    private final ExecutorService executor;

    public Clipboard(Context context, ExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }

    public void readClipboardText(PluginCall call) {
        executor.execute(() -> {
            try {
                // getSystemService may return null; that case gets its own reject key instead of a
                // NullPointerException.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    PluginLogger.e(TAG + ".readClipboardText", "The system's Clipboard service is not available on this device.");
                    call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.CLIPBOARD.clipboard_service_unavailable");
                    return;
                }

                // A clip whose description lacks text/plain resolves with "", the same as an empty
                // clipboard. requireNonNull turns an unexpected null description into an exception
                // that the catch below reports as clipboard_read_error.
                if (clipboard.hasPrimaryClip() && Objects.requireNonNull(clipboard.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData clipData = Objects.requireNonNull(clipboard.getPrimaryClip());
                    // Only the first item is read, and any further items in the clip are ignored.
                    CharSequence text = clipData.getItemAt(0).getText();
                    String value = text != null ? text.toString() : "";

                    JSObject result = new JSObject();
                    result.put("value", value);
                    call.resolve(result);
                } else {
                    JSObject result = new JSObject();
                    result.put("value", "");
                    call.resolve(result);
                }
            } catch (Exception e) {
                PluginLogger.e(TAG + ".readClipboardText", "An unexpected error occurred while reading from the clipboard.", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.CLIPBOARD.clipboard_read_error", e);
            }
        });
    }

    public void writeClipboardText(PluginCall call) {
        executor.execute(() -> {
            try {
                // A missing text argument defaults to "". Calling without text therefore replaces
                // the clipboard with an empty string instead of rejecting.
                String value = call.getString("text", "");

                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    PluginLogger.e(TAG + ".writeClipboardText", "The system's Clipboard service is not available on this device.");
                    call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.CLIPBOARD.clipboard_service_unavailable");
                    return;
                }

                // The label is metadata on the clip, not part of the copied text. setPrimaryClip
                // replaces whatever clip was there before.
                ClipData clipData = ClipData.newPlainText("capacitor-clipboard", value);
                clipboard.setPrimaryClip(clipData);

                call.resolve();
            } catch (Exception e) {
                PluginLogger.e(TAG + ".writeClipboardText", "An unexpected error occurred while writing to the clipboard.", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.CLIPBOARD.clipboard_write_error", e);
            }
        });
    }
}
