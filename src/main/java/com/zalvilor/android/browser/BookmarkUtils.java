/*
 * Reads bookmark data from the bookmarks provider for the screens. Folder names come from the
 * SYNC1 column, where Bookmarks.addBookmark stores the folder. URLs come from rows with a
 * non-empty url, which leaves out the folder-marker rows.
 */
package com.zalvilor.android.browser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvilor.android.browser.provider.BrowserContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads bookmarks for the screens: the provider URI, the folder names and the bookmarked URLs.
 */
public class BookmarkUtils {

    /**
     * Always returns the provider's content URI, whatever context is passed.
     */
    public static Uri getBookmarksUri(Context context) {
        return BrowserContract.Bookmarks.CONTENT_URI;
    }

    /**
     * Folder names once each in creation order, "Favorite" (also the name of an empty folder)
     * always first.
     */
    public static List<String> getFolderNames(Context context) {
        List<String> names = new ArrayList<>();
        names.add("Favorite");
        Cursor cursor = context.getContentResolver().query(getBookmarksUri(context),
                new String[]{BrowserContract.Bookmarks.SYNC1}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // Empty names are skipped because "Favorite" already stands for them, and contains
                // keeps each name once: rows "Work", "", "Work", "News" give [Favorite, Work,
                // News].
                if (!TextUtils.isEmpty(name) && !names.contains(name)) {
                    names.add(name);
                }
            }
            // When the query returns null, the list is just [Favorite].
            cursor.close();
        }
        return names;
    }

    /**
     * URLs of all bookmarks (folder markers left out) in creation order.
     */
    public static List<String> getBookmarks(Context context) {
        List<String> urls = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(getBookmarksUri(context),
                new String[]{BrowserContract.URL}, "url != ''", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
            cursor.close();
        }
        return urls;
    }
}
