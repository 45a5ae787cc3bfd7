/*
 * Same shape as the hot-word record but named keyWord; neither field is assigned here, so each
 * stays null until filled from outside.
 */
package com.zalvilor.android.browser.search;

/**
 * A suggested search keyword from the hot-word service (SearchKeyWordService) and the page it opens.
 */
public class SearchKeyWordsInfo {

    private String keyWord;
    private String url;

    public String getKeyWord() {
        return keyWord;
    }

    public String getUrl() {
        return url;
    }
}
