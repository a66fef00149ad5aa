/*
 * Delivers the server's verdict on a purchase; a failure carries an error message.
 */
package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * 服务器验单的回调
 */
public interface VerifyPurchase {
    void onverifySuccess(Purchase purchase);

    void onverifyFailed(Purchase purchase, String ErrorMsg);
}
