/*
 * Mutable holder filled through setters from a suggestion query; only the display name and the
 * header flag are read back.
 */
package com.zalvilor.android.browser.bean;

/**
 * A suggestion row of the search page (UrlSortAdapter): the text shown and searched (display name)
 * and its url. A header row stands for "search this phrase".
 */
public class UrlInfo {

    private int id;
    private String url;
    /**
     * Comes from the inputword column, so it is the typed word for past input and the url for
     * history and bookmark matches.
     */
    private String displayname;
    private boolean header;

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public boolean isHeader() {
        return header;
    }
}
