/*
 * Redirects a URL to another base when the system property hosts.<host> is set. Everything up to
 * the end of the host is replaced, and the port, path and query are kept.
 */
package com.briteria.framework.network;

import android.net.Uri;

/**
 * Maps a service's base URL to the one actually used. A host is redirected by the system property
 * "hosts.&lt;hostname&gt;" (a base URL such as http://127.0.0.1:8091); other URLs are kept.
 */
public final class HostNameResolver {

    private HostNameResolver() {
    }

    public static String resolve(String url) {
        String host = Uri.parse(url).getHost();
        String target = host == null ? null : System.getProperty("hosts." + host);
        if (target == null || target.isEmpty()) {
            return url;
        }
        int start = url.indexOf(host);
        return target + url.substring(start + host.length());
    }
}
