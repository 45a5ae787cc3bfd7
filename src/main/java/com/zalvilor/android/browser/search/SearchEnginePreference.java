/*
 * Static helpers that turn a search engine key into a freshly built SearchEngineInfo and return
 * one of its fields. The default engine is the one whose name is stored in the BrowserSettings
 * singleton. Nothing is cached, so every call constructs a new info object.
 */
package com.zalvilor.android.browser.search;

import android.content.Context;

import com.zalvilor.android.browser.BrowserSettings;

public class SearchEnginePreference {

    /**
     * The stored name is read on every call, so a changed setting applies to the next lookup
     * without any refresh step.
     */
    public static SearchEngineInfo getdefaultSelectEngine(Context mContext) {
        String engineName = BrowserSettings.getInstance().getSearchEngineName();
        return getSearchEngine(mContext, engineName);
    }

    public static SearchEngineInfo getSearchEngine(Context context, String key) {
        return new SearchEngineInfo(context, key);
    }

    public static String getSearchUrl(Context context, String key) {
        SearchEngineInfo info = getSearchEngine(context, key);
        return info.getSearchUriForQuery(key);
    }

    public static String getSearchValue(Context context, String key) {
        SearchEngineInfo info = getSearchEngine(context, key);
        return info.getLabel();
    }

    public static String getSearchKey(Context context, String key) {
        SearchEngineInfo info = getSearchEngine(context, key);
        return info.getName();
    }
}
