/*
 * Starts BrowserActivity against a local HTTP server that both the content-host and account-host
 * properties point at, and checks the floating button and the content page it opens. setUp creates
 * the server once per class, sets the two host properties and drops Connections' cached Retrofit
 * so requests reach the server. Each test fills BODIES with responses by path and reads REQUESTS
 * to see what was sent. Cache files in the external privacy_browser folder let a test start with
 * content already on disk. Replies arrive on other threads, so waitFor polls with real sleeps and
 * looper advances until a condition holds.
 */
package com.zalvilor.android.browser.homepages.incognito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.app.Browser;
import com.zalvilor.android.browser.http.Connections;
import com.zalvilor.android.browser.util.FileUtils;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.briteria.common.util.Singleton;
import com.briteria.framework.notification.NotificationCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The incognito home page in BrowserActivity: the floating button's config and animation, and the
 * content page filled from the content host (an in-test server) or from its cache files.
 */
@RunWith(RobolectricTestRunner.class)
public class IncognitoHomeTest {
    /**
     * Response body per request path; a path with no entry gets a 404 with no body. Cleared before
     * each test.
     */
    private static final Map<String, String> BODIES = new ConcurrentHashMap<>();
    /**
     * Each request as "URI body", in arrival order; a concurrent list because the server thread
     * writes it while the test thread reads it.
     */
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    /**
     * Static, so one server answers every test in the class and keeps its port.
     */
    private static HttpServer server;

    /**
     * A minimal one-layer animation with no shapes, sent as the floating button's image.
     */
    private static final String LOTTIE = "{\"v\":\"5.1.1\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,"
            + "\"layers\":[{\"ty\":4,\"ind\":1,\"ip\":0,\"op\":30,\"st\":0,\"ks\":{\"o\":{\"a\":0,\"k\":100},"
            + "\"r\":{\"a\":0,\"k\":0},\"p\":{\"a\":0,\"k\":[50,50,0]},\"a\":{\"a\":0,\"k\":[0,0,0]},"
            + "\"s\":{\"a\":0,\"k\":[100,100,100]}},\"shapes\":[]}]}";
    /**
     * Two themes, News with two links and Video with one; the content page shows one row per
     * theme, so its adapter count is 2, and News's second link is the weather URL.
     */
    private static final String NAVIGATION = "[{\"theme\":{\"name\":\"News\",\"image\":\"\"},\"details\":["
            + "{\"url\":\"https://news.example.org\",\"icon\":\"\"},{\"url\":\"https://weather.example.org\",\"icon\":\"\"}]},"
            + "{\"theme\":{\"name\":\"Video\",\"image\":\"\"},\"details\":[{\"url\":\"https://video.example.org\",\"icon\":\"\"}]}]";
    /**
     * Three discovery cards; dcv_1 to dcv_3 show them, and dcv_4 stays hidden.
     */
    private static final String DISCOVERY = "[{\"url\":\"https://a.example.org\",\"content\":\"First\"},"
            + "{\"url\":\"https://b.example.org\",\"content\":\"Second\"},{\"url\":\"https://c.example.org\",\"content\":\"Third\"}]";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Only the first setUp starts the server; later tests reuse it.
        if (server == null) {
            // Port 0 asks for any free port; the real port is read back from getAddress.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                try (InputStream in = exchange.getRequestBody()) {
                    // Records the request before answering, so a test sees it even when its path
                    // has no body.
                    REQUESTS.add(exchange.getRequestURI() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                String body = BODIES.get(exchange.getRequestURI().getPath());
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer there is no body, which covers both a 404 and a
                // 200 with an empty string.
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("hosts.content-host.example", base);
            System.setProperty("hosts.account-host.example", base);
            // Connections builds its content-host Retrofit once per process; an earlier test may
            // have built it for the real host, so it is dropped and rebuilt on this server.
            Field retrofit = Connections.class.getDeclaredField("retrofitSingleton");
            retrofit.setAccessible(true);
            Field instance = Singleton.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(retrofit.get(null), null);
        }
        BODIES.clear();
        REQUESTS.clear();
        // Reset so each test can wait for the app to set it again once start-up work finishes.
        Browser.initialized = false;
    }

    /**
     * Wraps data in the code-0 envelope used here for a successful answer;
     * failedFetchLeavesTheCachedPage sends code 1001 with data to show that such a reply is not
     * applied.
     */
    private static String ok(String data) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    /**
     * Builds the config reply for the two floating-button keys: the image value is a JSON string
     * holding an array whose img_json is itself a JSON string, hence quote applied twice; onOff
     * "1" or "0" is the switch value.
     */
    private static String config(String img, String onOff) {
        return ok("{\"configuration\":[{\"key\":\"floating_button_img\",\"value\":"
                + quote("[{\"img_json\":" + quote(img) + "}]") + "},"
                + "{\"key\":\"floating_button_switch\",\"value\":\"" + onOff + "\"}]}");
    }

    private static String quote(String s) {
        // Backslashes are escaped first; escaping quotes first would then double the backslash
        // just added before each quote.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void start() {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Duration.ZERO runs only the tasks already due, without moving the clock.
        idle(Duration.ZERO);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the network answers arrive and their callbacks run on the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of a 20 ms real sleep and 20 ms of looper time, about five seconds in
        // all; the final assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private ContentIncoFragment openContentPage() {
        view(R.id.floating_button_bubble).performClick();
        idle(Duration.ZERO);
        // The bubble puts ContentIncoFragment into main_inco_fragment; the cast throws if another
        // fragment is there.
        return (ContentIncoFragment) activity.getFragmentManager().findFragmentById(R.id.main_inco_fragment);
    }

    private String loadedUrl() {
        // The last URL the shadow WebView was asked to load, which shows where a tap sent the
        // browser.
        return shadowOf(((BrowserActivity) activity).getController().getCurrentWebView()).getLastLoadedUrl();
    }

    @Test
    public void homePageShowsAndPlaysLottieWithBubblesOnFirstStart() throws Exception {
        BODIES.put("/api/v1/config/keys", config(LOTTIE, "1"));
        // A start count of 1 with the switch on gives the lottie; the next test uses a count of 2
        // with the switch off.
        SharedPreferencesUtils.putInt("app_start_count", 1);
        start();
        assertNotNull(view(R.id.search_text));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_inco_fragment) instanceof MainIncoFragment);
        waitFor(() -> view(R.id.floating_button_lottie).getVisibility() == View.VISIBLE);
        // The two keys travel in the first request, joined by "|", which is URL-encoded as %7C.
        assertTrue(REQUESTS.get(0).contains("keys=floating_button_img%7Cfloating_button_switch"));
        // While the lottie shows, the bubble image has no drawable.
        assertNull(((ImageView) view(R.id.floating_button_bubble)).getDrawable());
        // image_0 appears only some time after the lottie shows; with the switch off it never
        // appears.
        waitFor(() -> view(R.id.image_0) != null);

        assertNotNull(openContentPage());
    }

    @Test
    public void switchOffGivesThePlainButtonWithoutLottie() throws Exception {
        BODIES.put("/api/v1/config/keys", config(LOTTIE, "0"));
        SharedPreferencesUtils.putInt("app_start_count", 2);
        start();
        // Waits for start-up to finish rather than for a view, since with the switch off nothing
        // new becomes visible.
        waitFor(() -> Browser.initialized);
        assertEquals(View.INVISIBLE, view(R.id.floating_button_lottie).getVisibility());
        assertNotNull(((ImageView) view(R.id.floating_button_bubble)).getDrawable());
        assertNull(view(R.id.image_0));
    }

    @Test
    public void contentPageFillsFromServerCachesAndOpensTaps() throws Exception {
        BODIES.put("/api/v1/navigation", ok(NAVIGATION));
        BODIES.put("/api/v1/discovery", ok(DISCOVERY));
        start();
        openContentPage();
        RecyclerView hotUrls = view(R.id.rv_hoturl);
        // Waits for both replies: two theme rows and a visible third card.
        waitFor(() -> hotUrls.getAdapter().getItemCount() == 2 && view(R.id.dcv_3).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.dcv_4).getVisibility());
        // The discovery reply is also written to its cache file.
        assertTrue(FileUtils.readFile(cache("discovery")).contains("https://c.example.org"));
        RecyclerView bookmarks = view(R.id.rv_inco_bookmark);
        assertEquals("History", ((TextView) bookmarks.getLayoutManager().findViewByPosition(0)).getText().toString());

        view(R.id.dcv_2).performClick();
        assertEquals("https://b.example.org", loadedUrl());
        // ll_url2 in theme row 0 is News's second link, the weather URL.
        hotUrls.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll_url2).performClick();
        assertEquals("https://weather.example.org", loadedUrl());

        int before = REQUESTS.size();
        // The strict-mode notification triggers fresh fetches; the test waits for two new
        // requests, and the first carries a strict parameter.
        NotificationCenter.getInstance().postNotification(ContentIncoFragment.STRICT_MODE_CHANGED, "");
        waitFor(() -> REQUESTS.size() >= before + 2);
        assertTrue(REQUESTS.get(before).contains("strict="));
    }

    @Test
    public void failedFetchLeavesTheCachedPage() throws Exception {
        // Both cache files are in place before start, so the page fills from disk; the discovery
        // reply has a non-zero code and a different URL, and the asserts below show that neither
        // the cards nor the cache take it.
        FileUtils.writeFile(cache("hoturl"), NAVIGATION);
        FileUtils.writeFile(cache("discovery"), DISCOVERY);
        BODIES.put("/api/v1/discovery", "{\"code\":1001,\"msg\":\"bad\",\"data\":[{\"url\":\"https://d.example.org\"}]}");
        start();
        waitFor(() -> Browser.initialized);
        assertEquals(View.INVISIBLE, view(R.id.floating_button_lottie).getVisibility());
        openContentPage();
        // Waits for three requests to reach the server, then gives their replies 100 ms of looper
        // time to be handled.
        waitFor(() -> REQUESTS.size() >= 3);
        idle(Duration.ofMillis(100));
        assertEquals(2, ((RecyclerView) view(R.id.rv_hoturl)).getAdapter().getItemCount());
        assertEquals("Third", ((TextView) view(R.id.dcv_3).findViewById(R.id.tv_discovery_content)).getText().toString());
        // The cache still holds exactly the original text.
        assertEquals(DISCOVERY, FileUtils.readFile(cache("discovery")));
    }

    @Test
    public void firstCardExpandsTheCardsAndPullingDownFoldsThem() throws Exception {
        FileUtils.writeFile(cache("hoturl"), NAVIGATION);
        FileUtils.writeFile(cache("discovery"), DISCOVERY);
        start();
        openContentPage();
        // Tapping the first card shows ll_more and hides the bookmark and navigation block once
        // 600 ms of looper time has passed.
        view(R.id.dcv_1).performClick();
        idle(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, view(R.id.ll_more).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_bookmark_hoturl).getVisibility());

        View scroll = view(R.id.sc_discovery);
        long now = SystemClock.uptimeMillis();
        // A down at y 10 and a move to y 200 50 ms later is a downward drag of 190 px on the
        // discovery scroll view, which brings the block back and hides ll_more.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        idle(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, view(R.id.ll_bookmark_hoturl).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_more).getVisibility());
    }

    private static String cache(String name) {
        // Cache files, named hoturl and discovery, live in the privacy_browser folder under the
        // app's external files directory.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("privacy_browser"), name).getPath();
    }
}
