/*
 * A started service that shows the search-bar notification once per process, on a background
 * HandlerThread. onStartCommand queues a message carrying the start id. The handler cancels
 * notification id 1, shows the notification through NotificationUtils, sets the static
 * notificationShown flag, and then has NotificationUtils stop the service for that start id.
 */
package com.zalvilor.android.browser.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.briteria.framework.log.NLog;

public class NotificationService extends Service {

    private static final String TAG = "NotificationService";
    private volatile Looper looper;
    private volatile ServiceHandler serviceHandler;
    /**
     * Static, so it outlives each service instance: once it is set, later starts in the same
     * process queue no work.
     */
    private static volatile boolean notificationShown = false;
    private static NotificationManager notificationManager;

    void handleServiceMessage(Message msg) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
            notificationManager.cancel(1);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        NotificationUtils.showNotification(this, notificationManager, NotificationUtils.SEARCH_BAR_TYPE);
        notificationShown = true;
    }

    @Override
    public void onCreate() {
        // The work runs on a background-priority thread instead of the main thread. getLooper
        // waits until the started thread's looper exists.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(looper);
        // On Oreo and later the service must promote itself to the foreground, as it does here,
        // when it was started as a foreground service.
        if (SystemUtils.isOreoOrLater()) {
            NotificationUtils.createNotificationChannel(this,
                    "1",
                    NotificationUtils.NOTIFICATION_SERVICE, NotificationManager.IMPORTANCE_NONE,
                    Notification.VISIBILITY_PRIVATE);
            startForeground(1, new Notification.Builder(this, "1").build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !notificationShown) {
            Message msg = serviceHandler.obtainMessage();
            // The start id travels with the message, so stopping the service refers to this
            // particular start.
            msg.arg1 = startId;
            msg.obj = intent.getExtras();
            serviceHandler.sendMessage(msg);
        }
        // If the process is killed before the service is stopped, the system restarts it and
        // delivers the last intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the background thread and drops any messages not yet handled.
        looper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleServiceMessage(msg);
            // Runs on the handler thread only after the notification has been shown.
            NotificationUtils.stopServiceSelf(NotificationService.this, msg.arg1);
        }
    }
}
