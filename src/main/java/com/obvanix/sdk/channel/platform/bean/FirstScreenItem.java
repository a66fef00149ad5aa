/*
 * Holds one first-screen notice as plain strings. The constructor takes fourteen values in a fixed
 * order and stores them unchanged. Getters expose only the id, order id, url, start and end time,
 * and control type. Nothing is parsed or checked, so dates and times stay strings and any of them
 * may be null.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * 首屏公告的一条数据
 */
public class FirstScreenItem {
    private String id;
    private String title;
    private String context;
    private String url;
    private String desc;
    private String orderId;
    private String showType;
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;
    private String possessTime;
    private String messageType;
    private String controlType;

    /**
     * The argument order must match the field order exactly. Every parameter is a String, so
     * swapping two of them, such as startTime and endTime, compiles and runs without any error.
     */
    public FirstScreenItem(String id, String title, String context, String url,
                           String desc, String orderId, String showType, String startDate,
                           String endDate, String startTime, String endTime, String possessTime,
                           String messageType, String controlType) {
        this.id = id;
        this.title = title;
        this.context = context;
        this.url = url;
        this.desc = desc;
        this.orderId = orderId;
        this.showType = showType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.possessTime = possessTime;
        this.messageType = messageType;
        this.controlType = controlType;
    }

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUrl() {
        return url;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getControlType() {
        return controlType;
    }
}
