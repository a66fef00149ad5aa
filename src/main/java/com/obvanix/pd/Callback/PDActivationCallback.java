/*
 * Callback for the outcome of an activation: success, failure or user cancellation, each carrying
 * a code and a message.
 */
package com.obvanix.pd.Callback;

/**
 * PD激活接口回调
 */
public interface PDActivationCallback {
    void onSuccess(String code, String msg);
    void onFailed(String code, String msg);
    /** 取消激活*/
    void onCancel(String code, String msg);
}
