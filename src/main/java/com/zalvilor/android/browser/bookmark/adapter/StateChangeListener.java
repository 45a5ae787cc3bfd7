/*
 * Receives a request to expand or collapse a section, with its new state.
 */
package com.zalvilor.android.browser.bookmark.adapter;

public interface StateChangeListener {

    void onSectionStateChange(Section section, boolean isExpanded);

}
