/*
 * Sends a "background_alive" event on an alarm. scheduleAlive arms the first alarm five minutes
 * ahead. Each time it fires, onReceive uploads one event in a ThreadManager task and re-arms the
 * alarm one day later. A failed upload hands the event to StatisticsSdkImplV1 to be recorded
 * instead. Arming and cancelling both use a PendingIntent built from this class and ACTION, so a
 * new alarm replaces the pending one and cancelAlarm can match it.
 */
package com.calsario.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calsario.sdk.StatisticsSdkImplV1;
import com.calsario.sdk.model.AttrBean;
import com.calsario.sdk.model.EventBean;
import com.calsario.sdk.tools.SPUtils;
import com.calsario.sdk.tools.ThreadManager;

import java.util.ArrayList;

/**
 * 后台存活上报的闹钟
 */

public class BackgroundAliveBroadcast extends BroadcastReceiver{
    public static final String ACTION = "com.calsario.sdk.action.BACKGROUND_ALIVE";
    private static final long ONE_DAY_MILLIS = 1000 * 24 * 60 * 60; // 一天
    /**
     * 1000 × 60 × 5 = 300,000 ms, used only for the first alarm; later alarms use ONE_DAY_MILLIS
     * (86,400,000 ms).
     */
    public static final long INTERVAL_MILLIS = 1000 * 60 * 5; // 后台活跃一次的时间间隔
    /**
     * Last intent built by scheduleAlarm; cancelAlarm resets it to null, and both writes happen
     * inside ThreadManager tasks.
     */
    public static Intent alarmIntent = null;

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
            case ACTION:
                // 不论上报是否成功，均重设定时器
                report(context);
                // Every branch of scheduleAlarm sets a one-shot alarm, so without this re-arm the
                // broadcast would stop after the first fire.
                scheduleAlarm(context, ONE_DAY_MILLIS);
                break;
        }
    }

    /**
     * 上报一条event
     */
    private static void report(final Context context) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                // 记录上一次的时间戳

                SPUtils.putValue(context, SPUtils.activeBackgroundKey, System.currentTimeMillis());
                // 本地构造一条event,并调用上传
                ArrayList<EventBean> localEvents = new ArrayList<EventBean>();
                // Built locally with an empty attribute list and the current epoch milliseconds as
                // text.
                EventBean eb = new EventBean("background_alive", String.valueOf(System.currentTimeMillis()), new ArrayList<AttrBean>());
                localEvents.add(eb);
                // The stored timestamp is written before this upload, so it changes even when the
                // upload fails.
                UploadJob.uploadEvents(context, null, null, true, localEvents, new UploadJob.UploadListener() {

                    @Override
                    public void onResult(boolean successful) {
                        if (!successful) {
                            // 上报失败，将event直接保存到本地
                            StatisticsSdkImplV1.getInstance().recordEvent("background_alive", null);
                        }
                    }
                });
            }
        });
    }

    public static void scheduleAlive(Context context) {
        scheduleAlarm(context, INTERVAL_MILLIS);
    }

    /**
     * 注册一个定时器
     */
    public static void scheduleAlarm(final Context context, final long delayMillis) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                alarmIntent = new Intent(context, BackgroundAliveBroadcast.class);
                alarmIntent.setAction(ACTION);
                // Request code 0 and flags 0: the same component and action yield the same
                // PendingIntent, so a new alarm replaces the earlier one instead of stacking.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // API 23+ uses setExactAndAllowWhileIdle so the alarm can fire while the device is
                // idle; API 19–22 need setExact because plain set is inexact there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pi);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pi);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pi);
                }
            }
        });
    }

    /**
     * 取消定时器
     */
    public static void cancelAlarm(final Context context) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // The same broadcast as scheduleAlarm's, also when an earlier process armed it.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, BackgroundAliveBroadcast.class).setAction(ACTION), 0);
                // Matching relies on the rebuilt PendingIntent rather than the stored field, so
                // the cancel also works when alarmIntent is null.
                alarmManager.cancel(pi);

                alarmIntent = null;
            }
        });
    }

}
