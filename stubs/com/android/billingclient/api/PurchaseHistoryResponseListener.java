/*
 * Stand-in for Play Billing's PurchaseHistoryResponseListener (the client library cannot be had here): the callback
 * the stand-in BillingClient answers through.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records);
}
