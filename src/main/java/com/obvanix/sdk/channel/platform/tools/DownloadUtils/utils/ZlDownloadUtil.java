/*
 * Static helpers for the download feature: naming the local file after its URL, computing progress
 * from completed and total bytes, checking connectivity, creating folders and formatting byte
 * counts.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;

import java.io.File;
import java.util.Locale;

/**
 * 下载组件工具
 */
public class ZlDownloadUtil {

    /**
     * @return 下载地址路径的最后一段, 作为本地文件名
     */
    public static String getPackageName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.length() == 0) {
            // When the URL path has no last segment, such as a bare host, the URL's hashCode as
            // text is used instead, and it can be negative.
            name = String.valueOf(url.hashCode());
        }
        return name;
    }

    /**
     * @return 已下载的百分比, 保留一位小数
     */
    public static float getDownloadPercent(ZlDownloadAppInfo appInfo) {
        if (appInfo.getApp_size() <= 0) {
            return 0;
        }
        // Scales to tenths before rounding: 1,234 of 10,000 bytes gives 123.4, which rounds to 123
        // and divides to 12.3.
        return Math.round(appInfo.getCompleteSize() * 1000f / appInfo.getApp_size()) / 10f;
    }

    /**
     * @return 下载进度 0-100
     */
    public static int getDownloadProgress(ZlDownloadAppInfo appInfo) {
        if (appInfo.getApp_size() <= 0) {
            return 0;
        }
        // The 100L makes the product a long, so large sizes do not overflow int. The result is
        // truncated and capped at 100 if the completed count exceeds the total; e.g. 999 of 1,000
        // gives 99.
        return (int) Math.min(100, appInfo.getCompleteSize() * 100L / appInfo.getApp_size());
    }

    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void mkdir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * @return 字节数格式化为 B/KB/MB/GB
     */
    public static String bytesFormat(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes;
        int i = -1;
        // Divides until the value is below 1024 or the last unit is reached. For example, 1,536
        // bytes gives 1.50KB and 1,572,864 gives 1.50MB; a terabyte or more stays in GB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[i]);
    }
}
