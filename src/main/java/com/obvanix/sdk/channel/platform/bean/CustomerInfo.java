/*
 * Holds four payment-related strings, set through the constructor or the setters. toString renders
 * them as a JSON object keyed by the four KEY_ constants rather than as a debug dump.
 */
package com.obvanix.sdk.channel.platform.bean;

import org.json.JSONObject;

/**
 * 自定义参数：json格式
 */
public class CustomerInfo {
    /**
     * These are instance fields even though each holds a fixed text; they name the JSON properties
     * that toString writes.
     */
    final String KEY_PDAPPKEY = "pdAppKey";
    final String KEY_PDORDERID = "pdOrderId";
    final String KEY_PDPAYCHANNELID = "pdPayChannelId";
    final String KEY_PDUSERID = "pdUserId";
    private String pdappkey; //PD AppKey
    private String pdorderid; //PD订单号
    private String pdpaychannelid; //PD支付方式
    private String pduserid; //PD用户Id

    public CustomerInfo() {
    }

    public CustomerInfo(String pdappkey, String pdorderid, String pdpaychannelid, String pduserid) {
        this.pdappkey = pdappkey;
        this.pdorderid = pdorderid;
        this.pdpaychannelid = pdpaychannelid;
        this.pduserid = pduserid;
    }

    public String getPdappkey() {
        return pdappkey;
    }

    public void setPdappkey(String pdappkey) {
        this.pdappkey = pdappkey;
    }

    public String getPdorderid() {
        return pdorderid;
    }

    public void setPdorderid(String pdorderid) {
        this.pdorderid = pdorderid;
    }

    public String getPdpaychannelid() {
        return pdpaychannelid;
    }

    public void setPdpaychannelid(String pdpaychannelid) {
        this.pdpaychannelid = pdpaychannelid;
    }

    public String getPduserid() {
        return pduserid;
    }

    public void setPduserid(String pduserid) {
        this.pduserid = pduserid;
    }

    @Override
    public String toString() {
        // org.json drops a key whose value is null, so unset fields are absent from the output; a
        // bean built with the no-arg constructor yields {}. If a put fails, the stack trace is
        // printed and the partly filled object is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_PDAPPKEY, pdappkey);
            json.put(KEY_PDORDERID, pdorderid);
            json.put(KEY_PDPAYCHANNELID, pdpaychannelid);
            json.put(KEY_PDUSERID, pduserid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
