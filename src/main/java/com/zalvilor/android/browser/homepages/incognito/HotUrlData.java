/*
 * Holds one theme together with the link entries shown under it.
 */
package com.zalvilor.android.browser.homepages.incognito;

import java.util.List;

public class HotUrlData {
    public ThemeBean theme;
    public List<HotUrlBean> details;
}
