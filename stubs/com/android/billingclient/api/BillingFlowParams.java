/*
 * Stand-in for Play Billing's BillingFlowParams (the client library cannot be had here): what the stand-in
 * BillingClient.launchBillingFlow buys (the product) and for whom (the obfuscated account and profile ids).
 */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {

    public static class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                params.offerToken = offerToken;
                return this;
            }

            /**
             * No check here; the library's build throws when no ProductDetails was set.
             */
            public ProductDetailsParams build() {
                return params;
            }
        }
    }

    List<ProductDetailsParams> productDetailsParamsList;
    SkuDetails skuDetails;
    String obfuscatedAccountId;
    String obfuscatedProfileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The product id the flow buys. */
    String productId() {
        if (skuDetails != null) {
            return skuDetails.getSku();
        }
        return productDetailsParamsList == null || productDetailsParamsList.isEmpty()
                ? null : productDetailsParamsList.get(0).productDetails.getProductId();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = list;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String id) {
            params.obfuscatedAccountId = id;
            return this;
        }

        public Builder setObfuscatedProfileId(String id) {
            params.obfuscatedProfileId = id;
            return this;
        }

        /**
         * No check here; the library's build throws when no product details were given.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
