package com.zalvilor.android.browser.search;

import com.zalvilor.android.browser.http.Protocol;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;

public interface SearchKeyWordService {

    @GET("api/v1/hotword")
    Call<Protocol<List<SearchKeyWordsInfo>>> getSearchKeyWordsData();
}
