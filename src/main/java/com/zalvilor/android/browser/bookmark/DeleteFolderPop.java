/*
 * A popup for a bookmark folder with rename and delete actions, reusing the bookmark popup layout.
 * Renaming opens EditFolderDialog for the folder, which does the rename itself. Deleting closes
 * the popup, asks through ConfirmDialog, and on confirmation removes the folder by name through
 * BrowserHelper.deleteFolder. It then posts "change_bookmark_noti" with "bookmark" so bookmark
 * lists reload.
 */
package com.zalvilor.android.browser.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalvilor.android.browser.BrowserHelper;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.briteria.framework.notification.NotificationCenter;

public class DeleteFolderPop extends PopupWindow {

    private Context context;

    /**
     * The only key used to find the folder, both for renaming and for deleting.
     */
    private String folderName;

    public DeleteFolderPop(Context context, String folderName) {
        super();
        this.context = context;
        this.folderName = folderName;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        View popView = LayoutInflater.from(context).inflate(R.layout.layout_bookmark_popwindow,
                null);
        initButtons(popView);
        setContentView(popView);
    }

    /**
     * Unlike the bookmark popup, the edit row stays visible here, because folders can always be
     * renamed.
     */
    public void initButtons(View root) {
        LinearLayout update = (LinearLayout) root.findViewById(R.id.popwindow_update);
        LinearLayout delete = (LinearLayout) root.findViewById(R.id.popwindow_delete);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the popup is dismissed; the dialog only needs the
                // context and the folder name, not the popup.
                new EditFolderDialog(context, folderName).show();
                dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                confirmDeleteFolder();
            }
        });
    }

    private void confirmDeleteFolder() {
        new ConfirmDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                OALogger.sendEvent("delete_bookmark_folder_confirm");
                // Deletion is by name, so every folder sharing this name is affected.
                BrowserHelper.deleteFolder(context.getContentResolver(), folderName);
                NotificationCenter.getInstance().postNotification("change_bookmark_noti", "bookmark");
            }
        }).show();
    }
}
