/*
 * Single callback that signals that Google billing setup has finished successfully.
 */
package com.obvanix.sdk.payplugin.google.Impl.interfaces;

/**
 * google支付初始化的回调
 */
public interface GoogleInitCallback {
    void onSuccess();
}
