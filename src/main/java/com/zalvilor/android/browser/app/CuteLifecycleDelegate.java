/*
 * Reacts to app-level foreground and background transitions reported by an
 * ActivityLifecycleLogger. enterForeground stamps the static enterForegroundTime and reports the
 * top activity and how it was launched. enterBackground schedules history cleaning, then uses the
 * time elapsed since that stamp to report a home_times event with the stay length and a leave
 * code. setLifecycleLogger must be called before a background transition that happens with
 * activities still on the stack, because that path calls isUserLeaving on the logger.
 */
package com.zalvilor.android.browser.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.util.NotificationUtils;
import com.briteria.common.base.ActivityLifecycleLogger;
import com.briteria.common.base.ActivityStackHelper;
import com.briteria.framework.log.NLog;

import java.util.HashMap;

public class CuteLifecycleDelegate implements ActivityLifecycleLogger.ApplicationLifecycleDelegate {

    private static final String TAG = "CuteLifecycleDelegate";
    private ActivityLifecycleLogger lifecycleLogger;
    /**
     * Epoch millis of the last enterForeground. It is 0 until the first one, which makes the
     * elapsed time exceed a day and skips the report.
     */
    public static long enterForegroundTime;

    @Override
    public int getMinStayTime() {
        // 60 000 ms, one minute.
        return 60 * 1000;
    }

    @Override
    public void willEnterBackground(Context context) {
        NLog.debug(TAG, "willEnterBackground");
    }

    @Override
    public void enterBackground(Context context) {
        NLog.debug(TAG, "enterBackground");
        NotificationUtils.scheduleCleanHistory(context);
        long stt = System.currentTimeMillis()
                - CuteLifecycleDelegate.enterForegroundTime;
        // Stays of at most 60 s or over one day are not reported; for example 45 000 ms returns
        // here, while 120 000 ms is reported.
        if (stt <= getMinStayTime() || stt > 24 * 60 * 60 * 1000L)
            return;

        int stackCount = ActivityStackHelper.getActivityCount();
        HashMap<String, String> params = new HashMap<String, String>();
        // "le": 1 when no activity is left, otherwise 2 or 3 depending on the logger state
        if (0 == stackCount) {
            params.put("le", String.valueOf(1));
        } else {
            if (lifecycleLogger.isUserLeaving()) {
                params.put("le", String.valueOf(2));
            } else {
                params.put("le", String.valueOf(3));
            }
        }
        // Stay length in milliseconds, as a decimal string.
        params.put("stt", String.valueOf(stt));
        OALogger.reportEvent("home_times", params);
    }

    @Override
    public void becomeActiveFromSuspend(Context context) {
        NLog.debug(TAG, "becomeActiveFromSuspend");
    }

    @Override
    public void enterForeground(Context context) {
        NLog.debug(TAG, "enterForeground");
        CuteLifecycleDelegate.enterForegroundTime = System.currentTimeMillis();
        final Activity activity = ActivityStackHelper.getTopActivity();
        if (null == activity) {
            return;
        }
        // The activity report runs on its own thread so enterForeground does not wait for it; the
        // launch-type report below stays on the caller's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                OALogger.reportActivity(activity);
            }
        }).start();

        reportLaunchType(activity);
    }

    void setLifecycleLogger(ActivityLifecycleLogger lifecycleLogger) {
        this.lifecycleLogger = lifecycleLogger;
    }

    private void reportLaunchType(Activity activity) {
        Intent intent = activity.getIntent();
        // A MAIN action with the LAUNCHER category, as from a launcher icon tap, reports 1; any
        // other intent, such as a VIEW intent from a link, reports 4.
        boolean isLauncher =
                Intent.ACTION_MAIN.equals(intent.getAction())
                        && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
        OALogger.reportStart(isLauncher ? 1 : 4);
    }
}
