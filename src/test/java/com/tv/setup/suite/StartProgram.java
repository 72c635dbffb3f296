/*
 * Starts the app through AppTestBase and prints what the user would see: the activity and its
 * title, the URL the WebView loads, and the page's title and native plugins. The last two are read
 * from the HTML the app's WebView client serves for that URL.
 */
package com.tv.setup.suite;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Not a test: starts the program from its launcher activity, with Robolectric as the device, and
 * prints what the user would see. Run it with {@code mvn -q test -Dtest=StartProgram}.
 */
public class StartProgram extends AppTestBase {

    @Test
    public void start() throws Exception {
        startApp();
        String url = shadowOf(bridge.getWebView()).getLastLoadedUrl();
        String html;
        // Fetches the page through the client's request interception, as the WebView would, and
        // closes the stream once it is read.
        try (InputStream in = bridge.getWebViewClient().shouldInterceptRequest(bridge.getWebView(), BridgeTest.request(url, true)).getData()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        System.out.println("Screen shown:    " + activity.getClass().getSimpleName() + " (\"" + activity.getTitle() + "\")");
        System.out.println("WebView loads:   " + url);
        // If the HTML has no title tag the pattern does not match and the whole page is printed.
        System.out.println("Page title:      " + html.replaceAll("(?s).*<title>(.*?)</title>.*", "$1"));
        // Takes the JSON array assigned to window.Capacitor.PluginHeaders, up to the first "];"
        // that ends a line.
        JSONArray headers = new JSONArray(html.replaceAll("(?s).*window\\.Capacitor\\.PluginHeaders = (\\[.*?\\]);\n.*", "$1"));
        StringBuilder plugins = new StringBuilder();
        for (int i = 0; i < headers.length(); i++) {
            JSONObject plugin = headers.getJSONObject(i);
            // Prints entries such as "A (3 methods), B (1 methods)".
            plugins.append(i > 0 ? ", " : "").append(plugin.getString("name")).append(" (").append(plugin.getJSONArray("methods").length()).append(" methods)");
        }
        System.out.println("Native plugins:  " + plugins);
    }
}
