/*
 * Turns a URL into a two-letter site badge: an IP host gives "IP"; otherwise it takes the first
 * two letters of the site name, uppercasing the first.
 */
package com.zalvilor.android.browser.util;

import android.text.TextUtils;
import android.util.Patterns;

public class RecommendUrlUtil {

    public static String getSiteInitials(String url) {
        String domain = "Na.com";
        try {
            domain = new WebAddress(url).getHost();
        } catch (Exception e) {
            // keep the fallback domain
        }
        if (Patterns.IP_ADDRESS.matcher(domain).matches()) {
            return "IP";
        }

        String domainName = TextUtils.isEmpty(domain) ? "Na.com" : domain;
        String[] subSeg = domainName.split("\\.");
        int index = subSeg.length;
        String name = "Na";
        // Walks back from the last label past top-level domains; news.example.org gives "example",
        // hence "Ex". A host of "." splits into nothing and keeps "Na".
        if (0 < index) {
            // take the last segment that is not a top level domain, else the first one
            while (index > 0) {
                index--;
                name = subSeg[index];
                if (Patterns.TOP_LEVEL_DOMAIN.matcher(name).matches() == false) {
                    break;
                }
            }
        }

        if (name.length() == 0) {
            name = "Na";
        }

        String first = name.substring(0, 1);
        String second = name.length() > 1 ? name.substring(1, 2) : first;
        return first.toUpperCase() + second;
    }
}
