/*
 * A ViewPager whose swiping can be switched off with setScanScroll. When the flag is false, both
 * touch hooks return false without calling ViewPager, so drags neither intercept child touches nor
 * move pages.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollerViewPager extends ViewPager {

	private boolean scrollEnabled = true;

	public NoScrollerViewPager(Context context) {
		super(context);
	}

	public NoScrollerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean scrollTouch) {
		this.scrollEnabled = scrollTouch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scrollEnabled
				&& super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollEnabled
				&& super.onTouchEvent(ev);
	}
}
