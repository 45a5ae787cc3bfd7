/*
 * Handles broadcasts whose action equals OALogger.ACTION_ACTIVITY, ignoring case, by calling
 * OALogger.reportActivity. Any other action is ignored.
 */
package com.zalvilor.android.browser.analytics.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver of activity alarm
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (OALogger.ACTION_ACTIVITY.equalsIgnoreCase(intent.getAction())) {
            OALogger.reportActivity(context);
        }
    }
}
