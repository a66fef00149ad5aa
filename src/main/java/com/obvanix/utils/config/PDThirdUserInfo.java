/*
 * Mutable holder for what a third-party login returns: a credential token, an openId, a nickname,
 * a spare exdata string and an integer account type. With only the default constructor, the
 * strings start null and userType 0 until their setters run.
 */
package com.obvanix.utils.config;

/**
 * 第3方登录返回的用户信息
 */
public class PDThirdUserInfo {
    private String token;//第3方凭证
    private String OpenId;//第3方openId
    private String OpenName;//第3方昵称
    private String exdata;//预留参数
    /**
     * The type value isn't checked here; any int is stored.
     */
    private int userType;//第3方账号登录类型

    public void setExdata(String exdata) {
        this.exdata = exdata;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOpenId(String openId) {
        // The field name differs from the parameter in case, so no this. is needed.
        OpenId = openId;
    }

    public void setOpenName(String openName) {
        OpenName = openName;
    }

    public String getToken() {
        return token;
    }

    public String getOpenId() {
        return OpenId;
    }

    public String getOpenName() {
        return OpenName;
    }

    public String getExdata() {
        return exdata;
    }

    public int getUserType() {
        return userType;
    }
}
