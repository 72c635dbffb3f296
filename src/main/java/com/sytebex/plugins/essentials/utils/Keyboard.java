/*
 * Detects the soft keyboard by watching layout changes of the activity's content view and
 * comparing the visible window frame with the root view's height. startMonitoring attaches a
 * listener on the UI thread. On each layout pass the listener recomputes visibility and sends a
 * keyboardVisibilityChange event through the plugin only when the state flips. stopMonitoring
 * detaches that listener and clears rootView and listener, so it does nothing unless
 * startMonitoring has set them.
 */
package com.sytebex.plugins.essentials.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.getcapacitor.JSObject;
import com.sytebex.plugins.essentials.EssentialsPlugin;
import com.sytebex.plugins.essentials.PluginLogger;

public class Keyboard {

    private static final String TAG = "CustomLog.EssentialsPlugin.Keyboard";

    private final Activity activity;
    private final EssentialsPlugin plugin;
    /**
     * The listener must be removed from this same view's observer, so the view is kept until
     * stopMonitoring.
     */
    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener listener;
    /**
     * Last reported state. Because it starts false, a first layout without a keyboard sends no
     * event.
     */
    private boolean isVisible = false;

    public Keyboard(Activity activity, EssentialsPlugin plugin) {
        this.activity = activity;
        this.plugin = plugin;
    }

    public void startMonitoring() {
        activity.runOnUiThread(() -> {
            try {
                rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

                listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();
                        // Pixels of the screen below the visible frame. Example: a root height of
                        // 2400 and a visible bottom of 1500 give keypadHeight 900.
                        int keypadHeight = screenHeight - r.bottom;

                        // With a root height of 2400 the limit is 360, so 900 counts as visible. A
                        // gap of at most 15% of the screen height reads as hidden.
                        boolean currentVisible = keypadHeight > screenHeight * 0.15;

                        if (currentVisible != isVisible) {
                            isVisible = currentVisible;
                            JSObject ret = new JSObject();
                            ret.put("isVisible", isVisible);
                            ret.put("keyboardHeight", keypadHeight);
                            plugin.notifyListeners("keyboardVisibilityChange", ret);
                            PluginLogger.d(TAG, "Keyboard visibility changed: " + isVisible);
                        }
                    }
                };

                rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                PluginLogger.d(TAG, "Keyboard monitoring started.");
            } catch (Exception e) {
                PluginLogger.e(TAG, "Failed to start keyboard monitoring.", e);
            }
        });
    }

    public void stopMonitoring() {
        // Copied into locals because the fields are nulled right after the removal is posted,
        // before the UI-thread lambda runs.
        View rootView = this.rootView;
        ViewTreeObserver.OnGlobalLayoutListener listener = this.listener;
        if (rootView != null && listener != null) {
            activity.runOnUiThread(() -> {
                try {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                    PluginLogger.d(TAG, "Keyboard monitoring stopped.");
                } catch (Exception e) {
                    PluginLogger.e(TAG, "Failed to stop keyboard monitoring.", e);
                }
            });
            this.rootView = null;
            this.listener = null;
        }
    }
}
