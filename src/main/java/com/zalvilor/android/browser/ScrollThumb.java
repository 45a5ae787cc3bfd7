/*
 * Draws a proportional scroll thumb onto a WebView's canvas and turns drags on it into scrollTo
 * calls. The host WebView must forward draw, onInterceptTouchEvent and onTouchEvent; hiding runs
 * through a Runnable posted on the WebView. Drawing and dragging share one mapping: scrollY
 * relates to scrollRange as thumbTop relates to the track, the view height minus the thumb height.
 */
package com.zalvilor.android.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.zalvilor.android.browser.util.DisplayUtil;

/**
 * Fast-scroll thumb drawn at the right edge of a long page. Dragging it scrolls the page; it hides
 * itself after the delay given to scheduleHide.
 */
public class ScrollThumb {

    /** Flings slower than this many minimum fling velocities do not show the thumb. */
    private static final int FLING_FACTOR = 8;

    private final WebView webView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbWidth;
    private final int thumbHeight;
    /**
     * enabled is the setting; visible is the current show or hide; draw needs both.
     */
    private boolean enabled;
    private boolean visible;
    private boolean dragging;
    /**
     * Distance from the thumb's top to the finger at the press, so the thumb does not jump under
     * the finger.
     */
    private float dragOffset;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // A drag in progress keeps the thumb shown; a new hide is posted when the finger
            // lifts.
            if (!dragging) {
                setVisible(false);
            }
        }
    };

    public ScrollThumb(WebView webView, Context context, boolean enabled) {
        this.webView = webView;
        this.enabled = enabled;
        // An enabled thumb starts out shown.
        this.visible = enabled;
        thumbWidth = DisplayUtil.dpToPx(context, 8);
        thumbHeight = DisplayUtil.dpToPx(context, 48);
        // Grey at alpha 160 of 255, so the page shows through.
        paint.setColor(Color.argb(160, 96, 96, 96));
    }

    public static boolean canShowOnFling(View host, WebView webView, float velocityY) {
        // Example: with a scaled minimum fling velocity of 50 px/s, only flings faster than 400
        // px/s, up or down, qualify.
        return Math.abs(velocityY)
                > ViewConfiguration.get(host.getContext()).getScaledMinimumFlingVelocity() * FLING_FACTOR;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Enabling shows the thumb at once. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setVisible(enabled);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // invalidate makes the WebView redraw, which calls draw with the new state.
        webView.invalidate();
    }

    /** Hides the thumb after delayMs; the thumb disappears at once, so animate changes nothing. */
    public void scheduleHide(int delayMs, boolean animate) {
        // Any earlier pending hide is dropped, so only the latest delay counts.
        webView.removeCallbacks(hideRunnable);
        webView.postDelayed(hideRunnable, delayMs);
    }

    /** The canvas is the page's, already moved by the scroll position. */
    public void draw(Canvas canvas) {
        if (!enabled || !visible) {
            return;
        }
        // Adding the scroll offsets pins the thumb to the visible right edge of the page canvas.
        int left = webView.getScrollX() + webView.getWidth() - thumbWidth;
        int top = webView.getScrollY() + thumbTop();
        canvas.drawRect(left, top, left + thumbWidth, top + thumbHeight, paint);
    }

    /** A press on the thumb starts a drag and takes the touch from the page. */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The grab zone is three thumb widths wide from the right edge, wider than the drawn
        // thumb, while the vertical range is the thumb itself; thumbTop is in view coordinates,
        // like ev.getY.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && enabled && visible
                && ev.getX() >= webView.getWidth() - thumbWidth * 3
                && ev.getY() >= thumbTop() && ev.getY() <= thumbTop() + thumbHeight) {
            dragging = true;
            dragOffset = ev.getY() - thumbTop();
            // Cancels a pending hide so the thumb stays up during the drag.
            webView.removeCallbacks(hideRunnable);
        }
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A press that arrives here without passing through interception is checked the same
            // way.
            onInterceptTouchEvent(ev);
        }
        if (!dragging) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int track = webView.getHeight() - thumbHeight;
                // Example: with a 900 px track, a finger 450 px below its grab offset gives 0.5,
                // so a 9000 px range scrolls to 4500. Math.max(1, track) prevents division by zero
                // when the thumb is as tall as the view.
                float fraction = Math.max(0, Math.min(1, (ev.getY() - dragOffset) / Math.max(1, track)));
                webView.scrollTo(webView.getScrollX(), (int) (fraction * scrollRange()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The thumb hides one second after release unless another drag starts first.
                webView.postDelayed(hideRunnable, 1000);
                break;
        }
        return true;
    }

    private int scrollRange() {
        // Content height is in CSS pixels, so the scale converts it to screen pixels; a page that
        // fits the view gives 0.
        return Math.max(0, (int) (webView.getContentHeight() * webView.getScale()) - webView.getHeight());
    }

    private int thumbTop() {
        int range = scrollRange();
        // The long cast keeps scrollY times the track from overflowing int on very long pages.
        // Example: height 1000, thumb 100, range 9000 and scrollY 4500 give 4500 * 900 / 9000 =
        // 450.
        return range == 0 ? 0 : (int) ((long) webView.getScrollY() * (webView.getHeight() - thumbHeight) / range);
    }
}
