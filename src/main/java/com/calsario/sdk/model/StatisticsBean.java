/*
 * Whole upload payload: one shared CommomFieldBean header ("he") plus the events list ("et"),
 * serialized by Gson through its exposed fields.
 */
package com.calsario.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 自定义事件上报实体类
 */

public class StatisticsBean {
    @Expose
    @SerializedName("he")
    CommomFieldBean header = null;

    @Expose
    @SerializedName("et")
    public List<EventBean> events = null;

    public StatisticsBean(CommomFieldBean header, List<EventBean> events) {
        this.header = header;
        this.events = events;
    }
}
