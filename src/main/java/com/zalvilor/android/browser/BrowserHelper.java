/*
 * Writes to the bookmarks and history provider through a ContentResolver. folderSelection builds
 * the folder part of every folder query. Because "Favorite" also matches unfiled rows, renaming or
 * deleting that folder reaches bookmarks stored with no folder. updateVisitedHistory reads the
 * visit count and then writes it back, in that order.
 */
package com.zalvilor.android.browser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zalvilor.android.browser.provider.BrowserContract;

/**
 * Static writes to the bookmarks and history provider: history cleaning and visits, bookmark and
 * folder updates. A folder named "Favorite" also matches rows with an empty or NULL folder.
 */
public class BrowserHelper {

    /**
     * Deletes all history and returns the number of rows deleted.
     */
    public static int clearHistory(ContentResolver cr) {
        // With a null selection the provider deletes every history row.
        return cr.delete(BrowserContract.History.CONTENT_URI, null, null);
    }

    public static void deleteHistory(ContentResolver cr, String selection, String[] selectionArgs) {
        // The caller's selection and arguments are passed through unchanged; a null selection
        // deletes all history.
        cr.delete(BrowserContract.History.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Records a visit of url: its history row gets the title, the time and one more visit, and is
     * created on the first visit.
     */
    public static void updateVisitedHistory(ContentResolver cr, String url, String title) {
        // The same argument array serves the query, the update and the match the insert stands in
        // for.
        String[] args = {url};
        Cursor cursor = cr.query(BrowserContract.History.CONTENT_URI,
                new String[]{BrowserContract.History.VISITS}, "url = ?", args, null);
        // With no row the count stays 0, so the first visit stores 1; a row with 3 visits is
        // updated to 4.
        int visits = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                visits = cursor.getInt(0);
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(BrowserContract.TITLE, title == null ? "" : title);
        values.put(BrowserContract.History.DATE_LAST_VISITED, System.currentTimeMillis());
        values.put(BrowserContract.History.VISITS, visits + 1);
        // The url is added only for the insert; zero updated rows means no row had this url yet.
        if (cr.update(BrowserContract.History.CONTENT_URI, values, "url = ?", args) == 0) {
            values.put(BrowserContract.URL, url);
            cr.insert(BrowserContract.History.CONTENT_URI, values);
        }
    }

    /**
     * Sets the title and folder of the bookmarks with this url; an empty oldFolder matches every
     * folder.
     */
    public static void updateBookmark(ContentResolver cr, String url, String title,
            String oldFolder, String newFolder) {
        ContentValues values = new ContentValues();
        values.put(BrowserContract.TITLE, title);
        values.put(BrowserContract.Bookmarks.SYNC1, newFolder);
        // A null or empty oldFolder updates the bookmarks with this url in every folder.
        if (oldFolder == null || oldFolder.isEmpty()) {
            cr.update(BrowserContract.Bookmarks.CONTENT_URI, values, "url = ?", new String[]{url});
        } else {
            // The arguments follow the placeholders: url first, then the folder. The "Favorite"
            // selection also has a single placeholder for the folder.
            cr.update(BrowserContract.Bookmarks.CONTENT_URI, values,
                    "url = ? AND " + folderSelection(oldFolder), new String[]{url, oldFolder});
        }
    }

    public static void renameFolder(ContentResolver cr, String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put(BrowserContract.Bookmarks.SYNC1, newName);
        // Renaming "Favorite" also gives the new name to rows that had an empty or NULL folder.
        cr.update(BrowserContract.Bookmarks.CONTENT_URI, values, folderSelection(oldName),
                new String[]{oldName});
    }

    /**
     * Deletes the folder with all its bookmarks.
     */
    public static void deleteFolder(ContentResolver cr, String folderName) {
        // Deleting "Favorite" removes the unfiled bookmarks too, folder markers included.
        cr.delete(BrowserContract.Bookmarks.CONTENT_URI, folderSelection(folderName),
                new String[]{folderName});
    }

    private static String folderSelection(String folder) {
        // folderSelection("Favorite") matches sync1 "Favorite", "" or NULL;
        // folderSelection("Work") matches only "Work".
        return "Favorite".equals(folder) ? "(sync1 = ? OR IFNULL(sync1, '') = '')" : "sync1 = ?";
    }
}
