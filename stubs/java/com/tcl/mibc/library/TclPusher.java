package com.tcl.mibc.library;

import android.content.Context;

/**
 * Stand-in for the maker's push SDK, which can't be had: a push service is a server that commands
 * the device. init accepts the call and starts nothing.
 */
public final class TclPusher {

    private TclPusher() {
    }

    public static void init(Context context) {
    }
}
