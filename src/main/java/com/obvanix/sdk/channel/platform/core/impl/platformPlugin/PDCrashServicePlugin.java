/*
 * Forwards crash-monitoring calls by reflection to a separately packaged crash module, whose class
 * is named in the constant. Each entry point first asks bCheckCrashState whether the crash flag in
 * the common properties turns monitoring off. It then asks ClassUtils.findMethod whether the
 * module has the method with that signature, and invokes it only if so. When the module is absent
 * it writes a log line, but only if the debug flag is set. No state is kept between calls.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.content.Context;
import android.util.Log;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

public class PDCrashServicePlugin {

    private static String PD_THIRD_PLUGIN_CRASH_PKG_NAME = "com.obvanix.sdk.third.crash.impl.CrashServiceImpl";

    public static void init(Context context, boolean in_deug) {
        if (!bCheckCrashState(context, in_deug)) return;
        // The same argument array and type array go to both the lookup and the call; the types
        // name Context and primitive boolean, which the target's parameters must match.
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CRASH_PKG_NAME, "PDCrashInit", new Object[]{context, in_deug}, new Class[]{Context.class, boolean.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CRASH_PKG_NAME, "PDCrashInit", new Object[]{context, in_deug}, new Class[]{Context.class, boolean.class});
        } else {
            if (in_deug)
                Log.i("platformchandle", "PD Crash 模块没有导入");
        }
    }

    public static void reportUserInfo(Context context, boolean in_deug, ChannelGameInfo channelGameInfo, PlatformConfig platformConfig) {
        if (!bCheckCrashState(context, in_deug)) return;
        // The game info and config objects are forwarded as given, with no null check here, once
        // the flag and method lookup both pass.
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CRASH_PKG_NAME, "PDCrashReportInfo",
                new Object[]{context, channelGameInfo, platformConfig}, new Class[]{Context.class, ChannelGameInfo.class, PlatformConfig.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CRASH_PKG_NAME, "PDCrashReportInfo", new Object[]{context, channelGameInfo, platformConfig}, new Class[]{Context.class, ChannelGameInfo.class, PlatformConfig.class});
        } else {
            if (in_deug)
                Log.i("platformchandle", "PD Crash 模块没有导入");
        }
    }

    /**
     *
     * @param context
     * @param in_deug
     * @return false-不开启监控， true-开启监控服务
     */
    public static Boolean bCheckCrashState(Context context, boolean in_deug) {
        String s = PropertiesUtil.getCommPro(context, "bugly_flag");
        // Only the exact string "0" turns monitoring off; any other value, such as "1", leaves it
        // on.
        if (s.equals("0")) {
            if (in_deug) Log.i("platform\u00a0handle", "PD Crash 监控服务处于关闭状态");
            return false;
        }
        return true;
    }

}
