/*
 * Plain holder filled from one query row and read back by the pager; it has no logic.
 */
package com.zalvilor.android.browser.bean;

/**
 * A most-visited, bookmark or history row shown by InfoPager.
 */
public class BrowserInfoBean {

    private int id;
    private String title;
    private String url;
    /**
     * Raw image bytes from the thumbnail column, which is the page's icon; null when no icon was
     * stored.
     */
    private byte[] touchIcon;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getTouchIcon() {
        return touchIcon;
    }

    public void setTouchIcon(byte[] touchIcon) {
        this.touchIcon = touchIcon;
    }
}
