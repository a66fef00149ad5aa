/*
 * Value holder for channel and app settings. The constructor takes all thirteen values in one call
 * and stores each in a final field, so nothing changes after creation. Argument order matters
 * because neighbouring parameters often share a type, such as appVersionName and sdkVersionName,
 * or cmbiAppId and cmbiAppKey. Swapping them still compiles.
 */
package com.obvanix.sdk.game.platform.impl;

import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;

/**
 * 渠道配置，由 ReflectResultFromChannel 创建后交给游戏
 */
public class PlatformConfigImpl implements PlatformConfigAble {
    private final String appName;
    private final String appVersionName;
    private final int appVersionCode;
    private final String sdkVersionName;
    private final int sdkVersionCode;
    private final String ip;
    private final String deviceId;
    private final int debugMode;
    private final boolean isLandscape;
    private final String channelId;
    private final String appKey;
    private final String cmbiAppId;
    private final String cmbiAppKey;

    /**
     * Stores every argument as given with no checks, so null strings stay null.
     */
    public PlatformConfigImpl(String appName, String appVersionName, int appVersionCode, String sdkVersionName,
                              int sdkVersionCode, String ip, String deviceId, int debugMode, boolean isLandscape,
                              String channelId, String appKey, String cmbiAppId, String cmbiAppKey) {
        this.appName = appName;
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
        this.sdkVersionName = sdkVersionName;
        this.sdkVersionCode = sdkVersionCode;
        this.ip = ip;
        this.deviceId = deviceId;
        this.debugMode = debugMode;
        this.isLandscape = isLandscape;
        this.channelId = channelId;
        this.appKey = appKey;
        this.cmbiAppId = cmbiAppId;
        this.cmbiAppKey = cmbiAppKey;
    }
}
