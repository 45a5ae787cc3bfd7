/*
 * Sends events to the statistics server in two ways. upload drains the EventsDB store in batches
 * of UPLOAD_SIZE_LIMIT on a new thread, and uploadEvents posts a given list on the calling thread.
 * Both go through post, which builds a fresh CommomFieldBean header and writes it with the events
 * as one JSON body. A post succeeds only on a 2xx reply whose body parses to a successful
 * ResponeBean. On every path, a JobService that started the work is told it finished, without a
 * reschedule.
 */
package com.calsario.sdk.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.briteria.framework.network.HostNameResolver;
import com.calsario.sdk.StatisticsSdk;
import com.calsario.sdk.db.EventsDB;
import com.calsario.sdk.model.CommomFieldBean;
import com.calsario.sdk.model.EventBean;
import com.calsario.sdk.model.ResponeBean;
import com.calsario.sdk.model.StatisticsBean;
import com.calsario.sdk.tools.LogUtils;
import com.calsario.sdk.tools.SPUtils;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Posts events with the CommomFieldBean header to the statistics server: the stored events in
 * batches (upload), or a given list at once (uploadEvents). Network work never runs on the
 * caller's thread when that may be the main thread.
 */
public class UploadJob {
    public static final String TEST_UPLOAD_URL = "http://platform-test.statistics.example/api/v1/events";
    public static final String UPLOAD_URL = "http://platform.statistics.example/api/v1/events";

    /**
     * Shared by all callers in the process; it keeps two batch loops from sending and deleting the
     * same rows.
     */
    private static final AtomicBoolean isUploading = new AtomicBoolean(false);

    public interface UploadListener {
        void onResult(boolean successful);
    }

    /**
     * Uploads the stored events batch by batch on a worker thread, deleting each batch the server
     * accepts, until none are left or a batch fails. A call made while an upload runs is dropped.
     * testNetwork: skip the upload when no network is up. The job, if any, is always finished.
     */
    public static void upload(final Context context, final JobService jobService, final JobParameters params,
                              final boolean testNetwork) {
        // compareAndSet claims the flag atomically, so of two concurrent calls exactly one
        // proceeds, and the other still finishes its job.
        if (!isUploading.compareAndSet(false, true)) {
            if (jobService != null) {
                jobService.jobFinished(params, false);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returning here still runs the finally block, which clears the flag and
                    // finishes the job.
                    if (testNetwork && !JobSchedulerCompat.isNetworkAvailable(context)) {
                        return;
                    }
                    EventsDB.EventBeansByGetWapper batch;
                    // The loop stops on an empty batch or the first failed post, and a failed
                    // batch stays stored for the next run. With a limit of 100, for example, 250
                    // stored events take three posts when all succeed.
                    while (!(batch = EventsDB.getInstance().queryEvents(CloudService.UPLOAD_SIZE_LIMIT)).events.isEmpty()
                            && post(context, batch.events)) {
                        // Deletes up to the batch's time, so the next query returns the following
                        // batch. The delete must come after a successful post, or events that
                        // failed to send would be lost.
                        EventsDB.getInstance().deleteEventsBefore(batch.time);
                        // Recorded after each successful batch, not once at the end.
                        SPUtils.putValue(context, SPUtils.uploadLastTimeKey, System.currentTimeMillis());
                    }
                } finally {
                    // Cleared before jobFinished, even when an exception escapes, so a new upload
                    // can start as soon as this one reports done.
                    isUploading.set(false);
                    if (jobService != null) {
                        jobService.jobFinished(params, false);
                    }
                }
            }
        }, "statistics upload").start();
    }

    /**
     * Posts the given events at once, on the calling thread (its callers run on the ThreadManager
     * thread), and reports the outcome to the listener.
     */
    public static void uploadEvents(Context context, JobService jobService, JobParameters params, boolean testNetwork,
                                    List<EventBean> events, UploadListener listener) {
        // Short-circuits: with testNetwork set and no network available, post is skipped and the
        // listener gets false.
        boolean successful = (!testNetwork || JobSchedulerCompat.isNetworkAvailable(context)) && post(context, events);
        if (listener != null) {
            listener.onResult(successful);
        }
        if (jobService != null) {
            jobService.jobFinished(params, false);
        }
    }

    private static boolean post(Context context, List<EventBean> events) {
        HttpURLConnection connection = null;
        try {
            // Picks the test endpoint when StatisticsSdk.isDebug is set, then lets
            // HostNameResolver redirect the host.
            String url = HostNameResolver.resolve(StatisticsSdk.isDebug ? TEST_UPLOAD_URL : UPLOAD_URL);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Five-second connect and read limits; a timeout throws and the catch reports it as a
            // failure.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // The body is UTF-8 to match the Content-Type. Closing the stream finishes the request
            // body before the response code is read.
            out.write(new Gson().toJson(new StatisticsBean(new CommomFieldBean(context), events)).getBytes("UTF-8"));
            out.close();
            // Integer division tests for 2xx: 204/100 is 2, and 302/100 is 3.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            ResponeBean respone = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"),
                    ResponeBean.class);
            // An empty body parses to null. Null, or a ResponeBean whose isSuccess is false,
            // counts as failure, so the caller keeps the batch.
            return respone != null && respone.isSuccess();
        } catch (Exception e) {
            LogUtils.warn("statistics sdk upload failed", e);
            return false;
        } finally {
            if (connection != null) {
                // disconnect runs on every path, including early returns and exceptions.
                connection.disconnect();
            }
        }
    }
}
