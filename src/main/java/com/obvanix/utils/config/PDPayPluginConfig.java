/*
 * Holds one payment plugin's settings as a serializable bean filled through setters: a name, an
 * in-use flag, app id, key, secret and three reserve strings. String fields start as empty strings
 * and the flag as false, so an untouched config reads as not in use, with blank values and no
 * nulls.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * 支付插件配置 (common.properties 的 <name>.*)
 */
public class PDPayPluginConfig implements Serializable {

    private String PDPayPluginName = "";
    /**
     * A primitive boolean, so it defaults to false until setPDPayPluginUsed(true) is called.
     */
    private boolean PDPayPluginUsed;
    private String PDPayPluginAppId = "";
    private String PDPayPluginAppKey = "";
    private String PDPayPluginAppSecret = "";
    private String PDPayPluginReserve1 = "";
    private String PDPayPluginReserve2 = "";
    private String PDPayPluginReserve3 = "";

    public String getPDPayPluginName() {
        return PDPayPluginName;
    }

    public void setPDPayPluginName(String name) {
        PDPayPluginName = name;
    }

    public boolean getPDPayPluginUsed() {
        return PDPayPluginUsed;
    }

    public void setPDPayPluginUsed(boolean used) {
        PDPayPluginUsed = used;
    }

    public void setPDPayPluginAppId(String appId) {
        PDPayPluginAppId = appId;
    }

    public void setPDPayPluginAppKey(String appKey) {
        PDPayPluginAppKey = appKey;
    }

    public void setPDPayPluginAppSecret(String appSecret) {
        PDPayPluginAppSecret = appSecret;
    }

    public void setPDPayPluginReserve1(String reserve1) {
        PDPayPluginReserve1 = reserve1;
    }

    public void setPDPayPluginReserve2(String reserve2) {
        PDPayPluginReserve2 = reserve2;
    }

    public void setPDPayPluginReserve3(String reserve3) {
        PDPayPluginReserve3 = reserve3;
    }
}
