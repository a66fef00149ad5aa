/*
 * Stand-in for the Google Play Store behind Play Billing (the user's Play account on this device): the
 * products the store sells and the purchases the user holds. It starts empty and unpaid: a product exists
 * only when a test registers it (addProduct), and a purchase only when a test's own call makes one:
 * approvePurchase (the user pays in the next purchase flow of that product) or addOwnedPurchase (a purchase
 * made earlier, or outside the app, and not consumed). The store signs each purchase (signature), and the
 * billing server stand-in checks that signature.
 */
package com.android.billingclient.api;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PlayBillingStore {

    static final Map<String, ProductDetails> products = new ConcurrentHashMap<String, ProductDetails>();
    /** Products the user will pay for in their next purchase flow. */
    static final Set<String> approved = ConcurrentHashMap.newKeySet();
    /** Purchases held and not consumed. */
    static final List<Purchase> owned = new CopyOnWriteArrayList<Purchase>();
    static final List<Purchase> history = new CopyOnWriteArrayList<Purchase>();
    private static final AtomicInteger orderSeq = new AtomicInteger();

    public static void addProduct(String productId, String productType, long priceAmountMicros, String currency) {
        products.put(productId, new ProductDetails(productId, productType, priceAmountMicros, currency));
    }

    /** The user will complete the next purchase flow of productId (and pay). */
    public static void approvePurchase(String productId) {
        approved.add(productId);
    }

    /** A purchase the user already holds: bought earlier and left unconsumed, or bought outside the app. */
    public static Purchase addOwnedPurchase(String productId, String accountId, boolean acknowledged, String developerPayload) {
        return buy(productId, accountId, null, acknowledged, developerPayload);
    }

    /** The purchases held and not consumed. */
    public static List<Purchase> owned() {
        return new ArrayList<Purchase>(owned);
    }

    public static void reset() {
        products.clear();
        approved.clear();
        owned.clear();
        history.clear();
    }

    /** The store's signature of a purchase's JSON. */
    public static String signature(String json) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(digest.digest(("play-store|" + json).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Purchase buy(String productId, String accountId, String profileId, boolean acknowledged, String developerPayload) {
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA.3300-" + orderSeq.incrementAndGet())
                    .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString()).put("quantity", 1).put("acknowledged", acknowledged)
                    .putOpt("obfuscatedAccountId", accountId).putOpt("obfuscatedProfileId", profileId)
                    .putOpt("developerPayload", developerPayload);
            Purchase purchase = new Purchase(json.toString(), signature(json.toString()));
            owned.add(purchase);
            history.add(purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String typeOf(String productId) {
        ProductDetails product = products.get(productId);
        return product == null ? BillingClient.ProductType.INAPP : product.productType;
    }

    static Purchase ownedProduct(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }
}
