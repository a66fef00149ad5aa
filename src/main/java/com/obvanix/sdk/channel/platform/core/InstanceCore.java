/*
 * Static holder for state shared across the SDK: config, channel interface, game info, plugin
 * list, login ids and QQ VIP state all live in class-level fields with plain setters and getters.
 * The getters for config, channel, game info and plugin list throw UnsupportedOperationException
 * while their field is null, so these must be set before first use. The other getters return the
 * stored value, or its default, without checks.
 */
package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.QqVipInfo;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;

import java.util.ArrayList;

/**
 * 实例安全交换类，设计时仅作为sdk框架内内部调用
 * 目标和作用：在安全情况下共享变量
 */
public class InstanceCore {

    /**
     * These three start as null, and their getters throw until a setter stores a non-null value.
     */
    private static PlatformConfig mPlatformConfig = null;//配置属性
    private static ChannelAccessible channelAccessible = null;//渠道接口对象
    private static ChannelGameInfo gameInfo = null;

    /**
     * These start as empty strings, so their getters return "" rather than null before anything is
     * set.
     */
    private static String pd_uid = "";
    private static String pd_token = "";
    private static boolean isQQVIP = false;
    /**
     * Has no initializer, so getQqVipInfo returns null until set, with no exception, unlike the
     * checked getters.
     */
    private static QqVipInfo qqVipInfo;

    private static ArrayList<ThirdPluginlAccessible> thirdPluginlAccessibleList = null;

    public static boolean isQQVIP() {
        return isQQVIP;
    }

    public static void setIsQQVIP(boolean isQQVIP) {
        InstanceCore.isQQVIP = isQQVIP;
    }

    public static QqVipInfo getQqVipInfo() {
        return qqVipInfo;
    }

    public static void setQqVipInfo(QqVipInfo qqVipInfo) {
        InstanceCore.qqVipInfo = qqVipInfo;
    }

    public static String getPd_uid() {
        return pd_uid;
    }

    public static void setPd_uid(String pd_uid) {
        InstanceCore.pd_uid = pd_uid;
    }

    public static String getPd_token() {
        return pd_token;
    }

    public static void setPd_token(String pd_token) {
        InstanceCore.pd_token = pd_token;
    }

    /**
     * Throws instead of returning null, so callers fail at once with a message pointing at init().
     * Passing null to setConfig returns the class to this state.
     */
    public static PlatformConfig getConfig() {
        if (mPlatformConfig != null) {
            return mPlatformConfig;
        } else {
            throw new UnsupportedOperationException("PlatformConfig is null,please check init() method is called");
        }
    }

    public static void setConfig(PlatformConfig config) {
        mPlatformConfig = config;
    }

    public static ChannelAccessible getChannelAccessible() {
        if (channelAccessible != null) {
            return channelAccessible;
        } else {
            throw new UnsupportedOperationException("ChannelAccessible is not init,please check init() method is called");
        }
    }

    public static void setChannelAccessible(ChannelAccessible channelAccessible) {
        InstanceCore.channelAccessible = channelAccessible;
    }

    /**
     * Fails the same way as getConfig until setGameInfo stores a non-null value.
     */
    public static ChannelGameInfo getGameInfo() {
        if (gameInfo != null) {
            return gameInfo;
        } else {
            throw new UnsupportedOperationException("game is running?,please check gameStarted() is called");
        }
    }

    public static void setGameInfo(ChannelGameInfo gameInfo) {
        InstanceCore.gameInfo = gameInfo;
    }


    public static ArrayList<ThirdPluginlAccessible> getThirdPluginlAccessibleList() {
        if (thirdPluginlAccessibleList != null) {
            return thirdPluginlAccessibleList;
        } else {
            throw new UnsupportedOperationException("ThirdPluginlAccessibleList is not init,please check init() method is called");
        }
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through the getter. An
     * empty list is accepted and does not trigger the exception.
     */
    public static void setThirdPluginlAccessible(ArrayList<ThirdPluginlAccessible> thirdPluginlAccessibleList) {
        InstanceCore.thirdPluginlAccessibleList = thirdPluginlAccessibleList;
    }

}
