/*
 * Stand-in for Play Billing's ProductDetailsResponseListener (the client library cannot be had here): the callback
 * the stand-in BillingClient answers through.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
