/*
 * Watches touches in dispatchTouchEvent before the normal scrolling handles them. It keeps the
 * down position and a flag for each gesture.
 */
package com.zalvilor.android.browser.homepages.incognito;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * Scroll view of the discovery cards that reports a downward drag made while it is scrolled to
 * the top, once per gesture.
 */
public class DiscoveryScrollView extends ScrollView {
    private PullDownListener mListener;
    private float mDownY;
    /**
     * Set on the first report in a gesture and cleared on every ACTION_DOWN, so onPullDown fires
     * at most once per touch.
     */
    private boolean mPulled;
    /**
     * Scaled distance a drag must exceed before it counts as a pull.
     */
    private final int mTouchSlop;

    public interface PullDownListener {
        void onPullDown(float scrollY);
    }

    public DiscoveryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(PullDownListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down. Example: down at y 100 and a move to y 140
                // with a slop of 24 give 40, which fires when scrollY is 0.
                float distance = ev.getY() - mDownY;
                if (!mPulled && getScrollY() == 0 && distance > mTouchSlop && mListener != null) {
                    mPulled = true;
                    mListener.onPullDown(distance);
                }
                break;
        }
        // Every event still goes to the ScrollView, so scrolling works normally whether or not a
        // pull was reported.
        return super.dispatchTouchEvent(ev);
    }
}
