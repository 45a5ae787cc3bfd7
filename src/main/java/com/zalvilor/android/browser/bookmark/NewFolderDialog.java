/*
 * A dialog that collects a name for a new folder but creates nothing itself. It passes the typed
 * name to a ClickListenerInterface set through setClickListener. An empty name is refused with a
 * toast. Confirm never dismisses the dialog, and cancel dismisses it only when no listener is set,
 * so a registered listener owns closing it.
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

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.util.ToastUtil;

public class NewFolderDialog extends Dialog {

    private Context context;

    /**
     * Read at click time, so it can be set after the dialog is shown, as long as that happens
     * before the user taps.
     */
    private ClickListenerInterface listener;

    public NewFolderDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_folder, null);
        setContentView(view);

        final TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        final EditText foldeNameEditText = (EditText) view.findViewById(R.id.et_folder_name);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener present, the dialog is not dismissed here; onCancel must close
                // it if needed.
                if (null != listener) {
                    listener.onCancel();
                } else {
                    dismiss();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(foldeNameEditText.getText().toString())) {
                    ToastUtil.showToast(context, R.string.input_title);

                    return;
                }

                // Without a listener, a valid name is simply ignored and the dialog stays open.
                if (null != listener) {
                    listener.onConfirm(foldeNameEditText.getText().toString());
                }
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.listener = clickListenerInterface;
    }

    /**
     * onConfirm receives the non-empty text typed by the user; onCancel replaces the default
     * dismiss on cancel.
     */
    public interface ClickListenerInterface {
        void onCancel();

        void onConfirm(String folderName);
    }
}
