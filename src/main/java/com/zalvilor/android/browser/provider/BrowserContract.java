/*
 * Constants only. The authority is derived from the build's application id, so it changes with
 * that id, and each table URI appends its table name to the authority.
 */
package com.zalvilor.android.browser.provider;

import android.net.Uri;

import com.zalvilor.android.browser.BuildConfig;

/**
 * Authority, content URIs and column names of the bookmarks and history provider (BrowserProvider).
 */
public final class BrowserContract {

    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".browser";
    private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Column names shared by both tables, matching the schema BrowserDatabaseHelper creates.
     */
    public static final String _ID = "_id";
    public static final String URL = "url";
    public static final String TITLE = "title";

    /**
     * Bookmark rows. A row with an empty url is a folder marker; sync1 holds the folder name, and
     * an empty or NULL sync1 is the folder "Favorite".
     */
    public static final class Bookmarks {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "bookmarks");
        public static final String SYNC1 = "sync1";
    }

    /**
     * Visited pages, one row per url; queried most recent first.
     */
    public static final class History {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "history");
        /**
         * The date column, which holds the last visit time; HISTORY_SQL sorts on it.
         */
        public static final String DATE_LAST_VISITED = "date";
        /**
         * Visit count, the first sort key of the most-visited list.
         */
        public static final String VISITS = "visits";
    }
}
