/*
 * Frame layout that keeps a floating button above its other children and shows it only while
 * fullscreen is on. A touch can first end a suspended fullscreen or close the UI menu before any
 * child sees it. setUiController registers this layout as the fullscreen listener, which is what
 * drives the button's visibility. Adding a WebView through the one-argument addView recreates the
 * button if needed and brings it to the front, and removing a BrowserWebView also removes the
 * button.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalvilor.android.browser.BaseUi;
import com.zalvilor.android.browser.BrowserWebView;
import com.zalvilor.android.browser.FullscreenListener;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.UiController;
import com.zalvilor.android.browser.util.DisplayUtil;

public class FloatBtnFrameLayout extends FrameLayout implements FullscreenListener {

    private FloatButton floatButton;
    private UiController uiController;
    private Context context;

    public FloatBtnFrameLayout(Context context) {
        super(context);
        this.context = context;
        initFloatButton();
    }
    public FloatBtnFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFloatButton();
    }
    /** 全屏浮动按钮初始化 */
    private void initFloatButton() {
        // Creates the button only once, at the right edge and vertically centred, with a 100 dp
        // top margin and an 8 dp right margin. Later calls only bring it to the front so a newly
        // added view does not cover it.
        if (floatButton == null) {
            floatButton = new FloatButton(context, null);
            LayoutParams layoutParams = new LayoutParams(
                                                    LayoutParams.WRAP_CONTENT,
                                                    LayoutParams.WRAP_CONTENT);
            int buttomMargin = DisplayUtil.dpToPx(context, 100);
            int rightMargin = DisplayUtil.dpToPx(context, 8);
            layoutParams.setMargins(0, buttomMargin, rightMargin, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            floatButton.setImageResource(R.drawable.ic_browser_float_btn);
            addView(floatButton, layoutParams);
        }
        floatButton.setClickable(true);
        bringChildToFront(floatButton);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch first lets the button resume a suspended fullscreen; if it does, the touch is
        // consumed and never reaches the WebView.
        if (floatButton != null && floatButton.exitFullScreen()) {
            return true;
        }
        // Needs setUiController to have been called, since uiController is read without a null
        // check. An open menu is closed and the touch consumed.
        if (uiController.getUi().isMenuShowing()) {
            ((BaseUi) uiController.getUi()).dismissMenu();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Overridden to do nothing, not even the superclass handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) { }
    /** 接收WebView全屏状态通知 */
    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        setButtonVisible(isFullscreen);
    }

    public void setButtonVisible(boolean visible) {
        // Does nothing once the button has been removed along with the WebView.
        if (floatButton == null) {
            return;
        }
        if (visible) {
            floatButton.setVisibility(VISIBLE);
        } else {
            floatButton.setVisibility(GONE);
        }
        requestLayout();
    }

    public void setUiController(UiController uiController) {
        this.uiController = uiController;
        if (null != this.uiController) {
            this.uiController.setFullscreenListener(this);
        }
    }

    public void setClickListener(FloatButton.IFloatViewClickListener clickListener) {
        if (floatButton != null) {
            floatButton.setClickListener(clickListener);
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        // Also needs setUiController to have been called first.
        uiController.setFullScreen(isFullScreen);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        if (child instanceof WebView) {
            initFloatButton();
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        if (view instanceof BrowserWebView) {
            // Only a removed BrowserWebView takes the button with it; the next WebView added
            // through addView(View) creates a new one.
            for (int i=0; i<getChildCount(); ++i) {
                if (getChildAt(i) instanceof FloatButton) {
                    removeView(floatButton);
                    floatButton = null;
                }
            }
        }
    }
}
