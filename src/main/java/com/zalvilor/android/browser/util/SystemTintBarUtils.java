/*
 * Sets the window's status bar colour from a colour resource, only on Lollipop and later where
 * that window call exists; older systems keep their default bar.
 */
package com.zalvilor.android.browser.util;

import android.app.Activity;
import android.os.Build;

import com.zalvilor.android.browser.R;

/**
 * Colours the status bar to match the screen's title bar.
 */
public class SystemTintBarUtils {

    public static void applyTintBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.status_bar));
        }
    }
}
