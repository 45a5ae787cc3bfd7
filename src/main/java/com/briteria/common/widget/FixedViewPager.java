/*
 * Adds scrollToItem, which changes the page through ViewPager's own setCurrentItem(int, boolean).
 */
package com.briteria.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that scrolls to a page without going through setCurrentItem(int), which subclasses
 * may override.
 */
public class FixedViewPager extends ViewPager {

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToItem(int item, boolean smoothScroll) {
        // The super call binds to ViewPager's implementation, so an override of this method in a
        // subclass is bypassed.
        super.setCurrentItem(item, smoothScroll);
    }
}
