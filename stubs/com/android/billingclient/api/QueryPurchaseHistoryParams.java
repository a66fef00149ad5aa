/*
 * Stand-in for Play Billing's QueryPurchaseHistoryParams (the client library cannot be had here): the product type
 * (inapp or subs) whose purchases the stand-in BillingClient lists.
 */
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchaseHistoryParams params = new QueryPurchaseHistoryParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * Here a missing product type is accepted. The real build throws.
         */
        public QueryPurchaseHistoryParams build() {
            return params;
        }
    }
}
