/*
 * Builds one SearchEngineInfo per entry of the engine-name array, keeping the array's order; each
 * constructor reads the resource arrays again, and every call returns a new list.
 */
package com.zalvilor.android.browser.search;

import android.content.Context;

import com.zalvilor.android.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search engines the user can choose from, in the order of R.array.custom_search_engine.
 */
public class SearchEngines {

    public static List<SearchEngineInfo> getSearchEngineInfos(Context context) {
        List<SearchEngineInfo> engines = new ArrayList<>();
        for (String name : context.getResources().getStringArray(R.array.custom_search_engine)) {
            engines.add(new SearchEngineInfo(context, name));
        }
        return engines;
    }
}
