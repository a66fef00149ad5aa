/*
 * Stand-in for the SDK's billing verification server (PDNewGooglePayRequest -> PDHttpBase.PDDoPostBilling,
 * POST JSON to PDHttpContants.getVerifyDomian(appKey, platform) = /billing/verify/<platform>/<appKey>).
 * It checks the sign header (md5 of app_key), decodes the receipt (Base64 of {sign, data, version}), checks
 * the Play store stand-in's signature of the purchase data, and finds the order the purchase pays among the
 * orders the gateway stand-in (GatewayEndpoints, store "gateway") created: pdOrderId, or, when it is empty
 * (a restored purchase), the user's oldest unpaid order for that product. The order must be for the
 * purchased product; it is then marked paid with the purchase token. Answers {status: 1 verified | 0, msg}.
 */
package com.obvanix.stubserver;

import com.android.billingclient.api.PlayBillingStore;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.json.JSONObject;

public class BillingVerifyEndpoint implements HttpHandler {

    public static final String PATH = "/billing/verify/";

    private final StubServer server;

    public BillingVerifyEndpoint(StubServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        String reply;
        try {
            JSONObject body = new JSONObject(buffer.toString("UTF-8"));
            server.lastRequest.put(PATH, body);
            reply = verify(exchange.getRequestHeaders().getFirst("app_key"), exchange.getRequestHeaders().getFirst("sign"), body);
        } catch (Exception e) {
            AccountEndpoint.send(exchange, 400, "bad request: " + e);
            return;
        }
        AccountEndpoint.send(exchange, 200, reply);
    }

    private String verify(String appKey, String sign, JSONObject body) throws Exception {
        if (appKey == null || !SignUtils.stringToMD5(appKey).equals(sign)) {
            return answer(0, "bad sign");
        }
        JSONObject receipt = new JSONObject(new String(Base64.getDecoder().decode(body.getString("receipt")), "UTF-8"));
        String data = receipt.getString("data");
        if (!PlayBillingStore.signature(data).equals(receipt.optString("sign"))) {
            return answer(0, "the purchase is not signed by the store");
        }
        JSONObject purchase = new JSONObject(data);
        String productId = purchase.getString("productId");
        String token = purchase.getString("purchaseToken");
        GatewayEndpoints gateway = (GatewayEndpoints) server.store.get("gateway");
        String orderId = body.optString("pdOrderId");
        JSONObject order = orderId.isEmpty() ? unpaidOrder(gateway, body.optString("user_id"), productId) : gateway.orders.get(orderId);
        if (order == null) {
            return answer(0, "no order for this purchase");
        }
        if (!order.optString("goods_register_id").equals(productId)) {
            return answer(0, "the purchase is not for the order's goods");
        }
        synchronized (order) {
            if ("paid".equals(order.optString("status"))) {
                return token.equals(order.optString("purchase_token")) ? answer(1, "already verified") : answer(0, "the order is already paid");
            }
            order.put("status", "paid").put("purchase_token", token).put("google_order_id", purchase.optString("orderId"));
        }
        return answer(1, "verified");
    }

    private static JSONObject unpaidOrder(GatewayEndpoints gateway, String userId, String productId) {
        JSONObject oldest = null;
        for (JSONObject order : gateway.orders.values()) {
            if (order.optString("user_id").equals(userId) && order.optString("goods_register_id").equals(productId)
                    && "created".equals(order.optString("status"))
                    && (oldest == null || order.optString("order_id").compareTo(oldest.optString("order_id")) < 0)) {
                oldest = order;
            }
        }
        return oldest;
    }

    private static String answer(int status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg).toString();
    }
}
