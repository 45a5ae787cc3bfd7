/*
 * A confirm-or-cancel dialog that runs a caller-supplied click listener only when the user
 * confirms. The layout is inflated in onCreate, so the listener passed to the constructor is wired
 * up when the dialog is first shown. Tapping cancel, or touching outside the dialog, dismisses it
 * without calling the listener.
 */
package com.zalvilor.android.browser.bookmark;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvilor.android.browser.R;

public class ConfirmDialog extends Dialog {

    private Context context;
    /**
     * Called with the confirm view as its argument, before the dialog dismisses itself.
     */
    private View.OnClickListener confirmListener;

    public ConfirmDialog(Context context, View.OnClickListener listener) {
        // The dialog style comes from R.style.dialog; the layout itself is built later in
        // initView.
        super(context, R.style.dialog);
        this.context = context;
        confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Inflates dialog_del_confirm, binds the two buttons and centres the window; runs once from
     * onCreate.
     */
    public void initView() {
        setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_del_confirm, null);
        setContentView(view);

        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's action runs first and the dialog closes afterwards, so the listener
                // still sees the dialog as showing.
                confirmListener.onClick(v);
                dismiss();
            }
        });

        // getWindow can return null, so the centring is applied only when a window exists.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setAttributes(lp);
        }
    }

}
