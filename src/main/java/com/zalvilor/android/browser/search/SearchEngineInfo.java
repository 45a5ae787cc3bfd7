/*
 * Describes one selectable search engine by looking up its label and URL template in parallel
 * resource arrays, then builds a result-page URL by putting the encoded query into the template.
 */
package com.zalvilor.android.browser.search;

import android.content.Context;

import com.zalvilor.android.browser.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * A built-in search engine, found by its name in R.array.custom_search_engine; its label and
 * search URL stand at the same index in R.array.search_engine_labels and search_engine_urls.
 */
public class SearchEngineInfo {

    private static final String QUERY_PLACEHOLDER = "{searchTerms}";

    /** Icon URL; the built-in engines have none, so it stays null and their drawable shows. */
    public String icon;

    private final String name;
    private final String label;
    private final String searchUri;

    public SearchEngineInfo(Context context, String name) {
        this.name = name;
        // indexOf gives -1 for a name that is not listed, and the array reads below then throw
        // ArrayIndexOutOfBoundsException; the three arrays must list the engines in the same
        // order.
        int index = Arrays.asList(context.getResources().getStringArray(R.array.custom_search_engine)).indexOf(name);
        label = context.getResources().getStringArray(R.array.search_engine_labels)[index];
        searchUri = context.getResources().getStringArray(R.array.search_engine_urls)[index];
    }

    /** The engine's search URL with the query URL-encoded in its place. */
    public String getSearchUriForQuery(String query) {
        try {
            // Every occurrence of the placeholder is replaced, and URLEncoder turns spaces into
            // '+', so the query "a b" is inserted as "a+b"; UTF-8 is always supported, so the
            // catch is not reached in practice.
            return searchUri.replace(QUERY_PLACEHOLDER, URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }
}
