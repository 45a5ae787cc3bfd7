/*
 * Writes formatted messages to logcat through Log.println and drops any message below minPriority.
 * Every level method funnels into write, which applies String.format when arguments are given and
 * appends the stack trace of a trailing Throwable. configure sets the threshold and the debug
 * flag; log writes at DEBUG, the same as debug.
 */
package com.briteria.framework.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Static logger over android.util.Log: a tag, a String.format pattern and its arguments. Messages
 * below the configured priority are dropped; a Throwable given last is logged with its stack trace.
 */
public final class NLog {

    private static boolean debugEnabled;
    /**
     * Lets every priority through until configure raises the threshold.
     */
    private static int minPriority = Log.VERBOSE;

    private NLog() {
    }

    /**
     * @param debug    debug mode (also read by callers through {@link #isDebugEnabled()})
     * @param priority lowest android.util.Log priority written
     */
    public static void configure(boolean debug, int priority) {
        debugEnabled = debug;
        minPriority = priority;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void verbose(String tag, String fmt, Object... args) {
        write(Log.VERBOSE, tag, fmt, args);
    }

    public static void debug(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        write(Log.INFO, tag, fmt, args);
    }

    public static void warn(String tag, String fmt, Object... args) {
        write(Log.WARN, tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        write(Log.ERROR, tag, fmt, args);
    }

    public static void log(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, fmt, args);
    }

    public static void printStackTrace(Throwable t) {
        // Tests against WARN because that is the priority Log.w writes at.
        if (t != null && Log.WARN >= minPriority) {
            Log.w("NLog", t);
        }
    }

    private static void write(int priority, String tag, String fmt, Object... args) {
        if (priority < minPriority) {
            return;
        }
        // String.valueOf turns a null pattern into the text "null" instead of throwing.
        String msg = String.valueOf(fmt);
        if (args != null && args.length > 0) {
            try {
                // On failure the raw pattern is kept. A trailing Throwable still counts as a
                // format argument, and String.format ignores it when no specifier consumes it.
                msg = String.format(msg, args);
            } catch (IllegalFormatException e) {
                // the pattern is plain text that holds a '%'
            }
            // For example, error(tag, "load %s failed", url, e) logs "load <url> failed", then e's
            // stack trace on the next line.
            Object last = args[args.length - 1];
            if (last instanceof Throwable) {
                msg = msg + '\n' + Log.getStackTraceString((Throwable) last);
            }
        }
        // A null tag becomes the text "null", since println needs a tag.
        Log.println(priority, String.valueOf(tag), msg);
    }
}
