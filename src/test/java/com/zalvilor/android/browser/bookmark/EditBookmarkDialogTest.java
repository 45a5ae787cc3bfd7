/*
 * Opens BrowserActivity on a page, saves that page through the controller's bookmark action, and
 * then works the dialog the action shows, checking the stored row after each step. row() reads the
 * bookmarks provider directly for the test's URL and returns "folder|title", so the assertions see
 * what was written rather than what the dialog displays. Order matters: the bookmark already
 * exists in Favorite when addBookmark returns, and the later dialog edits rewrite that same row.
 */
package com.zalvilor.android.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilor.android.browser.BookmarkUtils;
import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.Controller;
import com.zalvilor.android.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The menu star's dialog: the current page is saved in Favorite, then retitled and moved into a
 * folder made on the spot; an empty title or folder name gives the code's message.
 */
@RunWith(RobolectricTestRunner.class)
public class EditBookmarkDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept as the controller rather than the activity, so tearDown can drive it through pause,
     * stop and destroy.
     */
    private ActivityController<BrowserActivity> browser;

    @After
    public void tearDown() {
        // Ends the activity's lifecycle after each test.
        browser.pause().stop().destroy();
    }

    /**
     * Takes the first row with this exact URL and joins its sync1 column, the folder name, with
     * its title, giving for example "Read|A page".
     */
    private String row() {
        Cursor c = context.getContentResolver().query(BookmarkUtils.getBookmarksUri(context), null,
                "url = ?", new String[]{"http://a.example/"}, null);
        c.moveToFirst();
        String row = c.getString(c.getColumnIndex("sync1")) + "|" + c.getString(c.getColumnIndex("title"));
        c.close();
        return row;
    }

    @Test
    public void savesCurrentPageThenRetitlesItIntoANewFolder() {
        browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/"))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Controller controller = browser.get().getController();
        // The shadow WebView has no current URL until an entry is pushed, so this gives
        // addBookmark a page to save.
        shadowOf(controller.getCurrentWebView()).pushEntryToHistory("http://a.example/");
        controller.addBookmark();
        // The new bookmark lands in Favorite under the web view's current title before the dialog
        // is touched.
        assertEquals("Favorite|" + controller.getCurrentWebView().getTitle(), row());

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView confirm = dialog.findViewById(R.id.confirm);
        EditText title = dialog.findViewById(R.id.et_name);
        // An empty title is refused with the input_title toast, and the dialog stays open.
        title.setText("");
        confirm.performClick();
        assertEquals(context.getString(R.string.input_title), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // fl_category holds one chip per folder and ends with a child for adding a folder;
        // clicking that child switches confirm's text to the add label, and et_cotegoty_name then
        // takes the new folder's name.
        ViewGroup folders = dialog.findViewById(R.id.fl_category);
        folders.getChildAt(folders.getChildCount() - 1).performClick();
        assertEquals(context.getString(R.string.add), confirm.getText().toString());
        ((EditText) dialog.findViewById(R.id.et_cotegoty_name)).setText("Read");
        // In add mode, confirm creates the folder, so Read follows Favorite, and the dialog stays
        // open.
        confirm.performClick();
        assertEquals(Arrays.asList("Favorite", "Read"), BookmarkUtils.getFolderNames(context));
        // Lets the chips box lay out the new chip before its bounds are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The new chip and the "+" lie inside the chips box, where they can be seen and tapped.
        for (int i = 0; i < folders.getChildCount(); i++) {
            assertTrue(folders.getChildAt(i).getBottom() <= folders.getHeight()
                    && folders.getChildAt(i).getRight() <= folders.getWidth());
        }
        // The new chip sits just before the add child; tapping its text picks Read as the folder.
        folders.getChildAt(folders.getChildCount() - 2).findViewById(R.id.keyword_txt).performClick();

        title.setText("A page");
        // With a title and a folder chosen, confirm closes the dialog and rewrites the row into
        // Read under the new title.
        confirm.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Read|A page", row());
    }
}
