/*
 * Holds a theme's display name and its image.
 */
package com.zalvilor.android.browser.homepages.incognito;

public class ThemeBean {
    public String name;
    public String image;
}
