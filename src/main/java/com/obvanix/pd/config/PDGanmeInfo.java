/*
 * Holds one snapshot of game and device state: login identity, role, server, currency and VIP
 * values, plus the device model and system version. Every constructor first chains to the
 * no-argument one, which fills the device fields from SystemUtils, then sets its own subset of
 * fields and leaves the rest empty or zero. Setters for the role, server, currency, VIP and
 * game-uid fields also push the new value to the shared PDGameInfoCacheUtils instance. The
 * constructors assign fields directly, so they leave that cache unchanged.
 */
package com.obvanix.pd.config;

import com.obvanix.utils.PDUtils.PDGameInfoCacheUtils;
import com.obvanix.utils.PDUtils.SystemUtils;

public class PDGanmeInfo {
    public static final int STARTGAME = 0; //进入游戏
    public static final int ROLELEVELUP = 1; //角色升级
    public static final int CREATEROLE = 2; //创建角色
    private String channelOid = "";
    private String token 	=	"";//用户登录token
    private String gameUid = ""; // 游戏的用户id
    private String roleId 	= 	"";//角色id
    private String roleLevel   	= 	"";//角色等级
    private String serverId 	= 	"";//服务器id
    private String serverName 	= 	"";	//服务器名
    private String rolename 	= 	"";	//角色名
    private String partyName 	= 	"";	//公会名
    private String pushInfo 	= 	"";	//推送信息
    private int balance		=	0;//游戏虚拟货币数量
    private int vipLevel	=   0;//游戏vip等级
    private String model = ""; // 设备型号
    private String systemVersion = ""; // 系统版本
    private String netState = ""; // 网络状况
    private String ChannelId = ""; // 渠道id

    public PDGanmeInfo() {
        setPhoneState(this);
    }

    /**
     * Exceptions from SystemUtils are printed and swallowed. Field initializers run before this
     * body, so a failure leaves the field at "". If getModel succeeds but getSystemVersion throws,
     * model is set and systemVersion stays "".
     */
    private void setPhoneState(PDGanmeInfo info) {
        try {
            info.model = SystemUtils.getModel();
            info.systemVersion = SystemUtils.getSystemVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆
     */
    public PDGanmeInfo(String gameUid, String token, String ChanelId) {
        // The argument order here is gameUid, token, channel id, while the twelve-argument form
        // begins with channelOid, token, gameUid. All role, server and money fields end empty or
        // zero.
        this();
        this.gameUid = gameUid;
        this.token = token;
        this.ChannelId = ChanelId;
        this.channelOid = "";
        this.roleId 	= 	"";//角色id
        this.roleLevel   	= 	"";//角色等级
        this.serverId 	= 	"";//服务器id
        this.serverName 	= 	"";	//服务器名
        this.rolename 	= 	"";	//角色名
        this.partyName 	= 	"";	//公会名
        this.pushInfo 	= 	"";	//推送信息
        this.balance		=	0;//游戏虚拟货币数量
        this.vipLevel	=   0;//游戏vip等级
    }

    /**
     * Fills every game field except ChannelId, which stays "" until setChannelId is called.
     */
    public PDGanmeInfo(String channelOid, String token, String gameUid, String roleId, String roleLevel, String serverId, String serverName, String rolename, String partyName, String pushInfo, int balance, int vipLevel) {
        this();
        this.channelOid = channelOid;
        this.token = token;
        this.gameUid = gameUid;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.rolename = rolename;
        this.partyName = partyName;
        this.pushInfo = pushInfo;
        this.balance = balance;
        this.vipLevel = vipLevel;
    }
    /**
     * 游戏开始和升级时
     */
    public PDGanmeInfo(String gameUid,  String roleId, String roleLevel, String serverId, String serverName, int balance, int vipLevel) {
        // Leaves token and ChannelId at "". rolename, partyName and pushInfo are also set to ""
        // explicitly.
        this();
        this.gameUid = gameUid;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.balance = balance;
        this.vipLevel = vipLevel;
        channelOid = "";
        rolename = "";
        partyName = "";
        pushInfo = "";
    }

    /**
     * 游戏开始和升级时
     */
    public PDGanmeInfo( String roleId, String roleLevel,String serverId,  String serverName) {
        // Keeps only the role and server fields. gameUid, token, ChannelId and the other strings
        // stay "", and balance and vipLevel are zero.
        this();
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.gameUid = "";
        this.balance = 0;
        this.vipLevel = 0;
        this.channelOid = "";
        this.rolename = "";
        this.partyName = "";
        this.pushInfo = "";
    }

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public String getChannelOid() {
        return channelOid;
    }

    public void setChannelOid(String channelOid) {
        this.channelOid = channelOid;
    }

    public String getToken() {
        return token;
    }

    /**
     * The token, channelOid and ChannelId setters update this object only and do not write to the
     * cache.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        // The cache is a single shared instance, so it holds the value from whichever PDGanmeInfo
        // setter ran last, not necessarily this object's.
        PDGameInfoCacheUtils.getInstance().setVipLevel(vipLevel);
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
        PDGameInfoCacheUtils.getInstance().setBalance(balance);
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
        PDGameInfoCacheUtils.getInstance().setPushInfo(pushInfo);
    }

    public String getPartyName() { return partyName; }

    public void setPartyName(String partyName) { 
        this.partyName = partyName; PDGameInfoCacheUtils.getInstance().setPartyName(partyName);
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
        PDGameInfoCacheUtils.getInstance().setRolename(rolename);
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName; PDGameInfoCacheUtils.getInstance().setServerName(serverName);
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId; PDGameInfoCacheUtils.getInstance().setServerId(serverId);
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel; PDGameInfoCacheUtils.getInstance().setRoleLevel(roleLevel);
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;  PDGameInfoCacheUtils.getInstance().setRoleId(roleId);
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;  PDGameInfoCacheUtils.getInstance().setGameUid(gameUid);
    }
    public String getModel() {
        return model;
    }

    /**
     * Replaces the value read from SystemUtils at construction. It is not written to the cache.
     */
    public void setModel(String model) {
        this.model = model;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getNetState() {
        return netState;
    }

    /**
     * No constructor fills netState; it stays "" until this is called.
     */
    public void setNetState(String netState) {
        this.netState = netState;
    }

    @Override
    public String toString() {
        // Lists all sixteen fields in declaration order, including token.
        return "PDGanmeInfo{" +
                "channelOid='" + channelOid + '\'' +
                ", token='" + token + '\'' +
                ", gameUid='" + gameUid + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", rolename='" + rolename + '\'' +
                ", partyName='" + partyName + '\'' +
                ", pushInfo='" + pushInfo + '\'' +
                ", balance=" + balance +
                ", vipLevel=" + vipLevel +
                ", model='" + model + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", netState='" + netState + '\'' +
                ", ChannelId='" + ChannelId + '\'' +
                '}';
    }
}
