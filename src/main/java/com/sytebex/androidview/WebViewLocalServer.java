/*
 * Serves WebView requests for the configured host from local sources and lets all other requests
 * go to the network. Each request gets a fresh LocalPathHandler. Its handle method picks the
 * source by path prefix, stores the MIME type in the inherited mimeType field and returns a
 * stream, or null on any failure, which shouldInterceptRequest turns into a 404. hostFiles and
 * hostAssets set the root and whether it lies in the APK assets, and the latest of those calls
 * decides where later requests read from.
 */
package com.sytebex.androidview;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.getcapacitor.AbstractBridge;
import com.getcapacitor.AbstractWebViewLocalServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Answers the requests for the app's own host: web files from the assets (or a folder once files
 * are hosted), local files under {@code /_capacitor_file_} and content URIs under
 * {@code /_capacitor_content_}. Every HTML page gets the bridge's script in its head.
 */
public class WebViewLocalServer extends AbstractWebViewLocalServer {

    private static final String TAG = "WebViewLocalServer";
    private final Context context;
    private final String host;
    /**
     * Called once per HTML page served, so the injected script is built fresh each time.
     */
    private final Callable<String> jsInjection;
    private String basePath;
    private boolean isAsset;

    public WebViewLocalServer(Context context, String host, Callable<String> jsInjection) {
        this.context = context;
        this.host = host;
        this.jsInjection = jsInjection;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    public void hostFiles(String basePath) {
        this.basePath = basePath;
        this.isAsset = false;
    }

    @Override
    public void hostAssets(String assetPath) {
        this.basePath = assetPath;
        this.isAsset = true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        if (!host.equals(request.getUrl().getHost())) {
            // Returning null lets the WebView load the request itself.
            return null;
        }
        // A new handler per request, because handle stores the MIME type in the handler and the
        // response built below reads it from there.
        LocalPathHandler handler = new LocalPathHandler();
        InputStream body = handler.handle(request);
        if (body == null) {
            // A missing file, an unreadable content URI and a failed injection all end here, and
            // the no-cache header is still sent.
            return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", handler.getResponseHeaders(), null);
        }
        return new WebResourceResponse(
            handler.getMimeType(),
            handler.getEncoding(),
            handler.getStatusCode(),
            handler.getReasonPhrase(),
            handler.getResponseHeaders(),
            body
        );
    }

    private class LocalPathHandler extends PathHandler {

        String getMimeType() {
            return mimeType;
        }

        @Override
        public InputStream handle(WebResourceRequest request) {
            return handle(request.getUrl());
        }

        /**
         * A path with no file extension is a route of the page, so it gets index.html.
         */
        @Override
        public InputStream handle(Uri url) {
            String path = url.getPath() == null ? "" : url.getPath();
            try {
                if (path.startsWith(AbstractBridge.CAPACITOR_CONTENT_START)) {
                    Uri content = Uri.parse("content:/" + path.substring(AbstractBridge.CAPACITOR_CONTENT_START.length()));
                    mimeType = context.getContentResolver().getType(content);
                    return context.getContentResolver().openInputStream(content);
                }
                if (path.startsWith(AbstractBridge.CAPACITOR_FILE_START)) {
                    mimeType = URLConnection.guessContentTypeFromName(path);
                    // The rest of the path is used as a file system path unchanged, so a rest of
                    // /sdcard/photo.jpg opens /sdcard/photo.jpg.
                    return new FileInputStream(path.substring(AbstractBridge.CAPACITOR_FILE_START.length()));
                }
                // Only the last segment is tested: /about/team and /docs/ serve /index.html, and
                // so does /v1.2/users because its dot is in an earlier segment, while /app.js is
                // kept.
                if (!path.substring(path.lastIndexOf('/') + 1).contains(".")) {
                    path = "/index.html";
                }
                // This can be null for an extension the guess does not know.
                mimeType = URLConnection.guessContentTypeFromName(path);
                // Asset paths are relative to the APK's assets and file paths to the file system;
                // each is joined to basePath by plain concatenation.
                InputStream in = isAsset ? context.getAssets().open(basePath + path) : new FileInputStream(basePath + path);
                return path.endsWith(".html") ? injectJs(in) : in;
            } catch (Exception e) {
                Log.d(TAG, "Not served: " + url, e);
                return null;
            }
        }

        /**
         * Reads the whole page into memory as UTF-8 and inserts the script right after the first
         * exact, lowercase <head> tag. If there is none, as with <HEAD> or <head lang="en">, the
         * script goes at the very start. For <html><head><title> the tag is found at 6, so the
         * script lands at index 12.
         */
        private InputStream injectJs(InputStream in) throws Exception {
            String html;
            try (in) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            int head = html.indexOf("<head>");
            int at = head < 0 ? 0 : head + "<head>".length();
            // An exception from jsInjection propagates to handle, which returns null, so the page
            // is answered with a 404.
            html = html.substring(0, at) + "<script>" + jsInjection.call() + "</script>" + html.substring(at);
            return new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String getEncoding() {
            return "utf-8";
        }

        @Override
        public int getStatusCode() {
            return 200;
        }

        @Override
        public String getReasonPhrase() {
            return "OK";
        }

        @Override
        public Map<String, String> getResponseHeaders() {
            // Used for both found and not-found responses, so the WebView revalidates each
            // resource instead of reusing a cached copy.
            return Collections.singletonMap("Cache-Control", "no-cache");
        }

        @Override
        public String getCharset() {
            return getEncoding();
        }
    }
}
