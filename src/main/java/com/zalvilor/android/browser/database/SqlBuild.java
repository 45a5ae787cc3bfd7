/*
 * Holds SQL as constants. The suggestion query is a String.format pattern that must be filled in
 * with the escaped text before it runs, while the list queries run as they are.
 */
package com.zalvilor.android.browser.database;

/**
 * The SQL that DatabaseManager runs for the search page, over the tables of BrowserDatabaseHelper:
 * typed input (InputUrlEntity), history and bookmarks.
 */
public class SqlBuild {

    /**
     * Each use expands through String.format: %% becomes a literal %, and %1$s becomes the first
     * argument. Example: text ab gives LIKE '%ab%' ESCAPE '/'. Because '/' is the escape
     * character, %, _ and / in the text must already be prefixed with '/'.
     */
    private static final String LIKE = " LIKE '%%%1$s%%' ESCAPE '/'";

    /**
     * Suggestions for the typed text (a String.format pattern for the text escaped by SqliteEscape):
     * past input that contains it, and history and bookmarked pages whose url or title contains it,
     * shown by their url. One row per shown text, the most recent first; none for empty text.
     * Columns: _id, url, inputword (the text shown and searched).
     */
    public static final String SEARCH_URL_FORMAT = "SELECT _id, url, inputword, MAX(time) AS latest FROM ("
            + "SELECT _id, url, inputword, time FROM InputUrlEntity WHERE inputword" + LIKE
            + " UNION ALL SELECT _id, url, url, date FROM history WHERE url" + LIKE + " OR title" + LIKE
            + " UNION ALL SELECT _id, url, url, 0 FROM bookmarks WHERE url != '' AND (url" + LIKE
            + " OR title" + LIKE + ")) WHERE '%1$s' != '' GROUP BY inputword ORDER BY latest DESC LIMIT 10";

    /** Past keywords, each once, the most recent first. Columns: _id, url, inputword. */
    public static final String QUERY_SEARCH_HISTORY = "SELECT _id, url, inputword, MAX(time) AS latest"
            + " FROM InputUrlEntity GROUP BY inputword ORDER BY latest DESC";

    /** Columns of the three lists below: _id, title, url, thumbnail (the page's icon). */
    public static final String MOST_VISITED_SQL = "SELECT _id, title, url, thumbnail FROM history"
            + " ORDER BY visits DESC, date DESC LIMIT 10";

    /**
     * Rows with an empty url are folder markers, so they are left out; the newest insert comes
     * first by _id.
     */
    public static final String BOOKMARK_SQL = "SELECT _id, title, url, thumbnail FROM bookmarks"
            + " WHERE url != '' ORDER BY _id DESC";

    /**
     * Every visited page, most recently visited first; unlike MOST_VISITED_SQL there is no row
     * limit.
     */
    public static final String HISTORY_SQL = "SELECT _id, title, url, thumbnail FROM history"
            + " ORDER BY date DESC";
}
