/*
 * One reported event, holding its name, time and attribute list, which Gson maps to "en", "ett"
 * and "rlt".
 */
package com.calsario.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventBean {
    public EventBean(String name, String eventTime, List<AttrBean> attributes) {
        this.name = name;
        this.eventTime = eventTime;
        this.attributes = attributes;
    }
    @Expose
    @SerializedName("en")
    public String name;

    /**
     * Kept as text, not a number; BackgroundAliveBroadcast fills it with epoch milliseconds
     * through String.valueOf.
     */
    @Expose
    @SerializedName("ett")
    public String eventTime;

    @Expose
    @SerializedName("rlt")
    public List<AttrBean> attributes;


}
