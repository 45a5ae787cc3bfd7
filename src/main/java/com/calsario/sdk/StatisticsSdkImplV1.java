/*
 * Records sessions and custom events in a local event store and triggers an upload once the stored
 * size reaches a configurable threshold. One shared instance, created through a holder class,
 * tracks foreground state with an atomic flag plus the session start time. Store work is posted
 * through ThreadManager so callers return at once. Both save paths serialize an EventBean with
 * Gson, insert it with its timestamp, and compare the returned byte count with the
 * cloud-configured threshold.
 */
package com.calsario.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.calsario.sdk.api.IStatisticsSdk;
import com.calsario.sdk.db.EventsDB;
import com.calsario.sdk.model.AttrBean;
import com.calsario.sdk.model.EventBean;
import com.calsario.sdk.service.CloudService;
import com.calsario.sdk.service.UploadJob;
import com.calsario.sdk.tools.LogUtils;
import com.calsario.sdk.tools.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatisticsSdkImplV1 implements IStatisticsSdk {

    /**
     * Start of the current session; written only when resumed changes from false to true.
     */
    private long startTime = 0;
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";

    /**
     * Pairs foreground and background calls: repeated onForeground keeps the first start time, and
     * onBackground without a prior onForeground saves nothing.
     */
    private AtomicBoolean resumed = new AtomicBoolean(false);

    public static StatisticsSdkImplV1 getInstance() {
        return StatisticsHandlerHodler.INSTANCE;
    }

    /**
     * Advanced only inside the debug log line, so it counts only inserts made while isDebug is
     * true.
     */
    private static int insertCount = 0;

    private StatisticsSdkImplV1() {

    }

    @Override
    public void onForeground(Context context) {
        if (resumed.compareAndSet(false, true)) {
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onBackground(final Context context) {
        if (resumed.compareAndSet(true, false)) {
            // Taken now: the next foreground may set a new start before the save runs.
            final long sessionStart = startTime;
            ThreadManager.post(new Runnable() {
                @Override
                public void run() {
                    saveSession(context, sessionStart);
                }
            });
        }

    }

    @Override
    public void recordEvent(final String id, final HashMap<String, String> param) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                saveEvent(id, param);
            }
        });
    }

    private void saveSession(Context context, long startTime) {
        List<AttrBean> attr = new ArrayList<>();
        attr.add(new AttrBean(START_TIME, String.valueOf(startTime)));
        attr.add(new AttrBean(END_TIME, String.valueOf(System.currentTimeMillis())));
        // The event id is the simple class name of the given context, and end_time is taken when
        // the save runs, not when onBackground was called.
        EventBean eventBean = new EventBean(context.getClass().getSimpleName(), String.valueOf(startTime), attr);

        EventsDB.EventBeansByAddWapper eventBeansByAddWapper = EventsDB.getInstance().insertEvent(new Gson().toJson(eventBean), startTime);
        // The threshold comes from cloud config as a string; a value that fails to parse leaves
        // the 40960-byte (40 KiB) default.
        String size = CloudService.getConfig(context, CloudService.KEY_UPLOAD_SIZE_THRESHOLD, "40960");
        long threshold = 40960;
        try {
            threshold = Long.parseLong(size);
        } catch (Exception e) {

        }
        // Reaching the threshold, for example 40960 >= 40960, starts an upload at once instead of
        // waiting for the scheduled job.
        if (eventBeansByAddWapper.bytes >= threshold) {
            UploadJob.upload(context.getApplicationContext(), null, null, true);
            if (StatisticsSdk.isDebug) {
                LogUtils.debug("statistics sdk events 大于 " + threshold + " 开始触发上传");
            }
        }

    }

    private void saveEvent(String id, HashMap<String, String> map) {
        List<AttrBean> attr = new ArrayList<>();
        // A null map gives an event with no attributes.
        if (map == null) {
        } else {
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                attr.add(new AttrBean((String) entry.getKey(), (String) entry.getValue()));
            }
        }
        long now = System.currentTimeMillis();

        EventBean eventBean = new EventBean(id, String.valueOf(now), attr);
        String json = new Gson().toJson(eventBean);

        EventsDB.EventBeansByAddWapper eventBeansByAddWapper = EventsDB.getInstance().insertEvent(json, now);
        // Uses the static appContext, so this path depends on StatisticsSdk.init having run.
        String size = CloudService.getConfig(StatisticsSdk.appContext, CloudService.KEY_UPLOAD_SIZE_THRESHOLD, "40960");
        long threshold = 40960;
        try {
            threshold = Long.parseLong(size);
        } catch (Exception e) {

        }
        if (eventBeansByAddWapper.bytes >= threshold) {
            UploadJob.upload(StatisticsSdk.appContext, null, null, true);
            if (StatisticsSdk.isDebug) {
                LogUtils.debug("statistics sdk events 大于 " + threshold + " 开始触发上传");
            }
        }

        if (StatisticsSdk.isDebug)
            LogUtils.debug("statistics sdk events insert count" + (++insertCount) + " json :" + json);
    }

    /**
     * INSTANCE is built when the holder class is first initialized, which the JVM does once, so
     * getInstance always returns the same object.
     */
    public static class StatisticsHandlerHodler {
        static StatisticsSdkImplV1 INSTANCE = new StatisticsSdkImplV1();
    }
}
