/*
 * Holds a folder header's fixed title and whether its rows are shown; new sections start expanded.
 */
package com.zalvilor.android.browser.bookmark.adapter;

public class Section {
    private final String title;
    public boolean expanded;

    public Section(String title) {
        this.title = title;
        expanded = true;
    }

    public String getTitle() {
        return title;
    }

}
