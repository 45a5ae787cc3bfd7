/*
 * A key/value attribute on an event, which Gson writes and reads under the short names "k" and
 * "v".
 */
package com.calsario.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttrBean {
    public AttrBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Expose
    @SerializedName("k")
    public String key;

    @Expose
    @SerializedName("v")
    public String value;
}
