/*
 * Drives ComboViewActivity's bookmarks page under Robolectric against real provider data: setUp
 * writes four history visits and four bookmarks and builds the activity, and each test then acts
 * on rows of the two RecyclerViews and reads the lists back. The helpers share one pattern: lay a
 * list out at a fixed size, click, then drain the main looper so the list shows the change before
 * the next assertion. Long-press actions pass through the latest popup window and then the latest
 * dialog, so popupClick must follow the long click and dialogClick must follow popupClick.
 */
package com.zalvilor.android.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilor.android.browser.BookmarkUtils;
import com.zalvilor.android.browser.Bookmarks;
import com.zalvilor.android.browser.BrowserHelper;
import com.zalvilor.android.browser.ComboViewActivity;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.provider.BrowserContract;
import com.briteria.framework.notification.NotificationCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bookmarks page as ComboViewActivity shows it: recent history, folders, opening a URL, and the
 * long-press edits, each seen on the page at once.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserBookmarksPageTest {

    /**
     * Rebuilt in setUp for each test; historyReloadShowsOnAPageOpenedWithoutHistory replaces it
     * with a page opened on an empty history.
     */
    private ComboViewActivity activity;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Visits H1 to H4 in turn; the 2 ms sleep gives each a later visit time, so the
        // newest-first order is H4, H3, H2, H1 with no ties.
        for (int i = 1; i <= 4; i++) {
            BrowserHelper.updateVisitedHistory(context.getContentResolver(), "http://h" + i + ".example/", "H" + i);
            Thread.sleep(2);
        }
        // The last argument is the folder name. The expected lists show that A, with an empty
        // folder name, sits under Favorite beside B, and that the Empty folder, whose bookmark has
        // no URL or title, shows only its header.
        Bookmarks.addBookmark(context, false, "", "", null, -1L, "Empty");
        Bookmarks.addBookmark(context, false, "http://w.example/", "W", null, -1L, "Work");
        Bookmarks.addBookmark(context, false, "http://a.example/", "A", null, -1L, "");
        Bookmarks.addBookmark(context, false, "http://b.example/", "B", null, -1L, "Favorite");
        // setup() runs create through resume; idle then runs the page's posted loads so both lists
        // are filled before any assertion.
        activity = Robolectric.buildActivity(ComboViewActivity.class).setup().get();
        idle();
    }

    @Test
    public void showsRecentHistoryAndFoldersAndReturnsTappedUrl() {
        // Collapsed, the history list shows only the three newest of the four visits; the arrow
        // expands it to all four.
        assertEquals(Arrays.asList("H4", "H3", "H2"), texts(R.id.rv_history));
        activity.findViewById(R.id.iv_history_arrow).performClick();
        idle();
        assertEquals(Arrays.asList("H4", "H3", "H2", "H1"), texts(R.id.rv_history));
        // Each folder header comes first and its bookmarks follow: Favorite with A and B, Work
        // with W, Empty with none.
        assertEquals(Arrays.asList("Favorite", "A", "B", "Work", "W", "Empty"), texts(R.id.rv_bookmark));

        // Position 2 is bookmark B; tapping it finishes the activity with RESULT_OK and an
        // ACTION_VIEW intent carrying B's URL as data.
        row(R.id.rv_bookmark, 2).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Intent.ACTION_VIEW, result.getAction());
        assertEquals("http://b.example/", result.getDataString());
    }

    @Test
    public void folderCollapses() {
        // Row 0 is the Favorite header; its toggle hides A and B while the other folders keep
        // their rows.
        View toggle = row(R.id.rv_bookmark, 0).findViewById(R.id.toggle_button_section);
        toggle.performClick();
        idle();
        assertEquals(Arrays.asList("Favorite", "Work", "W", "Empty"), texts(R.id.rv_bookmark));
    }

    @Test
    public void longPressDeletesHistoryRowAndBookmark() {
        // Deletes H4, the newest visit, through the popup's delete and the dialog's confirm; the
        // remaining three then all fit the collapsed view.
        row(R.id.rv_history, 0).performLongClick();
        popupClick(R.id.popwindow_delete);
        dialogClick(R.id.confirm);
        assertEquals(Arrays.asList("H3", "H2", "H1"), texts(R.id.rv_history));

        // Row 1 is bookmark A under Favorite; deleting it leaves B as Favorite's only bookmark.
        row(R.id.rv_bookmark, 1).performLongClick();
        popupClick(R.id.popwindow_delete);
        dialogClick(R.id.confirm);
        assertEquals(Arrays.asList("Favorite", "B", "Work", "W", "Empty"), texts(R.id.rv_bookmark));
    }

    @Test
    public void longPressBookmarkUpdateOpensEditor() {
        // Row 4 is bookmark W; update starts AddBookMarkActivity with its URL, its title and, in
        // the sync1 extra, its folder.
        row(R.id.rv_bookmark, 4).performLongClick();
        popupClick(R.id.popwindow_update);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddBookMarkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://w.example/", started.getStringExtra("url"));
        assertEquals("W", started.getStringExtra("title"));
        assertEquals("Work", started.getStringExtra("sync1"));
    }

    @Test
    public void longPressFolderRenamesAndDeletesWithItsBookmarks() {
        // Row 3 is the Work header; update on a folder opens a rename dialog rather than the
        // editor.
        row(R.id.rv_bookmark, 3).performLongClick();
        popupClick(R.id.popwindow_update);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_folder_name);
        // An empty name is refused: confirm leaves the dialog open and the folder keeps its name.
        name.setText("");
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(dialog.isShowing());
        name.setText("Jobs");
        dialogClick(R.id.confirm);
        // The renamed folder keeps its place in the list and its bookmark W.
        assertEquals(Arrays.asList("Favorite", "A", "B", "Jobs", "W", "Empty"), texts(R.id.rv_bookmark));

        // Deleting the Favorite header also removes A and B, so W is the only stored bookmark URL
        // left.
        row(R.id.rv_bookmark, 0).performLongClick();
        popupClick(R.id.popwindow_delete);
        dialogClick(R.id.confirm);
        assertEquals(Arrays.asList("Jobs", "W", "Empty"), texts(R.id.rv_bookmark));
        assertEquals(Arrays.asList("http://w.example/"), BookmarkUtils.getBookmarks(activity));
    }

    @Test
    public void historyReloadShowsOnAPageOpenedWithoutHistory() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears all history before the page is built, so it opens with no history rows; the visit
        // added afterwards appears only once the notification below is handled.
        context.getContentResolver().delete(BrowserContract.History.CONTENT_URI, null, null);
        activity = Robolectric.buildActivity(ComboViewActivity.class).setup().get();
        BrowserHelper.updateVisitedHistory(context.getContentResolver(), "http://h5.example/", "H5");
        // This topic with RECENTLY_FOLDER_TAG makes the open page reload its recent history; idle
        // lets that reload run.
        NotificationCenter.getInstance().postNotification(BrowserBookmarksPage.CHANGE_BOOKMARK_TOPIC,
                BrowserBookmarksPage.RECENTLY_FOLDER_TAG);
        idle();
        assertEquals(Arrays.asList("H5"), texts(R.id.rv_history));
    }

    /**
     * Runs every task queued on the main looper, where the page does its loads and list updates.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * RecyclerView creates child views only on layout, so the list is measured and laid out at 480
     * by 4000 pixels, tall enough for every row here. getChildAt returns null past the last row,
     * which is what ends the loop in texts.
     */
    private View row(int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 4000);
        return recycler.getChildAt(position);
    }

    /** The first text of each row: a folder name or a bookmark/history title. */
    private List<String> texts(int list) {
        List<String> texts = new ArrayList<>();
        // Asks for the row at texts.size() each round, so it stops at the first position that has
        // no child view.
        for (View row; (row = row(list, texts.size())) != null; ) {
            // Folder headers have text_section; bookmark and history rows fall back to
            // bookmark_item_title.
            TextView text = row.findViewById(R.id.text_section);
            texts.add((text != null ? text : (TextView) row.findViewById(R.id.bookmark_item_title))
                    .getText().toString());
        }
        return texts;
    }

    private void popupClick(int id) {
        // The popup most recently shown in the application, which is the one the preceding long
        // click opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        idle();
    }

    private void dialogClick(int id) {
        // Clicks in the dialog most recently shown, then drains the looper so the list reflects
        // the action.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }
}
