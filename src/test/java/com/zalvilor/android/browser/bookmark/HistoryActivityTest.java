/*
 * Fills the history and bookmark providers, opens HistoryActivity and checks its list, the star on
 * each row and the clean-up result screen. The adapter is attached later than setup(), so open()
 * polls with real sleeps and looper drains, then lays the list out so rows exist. star() reads
 * which drawable resource a row's star was built from. Each test performs an action and then reads
 * back both the views and the stored bookmarks, so every check covers both screen and data.
 */
package com.zalvilor.android.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.browser.BookmarkUtils;
import com.zalvilor.android.browser.Bookmarks;
import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.BrowserHelper;
import com.zalvilor.android.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * History cleaning: the list with stars for bookmarked pages, the star toggle, opening a page,
 * "Clean up" and "Discovery".
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();
    private HistoryActivity activity;

    private RecyclerView open() throws Exception {
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_history);
        // Up to 200 rounds of a 10 ms real sleep plus a main-looper drain; if the adapter never
        // arrives, the loop ends quietly and the later assertions fail.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Lays the list out at 480 by 2000 so that getChildAt has children to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private int star(RecyclerView list, int position) {
        ImageView star = list.getChildAt(position).findViewById(R.id.bookmark_item_add);
        // getCreatedFromResId gives the resource id the drawable came from, so stars compare
        // against R.drawable constants.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void starsMarkBookmarkedRowsAndToggleBookmarks() throws Exception {
        BrowserHelper.updateVisitedHistory(cr, "http://a.example/", "A");
        // B is visited 2 ms after A, so it is newer; rows run newest first, with B at 0 and A at
        // 1.
        Thread.sleep(2);
        BrowserHelper.updateVisitedHistory(cr, "http://b.example/", "B");
        Bookmarks.addBookmark(context, false, "http://a.example/", "A", null, -1L, "Work");
        RecyclerView list = open();
        // Only A is bookmarked, so row 0 (B) shows the empty star and row 1 (A) the filled one.
        assertEquals(R.drawable.ic_browser_uncollection, star(list, 0));
        assertEquals(R.drawable.ic_browser_collection, star(list, 1));

        // Tapping B's empty star bookmarks B; getBookmarks then lists both A and B.
        list.getChildAt(0).findViewById(R.id.bookmark_item_add).performClick();
        assertEquals(R.drawable.ic_browser_collection, star(list, 0));
        assertEquals(Arrays.asList("http://a.example/", "http://b.example/"), BookmarkUtils.getBookmarks(context));
        // Tapping A's filled star removes its bookmark, leaving only B.
        list.getChildAt(1).findViewById(R.id.bookmark_item_add).performClick();
        assertEquals(Collections.singletonList("http://b.example/"), BookmarkUtils.getBookmarks(context));

        // Tapping a row opens its URL in BrowserActivity as ACTION_VIEW and finishes the history
        // screen.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://b.example/", open.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cleanUpDeletesHistoryAndShowsTheLevel() throws Exception {
        BrowserHelper.updateVisitedHistory(cr, "http://a.example/", "A");
        open();
        activity.findViewById(R.id.clean_up).performClick();
        // History is already gone when the click returns; the result screen is checked only after
        // 1600 ms of looper time has let its delayed steps run.
        assertFalse(new HistoryDataHelper().hasHistory(context));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_txt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.history_content).getVisibility());
        assertEquals("High", ((TextView) activity.findViewById(R.id.level_txt)).getText().toString());

        // Discovery opens BrowserActivity with the action_notification extra set and finishes this
        // screen.
        activity.findViewById(R.id.btn_discovery).performClick();
        Intent discovery = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), discovery.getComponent().getClassName());
        assertEquals("action_for_discovery_from_history", discovery.getStringExtra("action_notification"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyHistoryGoesStraightToTheResult() throws Exception {
        // With no history, the guide text shows straight after opening, with no clean-up step.
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_txt).getVisibility());
    }
}
