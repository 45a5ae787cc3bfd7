/*
 * Builds and shows a custom bottom toast naming a file that started downloading. Its Open button
 * launches the system downloads list. Reflection reaches the toast's internal window parameters so
 * it can span the full width, keep the screen on and use a custom window animation. A failure
 * anywhere in building the toast is caught and printed, and then the toast is not shown.
 */
package com.zalvilor.android.browser.widget;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.browser.R;
import com.briteria.framework.log.NLog;

import java.lang.reflect.Field;

/**
 * Toasts easy
 */
public class DownloadStartToast {

    /**
     * showTime goes straight to Toast.makeText as the duration; the layout is inflated with the
     * application context.
     */
    public static void showDownloadToast(final Context context, String fileName, int showTime) {
        try {
            View layoutView = ((LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_start_download, null);
            RelativeLayout layout_toast = (RelativeLayout) layoutView.findViewById(R.id.layout_toast);
            // Alpha 180 of 255 leaves the background partly see-through.
            layout_toast.getBackground().setAlpha(180);
            TextView text_fileName = (TextView) layoutView.findViewById(R.id.file_name);
            text_fileName.setText(fileName);

            Button buttonOpen = (Button) layoutView.findViewById(R.id.button_open);
            buttonOpen.setBackground(null);
            buttonOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        // The new-task flag is needed because the context may not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }
                }
            });
            // The empty text is replaced by the custom view on the next line.
            Toast toast = Toast.makeText(context.getApplicationContext(), "", showTime);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.setView(layoutView);
            Object mTN;
            // If either private field is missing, the lookup throws, the outer catch runs and show
            // is never reached.
            mTN = getPrivateField(toast, "mTN");

            if (null != mTN) {
                Object mParams = getPrivateField(mTN, "mParams");
                if (null != mParams && mParams instanceof android.view.WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = R.style.ClickToast;
                    params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only in the runtime class's own declared fields, not in superclasses, and makes the
     * field accessible before reading it.
     */
    private static Object getPrivateField(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(fieldName);
        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;
    }
}
