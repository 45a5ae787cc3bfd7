/*
 * Turns files and text into OkHttp RequestBody values for multipart uploads. Each map key closes
 * the part name's quote and appends a filename, so it ends up as name="photos"; filename="<hash>"
 * when used as a multipart part name.
 */
package com.zalvilor.android.browser.http;

import com.zalvilor.android.browser.util.MD5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

/**
 * Desc:将请求参数打包
 */
public class RequestParamPackUtils {


    /**
     * @param paramName 服务器接收图片的数组名称
     * @param fileList  待提交的文件列表
     * @return Map<String, RequestBody>
     */
    public static Map<String, RequestBody> buildImageParts(String paramName, ArrayList<File> fileList) {
        // fileList must not be null; an empty list still yields one entry.
        Map<String, RequestBody> map = new HashMap<>();
        if (fileList.size() != 0) {
            for (int i = 0; i < fileList.size(); i++) {
                File file = fileList.get(i);
                // The index is appended before hashing, so two files named a.png at positions 0
                // and 1 hash "a.png0" and "a.png1" and get distinct keys instead of overwriting
                // each other.
                String fileNameMd5 = MD5Utils.md5Hex(file.getName() + i);
                // Every file is labelled image/png, whatever its real format.
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
                map.put(paramName + "\"; filename=\"" +
                        fileNameMd5 , requestBody);
            }
        } else {
            RequestBody requestBody = RequestBody.create(null, "");
            // With no files, a single empty body is sent under an empty part name.
            map.put("\"; filename=\"", requestBody);
        }
        return map;
    }

    public static RequestBody createTextBody(String descriptionString) {
        return RequestBody.create(
                MediaType.parse("text/plain"), descriptionString);
    }
}
