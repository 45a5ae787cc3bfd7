/*
 * Static map filled by init and copied out by getHeaders. Both methods are synchronized on the
 * class, so a copy never sees init half done.
 */
package com.zalvilor.android.browser.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extra request headers sent to the app's own hosts: package name and language.
 */
public final class Headers {

    private static final Map<String, String> headers = new HashMap<>();

    public static synchronized void init(Context context) {
        // Until init has run, getHeaders returns an empty map.
        headers.put("pkg", context.getPackageName());
        headers.put("lang", Locale.getDefault().getLanguage());
    }

    public static synchronized Map<String, String> getHeaders(Context context) {
        // Returns a copy, so callers can change the map they get without touching the shared one.
        return new HashMap<>(headers);
    }
}
