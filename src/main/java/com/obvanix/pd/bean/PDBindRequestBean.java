/*
 * Holds the fields of an account-binding request: user id, open id, token, open name and login
 * type. Every field starts null and is read and written only through its getter and setter.
 */
package com.obvanix.pd.bean;

/**
 * 账号绑定请求参数
 */
public class PDBindRequestBean {
    private String userid;
    private String openID;
    private String token;
    private String openname;
    /**
     * Stored as a string, with no check on its value.
     */
    private String loginType;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOpenID() {
        return openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenname() {
        return openname;
    }

    public void setOpenname(String openname) {
        this.openname = openname;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
