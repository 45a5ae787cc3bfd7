package com.tcl.mibc.common.library.ei;

/**
 * Stand-in for the maker's device-account SDK: only the callback type its callers implement.
 */
public final class EIAccountManager {

    private EIAccountManager() {
    }

    /**
     * Receives the device account ("EI") once.
     */
    public interface EiListener {
        void a(String ei);
    }
}
