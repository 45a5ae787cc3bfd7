/*
 * Adds, updates, renames and deletes bookmarks and records history visits through the browser's
 * static helpers against the content provider in Robolectric. rows turns the whole bookmarks table
 * into "folder|title|url" strings in query order, so each step can be compared against the full
 * expected table. The history test checks that repeat visits of one URL merge into one row and
 * that clearing reports how many rows it deleted.
 */
package com.zalvilor.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.zalvilor.android.browser.bookmark.HistoryDataHelper;
import com.zalvilor.android.browser.provider.BrowserContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bookmarks and history provider through Bookmarks, BookmarkUtils, BrowserHelper and
 * HistoryDataHelper: folders ("Favorite" for an empty folder), rename and delete, visits, cleaning.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksDataTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    /**
     * The folder is read from the sync1 column.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        Cursor c = cr.query(BookmarkUtils.getBookmarksUri(context), null, null, null, null);
        while (c.moveToNext()) {
            rows.add(c.getString(c.getColumnIndex("sync1")) + "|" + c.getString(c.getColumnIndex("title"))
                    + "|" + c.getString(c.getColumnIndex("url")));
        }
        c.close();
        return rows;
    }

    @Test
    public void favoriteMatchesEmptyFolderInUpdateRenameAndDelete() {
        Bookmarks.addBookmark(context, false, "http://a.example/", "A", null, -1L, "");
        Bookmarks.addBookmark(context, false, "http://b.example/", "B", null, -1L, "Favorite");
        Bookmarks.addBookmark(context, false, "http://c.example/", "C", null, -1L, "News");

        // An update applies only when the bookmark's folder matches the given one: A's empty
        // folder matches "Favorite", so it becomes A2 in News, while C, in News, stays as it was.
        BrowserHelper.updateBookmark(cr, "http://a.example/", "A2", "Favorite", "News");
        BrowserHelper.updateBookmark(cr, "http://c.example/", "C2", "Favorite", "Work");
        assertEquals(Arrays.asList("News|A2|http://a.example/", "Favorite|B|http://b.example/",
                "News|C|http://c.example/"), rows());

        // With an empty folder argument the update of C applies, giving C3; the renames then move
        // it with A2 into Read.
        BrowserHelper.updateBookmark(cr, "http://c.example/", "C3", "", "News");
        BrowserHelper.renameFolder(cr, "News", "Read");
        // Renaming "Favorite" renames B's folder, so B is listed under Old.
        BrowserHelper.renameFolder(cr, "Favorite", "Old");
        assertEquals(Arrays.asList("Read|A2|http://a.example/", "Old|B|http://b.example/",
                "Read|C3|http://c.example/"), rows());

        // Deleting Read removes A2 and C3; removing B with a title that does not match leaves it
        // in place, while the matching title then empties the table.
        BrowserHelper.deleteFolder(cr, "Read");
        Bookmarks.removeBookmark(context, cr, "http://b.example/", "other title");
        assertEquals(Arrays.asList("Old|B|http://b.example/"), rows());
        Bookmarks.removeBookmark(context, cr, "http://b.example/", "B");
        assertTrue(rows().isEmpty());
    }

    @Test
    public void visitsAreCountedListedNewestFirstAndCleaned() throws Exception {
        HistoryDataHelper helper = new HistoryDataHelper();
        assertFalse(helper.hasHistory(context));
        // A visit may come without a title.
        BrowserHelper.updateVisitedHistory(cr, "http://a.example/", null);
        // The sleeps give the visits distinct times, so a.example, visited last, is the first row
        // in newest-first order.
        Thread.sleep(5);
        BrowserHelper.updateVisitedHistory(cr, "http://b.example/", "B");
        Thread.sleep(5);
        BrowserHelper.updateVisitedHistory(cr, "http://a.example/", "A");
        assertTrue(helper.hasHistory(context));

        Cursor c = cr.query(BrowserContract.History.CONTENT_URI, null, null, null, null);
        // a.example's two visits share one row, with visits 2 and the latest title "A", so only
        // two rows exist.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("A", c.getString(c.getColumnIndex("title")));
        assertEquals(2, c.getInt(c.getColumnIndex("visits")));
        c.close();

        // clearHistory returns the number of rows it deleted, here 2.
        assertEquals(2, BrowserHelper.clearHistory(cr));
        assertFalse(helper.hasHistory(context));
    }
}
