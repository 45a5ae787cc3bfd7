/*
 * Serves a generated 4×4 PNG from a local JDK HttpServer and checks
 * ShareDownloadImage.downloadBitmap against it. A successful download writes the image to the
 * activity's cache and starts a share chooser whose send intent carries a FileProvider URI. A path
 * the server has no context for gets a 404, which makes the call return null, post message 0x6d to
 * the given handler and start nothing.
 */
package com.zalvilor.android.browser.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ShareDownloadImageTest {
    private HttpServer server;
    private String base;
    private Activity activity;
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new image is all black; only a decodable, non-empty body matters here.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back into base; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cat.png", exchange -> {
            // The exact length is sent first, and closing the body stream in the try completes the
            // exchange, so the client reads the full image.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new Handler(Looper.getMainLooper());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadedImageIsOfferedThroughFileProvider() {
        // The chooser and the cache file are checked right after the call returns, so the test
        // needs downloadBitmap to finish its work before returning.
        assertNotNull(ShareDownloadImage.getInstance().downloadBitmap(base + "/cat.png", activity, handler));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.privatebrowser.incognito.securebrowsing.fileProvider", uri.getAuthority());
        assertTrue(new File(activity.getCacheDir(), "SHAREPRICTURE.png").length() > 0);
        // The success path must not also post the failure message.
        assertTrue(!handler.hasMessages(0x6d));
    }

    @Test
    public void failedDownloadSignalsHandler() {
        assertNull(ShareDownloadImage.getInstance().downloadBitmap(base + "/missing.png", activity, handler));
        assertTrue(handler.hasMessages(0x6d));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
