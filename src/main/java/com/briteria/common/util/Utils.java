package com.briteria.common.util;

import com.briteria.framework.log.NLog;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A collection of miscellaneous utility methods, used internally.
 */

@SuppressWarnings("unused")
public final class Utils {

    /**
     * Throw a {@code NPE} if passed {@code ref} is null.
     *
     * @param what name of the parameter, use in error message.
     * @return argument
     */
    public static <T> T checkNotNull(T ref, String what) {

        // Returns ref so the check can sit inline in an assignment.
        if (ref == null) {
            throw new NullPointerException(what);
        }
        return ref;
    }

    /**
     * Quietly closes a {@link java.io.Closeable}, {@linkplain Closeable#close() closing} {@code closeable}, ignoring
     * any checked exceptions. Does nothing if {@code closeable} is null.
     *
     * @param closeable the {@link Closeable} object to be closed, or null, in which case this method does nothing
     */
    public static void closeQuietly(Closeable closeable) {

        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Closeable objects are closed quietly; anything else gets a reflective call to a method named
     * close, and any failure there is logged instead of thrown.
     */
    public static void closeObject(Object o) {

        if (o == null) {
            return;
        }
        if (o instanceof Closeable) {
            closeQuietly((Closeable) o);
        } else {
            try {
                InvokeUtil.invokeMethod(o, "close");
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }
        }
    }

    /**
     * Compare if two object equals. If both are null, returns true. If one of them is null, returns
     * false, If both are not null, compare with equals(Object).
     */
    public static boolean isEqual(Object o1, Object o2) {

        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Get a hashcode of all passed objects. When the array is null, returns 0. Otherwise,
     * return result of Arrays.hashcode result.
     */
    public static int hashAll(Object... objects) {

        return Arrays.hashCode(objects);
    }

    /**
     * Nulls sort before non-null values, so the comparator only ever sees two non-null arguments.
     */
    public static <T> int compareWith(T a, T b, Comparator<T> comparator) {

        if (a == null && b == null) {
            return 0;
        } else if (a == null) {
            return -1;
        } else if (b == null) {
            return 1;
        }

        return comparator.compare(a, b);
    }

    /**
     * Same null ordering as compareWith; non-null strings use natural String order.
     */
    public static int compareStrings(String a, String b) {

        if (a == null && b == null) {
            return 0;
        } else if (a == null) {
            return -1;
        } else if (b == null) {
            return 1;
        }

        return a.compareTo(b);
    }
}
