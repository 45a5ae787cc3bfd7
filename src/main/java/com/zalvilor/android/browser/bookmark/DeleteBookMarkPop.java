/*
 * A popup with edit and delete actions for a single entry, where the other flag chooses between a
 * saved bookmark (true) and a recently visited page (false). Editing is only offered for
 * bookmarks; it opens AddBookMarkActivity with the entry's url, title and sync value. Deleting
 * closes the popup and asks for confirmation through ConfirmDialog. After confirming, it logs an
 * event, removes the row through Bookmarks or BrowserHelper, and posts "change_bookmark_noti" so
 * that listeners reload the matching list.
 */
package com.zalvilor.android.browser.bookmark;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalvilor.android.browser.Bookmarks;
import com.zalvilor.android.browser.BrowserHelper;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.briteria.framework.notification.NotificationCenter;

public class DeleteBookMarkPop extends PopupWindow {

    private Context context;

    private String url;
    private String title;
    /**
     * Passed through untouched to the edit screen under the extra key "sync1".
     */
    private String sync;

    /**
     * Builds the whole popup here, so it is ready to show straight after construction; focusable
     * plus outside-touchable lets a tap outside close it.
     */
    public DeleteBookMarkPop(Context context, String url, String title, String sync,
            final boolean other) {
        super();
        this.context = context;
        this.url = url;
        this.title = title;
        this.sync = sync;

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        View popView = LayoutInflater.from(context).inflate(R.layout.layout_bookmark_popwindow,
                null);
        initButtons(popView, other);
        setContentView(popView);
    }

    /**
     * The same layout serves both modes, so the edit row is hidden rather than removed when other
     * is false.
     */
    public void initButtons(View root, final boolean other) {
        LinearLayout update = (LinearLayout) root.findViewById(R.id.popwindow_update);
        LinearLayout delete = (LinearLayout) root.findViewById(R.id.popwindow_delete);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddBookMarkActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                // The key is "sync1", not "sync"; the edit screen must read it under that exact
                // name.
                intent.putExtra("sync1", sync);
                context.startActivity(intent);
                dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the confirm dialog opens, so the two are never on
                // screen together.
                dismiss();
                if (other) {
                    confirmDeleteOther();
                } else {
                    confirmDeleteRecent();
                }
            }
        });
        update.setVisibility(other ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes a saved bookmark by url and title, then posts the notification with the argument
     * "bookmark".
     */
    private void confirmDeleteOther() {
        new ConfirmDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OALogger.sendEvent("delete_bookmark_other_confirm");
                Bookmarks.removeBookmark(context, context.getContentResolver(), url, title);
                dismiss();
                NotificationCenter.getInstance().postNotification("change_bookmark_noti", "bookmark");
            }
        }).show();
    }

    /**
     * Deletes history rows whose title and url both match, then posts the notification with
     * "recently" so the recent list refreshes.
     */
    private void confirmDeleteRecent() {
        new ConfirmDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OALogger.sendEvent("delete_bookmark_recently_confirm");
                String selection = "title = ? AND url = ?";

                // The order must match the placeholders in the selection: title first, then url.
                String params[] = {title, url};
                BrowserHelper.deleteHistory(context.getContentResolver(), selection, params);
                dismiss();
                NotificationCenter.getInstance().postNotification("change_bookmark_noti", "recently");
            }
        }).show();
    }
}
