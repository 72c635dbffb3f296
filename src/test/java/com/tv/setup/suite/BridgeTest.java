/*
 * Each test launches the app afresh, then drives the bridge's WebViewClient directly with
 * hand-built requests and checks its choices: whether a navigation stays in the WebView or starts
 * a system activity, which page loads after an error, and what the local host serves. Plugin calls
 * go through the base class's post and call, which push JSON into the androidBridge interface and
 * read back the recorded fromNative scripts with a matching callback id.
 */
package com.tv.setup.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.getcapacitor.WebViewListener;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Navigation, the local web host and plugin calls from the page (the back key is in WebViewBrowserPluginTest). */
public class BridgeTest extends AppTestBase {

    /**
     * Both fields are filled in start(), from the bridge that startApp has just set, so they
     * describe the current test's own launch.
     */
    private WebView webView;
    private WebViewClient client;

    /**
     * startApp must come first: bridge is null until it has run.
     */
    @Before
    public void start() {
        startApp();
        webView = bridge.getWebView();
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Stands in for the WebView's own request: always a GET with a user gesture, no redirect and
     * no headers. The mainFrame flag alone decides whether the client treats it as a page load or
     * as a subresource.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Reads the whole body as UTF-8 and closes the stream.
     */
    private static String read(WebResourceResponse response) throws Exception {
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Pops the oldest activity started through the application, or returns null if there is none,
     * so each call consumes one intent.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void internalUrlStaysInTheWebViewAndExternalGoesToTheSystem() {
        // False lets the WebView load the URL itself, and the null check proves no activity was
        // started for it.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://localhost/settings", true)));
        assertNull(nextStarted());

        // True means the client handled the URL itself by handing it to the system as an
        // ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.com/help", true)));
        Intent external = nextStarted();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.com/help", external.getDataString());

        assertTrue("other schemes are never internal", client.shouldOverrideUrlLoading(webView, request("mailto:a@localhost", true)));
        assertTrue("the LAN address over plain http is external", client.shouldOverrideUrlLoading(webView, request("http://192.168.100.73/", true)));
    }

    @Test
    public void mainFrameErrorLoadsTheErrorPageAndListenersHearPageEvents() {
        List<String> heard = new ArrayList<>();
        bridge.addWebViewListener(new WebViewListener() {
            @Override
            public void onPageStarted(WebView view) { heard.add("started"); }

            @Override
            public void onReceivedError(WebView view) { heard.add("error"); }
        });
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        };
        // The start notice goes to listeners before either error, which fixes the order asserted
        // below.
        client.onPageStarted(webView, "https://localhost/", null);
        // A subresource error still reaches listeners, as the two "error" entries show, but it
        // must not replace the loaded page.
        client.onReceivedError(webView, request("https://localhost/logo.png", false), error);
        assertEquals("a failed image keeps the page", "https://localhost/", shadowOf(webView).getLastLoadedUrl());

        // Only a main-frame error swaps the page for the local error page.
        client.onReceivedError(webView, request("https://localhost/", true), error);
        assertEquals("https://localhost/error.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(List.of("started", "error", "error"), heard);
    }

    @Test
    public void startPageAndLocalFilesAreServedFromTheAppsOwnHost() throws Exception {
        // The start page comes back as a synthesized 200 response instead of being fetched over
        // the network.
        WebResourceResponse page = client.shouldInterceptRequest(webView, request("https://localhost/", true));
        assertEquals(200, page.getStatusCode());
        assertEquals("text/html", page.getMimeType());
        String html = read(page);
        assertTrue("the page's half of the bridge is injected", html.contains("androidBridge.postMessage(JSON.stringify(data))"));
        assertTrue(html.contains("window.Capacitor.PluginHeaders = [{\"name\":\"WebViewBrowser\""));
        // The injected script must appear before the title, so it is in place before the page's
        // own markup.
        assertTrue(html.indexOf("<script>") < html.indexOf("<title>"));

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        Files.writeString(file.toPath(), "local note");
        // The "_capacitor_file_" prefix followed by an absolute path maps the request onto that
        // file on disk.
        WebResourceResponse local = client.shouldInterceptRequest(webView, request("https://localhost/_capacitor_file_" + file.getAbsolutePath(), false));
        assertEquals("local note", read(local));

        // A missing local asset gets an explicit 404, whereas any other host yields null so the
        // WebView fetches it itself.
        assertEquals(404, client.shouldInterceptRequest(webView, request("https://localhost/missing.js", false)).getStatusCode());
        assertNull("other hosts are fetched by the WebView", client.shouldInterceptRequest(webView, request("https://example.com/", true)));
    }

    @Test
    public void pageCallToAPluginMethodComesBackResolved() throws Exception {
        JSONObject result = call("WebViewBrowser", "closeExternalWebView", "{}");
        assertTrue(result.getBoolean("success"));
        assertEquals("closeExternalWebView", result.getString("methodName"));
    }

    @Test
    public void callToAnUnknownMethodOrPluginComesBackAsAnError() throws Exception {
        // An unknown method and an unknown plugin both resolve with success false, and the message
        // names whatever could not be found.
        JSONObject method = call("WebViewBrowser", "launchRockets", "{}");
        assertFalse(method.getBoolean("success"));
        assertTrue(method.getJSONObject("error").getString("message").contains("launchRockets"));

        JSONObject plugin = call("Rockets", "launch", "{}");
        assertFalse(plugin.getBoolean("success"));
        assertTrue(plugin.getJSONObject("error").getString("message").contains("Rockets"));
    }

    @Test
    public void listenerGetsRetainedAndNotifiedEventsUntilRemoved() throws Exception {
        // A retained log event is delivered as soon as the listener is added, and it is flagged
        // with save true.
        String logs = listen("WebViewBrowser", "log");
        JSONObject retained = awaitEvents(logs, 1).get(0);
        assertEquals("DEBUG", retained.getString("level"));
        assertTrue(results(logs).get(0).getBoolean("save"));

        String focus = listen("WebViewBrowser", "primaryWebViewFocusRequested");
        call("WebViewBrowser", "focusPrimaryWebView", "{}");
        assertEquals(1, awaitEvents(focus, 1).size());

        // Removal is keyed by the listener's own callback id, not just by the event name.
        call("WebViewBrowser", "removeListener", "{\"eventName\":\"primaryWebViewFocusRequested\",\"callbackId\":\"" + focus + "\"}");
        call("WebViewBrowser", "focusPrimaryWebView", "{}");
        // results is used rather than awaitEvents because no new event should arrive; it idles the
        // main looper first, so a late event would be counted.
        assertEquals(1, results(focus).size());
    }
}
