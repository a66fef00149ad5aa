/*
 * Stand-in for Play Billing's SkuDetailsParams (the client library cannot be had here): the product ids
 * and type the stand-in BillingClient.querySkuDetailsAsync looks up.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> skusList;
    String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        /**
         * No type or list check, unlike Play Billing.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
