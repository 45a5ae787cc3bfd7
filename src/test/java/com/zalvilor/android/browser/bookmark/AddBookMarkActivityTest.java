/*
 * Runs AddBookMarkActivity and ChooseBMFolderActivity under Robolectric and checks the bookmarks
 * content provider through count, which matches on url, title and the sync1 column holding the
 * folder name. Folders are made ahead of time with Bookmarks.addBookmark. The folder chooser is
 * simulated by taking the intent started for a result and feeding back a result with a folder
 * extra. Messages are checked from the latest toast, and each test adds its own rows, so counts
 * expect exactly one match.
 */
package com.zalvilor.android.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilor.android.browser.BookmarkUtils;
import com.zalvilor.android.browser.Bookmarks;
import com.zalvilor.android.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Adding a bookmark by hand (with its empty URL and title messages), choosing and creating a
 * folder, and editing a bookmark.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBookMarkActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private int count(String title, String folder) {
        Cursor c = context.getContentResolver().query(BookmarkUtils.getBookmarksUri(context), null,
                "url = ? AND title = ? AND sync1 = ?", new String[]{"http://a.example/", title, folder}, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void addChecksInputAndSavesIntoChosenFolder() {
        AddBookMarkActivity activity = Robolectric.buildActivity(AddBookMarkActivity.class).setup().get();
        // An empty URL is reported first; the title is only checked once a URL is set.
        activity.findViewById(R.id.tv_add).performClick();
        assertEquals(context.getString(R.string.input_url), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_url)).setText("http://a.example/");
        activity.findViewById(R.id.tv_add).performClick();
        assertEquals(context.getString(R.string.input_title), ShadowToast.getTextOfLatestToast());

        // A row with an empty url and title and the folder Work creates that folder, so the
        // chooser has it to return.
        Bookmarks.addBookmark(context, false, "", "", null, -1L, "Work");
        activity.findViewById(R.id.tv_folder_name).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putExtra("folder", "Work");
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, picked);
        // The label shows the chosen folder after a "Location: " prefix.
        assertEquals("Location: Work", ((TextView) activity.findViewById(R.id.tv_folder_name)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_name)).setText("A");
        activity.findViewById(R.id.tv_add).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.saved_to_bookmarks), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("A", "Work"));
    }

    @Test
    public void chooseFolderCreatesFolderAndReturnsIt() {
        Bookmarks.addBookmark(context, false, "http://a.example/", "A", null, -1L, "");
        ChooseBMFolderActivity activity = Robolectric.buildActivity(ChooseBMFolderActivity.class).setup().get();
        // iv_add opens a dialog for the folder name; after confirm, idling the looper lets the
        // dialog close.
        activity.findViewById(R.id.iv_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_folder_name)).setText("News");
        dialog.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        RecyclerView list = activity.findViewById(R.id.rv_folder);
        // The RecyclerView has no children until it is measured and laid out; a 2000-pixel-tall
        // area leaves room for both rows, with the new folder second.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("News", shadowOf(activity).getResultIntent().getStringExtra("folder"));
        // The list holds Favorite, a name the test never passes, followed by the new News folder.
        assertEquals(Arrays.asList("Favorite", "News"), BookmarkUtils.getFolderNames(context));
    }

    @Test
    public void editModeUpdatesTitleAndFolder() {
        Bookmarks.addBookmark(context, false, "http://a.example/", "A", null, -1L, "Work");
        // Passing url, title and sync1 opens the activity in edit mode: the button reads modify
        // and the URL field is not focusable.
        Intent intent = new Intent(context, AddBookMarkActivity.class)
                .putExtra("url", "http://a.example/").putExtra("title", "A").putExtra("sync1", "Work");
        AddBookMarkActivity activity = Robolectric.buildActivity(AddBookMarkActivity.class, intent).setup().get();
        TextView add = activity.findViewById(R.id.tv_add);
        assertEquals(context.getString(R.string.modify), add.getText().toString());
        assertFalse(activity.findViewById(R.id.et_url).isFocusable());

        ((EditText) activity.findViewById(R.id.et_name)).setText("A2");
        activity.findViewById(R.id.tv_folder_name).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("folder", "News"));
        add.performClick();
        assertTrue(activity.isFinishing());
        // One row now carries both the new title and the new folder.
        assertEquals(1, count("A2", "News"));
    }
}
