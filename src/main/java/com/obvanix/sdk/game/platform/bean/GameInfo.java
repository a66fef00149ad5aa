/*
 * Holds one player's channel, account, role and server details as mutable fields that the caller
 * fills in. Most setters return the object itself so calls can be chained, but setChannelOid and
 * setPushInfo return nothing and end a chain. Which fields start as null depends on the
 * constructor used. toString lists every field, including token.
 */
package com.obvanix.sdk.game.platform.bean;

public class GameInfo {
    /**
     * 渠道id
     */
    private String channelOid;
    /**
     * 渠道token
     */
    private String token;
    /**
     * 玩家表识
     */
    private String gameUid;
    /**
     * 玩家角色标识
     */
    private String roleId;
    /**
     * 玩家角色等级
     */
    private String roleLevel;
    /**
     * 玩家区号
     */
    private String serverId;
    /**
     * 玩家服务器名称
     */
    private String serverName;
    /**
     * 玩家角色名
     */
    private String gameName;
    /**
     * 帮派名称
     */
    private String partyName;
    /**
     * 推送信息
     */
    private String pushInfo;
    /**
     * 角色创建时间
     */
    private Long rolecreatetime;
    /**
     * VIP等级
     */
    private int vipLevel;
    /**
     * 角色的虚拟货币余额
     */
    private int balance;

    /**
     * Free-form extra values; the no-arg constructor sets both to empty strings.
     */
    private String exinfo1;
  	private String exinfo2;

    /**
     * Sets only the three channel fields. Every other String field and rolecreatetime stay null,
     * and vipLevel and balance stay 0, unlike with the no-arg constructor.
     */
    public GameInfo(String channelOid, String token, String gameUid) {
        this.channelOid = channelOid;
        this.token = token;
        this.gameUid = gameUid;
    }

    /**
     * Fills every String field with an empty string, so their getters do not return null right
     * after construction. rolecreatetime is still null, and vipLevel and balance are 0.
     */
    public GameInfo() {
        channelOid = "";
        token = "";
        gameUid = "";
        roleId = "";
        roleLevel = "";
        serverId = "";
        serverName = "";
        gameName = "";
        partyName = "";
        pushInfo = "";
        exinfo1 = "";
        exinfo2 = "";
    }

    public String getChannelOid() {
        return channelOid;
    }

    /**
     * Returns void, so new GameInfo().setChannelOid(x).setToken(y) does not compile; call it as a
     * separate statement.
     */
    public void setChannelOid(String channelOid) {
        this.channelOid = channelOid;
    }

    public String getToken() {
        return token;
    }

    public GameInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public String getGameUid() {
        return gameUid;
    }

    public GameInfo setGameUid(String gameUid) {
        this.gameUid = gameUid;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public GameInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public GameInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public GameInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public GameInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getGameName() {
        return gameName;
    }

    public GameInfo setGameName(String gameName) {
        this.gameName = gameName;
        return this;
    }

    public String getPartyName() {
        return partyName;
    }

    public GameInfo setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    /**
     * Also returns void, unlike most setters here, so it cannot sit inside a chain.
     */
    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    public int getBalance() {
        return balance;
    }

    public GameInfo setBalance(int balance) {
        this.balance = balance;
        return this;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public GameInfo setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public String getExinfo2() {
        return exinfo2;
    }

    public GameInfo setExinfo2(String exinfo2) {
        this.exinfo2 = exinfo2;
        return this;
    }

    public String getExinfo1() {
        return exinfo1;
    }

    public GameInfo setExinfo1(String exinfo1) {
        this.exinfo1 = exinfo1;
        return this;
    }

    /**
     * Boxed Long, so null means unset, and unboxing it into a long while null throws a
     * NullPointerException.
     */
    public Long getRolecreatetime() {
        return rolecreatetime;
    }

    public GameInfo setRolecreatetime(Long rolecreatetime) {
        this.rolecreatetime = rolecreatetime;
        return this;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as the text null, so an unset rolecreatetime
        // appears as 'null' in quotes. The result contains the token value, so anything that logs
        // it also records the token.
        return "GameInfo{" +
                "channelOid='" + channelOid + '\'' +
                ", token='" + token + '\'' +
                ", gameUid='" + gameUid + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", gameName='" + gameName + '\'' +
                ", partyName='" + partyName + '\'' +
                ", pushInfo='" + pushInfo + '\'' +
                ", rolecreatetime='" + rolecreatetime + '\'' +
                ", exinfo1='" + exinfo1 + '\'' +
                ", exinfo2='" + exinfo2 + '\'' +
                ", balance=" + balance +
                ", vipLevel=" + vipLevel +
                '}';
    }
}
