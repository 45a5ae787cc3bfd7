/*
 * Callback that UiController.setFullScreen calls after changing the window and the UI.
 */
package com.zalvilor.android.browser;

/**
 * Told by the UiController each time the browser enters or leaves full screen.
 */
public interface FullscreenListener {

    void onFullscreenChanged(boolean isFullscreen);
}
