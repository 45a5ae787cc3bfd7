/*
 * Lets the bookmarks page hand a chosen URL to its hosting activity.
 */
package com.zalvilor.android.browser;

/**
 * Implemented by the activity hosting the bookmarks page: opens a chosen URL in the browser.
 */
public interface CombinedBookmarksCallbacks {
    void openUrl(String url);
}
