package com.tcl.faext;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the maker's wrapper of a hosted analytics service, which can't be had: events and
 * user properties are written to the log instead of being sent.
 */
public final class FAStats {

    private static final String TAG = "FAStats";

    private FAStats() {
    }

    public static void logEvent(String event, Bundle params) {
        Log.d(TAG, "event " + event + " " + params);
    }

    public static void setUserProperty(String name, String value) {
        Log.d(TAG, "user property " + name + "=" + value);
    }
}
