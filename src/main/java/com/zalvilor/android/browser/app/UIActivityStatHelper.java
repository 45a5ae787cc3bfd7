/*
 * Activity lifecycle logger that Browser registers for app-wide callbacks. It keeps the
 * ActivityLifecycleLogger behaviour and also records in shared preferences whether the browser is
 * in the background, writing true on each activity pause and false on each resume.
 */
package com.zalvilor.android.browser.app;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.briteria.common.base.ActivityLifecycleLogger;

public class UIActivityStatHelper extends ActivityLifecycleLogger {

    public static final String BROWSER_RUNNING_BACKGROUND_KEY = "browser_running_background";

    public UIActivityStatHelper() {
        super();
    }

    /**
     * The constructor Browser uses; it hands the CuteLifecycleDelegate to the base class.
     */
    public UIActivityStatHelper(ApplicationLifecycleDelegate delegate) {
        super(delegate);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        // Written after the base handler runs. On an activity switch Android pauses the old
        // activity before resuming the new one, so the flag ends false while the app stays in
        // front.
        SharedPreferencesUtils.putBoolean(BROWSER_RUNNING_BACKGROUND_KEY, true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        SharedPreferencesUtils.putBoolean(BROWSER_RUNNING_BACKGROUND_KEY, false);
    }
}
