/*
 * Static queries about the running platform: API level checks, total memory, external storage
 * state, the parts of the default locale and whether an su file exists. No state is kept, so each
 * call reads the system afresh.
 */
package com.zalvilor.android.browser.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Facts about the platform and the device.
 */
public class SystemUtils {

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /** Total RAM in bytes. */
    public static long getRamSize(Context context) {
        // getMemoryInfo fills the MemoryInfo passed to it in place, so totalMem is read only after
        // that call.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    /** True when external storage is mounted. */
    public static boolean hasSdCard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getLanguage() {
        // A default locale of en_US gives "en" here and "US" from getCountry; either part can be
        // empty.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** The root status reported as "rt": true when an su binary is present. */
    public static boolean isRooted() {
        // The first of the three directories holding an su file ends the search with true; any
        // file found by exists() counts, whether or not it can run.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
