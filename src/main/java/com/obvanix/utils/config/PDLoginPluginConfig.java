/*
 * Holds one login plugin's settings as a serializable bean that setters fill in field by field: a
 * plugin name, an in-use flag, an app id, key and secret, and three reserve strings. Each string
 * field starts as an empty string and the flag starts false. A config that no setter has touched
 * therefore reads as not in use, with blank values rather than nulls.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * 登录插件配置 (common.properties 的 <name>.login.*)
 */
public class PDLoginPluginConfig implements Serializable {

    /**
     * Empty-string defaults mean getters return "" rather than null until a setter runs, but a
     * setter can still store null.
     */
    private String PDLoginPluginName = "";
    /**
     * A primitive boolean, so it reads false until setPDLoginPluginUsed(true) is called.
     */
    private boolean PDLoginPluginUsed;
    private String PDLoginPluginAppId = "";
    private String PDLoginPluginAppKey = "";
    private String PDLoginPluginAppSecret = "";
    private String PDLoginPluginReserve1 = "";
    private String PDLoginPluginReserve2 = "";
    private String PDLoginPluginReserve3 = "";

    public String getPDLoginPluginName() {
        return PDLoginPluginName;
    }

    public void setPDLoginPluginName(String name) {
        PDLoginPluginName = name;
    }

    public boolean getPDLoginPluginUsed() {
        return PDLoginPluginUsed;
    }

    public void setPDLoginPluginUsed(boolean used) {
        PDLoginPluginUsed = used;
    }

    public void setPDLoginPluginAppId(String appId) {
        PDLoginPluginAppId = appId;
    }

    public String getPDLoginPluginAppKey() {
        return PDLoginPluginAppKey;
    }

    public void setPDLoginPluginAppKey(String appKey) {
        PDLoginPluginAppKey = appKey;
    }

    public String getPDLoginPluginAppSecret() {
        return PDLoginPluginAppSecret;
    }

    public void setPDLoginPluginAppSecret(String appSecret) {
        PDLoginPluginAppSecret = appSecret;
    }

    public void setPDLoginPluginReserve1(String reserve1) {
        PDLoginPluginReserve1 = reserve1;
    }

    public void setPDLoginPluginReserve2(String reserve2) {
        PDLoginPluginReserve2 = reserve2;
    }

    public String getPDLoginPluginReserve3() {
        return PDLoginPluginReserve3;
    }

    public void setPDLoginPluginReserve3(String reserve3) {
        PDLoginPluginReserve3 = reserve3;
    }
}
