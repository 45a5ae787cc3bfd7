/*
 * Interface the home page and menu use to reach the browser screen: one combo screen enum, plus
 * calls that open discovery or a picked URL.
 */
package com.zalvilor.android.browser;

/**
 * The browser's screen as the home page and the menu see it.
 */
public interface UI {

    /** The screens PhoneUi.showComboView can show over the browser. */
    enum ComboHomeViews {
        /**
         * The only screen defined.
         */
        VIEW_NAV_SCREEN
    }

    boolean isMenuShowing();

    void showDiscovery(String from);

    /**
     * Opens a URL picked on the home page in the current tab. The callers always pass false and the
     * time their page opened; neither changes where the URL opens.
     */
    void openUrl(String url, boolean flag, long startTime);
}
