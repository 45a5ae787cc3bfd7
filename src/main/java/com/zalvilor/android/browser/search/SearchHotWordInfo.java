/*
 * Read-only keyword and URL pair; this class never assigns either field, so both stay null unless
 * they are set from outside.
 */
package com.zalvilor.android.browser.search;

/**
 * A hot search word and the page it opens, shown by FlowLayout.setHotWords.
 */
public class SearchHotWordInfo {

    private String keyword;
    private String url;

    public String getKeyword() {
        return keyword;
    }

    public String getUrl() {
        return url;
    }
}
