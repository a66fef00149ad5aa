/*
 * Lazily created single holder of the app key, which starts as "" and can be set but is not read
 * back within this class.
 */
package com.obvanix.utils.SystemUtils;

/**
 * 系统信息: 当前应用的AppKey
 */
public class SystemInfo {

    private static SystemInfo mInstance;
    private String appkey = "";

    public static synchronized SystemInfo getInstance() {
        if (mInstance == null) {
            mInstance = new SystemInfo();
        }
        return mInstance;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
