/*
 * A dialog that renames a bookmark folder. It opens prefilled with the current folder name, and
 * its confirm button refuses an empty name with a toast. Otherwise it calls
 * BrowserHelper.renameFolder from the old name to the typed one, posts "change_bookmark_noti" with
 * "bookmark" so lists reload, and closes.
 */
package com.zalvilor.android.browser.bookmark;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserHelper;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.util.ToastUtil;
import com.briteria.framework.notification.NotificationCenter;

public class EditFolderDialog extends Dialog {

    private Context context;

    /**
     * The name being renamed; it is also used as the lookup key passed to renameFolder.
     */
    private String folderName;

    public EditFolderDialog(Context context, String folderName) {
        super(context, R.style.dialog);
        this.context = context;
        this.folderName = folderName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_folder, null);
        setContentView(view);

        final TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        final EditText foldeNameEditText = (EditText) view.findViewById(R.id.et_folder_name);
        // With a null or empty name the field starts blank, and setSelection is skipped so it
        // never uses a length on null.
        if (!TextUtils.isEmpty(folderName)) {
            foldeNameEditText.setText(folderName);
            foldeNameEditText.setSelection(folderName.length());
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected; whitespace-only names pass through.
                if (TextUtils.isEmpty(foldeNameEditText.getText().toString())) {
                    ToastUtil.showToast(context, R.string.input_title);
                    return;
                }

                // An unchanged name is still passed to renameFolder and still triggers the
                // notification.
                String oldName = folderName;
                String newName = foldeNameEditText.getText().toString();
                BrowserHelper.renameFolder(context.getContentResolver(), oldName, newName);
                NotificationCenter.getInstance().postNotification("change_bookmark_noti", "bookmark");

                dismiss();
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
    }
}
