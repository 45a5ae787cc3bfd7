/*
 * Application entry point that sets up process-wide services in onCreate in a fixed order.
 * Logging, the GlobalContext storage directories, crash reporting, networking and the cookie sync
 * manager come first. The statistics SDK is initialised in every case, but push, OALogger and
 * statistics enabling happen only when GDPR consent is already confirmed. In the main process it
 * then wires a CuteLifecycleDelegate and a UIActivityStatHelper together as the activity lifecycle
 * callbacks and increments a persisted start counter. Each process finally cancels the
 * clean-history alarm.
 */
package com.zalvilor.android.browser.app;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.util.GDPRUtil;
import com.zalvilor.android.browser.util.NotificationUtils;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.calsario.sdk.StatisticsSdk;
import com.tcl.mibc.common.library.TCommon;
import com.tcl.mibc.library.TclPusher;
import com.tcl.mibc.library.utils.ContextUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.briteria.framework.log.NLog;
import com.briteria.framework.network.NetworkHelper;

public class Browser extends Application {
    private static final String TAG = "Browser";
    /**
     * Consent state read once in onCreate; it decides whether the consent-gated services start.
     */
    private boolean privacyAgreed;
    public static final String appStartCountKey = "app_start_count";
    public static boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        initEmpty();
        configureLogger();
        GlobalContext.init(this);
        initCrashReport();
        NetworkHelper.getInstance().init(this);
        CookieSyncManager.createInstance(getApplicationContext());
        // Consent is read only here, so onCreate starts the gated services only if consent already
        // exists when the process starts.
        privacyAgreed = GDPRUtil.isGdprConfirmed();
        StatisticsSdk.init(this);
        if (privacyAgreed) {
            TclPusher.init(getApplicationContext());
            OALogger.init(getApplicationContext());
            StatisticsSdk.setEnable(privacyAgreed);
        }

        NLog.info(TAG+"1","agreePrivacy==="+privacyAgreed);
        NLog.info(TAG+"1","is selected==="+GDPRUtil.isGdprNotAnswered());

        if (!ContextUtils.isSecondaryProcess(this)) {
            // The delegate needs the logger to ask isUserLeaving on background transitions, so the
            // two are linked both ways; only the logger, built with the delegate, is registered
            // for callbacks.
            CuteLifecycleDelegate lifecycleDelegate = new CuteLifecycleDelegate();
            UIActivityStatHelper logger = new UIActivityStatHelper(lifecycleDelegate);
            lifecycleDelegate.setLifecycleLogger(logger);
            registerActivityLifecycleCallbacks(logger);
        }
        // Only the main process counts an app start; push and other secondary processes don't.
        if (!ContextUtils.isSecondaryProcess(this)) {
            // A missing key reads as 0, so the first main-process launch stores 1, the next 2, and
            // so on.
            SharedPreferencesUtils.putInt(appStartCountKey,
                    SharedPreferencesUtils.getInt(appStartCountKey,
                            0) + 1);
        }
        // Runs in every process, including the secondary ones skipped above.
        NotificationUtils.cancelCleanHistoryAlarm(this);
    }

    private void configureLogger() {
        NLog.configure(false, Log.VERBOSE);
    }

    /**
     * Builds a Bugly user strategy. The CHANNEL manifest meta-data and the TCommon UUID are
     * applied only when non-empty, and reports are delayed by 20000 ms (20 s). After init the same
     * UUID is also set as the user id.
     */
    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        String channelId = ContextUtils.getMetaData(this,
                "CHANNEL");
        if (!TextUtils.isEmpty(channelId)) {
            strategy.setAppChannel(channelId);
        }
        strategy.setAppReportDelay(20000);
        String uuid = TCommon.getUUID();
        if (!TextUtils.isEmpty(uuid)) {
            strategy.setDeviceID(uuid);
        }
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
        if (!TextUtils.isEmpty(uuid)) {
            CrashReport.setUserId(uuid);
        }
    }

    private void initEmpty() {
    }
}
