/*
 * Runs the statistics SDK against a local HTTP server that is started for each test. The server
 * answers configuration requests with an upload-size threshold and records the body of every
 * events upload. Each test resets the SDK's static state, initializes and enables it again, and
 * then drives it through the logger, the database, the upload job, the compat alarm receiver or
 * the activity lifecycle. It then checks stored rows, upload bodies and the saved last-upload
 * time. Work posted to the SDK's thread is awaited with drain, and network results are awaited by
 * polling with waitFor. The server's replies depend on the volatile fields fail, threshold and
 * gate, which tests change while server threads read them.
 */
package com.calsario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobParameters;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calsario.sdk.db.EventsDB;
import com.calsario.sdk.model.AttrBean;
import com.calsario.sdk.model.EventBean;
import com.calsario.sdk.service.BackgroundAliveBroadcast;
import com.calsario.sdk.service.CloudService;
import com.calsario.sdk.service.JobSchedulerCompat;
import com.calsario.sdk.service.JobSchedulerService;
import com.calsario.sdk.service.UploadJob;
import com.calsario.sdk.tools.SPUtils;
import com.calsario.sdk.tools.ThreadManager;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.zalvilor.android.browser.analytics.stat.AlarmReceiver;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.util.GDPRUtil;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The statistics jobs against an in-test statistics server: app events stored with consent, the
 * upload from the threshold, the job and the compat alarm, the events sent directly, and the
 * analytics logger's activity alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsSdkTest {
    /**
     * Bodies of every events request, in arrival order; a copy-on-write list because the server's
     * pool threads add to it while the test thread reads it.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    /**
     * When true, an events reply carries msg ERROR instead of OK, which the tests expect the SDK
     * to treat as a failed upload that keeps its rows.
     */
    private volatile boolean fail;
    /**
     * Threshold value put into every configuration reply; a test lowers it to "1" so that the
     * second stored event triggers an upload.
     */
    private volatile String threshold = "40960";
    /**
     * When set, each events request blocks on this latch before recording its body and replying,
     * so a test can hold an upload in flight.
     */
    private volatile CountDownLatch gate;
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the port actually bound is read back after
        // start to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context serves every path under /api/v1/: any path but /api/v1/events gets the
        // configuration reply, while events requests get the msg and body_size reply.
        server.createContext("/api/v1/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = "{\"code\":\"0\",\"data\":{\"configuration\":[{\"key\":\""
                    + CloudService.KEY_UPLOAD_SIZE_THRESHOLD + "\",\"value\":\"" + threshold + "\"}]}}";
            if (exchange.getRequestURI().getPath().equals("/api/v1/events")) {
                try {
                    // The gate is awaited before the body is recorded, so uploads stays empty
                    // until the test counts the latch down; an interrupt simply ends the wait.
                    if (gate != null) gate.await();
                } catch (InterruptedException ignored) {
                }
                uploads.add(body);
                // body_size is the body's character count from String.length, not its UTF-8 byte
                // count.
                reply = "{\"msg\":\"" + (fail ? "ERROR" : "OK") + "\",\"body_size\":" + body.length() + "}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte length of the reply, which matches exactly what
            // is written next.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // A cached pool lets a gated events request block without stalling other requests, such as
        // configuration lookups made at the same time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both host properties point at the local server, so statistics requests reach it
        // whichever of the two hosts is used.
        System.setProperty("hosts.platform.statistics.example", base);
        System.setProperty("hosts.platform-test.statistics.example", base);

        // The SDK keeps its first init's app and Browser.onCreate enables it only with consent: start it afresh.
        app = RuntimeEnvironment.getApplication();
        // These resets must come before init, so that init sees a not-yet-initialized SDK with no
        // enable status and no cached database object.
        ReflectionHelpers.setStaticField(StatisticsSdk.class, "initialized", new AtomicBoolean(false));
        ReflectionHelpers.setStaticField(StatisticsSdk.class, "enableStatus", StatisticsSdk.EnableStatu.None);
        ReflectionHelpers.setStaticField(EventsDB.class, "instance", null);
        StatisticsSdk.init(app);
        StatisticsSdk.setEnable(true);
        // Waits until everything that init and setEnable posted to the SDK's thread has run, so
        // each test starts from a settled state.
        drain();
    }

    @After
    public void tearDown() {
        // Frees the port; setUp starts a new server for the next test.
        server.stop(0);
    }

    @Test
    public void appEventIsStoredAsJsonRowOnlyWithConsent() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("le", "1");
        // Consent has not been given yet at this point, so nothing may be stored, as the count of
        // 0 checks.
        OALogger.logEvent("home_times", map);
        drain();
        assertEquals(0, EventsDB.getInstance().getEventCount());

        // Setting the GDPR key to CONFIRMED_STATE records consent; the event sent next must then
        // appear as a row whose attributes keep the map's single key and value.
        SharedPreferencesUtils.putInt(GDPRUtil.gdprConfirmedKey, GDPRUtil.CONFIRMED_STATE);
        OALogger.sendEvent("home_times", map);
        drain();
        // Takes the first row returned for a Long.MAX_VALUE query; it is the only row expected,
        // because the earlier logEvent stored nothing.
        EventBean row = EventsDB.getInstance().queryEvents(Long.MAX_VALUE).events.get(0);
        assertEquals("home_times", row.name);
        assertEquals("le", row.attributes.get(0).key);
        assertEquals("1", row.attributes.get(0).value);
        // An empty event breaks the table's check and is reported as not stored.
        assertFalse(EventsDB.getInstance().insertEvent("", 1L).success);
    }

    @Test
    public void sessionSavedAfterAQuickSwitchKeepsItsStart() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        drain();
        // The stored session start must be at or before this moment; the 5 ms sleep makes any time
        // taken later strictly greater.
        long shown = System.currentTimeMillis();
        Thread.sleep(5);
        // The next screen comes to the front before the SDK's thread saves the session.
        CountDownLatch busy = new CountDownLatch(1);
        // This task occupies the SDK's thread until busy is counted down, so the session save
        // posted by pause can run only after resume has already happened.
        ThreadManager.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        activity.pause().resume();
        busy.countDown();
        drain();
        for (EventBean event : EventsDB.getInstance().queryEvents(Long.MAX_VALUE).events) {
            // The session is stored as an event named after the application class's simple name;
            // its first attribute holds the start time in milliseconds.
            if (event.name.equals(app.getClass().getSimpleName())) {
                assertTrue(Long.parseLong(event.attributes.get(0).value) <= shown);
                return;
            }
        }
        // Reached only when no stored event has that name.
        throw new AssertionError("no session stored");
    }

    @Test
    public void storedEventsAreUploadedPastTheConfiguredThreshold() throws Exception {
        threshold = "1";
        // Gives the upload header a SIM operator from which mcc_country is derived; the assertion
        // below fixes the country expected for this operator.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("42501");
        StatisticsSdk.onEvent("first", null);
        // The first event only brings the threshold "1" from the configuration reply into
        // preferences; no upload may have happened by then.
        waitFor(() -> "1".equals(SPUtils.getValue(app, CloudService.KEY_UPLOAD_SIZE_THRESHOLD, "")));
        assertTrue(uploads.isEmpty());

        StatisticsSdk.onEvent("second", null);
        // A positive saved last-upload time marks a finished upload, after which no rows may be
        // left.
        waitFor(() -> SPUtils.getValue(app, SPUtils.uploadLastTimeKey, 0L) > 0);
        assertEquals(0, EventsDB.getInstance().getEventCount());
        // The body is JSON with a header object "he" and an events array "et" in stored order, so
        // index 1 holds the second event.
        JSONObject body = new JSONObject(uploads.get(0));
        assertEquals(app.getPackageName(), body.getJSONObject("he").getString("pkg"));
        assertEquals("IL", body.getJSONObject("he").getString("mcc_country"));
        assertEquals("second", body.getJSONArray("et").getJSONObject(1).getString("en"));
    }

    @Test
    public void batchPastTheSizeLimitLosesNoEvent() throws Exception {
        // 30000 'x' characters per attribute make each event large enough for the three to be
        // split across batches.
        String big = new String(new char[30000]).replace('\0', 'x');
        // Stored in one millisecond: "two" closes the first batch and "three" goes with it.
        for (String name : new String[]{"one", "two", "three"}) {
            EventBean event = new EventBean(name, "1", Collections.singletonList(new AttrBean("v", big)));
            // All three rows get the same second argument, 1L, matching the single millisecond in
            // the comment above.
            EventsDB.getInstance().insertEvent(new Gson().toJson(event), 1L);
        }
        // Calls the upload directly with null and false arguments, without going through the job
        // or the alarm.
        UploadJob.upload(app, null, null, false);
        waitFor(() -> SPUtils.getValue(app, SPUtils.uploadLastTimeKey, 0L) > 0);
        // The first request must carry "two", and "three" must appear in some request, so no event
        // is lost at a batch boundary.
        assertTrue(uploads.get(0).contains("\"two\""));
        assertTrue(String.join("", uploads).contains("\"three\""));
    }

    @Test
    public void jobUploadsWhenDueKeepsRowsOnFailureAndAlwaysFinishes() throws Exception {
        StatisticsSdk.onEvent("a", null);
        drain();
        // From here on, replies fail: the job must still finish, keep the row and leave the
        // last-upload time unset, which the -1 default shows.
        fail = true;
        JobSchedulerService job = Robolectric.setupService(JobSchedulerService.class);
        // A true return means the work goes on asynchronously; getIsJobFinished then reports when
        // the service called jobFinished.
        assertTrue(job.onStartJob(jobParameters()));
        waitFor(() -> shadowOf(job).getIsJobFinished());
        assertEquals(1, EventsDB.getInstance().getEventCount());
        assertEquals(-1L, (long) SPUtils.getValue(app, SPUtils.uploadLastTimeKey, -1L));

        fail = false;
        JobSchedulerService retry = Robolectric.setupService(JobSchedulerService.class);
        assertTrue(retry.onStartJob(jobParameters()));
        waitFor(() -> shadowOf(retry).getIsJobFinished());
        assertEquals(0, EventsDB.getInstance().getEventCount());
        // Two bodies are recorded: the failed attempt and the retry, because the server records
        // each body before it replies.
        assertEquals(2, uploads.size());

        // Within the interval the job is not due: it ends at once, without an upload.
        assertFalse(Robolectric.setupService(JobSchedulerService.class).onStartJob(jobParameters()));
    }

    @Test
    public void compatAlarmUploadsOffTheMainThreadOneUploadAtATime() throws Exception {
        StatisticsSdk.onEvent("a", null);
        drain();
        // The gate holds the compat alarm's upload at the server.
        gate = new CountDownLatch(1);
        // Returns while the server holds its reply: the upload runs on a worker.
        new JobSchedulerCompat().onReceive(app, new Intent(JobSchedulerCompat.ACTION_UPLOAD_JOB));
        // While that upload is held, a job start must not begin a second upload: it returns true
        // but is already finished, and only one body arrives after the gate opens.
        JobSchedulerService job = Robolectric.setupService(JobSchedulerService.class);
        assertTrue(job.onStartJob(jobParameters()));
        assertTrue(shadowOf(job).getIsJobFinished());

        // Releasing the gate lets the single held upload complete and clear the stored row.
        gate.countDown();
        waitFor(() -> SPUtils.getValue(app, SPUtils.uploadLastTimeKey, 0L) > 0);
        assertEquals(0, EventsDB.getInstance().getEventCount());
        assertEquals(1, uploads.size());
    }

    @Test
    public void aliveAndRefuseEventsAreSentDirectlyAndStoredWhenSendingFails() throws Exception {
        // Bringing an activity to the front sends foreground_alive straight to the server rather
        // than storing it, so it becomes the first recorded body.
        Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> uploads.size() == 1);
        assertTrue(uploads.get(0).contains("\"foreground_alive\""));

        fail = true;
        // This send fails, so background_alive is recorded as the second body and is also kept as
        // a stored row.
        new BackgroundAliveBroadcast().onReceive(app, new Intent(BackgroundAliveBroadcast.ACTION));
        waitFor(() -> storedNames().contains("background_alive"));

        fail = false;
        // Disabling twice must send refuse_to_collect_data only once: the third body is checked,
        // and after a drain the count is still 3.
        StatisticsSdk.setEnable(false);
        StatisticsSdk.setEnable(false);
        waitFor(() -> uploads.size() == 3);
        drain();
        assertTrue(uploads.get(2).contains("\"refuse_to_collect_data\""));
        assertEquals(3, uploads.size());
    }

    @Test
    public void backgroundAlarmArmedByAnEarlierProcessIsCancelledInFront() throws Exception {
        // Home arms the +5 min alarm: the pause's check posts it in turn.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup().pause();
        // The second drain waits for the work that the task run in the first drain posted in turn.
        drain();
        drain();
        // Exactly one alarm is pending after the pause.
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

        // A new process, then the browser comes to the front.
        ReflectionHelpers.setStaticField(BackgroundAliveBroadcast.class, "alarmIntent", null);
        // Resume must cancel the alarm even with the static alarmIntent cleared, so the cancel
        // cannot depend on that held reference.
        activity.resume();
        drain();
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void activityAlarmIsABroadcastToAlarmReceiver() {
        // init schedules an alarm whose PendingIntent must be a broadcast addressed to
        // AlarmReceiver.
        OALogger.init(app);
        ShadowPendingIntent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().operation);
        assertTrue(alarm.isBroadcastIntent());
        assertEquals(AlarmReceiver.class.getName(), alarm.getSavedIntent().getComponent().getClassName());
    }

    /**
     * Names of all stored events, in the order the query returns them.
     */
    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (EventBean event : EventsDB.getInstance().queryEvents(Long.MAX_VALUE).events) {
            names.add(event.name);
        }
        return names;
    }

    /** Waits until the SDK's thread has run everything posted to it so far. */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadManager.post(done::countDown);
        // Fails after 30 seconds instead of hanging if the thread never reaches the latch task.
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1500 times at 20 ms intervals, about 30 seconds, then checks once more so
        // that a timeout fails the test.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Parameters of job 0 (the upload job), built through the framework's hidden constructor. */
    private static JobParameters jobParameters() throws Exception {
        // Uses the first declared constructor with more than one parameter and fills it with
        // defaults: false for boolean, 0 for other primitives, null for objects, so the job id is
        // 0.
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length > 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == boolean.class ? false : types[i].isPrimitive() ? 0 : null;
                }
                constructor.setAccessible(true);
                return (JobParameters) constructor.newInstance(args);
            }
        }
        // Reached only when no declared constructor takes more than one parameter.
        throw new AssertionError("no JobParameters constructor");
    }
}
