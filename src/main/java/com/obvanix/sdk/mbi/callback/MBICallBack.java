/*
 * Single no-argument callback that signals completion, with no result or error.
 */
package com.obvanix.sdk.mbi.callback;

/**
 * MBI初始化完成后的回调
 */
public interface MBICallBack {

    void onFinished();
}
