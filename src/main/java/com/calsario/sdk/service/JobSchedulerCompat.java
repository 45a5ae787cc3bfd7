/*
 * Triggers uploads from AlarmManager broadcasts. scheduleUploadAlarm arms an alarm for about two
 * hours (about 15 minutes in debug) and at once checks whether an upload is due. When the alarm
 * fires, onReceive re-arms it on API 19+ and runs the same check. uploadIfDue uploads only when a
 * network is present and the time since the stored last upload reaches the interval. Arming and
 * cancelling share one PendingIntent built from this class, ACTION_UPLOAD_JOB and request code 0.
 */
package com.calsario.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.calsario.sdk.StatisticsSdk;
import com.calsario.sdk.tools.SPUtils;
import com.calsario.sdk.tools.ThreadManager;

/**
 * 用AlarmManager定时触发上报
 */

public class JobSchedulerCompat extends BroadcastReceiver {
    /**
     * 1000 × 60 × 120 = 7,200,000 ms, the minimum gap that uploadIfDue enforces.
     */
    public static final long UPLOAD_INTERVAL_MILLIS = 1000 * 60 * 120; // 正常配置的两小时间隔
    /**
     * 7,260,000 ms, one minute longer than the upload gap, so a fire one period after an upload
     * clears the 120-minute check despite small timing drift.
     */
    public static final long ALARM_INTERVAL_MILLIS = (UPLOAD_INTERVAL_MILLIS + 1000 * 60); // 闹钟偏差一分钟
    public static final long DEBUG_UPLOAD_INTERVAL_MILLIS = 1000 * 60 * 15; // 每15分钟上报一次
    /**
     * 900,000 + 10,000 = 910,000 ms.
     */
    public static final long DEBUG_ALARM_INTERVAL_MILLIS = (DEBUG_UPLOAD_INTERVAL_MILLIS + 1000 * 10); // 闹钟偏差10s
    public static final String ACTION_UPLOAD_JOB = "com.calsario.sdk.action.UPLOADJOB";
    /**
     * After 2,000 ms, calls UploadJob.upload on the main thread with StatisticsSdk.appContext,
     * skipping the due-time check and passing the flag through unchanged.
     */
    public static void uploadDelayed(final boolean testNetworkAvailable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UploadJob.upload(StatisticsSdk.appContext, null, null, testNetworkAvailable);
            }
        }, 1000*2);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case ACTION_UPLOAD_JOB:
                // API 19以上的闹钟只触发一次，需重设闹钟时间
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent alarmIntent = new Intent(context, JobSchedulerCompat.class);
                    alarmIntent.setAction(ACTION_UPLOAD_JOB);
                    // Same component, action and request code as scheduleUploadAlarm, so this
                    // resets that same alarm rather than adding a second one.
                    PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (StatisticsSdk.isDebug ? DEBUG_ALARM_INTERVAL_MILLIS : ALARM_INTERVAL_MILLIS), pi);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (StatisticsSdk.isDebug ? DEBUG_ALARM_INTERVAL_MILLIS : ALARM_INTERVAL_MILLIS), pi);
                    }
                }
                // Runs after re-arming, so the schedule continues even when no upload is due.
                uploadIfDue(context);
                break;
        }
    }

    private static void uploadIfDue(Context context) {
        // A missing stamp reads as -1, so now − (−1) exceeds any interval and the first check
        // uploads.
        long previous = SPUtils.getValue(context, SPUtils.uploadLastTimeKey, -1L);
        long intervalTime = (StatisticsSdk.isDebug ? DEBUG_UPLOAD_INTERVAL_MILLIS : UPLOAD_INTERVAL_MILLIS);
        if (!isNetworkAvailable(context)) {
            return;
        }
        // 距离上次上传的时间未超过最小时间间隔
        if (System.currentTimeMillis() - previous < intervalTime) {
            // E.g. last upload 100 minutes ago with the 120-minute gap: 100 < 120, so nothing is
            // sent until a later alarm.
            return;
        }

        UploadJob.upload(context, null, null, true);
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts, connected or not.
        return manager != null && manager.getActiveNetworkInfo() != null;
    }


    /*
    设置上报闹钟
     */
    public static void scheduleUploadAlarm(final Context context) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, JobSchedulerCompat.class);
                intent.setAction(ACTION_UPLOAD_JOB);
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                long currInterval = (StatisticsSdk.isDebug ? DEBUG_ALARM_INTERVAL_MILLIS : ALARM_INTERVAL_MILLIS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + currInterval, pi);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + currInterval, pi);
                } else {
                    // Before API 19 the alarm repeats by itself, which is why onReceive re-arms
                    // only on API 19+.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + currInterval, currInterval, pi);
                }
                // 到期则上传
                uploadIfDue(context);
            }
        });
    }


    /*
    取消上报闹钟
    */
    public static void cancelUploadAlarm(final Context context) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, JobSchedulerCompat.class);
                intent.setAction(ACTION_UPLOAD_JOB);
                // Rebuilt with the same component, action and request code as the armed alarm, so
                // cancel matches it.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
                alarmManager.cancel(pi);
            }
        });
    }

}
