/*
 * Holds one link entry of a theme, bound to a slot.
 */
package com.zalvilor.android.browser.homepages.incognito;

public class HotUrlBean {
    public String url;
    public String icon;
    public String title;
}
