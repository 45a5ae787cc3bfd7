/*
 * Turns app-level foreground and background moves into analytics events. enterForeground stamps
 * the static lastForegroundTime, reports the top activity on a new thread and reports whether that
 * activity came from the launcher. enterBackground measures the stay since that stamp and, for a
 * stay above getMinStayTime and up to a day, sends a home_times event carrying the stay and an le
 * code. setLifecycleLogger has to be called before a background move with activities still on the
 * stack, because only that branch reads the logger.
 */
package com.meltavia.android.browser.web.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.briteria.common.base.ActivityLifecycleLogger;
import com.briteria.common.base.ActivityStackHelper;
import com.briteria.framework.log.NLog;

import java.util.HashMap;

public class CuteLifecycleDelegate implements ActivityLifecycleLogger.ApplicationLifecycleDelegate {
    private static final String TAG = "CuteLifecycleDelegate";
    /**
     * This field is shared by all instances and stays 0 until the first enterForeground; in that
     * case stt is the full epoch time, which is far above one day, so nothing is reported.
     */
    public static long lastForegroundTime;
    private ActivityLifecycleLogger lifecycleLogger;

    @Override
    public void willEnterBackground(Context context) {
        NLog.debug(TAG, "willEnterBackground");
    }

    @Override
    public void enterBackground(Context context) {
        NLog.debug(TAG, "enterBackground");
        // Example: foreground at 1,000,000 ms and background at 1,090,000 ms give stt 90000, which
        // is above 60000, so the event is sent.
        long stt = System.currentTimeMillis() - lastForegroundTime;
        // only report stays longer than the threshold and at most one day
        if (stt > this.getMinStayTime() && stt <= 86400000L) {
            int size = ActivityStackHelper.getActivityCount();
            HashMap<String, String> params = new HashMap<>();
            // le is 1 when no activity is left on the stack, 2 when the logger reports the user
            // leaving, and 3 otherwise; the empty-stack check comes first, so that case never
            // touches the logger.
            if (size == 0) {
                params.put("le", String.valueOf(1));
            } else if (this.lifecycleLogger.isUserLeaving()) {
                params.put("le", String.valueOf(2));
            } else {
                params.put("le", String.valueOf(3));
            }
            params.put("stt", String.valueOf(stt));
            OALogger.reportEvent("home_times", params);
        }
    }

    @Override
    public void becomeActiveFromSuspend(Context context) {
        NLog.debug(TAG, "becomeActiveFromSuspend");
    }

    @Override
    public void enterForeground(final Context context) {
        NLog.debug(TAG, "enterForeground");
        lastForegroundTime = System.currentTimeMillis();
        final Activity activity = ActivityStackHelper.getTopActivity();
        if (activity != null) {
            // The activity report runs off the calling thread, while reportLaunchSource runs at
            // once, so the two reports can arrive in either order.
            new Thread(new Runnable() {
                public void run() {
                    OALogger.reportActivity(activity);
                }
            }).start();
            this.reportLaunchSource(activity);
        }
    }

    void setLifecycleLogger(ActivityLifecycleLogger logger) {
        this.lifecycleLogger = logger;
    }

    private void reportLaunchSource(Activity activity) {
        Intent intent = activity.getIntent();
        // Source 1 means a MAIN intent with the LAUNCHER category, and any other intent reports 4.
        int source = 4;
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            source = 1;
        }

        OALogger.reportStart(source);
    }

    @Override
    public int getMinStayTime() {
        return 60000;
    }
}
