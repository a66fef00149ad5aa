/*
 * Forwards push-notification work and host activity lifecycle events, by reflection, to an
 * optional push module named in the constant. Every public method except the flag check begins
 * with bCheckPushState, which reads the push flag from the common properties and stops the call
 * when the flag is "0". Next, ClassUtils.findMethod confirms the module offers the method with the
 * given parameter types, and only then does ClassUtils.invokeMethod run it. If the method is
 * missing, a debug line is logged. Method names follow the host's lifecycle and session events,
 * but this class enforces no call order and keeps no state. Only onPushgetPushToken returns a
 * value.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

public class PDPushServicePlugin {

    private static String PD_THIRD_PLUGIN_PUSH_PK_NAME = "com.obvanix.sdk.third.push.impl.PushAccessImpl";

    /**
     * Takes a Context rather than an Activity, so it can be called where no Activity is at hand;
     * in_debug is sent boxed but declared as int.class, matching a primitive int parameter.
     */
    public static void onPushInit(Context context,int in_debug) {
        if (!bCheckPushState(context)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushInit",
                new Object[]{context, in_debug}, new Class[]{Context.class, int.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushInit",
                    new Object[]{context, in_debug }, new Class[]{Context.class, int.class});
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    /**
     * Resume, pause, stop, destroy and restart each forward only the activity to the module method
     * with the matching PDPush name, and the push flag is checked again on every call.
     */
    public static void onPushResume(Activity pActivity) {
        if (!bCheckPushState(pActivity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushResume",
                new Object[]{pActivity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushResume",
                    new Object[]{pActivity }, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushPause(Activity pActivity) {
        if (!bCheckPushState(pActivity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushPause",
                new Object[]{pActivity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushPause",
                    new Object[]{pActivity }, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushStop(Activity pActivity) {
        if (!bCheckPushState(pActivity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushStop",
                new Object[]{pActivity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushStop",
                    new Object[]{pActivity }, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushDestroy(Activity pActivity) {
        if (!bCheckPushState(pActivity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushDestroy",
                new Object[]{pActivity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushDestroy",
                    new Object[]{pActivity }, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    /**
     * requestCode and resultCode are boxed into the Object array but declared as int.class, so the
     * lookup targets a method with primitive int parameters; the Intent is forwarded without any
     * null check here.
     */
    public static void onPushActivityResult(Activity pActivity, int requestCode, int resultCode, Intent data) {
        if (!bCheckPushState(pActivity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushActivityResult",
                new Object[]{pActivity, requestCode, resultCode, data }, new Class[]{ Activity.class, int.class, int.class, Intent.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushActivityResult",
                    new Object[]{pActivity, requestCode, resultCode, data }, new Class[]{Activity.class, int.class, int.class, Intent.class});
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    /**
     * isSwitchAccount travels as a boxed Boolean matched against boolean.class in the type array.
     */
    public static  void onPushlogin(Activity pActivity,boolean isSwitchAccount) {
        if (!bCheckPushState(pActivity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushLogin",
                new Object[]{pActivity, isSwitchAccount}, new Class[]{  Activity.class , boolean.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushLogin",
                    new Object[]{pActivity, isSwitchAccount }, new Class[]{Activity.class, boolean.class});
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    /**
     * channelGameInfo is forwarded with ChannelGameInfo.class in the type array; this class does
     * not check it for null before passing it on.
     */
    public static void onPushgameStarted(Activity pActivity, ChannelGameInfo channelGameInfo) {
        if (!bCheckPushState(pActivity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushGameStarted",
                new Object[]{pActivity, channelGameInfo }, new Class[]{Activity.class, ChannelGameInfo.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushGameStarted",
                    new Object[]{pActivity, channelGameInfo }, new Class[]{Activity.class, ChannelGameInfo.class});
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushlogout(Activity pActivity) {
        if (!bCheckPushState(pActivity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushLogout",
                new Object[]{pActivity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushLogout",
                    new Object[]{pActivity }, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static  void onPushexit(Activity pActivity) {
        if (!bCheckPushState(pActivity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushExit",
                new Object[]{pActivity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushExit",
                    new Object[]{pActivity }, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushonRestart(Activity pActivity) {
        if (!bCheckPushState(pActivity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushRestart",
                new Object[]{pActivity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushRestart",
                    new Object[]{pActivity }, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    /**
     * Clearing local notifications, like adding one below, is skipped with only a log line when
     * push is off, so no local notification is cleared or posted then.
     */
    public static void onPushclearLocalNotifications(Activity pActivity) {
        if (!bCheckPushState(pActivity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushClearLocalNotifications",
                new Object[]{pActivity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushClearLocalNotifications",
                    new Object[]{pActivity }, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    /**
     * The bundle goes to the module as given; this class reads none of its keys, so what it must
     * contain depends on the module's method.
     */
    public static void onPushaddLocalNotification(Activity pActivity, Bundle bundle) {
        if (!bCheckPushState(pActivity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushAddLocalNotification",
                new Object[]{pActivity, bundle }, new Class[]{Activity.class, Bundle.class })) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushAddLocalNotification",
                    new Object[]{pActivity, bundle }, new Class[]{ Activity.class, Bundle.class });
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    /**
     * Returns the string form of whatever the module method gives back, via toString; when the
     * push flag is "0" the result is "" without any lookup.
     */
    public static String onPushgetPushToken(Activity pActivity) {
        if (!bCheckPushState(pActivity)) return "";
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushGetPushToken",
                new Object[]{pActivity}, new Class[]{Activity.class})) {
            Object s = ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME, "PDPushGetPushToken",
                    new Object[]{pActivity}, new Class[]{Activity.class});
            return  s.toString();
        } else {
            PlatformLog.d("PDPush 模块没有导入");
        }
        // Reached only from the branch where the module method was not found, because the found
        // branch returns inside the if.
        return "";
    }

    /**
     *
     * @param context
     * @return false-推送服务关闭， true-推送服务开启
     */
    public static Boolean bCheckPushState(Context context) {
        String s = PropertiesUtil.getCommPro(context, "push_flag");
        // Only the exact value "0" disables push; a value such as "1" keeps every forwarding
        // method active.
        if (s.equals("0")) {
            PlatformLog.i("Push 服务处于关闭状态");
            return false;
        }
        return true;
    }

}
