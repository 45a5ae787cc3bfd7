/*
 * Navigation helper that hands a URL to the app's browser screen and then ends the calling screen.
 */
package com.zalvilor.android.browser.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalvilor.android.browser.BrowserActivity;

/**
 * Small helpers shared by the screens.
 */
public class CommonUtil {

    /**
     * Opens url in the browser and closes the calling screen.
     */
    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity,
                BrowserActivity.class));
        // finish runs after startActivity, so the caller leaves the back stack only once the
        // browser screen has been requested.
        activity.finish();
    }
}
