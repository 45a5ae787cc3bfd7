/*
 * The parts are joined with no separator before hashing, so ("ab", "c") and ("a", "bc") sign
 * alike; a null part is appended as the text "null".
 */
package com.zalvilor.android.browser.util;

/**
 * Request signature: the MD5 hex of the parts joined in order.
 */
public class SignUtil {

    public static String sign(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part);
        }
        return MD5Utils.md5Hex(joined.toString());
    }
}
