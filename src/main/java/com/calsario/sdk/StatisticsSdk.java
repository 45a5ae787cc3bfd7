/*
 * Gates an Android analytics SDK behind an enable switch and wires Activity lifecycle events into
 * session tracking and daily heartbeats. init stores the application context and debug flag once.
 * setEnable must follow, because each event and lifecycle path returns early while appContext is
 * null or the status is not Enable. Enabling registers lifecycle callbacks and starts periodic
 * upload scheduling; disabling reverses both and posts a one-time refusal event. While enabled, a
 * resume reports a foreground heartbeat at most once per 24 hours, cancels the background
 * heartbeat alarm and starts a session; a pause ends the session and may schedule a background
 * heartbeat.
 */
package com.calsario.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.UiThread;

import com.calsario.sdk.model.EventBean;
import com.calsario.sdk.service.BackgroundAliveBroadcast;
import com.calsario.sdk.service.JobSchedulerCompat;
import com.calsario.sdk.service.JobSchedulerService;
import com.calsario.sdk.service.UploadJob;
import com.calsario.sdk.tools.SPUtils;
import com.calsario.sdk.tools.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatisticsSdk {
    /**
     * Set in init from the host app's FLAG_DEBUGGABLE bit, not from BuildConfig; it gates debug
     * logging in StatisticsSdkImplV1.
     */
    public static boolean isDebug;
    /**
     * Application context, null until init succeeds; setEnable, onEvent and the lifecycle
     * callbacks treat null as not initialized and do nothing.
     */
    public static Context appContext;
    /**
     * 标识是否被初始化 init()
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * None means no setEnable call has taken effect yet, so the first call is applied whichever
     * value it carries.
     */
    public enum EnableStatu {None, Enable, UnEnable}

    /**
     * 标识是否被启用
     */
    private static EnableStatu enableStatus = EnableStatu.None;
    /**
     * Kept so unregisterCallbacks can remove the exact instance that was registered; each enable
     * creates a new one.
     */
    public static ActivityLifecycleCallbacksAdpter lifecycleCallbacks;

    public static void init(Context applicaionContext) {

        // compareAndSet lets only the first init call do any work; later calls are ignored even if
        // they pass a different context.
        if (initialized.compareAndSet(false, true)) {
            if (applicaionContext == null || (appContext = applicaionContext.getApplicationContext()) == null)
                throw new IllegalArgumentException("Context is not allowed to be null");
            isDebug = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

    }


    @UiThread
    public static void setEnable(final boolean enable) {
        if (appContext == null) {
            return;
        }
        // The state change runs through ThreadManager, so enableStatus may not be updated yet when
        // setEnable returns.
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                applyEnable(enable);
            }
        });
    }

    /**
     * Applies only real transitions: from None either value proceeds, otherwise only the opposite
     * of the current status proceeds, so calling setEnable(true) twice does not register the
     * callbacks twice.
     */
    private static void applyEnable(boolean enable) {
        if (enableStatus == EnableStatu.None) {

        } else if ((enable ? (enableStatus == EnableStatu.UnEnable) : (enableStatus == EnableStatu.Enable))) {

        } else {
            return;
        }

        if (enable) {
            enableStatus = EnableStatu.Enable;
            registerCallbacks();
        } else {
            enableStatus = EnableStatu.UnEnable;
            unregisterCallbacks();
        }


    }

    /**
     * 只有当前SDK是enable状态，事件才会被记录
     */
    public static void onEvent(String id, HashMap<String, String> attribute) {
        if (appContext == null) {
            return;
        }
        // Events sent before setEnable(true) takes effect, or after disabling, are dropped rather
        // than queued.
        if (enableStatus != EnableStatu.Enable) {
            return;
        }
        StatisticsSdkImplV1.getInstance().recordEvent(id, attribute);
    }


    private static void registerCallbacks() {
        lifecycleCallbacks = new ActivityLifecycleCallbacksAdpter() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (appContext == null) {
                    return;
                }
                if (enableStatus != EnableStatu.Enable) {
                    return;
                }
                uploadForegroundAlive(activity.getApplication());
                // Returning to the foreground cancels the background heartbeat alarm that a
                // previous pause may have scheduled.
                cancelBackgroundAlive(activity.getApplication());

                StatisticsSdkImplV1.getInstance().onForeground(activity.getApplication());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (appContext == null) {
                    return;
                }
                if (enableStatus != EnableStatu.Enable) {
                    return;
                }

                // The session is closed before the background heartbeat check; only a pause that
                // follows a resume actually saves a session.
                StatisticsSdkImplV1.getInstance().onBackground(activity.getApplication());
                checkBackgroundAlive(activity.getApplication());
            }
        };

        ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        startJobScheduler();
        // Re-arms the refusal flag, so the next disable sends one refuse_to_collect_data event.
        SPUtils.putValue(appContext, SPUtils.uploadRejectFirstKey, true);

    }

    private static void unregisterCallbacks() {
        // Periodic uploads stop first; the refusal notice then goes straight through UploadJob
        // rather than through the scheduler.
        stopJobScheduler();

        if (appContext instanceof Application) {
            if (lifecycleCallbacks != null)
                ((Application) appContext).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }

        uploadRejectNotice(appContext);

    }


    private static void startJobScheduler() {
        // API 21 and above schedule uploads through JobSchedulerService; older devices fall back
        // to an alarm from JobSchedulerCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobSchedulerService.schedule(appContext, JobSchedulerService.JOB_ID_UPLOAD);
        } else {
            JobSchedulerCompat.scheduleUploadAlarm(appContext);
        }
    }

    private static void stopJobScheduler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobSchedulerService.cancelAll();
        } else {
            JobSchedulerCompat.cancelUploadAlarm(appContext);
        }

    }

    /**
     * 对于用户当天第一次打开应用上报一次心跳
     */
    private static void uploadForegroundAlive(final Context context) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                long last_time = SPUtils.getValue(context, SPUtils.activeForegroundKey, 0L);
                // 86400000 ms is 24 hours; with no stored time the default 0 makes the first
                // resume report, since any current epoch time minus 0 exceeds it.
                if ((now - last_time) > 86400000L) {
                    // The time is stored before uploading, so a failed upload is not retried on
                    // the next resume; the failure path instead queues the heartbeat as an
                    // ordinary event.
                    SPUtils.putValue(context, SPUtils.activeForegroundKey, now);
                    final ArrayList<EventBean> eventBeanList = new ArrayList<>();
                    eventBeanList.add(new EventBean("foreground_alive", String.valueOf(now), new ArrayList<>()));
                    UploadJob.uploadEvents(context, null, null, true, eventBeanList,
                            new UploadJob.UploadListener() {
                                @Override
                                public void onResult(boolean successful) {
                                    if (!successful) {
                                        //上传失败，记录事件以便稍后上传
                                        StatisticsSdkImplV1.getInstance().recordEvent("foreground_alive", null);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * 首次关闭统计时上报一次拒绝收集数据事件
     */
    private static void uploadRejectNotice(final Context context) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                // Defaults to true, so a disable with no earlier enable also sends the notice
                // once.
                boolean isFirst = SPUtils.getValue(appContext, SPUtils.uploadRejectFirstKey, true);
                if (isFirst) {
                    // Cleared before the upload, so the notice is sent at most once per enable and
                    // disable cycle even if the upload fails.
                    SPUtils.putValue(appContext, SPUtils.uploadRejectFirstKey, false);
                    final ArrayList<EventBean> eventBeanList = new ArrayList<>();
                    eventBeanList.add(new EventBean("refuse_to_collect_data", String.valueOf(System.currentTimeMillis()), new ArrayList<>()));
                    UploadJob.uploadEvents(context, null, null, false, eventBeanList, null);
                }
            }
        });
    }

    /**
     * 距上次后台心跳超过一天时，安排后台心跳
     */
    private static void checkBackgroundAlive(final Context context) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                long last_time = SPUtils.getValue(context, SPUtils.activeBackgroundKey, 0L);

                // Nothing here writes activeBackgroundKey, so each pause schedules again while the
                // stored time stays more than a day old.
                if ((now - last_time) > 86400000L) {
                    BackgroundAliveBroadcast.scheduleAlive(context);
                }
            }
        });
    }

    /**
     * 取消后台心跳
     */
    private static void cancelBackgroundAlive(final Context context) {
        BackgroundAliveBroadcast.cancelAlarm(context);
    }

    /**
     * Gives empty bodies to the unused callbacks, leaving only resume and pause for the anonymous
     * subclass in registerCallbacks.
     */
    private static abstract class ActivityLifecycleCallbacksAdpter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public abstract void onActivityResumed(Activity activity);

        @Override
        public abstract void onActivityPaused(Activity activity);

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

    }
}
