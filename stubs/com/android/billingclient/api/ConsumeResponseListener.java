/*
 * Stand-in for Play Billing's ConsumeResponseListener (the client library cannot be had here): the callback
 * the stand-in BillingClient answers through.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
