/*
 * Controller implements this; views hold it and reach the tabs through getTabControl and the pager
 * through getTabController.
 */
package com.zalvilor.android.browser;

import android.webkit.WebView;

/**
 * What the views ask of the browser controller: its tabs, pages, settings screen and full screen.
 */
public interface UiController {

    UI getUi();

    TabControl getTabControl();

    ViewPageController getTabController();

    WebView getCurrentWebView();

    WebView getCurrentTopWebView();

    void loadUrl(Tab tab, String url);

    void showPreferences(String fragmentName);

    void setFullscreenListener(FullscreenListener listener);

    void setFullScreen(boolean fullScreen);
}
