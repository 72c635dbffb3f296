package com.getcapacitor;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

/**
 * Hears the page events of the bridge's WebView; each method does nothing unless overridden.
 */
public abstract class WebViewListener {

    /**
     * All hooks are empty, so a listener overrides just the events it needs.
     */
    public void onPageStarted(WebView webView) {}

    public void onPageLoaded(WebView webView) {}

    public void onReceivedError(WebView webView) {}

    public void onReceivedHttpError(WebView webView) {}

    /**
     * Returns true when the listener dealt with the lost render process.
     */
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
        return false;
    }
}
