/*
 * Stand-in for Play Billing's PurchasesResponseListener (the client library cannot be had here): the callback
 * the stand-in BillingClient answers through.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
