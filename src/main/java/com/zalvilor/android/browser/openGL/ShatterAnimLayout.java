/*
 * Plain FrameLayout whose onResume and onPause hooks are empty, so calling them in any order or
 * number has no effect.
 */
package com.zalvilor.android.browser.openGL;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root container of the web page screen (activity_web). It follows the screen's lifecycle
 * through onResume and onPause; it draws no animation of its own.
 */
public class ShatterAnimLayout extends FrameLayout {

    public ShatterAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
