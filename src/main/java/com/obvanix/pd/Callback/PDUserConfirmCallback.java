/*
 * Callback reporting whether the user confirmed that activation should run, with a code and a
 * message.
 */
package com.obvanix.pd.Callback;

/**
 * PD，用户是否需要执行激活接口回调
 */
public interface PDUserConfirmCallback {
    void onSuccess(String code, String msg);
    void onFailed(String code, String msg);
}
