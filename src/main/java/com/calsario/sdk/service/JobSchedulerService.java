/*
 * Runs periodic uploads through JobScheduler. schedule replaces any job with the given id by a
 * periodic job of about two hours (about 15 minutes in debug) that needs any network. For
 * JOB_ID_UPLOAD, onStartJob uploads only when the stored last-upload time is at least the upload
 * interval ago.
 */
package com.calsario.sdk.service;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.calsario.sdk.StatisticsSdk;
import com.calsario.sdk.tools.SPUtils;
import com.calsario.sdk.tools.ThreadManager;

/**
 * 用JobService定时上报
 */
@SuppressLint("all")
public class JobSchedulerService extends JobService {
    public static final int JOB_ID_UPLOAD = 0;
    public static final long UPLOAD_INTERVAL_MILLIS = 1000 * 60 * 120; // 正常配置的两小时间隔
    public static final long ALARM_INTERVAL_MILLIS = (UPLOAD_INTERVAL_MILLIS + 1000 * 60); // 闹钟偏差一分钟
    public static final long DEBUG_UPLOAD_INTERVAL_MILLIS = 1000 * 60 * 15; // 每15分钟上报一次
    /**
     * 910,000 ms, just above JobScheduler's 15-minute minimum period.
     */
    public static final long DEBUG_ALARM_INTERVAL_MILLIS = (DEBUG_UPLOAD_INTERVAL_MILLIS + 1000 * 10); // 闹钟偏差10s

    /**
     * 设置JobScheduler
     */
    public static void schedule(final Context context, final int jobId) {

        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduler.cancel(jobId);

                long setInterval = (StatisticsSdk.isDebug ? DEBUG_ALARM_INTERVAL_MILLIS : ALARM_INTERVAL_MILLIS);
                // Linear backoff starting at 50 ms; NETWORK_TYPE_ANY makes the job wait for a
                // network, so onStartJob does no network check of its own.
                scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, JobSchedulerService.class))
                        .setPeriodic(setInterval)
                        .setBackoffCriteria(50, JobInfo.BACKOFF_POLICY_LINEAR)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .build());
            }
        });
    }

    /**
     * 取消所有JobService
     */
    public static void cancelAll() {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                JobScheduler scheduler = (JobScheduler) StatisticsSdk.appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Cancels every job this app has scheduled, not only JOB_ID_UPLOAD.
                scheduler.cancelAll();
            }
        });
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        switch (params.getJobId()) {
            case JOB_ID_UPLOAD:
                // A missing stamp reads as -1, so the first run is always due.
                long previous = SPUtils.getValue(this, SPUtils.uploadLastTimeKey, -1L);
                long intervalTime = (StatisticsSdk.isDebug ? DEBUG_UPLOAD_INTERVAL_MILLIS : UPLOAD_INTERVAL_MILLIS);
                if (System.currentTimeMillis() - previous < intervalTime) {
                    // False ends this run at once; the periodic job stays scheduled.
                    return false;
                }
                UploadJob.upload(this, this, params, true);
                break;
            default:
                return false;
        }
        // True keeps the job counted as running after this method returns; the service and params
        // are passed to UploadJob along with the upload.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a stopped run is not rescheduled; the job runs again at its next period.
        return false;
    }

}
