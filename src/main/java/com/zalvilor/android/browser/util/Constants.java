/*
 * Shared constants: internal homepage addresses, the hotword API path, preference keys, an info
 * page URL, and the default integer that other helpers treat as "not set" when reading
 * preferences.
 */
package com.zalvilor.android.browser.util;

public class Constants {
    public static final String URL_HOMEPAGE = "hawk-native://homepage";
    public static final String URL_HOMEPAGE_INCOGNITO = "hawk-native://homepage_incognito";
    public static final String HOTWORD_API_PATH = "api/v1/hotword";
    public static final String KEY_SCREEN_BRIGHTNESS = "screen_brightness";
    public static final String URL_DEFAULT_BROWSER_INFO = "http://cdn.example/about/defaultbrowser.html";
    public static final String KEY_DEFAULT_ENGINE = "default_engine";

    public static final int DEFAULT_INT_VALUE = 0;
}
