/*
 * Reply to an upload, as Gson reads it from "msg" and "body_size".
 */
package com.calsario.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponeBean {
    @Expose
    @SerializedName("msg")
    public String message;

    @Expose
    @SerializedName("body_size")
    public long bodySize;

    /**
     * Both parts are needed: "OK" with a body_size of 0, or with body_size absent, counts as
     * failure.
     */
    public boolean isSuccess() {
        return "OK".equals(this.message) && this.bodySize > 0;
    }
}
