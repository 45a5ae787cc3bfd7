/*
 * Intent extra keys; WebActivity reads URL_KEY and TITLE_KEY on start.
 */
package com.meltavia.android.browser.web.ui.webview;

/**
 * Webview相关
 */

public interface WebConstants {

    String URL_KEY = "url";

    String TITLE_KEY = "title";

    String PUSH_ID_KEY = "push_id";

    String APP_ID_KEY = "app_id";

}
