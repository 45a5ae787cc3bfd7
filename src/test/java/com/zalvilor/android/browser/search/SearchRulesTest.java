/*
 * Writes a bookmark, a history visit and a typed input saved twice, then calls
 * UrlSortAdapter.search with several strings and checks the returned counts and the order shown.
 * search returns its count at once, while the rows seen through getCount and getItem appear only
 * after main-looper time passes, hence the 300 ms idle. freshDatabase clears DatabaseManager's
 * static instance so each test gets a new one.
 */
package com.zalvilor.android.browser.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalvilor.android.browser.BrowserHelper;
import com.zalvilor.android.browser.Bookmarks;
import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.adapter.UrlSortAdapter;
import com.zalvilor.android.browser.bean.UrlInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules under the search page: escaping of typed text in the suggestion query, which rows
 * are suggested and in what order.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    @Test
    public void suggestionsMatchLiterallyOncePerTextMostRecentFirst() throws Exception {
        DatabaseManager db = DatabaseManager.getInstance();
        Bookmarks.addBookmark(context, false, "http://100.example/", "Hundred percent", null, -1L, "");
        // Saved twice with sleeps between, so its last save is the newest of the three rows, yet
        // it still counts once.
        db.saveInput("100% it's");
        Thread.sleep(5);
        BrowserHelper.updateVisitedHistory(context.getContentResolver(), "http://100x.example/", "x");
        Thread.sleep(5);
        db.saveInput("100% it's");

        UrlSortAdapter adapter = new UrlSortAdapter(context, null, null);
        // The typed text matches along with its quote character.
        assertEquals(1, adapter.search("100% it'"));
        // "%" and "_" match literally rather than as LIKE wildcards, so "_" matches nothing.
        assertEquals(0, adapter.search("_"));
        assertEquals(1, adapter.search("100.example/"));
        // Empty text suggests nothing.
        assertEquals(0, adapter.search(""));
        // "100" matches the input, the history URL and the bookmark URL, with the input counted
        // once despite its two saves.
        assertEquals(3, adapter.search("100"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((UrlInfo) adapter.getItem(i)).getDisplayname());
        }
        // Newest first: the input saved last, then the history visit, then the bookmark added
        // first.
        assertEquals(Arrays.asList("100% it's", "http://100x.example/", "http://100.example/"), shown);
    }
}
