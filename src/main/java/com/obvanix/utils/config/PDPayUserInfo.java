/*
 * Holds one player's account, role and server details together with the device model and OS
 * version. Every constructor first runs the no-argument one, which reads model and systemVersion
 * from SystemUtils. Setters for the game fields (gameUid, roleId, roleLevel, serverId, serverName,
 * rolename, partyName, pushInfo, balance, vipLevel) also copy the new value into the
 * PDGameInfoCacheUtils singleton. The constructors assign fields directly, so they do not update
 * that cache. The token, channelOid, ChannelId and device setters change only this object.
 */
package com.obvanix.utils.config;

import com.obvanix.utils.PDUtils.PDGameInfoCacheUtils;
import com.obvanix.utils.PDUtils.SystemUtils;

import java.io.Serializable;

public class PDPayUserInfo implements Serializable{

    public final static int STARTGAME = 0;
    public final static int ROLELEVELUP = 1;
    public final static int CREATEROLE = 2;

    /**
     * String fields start as "" rather than null, so a getter returns "" for anything never set,
     * unless a constructor or setter was handed null.
     */
    private String channelOid = "";
    private String token = "";
    private String gameUid = "";
    private String roleId = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private String rolename = "";
    private String partyName = "";
    private String pushInfo = "";
    /**
     * balance and vipLevel default to 0, which is also the value the shorter constructors reset
     * them to.
     */
    private int balance = 0;
    private int vipLevel = 0;
    private String model = "";
    private String systemVersion = "";
    /**
     * No constructor fills netState; only setNetState changes it from "".
     */
    private String netState = "";

    /**
     * ChannelId is a separate field from channelOid; only the three-argument constructor and
     * setChannelId assign it.
     */
    private String ChannelId = "";

    /**
     * Catching Exception keeps construction from failing on a device query; if getSystemVersion
     * throws after getModel succeeded, model keeps its value and systemVersion stays "".
     */
    private void setPhoneState(PDPayUserInfo pdGanmeInfo) {
        try{
            pdGanmeInfo.model = SystemUtils.getModel();
            pdGanmeInfo.systemVersion = SystemUtils.getSystemVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PDPayUserInfo() {
        // Runs before any field assignment in the chained constructors, so their arguments never
        // overwrite the device fields.
        setPhoneState(this);
    }

    /**
     * Login-style constructor: stores uid, token and channel id; token is set only here and in the
     * twelve-argument constructor.
     */
    public PDPayUserInfo(String Uid,String Token,String channelId) {

        this();
        gameUid = Uid;
        token = Token;
        ChannelId = channelId;

        // These assignments restate the field initializer values, so the object ends up in the
        // same state without them.
        channelOid = "";
        roleId = "";
        roleLevel = "";
        serverId = "";
        serverName = "";
        rolename = "";
        partyName = "";
        pushInfo = "";
        balance = 0;
        vipLevel = 0;
    }

    /**
     * Stores every argument as given, null included, and leaves ChannelId as "".
     */
    public PDPayUserInfo(String channelOid,
                         String token,
                         String gameUid,
                         String roleId,
                         String roleLevel,
                         String serverId,
                         String serverName,
                         String rolename,
                         String partyName,
                         String pushInfo,
                         int balance,
                         int vipLevel) {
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
     * Leaves token and ChannelId as "", and blanks the other four strings explicitly.
     */
    public PDPayUserInfo(String gameUid, String roleId, String roleLevel,
                         String serverId, String serverName, int balance, int vipLevel) {
        this();
        this.gameUid = gameUid;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.balance = balance;
        this.vipLevel = vipLevel;
        this.channelOid = "";
        this.rolename = "";
        this.partyName = "";
        this.pushInfo = "";
    }

    /**
     * Role-and-server-only form: gameUid, balance and vipLevel are reset to their defaults.
     */
    public PDPayUserInfo(String roleId, String roleLevel, String serverId, String serverName) {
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

    public String getChannelId(){
        return ChannelId;
    }
    public void setChannelId(String _ChannelId){
        ChannelId = _ChannelId;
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

    public void setToken(String token) {
        this.token = token;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        // The local field is written before the cache, so this object holds the new value even if
        // the cache call throws.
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

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
        PDGameInfoCacheUtils.getInstance().setPartyName(partyName);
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
        this.serverName = serverName;
        PDGameInfoCacheUtils.getInstance().setServerName(serverName);
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
        PDGameInfoCacheUtils.getInstance().setServerId(serverId);
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        PDGameInfoCacheUtils.getInstance().setRoleLevel(roleLevel);
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
        PDGameInfoCacheUtils.getInstance().setRoleId(roleId);
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
        PDGameInfoCacheUtils.getInstance().setGameUid(gameUid);
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        // The device setters do not forward to PDGameInfoCacheUtils, unlike the game-field setters
        // above.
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

    public void setNetState(String netState) {
        this.netState = netState;
    }

    @Override
    public String toString() {
        // Prints all sixteen fields, token included, under the label "PDGanmeInfo" rather than the
        // class name.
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
