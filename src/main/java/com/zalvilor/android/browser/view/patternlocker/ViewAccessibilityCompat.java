/*
 * Makes a view announce text to accessibility services on any API level. On API 16 and later it
 * delegates to the platform method. Below that it builds and sends a notification-state event
 * itself, carrying the view as its source.
 */
package com.zalvilor.android.browser.view.patternlocker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * 方便{@link View#announceForAccessibility(CharSequence)}的使用
 */
class ViewAccessibilityCompat {
    private ViewAccessibilityCompat() {
    }

    /**
     * 在低于 API 16 的系统上模拟{@link View#announceForAccessibility(CharSequence)}。
     * @param view the view making the announcement. 在低版本上也会作为事件的来源。
     * @param text the text to announce.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void announce(View view, CharSequence text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.announceForAccessibility(text);
        } else {
            final Context context = view.getContext();
            final AccessibilityManager accessibilityManager =
                    (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Nothing is sent when accessibility is off; sendAccessibilityEvent throws
            // IllegalStateException on a disabled manager.
            if (!accessibilityManager.isEnabled()) {
                return;
            }

            // 手动构建并发送通知事件
            final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
            // The event takes its source, class, package and enabled state from the view, so
            // services attribute the announcement to it.
            event.setSource(view);
            event.setClassName(view.getClass().getName());
            event.setPackageName(context.getPackageName());
            event.setEnabled(view.isEnabled());
            event.getText().add(text);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }
}
