/*
 * Process-wide holder for the passport app settings: key, channels, domain area, SDK version,
 * verify-code key, debug flag, pay type and pay user info. getInstance lazily builds the single
 * instance. Callers write values through the setters and read them back later; ResourcesUtil, for
 * example, reads the domain area to pick area layouts.
 */
package com.obvanix.utils.PDUtils;

import com.obvanix.utils.config.PDPayUserInfo;

/**
 * 通行证的应用信息, 由PDInfo的setter写入
 */
public class PDAppInfoUtils {

    private static PDAppInfoUtils mInstance;

    private String PDAppKey = "";
    private String PDChannelId = "";
    private String PDExChannelId = "";
    private String PDDoMainArea = "";
    private String PDSDKVersionCode = "";
    private String PDSDKVersionName = "";
    private String PDVerifyCodePublicKey = "";
    private boolean PDDebugFlag = false;
    private int PDPayType;
    private PDPayUserInfo payUserInfo = new PDPayUserInfo();

    /**
     * Synchronized, so two threads that call it first at the same time still share one instance.
     */
    public static synchronized PDAppInfoUtils getInstance() {
        if (mInstance == null) {
            mInstance = new PDAppInfoUtils();
        }
        return mInstance;
    }

    public String getPDAppKey() {
        return PDAppKey;
    }

    public void setPDAppKey(String appKey) {
        // The key, channel ids and domain area turn null into "", so their getters never return
        // null. The version, public key and pay user info setters store null as given.
        PDAppKey = appKey == null ? "" : appKey;
    }

    public String getPDChannelId() {
        return PDChannelId;
    }

    public void setPDChannelId(String channelId) {
        PDChannelId = channelId == null ? "" : channelId;
    }

    public String getPDExChannelId() {
        return PDExChannelId;
    }

    public void setPDExChannelId(String exChannelId) {
        PDExChannelId = exChannelId == null ? "" : exChannelId;
    }

    public String getPDDoMainArea() {
        return PDDoMainArea;
    }

    public void setPDDoMainArea(String doMainArea) {
        PDDoMainArea = doMainArea == null ? "" : doMainArea;
    }

    public void setPDSDKVersionCode(String versionCode) {
        PDSDKVersionCode = versionCode;
    }

    public String getPDSDKVersionName() {
        return PDSDKVersionName;
    }

    public void setPDSDKVersionName(String versionName) {
        PDSDKVersionName = versionName;
    }

    public String getPDVerifyCodePublicKey() {
        return PDVerifyCodePublicKey;
    }

    public void setPDVerifyCodePublicKey(String publicKey) {
        PDVerifyCodePublicKey = publicKey;
    }

    public boolean getPDDebugFlag() {
        return PDDebugFlag;
    }

    public void setPDDebugFlag(Boolean debugFlag) {
        // A null Boolean counts as false.
        PDDebugFlag = debugFlag != null && debugFlag;
    }

    public void setPDPayType(int payType) {
        PDPayType = payType;
    }

    public PDPayUserInfo getPayUserInfo() {
        return payUserInfo;
    }

    public void setPayUserInfo(PDPayUserInfo userInfo) {
        payUserInfo = userInfo;
    }
}
