/*
 * An IntentService that, on each start, schedules a broadcast to NotificationReceiver with the
 * clean-history action ten seconds ahead, but only when the clean-history notification setting is
 * on. On Oreo and later it is started with startForegroundService. onCreate therefore calls
 * startForeground with a notification on channel "1", which the platform requires soon after such
 * a start. onHandleIntent runs on the IntentService worker thread.
 */
package com.zalvilor.android.browser.util;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.bookmark.HistoryDataHelper;
import com.zalvilor.android.browser.broadcastreceiver.NotificationReceiver;

public class NotificationIntentService extends IntentService {

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (SystemUtils.isOreoOrLater()) {
            NotificationUtils.createNotificationChannel(this,
                    "1",
                    NotificationUtils.NOTIFICATION_SERVICE, NotificationManager.IMPORTANCE_NONE,
                    Notification.VISIBILITY_PRIVATE);
            startForeground(1, new Notification.Builder(this, "1").build());
        }
    }

    /**
     * The choice of start call matches the foreground promotion in onCreate. Calling startService
     * here on Oreo would skip that contract.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        if (SystemUtils.isOreoOrLater()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void showCleanHistoryNotification(Context context) {
        BrowserSettings browserSettings = BrowserSettings.getInstance();
        if (!browserSettings.isCleanHistoryNotificationEnabled())
            return;
        // The event is logged before the alarm service check, so it is logged even when no alarm
        // gets scheduled.
        OALogger.sendEvent("cleanhistory_notibar_shows");
        NotificationUtils.cancelCleanHistoryAlarm(context);
        Intent intent = new Intent(context, NotificationReceiver.class).setAction(
                "com.zalvilor.android.browser.action.CLEANING_HISTORY");
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and flags 0 give a matching PendingIntent for the same action each time.
        // setExact with that PendingIntent replaces any earlier alarm set with it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        if (alarmManager == null) {
            return;
        }

        if (new HistoryDataHelper().hasHistory(context)) {
            // RTC_WAKEUP uses wall-clock time and wakes the device; 10000 ms is ten seconds from
            // now.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, pi);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, pi);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        showCleanHistoryNotification(this);
    }
}
