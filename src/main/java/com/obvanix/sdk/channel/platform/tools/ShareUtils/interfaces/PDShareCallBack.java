/*
 * Callback with one method for each share outcome; each method receives the platform code and a
 * data string.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.interfaces;

/**
 * 分享结果回调
 */
public interface PDShareCallBack {

    void onComplete(int platform, String data);

    void onCancel(int platform, String data);

    void onError(int platform, String data);
}
