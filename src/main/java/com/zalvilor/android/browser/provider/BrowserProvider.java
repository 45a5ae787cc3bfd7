/*
 * Serves the bookmarks and history tables through content URIs. Every operation first maps the URI
 * to a table name with table(), then passes the caller's projection, selection, arguments and
 * values straight to the database the helper returns. onCreate only builds the helper, so each
 * query, insert, update or delete asks it for a readable or writable database at call time. A URI
 * naming neither table makes every operation throw IllegalArgumentException before any database is
 * touched.
 */
package com.zalvilor.android.browser.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content provider of bookmarks and history (BrowserContract) over BrowserDatabaseHelper. Bookmarks
 * come in creation order, history most recent first, unless the caller gives an order.
 */
public class BrowserProvider extends ContentProvider {

    /**
     * Codes 0 and 1 mean something only to table(); a URI whose path is neither table name matches
     * NO_MATCH and falls to its default branch.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(BrowserContract.AUTHORITY, BrowserDatabaseHelper.TABLE_BOOKMARKS, 0);
        MATCHER.addURI(BrowserContract.AUTHORITY, BrowserDatabaseHelper.TABLE_HISTORY, 1);
    }

    private BrowserDatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new BrowserDatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case 0:
                return BrowserDatabaseHelper.TABLE_BOOKMARKS;
            case 1:
                return BrowserDatabaseHelper.TABLE_HISTORY;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = table(uri);
        if (sortOrder == null) {
            // Only a null order is replaced here: history sorts by last visit, newest first, and
            // bookmarks by ascending _ID; an empty string from the caller is passed on unchanged.
            sortOrder = BrowserDatabaseHelper.TABLE_HISTORY.equals(table)
                    ? BrowserContract.History.DATE_LAST_VISITED + " DESC" : BrowserContract._ID;
        }
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // A negative id is taken as a failed insert and reported as null; otherwise the new row's
        // URI is the request URI with the id appended, e.g. id 7 gives .../<table>/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either table.
        return null;
    }
}
