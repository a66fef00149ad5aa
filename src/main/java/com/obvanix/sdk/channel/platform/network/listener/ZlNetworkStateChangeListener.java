package com.obvanix.sdk.channel.platform.network.listener;

/**
 * 网络状态变化监听
 */
public interface ZlNetworkStateChangeListener {

    /** 网络断开 */
    void onNetworkDisconnected();

    /** 已联网但不是wifi */
    void onWifiDisconnected();
}
