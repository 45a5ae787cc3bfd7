/*
 * Keeps statistics state in the private "cacheStatus" preferences and forwards events to FAStats,
 * and on the HashMap path also to StatisticsSdk, but only while GDPRUtil reports consent.
 * initStats should run first. It compares the stored version code with the current one to tell a
 * fresh install from an upgrade, loads the last activity time and the session id into static
 * fields, may send an install event, and schedules a repeating alarm aimed at AlarmReceiver. The
 * report methods fill a Bundle with the short keys from Fields and the event names from Events.
 * Each sending path ends in a consent check before anything leaves the app.
 */
package com.meltavia.android.browser.web.stat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.ArrayMap;

import com.zalvilor.android.browser.analytics.stat.AlarmReceiver;
import com.zalvilor.android.browser.util.AppUtil;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.zalvilor.android.browser.util.GDPRUtil;
import com.zalvilor.android.browser.util.SystemUtils;
import com.meltavia.android.browser.web.stat.Fields.fields;
import com.meltavia.android.browser.web.stat.Fields.values;
import com.calsario.sdk.StatisticsSdk;
import com.tcl.faext.FAStats;
import com.briteria.framework.log.NLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * OA Logger, reports statistics events once the GDPR terms were accepted.
 */
public class OALogger {
    private static final String TAG = "OALogger";

    /**
     * name of the SharedPreferences file holding the statistics state
     */
    private static final String CACHE_STATUS_PREF = "cacheStatus";

    /**
     * key name for install, used in SharedPreferences
     */
    private static final String KEY_INSTALL = "install";

    /**
     * key for stat session id
     */
    private static final String KEY_SESSION_ID = "stat_session_id";

    /**
     * Both start at statInstallType1 until initStats runs. After it, a fresh install has
     * installState 1 and sessionState 2, and every later start has installState 2 and
     * sessionState 1.
     */
    private static int installState = values.statInstallType1;
    private static int sessionState = values.statInstallType1;
    public static final String ACTION_ACTIVITY = "action_activity";

    /**
     * 上次记录的活跃事件，用于每隔24小时上报一次。
     */
    private static long lastActiveTime = 0;

    /**
     * 上次记录的活跃时间的SharedPreferences里的key名。
     */
    private static final String ACTIVE_TIME_KEY = "active_time";

    /**
     * 统计用的会话id。
     */
    private static String statSessionId = null;

    /**
     * get preference.
     *
     * @param context current context.
     * @param key key name of the value
     * @param defValue default value
     * @return value of the key, if not present, default.
     */
    static int getIntPref(final Context context, final String key, final int defValue) {
        return context.getSharedPreferences(CACHE_STATUS_PREF, Context.MODE_PRIVATE)
                .getInt(key, defValue);
    }

    /**
     * put preference.
     *
     * @param context current context.
     * @param key key name of the value
     * @param value value to be set.
     */
    static void putIntPref(final Context context, final String key, final int value) {
        SharedPreferences.Editor e = context.getSharedPreferences(CACHE_STATUS_PREF, Context.MODE_PRIVATE).edit();
        e.putInt(key, value);
        try {
            // apply writes asynchronously; if it throws, commit writes synchronously instead. The
            // String and Long setters below follow the same pattern.
            e.apply();
        } catch (Exception ex) {
            e.commit();
        }
    }

    /* get String preference */
    static String getStringPref(final Context context, final String key, final String defValue) {
        return context.getSharedPreferences(CACHE_STATUS_PREF, Context.MODE_PRIVATE)
                .getString(key, defValue);
    }

    static void putStringPref(final Context context, final String key, final String value) {
        SharedPreferences.Editor e = context.getSharedPreferences(CACHE_STATUS_PREF, Context.MODE_PRIVATE).edit();
        e.putString(key, value);
        try {
            e.apply();
        } catch (Exception ex) {
            e.commit();
        }
    }

    /* get Long preference */
    static long getLongPref(final Context context, final String key, final long defValue) {
        return context.getSharedPreferences(CACHE_STATUS_PREF, Context.MODE_PRIVATE)
                .getLong(key, defValue);
    }

    static void putLongPref(final Context context, final String key, final long value) {
        SharedPreferences.Editor e = context.getSharedPreferences(CACHE_STATUS_PREF, Context.MODE_PRIVATE).edit();
        e.putLong(key, value);
        try {
            e.apply();
        } catch (Exception ex) {
            e.commit();
        }
    }

    /**
     * Run this before reportStart, reportLaunch or reportActivity. Until it runs, statSessionId is
     * null and lastActiveTime is 0, so the first reportActivity call always passes its 24-hour
     * check.
     */
    public static void initStats(Context context) {
        int versionCode = AppUtil.getVersionCode(context);
        int saveVersion = getIntPref(context, KEY_INSTALL, 0);
        // A stored version of 0 means no version was ever saved, which is a fresh install. Storing
        // the current code here makes later starts take the else branch.
        if (saveVersion == 0) {
            installState = values.statInstallType1;
            sessionState = values.statInstallType2;
            putIntPref(context, KEY_INSTALL, versionCode);
        } else {
            installState = values.statInstallType2;
            sessionState = values.statInstallType1;
            // The stored version follows the installed one in both directions. A downgrade also
            // overwrites it, but by the check below it sends no install event.
            if (versionCode != saveVersion) {
                putIntPref(context, KEY_INSTALL, versionCode);
            }
        }
        lastActiveTime = getLongPref(context, ACTIVE_TIME_KEY, 0);
        statSessionId = getStringPref(context, KEY_SESSION_ID, null);
        // Example: stored 5 and current 6 sends tb_install with at = "1". A fresh install sends at
        // = "2". Stored 6 and current 6 sends nothing.
        if (saveVersion == 0 || versionCode > saveVersion) {
            reportInstall(context);
        }
        // Runs on every initStats call. The fixed request code and FLAG_UPDATE_CURRENT yield the
        // same PendingIntent, so AlarmManager replaces the earlier repeating alarm rather than
        // adding a second one.
        scheduleAlarm(context);
    }

    private static void scheduleAlarm(Context context) {
        AlarmManager am =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent =
                new Intent(context, AlarmReceiver.class);
        intent.setAction(ACTION_ACTIVITY);
        PendingIntent pIntent = PendingIntent
                .getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (am != null) {
            // The first trigger is at the current time, then roughly every 1000*60*30 = 1,800,000
            // ms (30 minutes). setInexactRepeating lets the system shift and batch these, and
            // RTC_WAKEUP wakes the device.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 
                    1000L * 60 * 30, pIntent);
        }
    }

    public static void reportInstall(Context context) {
        Bundle params = new Bundle();
        // Sends sessionState, not installState. After initStats that is "2" on a fresh install and
        // "1" on an upgrade.
        params.putString(fields.installType, String.valueOf(sessionState));
        sendEvent(Events.installEvent, params);
    }

    public static void reportInstallCount(int installCount){
        Bundle params = new Bundle();
        params.putString(fields.installCount, String.valueOf(installCount));
        sendEvent(Events.installEvent, params);
    }

    public static void reportStart (int mode) { /* open mode */
        Bundle params = new Bundle();
        params.putString(fields.startMode, String.valueOf(mode));
        // statSessionId is only read from preferences in initStats and is never written by this
        // class, so it may be null here; the key is then stored with a null value.
        params.putString(fields.sessionId, statSessionId);
        sendEvent(Events.startEvent, params);
    }

    public static void reportActivity (Context context) {
        long lastReportActiveTime = lastActiveTime;
        // 1000*60*60*24 = 86,400,000 ms, which fits in an int. Example: with the last report at T,
        // a call at T + 23 h returns early and a call at T + 25 h reports.
        if ((System.currentTimeMillis() - lastReportActiveTime) < (1000 * 60 * 60 * 24)) {
            return;
        }
        // The timestamp is saved in memory and in preferences before sendEvent. The 24-hour window
        // is therefore used up even when consent is missing and the event is dropped.
        lastActiveTime = System.currentTimeMillis();
        putLongPref(context, ACTIVE_TIME_KEY, lastActiveTime);
        Bundle params = new Bundle();
        params.putString(fields.displayDensity, String.valueOf(DisplayUtil.getDensityDpi(context)));
        params.putString(fields.ramSize, String.valueOf(SystemUtils.getRamSize(context)));
        // Booleans are sent as strings: SD card present is "1" and absent is "0", rooted is "1"
        // and not rooted is "2".
        params.putString(fields.sdCardAvailable,
                SystemUtils.hasSdCard(context) ? "1" : "0");
        params.putString(fields.osVersion,
                String.valueOf(SystemUtils.getLanguage()));
        params.putString(fields.systemInfo,
                String.valueOf(SystemUtils.getSdkInt()));
        params.putString(fields.cpuInfo, SystemUtils.getCountry());
        params.putString(fields.sdkBuild, String.valueOf(SystemUtils.getLanguage()));
        params.putString(fields.rootStatus, SystemUtils.isRooted() ? "1" : "2");
        sendEvent(Events.activityEvent, params);
    }

    public static void reportClick(final int action) {
        Bundle params = new Bundle();
        params.putString(fields.clickAction, String.valueOf(action));
        sendEvent(Events.clickEvent, params);
    }
    
    /**
     * Passes a null Bundle, unlike sendEventWithHashMap, which always passes one.
     */
    public static void logEvent(final String eventName) {
        sendEvent(eventName, null);
    }

    public static void logEventWithBundle(final String eventName, final Bundle bundle) {
        sendEvent(eventName, bundle);
    }

    public static void reportLaunch (int launchEvent, long startTime) {
        Bundle params = new Bundle();
        params.putString(fields.launchEventType, String.valueOf(launchEvent));  /* event type */
        params.putString(fields.startTime, String.valueOf(startTime));  /* launch time MS */
        params.putString(fields.sessionId, statSessionId);
        sendEvent(Events.startEvent, params);
    }

    /**
     * Consent gate for every Bundle-based method above. Without confirmation the event is dropped,
     * not queued.
     */
    public static void sendEvent(String event, Bundle params) {
        if (GDPRUtil.isGdprConfirmed()) {
            FAStats.logEvent(event,params);
        }
    }

    public static void logEventWithMap(final String eventName, ArrayMap paramMap) {
        if (GDPRUtil.isGdprConfirmed()) {
            NLog.debug(TAG, "eventName is :%s", eventName);
            Bundle params = null;
            if(paramMap != null) {
                params = new Bundle();
                // Each entry of the raw ArrayMap is read as a String pair, so keys and values must
                // be Strings. A null map leaves params null.
                for (HashMap.Entry<String, String> entry : (Set<Map.Entry<String, String>>)paramMap.entrySet()) {
                    params.putString(entry.getKey(), entry.getValue());
                }
            }
            FAStats.logEvent(eventName, params);
        }
    }

    /**
     * Goes through logEventWithHashMap to sendEventWithHashMap with a null map.
     */
    public static void logEventName(String eventName) {
        logEventWithHashMap(eventName, null);
    }

    public static void logEventWithHashMap(String eventName, HashMap<String, String> paramMap) {
        sendEventWithHashMap(eventName, paramMap);
    }

    public static void sendEventWithHashMap(String event, HashMap<String, String> param) {
        if (GDPRUtil.isGdprConfirmed()) {
            NLog.debug(TAG, "eventName is :%s", event);
            // StatisticsSdk gets the original map, which may be null. FAStats gets a Bundle copy,
            // which is empty when the map is null.
            StatisticsSdk.onEvent(event, param);
            Bundle params = new Bundle();
            if(param != null) {
                for (HashMap.Entry<String, String> entry : param.entrySet()) {
                    params.putString(entry.getKey(), entry.getValue());
                }
            }
            FAStats.logEvent(event, params);
        }
    }
}
