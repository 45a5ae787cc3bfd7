/*
 * Collects multipart request bodies into one process-wide map through a chained builder. The map
 * is static and shared by every caller, so entries stay until clear() is called. A typical use is
 * getInstance(), then add calls, then getParameters() to send, then clear() before building the
 * next request.
 */
package com.zalvilor.android.browser.http;

import android.net.Uri;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Retrofit 参数构建工具（以单例的形式，可连续调用）
 *
 */

public class RetrofitParameterBuilder {

    private static RetrofitParameterBuilder instance;
    /**
     * Created only inside getInstance, so getInstance must be called before any add method.
     */
    private static Map<String, RequestBody> parameters;

    private RetrofitParameterBuilder() { }

    public static RetrofitParameterBuilder getInstance() {
        if (instance == null) {
            instance = new RetrofitParameterBuilder();

            if (parameters == null) {
                parameters = new HashMap<>();
            }
        }

        return instance;
    }

    /**
     * 添加string类型或者file类型的参数
     */
    public RetrofitParameterBuilder addParameter(String key, Object value) {
        RequestBody requestBody = null;
        // Values that are neither String nor File are silently ignored, and a repeated key
        // replaces the earlier body.
        if (value instanceof String) {
            requestBody = RequestBody.create(MediaType.parse("text/plain"), (String) value);
            parameters.put(key, requestBody);
        } else if (value instanceof File) {
            requestBody = RequestBody.create(MediaType.parse("multipart/form-data;charset=UTF-8"), (File) value);
            parameters.put(key + "\"; filename=\"" + ((File) value).getName(), requestBody);
        }

        return this;
    }

    public RetrofitParameterBuilder addUriParts(String paramName, List<Uri> fileList) {
        for (int i = 0; i < fileList.size(); i++) {
            File file = new File(fileList.get(i).getPath());
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data;charset=UTF-8"), file);
            // The index goes into the part name, so paramName "pic" with two URIs yields pic0 and
            // pic1.
            parameters.put(paramName + i + "\"; filename=\"" +
                    file.getName(), requestBody);
        }
        return this;
    }

    public void clear() {
        if (parameters != null) {
            parameters.clear();
        }
    }

    /**
     * Returns the live shared map, not a copy, so a later clear() or add also changes what the
     * caller holds.
     */
    public Map<String, RequestBody> getParameters() {
        return parameters;
    }
}
