/*
 * Opens WebActivity through a recording subclass with a title and an optional URL, then drives its
 * WebView's client, chrome client and download listener through Robolectric shadows. Each test
 * checks what the screen loads, which intents it starts, or which error codes it reports.
 * RecordingWebActivity keeps every code passed to onLoadError, so a test can tell that a load
 * ended with exactly one report or with none. open builds a fresh activity for each test, and web
 * finds its WebView by R.id.content_web.
 */
package com.meltavia.android.browser.web.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalvilor.android.browser.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The in-app web page screen: loading, links, load errors, full-screen video and downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** Records what the screen reports through its load-end hook. */
    public static class RecordingWebActivity extends WebActivity {
        /**
         * Error codes in the order onLoadError received them.
         */
        final List<Integer> ends = new ArrayList<>();

        @Override
        protected void onLoadError(int err) {
            // Only records the code; the superclass's onLoadError is not called.
            ends.add(err);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private RecordingWebActivity open(String url) {
        // The title extra is always "News"; the URL extra is added only for a non-null url, so
        // open(null) starts the screen without one.
        Intent intent = new Intent(app, RecordingWebActivity.class).putExtra(WebConstants.TITLE_KEY, "News");
        if (url != null) {
            intent.putExtra(WebConstants.URL_KEY, url);
        }
        // setup runs create, start and resume, so the first load has already been requested when
        // this returns.
        return Robolectric.buildActivity(RecordingWebActivity.class, intent).setup().get();
    }

    private static WebView web(WebActivity activity) {
        return (WebView) activity.findViewById(R.id.content_web);
    }

    @Test
    public void opensPageKeepsWebLinksAndHandsOtherSchemesOn() {
        WebActivity activity = open("https://example.com/a");
        ShadowWebView web = shadowOf(web(activity));
        assertEquals("https://example.com/a", web.getLastLoadedUrl());
        assertEquals("News", activity.getTitle().toString());
        // A JavaScript interface named "__hawk__" must be registered on the page.
        assertNotNull(web.getJavascriptInterface("__hawk__"));

        WebViewClient client = web.getWebViewClient();
        // An http link is loaded in the same WebView, and true reports that it was handled.
        assertTrue(client.shouldOverrideUrlLoading(web(activity), "http://example.com/b"));
        assertEquals("http://example.com/b", web.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web(activity), "file://example.com/c"));
        assertEquals("http://example.com/c", web.getLastLoadedUrl());

        // Any other scheme leaves the last loaded URL unchanged and is instead handed on in a
        // browsable VIEW intent that carries the same URI.
        assertTrue(client.shouldOverrideUrlLoading(web(activity), "market://details?id=x"));
        assertEquals("http://example.com/c", web.getLastLoadedUrl());
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("market://details?id=x"), out.getData());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void pagesGetNeitherInsecureContentNorLocationUnasked() {
        WebActivity activity = open("https://example.com/a");
        // Pages may never mix insecure content into a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(activity).getSettings().getMixedContentMode());
        // A one-element array lets the anonymous callback write the answer; it starts as true, so
        // the check below proves the prompt answered false.
        final boolean[] allowed = {true};
        shadowOf(web(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        allowed[0] = allow;
                    }
                });
        assertFalse(allowed[0]);
    }

    @Test
    public void loadErrorOfThePageEndsLoadingOnce() {
        RecordingWebActivity activity = open("https://example.com/a");
        WebViewClient client = shadowOf(web(activity)).getWebViewClient();
        // An error for a URL other than the page's own, here a stylesheet, ends nothing.
        client.onReceivedError(web(activity), -2, "host lookup", "https://example.com/other.css");
        assertTrue(activity.ends.isEmpty());
        // An error for the page itself, followed by onPageFinished, gives exactly one report, and
        // its code is -4 rather than the -2 passed in.
        client.onReceivedError(web(activity), -2, "host lookup", "https://example.com/a");
        client.onPageFinished(web(activity), "https://example.com/a");
        assertEquals(List.of(-4), activity.ends);
    }

    @Test
    public void withoutUrlShowsBlankAndErrorsDoNotCrash() {
        RecordingWebActivity activity = open(null);
        // Without a URL the screen loads about:blank, and an error for about:blank is not
        // reported.
        assertEquals("about:blank", shadowOf(web(activity)).getLastLoadedUrl());
        shadowOf(web(activity)).getWebViewClient()
                .onReceivedError(web(activity), -2, "host lookup", "about:blank");
        assertTrue(activity.ends.isEmpty());
    }

    @Test
    public void withoutNetworkReportsConnectErrorAndLoadsNothing() {
        // Null active network info means no network: the screen then loads no URL and reports
        // ERROR_CONNECT exactly once.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        RecordingWebActivity activity = open("https://example.com/a");
        assertNull(shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals(List.of(WebViewClient.ERROR_CONNECT), activity.ends);
    }

    @Test
    public void fullScreenVideoIsShownOverTheWindowAndBackHidesIt() {
        WebActivity activity = open("https://example.com/a");
        // The cast requires the chrome client to be a BaseWebChromeClient, whose
        // isCustomViewShowing is checked after back.
        BaseWebChromeClient chrome = (BaseWebChromeClient) shadowOf(web(activity)).getWebChromeClient();
        FrameLayout video = new FrameLayout(activity);
        final boolean[] hidden = {false};
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // The video view is attached straight to the window's decor view at full height, and the
        // screen switches to landscape.
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Back while the video shows only hides it: the view is detached, the callback runs,
        // orientation returns to unspecified, and the activity stays open.
        activity.onBackPressed();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertFalse(chrome.isCustomViewShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyLeavesFullScreenVideoBeforeThePageGoesBack() {
        WebActivity activity = open("https://example.com/a");
        shadowOf(web(activity)).setCanGoBack(true);
        FrameLayout video = new FrameLayout(activity);
        // A null callback is passed here, so hiding the video must not depend on one.
        shadowOf(web(activity)).getWebChromeClient().onShowCustomView(video, null);
        // A full back key press, down then up, must close the video and must not call goBack,
        // although the page could go back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(video.getParent());
        assertEquals(0, shadowOf(web(activity)).getGoBackInvocations());
    }

    @Test
    public void downloadIsHandedToAViewer() {
        WebActivity activity = open("https://example.com/a");
        // The download URL is handed to a VIEW intent with that URI instead of being downloaded in
        // the page.
        shadowOf(web(activity)).getDownloadListener()
                .onDownloadStart("https://example.com/f.bin", "ua", "", "application/octet-stream", 1);
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("https://example.com/f.bin"), out.getData());
        // a download no app can open is dropped, the page stays
        shadowOf(app).checkActivities(true);
        shadowOf(web(activity)).getDownloadListener()
                .onDownloadStart("magnet:?xt=urn:x", "ua", "", "application/octet-stream", 1);
        assertFalse(activity.isFinishing());
    }
}
