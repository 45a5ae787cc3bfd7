/*
 * Sets the search engine icon in an ImageView. A non-empty icon URL in BrowserSettings' engine
 * info is loaded through ImageLoader; otherwise the default engine's name selects a bundled
 * drawable.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.ViewPageController;
import com.zalvilor.android.browser.image.ImageLoader;
import com.zalvilor.android.browser.search.SearchEngineInfo;
import com.zalvilor.android.browser.search.SearchEnginePreference;

public class SearchEngineUtils {
    public static void setEngineIcon(Context mContext, ImageView mSearchIcon) {
        int index = 0;
        Resources resources = mContext.getResources();
        String[] builtInNames = resources.getStringArray(R.array.custom_search_engine);
        SearchEngineInfo engineInfo = BrowserSettings.getInstance().getSearchEngineInfo();
        if (engineInfo != null) {
            if (!TextUtils.isEmpty(engineInfo.icon)) {
                ImageLoader.getInstance().loadImage(mContext, engineInfo.icon,mSearchIcon);
            } else {
                // The first custom_search_engine entry contained in the lowercased engine name
                // selects the drawable at the same index in SEARCH_ENGINE_ICONS. Both arrays must
                // list engines in the same order, and the entries must be lowercase to match. With
                // no match, the view keeps its current image.
                String engineName = SearchEnginePreference.getdefaultSelectEngine(mContext).getName();
                for (String builtInName : builtInNames) {
                    if (engineName.toLowerCase().contains(builtInName)) {
                        mSearchIcon.setImageDrawable(resources.getDrawable(ViewPageController.SEARCH_ENGINE_ICONS[index]));
                        break;
                    }
                    index++;
                }
            }
        } else {
            // Same lookup, used when BrowserSettings holds no engine info.
            String engineName = SearchEnginePreference.getdefaultSelectEngine(mContext).getName();
            for (String builtInName : builtInNames) {
                if (engineName.toLowerCase().contains(builtInName)) {
                    mSearchIcon.setImageDrawable(resources.getDrawable(ViewPageController.SEARCH_ENGINE_ICONS[index]));
                    break;
                }
                index++;
            }
        }
    }
}
