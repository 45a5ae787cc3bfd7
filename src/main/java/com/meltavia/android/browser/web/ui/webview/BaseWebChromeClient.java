/*
 * Passes WebView chrome events (JS prompts, progress, titles and full-screen custom views) on to a
 * WebChromeClientDelegate, running the platform default first wherever the method calls super. It
 * also tracks whether a full-screen custom view is showing. The flag is set in the two-argument
 * onShowCustomView and cleared in onHideCustomView, so exitCustomView can close the view on
 * request. It also supplies a video-loading placeholder and refuses every geolocation request.
 */
package com.meltavia.android.browser.web.ui.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class BaseWebChromeClient extends WebChromeClient {

    protected WebChromeClientDelegate delegate;
    
    /**
     * Set only by onShowCustomView(View, CustomViewCallback) and onHideCustomView, and read
     * through isCustomViewShowing by exitCustomView.
     */
    private boolean customViewShowing; //全屏的时候显示标志    

    private Context context;

    /**
     * Optional; when it is null, getVideoLoadingProgressView builds an empty full-size FrameLayout
     * instead.
     */
    protected View videoLoadingView;

    /**
     * The delegate is used without a null check in every forwarding callback, so it must not be
     * null.
     */
    public BaseWebChromeClient(Context context, WebChromeClientDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
        customViewShowing = false;
    }

    public void setVideoLoadingView(View videoLoadingView) {
        this.videoLoadingView = videoLoadingView;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The supplied view is made visible each time WebView asks for it, since it may have been
        // hidden after an earlier video load.
        if (videoLoadingView != null) {
            videoLoadingView.setVisibility(View.VISIBLE);
            return videoLoadingView;
        } else {
            FrameLayout progressView = new FrameLayout(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            progressView.setLayoutParams(params);
            return progressView;
        }
    }

    public boolean isCustomViewShowing() {
        return customViewShowing;
    }

    protected void setCustomViewShowing(boolean customViewShowing) {
        this.customViewShowing = customViewShowing;
    }

    /**
     * Returns true when it closed a full-screen view and false when none was showing, so the
     * caller can tell whether the request was consumed. It goes through onHideCustomView, so the
     * flag reset and the delegate notice happen as they do when WebView hides the view itself.
     */
    public boolean exitCustomView() {
        if (isCustomViewShowing()) {
            onHideCustomView();
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, final JsPromptResult result) {
        // The delegate gets the first chance; when it returns true it owns the JsPromptResult and
        // the default prompt is skipped.
        if (delegate.onJsPrompt2(view, url, message, defaultValue, result)) {
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * The empty body drops console messages from this three-argument callback.
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    }

    @Override
    public void onHideCustomView() {
        // The flag is cleared before the delegate runs, so the delegate already sees
        // isCustomViewShowing() as false.
        setCustomViewShowing(false);
        delegate.onHideCustomView2();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        delegate.onProgressChanged2(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        delegate.onReceivedTitle2(view, title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // The flag is set before the delegate runs, so the delegate sees isCustomViewShowing() as
        // true.
        setCustomViewShowing(true);
        delegate.onShowCustomView2(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation,
            CustomViewCallback callback) {
        // This overload only calls the platform default: it does not touch the flag or the
        // delegate.
        super.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Every origin is refused (allow false), and retain false means the answer is not
        // remembered, so the next request from the same origin comes back here.
        callback.invoke(origin, false, false);
    }

    /**
     * Each method mirrors the chrome callback of the same name with a "2" suffix; onJsPrompt2
     * returns whether it handled the prompt itself.
     */
    public interface WebChromeClientDelegate {
        public boolean onJsPrompt2(WebView view, String url, String message, String defaultValue, JsPromptResult result);

        public void onHideCustomView2();

        public void onProgressChanged2(WebView view, int newProgress);

        public void onReceivedTitle2(WebView view, String title);

        public void onShowCustomView2(View view, CustomViewCallback callback);
    }
}
