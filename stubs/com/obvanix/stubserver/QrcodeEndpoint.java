/*
 * Stand-in for the SDK's QR-code login server (PDQrcodeRequest: plain form POST to
 * getAccountDomain("/passport/qrcode.json"), field names and codes of plugin/qrcode/Contants).
 * Another screen waiting for a login gets a uuid from issue() and shows it as a QR code; the phone,
 * logged in, scans it: action "qrconfirm" (uuid) answers code 1, or 2 when the uuid is unknown or used;
 * action "qrlogin" (uuid, userid, token) answers 1 and logs the waiting screen in as that user
 * (loggedIn(uuid)), 2 when the token is not the user's latest, 4 when the uuid was not confirmed or is used.
 */
package com.obvanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class QrcodeEndpoint implements HttpHandler {

    public static final String PATH = "/passport/qrcode.json";

    private static final String WAITING = "";
    private static final String CONFIRMED = "confirmed";

    private final StubServer server;
    /** uuid -> WAITING, CONFIRMED, or the userid that logged the screen in. */
    private final Map<String, String> logins = new ConcurrentHashMap<String, String>();

    private QrcodeEndpoint(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        QrcodeEndpoint endpoint = new QrcodeEndpoint(server);
        server.store.put("qrcode", endpoint);
        server.register(PATH, endpoint);
    }

    public static QrcodeEndpoint of(StubServer server) {
        return (QrcodeEndpoint) server.store.get("qrcode");
    }

    /** A new uuid for a screen waiting for a login. */
    public String issue() {
        String uuid = UUID.randomUUID().toString();
        logins.put(uuid, WAITING);
        return uuid;
    }

    /** The userid that logged in the waiting screen of uuid, or null. */
    public String loggedIn(String uuid) {
        String state = logins.get(uuid);
        return state == null || state.equals(WAITING) || state.equals(CONFIRMED) ? null : state;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = AccountEndpoint.readForm(exchange.getRequestBody());
        server.lastRequest.put(PATH, new JSONObject(form));
        String uuid = String.valueOf(form.get("uuid"));
        String state = logins.get(uuid);
        int code;
        if ("qrconfirm".equals(form.get("action"))) {
            code = WAITING.equals(state) ? 1 : 2;
            if (code == 1) {
                logins.put(uuid, CONFIRMED);
            }
        } else if ("qrlogin".equals(form.get("action"))) {
            PassportAccounts.Account acc = BindGuestEndpoints.signedIn(PassportAccounts.of(server), new JSONObject(form));
            code = acc == null ? 2 : CONFIRMED.equals(state) ? 1 : 4;
            if (code == 1) {
                logins.put(uuid, acc.userid);
            }
        } else {
            AccountEndpoint.send(exchange, 400, "{\"code\":5}");
            return;
        }
        AccountEndpoint.send(exchange, 200, "{\"code\":" + code + "}");
    }
}
