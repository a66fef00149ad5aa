/*
 * Reads the device model, the OS release and the current network type.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 设备信息
 */
public class SystemUtils {

    public static String getModel() {
        // A null model is reported as "NAN".
        return Build.MODEL == null ? "NAN" : Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return "wifi" / "mobile" / "nonenet"
     */
    public static String getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A connected network other than Wi-Fi or mobile reports "nonenet", and so do no network
        // and a missing ConnectivityManager.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
        }
        return "nonenet";
    }
}
