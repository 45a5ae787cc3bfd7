package com.zalvilor.android.browser.homepages.incognito;

import com.zalvilor.android.browser.http.Protocol;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit endpoints. Both send strictMode as "strict", and the hot list also sends hour.
 */
public interface IncoContentService {
    //发现页接口
    @GET("/api/v1/discovery")
    Call<Protocol<List<DiscoveryBean>>> loadDiscoveryList(@Query("strict") boolean strictMode);

    //热门推荐接口
    @GET("/api/v1/navigation")
    Call<Protocol<List<HotUrlData>>> loadHotList(@Query("strict") boolean strictMode,
                                                 @Query("hour") String hour);
}
