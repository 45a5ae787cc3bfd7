/*
 * Shows and dismisses dialogs while guarding against null arguments and hosts that are going away.
 * It also builds an exit-tips dialog that, once acknowledged, records the tip as shown and ends
 * the process. showExitTipsDialog shows the dialog first and then styles its window.
 */
package com.zalvilor.android.browser.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserWebView;
import com.zalvilor.android.browser.R;

/**
 * dialog utils
 */
public class DialogUtils {

    /**
     * Does nothing for null arguments or for an Activity that is destroyed or finishing. For any
     * other context the window type is changed before show, because the type has to be set before
     * the window is added. Exceptions from show are printed, not thrown.
     */
    public static void showDialogSafely(Context activity, Dialog dialog) {
        if (activity == null || dialog == null) {
            return;
        }

        if (activity instanceof Activity) {
            if (((Activity) activity).isDestroyed()) {
                return;
            }
            if (((Activity) activity).isFinishing()) {
                return;
            }
        } else {
            //用预留窗口字段来展示dlg,满足在服务里面展示dlg
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The isShowing check makes a repeated call, or a call on a dialog never shown, do nothing.
     */
    public static void dismissDialogSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * @param activity      host activity
     * @param tips          the tips string
     * @return              the dialog instance
     */
    public static AlertDialog showExitTipsDialog(Context activity, String tips) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = dialogBuilder.create();

        LayoutInflater mInflater = LayoutInflater.from(activity);
        final View dialogView = mInflater.inflate(R.layout.alert_dialog_tips_layout, null, false);
        TextView textView = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView okBtn = (TextView) dialogView.findViewById(R.id.btn_ok);
        okBtn.setText(activity.getResources().getString(R.string.ok));
        textView.setText(tips);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before the delay so it is stored even though the process is
                // killed right after.
                SharedPreferencesUtils.putBoolean(BrowserWebView.DOUBLE_TAP_QUIT_TIPS_SHOWN_KEY, true);
                // The Handler posts to the looper of the click's thread. After 300 ms it dismisses
                // the dialog and kills the current process.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 300);
            }
        });
        // AlertDialog installs its own content the first time it is shown, so the window content
        // is replaced only after show() to keep dialogView in place.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            // Example: a 1080 px wide screen gives 1080 * 8.6 / 10 = 928.8, which is truncated to
            // 928.
            lp.width = (int) ((activity.getResources().getDisplayMetrics().widthPixels) * 8.6 / 10D);
        }
        window.setAttributes(lp);
        window.setDimAmount(0.3F);
        window.setContentView(dialogView);
        window.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_dialog_gender_corner));

        return dialog;
    }
}
