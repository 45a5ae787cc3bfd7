/*
 * Keeps install, activity-time and session state in a private SharedPreferences file and turns app
 * actions into analytics calls. init must run first: it records the version code, loads the saved
 * last-activity time and session id into static fields that later report methods read, reports an
 * install when the version is new or higher, schedules a repeating alarm and sets a channel user
 * property. Events passed as a Bundle or an ArrayMap go only to FAStats. Events passed as a
 * HashMap, including those from sendEvent(String) and logEvent, go to both StatisticsSdk and
 * FAStats.
 */
package com.zalvilor.android.browser.analytics.stat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.ArrayMap;

import com.zalvilor.android.browser.util.AppUtil;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.zalvilor.android.browser.util.GDPRUtil;
import com.zalvilor.android.browser.util.SystemUtils;
import com.calsario.sdk.StatisticsSdk;
import com.tcl.faext.FAStats;
import com.tcl.mibc.library.utils.ContextUtils;
import com.briteria.framework.log.NLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reports analytics events. sendEvent, reportEvent and logEvent send only when
 * GDPRUtil.isGdprConfirmed() is true.
 */
public class OALogger {
    private static final String TAG = "OALogger";

    /**
     * Set as the action on the repeating alarm's intent in scheduleActivityAlarm.
     */
    static final String ACTION_ACTIVITY = "action_activity";

    /**
     * All pref helpers below read and write this one private preferences file.
     */
    private static final String PREF_NAME = "cacheStatus";

    // 记录的安装版本号
    private static final String KEY_INSTALL = "install";

    /**
     * Read in init; no code in this class writes it, so sessionId stays null unless the key was
     * stored elsewhere.
     */
    private static final String KEY_SESSION_ID = "stat_session_id";

    static int getPrefInt(Context context, String pName, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return sp.getInt(pName, defaultValue);
    }

    static void putPrefInt(Context context, String pName, int pValue) {
        SharedPreferences mSP = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSP.edit();
        editor.putInt(pName, pValue);
        // apply writes to disk asynchronously; if it throws, commit retries the same edit
        // synchronously.
        try {
            editor.apply();
        } catch (Exception e) {
            editor.commit();
        }
    }

    static String getPrefString(Context context, String pName,
                                String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(pName, defaultValue);
    }

    static void putPrefString(Context context, String pName, String pValue) {
        SharedPreferences mSP = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSP.edit();
        editor.putString(pName, pValue);
        // Same apply-then-commit fallback as putPrefInt.
        try {
            editor.apply();
        } catch (Exception e) {
            editor.commit();
        }
    }

    static long getPrefLong(Context context, String pName, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return sp.getLong(pName, defaultValue);
    }

    static void putPrefLong(Context context, String pName, long pValue) {
        SharedPreferences mSP = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSP.edit();
        editor.putLong(pName, pValue);
        // Same apply-then-commit fallback as putPrefInt.
        try {
            editor.apply();
        } catch (Exception e) {
            editor.commit();
        }
    }

    /**
     * Holds the epoch milliseconds of the last tb_activity report; it is saved so the 24-hour
     * throttle in reportActivity carries over across restarts.
     */
    private static final String KEY_ACTIVE_TIME = "active_time";

    //安装类别  1-新装 2-更新装
    private static int installType = 1;

    //新装为2, 更新装为1, 上报为"at" 字段
    private static int installVersionFlag = 1;
    /**
     * Loaded from prefs in init; while it is 0, the first reportActivity call sends at once.
     */
    private static long lastActiveTime = 0;
    private static String sessionId;

    /**
     * Must run before the report methods, because they read installVersionFlag, lastActiveTime and
     * sessionId, which are set here.
     */
    public static void init(Context context) {
        int curVersion = AppUtil.getVersionCode(context);
        int recordVersion = getPrefInt(context, KEY_INSTALL, 0);
        if (recordVersion == 0) {
            installType = 1;
            installVersionFlag = 2;
            putPrefInt(context, KEY_INSTALL, curVersion);
        } else {
            installType = 2;
            installVersionFlag = 1;
            if (curVersion != recordVersion) {
                putPrefInt(context, KEY_INSTALL, curVersion);
            }
        }
        lastActiveTime = getPrefLong(context, KEY_ACTIVE_TIME, 0L);
        sessionId = getPrefString(context, KEY_SESSION_ID, null);

        // Worked cases: stored 0 and current 6 stores 6 and reports at=2; stored 5 and current 6
        // stores 6 and reports at=1; stored 6 and current 6 neither stores nor reports; stored 6
        // and current 5 stores 5 but does not report, because 5 is lower.
        if (recordVersion == 0 || curVersion > recordVersion) {
            reportInstallState(context);
        }

        scheduleActivityAlarm(context);

        reportChannel(context);
    }

    private static void scheduleActivityAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ACTION_ACTIVITY);
        // On every init the same request code and intent match the earlier PendingIntent, and
        // FLAG_UPDATE_CURRENT updates it in place, so setting the alarm again replaces the old
        // alarm rather than adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // getSystemService can return null; in that case no alarm is scheduled.
        if (alarmManager != null) {
            // The first trigger is now, then roughly every 1800 * 1000 =
            // 1,800,000 ms (30 minutes).
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    1800 * 1000L,
                    pi);
        }
    }

    /**
     * Reads installVersionFlag as set by init; before init runs, it is 1.
     */
    public static void reportInstallState(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString(Fields.fields.AT, String.valueOf(installVersionFlag));
        sendEvent("tb_install", bundle);
    }

    /**
     * Takes the code from the caller and reports it under ztp rather than at, using the same
     * tb_install event name as reportInstallState.
     */
    public static void reportInstall(int installType) {
        Bundle bundle = new Bundle();
        bundle.putString(Fields.fields.ZTP, String.valueOf(installType));
        sendEvent("tb_install", bundle);
    }

    /**
     * sessionId may be null; Bundle.putString accepts null and stores it as is.
     */
    public final static void reportStart(int startType) {
        Bundle bundle = new Bundle();
        bundle.putString(Fields.fields.OM, String.valueOf(startType));
        bundle.putString(Fields.fields.SID, sessionId);
        sendEvent("tb_start", bundle);
    }

    public final static void reportActivity(Context context) {
        // Throttles to one report per 1000 * 3600 * 24 = 86,400,000 ms (24 hours), a product that
        // fits in an int. A clock set backwards gives a negative difference, which also returns
        // early.
        if (System.currentTimeMillis() - lastActiveTime < 1000 * 3600 * 24)
            return;
        // The time is stored before sending, so a report that sendEvent suppresses on its consent
        // check still starts a new 24-hour window.
        lastActiveTime = System.currentTimeMillis();
        putPrefLong(context, KEY_ACTIVE_TIME, lastActiveTime);
        Bundle bundle = new Bundle();
        bundle.putString(Fields.fields.DP, String.valueOf(DisplayUtil.getDensityDpi(context)));
        bundle.putString(Fields.fields.RA, String.valueOf(SystemUtils.getRamSize(context)));
        // Flags are sent as strings: sd is 1 with an SD card and 0 without.
        bundle.putString(Fields.fields.SD, SystemUtils.hasSdCard(context) ? "1" : "0");
        bundle.putString(Fields.fields.SO, String.valueOf(SystemUtils.getLanguage()));
        bundle.putString(Fields.fields.SI, String.valueOf(SystemUtils.getSdkInt()));
        bundle.putString(Fields.fields.COUNTRY, SystemUtils.getCountry());
        bundle.putString(Fields.fields.SB, String.valueOf(SystemUtils.getLanguage()));
        // rt is 1 when rooted and 2 otherwise.
        bundle.putString(Fields.fields.RT, SystemUtils.isRooted() ? "1" : "2");
        sendEvent("tb_activity", bundle);
    }

    public final static void reportClick(int action) {
        Bundle bundle = new Bundle();
        bundle.putString(Fields.fields.ACTION, String.valueOf(action));
        sendEvent("tb_click", bundle);
    }

    public static void reportEvent(String event) {
        // The cast selects the Bundle overload, so this event goes only to FAStats, unlike
        // sendEvent(String).
        sendEvent(event, (Bundle) null);
    }

    public static void reportEvent(String event, Bundle bundle) {
        sendEvent(event, bundle);
    }

    /**
     * Same session tagging as reportStart, with the level under le and the time difference under
     * stt.
     */
    public final static void reportStartWithTime(int level, long timeDiff) {
        Bundle bundle = new Bundle();
        bundle.putString(Fields.fields.LE, String.valueOf(level));
        bundle.putString(Fields.fields.STT, String.valueOf(timeDiff));
        bundle.putString(Fields.fields.SID, sessionId);
        sendEvent("tb_start", bundle);
    }

    /**
     * Forwards to FAStats only; mapData may be null.
     */
    public static void sendEvent(String eventId, Bundle mapData) {
        if (GDPRUtil.isGdprConfirmed()) {
            FAStats.logEvent(eventId, mapData);
        }
    }

    /**
     * The raw ArrayMap's keys and values are each cast to String, so an entry that is not a String
     * throws ClassCastException. A null map gives a null bundle, and only FAStats receives the
     * event.
     */
    public static void reportEvent(String eventId, ArrayMap mapData) {
        if (GDPRUtil.isGdprConfirmed()) {
            NLog.debug(TAG, "eventName is :%s", eventId);
            Bundle bundle = null;
            if (mapData != null) {
                bundle = new Bundle();
                for (Map.Entry entry : (Set<Map.Entry>) mapData.entrySet()) {
                    bundle.putString((String) entry.getKey(), (String) entry.getValue());
                }
            }
            FAStats.logEvent(eventId, bundle);
        }
    }

    public static void sendEvent(String mEventId) {
        // Casting null to HashMap selects the HashMap overloads, which end in sendEvent(String,
        // HashMap) and so reach both SDKs.
        reportEvent(mEventId, (HashMap<String, String>) null);
    }

    public static void reportEvent(String mEventId, HashMap<String, String> mapData) {
        sendEvent(mEventId, mapData);
    }

    /**
     * logEvent, reportEvent with a HashMap and sendEvent(String) all end in sendEvent(String,
     * HashMap).
     */
    public static void logEvent(String mEventId) {
        sendEvent(mEventId);
    }

    public static void logEvent(String mEventId, HashMap<String, String> mapData) {
        sendEvent(mEventId, mapData);
    }

    /**
     * The map itself goes to StatisticsSdk and a Bundle copy of it goes to FAStats. A null map
     * gives a null bundle, and an empty map gives an empty bundle.
     */
    public static void sendEvent(String mEventId, HashMap<String, String> mapData) {
        if (GDPRUtil.isGdprConfirmed()) {
            NLog.debug(TAG, "eventName is :%s", mEventId);
            StatisticsSdk.onEvent(mEventId, mapData);
            Bundle bundle = null;
            if (mapData != null) {
                bundle = new Bundle();
                for (Map.Entry<String, String> entry : mapData.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            FAStats.logEvent(mEventId, bundle);
        }
    }


    private static void reportChannel(Context context) {
        // The value comes from ContextUtils.getMetaData for the CHANNEL key and is set on every
        // init.
        FAStats.setUserProperty("CHANNEL", ContextUtils.getMetaData(context, "CHANNEL"));
    }

}
