/*
 * A single chained transform in which the order of the replacements matters, as traced below.
 */
package com.zalvilor.android.browser.util;

/**
 * Makes typed text safe inside a quoted SQL LIKE pattern that declares ESCAPE '/': quotes are
 * doubled, and the wildcards % and _ and the escape character / itself match literally.
 */
public class SqliteEscape {

    public static String escape(String keyword) {
        // Slashes are doubled before % and _ get their prefix, or the slashes added for them would
        // be doubled again: "50%_a/b" becomes "50/%/_a//b".
        return keyword.replace("'", "''")
                .replace("/", "//")
                .replace("%", "/%")
                .replace("_", "/_");
    }
}
