/*
 * Retrofit service that fetches the hot search keyword list with a GET on
 * Constants.HOTWORD_API_PATH, wrapped in the app's Protocol envelope.
 */
package com.zalvilor.android.browser.search;

import com.zalvilor.android.browser.http.Protocol;
import com.zalvilor.android.browser.util.Constants;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;

public interface SearchKeyWordService {

    @GET(Constants.HOTWORD_API_PATH)
    Call<Protocol<List<SearchKeyWordsInfo>>> getSearchKeyWordsData();
}
