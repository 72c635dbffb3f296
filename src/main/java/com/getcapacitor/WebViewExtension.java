/*
 * An empty class with no members, returned by the bridge's getWebViewExtension.
 */
package com.getcapacitor;

public class WebViewExtension {}
