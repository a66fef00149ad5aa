/*
 * Stand-in for Play Billing's QueryPurchasesParams (the client library cannot be had here): the product type
 * (inapp or subs) whose purchases the stand-in BillingClient lists.
 */
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * No product type check, unlike Play Billing.
         */
        public QueryPurchasesParams build() {
            return params;
        }
    }
}
