/*
 * Measures a view's natural height outside a layout pass.
 */
package com.zalvilor.android.browser.util;

import android.view.View;

/**
 * View measuring.
 */
public class ViewUtils {

    /** The height the view wants with no constraint. */
    public static int measureHeight(View view) {
        // A size of 0 with UNSPECIFIED lets the view pick any height; the call replaces the view's
        // previous measurement.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }
}
