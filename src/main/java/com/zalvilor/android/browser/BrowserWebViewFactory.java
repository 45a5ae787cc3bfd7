/*
 * Builds BrowserWebView instances and gives each one the browser's standard configuration. Both
 * public methods go through createPrivateWebView, which constructs the view through the
 * overridable createWebView(attrs, defStyle), runs configureWebView and then sets private
 * browsing. Any exception during these steps returns null, so callers must handle a null result.
 */
package com.zalvilor.android.browser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class BrowserWebViewFactory implements WebViewFactory {

    private final Context context;

    public BrowserWebViewFactory(Context context) {
        this.context = context;
    }

    protected WebView createWebView(AttributeSet attrs, int defStyle) {
        return new BrowserWebView(context, attrs, defStyle);
    }

    @Override
    public WebView createWebView(boolean privateBrowsing) {
        return createPrivateWebView(privateBrowsing);
    }

    @Override
    public WebView createPrivateWebView(boolean privateBrowsing) {
        try {
            // Null attributes with the platform webViewStyle default, as when a view is created in
            // code and not inflated.
            WebView webView = createWebView(null, android.R.attr.webViewStyle);
            configureWebView(webView);
            ((BrowserWebView) webView).setPrivateBrowsing(privateBrowsing);
            return webView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void configureWebView(WebView webView) {
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setMapTrackballToArrowKeys(false);
        webView.getSettings().setBuiltInZoomControls(true);

        PackageManager pm = context.getPackageManager();
        boolean supportsMultiTouch =
                pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                        || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        // On-screen zoom buttons appear only on devices without multitouch, where pinch zoom is
        // unavailable.
        webView.getSettings().setDisplayZoomControls(!supportsMultiTouch);

        BrowserSettings.getInstance().applySettings(webView.getSettings());

        // setAcceptThirdPartyCookies exists from API 21; third-party cookies then follow the
        // global accept-cookie setting.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, cookieManager.acceptCookie());
        }
        // Remote debugging of web contents is turned on only in debug builds.
        if(BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

}
