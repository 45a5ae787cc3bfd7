/*
 * Detects the soft keyboard on each global layout pass by comparing the display height with the
 * bottom of the window's visible frame, and reports show and hide changes to the subclass through
 * keyboardStatusChanged. It must be registered as a global layout listener for onGlobalLayout to
 * run. mKeyboardHeight keeps the last height seen, so repeated layouts at the same height do not
 * report the keyboard again.
 */
package com.zalvilor.android.browser.siteinput;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

public abstract class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private int mKeyboardHeight = 0;
    private final Rect mVisibleViewArea = new Rect();
    private double mRawScreenHeight;
    private EditText view;

    public KeyboardListener(EditText view) {
        if (view == null) {
            throw new NullPointerException("view is null");
        }

        mRawScreenHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;

        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        View rootView = view.getRootView();
        if (rootView == null) {
            return;
        }
        // The context is cast to Activity, so a view created from any other context makes this
        // throw ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)(view.getContext())).getWindowManager().getDefaultDisplay().getMetrics(dm);

        rootView.getWindowVisibleDisplayFrame(mVisibleViewArea);
        int screenHeight = dm.heightPixels;
        // Example: a 1920 px display with a visible bottom of 1100 gives 820, which is above the
        // 200 px threshold and is reported as a keyboard.
        int keyboardHeight = screenHeight - mVisibleViewArea.bottom;

        if (mKeyboardHeight != keyboardHeight && keyboardHeight > 200 && view.hasFocus()) {
            mKeyboardHeight = keyboardHeight;

            KeyboardInfo ki = new KeyboardInfo();
            ki.left = mVisibleViewArea.left;
            ki.bottom = mVisibleViewArea.bottom;
            ki.width = mVisibleViewArea.width();
            ki.height = mKeyboardHeight;
            sendEvent(true, ki);
        } else if (keyboardHeight < 0 || (!view.hasFocus() || (mKeyboardHeight > 0 && keyboardHeight < 200))) {
            mKeyboardHeight = keyboardHeight;
            sendEvent(false, null);
        }
    }

    private void sendEvent(boolean showing, @Nullable KeyboardInfo ki){
        keyboardStatusChanged(showing, ki);
    }

    public static class KeyboardInfo {
        public double bottom;
        public double left;
        public double width;
        public double height;
    }

    public abstract void keyboardStatusChanged(boolean showing, @Nullable KeyboardInfo ki);

}
