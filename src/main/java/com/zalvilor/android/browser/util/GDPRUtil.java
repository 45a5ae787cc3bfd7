/*
 * Reads the stored consent state as an int preference. 1 means confirmed and 2 means rejected. The
 * default 0, returned when nothing is stored, means the user has not answered.
 */
package com.zalvilor.android.browser.util;

public class GDPRUtil {
    public static String gdprConfirmedKey = "gprd_confirmed";
    public static int CONFIRMED_STATE = 1;
    public static int REJECTED_STATE = 2;

    public static boolean isGdprConfirmed() {
        return SharedPreferencesUtils.getInt(gdprConfirmedKey, Constants.DEFAULT_INT_VALUE) == CONFIRMED_STATE;
    }

    public static boolean isGdprNotAnswered() {
        return SharedPreferencesUtils.getInt(gdprConfirmedKey, Constants.DEFAULT_INT_VALUE) == Constants.DEFAULT_INT_VALUE;
    }

}
