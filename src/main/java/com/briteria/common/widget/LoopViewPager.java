/*
 * Advances a pager on its own by posting itself to a Handler every five seconds once startScroll
 * is called. Each run moves to the next page, wrapping to the first, and posts itself again only
 * while scrolling is still true; stopScroll clears the flag and any pending post. Touch events set
 * a touching flag, so scrollToNext skips a step while a finger is down without stopping the cycle.
 */
package com.briteria.common.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.briteria.framework.log.NLog;

/**
 * A pager that, once scrolling is started, moves to the next page at a fixed interval unless
 * the user is touching it.
 */
public class LoopViewPager extends FixedViewPager implements Runnable {

    private static final String TAG = "LoopViewPager";

    private static final int SCROLL_INTERVAL = 5000;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view.
     */
    private Handler handler = new Handler();

    private boolean scrolling;

    private boolean touching;

    public LoopViewPager(Context context) {

        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {

        super.setAdapter(adapter);
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        scrollToItem(0, false);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {

        super.setOnPageChangeListener(listener);
    }

    @Override
    public void setCurrentItem(int item) {

        scrollToItem(item, true);
    }

    @Override
    public void run() {

        if (!scrolling) {
            return;
        }
        scrollToNext();

        if (scrolling) {
            handler.postDelayed(this, SCROLL_INTERVAL);
        }
    }

    public void startScroll() {

        if (scrolling) {
            return;
        }
        NLog.info(TAG, "startScroll");
        scrolling = true;

        // Removing any pending post first avoids stacking a second pending run of this runnable.
        handler.removeCallbacks(this);
        handler.postDelayed(this, SCROLL_INTERVAL);
    }

    public void stopScroll() {

        NLog.info(TAG, "stopScroll");
        scrolling = false;

        handler.removeCallbacks(this);
    }

    public int scrollToNext() {

        NLog.info(TAG, "scrollAds");

        if (getAdapter() == null || getAdapter().getCount() <= 1 || touching) {
            // -2 means no move: there is no adapter, there is only one page, or the user is
            // touching.
            return -2;
        }

        // Wraps modulo the page count: with 3 pages, item 2 goes to (2 + 1) % 3 = 0.
        int index = (getCurrentItem() + 1) % getAdapter().getCount();
        scrollToItem(index, true);
        return index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.onTouchEvent(event);
    }
}
