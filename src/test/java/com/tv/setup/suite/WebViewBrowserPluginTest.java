/*
 * Tests the WebViewBrowser plugin the way the page drives it: opening, sizing and closing a second
 * WebView, stacking and focusing both views, moving through its history, the remote's back key,
 * and downloads. Setup finds the external WebView inside its container in the content root, and
 * Robolectric's shadow plays the engine. Robolectric loads nothing, so the tests push history
 * entries and fire onPageFinished themselves. A request made with post returns an id whose answer
 * must not arrive before that simulated load, while call is used where the answer comes without a
 * load. Events are collected from the moment listen is called and read back with awaitEvents.
 */
package com.tv.setup.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The external browser driven from the page, and the back key. */
public class WebViewBrowserPluginTest extends AppTestBase {

    private WebView main;
    private WebView external;
    /**
     * Shadow of the external view: records the last loaded URL and the goBack, goForward and
     * reload counts, and lets the tests push history and reach the WebViewClient and
     * DownloadListener.
     */
    private ShadowWebView engine;

    @Before
    public void start() {
        startApp();
        main = bridge.getWebView();
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Stops at the first match; it skips the main view and any child whose first child is not
        // a WebView.
        for (int i = 0; i < root.getChildCount() && external == null; i++) {
            View child = root.getChildAt(i);
            if (child != main && child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof WebView) {
                external = (WebView) ((ViewGroup) child).getChildAt(0);
            }
        }
        // Fails setup at once if the plugin put no container in the content root, instead of
        // failing later with a null pointer.
        assertNotNull("the external browser sits in the content root", external);
        engine = shadowOf(external);
    }

    /**
     * Visibility and size are set on this parent container, not on the WebView, so the tests read
     * both from here.
     */
    private View container() {
        return (View) external.getParent();
    }

    /**
     * A higher index in the content root is drawn above a lower one, so comparing indexes checks
     * which view is on top.
     */
    private int stackIndex(View view) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).indexOfChild(view);
    }

    /** Opens the URL from the page and lets the engine finish loading it, as a device would. */
    private JSONObject open(String options, String loadedUrl) {
        String id = post("WebViewBrowser", "openExternalWebView", options);
        await(() -> loadedUrl.equals(engine.getLastLoadedUrl()) ? loadedUrl : null);
        // The request must stay unanswered until the load finishes.
        assertTrue("no answer before the page has loaded", results(id).isEmpty());
        finishLoad(loadedUrl);
        return awaitResult(id);
    }

    /** The engine's part of a page load: history entry, then the finished callback. */
    private void finishLoad(String url) {
        // The history entry goes in first, so history read while handling onPageFinished already
        // includes the new page; the canGoBack assertions depend on this.
        engine.pushEntryToHistory(url);
        engine.getWebViewClient().onPageFinished(external, url);
        // Gives the plugin 50 ms of clock time to send the answer and the URL event.
        advance(50);
    }

    @Test
    public void openWithUrlAndSizeThenResizeAndClose() throws Exception {
        assertEquals(View.GONE, container().getVisibility());
        // offsetLeft 60.4 is expected as a left margin of 60.
        JSONObject opened = open("{\"url\":\"example.com\",\"offsetTop\":40,\"offsetLeft\":60.4,\"width\":640,\"height\":360}",
            "https://example.com");
        assertTrue(opened.getBoolean("success"));
        assertEquals(View.VISIBLE, container().getVisibility());
        FrameLayout.LayoutParams size = (FrameLayout.LayoutParams) container().getLayoutParams();
        assertEquals(List.of(40, 60, 640, 360), List.of(size.topMargin, size.leftMargin, size.width, size.height));
        // The 640 width reaches the WebView itself, not only its container's layout params.
        assertEquals(640, external.getWidth());

        JSONObject resized = call("WebViewBrowser", "setExternalWebViewDimensions", "{\"width\":800}");
        assertTrue(resized.toString(), resized.getBoolean("success"));
        // size was read before the resize, so this check also requires the plugin to change the
        // same LayoutParams object in place.
        assertEquals("a missing edge stays as it was", List.of(40, 60, 800, 360),
            List.of(size.topMargin, size.leftMargin, size.width, size.height));

        assertTrue(call("WebViewBrowser", "closeExternalWebView", "{}").getBoolean("success"));
        assertEquals(View.GONE, container().getVisibility());
    }

    @Test
    public void externalAndPrimaryViewsTakeTheTopAndFocusBothWays() throws Exception {
        open("{\"url\":\"https://example.com/\",\"width\":640,\"height\":360}", "https://example.com/");
        // Registered after open, so only focus requests from the calls below are counted.
        String focusEvents = listen("WebViewBrowser", "primaryWebViewFocusRequested");

        call("WebViewBrowser", "setExternalWebViewOnTop", "{}");
        assertTrue(stackIndex(container()) > stackIndex(main));
        call("WebViewBrowser", "focusExternalWebView", "{}");
        assertTrue(external.hasFocus());

        call("WebViewBrowser", "setPrimaryWebViewOnTop", "{}");
        assertTrue(stackIndex(main) > stackIndex(container()));
        // Putting the primary view on top also moves focus to it and sends one
        // primaryWebViewFocusRequested event.
        assertTrue(main.hasFocus());
        assertFalse(external.hasFocus());
        assertEquals(1, awaitEvents(focusEvents, 1).size());

        call("WebViewBrowser", "focusExternalWebView", "{}");
        assertTrue(external.hasFocus());
        call("WebViewBrowser", "focusPrimaryWebView", "{}");
        assertTrue(main.hasFocus());
        // focusPrimaryWebView sends a second event, so two are counted in total.
        assertEquals(2, awaitEvents(focusEvents, 2).size());
    }

    @Test
    public void backForwardAndReloadAfterTwoPageLoadsAnswerWhenThePageHasLoaded() throws Exception {
        // Registered before open, so the first page's event is index 0 and the second page's event
        // is index 1.
        String urls = listen("WebViewBrowser", "externalWebViewUrlChanged");
        open("{\"url\":\"https://example.com/\"}", "https://example.com/");
        // A second load in the same view, as when a link is followed, which gives the view a back
        // entry.
        finishLoad("https://example.com/news");
        JSONObject second = awaitEvents(urls, 2).get(1);
        assertEquals("https://example.com/news", second.getString("url"));
        assertTrue(second.getBoolean("canGoBack"));
        assertFalse(second.getBoolean("canGoForward"));

        String back = post("WebViewBrowser", "goBackExternalWebView", "{}");
        // The engine must be asked exactly once, and the answer still waits for the page to
        // finish.
        awaitInvocations(() -> engine.getGoBackInvocations());
        assertTrue(results(back).isEmpty());
        // No new history entry is pushed here, because going back moves within the existing
        // history.
        engine.getWebViewClient().onPageFinished(external, "https://example.com/");
        assertTrue(awaitResult(back).getBoolean("success"));
        JSONObject backAgain = awaitEvents(urls, 3).get(2);
        // After going back, the view is on the first of the two entries, so it can only go
        // forward.
        assertFalse(backAgain.getBoolean("canGoBack"));
        assertTrue(backAgain.getBoolean("canGoForward"));

        String forward = post("WebViewBrowser", "goForwardExternalWebView", "{}");
        awaitInvocations(() -> engine.getGoForwardInvocations());
        engine.getWebViewClient().onPageFinished(external, "https://example.com/news");
        assertTrue(awaitResult(forward).getBoolean("success"));

        String reload = post("WebViewBrowser", "reloadExternalWebView", "{}");
        awaitInvocations(() -> engine.getReloadInvocations());
        engine.getWebViewClient().onPageFinished(external, "https://example.com/news");
        assertTrue(awaitResult(reload).getBoolean("success"));

        // After forward and reload the view is on the last entry, so this request fails straight
        // away without a load and can be made with call.
        JSONObject atTheEnd = call("WebViewBrowser", "goForwardExternalWebView", "{}");
        assertFalse(atTheEnd.getBoolean("success"));
        assertEquals("CANNOT_GO_FORWARD", atTheEnd.getJSONObject("error").getString("message"));
    }

    /**
     * await keeps polling until the supplier returns something other than null, which here means
     * at least one invocation; the count must then be exactly 1, so a repeated engine call fails
     * the test.
     */
    private void awaitInvocations(java.util.function.IntSupplier count) {
        await(() -> count.getAsInt() == 0 ? null : count);
        assertEquals(1, count.getAsInt());
    }

    @Test
    public void backKeyGoesToTheOpenExternalViewThenToThePageOnceItIsClosed() throws Exception {
        ShadowWebView page = shadowOf(main);
        // The page claims it can go back, so a back key that reached it would show up as a goBack
        // invocation.
        page.setCanGoBack(true);
        open("{\"url\":\"https://example.com/\",\"width\":640,\"height\":360}", "https://example.com/");
        String focusEvents = listen("WebViewBrowser", "primaryWebViewFocusRequested");
        call("WebViewBrowser", "focusExternalWebView", "{}");
        assertTrue(external.hasFocus());

        pressBack();
        // No goBack on the page shows that the focused external view handled the key.
        assertEquals("the external view took the key", 0, page.getGoBackInvocations());
        // Focus returns to the page only after a delay; 500 ms of clock time covers it.
        advance(500);
        assertTrue("the focus went back to the page", main.hasFocus());
        assertEquals(1, awaitEvents(focusEvents, 1).size());

        call("WebViewBrowser", "closeExternalWebView", "{}");
        pressBack();
        // With the external view closed, the same key now reaches the page and calls goBack
        // exactly once.
        assertEquals(1, page.getGoBackInvocations());
    }

    /** The remote's back key, sent to the focused view first as on a device. */
    private void pressBack() {
        // Both the down and the up event are sent, in that order, as a real key press produces
        // them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void downloadInTheExternalViewIsReportedWithAPlaceholderAndFocusGoesBackToThePage() throws Exception {
        open("{\"url\":\"https://example.com/\",\"width\":640,\"height\":360}", "https://example.com/");
        String placeholders = listen("WebViewBrowser", "externalWebViewPlaceholderReady");
        call("WebViewBrowser", "focusExternalWebView", "{}");

        // The URL names app.apk but the Content-Disposition header names tool.apk; the expected
        // fileName is tool.apk, so the header takes priority over the URL.
        engine.getDownloadListener().onDownloadStart("https://example.com/files/app.apk", "TV", "attachment; filename=\"tool.apk\"",
            "application/vnd.android.package-archive", 2048);
        String downloads = listen("WebViewBrowser", "downloadTriggered");
        JSONObject download = awaitEvents(downloads, 1).get(0);
        assertEquals("https://example.com/files/app.apk", download.getString("url"));
        assertEquals("tool.apk", download.getString("fileName"));
        assertEquals(2048, download.getLong("contentLength"));

        // The placeholder is sent as a data URL that holds a JPEG image.
        assertTrue(awaitEvents(placeholders, 1).get(0).getString("base64Image").startsWith("data:image/jpeg;base64,"));
        advance(300);
        // After a download, focus goes back to the main page once 300 ms of clock time have
        // passed.
        assertTrue(main.hasFocus());
    }
}
