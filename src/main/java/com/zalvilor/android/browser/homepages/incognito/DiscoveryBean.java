/*
 * Plain public fields, read and written directly, with no logic or checks.
 */
package com.zalvilor.android.browser.homepages.incognito;

/**
 * One discovery card: the page it opens, its thumbnail and its headline.
 */
public class DiscoveryBean {
    public String url;
    public String thumbnail;
    public String content;
}
