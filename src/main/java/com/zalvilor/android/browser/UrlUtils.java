/*
 * Static helpers that sort typed text into URLs and searches and clean a URL before it is shown;
 * isSearchQuery is the exact opposite of isUrl.
 */
package com.zalvilor.android.browser;

import android.content.Context;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Tells typed text that is a URL from text to search for.
 */
public class UrlUtils {

    /** Text that starts with one of these schemes is a URL whatever follows. */
    private static final Pattern URI_SCHEME = Pattern.compile(
            "(?i)((?:http|https|file|ftp)://|(?:data|about|javascript):).*");

    /** A URL has no spaces and either names its scheme or has the form of a web address. */
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        // Outer spaces are trimmed first, so " example.com " is a URL, but "example com" is a
        // search.
        String url = text.trim();
        if (url.isEmpty() || url.contains(" ")) {
            return false;
        }
        return URI_SCHEME.matcher(url).matches() || Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Called for a typed URL before the search page opens it. Opening and recording the page are
     * the tab's work (Tab, BrowserHelper.updateVisitedHistory), so nothing is left to do here.
     */
    public static void handleUrl(Context context, String url) {
    }

    public static boolean isSearchQuery(String text) {
        // null counts as a search query, because isUrl returns false for it.
        return !isUrl(text);
    }

    /** Never null: "" for no URL and for the app's internal content: and browser: pages. */
    public static String filterUrl(String url) {
        if (url == null || url.startsWith("content:") || url.startsWith("browser:")) {
            return "";
        }
        return url;
    }
}
