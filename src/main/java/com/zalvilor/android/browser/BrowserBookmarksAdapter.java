/*
 * Groups the three click callbacks a bookmark or history row sends with its item.
 */
package com.zalvilor.android.browser;

/**
 * Holds the click callbacks of the bookmark and history rows.
 */
public class BrowserBookmarksAdapter {

    public interface OnBookmarksClickListener {
        void onBookmarkClick(BrowserBookmarksItem item);

        void onBookmarkLongClick(BrowserBookmarksItem item);

        void onBookmarkAction(BrowserBookmarksItem item);
    }
}
