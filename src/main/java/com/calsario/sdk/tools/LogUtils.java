/*
 * Sends messages to Android logcat under one tag, but only when the host app is built as
 * debuggable. The debuggable flag is read from the app's manifest flags once, when the class first
 * loads. Every level method drops the message when that flag is false or the message is null.
 */
package com.calsario.sdk.tools;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.calsario.sdk.StatisticsSdk;

public class LogUtils {
    public static String TAG = "statistics sdk";
    /**
     * Stays false if StatisticsSdk.appContext is still null when the class loads, because the
     * static block never runs again. The context must therefore be set before the first log call,
     * or debug output never appears unless this public field is set directly.
     */
    public static boolean debuggable = false;
    static {
        if (StatisticsSdk.appContext != null) {
            debuggable = (StatisticsSdk.appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static void verbose(String msg) {
        // Every method below uses this same guard, so a null message is skipped rather than passed
        // to Log.
        if (!debuggable || msg == null)
            return;
        Log.v(TAG, msg);
    }

    public static void verbose(String msg, Throwable ex) {
        if (!debuggable || msg == null)
            return;
        Log.v(TAG, msg, ex);
    }

    public static void debug(String msg) {
        if (!debuggable || msg == null)
            return;
        Log.d(TAG, msg);
    }

    public static void debug(String msg, Throwable ex) {
        if (!debuggable || msg == null)
            return;
        Log.d(TAG, msg, ex);
    }

    public static void info(String msg) {
        if (!debuggable || msg == null)
            return;
        Log.i(TAG, msg);
    }

    public static void info(String msg, Throwable ex) {
        if (!debuggable || msg == null)
            return;
        Log.i(TAG, msg, ex);
    }

    public static void warn(String msg) {
        if (!debuggable || msg == null)
            return;
        Log.w(TAG, msg);
    }

    public static void warn(String msg, Throwable ex) {
        if (!debuggable || msg == null)
            return;
        Log.w(TAG, msg, ex);
    }

    public static void error(String msg) {
        if (!debuggable || msg == null)
            return;
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable ex) {
        if (!debuggable || msg == null)
            return;
        Log.e(TAG, msg, ex);
    }
}
