/*
 * Filters incoming broadcasts by action. For the clean-history action it passes the context to
 * NotificationUtils, which posts the reminder.
 */
package com.zalvilor.android.browser.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvilor.android.browser.util.NotificationUtils;

/**
 * Receives the clean-history alarm armed by NotificationUtils.scheduleCleanHistory and shows the
 * history cleaning reminder.
 */
public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Must equal the action set on the alarm's intent; broadcasts with any other action are
     * ignored.
     */
    private static final String ACTION_CLEANING_HISTORY =
            "com.zalvilor.android.browser.action.CLEANING_HISTORY";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant, not on the intent's action, means a null action does not
        // throw.
        if (ACTION_CLEANING_HISTORY.equals(intent.getAction())) {
            NotificationUtils.showHistoryNotification(context);
        }
    }
}
