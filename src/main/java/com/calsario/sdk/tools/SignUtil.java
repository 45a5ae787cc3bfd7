/*
 * Joins the values with no separator and returns the lower-case hex MD5 of their UTF-8 bytes.
 * Order matters, and the boundaries between values do not: ["ab", "c"] signs the same as ["a",
 * "bc"].
 */
package com.calsario.sdk.tools;

import com.briteria.framework.util.StringUtils;

import java.security.MessageDigest;
import java.util.List;

/**
 * Signs request parameters for the statistics platform: the lower-case hex MD5 of the values
 * joined in the given order.
 */
public class SignUtil {

    public static String getSign(List<String> values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            // StringBuilder appends a null element as the text "null".
            joined.append(value);
        }
        try {
            return StringUtils.toHexString(MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            // Any digest or encoding exception yields an empty string instead of a signature.
            return "";
        }
    }
}
