/*
 * Adds and removes bookmark rows through the bookmarks provider and checks URL schemes. The folder
 * name goes in the SYNC1 column, which BookmarkUtils and BrowserHelper read back. Only addBookmark
 * notifies listeners of the change; the removals post nothing.
 */
package com.zalvilor.android.browser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;

import com.briteria.framework.notification.NotificationCenter;
import com.zalvilor.android.browser.provider.BrowserContract;
import com.zalvilor.android.browser.util.ToastUtil;

/**
 * Static helpers that add and remove bookmark rows through the bookmarks provider.
 */
public class Bookmarks {

    /**
     * Inserts a bookmark row into the given folder; an empty url and title make a folder-marker
     * row, a null title is stored empty. The thumbnail and parent are not stored. Posts the
     * "bookmark" change.
     */
    public static void addBookmark(Context context, boolean showToast, String url, String title,
            Bitmap thumbnail, long parent, String folder) {
        ContentValues values = new ContentValues();
        values.put(BrowserContract.URL, url);
        // A null title is stored as "", so the title match in removeBookmark finds the row by "".
        values.put(BrowserContract.TITLE, title == null ? "" : title);
        values.put(BrowserContract.Bookmarks.SYNC1, folder);
        context.getContentResolver().insert(BrowserContract.Bookmarks.CONTENT_URI, values);
        if (showToast) {
            ToastUtil.showToast(context, R.string.saved_to_bookmarks);
        }
        // Subscribers to "change_bookmark_noti" hear of the new row, with "bookmark" as the data.
        NotificationCenter.getInstance().postNotification("change_bookmark_noti", "bookmark");
    }

    /**
     * Deletes the bookmark rows with this url and title, in every folder.
     */
    public static void removeBookmark(Context context, ContentResolver cr, String url, String title) {
        // Both url and title must match exactly, so the same url saved under another title stays.
        cr.delete(BrowserContract.Bookmarks.CONTENT_URI, "url = ? AND title = ?",
                new String[]{url, title});
    }

    /**
     * Deletes every bookmark row with this url.
     */
    public static void removeBookmark(Context context, ContentResolver cr, String url) {
        cr.delete(BrowserContract.Bookmarks.CONTENT_URI, "url = ?", new String[]{url});
    }

    /**
     * True when the url starts with a scheme the browser accepts as it is.
     */
    public static boolean hasValidScheme(String url) {
        return url.matches("(?is)(https?|about|data|javascript|file|content):.*");
    }
}
