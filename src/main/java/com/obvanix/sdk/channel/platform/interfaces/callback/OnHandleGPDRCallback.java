/*
 * Two-outcome callback that reports only failure or success and carries no data.
 */
package com.obvanix.sdk.channel.platform.interfaces.callback;

public interface OnHandleGPDRCallback {

    void onFailed();

    void onSuccess();



}
