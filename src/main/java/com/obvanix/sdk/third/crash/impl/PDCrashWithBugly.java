/*
 * Wraps the Bugly CrashReport API behind a lazily created singleton: onInit starts crash
 * collection with an app id read from shared properties under "bugly_appid", and onReportUserInfo
 * tags reports with the player's game uid, role, server and channel. Both methods print and
 * swallow any Exception, so such errors do not reach the caller.
 */
package com.obvanix.sdk.third.crash.impl;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

public class PDCrashWithBugly {
    private static PDCrashWithBugly _instance = null;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static synchronized PDCrashWithBugly newInstance() {
        if (_instance == null) {
            synchronized (PDCrashWithBugly.class) {
                //多线程保护
                if (_instance == null) {
                    _instance = new PDCrashWithBugly();
                }
            }
        }
        return _instance;
    }

    public void onInit(Context appContext, boolean debug) {
        try {
            CrashReport.initCrashReport(appContext, PropertiesUtil.getCommPro(appContext, "bugly_appid"), debug);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onReportUserInfo(Context context, ChannelGameInfo gameInfo, PlatformConfig platformConfig) {
        try {
            // A null gameInfo or platformConfig throws inside the try and is caught, so any values
            // after the failing call stay unset.
            CrashReport.setUserId(context, gameInfo.getGameUid());
            CrashReport.putUserData(context, "roleId", gameInfo.getRoleId());
            CrashReport.putUserData(context, "serverId", gameInfo.getServerId());
            CrashReport.putUserData(context, "channelId", platformConfig.getChannelId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
