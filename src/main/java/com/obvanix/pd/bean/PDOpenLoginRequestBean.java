/*
 * Carries the fields of an open-login request: a provider name, extra data, a numeric login type,
 * a code, and a verification ticket and random value. The fields are plain and mutable with
 * matching getters and setters, and nothing is validated.
 */
package com.obvanix.pd.bean;

public class PDOpenLoginRequestBean {
    private String openname;
    private String exdata;
    private int    loginType;
    private String code;
    /**
     * The two verification fields start as empty strings, while openname, exdata and code start
     * null and loginType starts at 0.
     */
    private String vertifyTicket = "";
    private String vertifyRand   = "";

    public String getOpenname() {
        return openname;
    }

    public void setOpenname(String openname) {
        this.openname = openname;
    }

    public String getExdata() {
        return this.exdata;
    }

    public void setExdata(String exdata) {
        this.exdata = exdata;
    }

    public int getLoginType() {
        return this.loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
    public String getVertifyTicket() {
        return vertifyTicket;
    }

    public void setVertifyTicket(String vertifyTicket) {
        this.vertifyTicket = vertifyTicket;
    }


    public String getVertifyRand() {
        return vertifyRand;
    }

    public void setVertifyRand(String vertifyRand) {
        this.vertifyRand = vertifyRand;
    }


}
