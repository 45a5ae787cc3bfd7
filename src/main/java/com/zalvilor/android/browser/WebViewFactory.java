/*
 * Contract for making the WebViews that tabs use, with a separate method for private ones.
 */
package com.zalvilor.android.browser;

import android.webkit.WebView;

/**
 * Builds the WebViews that tabs show.
 */
public interface WebViewFactory {

    WebView createWebView(boolean privateBrowsing);

    WebView createPrivateWebView(boolean privateBrowsing);
}
