/*
 * Reads and writes boolean values in the default SharedPreferences of the given context.
 */
package com.briteria.framework.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes values of the default shared preferences.
 */
public final class PrefsUtils {

    private PrefsUtils() {
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
