/*
 * Runs the payment calls that MainActivity exposes to the game against PlayBillingStore and the
 * server of Game, and checks both the messages the game receives and the orders the gateway
 * records. setUp resets the static store and starts the game. After init it registers two goods on
 * the gateway, starts a session for one player and lists only gift_1001 in the store, so every
 * test begins with one sellable product and one unsold one. Tests then drive DoPay,
 * DoPayWithLimit, payGiftCard, GetProductsList and GetPayHistory, and idle the main looper until
 * the expected message or store state appears.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayBillingStore;
import com.obvanix.PDUnitySDK.Game;
import com.obvanix.pd.PDManager;
import com.obvanix.stubserver.BillingVerifyEndpoint;
import com.obvanix.stubserver.GatewayEndpoints;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** Payment, product list, pay history and gift cards as the game calls them on MainActivity, against the Play store stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The game started for each test; its activity, server, controller and waitFor are used
     * throughout.
     */
    private Game game;
    /**
     * Taken from the server's store in setUp; tests add goods and limits to it and read its orders
     * map, which holds one JSON object per order created.
     */
    private GatewayEndpoints gateway;

    /** PDManager's payment plug-ins. */
    @SuppressWarnings("unchecked")
    private static Map<String, PDPayPluginInterface> plugins() throws Exception {
        // Reads the private field by reflection, so the map returned is the manager's own map and
        // removing an entry from it undoes addPayPluginMaps.
        Field field = PDManager.class.getDeclaredField("payPluginMaps");
        field.setAccessible(true);
        return (Map<String, PDPayPluginInterface>) field.get(PDManager.getInstance());
    }

    @Before
    public void setUp() throws Exception {
        // The store's state is static, so it is reset before the game starts and nothing left by
        // an earlier test reaches this one.
        PlayBillingStore.reset();
        game = Game.start();
        await("onInitSuccess");
        gateway = (GatewayEndpoints) game.server.store.get("gateway");
        // Two goods are registered but only gift_1001 is added to the store below, which is why
        // the product list test expects no display price for gift_1002.
        gateway.addGoods("1001", "gift_1001", "60 gems", 0.99);
        gateway.addGoods("1002", "gift_1002", "330 gems", 4.99);
        // The session for uid u100 that later orders belong to; the unconsumed purchase test adds
        // its store purchase for this same uid.
        game.activity.GameStart("{\"GameUid\":\"u100\",\"RoleId\":\"r1\",\"ServerId\":\"1\",\"ServerName\":\"S1\",\"GameName\":\"Hero\"}");
        // The price is given in millionths of the currency unit: 990000 becomes the 0.99 that
        // productListCarriesTheStoreDisplayPrice reads back.
        PlayBillingStore.addProduct("gift_1001", BillingClient.ProductType.INAPP, 990000L, "USD");
    }

    @After
    public void tearDown() {
        // past the SDK's 1.6 s guard against repeated pay calls
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        game.stop();
    }

    private JSONObject await(String method) throws Exception {
        // A null result means the message never arrived; the failure text then lists every message
        // the game did receive, showing what happened instead.
        JSONObject received = game.waitFor(method);
        assertNotNull("the game did not receive " + method + ": " + UnityPlayer.messages, received);
        return received;
    }

    private JSONObject onlyOrder() {
        // Fails unless exactly one order was created, then returns that order's JSON; tests that
        // paid once use it to read the status the gateway recorded.
        assertEquals(1, gateway.orders.size());
        return gateway.orders.values().iterator().next();
    }

    /** DoPay as the game calls it: productid is the goods_id, productdesc the goods_register_id (the Play product id). */
    private void payFor60Gems() {
        game.activity.DoPay("1001", 1, "60 gems", "gift_1001", 0.99, "cp");
    }

    @Test
    public void productListCarriesTheStoreDisplayPrice() throws Exception {
        game.activity.GetProductsList();
        // The data field is itself a JSON string, so it is parsed a second time; the goods come
        // back in the order the gateway registered them.
        JSONArray goods = new JSONArray(await("onGetProductsListSuccess").getString("data"));
        assertEquals(2, goods.length());
        assertEquals("gift_1001", goods.getJSONObject(0).getString("goods_register_id"));
        assertEquals("0.99", goods.getJSONObject(0).getString("goods_dis_price"));
        assertEquals("USD", goods.getJSONObject(0).getString("goods_dis_currency"));
        // gift_1002 is not sold by the store: no display price
        assertEquals("", goods.getJSONObject(1).getString("goods_dis_price"));
    }

    @Test
    public void payWithoutPurchaseIsCancelled() throws Exception {
        payFor60Gems();
        // No purchase was approved in the store, so the billing flow ends as a cancel.
        await("onPayCancel");
        // The order is created before the store flow and stays "created" because no purchase was
        // ever sent to the server for verification.
        assertEquals("created", onlyOrder().getString("status"));
        assertNull(game.server.lastRequest.get(BillingVerifyEndpoint.PATH));
    }

    @Test
    public void purchaseIsVerifiedByTheServerThenConsumed() throws Exception {
        // Approving before DoPay makes the store complete the next purchase flow for gift_1001.
        PlayBillingStore.approvePurchase("gift_1001");
        payFor60Gems();
        await("onPaySuccess");
        JSONObject order = onlyOrder();
        assertEquals("paid", order.getString("status"));
        assertEquals("the productid the game passed", "1001", order.getString("goods_id"));
        // The verify request carries the gateway's order id as pdOrderId, which ties the store
        // purchase to the order.
        assertEquals(order.getString("order_id"), game.server.lastRequest.get(BillingVerifyEndpoint.PATH).getString("pdOrderId"));
        // Consuming happens after onPaySuccess, so the main looper is idled up to 100 times until
        // the store owns nothing.
        for (int i = 0; i < 100 && !PlayBillingStore.owned().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the purchase is consumed", PlayBillingStore.owned().isEmpty());
    }

    @Test
    public void payWithLimitOverTheLimitIsRefused() throws Exception {
        // A limit of 0.5 under key 1, the same value DoPayWithLimit gets as its first argument, is
        // below the 0.99 price of the goods.
        gateway.purchaseLimits.put(1, 0.5);
        game.activity.DoPayWithLimit(1, "1001", 1, "60 gems", "gift_1001", 0.99, "cp", "");
        await("onPayFailed");
        // The refusal shows the pay limit toast and comes before any order is created.
        assertEquals(game.activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_limit_error_str")), ShadowToast.getTextOfLatestToast());
        assertTrue(gateway.orders.isEmpty());
    }

    @Test
    public void unconsumedPurchaseIsVerifiedAndConsumedOnResume() throws Exception {
        // The cancelled first pay leaves one order in "created" state that the later purchase is
        // matched to.
        payFor60Gems();
        await("onPayCancel");
        // paid in the store after all, and left unconsumed (the app went away before verifying it)
        PlayBillingStore.addOwnedPurchase("gift_1001", "u100", false, null);
        // Pausing and resuming the activity is what makes the SDK look for owned purchases again.
        game.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Polls up to 500 times, idling and sleeping 10 ms each time, since part of the work needs
        // real time and is not run by idling the looper alone.
        for (int i = 0; i < 500 && !PlayBillingStore.owned().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the purchase is consumed", PlayBillingStore.owned().isEmpty());
        // The recovered purchase was matched to the earlier order, which is now paid.
        assertEquals("paid", onlyOrder().getString("status"));
    }

    @Test
    public void giftCardPaysOnlyOutOfAppPurchases() throws Exception {
        // Both goods share goods_id GOOGLE_OOAP_GOODS and differ only in their Play product id, so
        // which purchase counts as a card depends on the purchase itself.
        gateway.goods.add(new JSONObject().put("goods_id", "GOOGLE_OOAP_GOODS").put("goods_register_id", "card_500.ooap")
                .put("goods_name", "500 gems card").put("goods_price", 1.0));
        gateway.goods.add(new JSONObject().put("goods_id", "GOOGLE_OOAP_GOODS").put("goods_register_id", "card_500")
                .put("goods_name", "500 gems").put("goods_price", 1.0));
        // bought outside the app (a gift card redeemed in the Play store)
        PlayBillingStore.addOwnedPurchase("card_500.ooap", null, false, null);
        // the game start tells the game of the card found in the store
        game.activity.GameStart("{\"GameUid\":\"u100\",\"RoleId\":\"r1\",\"ServerId\":\"1\",\"ServerName\":\"S1\",\"GameName\":\"Hero\"}");
        // A second GameStart, with the card already owned, is what makes the SDK report the card's
        // product id to the game.
        assertEquals("card_500.ooap", await("onCheckGiftCardItemInfoSuccess").getString("data"));
        game.activity.payGiftCard("card_500.ooap", "cp");
        await("onPayGiftCardSuccess");
        assertEquals("paid", onlyOrder().getString("status"));

        // Idles past the 1.6 s pay guard noted in tearDown, so the second payGiftCard is not
        // refused as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // a product bought in the app is not a gift card: it is left as it is
        PlayBillingStore.addOwnedPurchase("card_500", "u100", false, null);
        game.activity.payGiftCard("card_500", "cp");
        await("onPayGiftCardFailed");
        // A count of 1 shows the in-app card_500 is still owned, while the card paid earlier is no
        // longer owned.
        assertEquals(1, PlayBillingStore.owned().size());
    }

    @Test
    public void payHistoryListsTheOrdersMade() throws Exception {
        // Even a cancelled pay creates an order, which is enough for the history to list one.
        payFor60Gems();
        await("onPayCancel");
        // Asks for page 1 with up to 10 orders per page.
        game.activity.GetPayHistory(1, 10);
        // data is a JSON string holding the total and a data array of orders.
        JSONObject history = new JSONObject(await("onGetPayHistorySuccess").getString("data"));
        assertEquals(1, history.getInt("total"));
        assertEquals(onlyOrder().getString("order_id"), history.getJSONArray("data").getJSONObject(0).getString("order_id"));
    }

    @Test
    public void twoPaymentPluginsOpenTheSelectionPage() throws Exception {
        // a second payment plug-in, as a second pd_payment_plugin_type entry gives
        PDManager.getInstance().addPayPluginMaps("Other", new PayAccessImpl());
        // The extra plug-in lives in the manager's static map, so finally removes it even when an
        // assertion fails; otherwise later tests would also see two plug-ins.
        try {
            payFor60Gems();
            Intent page = null;
            // The page is started from a later main-looper task, so the looper is idled and
            // started activities are checked up to 2000 times, 10 ms apart; intents for other
            // activities are skipped.
            for (int i = 0; i < 2000 && page == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(game.activity).getNextStartedActivity();
                if (started != null && PDUCPaymentActivity.class.getName().equals(started.getComponent().getClassName())) {
                    page = started;
                }
                Thread.sleep(10);
            }
            assertNotNull("the payment selection page is not opened", page);
            // The captured intent builds the page itself, so its WebView loads the URL the SDK
            // gave it.
            PDUCPaymentActivity screen = Robolectric.buildActivity(PDUCPaymentActivity.class, page).setup().get();
            WebView web = (WebView) screen.findViewById(ResourcesUtil.getId("pduc_unified_webview"));
            Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
            assertTrue(url.getQueryParameter("paymentPlugins").contains("Other"));
            // The data parameter is Base64 JSON carrying the gateway order id as transactionId and
            // the Play product id as productId.
            JSONObject data = new JSONObject(new String(Base64.decode(url.getQueryParameter("data"), Base64.DEFAULT)));
            assertEquals(onlyOrder().getString("order_id"), data.getString("transactionId"));
            assertEquals("gift_1001", data.getString("productId"));
            // the page reports the payment through its script bridge: the game hears of it once
            Object bridge = shadowOf(web).getJavascriptInterface("ZlPaymentWebCall");
            // The bridge object's class is not visible here, so its method is found and invoked by
            // reflection.
            bridge.getClass().getMethod("onCallPaymentSuccess").invoke(bridge);
            await("onPaySuccess");
            shadowOf(Looper.getMainLooper()).idle();
            // After one more idle, exactly one onPaySuccess message in the list shows no second
            // report followed.
            assertEquals(1, UnityPlayer.messages.stream().filter(m -> m.startsWith("UnitySendMessage PDSDKMain onPaySuccess ")).count());
        } finally {
            plugins().remove("Other");
        }
    }
}
