/*
 * Single shared cache of the current game role, server, party, push info, balance and VIP level,
 * filled through setters. Of these, only gameUid, roleId and serverId have getters here.
 * getInstance creates the instance lazily under the class lock.
 */
package com.obvanix.utils.PDUtils;

/**
 * 游戏角色信息缓存
 */
public class PDGameInfoCacheUtils {

    private static PDGameInfoCacheUtils mInstance;

    /**
     * The strings start as "" and the two ints as 0 until they are set. Setters store values
     * unchanged, so null can be stored.
     */
    private String gameUid = "";
    private String roleId = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private String rolename = "";
    private String partyName = "";
    private String pushInfo = "";
    private int balance;
    private int vipLevel;

    public static synchronized PDGameInfoCacheUtils getInstance() {
        if (mInstance == null) {
            mInstance = new PDGameInfoCacheUtils();
        }
        return mInstance;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
