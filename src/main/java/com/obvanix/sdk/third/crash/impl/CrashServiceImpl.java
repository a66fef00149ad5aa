/*
 * Static entry points for crash reporting: both methods forward their arguments to the one shared
 * PDCrashWithBugly instance, which starts Bugly crash collection and attaches player details to
 * crash reports.
 */
package com.obvanix.sdk.third.crash.impl;

import android.content.Context;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

public class CrashServiceImpl {
    /**
     * 初始化crash服务
     *
     * @param appContext
     * @param debugModel 测试模式
     */
    public static void PDCrashInit(Context appContext, boolean debugModel) {
        //Bugly的接口，初始化崩溃收集
        PDCrashWithBugly.newInstance().onInit(appContext, debugModel);
    }

    /**
     * 游戏开始时上报玩家信息，crash 报告带上玩家的 id
     */
    public static void PDCrashReportInfo(Context context, ChannelGameInfo gameInfo, PlatformConfig platformConfig) {
        // Uses the instance created at initialization if one already exists.
        PDCrashWithBugly.newInstance().onReportUserInfo(context, gameInfo, platformConfig);
    }
}
