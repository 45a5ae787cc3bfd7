/*
 * Draggable image button that ends a fullscreen session on tap and lets its parent
 * FloatBtnFrameLayout restore it on a later touch. A move of more than 10 px on either axis sets
 * dragged, repositions the button within the screen, and makes the following click do nothing. A
 * tap marks fullscreen as suspended in BrowserSettings, hides the button, leaves fullscreen
 * through the parent and tells the click listener. exitFullScreen undoes this when fullscreen is
 * both enabled and suspended.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.util.DisplayUtil;

public class FloatButton extends AppCompatImageView {

    private boolean dragged = false;
    private int screenWidth;
    private int screenHeight;
    private Context context;
    private int measuredHeight;
    private int measuredWidth;
    private float downY;
    private float downX;
    private IFloatViewClickListener clickListener;

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupClick();
    }

    public interface IFloatViewClickListener {
        void onFloatClick(boolean fullscreen);
    }

    public boolean isDragged() {
        return dragged;
    }

    private void setupClick() {
        // Starts visible only when fullscreen is enabled in the settings.
        if (BrowserSettings.getInstance().isFullScreenEnabled()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // super.onTouchEvent performs the click on ACTION_UP, after any moves have already
                // set dragged, so ending a drag never triggers this.
                if (dragged) {
                    return;
                }
                BrowserSettings.getInstance().setFullScreenSuspended(true);

                // The parent is looked up lazily and cast, so the button must sit inside a
                // FloatBtnFrameLayout.
                if (null == parent) {
                    parent = (FloatBtnFrameLayout) getParent();
                }

                if (null != parent) {
                    parent.setButtonVisible(false);
                    parent.setFullScreen(false);
                }

                if (null != clickListener) {
                    clickListener.onFloatClick(false);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        /** 屏幕可用宽度和高度 */
        screenWidth = DisplayUtil.getScreenWidth(context);
        // Bounds for dragging are the screen width and the screen height minus the status bar,
        // refreshed on each measure.
        screenHeight = DisplayUtil.getScreenHeight(context) - getStatusBarHeight();
    }

    public int getStatusBarHeight() {
        /**
         * 获取状态栏高度
         */
        int statusBarHeight = 0;
        // Looks up the platform status_bar_height dimension; getDimensionPixelSize throws if the
        // identifier comes back as 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super first keeps pressed state and click detection working. Returning true
        // while enabled keeps the rest of the gesture coming to this view.
        super.onTouchEvent(event);
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = false;
                    downX = event.getX();//获取鼠标按下时相对布局的距离
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float moveX = event.getX() - downX;//获取鼠标移动时，在布局内的位置
                    float moveY = event.getY() - downY;

                    // Offsets are measured from the down point in view coordinates; under 10 px on
                    // both axes the touch stays a tap.
                    if ((Math.abs(moveX) > 10) ||
                            (Math.abs(moveY) > 10)) {
                        dragged = true;
                        //布局随鼠标移动
                        int newLeft = (int) (getLeft() + moveX);
                        int newRight = newLeft + measuredWidth;
                        int newTop = (int) (getTop() + moveY);
                        int newBottom = newTop + measuredHeight;

                        // Each axis is clamped so the whole button stays inside the bounds. For
                        // example, with width 120 on a 1080 px screen, a left of 1000 gives a
                        // right of 1120, so the button is moved to 960 to 1080.
                        if (newLeft < 0) {
                            newLeft = 0;
                            newRight = newLeft + measuredWidth;
                        } else if (newRight > screenWidth) {
                            newRight = screenWidth;
                            newLeft = newRight - measuredWidth;
                        }

                        if (newTop < 0) {
                            newTop = 0;
                            newBottom = newTop + measuredHeight;
                        } else if (newBottom > screenHeight) {
                            newBottom = screenHeight;
                            newTop = newBottom - measuredHeight;
                        }

                        // layout sets the position directly without changing LayoutParams, so a
                        // later layout pass of the parent places the button by its LayoutParams
                        // again.
                        layout(newLeft, newTop, newRight, newBottom);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
            }
            return true;
        }
        return false;
    }

    public void setClickListener(IFloatViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns true only when it resumed fullscreen, which tells the parent to consume the touch.
     */
    public boolean exitFullScreen() {
        if ((BrowserSettings.getInstance().isFullScreenSuspended()) &&
                (BrowserSettings.getInstance().isFullScreenEnabled())) {
            BrowserSettings.getInstance().setFullScreenSuspended(false);

            if (null == parent) {
                parent = (FloatBtnFrameLayout) getParent();
            }

            if (null != parent) {
                parent.setFullScreen(true);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Cached on the first click or exitFullScreen call.
     */
    private FloatBtnFrameLayout parent;

}
