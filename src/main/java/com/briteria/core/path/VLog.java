/*
 * Forwards visit-path logging to NLog under the single tag VisitHelper, passing each format string
 * and its arguments unchanged.
 */
package com.briteria.core.path;

import com.briteria.framework.log.NLog;

public class VLog {

    private static final String TAG = "VisitHelper";

    public static void logDebug(String fmt, Object... params) {

        NLog.debug(TAG, fmt, params);
    }

    public static void logInfo(String fmt, Object... params) {

        NLog.info(TAG, fmt, params);
    }

    public static void logVerbose(String fmt, Object... params) {

        NLog.verbose(TAG, fmt, params);
    }

    public static void logError(String fmt, Object... params) {

        NLog.error(TAG, fmt, params);
    }

    public static void logWarn(String fmt, Object... params) {

        NLog.warn(TAG, fmt, params);
    }
    
    /**
     * Unlike the other methods, this hands the throwable to NLog without the tag.
     */
    public static void logThrowable(Throwable throwable) {
        
        NLog.printStackTrace(throwable);
    }
}
