/*
 * Lets the user either add a new bookmark or retitle an existing one, choosing the mode from the
 * launching intent. If the intent carries a non-empty "url" extra, the URL field is locked and the
 * button saves a new title through BrowserHelper.updateBookmark. It then posts the bookmark change
 * topic so BrowserBookmarksPage reloads. Otherwise the user types both URL and title, and the
 * button inserts the entry through Bookmarks.addBookmark. The folder label opens
 * ChooseBMFolderActivity, and its result updates folderName, which both save paths read when the
 * button is tapped.
 */
package com.zalvilor.android.browser.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilor.android.browser.Bookmarks;
import com.zalvilor.android.browser.BrowserHelper;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.activity.BaseActivity;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.util.SystemTintBarUtils;
import com.zalvilor.android.browser.util.ToastUtil;
import com.briteria.framework.notification.NotificationCenter;

public class AddBookMarkActivity extends BaseActivity {

    EditText urlInput;

    EditText titleInput;

    TextView folderView;

    /**
     * Target folder. The intent extra replaces it in edit mode and the picker result replaces it
     * later. Because the click handlers read the field, not a copy, a folder picked before tapping
     * the button is the one saved.
     */
    String folderName = "Favorite";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bookmark);
        OALogger.sendEvent("add_bookmarkpage_pv");
        urlInput = (EditText) findViewById(R.id.et_url);
        titleInput = (EditText) findViewById(R.id.et_name);
        Intent intent = getIntent();
        TextView addView = (TextView) findViewById(R.id.tv_add);
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        // A non-empty "url" extra selects edit mode. A missing intent or an empty extra leaves url
        // null or empty and selects add mode.
        if (!TextUtils.isEmpty(url)) {
            String title = intent.getStringExtra("title");
            // In edit mode the "sync1" extra carries the bookmark's folder name. A missing or
            // empty value falls back to "Favorite".
            folderName = intent.getStringExtra("sync1");
            if (TextUtils.isEmpty(folderName)) {
                folderName = "Favorite";
            }
            // The URL is the key passed to updateBookmark, so the field is made non-focusable and
            // cannot be edited in this mode.
            urlInput.setFocusable(false);
            urlInput.setFocusableInTouchMode(false);
            urlInput.setText(url);
            if (!TextUtils.isEmpty(title)) {
                titleInput.setText(title);
                titleInput.setSelection(title.length());
            }
            addView.setText(R.string.modify);
            final String bookmarkUrl = url;
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String inputTitle = titleInput.getText().toString();
                    // Only the title is required here, and it is checked without trimming, unlike
                    // the add path below.
                    if (TextUtils.isEmpty(inputTitle)) {
                        ToastUtil.showToast(AddBookMarkActivity.this, R.string.input_title);
                        return;
                    }
                    // Saves the bookmark identified by bookmarkUrl with the new title, an empty
                    // third text argument and the current folderName.
                    BrowserHelper.updateBookmark(getContentResolver()
                            , bookmarkUrl, titleInput.getText().toString(), "", folderName);
                    // The "bookmark" tag makes BrowserBookmarksPage rebuild its folder sections
                    // from the provider.
                    NotificationCenter.getInstance().postNotification(BrowserBookmarksPage
                            .CHANGE_BOOKMARK_TOPIC, "bookmark");
                    finish();
                }
            });
        } else {
            urlInput.setFocusable(true);
            urlInput.setFocusableInTouchMode(true);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String savedUrl = urlInput.getText().toString();
                    String savedTitle = titleInput.getText().toString();
                    // Both fields are trimmed before the check, so input made only of spaces
                    // counts as empty and shows a toast instead of saving.
                    if (TextUtils.isEmpty(savedUrl.trim())) {
                        ToastUtil.showToast(AddBookMarkActivity.this, R.string.input_url);
                        return;
                    }

                    if (TextUtils.isEmpty(savedTitle.trim())) {
                        ToastUtil.showToast(AddBookMarkActivity.this, R.string.input_title);
                        return;
                    }
                    // Uses folderName as it stands at tap time, so the default "Favorite" applies
                    // unless the picker has returned a folder.
                    Bookmarks.addBookmark(AddBookMarkActivity.this, true, savedUrl
                            , savedTitle, null, -1L, folderName);
                    OALogger.sendEvent("add_bookmark_click");
                    finish();
                }
            });
        }

        folderView = (TextView) findViewById(R.id.tv_folder_name);
        // The label is the loc_folder string followed directly by the folder name. The same format
        // is rebuilt in onActivityResult.
        folderView.setText(getResources().getString(R.string.loc_folder) + folderName);
        folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooseIntent = new Intent(AddBookMarkActivity.this, ChooseBMFolderActivity.class);
                // Request code 1 is the value onActivityResult checks before reading the "folder"
                // extra.
                startActivityForResult(chooseIntent, 1);
            }
        });
        SystemTintBarUtils.applyTintBar(this);
        findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Any returned intent with a non-empty "folder" extra changes
        // the folder and its label, while a null intent or an empty name keeps the current one.
        if (requestCode == 1) {
            if (data != null) {
                String chosenFolderName = data.getStringExtra("folder");
                if (!TextUtils.isEmpty(chosenFolderName)) {
                    folderName = chosenFolderName;
                    folderView.setText(getResources().getString(R.string.loc_folder) + folderName);
                }
            }
        }
    }
}
