/*
 * Null and zero length both count as empty; whitespace does not.
 */
package com.zalvilor.android.browser.util;

/**
 * String helpers.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
