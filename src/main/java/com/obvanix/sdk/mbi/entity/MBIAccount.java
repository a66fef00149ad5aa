/*
 * Holds the current player's account fields as nullable strings in one process-wide object that
 * getInstance creates on first call. MBILogManager.init stores that object in mAccount and passes
 * it to the LogUtils builders for the online, login, gabriel, register and recharge-button logs,
 * so values set here show up in later uploads. Every field starts null and changes only through
 * its setter.
 */
package com.obvanix.sdk.mbi.entity;

/**
 * 账号实体
 *
 */
public class MBIAccount {

    /**
     * userId
     */
    private String userid = null;
    /**
     * server
     */
    private String gamerealm = null;
    /**
     * accountId
     */
    private String accountid = null;
    /**
     * level
     */
    private String level = null;
    /**
     * roleId
     */
    private String roleid = null;

    /**
     * uid
     */
    @Deprecated
    private String uid = null;
    /**
     * server
     */
    @Deprecated
    private String server = null;

    /**
     * The private constructor makes this the only instance, so setters called from any place
     * change the data every log reads.
     */
    private static MBIAccount instance;

    private MBIAccount() {

    }

    public static MBIAccount getInstance() {
        // The first call creates the object, and later calls return the same one, so values set
        // earlier are kept.
        if (instance == null) {
            instance = new MBIAccount();
        }
        return instance;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * The uid and server pair is separate from userid and gamerealm; setting one does not change
     * the other.
     */
    @Deprecated
    public String getUid() {
        return uid;
    }

    @Deprecated
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Deprecated
    public String getServer() {
        return server;
    }

    @Deprecated
    public void setServer(String server) {
        this.server = server;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGamerealm() {
        return gamerealm;
    }

    public void setGamerealm(String gamerealm) {
        this.gamerealm = gamerealm;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

}
