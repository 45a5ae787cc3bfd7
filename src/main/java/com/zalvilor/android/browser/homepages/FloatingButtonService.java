/*
 * Declares one form-encoded POST whose fields describe the app and the device. Retrofit builds the
 * implementation, and the returned Call yields the {code, msg, data} envelope with a
 * FloatingButtonFortune as its data.
 */
package com.zalvilor.android.browser.homepages;

import com.zalvilor.android.browser.http.Protocol;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Retrofit endpoint on the account host that returns the floating button's config keys.
 */
public interface FloatingButtonService {
    @FormUrlEncoded
    @POST("/api/v1/config/keys")
    Call<Protocol<FloatingButtonFortune>> getFloatingButtonIcon(@Field("keys") String keys,
                                                                @Field("pkg") String pkg,
                                                                @Field("sign") String sign,
                                                                @Field("brand") String brand,
                                                                @Field("model") String model,
                                                                @Field("country") String country,
                                                                @Field("vc") String versionCode,
                                                                @Field("vn") String versionName);
}
