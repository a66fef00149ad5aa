/*
 * Stand-in for Play Billing's SkuDetails (the client library cannot be had here): the older view of a
 * product registered in the store stand-in (PlayBillingStore.addProduct).
 */
package com.android.billingclient.api;

public class SkuDetails {
    final ProductDetails product;

    /**
     * Built from a ProductDetails; Play Billing's takes JSON.
     */
    SkuDetails(ProductDetails product) {
        this.product = product;
    }

    public String getSku() {
        return product.productId;
    }

    public long getPriceAmountMicros() {
        return product.priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return product.priceCurrencyCode;
    }
}
