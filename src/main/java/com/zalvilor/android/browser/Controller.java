/*
 * Coordinates the browser screen. Lifecycle calls, intents and activity results arrive here and
 * become tab operations on TabControl and view updates on PhoneUi. A Tab is created through
 * TabControl, made current by switchToTab and given URLs through loadUrl, which also refreshes the
 * UI's navigation state. The Activity, TabControl and WebViewFactory are fixed at construction,
 * but the PhoneUi arrives later through setUi, and nearly every method reaches it, so setUi must
 * run before start or any other call. Bookmark checks query the bookmarks content provider, and
 * settings open a separate preferences activity.
 */
package com.zalvilor.android.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import com.briteria.framework.notification.NotificationCenter;
import com.zalvilor.android.browser.bookmark.EditBookmarkDialog;
import com.zalvilor.android.browser.preferences.BrowserPreferencesPage;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;

import java.util.List;

/**
 * The browser's controller: it owns the tabs, loads URLs into them, answers the intents and
 * results BrowserActivity receives, and handles back, bookmarks, settings and full screen.
 */
public class Controller implements UiController {

    /**
     * Extra keys that handleIntent reads; an intent reaches these paths only if it uses exactly
     * these strings, spelling included.
     */
    static final String EXTRA_ACTION = "action_notification";
    static final String EXTRA_NOTIFICATION_URL = "notification_inttent_url";
    /** ComboViewActivity (bookmarks and history) answers this request with the chosen URL. */
    public static final int REQUEST_COMBO_VIEW = 1;
    /** The page a quick quit saved (BrowserActivity); the next start opens it once. */
    static final String INTELLIGENT_SAVE_URL_KEY = "intelligent_save_url";

    /**
     * Fixed at construction; ui instead arrives through setUi and stays null until then, so
     * anything that reaches ui before setUi fails.
     */
    private final Activity activity;
    private final TabControl tabControl;
    private final WebViewFactory webViewFactory;
    private PhoneUi ui;
    /**
     * Optional: setFullScreen skips it while null, and setting a new listener replaces the old
     * one.
     */
    private FullscreenListener fullscreenListener;

    public Controller(Activity activity) {
        this.activity = activity;
        // No tab exists yet; start opens the first one.
        tabControl = new TabControl(this);
        webViewFactory = new BrowserWebViewFactory(activity);
    }

    void setUi(PhoneUi ui) {
        this.ui = ui;
    }

    Activity getActivity() {
        return activity;
    }

    WebViewFactory getWebViewFactory() {
        return webViewFactory;
    }

    /** Opens the first tab on the page a quick quit saved, else on the home page, then answers the starting intent. */
    void start(Intent intent) {
        // The saved page is cleared right after it is read, so it opens on this start only; a null
        // value makes openTab show the home page.
        openTab(SharedPreferencesUtils.getString(INTELLIGENT_SAVE_URL_KEY, null));
        SharedPreferencesUtils.putString(INTELLIGENT_SAVE_URL_KEY, null);
        // Runs after the first tab exists, because handleIntent loads URLs into the current tab.
        handleIntent(intent);
    }

    /**
     * A URL (notification_inttent_url, else the data of an ACTION_VIEW) opens in the current tab;
     * otherwise action_notification says what to show.
     */
    void handleIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_NOTIFICATION_URL);
        // The notification extra wins: the ACTION_VIEW data is looked at only when that extra is
        // absent.
        if (url == null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            url = intent.getDataString();
        }
        // An empty URL string also falls through to the action checks instead of being loaded.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(tabControl.getCurrentTab(), url);
            return;
        }
        String action = intent.getStringExtra(EXTRA_ACTION);
        if ("action_for_search_bar".equals(action)) {
            // The empty string opens the search page with no text in it.
            getTabController().startSearch("");
        } else if ("action_for_discovery".equals(action) || "action_for_discovery_from_history".equals(action)) {
            ui.showDiscovery("");
        } else if ("action_for_closing_tabs".equals(action)) {
            closeAllTabs();
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick that carries a URL loads; a cancelled pick or one with no data
        // leaves the current page alone.
        if (requestCode == REQUEST_COMBO_VIEW && resultCode == Activity.RESULT_OK
                && data != null && data.getDataString() != null) {
            loadUrl(tabControl.getCurrentTab(), data.getDataString());
        }
    }

    /** A new current tab; it loads url unless that is null (then it shows the home page). */
    Tab openTab(String url) {
        Tab tab = tabControl.createNewTab();
        // The tab becomes current before loading, so loadUrl updates the navigation state of the
        // tab that is now on screen.
        switchToTab(tab);
        if (url != null) {
            loadUrl(tab, url);
        }
        return tab;
    }

    void switchToTab(Tab tab) {
        // The old WebView is paused before the switch so only the shown tab keeps running; if tab
        // is already current, it is paused and then resumed at once.
        Tab current = tabControl.getCurrentTab();
        if (current != null && current.getWebView() != null) {
            current.getWebView().onPause();
        }
        tabControl.setCurrentTab(tab);
        if (tab.getWebView() != null) {
            tab.getWebView().onResume();
        }
        ui.updateNavigationState(tab);
    }

    /** Leaves one new tab on the home page. */
    private void closeAllTabs() {
        // getTabs returns a copy, so this list holds only the old tabs, and removing them does not
        // disturb the loop.
        List<Tab> tabs = tabControl.getTabs();
        // The new tab opens first and becomes current, so removeTab never clears the current tab
        // and the browser is never left without one.
        openTab(null);
        for (Tab tab : tabs) {
            tabControl.removeTab(tab);
        }
    }

    /** Back leaves the search page, then steps back in the tab, then from its first page home. */
    boolean onBackKey() {
        // Example: a tab that went from page A to page B. The first back goes to A, the next
        // (nothing left to go back to) turns the tab to the home page, and a third returns false
        // so the caller handles the key itself.
        if (getTabController().isSearchPageVisible()) {
            getTabController().backToHome();
            return true;
        }
        Tab tab = tabControl.getCurrentTab();
        // With no tab, or a tab already on the home page, the key is left unused.
        if (tab == null || tab.isHomePage()) {
            return false;
        }
        if (tab.canGoBack()) {
            tab.goBack();
        } else {
            tab.setHomePage(true);
        }
        ui.updateNavigationState(tab);
        return true;
    }

    void onResume() {
        Tab tab = tabControl.getCurrentTab();
        if (tab != null && tab.getWebView() != null) {
            tab.getWebView().onResume();
        }
        ui.onResume();
        BrowserSettings settings = BrowserSettings.getInstance();
        // Full screen is reapplied from the settings on every resume and stays off while
        // suspended, so the window matches settings changed while the activity was paused.
        setFullScreen(settings.isFullScreenEnabled() && !settings.isFullScreenSuspended());
    }

    void onPause() {
        Tab tab = tabControl.getCurrentTab();
        if (tab != null && tab.getWebView() != null) {
            tab.getWebView().onPause();
        }
        ui.onPause();
    }

    void onDestroy() {
        // The loop runs over a copy, so each tab can be removed inside it; every WebView is
        // destroyed and the current tab ends up null.
        for (Tab tab : tabControl.getTabs()) {
            tabControl.removeTab(tab);
        }
    }

    @Override
    public BaseUi getUi() {
        return ui;
    }

    @Override
    public TabControl getTabControl() {
        return tabControl;
    }

    @Override
    public ViewPageController getTabController() {
        // Comes from the UI, so it also needs setUi to have run.
        return ui.getViewPageController();
    }

    /** The home page holds no pager pages, so there is none to leave. */
    public BasePager getCurrentPager() {
        return null;
    }

    @Override
    public WebView getCurrentWebView() {
        Tab tab = tabControl.getCurrentTab();
        return tab == null ? null : tab.getWebView();
    }

    /** Tabs have no sub-windows: the top WebView is the tab's own. */
    @Override
    public WebView getCurrentTopWebView() {
        return getCurrentWebView();
    }

    @Override
    public void loadUrl(Tab tab, String url) {
        // The tab starts the load first, then the UI shows that the tab has left the home page.
        tab.loadUrl(url);
        ui.updateNavigationState(tab);
    }

    @Override
    public void showPreferences(String fragmentName) {
        Intent intent = new Intent(activity, BrowserPreferencesPage.class);
        // The preferences screen opens directly on the named fragment.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragmentName);
        activity.startActivity(intent);
    }

    @Override
    public void setFullscreenListener(FullscreenListener listener) {
        fullscreenListener = listener;
    }

    /** Full screen hides the status bar and the title bar. */
    @Override
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The window flag changes first, then the UI, and the listener is told last, so it sees
        // the final state.
        ui.setFullScreen(fullScreen);
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(fullScreen);
        }
    }

    /** market:// links go to the store app; false when no app takes them. */
    public boolean handleMarketUrl(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean isCurrentPageBookmarked() {
        WebView webView = getCurrentWebView();
        if (webView == null || webView.getUrl() == null) {
            return false;
        }
        // The URL must match exactly, so the same page under a different URL string counts as not
        // bookmarked.
        Cursor cursor = activity.getContentResolver().query(BookmarkUtils.getBookmarksUri(activity), null,
                "url = ?", new String[]{webView.getUrl()}, null);
        // The cursor is closed on every path, including when getCount throws.
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The bookmark lists (the home page's strip, the bookmarks page) refresh. */
    public void onBookmarkRemoved() {
        NotificationCenter.getInstance().postNotification("change_bookmark_noti", "bookmark");
    }

    /** Saves the current page in Favorite, then lets the user rename it or pick its folder. */
    public void addBookmark() {
        WebView webView = getCurrentWebView();
        // Nothing is saved when no page is loaded.
        if (webView == null || webView.getUrl() == null) {
            return;
        }
        // The page is stored before the dialog opens, and the dialog gets the same URL and title.
        Bookmarks.addBookmark(activity, true, webView.getUrl(), webView.getTitle(), null, -1L, "Favorite");
        new EditBookmarkDialog(activity, webView.getUrl(), webView.getTitle(), this).show();
    }
}
