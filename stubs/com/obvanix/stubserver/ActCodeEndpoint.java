/*
 * Stand-in for the activity server's activation-code check (ActCodeUtils.chekActivation:
 * UrlParser.getACTRequest("activity/cmn/activate/activate.do"), raw JSON body appkey, userid, card_code,
 * card_channel, language_code). It stands for a server that holds no codes: every well-formed request is
 * answered {status "1", info "0", data {msg}} (code not valid), a request without appkey, userid or code
 * {status "0"}. The codes tried are kept in tries.
 */
package com.obvanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ActCodeEndpoint implements HttpHandler {

    public static final String PATH = "/activity/cmn/activate/activate.do";

    /** Every request received, as sent. */
    public final List<JSONObject> tries = new CopyOnWriteArrayList<JSONObject>();

    private final StubServer server;

    public ActCodeEndpoint(StubServer server) {
        this.server = server;
        server.store.put("actcode", this);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            GatewayEndpoints.Req r = GatewayEndpoints.read(exchange);
            JSONObject req = r.json();
            tries.add(req);
            server.lastRequest.put(r.path, new JSONObject().put("body", r.body));
            boolean complete = !req.optString("appkey").isEmpty() && !req.optString("userid").isEmpty()
                    && !req.optString("card_code").isEmpty();
            JSONObject reply = new JSONObject().put("status", complete ? "1" : "0").put("info", "0")
                    .put("data", new JSONObject().put("msg", complete ? "The activation code " + req.optString("card_code")
                            + " is not valid." : "appkey, userid and card_code are required"));
            AccountEndpoint.send(exchange, 200, reply.toString());
        } catch (Exception e) {
            AccountEndpoint.send(exchange, 400, "bad request: " + e);
        }
    }
}
