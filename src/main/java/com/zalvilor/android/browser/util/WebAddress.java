/*
 * Parses an address with one regular expression whose five groups hold scheme, user info, host,
 * port and path, fills in defaults for the missing parts, and rebuilds the full form in toString.
 */
package com.zalvilor.android.browser.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A web address split into scheme, user info, host, port and path. The scheme defaults to http;
 * toString gives the address back in full form, e.g. "Example.com" becomes "http://example.com/".
 */
public class WebAddress {

    private static final Pattern ADDRESS = Pattern.compile(
            "(?:([a-zA-Z][a-zA-Z0-9+.-]*)://)?(?:([^@/?#\\s]*)@)?([^:/?#@\\s]*)(?::(\\d{1,5}))?([/?#]\\S*)?");

    private final String scheme;
    private final String authInfo;
    private final String host;
    private final int port;
    private final String path;

    /** @throws IllegalArgumentException when the text is no web address (e.g. it has spaces) */
    public WebAddress(String address) {
        Matcher m = ADDRESS.matcher(address.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Bad address: " + address);
        }
        // Scheme and host are lowercased with Locale.ROOT, so the result does not depend on the
        // device language.
        scheme = m.group(1) == null ? "http" : m.group(1).toLowerCase(Locale.ROOT);
        authInfo = m.group(2);
        host = m.group(3).toLowerCase(Locale.ROOT);
        port = m.group(4) != null ? Integer.parseInt(m.group(4))
                : "https".equals(scheme) ? 443 : "http".equals(scheme) ? 80 : -1;
        // A path that begins with ? or # gets a leading slash, so "a.com?q=1" keeps the path
        // "/?q=1".
        path = m.group(5) == null ? "/" : m.group(5).startsWith("/") ? m.group(5) : "/" + m.group(5);
    }

    public String getHost() {
        return host;
    }

    @Override
    public String toString() {
        boolean defaultPort = port == -1 || ("https".equals(scheme) && port == 443)
                || ("http".equals(scheme) && port == 80);
        return scheme + "://" + (authInfo == null ? "" : authInfo + "@") + host
                + (defaultPort ? "" : ":" + port) + path;
    }
}
