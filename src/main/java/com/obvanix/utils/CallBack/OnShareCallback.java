/*
 * Share outcome callback; success, failure and cancel each receive a channel number and a message.
 */
package com.obvanix.utils.CallBack;

public interface OnShareCallback {
    void onSuccess(int channel_pd,String message);

    void onFailed(int channel_pd,String message);

    void onCancel(int channel_pd,String message);
}
