/*
 * Connects the SDK to an optional customer-service (IM) module, loaded by reflection from the
 * class named in the constant. Most methods follow one pattern. bCheckIMState reads the IM flag
 * from the common properties and stops the call when the flag is "0". Next, ClassUtils.findMethod
 * checks that the module has the named method with the given parameter types, and
 * ClassUtils.invokeMethod calls it. If the method is missing, a debug line is logged and nothing
 * else happens. Two methods differ: onWebViewCallIMStart forwards without reading the flag, and
 * onCallCustomerServiceWeb opens the SDK's own web page instead of calling the module.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.CustomServiceWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;

public class PDCustomerServicePlugin {

    private static String PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME = "com.obvanix.sdk.third.csm.impl.CustomerServiceImpl";

    public static void init(Activity activity, int in_debug) {
        if (!bCheckIMState(activity)) return;
        // in_debug goes into the Object array boxed as an Integer but is declared as int.class in
        // the type array, so the lookup targets a method taking a primitive int.
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMInit", new Object[]{activity, in_debug}, new Class[]{Activity.class, int.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMInit", new Object[]{activity, in_debug}, new Class[]{Activity.class, int.class});
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    public static void login(Activity activity) {
        // The flag is checked again here instead of relying on init having passed, so each
        // forwarding method stands on its own even when called before init.
        if (!bCheckIMState(activity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMLogin", new Object[]{activity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMLogin", new Object[]{activity}, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    public static void callCustomerService(Activity activity) {
        if (!bCheckIMState(activity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMCallCustomerService", new Object[]{activity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMCallCustomerService", new Object[]{activity}, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    public static void logout(Activity activity) {
        if (!bCheckIMState(activity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMLogout", new Object[]{activity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMLogout", new Object[]{activity}, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    /**
     * When the IM flag is "0" the module is never called, so this callback is not registered and
     * will receive nothing.
     */
    public static void addCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        if (!bCheckIMState(activity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMAddCustomerServiceListen", new Object[]{activity, callback}, new Class[]{Activity.class, PDCsmCallback.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMAddCustomerServiceListen", new Object[]{activity, callback}, new Class[]{Activity.class, PDCsmCallback.class});
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    public static void removeCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        // Removal is also skipped when the flag is "0", so if the flag is turned off after a
        // listener was added, the removal call is not forwarded.
        if (!bCheckIMState(activity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMRemoveCustomerServiceListen", new Object[]{activity, callback}, new Class[]{Activity.class, PDCsmCallback.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMRemoveCustomerServiceListen", new Object[]{activity, callback}, new Class[]{Activity.class, PDCsmCallback.class});
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    public static void switchUser(Activity activity) {
        if (!bCheckIMState(activity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMSwitchUser", new Object[]{activity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMSwitchUser", new Object[]{activity}, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    public static void onResume(Activity activity) {
        if (!bCheckIMState(activity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMResume", new Object[]{activity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMResume", new Object[]{activity}, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    public static void onPause(Activity activity) {
        if (!bCheckIMState(activity)) return;
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMPause", new Object[]{activity}, new Class[]{Activity.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMPause", new Object[]{activity}, new Class[]{Activity.class});
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    /**
     * There is no bCheckIMState call and no Activity argument here, so the sdkInfo string is
     * forwarded whenever the module method exists, even with the IM flag at "0".
     */
    public static void onWebViewCallIMStart(String sdkInfo) {
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMWebViewCallIMStart", new Object[]{sdkInfo}, new Class[]{String.class})) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMWebViewCallIMStart", new Object[]{sdkInfo}, new Class[]{String.class});
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    /**
     * Reads neither the IM flag nor the module: it builds a CustomServiceWebviewBaseImpl and hands
     * it, with the current activity, to PlatformBaseWebActivity.CreateWebView.
     */
    public static void onCallCustomerServiceWeb(Activity activity) {
        CustomServiceWebviewBaseImpl impl = new CustomServiceWebviewBaseImpl();
        PlatformBaseWebActivity.CreateWebView(activity, impl, false);
    }

    /**
     *
     * @param pActivity
     * @return true->开启客服功能， false->不开启客服功能
     */
    public static Boolean bCheckIMState(Activity pActivity) {
        String s = PropertiesUtil.getCommPro(pActivity, "im_flag");
        // Exact-match test: only "0" disables the IM features; a value like "1" keeps every gated
        // method forwarding.
        if (s.equals("0")) {
            PlatformLog.i("PD IM 服务处于关闭状态");
            return false;
        }
        return true;
    }

}
