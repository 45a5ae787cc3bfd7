/*
 * Typed get and put wrappers over one default preferences file. Each call fetches the preferences
 * again through the shared service context, so that context must already hold a Context before the
 * first call.
 */
package com.zalvilor.android.browser.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briteria.common.base.ServiceContext;

/**
 * The app's default shared preferences, reached without a Context through the process-wide
 * service context.
 */
public class SharedPreferencesUtils {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ServiceContext.getInstance().getContext());
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a get right after a put sees the new value.
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
