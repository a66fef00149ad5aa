/*
 * Stand-in for Play Billing's ConsumeParams (the client library cannot be had here): the token of the
 * purchase the stand-in BillingClient.consumeAsync consumes.
 */
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Here a missing purchase token is accepted. The real build throws.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
