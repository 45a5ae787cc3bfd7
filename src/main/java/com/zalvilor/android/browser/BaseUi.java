/*
 * Shows the browser screen: the title bar, the content area holding the home page or the current
 * tab's WebView, and the search page over both. The constructor inflates the layout and puts the
 * home view into the content area once, so later calls only add or remove a WebView above it.
 * updateNavigationState is the single place that swaps views and sets what is visible;
 * setFullScreen and showDiscovery both route through it, so title bar visibility always follows
 * one rule. The main menu lives in the FeatureMenuManage singleton, and this class only opens,
 * queries and closes it.
 */
package com.zalvilor.android.browser;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.briteria.framework.notification.NotificationCenter;
import com.zalvilor.android.browser.app.FeatureMenuManage;
import com.zalvilor.android.browser.homepages.incognito.ContentIncoFragment;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.zalvilor.android.browser.view.FloatBtnFrameLayout;

/**
 * The browser screen: the title bar above the content area (FloatBtnFrameLayout), which shows the
 * current tab's home page or its WebView, and the search page over both. It opens the main menu
 * from the search card's settings area and the title bar's menu button.
 */
public abstract class BaseUi implements UI {

    /** Told when the user picks another search engine. */
    public interface SelectSearchEngineListener {
        void updateSearchEngine();
    }

    protected final Activity activity;
    protected final Controller controller;
    private final TitleBar titleBar;
    private final FloatBtnFrameLayout contentView;
    private final ViewPageController viewPageController;
    /** The WebView the content area shows over the home page, null while the home page shows. */
    private WebView shownWebView;
    /**
     * Read by updateNavigationState to hide the title bar while a page shows; setFullScreen
     * changes it and redraws at once.
     */
    private boolean fullScreen;

    public BaseUi(Activity activity, Controller controller) {
        this.activity = activity;
        this.controller = controller;
        activity.setContentView(R.layout.browser_activity);
        titleBar = (TitleBar) activity.findViewById(R.id.title_bar);
        contentView = (FloatBtnFrameLayout) activity.findViewById(R.id.browser_content);
        contentView.setUiController(controller);
        viewPageController = new ViewPageController(activity, controller, this,
                (FrameLayout) activity.findViewById(R.id.search_container));
        // The home page stays in the content area, so its fragment container is always there.
        contentView.addView(viewPageController.getHomeView());
        titleBar.setup(this, controller);
    }

    public ViewPageController getViewPageController() {
        return viewPageController;
    }

    /** Shows the tab's home page or WebView, and its address in the title bar. */
    public void updateNavigationState(Tab tab) {
        // Tabs in the background change no views; they are drawn when they become current.
        if (tab != controller.getTabControl().getCurrentTab()) {
            return;
        }
        // A tab on its home page counts as having no WebView, even when it keeps one.
        WebView webView = tab.isHomePage() ? null : tab.getWebView();
        // Views are swapped only when the shown WebView changes, so repeated calls for the same
        // tab don't remove and re-add it.
        if (webView != shownWebView) {
            if (shownWebView != null) {
                contentView.removeView(shownWebView);
            }
            if (webView != null) {
                contentView.addView(webView);
            }
            shownWebView = webView;
        }
        viewPageController.getHomeView().setVisibility(webView == null ? View.VISIBLE : View.GONE);
        // The title bar shows only for a page outside full screen. For example, home page gives
        // GONE, a page with fullScreen false gives VISIBLE, and a page with fullScreen true gives
        // GONE.
        titleBar.setVisibility(webView == null || fullScreen ? View.GONE : View.VISIBLE);
        onTabDataChanged(tab);
    }

    void onTabDataChanged(Tab tab) {
        if (tab == controller.getTabControl().getCurrentTab()) {
            titleBar.setUrl(tab.getUrl());
        }
    }

    void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        Tab tab = controller.getTabControl().getCurrentTab();
        // Before any tab exists the flag is stored and used by the next updateNavigationState.
        if (tab != null) {
            updateNavigationState(tab);
        }
    }

    /** Opens the main menu below the tapped view (the card's settings area, the menu button). */
    public void onSettingClick(View v, UiController uiController) {
        // The 16 dp are turned into pixels for this screen's density before FeatureMenuManage
        // places the menu.
        FeatureMenuManage.getInstance().showMenu(activity, v, uiController, this, DisplayUtil.dpToPx(activity, 16));
    }

    @Override
    public boolean isMenuShowing() {
        return FeatureMenuManage.getInstance().isMenuShowing();
    }

    public void dismissMenu() {
        FeatureMenuManage.getInstance().dismissMenu();
    }

    @Override
    public void openUrl(String url, boolean flag, long startTime) {
        viewPageController.openUrl(url, flag, startTime);
    }

    /**
     * Shows the incognito content page (discovery) on the current tab's home page; when it is
     * already there it reloads, as a tap on the search card's discovery icon does.
     */
    @Override
    public void showDiscovery(String from) {
        Tab tab = controller.getTabControl().getCurrentTab();
        // The tab is marked as on its home page first, so updateNavigationState removes its
        // WebView and shows the home view holding the fragment container.
        tab.setHomePage(true);
        updateNavigationState(tab);
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.main_inco_fragment);
        if (shown instanceof ContentIncoFragment) {
            // An incognito page that is already showing is told through the notification center
            // rather than rebuilt.
            NotificationCenter.getInstance().postNotification(ContentIncoFragment.STRICT_MODE_CHANGED, "");
        } else {
            // commitAllowingStateLoss doesn't throw when the activity's state has already been
            // saved.
            activity.getFragmentManager().beginTransaction()
                    .replace(R.id.main_inco_fragment, new ContentIncoFragment()).commitAllowingStateLoss();
        }
        // The mode is set after the fragment is shown or asked to reload.
        viewPageController.getIncognitoController().setMode(2);
    }

    void onResume() {
        // The home view follows the activity's resume and pause, which reach it through the
        // controller.
        viewPageController.getHomeView().onResume();
    }

    void onPause() {
        viewPageController.getHomeView().onPause();
    }
}
