/*
 * Application class that runs one-time startup in onCreate: logging setup, the GlobalContext
 * directory tree, crash reporting and networking, then the push and analytics SDKs, which start
 * only when GDPR consent has been recorded. StatisticsSdk.init runs in both cases, but setEnable
 * is called only after consent. In the main process only, it wires a CuteLifecycleDelegate to a
 * UIActivityStatHelper registered for activity lifecycle callbacks, so that moves between
 * foreground and background get reported.
 */
package com.meltavia.android.browser.web.app;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.app.UIActivityStatHelper;
import com.zalvilor.android.browser.util.GDPRUtil;
import com.calsario.sdk.StatisticsSdk;
import com.tcl.mibc.common.library.TCommon;
import com.tcl.mibc.library.TclPusher;
import com.tcl.mibc.library.utils.ContextUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.briteria.framework.log.NLog;
import com.briteria.framework.network.NetworkHelper;

public class Browser extends Application {

    private static final String TAG = "Browser";

    private boolean privacyAgreed;

    @Override
    public void onCreate() {
        super.onCreate();
        // This hook is empty and runs first, before logging is configured.
        preInit();
        configureLog();
        // GlobalContext.init returns false if the directory manager fails to set up, but that
        // result is ignored here, so startup goes on.
        GlobalContext.init(this);
        initCrashReport();
        NetworkHelper.getInstance().init(this);
        // Consent is read once per process start and kept in privacyAgreed.
        privacyAgreed = GDPRUtil.isGdprConfirmed();
        if (privacyAgreed) {
            TclPusher.init(getApplicationContext());
            OALogger.init(getApplicationContext());
            // privacyAgreed is always true inside this branch, so this call enables statistics;
            // without consent, setEnable is not called in this method.
            StatisticsSdk.setEnable(privacyAgreed);
        }
        StatisticsSdk.init(this);
        NLog.info(TAG, "agreePrivacy===" + privacyAgreed);
        if (!ContextUtils.isSecondaryProcess(this)) {
            CuteLifecycleDelegate delegate = new CuteLifecycleDelegate();
            UIActivityStatHelper statHelper = new UIActivityStatHelper(delegate);
            // The delegate needs the logger before its first enterBackground call, which reads
            // isUserLeaving.
            delegate.setLifecycleLogger(statHelper);
            registerActivityLifecycleCallbacks(statHelper);
        }
    }

    private void configureLog() {
        NLog.configure(false, Log.VERBOSE);
    }

    private void initCrashReport() {
        // Crash reports are tagged with the CHANNEL manifest meta-data and the TCommon UUID, each
        // only when it is non-empty.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        String channel = ContextUtils.getMetaData(this, "CHANNEL");
        if (!TextUtils.isEmpty(channel)) {
            strategy.setAppChannel(channel);
        }
        // The report delay is 20 * 1000 = 20000 ms.
        strategy.setAppReportDelay(20 * 1000);
        String uuid = TCommon.getUUID();
        if (!TextUtils.isEmpty(uuid)) {
            strategy.setDeviceID(uuid);
        }
        CrashReport.initCrashReport(this, "BUGLY_APP_ID", false, strategy);
        if (!TextUtils.isEmpty(uuid)) {
            CrashReport.setUserId(uuid);
        }
    }

    private void preInit() {
    }
}
