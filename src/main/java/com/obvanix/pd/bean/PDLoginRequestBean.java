/*
 * Holds an account-password login request, with optional real-name fields and verification data.
 * Setters store values as given, without checks.
 */
package com.obvanix.pd.bean;

/**
 * 账号登录请求参数
 */
public class PDLoginRequestBean {
    private String account;
    private String password;
    /**
     * idno, idtype and name stay null unless set; the certification dialog sets all three.
     */
    private String idno;
    private String idtype;
    private String name;
    /**
     * Ticket and rand default to empty strings rather than null, so a bean built without
     * verification still returns non-null values from their getters.
     */
    private String vertifyTicket = "";
    private String vertifyRand   = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIdno() {
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public String getIdtype() {
        return idtype;
    }

    public void setIdtype(String idtype) {
        this.idtype = idtype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
