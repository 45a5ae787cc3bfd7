/*
 * A mutable holder for one listed url, with its title, folder, display title, optional thumbnail
 * bytes and a bookmarked flag. The flag defaults to false and is set by callers such as the
 * history loader's bookmark check.
 */
package com.zalvilor.android.browser.bookmark;

public class UrlData {

    public String title;
    public String folder;
    public String url;
    public String displayTitle;
    /**
     * Stays false unless setBookmarked(true) is called.
     */
    private boolean bookmarked;
    public byte[] thumbnail;

    public boolean isBookmarked() {
        return this.bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public UrlData(String title, String folder, String url) {
        this.title = title;
        this.folder = folder;
        this.url = url;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }
}
