/*
 * Stand-in for the activity server's activation-card endpoint (PDActivationRequest, S16: a plain form POST
 * to getActivityURL(PD_ACTIVITY_ACTIVATION_URL) with appkey, card_code, card_user and sign =
 * e16(e16(appkey + card_user + card_code) + card_code + e16(appkey)), e16 = md5 hex [8, 24)).
 * It stands for a server that holds no activation codes: a request with a missing field is refused with
 * info 10, a wrong sign with 17, and every well-formed code with 102 (no such code).
 * Replies are {status, info, data, msg}.
 */
package com.obvanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class ActivationEndpoint implements HttpHandler {

    public static final int ERROR_PARAM = 10;
    public static final int ERROR_SIGN = 17;
    public static final int NO_SUCH_CODE = 102;

    private final StubServer server;

    public ActivationEndpoint(StubServer server) {
        this.server = server;
    }

    private static String e16(String text) {
        return PassportAccounts.md5(text).substring(8, 24);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = AccountEndpoint.readForm(exchange.getRequestBody());
        try {
            server.lastRequest.put(exchange.getRequestURI().getPath(), new JSONObject(form));
            String appkey = form.get("appkey"), user = form.get("card_user"), code = form.get("card_code");
            int info;
            String msg;
            if (appkey == null || user == null || code == null || form.get("sign") == null) {
                info = ERROR_PARAM;
                msg = "Missing parameters.";
            } else if (!e16(e16(appkey + user + code) + code + e16(appkey)).equals(form.get("sign"))) {
                info = ERROR_SIGN;
                msg = "The signature is wrong.";
            } else {
                info = NO_SUCH_CODE;
                msg = "This activation code does not exist.";
            }
            JSONObject out = new JSONObject().put("status", 0).put("info", info).put("data", new JSONObject()).put("msg", msg);
            AccountEndpoint.send(exchange, 200, out.toString());
        } catch (Exception e) {
            AccountEndpoint.send(exchange, 400, "bad request: " + e);
        }
    }
}
