/*
 * Declares a local server that answers web view requests from files or assets under a base path.
 * Nested path handlers give the stream, status, reason phrase, headers and encoding that build
 * each response.
 */
package com.getcapacitor;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;

public abstract class AbstractWebViewLocalServer {

    public abstract String getBasePath();

    public abstract void hostFiles(String basePath);

    public abstract void hostAssets(String assetPath);

    public abstract WebResourceResponse shouldInterceptRequest(WebResourceRequest request);

    public abstract static class PathHandler {

        protected String mimeType;

        public PathHandler() {
            // The no-argument form delegates with status 200 and reason "OK", and null for MIME
            // type, encoding and headers.
            this(null, null, 200, "OK", null);
        }

        public PathHandler(
            String mimeType,
            String encoding,
            int statusCode,
            String reasonPhrase,
            Map<String, String> responseHeaders
        ) {}

        /**
         * Two handle overloads let a handler work from the full request or from its URL alone.
         */
        public abstract InputStream handle(WebResourceRequest request);

        public abstract InputStream handle(Uri url);

        public abstract String getEncoding();

        public abstract int getStatusCode();

        public abstract String getReasonPhrase();

        public abstract Map<String, String> getResponseHeaders();

        public abstract String getCharset();
    }
}
