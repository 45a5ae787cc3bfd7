/*
 * Base for the pages of the home and search screens. The constructor stores the context and builds
 * the root view, and every other method is an empty hook for the owner to call on selection,
 * refresh, pause, leave and destroy.
 */
package com.zalvilor.android.browser;

import android.content.Context;
import android.view.View;

import com.zalvilor.android.browser.view.NewUrlSearchView;

/**
 * A page of the home and search screens. Subclasses build their view in createView, which runs
 * inside this constructor; the other calls are hooks they override as needed.
 */
public abstract class BasePager {

    protected Context context;
    protected View rootView;

    public BasePager(Context context) {
        this.context = context;
        // createView runs inside this constructor, before the subclass's field initializers and
        // constructor body. An override may use context but not fields the subclass sets itself.
        rootView = createView();
    }

    /**
     * Its result is what getView returns for the whole life of the page.
     */
    public abstract View createView();

    public View getView() {
        return rootView;
    }

    public void initialize() {
    }

    public void onPageSelected(int position) {
    }

    public void setPageType(int type) {
    }

    public void setOnSearchUrl(NewUrlSearchView.OnSearchUrl onSearchUrl) {
    }

    public void setSearchListener(NewUrlSearchView.OnSearchUrl listener) {
    }

    public void refresh() {
    }

    public void onPause() {
    }

    /** The page is covered by another screen, such as the tab switcher. */
    public void onLeave() {
    }

    public void onDestroy() {
    }
}
