/*
 * Collects device and app information for the channel layer and provides a few window helpers.
 * getModel, getSystemVersion and getNetState forward to com.obvanix.utils.PDUtils.SystemUtils; the
 * other methods query PackageManager, SharedPreferences, display metrics or ActivityManager
 * directly. getDeviceId stores its result in a preferences file, so later calls return the stored
 * value instead of building it again. getScaleWHByJson turns fractional size parameters into pixel
 * sizes.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.core.app.NotificationManagerCompat;

import org.json.JSONObject;

import java.util.List;

/**
 * 渠道层使用的系统信息工具
 */
public class SystemUtils {

    /** 与 mbi/utils 的 SystemUtils 共用同一个设备 id 存储 */
    private static final String SP_FILE_NAME = "pd_deviceID";
    private static final String SP_KEY_NAME = "deviceID";
    /**
     * Placed between the device id fields; as a char it is appended as a single character, not as
     * the text "2".
     */
    private static final char SEPARATOR = 2;

    /**
     * 系统通知开关是否打开
     */
    public static Boolean checkSystemPushFlag(Activity activity) {
        // Reflects the app-level notification switch in system settings.
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Both missing package info and a null versionName give "".
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return "";
    }

    public static String getApplicationName(Activity activity) {
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(activity.getPackageName(), 0);
            return pm.getApplicationLabel(info).toString();
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return "";
    }

    /**
     * 设备 id: 先取 sp 中保存的, 没有时用 序列号 + ANDROID_ID 生成并保存
     */
    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        String deviceId = sp.getString(SP_KEY_NAME, null);
        // An empty stored value counts as absent, so the id is rebuilt and the stored value is
        // overwritten.
        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The id has four fields, and the first two are empty: serial S and ANDROID_ID A give
            // SEPARATOR, SEPARATOR, S, SEPARATOR, A. A null ANDROID_ID leaves the last field
            // empty.
            deviceId = "" + SEPARATOR + "" + SEPARATOR + Build.SERIAL + SEPARATOR + (androidId == null ? "" : androidId);
            // apply saves in the background; the value is returned without waiting for the write.
            sp.edit().putString(SP_KEY_NAME, deviceId).apply();
        }
        return deviceId;
    }

    public static String getModel() {
        return com.obvanix.utils.PDUtils.SystemUtils.getModel();
    }

    public static String getSystemVersion() {
        return com.obvanix.utils.PDUtils.SystemUtils.getSystemVersion();
    }

    public static String getNetState(Context context) {
        return com.obvanix.utils.PDUtils.SystemUtils.getNetState(context);
    }

    public static int[] getScaleWHByJson(Context context, String json) {
        // Same as the three-argument version, with no height reserved.
        return getScaleWHByJson(context, json, 0);
    }

    /**
     * 按自定义参数计算网页宽高 (像素)
     *
     * @param json       可含 "width"、"height": 占屏幕宽高的比例 (0-1], 缺省为 1
     * @param reservedDp 高度中预留(减去)的 dp, 如标题栏
     * @return [0] 宽, [1] 高
     */
    public static int[] getScaleWHByJson(Context context, String json, int reservedDp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Both ratios stay at 1 (full screen) when json is empty, is not valid JSON, or lacks the
        // key.
        double scaleW = 1, scaleH = 1;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                scaleW = object.optDouble("width", 1);
                scaleH = object.optDouble("height", 1);
            } catch (Exception e) {
                PlatformLog.d("customparams is not json: " + json);
            }
        }
        // Out-of-range ratios, including 0 and negatives, are reset to 1 rather than clamped to
        // the nearest bound.
        if (scaleW <= 0 || scaleW > 1) scaleW = 1;
        if (scaleH <= 0 || scaleH > 1) scaleH = 1;
        int width = (int) (dm.widthPixels * scaleW);
        // Reserved dp are converted to pixels with density: a 1080x2400 screen with density 3,
        // height 0.5 and reservedDp 48 gives 1200 - 144 = 1056. The cast truncates the fraction.
        int height = (int) (dm.heightPixels * scaleH - reservedDp * dm.density);
        // If the reservation exceeds the scaled height, the result would be negative, so it is
        // floored at 0.
        return new int[]{width, Math.max(height, 0)};
    }

    /**
     * These flags hide the navigation bar, keep it hidden after a swipe reveals it for a moment,
     * and lay content out as if the bar were absent, so the content does not shift.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /**
     * 隐藏底部虚拟按键
     */
    public static void hideBottomBar(Window window) {
        if (window != null) {
            View decor = window.getDecorView();
            // OR-ing keeps any flags already set on the decor view.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | IMMERSIVE_FLAGS);
        }
    }

    public static void hideDialogBottomBar(Dialog dialog) {
        if (dialog != null) {
            // A dialog has its own window, so flags set on the activity window do not cover it.
            hideBottomBar(dialog.getWindow());
        }
    }

    public static boolean isAppOnForeground(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name counts, and it must have
            // foreground importance.
            if (process.processName.equals(activity.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 打开应用的系统设置页
     */
    public static void openAppSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package uri selects this app's details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
