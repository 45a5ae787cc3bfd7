/*
 * Public url and title fields with no checks; either may be null.
 */
package com.zalvilor.android.browser;

/**
 * The bookmark or history row handed to a click callback.
 */
public class BrowserBookmarksItem {
    public String url;
    public String title;
}
