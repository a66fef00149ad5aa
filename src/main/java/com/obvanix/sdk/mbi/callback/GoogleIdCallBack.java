/*
 * Single-method callback that receives the advertising ID as a string.
 */
package com.obvanix.sdk.mbi.callback;

/**
 * 取得Google AdvertisingID后的回调
 */
public interface GoogleIdCallBack {

    void postGoogleID(String googleId);
}
