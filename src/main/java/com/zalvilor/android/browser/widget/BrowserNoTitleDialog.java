/*
 * Message-only variant of BrowserDialog. In onCreate the parent builds its frame first; then
 * browser_notitle_dialog is inflated, added as the custom content view and filled with the
 * message. setContentText and setContentTextRes are overridden to store into message, leaving the
 * parent's contentText empty so the parent's own message view stays hidden. Options center the
 * text and dismiss the dialog on its own five seconds after its views are built.
 */
package com.zalvilor.android.browser.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.browser.R;

/**
 * 无标题的Dialog, 仅用于显示Msg
 *
 */

public class BrowserNoTitleDialog extends BrowserDialog {
    private String message;
    private boolean centerText;
    private boolean autoDismiss;

    public BrowserNoTitleDialog(Context context){
        this(context,R.style.BrowserDialog);
    }

    public BrowserNoTitleDialog(Context context, boolean centerText, boolean autoDismiss) {
        this(context,R.style.BrowserDialog);
        this.centerText = centerText;
        this.autoDismiss = autoDismiss;
    }

    public BrowserNoTitleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BrowserNoTitleDialog(Context context, String contentText) {
        this(context,R.style.BrowserDialog);
        message = contentText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's private setupViews runs inside super.onCreate. contentLayout therefore
        // exists here, and setCustomView adds the view immediately.
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.browser_notitle_dialog, null);
        setCustomView(view);
        // Looks up content_text inside the inflated view, not the parent's hidden one.
        TextView msgTv = (TextView) view.findViewById(R.id.content_text);

        if (centerText) {
            msgTv.setGravity(Gravity.CENTER);
        }

        // An empty message leaves whatever text the layout already has.
        if (!TextUtils.isEmpty(message)) {
            msgTv.setText(message);
        }

        if (autoDismiss) {
            // The interval equals the total, so only onFinish matters; it dismisses the dialog
            // once, five seconds after the views are built, and prints any exception.
            CountDownTimer timer = new CountDownTimer(5 * 1000, 5 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            timer.start();
        }
    }

    @Override
    public BrowserDialog setContentText(String contentText) {
        // Read only in setupViews, so it must be set before the dialog is first created.
        message = contentText;
        return this;
    }

    @Override
    public BrowserDialog setContentTextRes(int contentTextRes) {
        try {
            // If the resource is missing, the previous message is kept and the stack trace is
            // printed.
            message = getContext().getText(contentTextRes).toString();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return this;
    }
}
