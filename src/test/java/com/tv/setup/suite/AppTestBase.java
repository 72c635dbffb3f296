package com.tv.setup.suite;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.sytebex.androidview.Bridge;
import com.sytebex.androidview.MessageHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the program as the host does (LauncherActivity, then the activity it starts) and acts as
 * the page: it posts the page's JSON messages to {@code androidBridge} and reads what the bridge
 * sends back to {@code window.Capacitor.fromNative}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.RecordingWebView.class)
public abstract class AppTestBase {

    /**
     * Answers arrive as scripts of the form "window.Capacitor.fromNative({...})". results() strips
     * this prefix and the closing ")" to get the JSON.
     */
    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";

    protected ActivityController<AndroidViewActivity> controller;
    protected AndroidViewActivity activity;
    protected Bridge bridge;
    /**
     * Call and listener ids share this counter and rise from 1000, so every post in a test has its
     * own id.
     */
    private int nextCallbackId = 1000;

    /**
     * Keeps every script the app evaluates in a WebView, not only the last.
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * results() loops over a snapshot of this list, so a script added during the loop cannot
         * break the iteration.
         */
        final List<String> scripts = new CopyOnWriteArrayList<>();
        @RealObject
        private WebView real;

        /**
         * A device's WebView fills the space it is given, takes the frame its parent lays out and
         * takes focus when it is focusable (Robolectric's does none of these).
         */
        @Implementation
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the full size of each spec whatever its mode, so the view is never 0 wide once
            // laid out. requestFocus refuses a view of width 0.
            ReflectionHelpers.callInstanceMethod(View.class, real, "setMeasuredDimension",
                ClassParameter.from(int.class, View.MeasureSpec.getSize(widthMeasureSpec)),
                ClassParameter.from(int.class, View.MeasureSpec.getSize(heightMeasureSpec)));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Writes the four bounds straight into View's fields and reports the frame as changed
            // every time.
            int[] frame = { left, top, right, bottom };
            String[] fields = { "mLeft", "mTop", "mRight", "mBottom" };
            for (int i = 0; i < fields.length; i++) {
                ReflectionHelpers.setField(View.class, real, fields[i], frame[i]);
            }
            return true;
        }

        @Implementation
        protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            // Refuses focus as a device does: not focusable, not shown, or not yet laid out (width
            // 0).
            if (!real.isFocusable() || !real.isShown() || real.getWidth() == 0) {
                return false;
            }
            // Takes focus through View's own internal step rather than marking a field, so View's
            // usual focus handling runs.
            ReflectionHelpers.callInstanceMethod(View.class, real, "handleFocusGainInternal",
                ClassParameter.from(int.class, direction), ClassParameter.from(Rect.class, previouslyFocusedRect));
            return true;
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // ShadowWebView keeps only the last script. This list keeps all of them, so answers to
            // earlier calls can still be found.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Launches the app from its launcher activity and returns the page's activity.
     */
    protected AndroidViewActivity startApp() {
        // FileProvider keeps each authority's roots in a static map, which outlives a test's data dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // setup() runs create, start and resume, so by now the launcher has started its next
        // activity.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher starts the page's activity", next);
        // Built from the launcher's intent, so whatever the launcher put into it reaches the
        // page's activity.
        controller = Robolectric.buildActivity(AndroidViewActivity.class, next).setup();
        activity = controller.get();
        bridge = activity.getBridge();
        // Runs work posted during startup before the first call is made.
        idle();
        return activity;
    }

    /**
     * Posts a plugin call as the page's script does and returns its callback id.
     */
    protected String post(String pluginId, String methodName, String options) {
        String callbackId = String.valueOf(nextCallbackId++);
        // The options are inserted as raw JSON, so they must be a JSON value such as "{}". The id,
        // plugin and method are not escaped and must not contain quotes.
        String message = "{\"callbackId\":\"" + callbackId + "\",\"pluginId\":\"" + pluginId + "\",\"methodName\":\""
            + methodName + "\",\"options\":" + options + "}";
        MessageHandler handler = (MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge");
        handler.postMessage(message);
        return callbackId;
    }

    /**
     * Calls a plugin method from the page and waits for its answer.
     */
    protected JSONObject call(String pluginId, String methodName, String options) {
        return awaitResult(post(pluginId, methodName, options));
    }

    /**
     * Adds a page listener for the plugin's event; its events come back under the returned id.
     */
    protected String listen(String pluginId, String eventName) {
        return post(pluginId, "addListener", "{\"eventName\":\"" + eventName + "\"}");
    }

    /**
     * Returns only the first answer for the id. Later answers under the same id are not looked at.
     */
    protected JSONObject awaitResult(String callbackId) {
        return await(() -> {
            List<JSONObject> found = results(callbackId);
            return found.isEmpty() ? null : found.get(0);
        });
    }

    /**
     * Every answer the page has had for the callback id so far, oldest first.
     */
    protected List<JSONObject> results(String callbackId) {
        // Runs the main looper first, so answers already posted there have been evaluated before
        // the list is read.
        idle();
        List<JSONObject> found = new ArrayList<>();
        RecordingWebView shadow = Shadow.extract(bridge.getWebView());
        for (String script : shadow.scripts) {
            if (script.startsWith(FROM_NATIVE)) {
                try {
                    // Example: "window.Capacitor.fromNative({\"callbackId\":\"1000\"})" gives
                    // {"callbackId":"1000"}.
                    JSONObject result = new JSONObject(script.substring(FROM_NATIVE.length(), script.length() - 1));
                    if (callbackId.equals(result.getString("callbackId"))) {
                        found.add(result);
                    }
                } catch (JSONException e) {
                    // An answer that does not parse fails the test instead of being skipped.
                    throw new AssertionError(script, e);
                }
            }
        }
        return found;
    }

    /**
     * Waits until the listener has had at least the given number of events, and returns their data.
     */
    protected List<JSONObject> awaitEvents(String listenerId, int count) {
        return await(() -> {
            List<JSONObject> events = new ArrayList<>();
            for (JSONObject result : results(listenerId)) {
                // An answer without a "data" object adds null but still counts toward the total.
                events.add(result.optJSONObject("data"));
            }
            // Returns as soon as there are at least this many, so extra events are returned too.
            return events.size() >= count ? events : null;
        });
    }

    /** Waits (running the main looper) until the value is there. */
    protected <T> T await(Supplier<T> value) {
        // Polls for up to 10 seconds of wall time, pausing 5 ms between polls, because answers can
        // come from threads other than the main one.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; pause(5)) {
            idle();
            T found = value.get();
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("timed out");
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper's clock run on, so delayed work is done.
     */
    protected void advance(long millis) {
        // idle() runs only tasks due now. This also moves the clock forward, so tasks posted with
        // a delay of up to millis run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set, so the caller can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
