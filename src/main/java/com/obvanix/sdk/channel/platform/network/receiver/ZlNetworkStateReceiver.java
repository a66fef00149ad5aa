/*
 * Listens for connectivity broadcasts while registered on the given activity. It tells the
 * listener when no network is connected, or when the connected network is not Wi-Fi. The unRegist
 * flag starts true and is cleared by registerReceiver; apart from that it changes only through
 * setUnRegist.
 */
package com.obvanix.sdk.channel.platform.network.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvanix.sdk.channel.platform.network.listener.ZlNetworkStateChangeListener;

/**
 * 网络状态广播，运行时注册
 */
public class ZlNetworkStateReceiver extends BroadcastReceiver {

    private final Activity mActivity;
    private final ZlNetworkStateChangeListener mListener;
    private boolean unRegist = true;

    public ZlNetworkStateReceiver(Activity activity, ZlNetworkStateChangeListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    /**
     * CONNECTIVITY_ACTION is delivered to receivers registered at runtime, as this one is.
     */
    public void registerReceiver() {
        mActivity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        unRegist = false;
    }

    public void unRegisterReceiver() {
        mActivity.unregisterReceiver(this);
    }

    public boolean isUnRegist() {
        return unRegist;
    }

    public void setUnRegist(boolean unRegist) {
        this.unRegist = unRegist;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service or no active network counts as disconnected.
        if (info == null || !info.isConnected()) {
            mListener.onNetworkDisconnected();
        } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
            mListener.onWifiDisconnected();
        }
    }
}
