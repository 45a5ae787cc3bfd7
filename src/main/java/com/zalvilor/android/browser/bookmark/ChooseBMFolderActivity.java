/*
 * Lists the bookmark folders found in the bookmarks provider and lets the user create new ones.
 * Folder names come from the "sync1" column of each row, with "Favorite" for rows that lack one.
 * They go into a list that FolderAdapter shares by reference. A new folder is stored as a bookmark
 * row with an empty URL and title, and the list is then re-read so the name shows up.
 * AddBookMarkActivity starts this screen with request code 1 and reads a "folder" extra from the
 * result.
 */
package com.zalvilor.android.browser.bookmark;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalvilor.android.browser.BookmarkUtils;
import com.zalvilor.android.browser.Bookmarks;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.activity.BaseActivity;
import com.zalvilor.android.browser.bookmark.adapter.FolderAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseBMFolderActivity extends BaseActivity {

    List<String> folderNames;

    FolderAdapter folderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_folder);
        // The adapter receives this same list, so loadFolders changes what it shows by mutating it
        // and then calling notifyDataSetChanged.
        folderNames = new ArrayList<>();
        RecyclerView recycler = (RecyclerView) findViewById(R.id.rv_folder);
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        folderAdapter = new FolderAdapter(this, folderNames);
        recycler.setAdapter(folderAdapter);
        loadFolders();
        findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView addView = (ImageView) findViewById(R.id.iv_add);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NewFolderDialog dialog = new NewFolderDialog(ChooseBMFolderActivity.this);
                dialog.setClickListener(new NewFolderDialog.ClickListenerInterface() {
                    @Override
                    public void onConfirm(String folderName) {
                        // Stores the folder as a bookmark row with an empty URL and title.
                        // BrowserBookmarksPage.loadBookmarks counts such a row as a folder without
                        // adding it as a bookmark.
                        Bookmarks.addBookmark(ChooseBMFolderActivity.this, false, "", "", null, -1L, folderName);
                        // The list is not cleared before reloading, and the contains check means
                        // only the new name is appended.
                        loadFolders();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Appends each folder name not already in folderNames, in cursor order. A null or empty cursor
     * returns early, leaving the list and adapter unchanged.
     */
    public void loadFolders() {
        Cursor cursor = getContentResolver().query(BookmarkUtils.getBookmarksUri(this), null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        while (cursor.moveToNext()) {
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String folderName = cursor.getString(cursor.getColumnIndex("sync1"));
            // Rows without a folder name are counted under "Favorite", matching the default in the
            // bookmarks page and the editor.
            if (TextUtils.isEmpty(folderName)) {
                folderName = "Favorite";
            }
            byte[] data = cursor.getBlob(cursor.getColumnIndex("thumbnail"));
            UrlData item = new UrlData(title, "", url);
            item.thumbnail = data;
            if (!folderNames.contains(folderName)) {
                folderNames.add(folderName);
            }
        }
        cursor.close();
        folderAdapter.notifyDataSetChanged();
    }
}
