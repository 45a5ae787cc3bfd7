/*
 * Callbacks for a tap on a bookmark row or on a section header.
 */
package com.zalvilor.android.browser.bookmark.adapter;

import com.zalvilor.android.browser.bookmark.UrlData;

public interface ItemClickListener {

    void onUrlClick(final UrlData item);

    void onSectionClick(Section section);
}
