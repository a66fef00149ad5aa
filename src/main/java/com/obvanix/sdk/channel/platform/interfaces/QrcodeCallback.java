/*
 * Same three outcomes for QR code confirmation, each with a message and state code.
 */
package com.obvanix.sdk.channel.platform.interfaces;

/**
 * 确认二维码的回调
 */

public interface QrcodeCallback {

    public void onSuccess(String msg,int stateCode);

    public void onFailed(String msg,int stateCode);

    public void onCancel(String msg,int stateCode);
}
