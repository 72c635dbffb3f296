/*
 * Routes each WebView navigation either into the app or out to another app, and passes page
 * lifecycle and error events on to the bridge's listeners. A URL counts as internal only if it is
 * http or https and its host is localhost or, over https alone, one fixed LAN address; any other
 * URL is handed to an ACTION_VIEW intent. External URLs are caught both when a navigation is about
 * to happen and again when a page starts loading. Only a page that starts loading as internal
 * resets the bridge and notifies listeners.
 */
package com.sytebex.androidview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.AbstractBridge;
import com.getcapacitor.AbstractBridgeWebViewClient;
import com.getcapacitor.WebViewListener;

import java.util.List;

public class BridgeWebViewClient extends AbstractBridgeWebViewClient {

    private static final String TAG = "BridgeWebViewClient";
    private Bridge bridge;

    /**
     * The cast requires the argument to be a Bridge; any other AbstractBridge subtype throws
     * ClassCastException here.
     */
    public BridgeWebViewClient(AbstractBridge bridge) {
        super();
        this.bridge = (Bridge) bridge;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Every request goes to the bridge's local server; by the WebView contract, a null
        // response lets the WebView fetch the resource itself.
        return bridge.getLocalServer().shouldInterceptRequest(request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        Log.d(TAG, "shouldOverrideUrlLoading(Request): Checking URL: " + (url != null ? url.toString() : "null"));

        // Only logs the hit-test type, and does not change how the URL is routed.
        if (view != null) {
            WebView.HitTestResult result = view.getHitTestResult();
            Log.d(TAG, "shouldOverrideUrlLoading(Request): HitTestResult Type: " + (result != null ? result.getType() : 0) + " (7=SRC_ANCHOR, 0=UNKNOWN)");
        }

        if (isInternalOrigin(url)) {
            Log.d(TAG, "shouldOverrideUrlLoading(Request): URL is INTERNAL. Delegating to super.");
            return super.shouldOverrideUrlLoading(view, request);
        }

        Log.d(TAG, "shouldOverrideUrlLoading(Request): URL is EXTERNAL. Attempting to launch intent.");
        // Returning true means the WebView does not load the URL; launchExternalIntent returns
        // false only for a null view or URL.
        return launchExternalIntent(view, url, "shouldOverrideUrlLoading(Request)");
    }

    @Override
    @Deprecated
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Older platform versions call this String overload, so it applies the same internal or
        // external split as the request overload.
        Uri uri = url != null ? Uri.parse(url) : null;
        Log.d(TAG, "shouldOverrideUrlLoading(String): Checking URL: " + url);

        if (isInternalOrigin(uri)) {
            Log.d(TAG, "shouldOverrideUrlLoading(String): URL is INTERNAL. Delegating to super.");
            return super.shouldOverrideUrlLoading(view, url);
        }

        Log.d(TAG, "shouldOverrideUrlLoading(String): URL is EXTERNAL. Attempting to launch intent.");
        return launchExternalIntent(view, uri, "shouldOverrideUrlLoading(String)");
    }

    private boolean launchExternalIntent(WebView view, Uri uri, String methodName) {
        if (view == null || uri == null) {
            Log.e(TAG, methodName + ": View or URL is null. Cannot launch intent.");
            return false;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // This flag is needed when the WebView's context is not an Activity, because Android
            // requires it when starting an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            Log.d(TAG, methodName + ": SUCCESS. Launched external intent for: " + uri.toString());
            return true;
        } catch (Exception ex) {
            Log.e(TAG, methodName + ": FAILED to launch external intent for URL: " + uri.toString(), ex);
            // A failed launch still returns true, so the WebView does not load the URL.
            return true;
        }
    }

    /**
     * Checks if a given URI is internal to the application.
     */
    private boolean isInternalOrigin(Uri uri) {
        // A null URI counts as external, but launchExternalIntent then returns false for it, so
        // the WebView handles the load itself.
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();

        Log.v(TAG, "isInternalOrigin: Scheme=" + scheme + ", Host=" + (host == null ? "" : host));

        // URIs without a scheme, such as relative paths, are treated as external.
        if (scheme == null) return false;

        // Only http and https can be internal, so mailto, tel and similar schemes always go to an
        // intent. The scheme is compared case-insensitively, the host exactly as parsed. The LAN
        // address counts only over https, where the certificate proves who serves it.
        if (scheme.toLowerCase().equals("http") || scheme.toLowerCase().equals("https")) {
            if (host != null && host.equals("192.168.100.73") && scheme.toLowerCase().equals("https")) {
                Log.v(TAG, "isInternalOrigin: Host matches 192.168.100.73 -> INTERNAL");
                return true;
            }

            if (host != null && host.equals("localhost")) {
                Log.v(TAG, "isInternalOrigin: Host matches localhost -> INTERNAL");
                return true;
            }

            Log.v(TAG, "isInternalOrigin: Host " + (host == null ? "" : host) + " does not match allowed list -> EXTERNAL");
            return false;
        }

        Log.v(TAG, "isInternalOrigin: Scheme is not http/https -> EXTERNAL");
        return false;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(TAG, "onPageStarted: Started loading URL: " + url);

        // This catches external loads that did not pass through shouldOverrideUrlLoading first.
        // The early return skips the bridge reset and the listener calls, so those run only for
        // internal pages.
        if (url != null) {
            // Check if the URL being loaded is NOT internal
            if (!isInternalOrigin(Uri.parse(url))) {
                Log.w(TAG, "onPageStarted: CAUGHT EXTERNAL URL IN onPageStarted! Stopping load and forcing intent: " + url);
                try {
                    view.stopLoading(); // Stop the WebView from loading it
                    launchExternalIntent(view, Uri.parse(url), "onPageStarted_Fallback");
                    return; // Do not proceed with super.onPageStarted
                } catch (Exception e) {
                    Log.e(TAG, "onPageStarted: Error during fallback interception", e);
                }
            }
        }

        // Once switched off, multiple-window support stays off for every later page in this
        // WebView.
        if (view.getSettings().supportMultipleWindows()) {
            Log.d(TAG, "onPageStarted: Disabling multiple windows to force link interception.");
            view.getSettings().setSupportMultipleWindows(false);
        }

        super.onPageStarted(view, url, favicon);
        // The reset comes after super.onPageStarted and before the listeners, so each listener
        // sees the bridge after the reset.
        bridge.reset();

        List<WebViewListener> webViewListeners = bridge.getWebViewListeners();

        if (webViewListeners != null) {
            for (WebViewListener listener : webViewListeners) {
                listener.onPageStarted(view);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        List<WebViewListener> webViewListeners = bridge.getWebViewListeners();

        // Listeners hear about the load only when progress is 100, so a finish that is reported
        // early notifies no one.
        if (webViewListeners != null && view.getProgress() == 100) {
            for (WebViewListener listener : webViewListeners) {
                listener.onPageLoaded(view);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        List<WebViewListener> webViewListeners = bridge.getWebViewListeners();

        if (webViewListeners != null) {
            for (WebViewListener listener : webViewListeners) {
                listener.onReceivedError(view);
            }
        }

        String errorPath = bridge.getErrorUrl();

        // Only main-frame failures swap in the error page; a failed subresource leaves the current
        // page in place. No error URL means nothing is loaded.
        if (errorPath != null && request.isForMainFrame()) {
            view.loadUrl(errorPath);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        List<WebViewListener> webViewListeners = bridge.getWebViewListeners();

        if (webViewListeners != null) {
            for (WebViewListener listener : webViewListeners) {
                listener.onReceivedHttpError(view);
            }
        }

        String errorPath = bridge.getErrorUrl();

        // Handled the same way as network errors: listeners are always told, and the error page
        // loads only for main-frame requests.
        if (errorPath != null && request.isForMainFrame()) {
            view.loadUrl(errorPath);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        boolean result = super.onRenderProcessGone(view, detail);
        List<WebViewListener> webViewListeners = bridge.getWebViewListeners();

        // Every listener is called, with no early exit. The result is true if super or any
        // listener returns true; for example, false from super followed by false, true, false from
        // listeners gives true.
        if (webViewListeners != null) {
            for (WebViewListener listener : webViewListeners) {
                boolean r = listener.onRenderProcessGone(view, detail);

                if (r) {
                    result = r;
                }
            }
        }

        return result;
    }
}
