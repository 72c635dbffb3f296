/*
 * Adds no members to WebViewClient; it only gives the bridge a named subtype to accept.
 */
package com.getcapacitor;

import android.webkit.WebViewClient;

public abstract class AbstractBridgeWebViewClient extends WebViewClient {}
