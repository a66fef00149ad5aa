/*
 * Reports a purchase outcome as success, failure or cancel, each with the Purchase, the order id
 * and a message.
 */
package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * google支付结果的回调
 */
public interface GooglePayCallback {
    void onSuccess(Purchase purchase, String mOrderId, String msg);

    void onFailed(Purchase purchase, String mOrderId, String msg);

    void onCancel(Purchase purchase, String mOrderId, String msg);
}
