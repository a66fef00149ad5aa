/*
 * Stand-in for Play Billing's BillingClient (the client library and the Play Store cannot be had here).
 * It answers from the store stand-in PlayBillingStore, which is unpaid unless a test's own call puts a
 * purchase there: a purchase flow ends in onPurchasesUpdated with USER_CANCELED, unless the test approved
 * that product (OK and a new purchase) or the user still holds one (ITEM_ALREADY_OWNED). Answers come on
 * the main looper, as the library gives them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String PRODUCT_DETAILS = "fff";
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the library uses it to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A missing listener is accepted here, unlike the library, whose build throws
         * IllegalArgumentException when no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /**
     * Setup always finishes with OK, and no call in this stub checks for a connection, unlike the
     * library, which answers SERVICE_DISCONNECTED to calls made before setup succeeds.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * The feature argument is ignored and OK is always returned, unlike the library, which can
     * answer FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK, "");
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productId();
        final BillingResult result;
        final List<Purchase> purchases;
        if (PlayBillingStore.ownedProduct(productId) != null) {
            result = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            purchases = null;
        } else if (PlayBillingStore.approved.remove(productId)) {
            result = result(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(PlayBillingStore.buy(productId, params.obfuscatedAccountId,
                    params.obfuscatedProfileId, false, null));
        } else {
            result = result(BillingResponseCode.USER_CANCELED, "The user left the purchase screen.");
            purchases = null;
        }
        main.post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        Purchase held = null;
        for (Purchase purchase : PlayBillingStore.owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                held = purchase;
            }
        }
        final BillingResult result = held != null && PlayBillingStore.owned.remove(held)
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        main.post(new Runnable() {
            public void run() {
                consumeListener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = PlayBillingStore.products.get(product.productId);
            if (details != null && details.productType.equals(product.productType)) {
                found.add(details);
            }
        }
        main.post(new Runnable() {
            public void run() {
                detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener skuListener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : params.skusList) {
            ProductDetails details = PlayBillingStore.products.get(sku);
            if (details != null && details.productType.equals(params.skuType)) {
                found.add(new SkuDetails(details));
            }
        }
        main.post(new Runnable() {
            public void run() {
                skuListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        queryPurchasesAsync(params.productType, purchasesListener);
    }

    public void queryPurchasesAsync(String productType, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> found = new ArrayList<Purchase>();
        for (Purchase purchase : PlayBillingStore.owned) {
            if (PlayBillingStore.typeOf(purchase.getProducts().get(0)).equals(productType)) {
                found.add(purchase);
            }
        }
        main.post(new Runnable() {
            public void run() {
                purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        queryPurchaseHistoryAsync(params.productType, historyListener);
    }

    public void queryPurchaseHistoryAsync(String productType, final PurchaseHistoryResponseListener historyListener) {
        final List<PurchaseHistoryRecord> found = new ArrayList<PurchaseHistoryRecord>();
        for (Purchase purchase : PlayBillingStore.history) {
            if (PlayBillingStore.typeOf(purchase.getProducts().get(0)).equals(productType)) {
                found.add(new PurchaseHistoryRecord(purchase));
            }
        }
        main.post(new Runnable() {
            public void run() {
                historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }
}
