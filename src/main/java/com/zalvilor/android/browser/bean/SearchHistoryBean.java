/*
 * Mutable holder of one past keyword and its url. Both are set through setters, but only the
 * keyword has a getter.
 */
package com.zalvilor.android.browser.bean;

/**
 * A row of the search history page: a past keyword and its url.
 */
public class SearchHistoryBean {

    private String keyWord;
    private String url;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
