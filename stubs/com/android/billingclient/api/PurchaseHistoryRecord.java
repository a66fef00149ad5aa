/*
 * Stand-in for Play Billing's PurchaseHistoryRecord (the client library cannot be had here): a purchase
 * the store stand-in (PlayBillingStore) has seen, consumed or not.
 */
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public List<String> getProducts() {
        return purchase.getProducts();
    }

    public List<String> getSkus() {
        return purchase.getSkus();
    }

    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    public String getSignature() {
        return purchase.getSignature();
    }
}
