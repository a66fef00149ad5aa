/*
 * Stand-in for the user center's message service (PDUserCenterRequest.PDCheckUserPopMsg: GET
 * getUserCenterDomain(PD_USER_CENTER_POP_MEG)?action=message&appkey&deviceid&channelid&userid&token&serverid).
 * Messages for a user are put with post(userid, message, isforceshow); a query answers
 * {success: 1, data: [{message, isforceshow}, ...]} with that user's messages not yet shown, and marks them shown.
 */
package com.obvanix.stubserver;

import com.obvanix.utils.config.PDHttpContants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterPopEndpoint implements HttpHandler {

    private final Map<String, JSONArray> messages = new ConcurrentHashMap<String, JSONArray>();

    public static void register(StubServer server) {
        UserCenterPopEndpoint endpoint = new UserCenterPopEndpoint();
        server.store.put("usercenter.pop", endpoint);
        server.register(PDHttpContants.PD_USER_CENTER_POP_MEG, endpoint);
    }

    public static UserCenterPopEndpoint of(StubServer server) {
        return (UserCenterPopEndpoint) server.store.get("usercenter.pop");
    }

    public synchronized void post(String userid, String message, boolean isforceshow) throws Exception {
        messages.putIfAbsent(userid, new JSONArray());
        messages.get(userid).put(new JSONObject().put("message", message).put("isforceshow", isforceshow));
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new ConcurrentHashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (!"message".equals(query.get("action")) || !query.containsKey("userid") || !query.containsKey("appkey")) {
            AccountEndpoint.send(exchange, 200, "{\"success\":0}");
            return;
        }
        JSONArray unread = messages.remove(query.get("userid"));
        AccountEndpoint.send(exchange, 200, "{\"success\":1,\"data\":" + (unread == null ? "[]" : unread.toString()) + "}");
    }
}
