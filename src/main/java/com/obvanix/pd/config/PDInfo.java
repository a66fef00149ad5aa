/*
 * Holds the login SDK settings that the host app supplies. Some setters also pass the value to the
 * PDAppInfoUtils singleton, so that object keeps a copy of those settings. Other setters only
 * store the value in this object. setFloatwindow_webUrl reads the debug flag when it runs, so
 * setDebugMoudle must be called first, or the fixed address is stored instead of the one passed
 * in.
 */
package com.obvanix.pd.config;

import com.obvanix.utils.PDUtils.PDAppInfoUtils;

/**
 * 通行证信息
 */

public class PDInfo {

    /**
     * This is a boxed Boolean that starts as false. setFloatwindow_webUrl unboxes it through
     * getDebugMoudle, so after setDebugMoudle(null) that call would throw NullPointerException.
     */
    private Boolean DebugMoudle = false;

    /**
     * Returns the boxed field, which starts as false and becomes null only if null is passed to
     * setBindGuest. This value is not passed to PDAppInfoUtils.
     */
    public Boolean getBindGuest() {
        return isBindGuest;
    }

    /**
     * 是否绑定游客账号
     */
    public void setBindGuest(Boolean bindGuest) {
        isBindGuest = bindGuest;
    }

    /**
     * Methods may use this field even though it is declared below them. Java resolves field names
     * for the whole class.
     */
    private Boolean isBindGuest = false;
    /**
     * ECID stays null and Paytype stays 0 until their setters are called.
     */
    private String ECID;
    private int Paytype;
    private String VerifyCodePublicKey = "";

    public String getVerifyCodePublicKey() {
        return VerifyCodePublicKey;
    }

    /**
     * 验证码接口需要的公钥
     */
    public void setVerifyCodePublicKey(String verifyCodePublicKey) {
        // The singleton is updated before the local field. If that call throws, this object keeps
        // its old key.
        PDAppInfoUtils.getInstance().setPDVerifyCodePublicKey(verifyCodePublicKey);
        VerifyCodePublicKey = verifyCodePublicKey;
    }

    private String AppKey;
    private boolean screenlandscape = false;
    /**
     * Auto login is on by default, unlike the other flags here, which start as false.
     */
    private boolean bAutoLogin = true;
    /**
     * The qq, wx and Sina Weibo keys start as empty strings and are only stored here. Their
     * setters do not update PDAppInfoUtils.
     */
    private String qqKey = "";
    private String wxKey = "";
    private String sinaWeiboKey = "";

    private String GoogleLoginID;

    /**
     * 用户中心防绕过监测标志位
     */
    private boolean checkPGSLoginStatus = false;

    /**
     * 应用层确认标志位
     */
    private boolean appUserConfirmFlag = false;

    public boolean isCheckPGSLoginStatus() {
        return checkPGSLoginStatus;
    }

    public void setCheckPGSLoginStatus(boolean checkPGSLoginStatus) {
        this.checkPGSLoginStatus = checkPGSLoginStatus;
    }

    public boolean isAppUserConfirmFlag() {
        return appUserConfirmFlag;
    }

    public void setAppUserConfirmFlag(boolean appUserConfirmFlag) {
        this.appUserConfirmFlag = appUserConfirmFlag;
    }

    private String ChannelId = "";

    public String getChannelId() {
        return ChannelId;
    }

    /**
     * 集成包对应的渠道信息
     */
    public void setChannelId(String channelId) {
        // The singleton gets the value first, so both copies match once the setter returns
        // normally.
        PDAppInfoUtils.getInstance().setPDChannelId(channelId);
        ChannelId = channelId;
    }
    //是否沉浸式状态栏
    private boolean isFullScreen = false;

    //是否显示客服中心
    private boolean bshowTextTitle = false;
    /**
     * 是否显示邮箱
     */
    private boolean isShowEmail = false;

    public boolean isShowEmail() {
        return isShowEmail;
    }

    public void setShowEmail(boolean showEmail) {
        isShowEmail = showEmail;
    }

    private boolean isShowSpinnerView = false;


    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * 沉浸式状态栏 true：沉浸式, false: 非沉浸式
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public boolean isBshowTextTitle() {
        return bshowTextTitle;
    }


    /**
     * 是否显示客服中心入口
     */
    public void setBshowTextTitle(boolean bshowTextTitle) {
        this.bshowTextTitle = bshowTextTitle;
    }

    /**
     * 是否显示 测试服，开发服
     */
    public boolean isShowSpinnerView() {
        return isShowSpinnerView;
    }

    /**
     * 是否显示 测试服，开发服
     */
    public void setShowSpinnerView(boolean showSpinnerView) {
        isShowSpinnerView = showSpinnerView;
    }

    private String SdkVersionCode = "";
    private String SdkVersionName = "";
    public String getSdkVersionCode() {
        return SdkVersionCode;
    }
    public void setSdkVersionCode(String sdkVersionCode) {
        // Here the local field is set before the singleton is updated, the reverse of the order in
        // most other setters. If the singleton call throws, the new value is already stored here.
        SdkVersionCode = sdkVersionCode;
        PDAppInfoUtils.getInstance().setPDSDKVersionCode(sdkVersionCode);
    }
    public String getSdkVersionName() {
        return SdkVersionName;
    }
    public void setSdkVersionName(String sdkVersionName) {
        SdkVersionName = sdkVersionName;
        PDAppInfoUtils.getInstance().setPDSDKVersionName(sdkVersionName);
    }

    public Boolean getDebugMoudle() {
        return DebugMoudle;
    }
    public void setDebugMoudle(Boolean debugMoudle) {
        // The debug flag only affects later calls to setFloatwindow_webUrl. A URL that is already
        // stored is not changed.
        PDAppInfoUtils.getInstance().setPDDebugFlag(debugMoudle);
        DebugMoudle = debugMoudle;
    }

    public String getECID() {
        return ECID;
    }

    /**
     * 接入扩展渠道号
     */
    public void setECID(String ECID) {
        PDAppInfoUtils.getInstance().setPDExChannelId(ECID);
        this.ECID = ECID;
    }

    public int getPaytype() {
        return Paytype;
    }

    /**
     * 支付类型
     */
    public void setPaytype(int paytype) {
        // The int pay type is passed to the singleton as given, with no range check.
        PDAppInfoUtils.getInstance().setPDPayType(paytype);
        Paytype = paytype;
    }


    public String getAppKey() {
        return AppKey;
    }

    /**
     * 通行证统计数据使用到的AppKey
     */
    public void setAppKey(String appKey) {
        PDAppInfoUtils.getInstance().setPDAppKey(appKey);
        AppKey = appKey;
    }

    /**
     * 屏幕转向
     */
    public boolean isScreenlandscape() {
        return screenlandscape;
    }

    public void setScreenlandscape(boolean screenlandscape) {
        this.screenlandscape = screenlandscape;
    }

    /**
     * 是否自动登录
     */
    public boolean isbAutoLogin() {
        return bAutoLogin;
    }

    /**
     * 是否自动登录
     */
    public void setbAutoLogin(boolean bAutoLogin) {
        this.bAutoLogin = bAutoLogin;
    }

    /**
     * QQ APPID
     */
    public String getQqKey() {
        return qqKey;
    }

    /**
     * qq 登录
     */
    public void setQqKey(String qqKey) {
        this.qqKey = qqKey;
    }

    public String getWxKey() {
        return wxKey;
    }

    /**
     * 微信登录
     */
    public void setWxKey(String wxKey) {
        this.wxKey = wxKey;
    }

    /**
     * sina key
     */
    public String getSinaWeiboKey() {
        return sinaWeiboKey;
    }

    /**
     * sina登录
     */
    public void setSinaWeiboKey(String sinaWeiboKey) {
        this.sinaWeiboKey = sinaWeiboKey;
    }

    private String floatwindow_webUrl = "";

    /**
     * 悬浮窗
     */
    public String getFloatwindow_webUrl() {
        return floatwindow_webUrl;
    }

    /**
     * 悬浮窗，非调试模式下使用固定地址
     */
    public void setFloatwindow_webUrl(String floatwindow_webUrl) {
        // For example, with debug on, setFloatwindow_webUrl("x") stores "x". With debug off, which
        // is the default, the argument is dropped and the fixed address is stored. Turning debug
        // on afterwards does not restore the dropped argument.
        if(getDebugMoudle()) {
            this.floatwindow_webUrl = floatwindow_webUrl;
        } else {
            this.floatwindow_webUrl = "http://www.portal.example/";
        }
    }


    /**
     * GoogleLoginID：用于google登录的support需要登录的ID
     */
    public void setGoogleLoginID(String googleLoginID) {
        // The Google login ID is only stored here and starts as null.
        GoogleLoginID = googleLoginID;
    }

    /**
     * GoogleLoginID：用于google登录的support需要登录的ID
     */
    public String getGoogleLoginID() {
        return GoogleLoginID;
    }

    /**
     * This stays null until a non-empty area is set.
     */
    private String DomainArea;

    /**
     * 获取通行证地区标识
     */
    public String getDomainArea() {
        return DomainArea;
    }

    /**
     * @param domainArea 地区标识
     */
    public void setDomainArea(String domainArea) {
        // Passing null throws NullPointerException at isEmpty. An empty string leaves both the
        // field and the singleton unchanged, so any earlier area is kept.
        if (!domainArea.isEmpty() && domainArea.length() > 0) {
            PDAppInfoUtils.getInstance().setPDDoMainArea(domainArea);
            DomainArea = domainArea;
        }
    }
}
