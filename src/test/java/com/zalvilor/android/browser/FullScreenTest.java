/*
 * Turns on the full_screen preference before starting a BrowserActivity. It then checks the
 * window's FLAG_FULLSCREEN bit, the title bar, and a FloatButton found among the children of
 * browser_content. Clicking the float button suspends full screen in BrowserSettings and shows the
 * title bar. A touch-down dispatched to the content clears the suspension and hides the bar again.
 */
package com.zalvilor.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalvilor.android.browser.view.FloatButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Full screen from the setting: the float button leaves it for a while, the next touch on the
 * page restores it.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {

    /**
     * Reads the window's layout flags, so it reflects what the activity set on the window rather
     * than any view state.
     */
    private static boolean isFullScreen(BrowserActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @After
    public void tearDown() {
        BrowserActivityTest.destroyStarted();
    }

    @Test
    public void floatButtonLeavesAndTouchRestoresFullScreen() {
        // commit() writes synchronously, so the activity started next sees full screen already on.
        BrowserSettings.getInstance().getPreferences().edit().putBoolean("full_screen", true).commit();
        BrowserActivity activity = BrowserActivityTest.start(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/"))).get();
        ViewGroup content = activity.findViewById(R.id.browser_content);
        View titleBar = activity.findViewById(R.id.title_bar);
        FloatButton floatButton = null;
        // The float button is found by type among the direct children of the content; if several
        // match, the last one is used.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatButton) {
                floatButton = (FloatButton) content.getChildAt(i);
            }
        }
        assertTrue(isFullScreen(activity));
        assertEquals(View.VISIBLE, floatButton.getVisibility());
        assertEquals(View.GONE, titleBar.getVisibility());

        floatButton.performClick();
        assertFalse(isFullScreen(activity));
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertTrue(BrowserSettings.getInstance().isFullScreenSuspended());

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at 10,10 on the content is enough to end the suspension.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(isFullScreen(activity));
        assertEquals(View.GONE, titleBar.getVisibility());
        assertFalse(BrowserSettings.getInstance().isFullScreenSuspended());
    }
}
