/*
 * Hosts a WebView that loads the URL from the launching intent, tracks when that load counts as
 * finished or failed, and shows fullscreen video in the window's decor view. onCreate configures
 * the WebView and its clients, then beginLoading starts the load. The page-finished, progress and
 * error callbacks all feed endLoading, which lets only the first report through to onLoadError.
 * Subclasses customise behaviour through the empty protected hooks and getErrorCode. The network
 * listener registered during configuration is removed in onDestroy, and the WebView is paused,
 * resumed and destroyed with the activity.
 */
package com.meltavia.android.browser.web.ui.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.openGL.ShatterAnimLayout;
import com.zalvilor.android.browser.video.JsInterfaceInject;
import com.zalvilor.android.browser.activity.BaseActivity;
import com.briteria.framework.log.NLog;
import com.briteria.framework.network.NetworkHelper;

import java.net.MalformedURLException;

public class WebActivity extends BaseActivity {
    /**
     * endLoading returns at once for this code without setting loadEnded, so a subclass that
     * returns it from getErrorCode keeps progress and page-finished callbacks from ending the
     * load.
     */
    public static final int IGNORED_ERROR_CODE = 4097;

    protected String url;
    protected WebView webView;
    /**
     * Orientation requested before fullscreen video started; written in onShowCustomView2 and
     * restored in onHideCustomView2.
     */
    int savedOrientation;

    private ShatterAnimLayout animLayout;
    /**
     * Set once the current load has been reported through onLoadError; beginLoading clears it so
     * the next load can report again.
     */
    private boolean loadEnded;
    private BaseWebChromeClient webChromeClient;

    /**
     * Re-applies image blocking whenever connectivity changes; a NetworkNotReachable status
     * returns early, so the previous setting stays.
     */
    private NetworkHelper.NetworkInductor networkListener = new NetworkHelper.NetworkInductor() {

        @Override
        public void onNetworkStatusChanged(NetworkHelper.NetworkStatus networkStatus) {
            if (networkStatus.equals(NetworkHelper.NetworkStatus.NetworkNotReachable)) {
                return;
            }
            //单次监听切换wifi，设置图片是否加载
            if (!isNetworkAvailable()) {
                webView.getSettings().setBlockNetworkImage(true);
            } else {
                webView.getSettings().setBlockNetworkImage(false);
            }
        }
    };

    public static final String DOUBLE_TAP_TO_QUIT_KEY = "double_tap_to_quit";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        initContent();
    }

    private void initContent() {
        url = getIntent().getStringExtra(WebConstants.URL_KEY);
        String title = getIntent().getStringExtra(WebConstants.TITLE_KEY);
        // A missing title extra sets an empty title rather than leaving the activity's default
        // label.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle("");
        }

        webView = findView(R.id.content_web);
        animLayout = findView(R.id.main_content);

        // Configuration runs before onInitialized, so subclasses see a WebView with its clients
        // attached. A missing URL loads about:blank instead of calling beginLoading.
        configureWebView(webView);
        onInitialized();
        NLog.info(getClass().getSimpleName(), "url: %s", url);

        if (!TextUtils.isEmpty(url)) {
            beginLoading();
        } else {
            webView.loadUrl("about:blank");
        }
    }

    //开始加载
    protected void beginLoading() {
        NLog.info(getClass().getSimpleName(), "beginLoading");
        // When offline the load is never started: the failure goes straight to endLoading with
        // ERROR_CONNECT, and onBeginLoading is skipped.
        if (!NetworkHelper.getInstance().isNetworkConnected()) {
            endLoading(WebViewClient.ERROR_CONNECT);
            return;
        }
        onBeginLoading();
        // Reset before loadUrl so the callbacks of this load can report once.
        loadEnded = false;
        webView.loadUrl(url);
    }

    //加载结束
    protected void endLoading(int err) {
        // Reached from onPageFinished, onProgressChanged2 and onReceivedError, and only the first
        // call after beginLoading gets through. Example: progress 85 calls endLoading(0), which
        // sets loadEnded and calls onLoadError(0); the later onPageFinished call then stops at the
        // loadEnded check. A normal finish therefore also reaches onLoadError, with whatever
        // getErrorCode returned.
        NLog.info(getClass().getSimpleName(), "endLoading err = %d", err);
        if (IGNORED_ERROR_CODE == err) {
            return;
        }
        if (loadEnded) {
            return;
        }
        loadEnded = true;
        onLoadError(err);
    }

    public boolean isNetworkAvailable() {
        if (NetworkHelper.getInstance().isWifiConnected()) {
            return true;
        }
        return true;
    }

    @SuppressLint("JavascriptInterface")
    private void configureWebView(WebView webView) {
        // The override reuses a loading view the client already holds; otherwise it inflates one
        // and stores it on the client, so later calls get that same view.
        webChromeClient = new BaseWebChromeClient(this, chromeClientDelegate) {

            @Override
            public View getVideoLoadingProgressView() {
                View loadingVideo = videoLoadingView != null ? super.getVideoLoadingProgressView() : null;
                if (loadingVideo != null) {
                    return loadingVideo;
                }

                loadingVideo = getLayoutInflater().inflate(R.layout.web_loading_video, null);
                webChromeClient.setVideoLoadingView(loadingVideo);

                return loadingVideo;
            }
        };

        webView.setVerticalScrollBarEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_NEVER_ALLOW exists only from Lollipop on. With it, https pages refuse
            // http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // If attaching the chrome client, enabling JavaScript or adding the bridge throws, the
        // error is logged and configuration continues with the WebView client.
        try {
            webView.setWebChromeClient(webChromeClient);
            webSettings.setJavaScriptEnabled(true);
            // Page scripts can reach the JsInterfaceInject object under the global name __hawk__.
            webView.addJavascriptInterface(new JsInterfaceInject(), "__hawk__");
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        webView.setWebViewClient(new VideoWebViewClient());
        if (!isNetworkAvailable()) {
            webView.getSettings().setBlockNetworkImage(true);
        }

        // Runs before onWebViewConfigured, so a subclass can still replace anything set here,
        // including the download listener.
        WebviewSecure.setupSecureView(this, webView);

        //供子类自定义配置
        onWebViewConfigured(webView);

        //注册网络切换监听
        NetworkHelper.getInstance().addNetworkInductor(networkListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pause and resume are forwarded to both the animation layout and the WebView, so they
        // follow the activity's lifecycle.
        if (animLayout != null) {
            animLayout.onResume();
        }
        //将onResume传给webview
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (animLayout != null) {
            animLayout.onPause();
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        if (webChromeClient != null) {
            // A showing fullscreen view is closed first and consumes the back press; otherwise the
            // activity finishes as usual.
            if (webChromeClient.exitCustomView()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //注销网络切换监听
        NetworkHelper.getInstance().removeNetworkInductor(networkListener);

        // Any fullscreen view is exited before the WebView it came from is destroyed.
        if (webChromeClient != null) {
            webChromeClient.exitCustomView();
        }

        if (webView != null) {
            // The clients are detached before stopLoading and destroy, so no further callbacks
            // reach this activity; failures during teardown are only logged.
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            try {
                webView.stopLoading();
                webView.destroy();
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history unless a fullscreen view is showing; with no history
        // left it falls through to the default key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null
                && webView.canGoBack() && !webChromeClient.isCustomViewShowing()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty hooks for subclasses. onBeginLoading runs just before loadUrl, onWebViewConfigured
     * after all settings and clients are in place, and onInitialized after configuration but
     * before the first load.
     */
    protected void onBeginLoading() {

    }

    protected void onWebViewConfigured(WebView webView) {

    }


    protected void onInitialized() {

    }

    /**
     * Receives the single end-of-load report: ERROR_CONNECT when offline, -4 for a failed main
     * URL, or getErrorCode's value on progress or finish.
     */
    protected void onLoadError(int err) {

    }

    /**
     * Code that onPageFinished and onProgressChanged2 pass to endLoading; returning
     * IGNORED_ERROR_CODE suppresses those reports.
     */
    protected int getErrorCode() {
        return 0;
    }

    /**
     * Keeps web URLs inside this WebView and hands other schemes to other apps. It reports
     * completion and errors to endLoading, and lets WebviewSecure decide SSL errors and asset
     * requests.
     */
    private class VideoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            NLog.debug(WebActivity.this.getClass().getSimpleName(), "shouldOverrideUrlLoading url=%s", url);
            final String urlLow = url.toLowerCase();
            if (urlLow.startsWith("http://") || urlLow.startsWith("https://")) {
                view.loadUrl(url);
                return true;
            } else if (urlLow.startsWith("file://") && !urlLow.startsWith("file:///")) {
                view.loadUrl(url.replace("file:", "http:"));
                return true;
            }

            if ("about:blank".equals(urlLow)) {
                view.loadUrl(url);
                return true;
            }

            // 其他scheme交给系统处理
            Intent intent;
            // Any other scheme, such as mailto:, goes out as a browsable ACTION_VIEW intent.
            // Component and selector are cleared so the system resolves the target from data and
            // category alone. true is returned even if no app handles it, so the WebView never
            // loads these URLs itself.
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                startActivity(intent);
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            NLog.info(WebActivity.this.getClass().getSimpleName(), "onPageStarted url = %s", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            NLog.info(WebActivity.this.getClass().getSimpleName(), "onPageFinished url = %s", url);
            // Same route as progress reaching 80; whichever arrives first ends the load.
            endLoading(getErrorCode());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // WebviewSecure cancels every SSL error, so such pages fail to load.
            WebviewSecure.handleSslError(WebActivity.this, view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            NLog.warn(WebActivity.this.getClass().getSimpleName(), "errorCode: %d, description: %s, failingUrl: %s", errorCode, description, failingUrl);
            // Only a failure of the URL this activity loaded ends the load, compared ignoring
            // case. A failing image or script is only logged.
            if (failingUrl.equalsIgnoreCase(url)) {
                endLoading(-4);
            }
        }

        @Override
        public void onFormResubmission(WebView view,
                                       Message dontResend, Message resend) {
            // default action is "DONT_RESEND"
            resend.sendToTarget();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            NLog.debug(WebActivity.this.getClass().getSimpleName(), "shouldInterceptRequest url:%s", url);
            try {
                // Returns null, letting the WebView fetch normally, unless WebviewSecure serves
                // the URL from app assets.
                return WebviewSecure.interceptAssetRequest(view, url);
            } catch (MalformedURLException e) {
                NLog.printStackTrace(e);
                return null;
            }
        }
    }

    /**
     * Moves fullscreen video between the WebView and the window. On show it stores the view and
     * callback, adds the view to the decor view and forces landscape. On hide it undoes each step
     * and notifies the callback.
     */
    private BaseWebChromeClient.WebChromeClientDelegate chromeClientDelegate = new BaseWebChromeClient.WebChromeClientDelegate() {
        private FrameLayout customView; //全屏时视频的容器
        private WebChromeClient.CustomViewCallback customViewCallback;//全屏时传入的回调，退出全屏时通知


        @Override
        public void onHideCustomView2() {
            // Ignored while the activity is finishing, so teardown does not change orientation or
            // the decor view.
            if (isFinishing()) {
                return;
            }
            //退出全屏
            setRequestedOrientation(savedOrientation);
            // Undoes show in reverse order: orientation, then the container, then the callback.
            // The callback is cleared so a repeated hide does not notify twice.
            if (customView != null) {
                customView.setVisibility(View.GONE);
                ((FrameLayout) getWindow().getDecorView()).removeView(customView);
                customView = null;
            }
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            WebActivity.this.onCustomViewHidden();

        }

        @Override
        public void onProgressChanged2(WebView view, int newProgress) {
            NLog.info(WebActivity.this.getClass().getSimpleName(), "onProgressChanged progress:%d", newProgress);
            // Treats 80% as loaded so the end report need not wait for slow trailing resources;
            // for example, 79 does nothing and 80 calls endLoading.
            if (newProgress >= 80) {
                endLoading(getErrorCode());
            }
        }

        @Override
        public void onReceivedTitle2(WebView view, String title) {
            NLog.info(WebActivity.this.getClass().getSimpleName(), "onReceivedTitle title:%s", title);
        }

        @Override
        public void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback) {
            if (isFinishing()) {
                return;
            }
            //如果已经是全屏, 返回
            if ((this.customView != null) && (callback != null)) {
                // A second show request is declined by telling the new callback its view is
                // already hidden.
                callback.onCustomViewHidden();
                return;
            }
            // Only FrameLayout containers are shown. Other views are refused and the client's
            // showing flag is reset, so back handling does not treat them as fullscreen.
            if (!(view instanceof FrameLayout)) {
                webChromeClient.setCustomViewShowing(false);
                return;
            }
            //进入全屏
            savedOrientation = getRequestedOrientation();
            customViewCallback = callback;
            customView = (FrameLayout) view;
            ((FrameLayout) getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The orientation was saved above, so onHideCustomView2 can restore it after landscape
            // is forced here.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WebActivity.this.onCustomViewShown();

        }

        @Override
        public boolean onJsPrompt2(WebView view, String url, String message,
                                   String defaultValue, JsPromptResult result) {
            // Returning false leaves JavaScript prompts to the default handling.
            return false;
        }
    };

    int hiddenVisibility = View.GONE;

    /**
     * Hooks called after fullscreen video is added to or removed from the window.
     */
    protected void onCustomViewShown() {
    }

    protected void onCustomViewHidden() {
    }
}
