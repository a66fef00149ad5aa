/*
 * Immutable holder for four identifiers set once in the constructor. The class also defines string
 * constants naming parameters, including appid and signature, which have no matching field here.
 */
package com.obvanix.sdk.channel.platform.bean;

public class QqVipInfo {
    /**
     * Parameter names as plain strings; nothing in this class reads them itself.
     */
    public static final String APPID_NAME = "appid";
    public static final String OPENID_NAME = "openid";
    public static final String OPENKEY_NAME = "openkey";
    public static final String ROLEID_NAME = "roleid";
    public static final String PARTITION_NAME = "partition";
    public static final String SIGNATURE_NAME = "signature";
    private final String openid;
    private final String openkey;
    private final String roleid;
    private final String partition;

    public String getOpenid() {
        return openid;
    }

    public String getOpenkey() {
        return openkey;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getPartition() {
        return partition;
    }

    public QqVipInfo(String openid, String openkey, String roleid, String partition) {
        this.openid = openid;
        this.openkey = openkey;
        this.roleid = roleid;
        this.partition = partition;
    }
}
