/*
 * Reports whether the device is online. The general check is delegated to the NetWorkUtils in
 * com.obvanix.utils.network, while the Wi-Fi check queries ConnectivityManager directly.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetWorkUtils {

    public static boolean isNetworkConnected(Context context) {
        return com.obvanix.utils.network.NetWorkUtils.isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when the active network is connected and of Wi-Fi type; a missing service or
        // no active network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
