/*
 * Carries one player's channel, session, server and role details as a value object, built either
 * empty or from fifteen values in one constructor call. The six strings and two ints declared
 * final cannot change after construction. Role id, role level, role name and game uid can be
 * replaced later through the four setters, and the remaining fields stay as constructed. toString
 * prints every field in the constructor's parameter order.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * 渠道游戏信息
 */
public class ChannelGameInfo {
    private final String channelOid;// 渠道 OID
    private final String token;// PD登录token
    private final String serverId;// 游戏角色所在区服ID
    private final String serverName;// 游戏角色所在区服名称
    private final String partyName;// 帮派名称
    private final String pushInfo;// tx推送信息
    private String gameUid = "";// 游戏的 Uid
    private String roleId = "";// 角色 Id
    private String roleLevel = "";// 角色等级
    private String gameName = "";// 游戏角色名称
    private final int balance;// 余额
    private final int vipLevel;// VIP等级
    /**
     * A boxed Long, unlike balance and vipLevel, so it holds null if the full constructor is given
     * null.
     */
    private Long rolecreatetime = 0l;// 角色创建时间
    private String exinfo1 = "";// 渠道附加参数1
    private String exinfo2 = "";// 渠道附加参数2

    /**
     * Fills every final field with an empty string or zero so no getter returns null on this path.
     * The non-final fields keep their initializers, so rolecreatetime is 0 and exinfo1 and exinfo2
     * are empty.
     */
    public ChannelGameInfo() {
        channelOid = "";
        token = "";
        serverId = "";
        serverName = "";
        partyName = "";
        pushInfo = "";
        balance = 0;
        vipLevel = 0;
    }

    /**
     * Assigns each argument as given with no null checks, so a null passed here replaces the
     * empty-string or 0 default of a non-final field. Parameter order differs from declaration
     * order: for example, gameUid comes third, right after token.
     */
    public ChannelGameInfo(String channelOid, String token, String gameUid, String roleId, String roleLevel, String serverId, String serverName, String gameName, String partyName, String pushInfo, int balance, int vipLevel, Long rolecreatetime, String exinfo1, String exinfo2) {
        this.channelOid = channelOid;
        this.token = token;
        this.gameUid = gameUid;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.gameName = gameName;
        this.partyName = partyName;
        this.pushInfo = pushInfo;
        this.balance = balance;
        this.vipLevel = vipLevel;
        this.rolecreatetime = rolecreatetime;
        this.exinfo1 = exinfo1;
        this.exinfo2 = exinfo2;
    }

    public String getChannelOid() {
        return channelOid;
    }

    public String getToken() {
        return token;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public int getBalance() {
        return balance;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it to long gets a NullPointerException
     * when the constructor stored null.
     */
    public Long getRolecreatetime() {
        return rolecreatetime;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * Writes to gameName; there is no separate role-name field, so getGameName returns whatever
     * was set here.
     */
    public void setRoleName(String roleName) {
        this.gameName = roleName;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    @Override
    public String toString() {
        // Lists all fifteen fields and quotes the string ones, so a null string prints as the bare
        // word null inside quotes.
        return "ChannelGameInfo{" +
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
                ", balance=" + balance +
                ", vipLevel=" + vipLevel +
                ", rolecreatetime=" + rolecreatetime +
                ", exinfo1='" + exinfo1 + '\'' +
                ", exinfo2='" + exinfo2 + '\'' +
                '}';
    }
}
