/*
 * Stand-in for Play Billing's PurchasesUpdatedListener (the client library cannot be had here): the callback
 * the stand-in BillingClient answers through.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
