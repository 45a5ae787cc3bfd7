/*
 * Wraps one WebView from the controller's factory, keeps the address and title it reports, and
 * passes every change to the UI through updateState. The homePage flag is kept apart from the
 * WebView: loadUrl clears it and Controller.onBackKey sets it, while the WebView keeps its history
 * underneath. Long presses open ContextMenuDialog at the last touch point, and market links go to
 * Controller.handleMarketUrl.
 */
package com.zalvilor.android.browser;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvilor.android.browser.view.ContextMenuDialog;

/**
 * One browser tab: its private WebView and whether it shows the home page instead of it. A new
 * tab shows the home page until a URL is loaded; going back past its first page returns there.
 */
public class Tab {

    private final Controller controller;
    private final WebView webView;
    private boolean homePage = true;
    private String url;
    private String title;
    /** Where the last touch went down on screen: the long-press menu opens there. */
    private float touchX;
    private float touchY;

    Tab(Controller controller) {
        this.controller = controller;
        // The factory may return null; every method then works on the flags alone and skips the
        // WebView.
        webView = controller.getWebViewFactory().createWebView(true);
        if (webView != null) {
            setupWebView();
        }
    }

    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True only for a market link that an app accepted; otherwise the WebView loads
                // the URL itself.
                return url.startsWith("market://") && controller.handleMarketUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The page start, the page finish and a new title all refresh the tab's state.
                updateState();
            }

            /** A loaded page goes into the history that HistoryActivity lists and cleans. */
            @Override
            public void onPageFinished(WebView view, String url) {
                updateState();
                // Every finished page is recorded with the title the WebView has at that moment.
                BrowserHelper.updateVisitedHistory(controller.getActivity().getContentResolver(), url, view.getTitle());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                updateState();
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Raw coordinates are screen coordinates, not coordinates within the view.
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                }
                // Returning false leaves the touch to the WebView, so scrolling and clicking still
                // work.
                return false;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hit = webView.getHitTestResult();
                if (hit == null || hit.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    // Nothing recognised under the finger: false lets the WebView's own long-press
                    // handling run.
                    return false;
                }
                new ContextMenuDialog(controller.getActivity(), controller, hit).show(hit.getType(), touchX, touchY);
                return true;
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isHomePage() {
        return homePage;
    }

    public void setHomePage(boolean homePage) {
        this.homePage = homePage;
    }

    /** The page the tab shows or last showed; null before its first page. */
    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    void loadUrl(String url) {
        this.url = url;
        // The URL is stored at once, so getUrl is correct before the WebView reports it.
        homePage = false;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        // Does nothing when there is no history or no WebView; goForward works the same way.
        if (canGoBack()) {
            webView.goBack();
        }
    }

    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    public void goForward() {
        if (canGoForward()) {
            webView.goForward();
        }
    }

    /** Takes the page's address and title from the WebView and shows them if this tab is current. */
    public void updateState() {
        if (webView == null) {
            return;
        }
        if (webView.getUrl() != null) {
            // A null URL from the WebView keeps the last known one.
            url = webView.getUrl();
        }
        title = webView.getTitle();
        controller.getUi().onTabDataChanged(this);
    }

    void destroy() {
        if (webView != null) {
            // Called from TabControl.removeTab; the WebView cannot be used afterwards.
            webView.destroy();
        }
    }
}
