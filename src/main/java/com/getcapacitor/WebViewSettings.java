package com.getcapacitor;

/**
 * Both setters do nothing, so calling them has no effect on any WebView.
 */
public class WebViewSettings {

    /**
     * Sets whether the WebView should use the overview mode.
     *
     * @param enabled true to use overview mode
     */
    public void setLoadWithOverviewMode(boolean enabled) {}

    /**
     * Sets whether the WebView should use a wide viewport.
     *
     * @param enabled true to use a wide viewport
     */
    public void setUseWideViewPort(boolean enabled) {}
}
