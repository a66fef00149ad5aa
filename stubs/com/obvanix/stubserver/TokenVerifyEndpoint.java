/*
 * Stand-in for the login-token check a game server asks for (MainActivity.verifyToken:
 * UrlParser.getGetVerifyTokenUrl("/superme"), form body data, opcode, channelid, where data is the
 * login result's {validateInfo: DES(json)}). It decodes validateInfo and answers {data {status, userid}}:
 * status 1 when the token is the one the account server (PassportAccounts) last issued to that user, else 0.
 */
package com.obvanix.stubserver;

import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class TokenVerifyEndpoint implements HttpHandler {

    public static final String PATH = "/superme";

    private final StubServer server;

    public TokenVerifyEndpoint(StubServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            GatewayEndpoints.Req r = GatewayEndpoints.read(exchange);
            server.lastRequest.put(r.path, new JSONObject().put("body", r.body));
            Map<String, String> form = ServiceEndpoints.form(r.body);
            String userId = "";
            int status = 0;
            try {
                String validateInfo = new JSONObject(form.get("data")).getString("validateInfo");
                JSONObject info = new JSONObject(new DesUtil().decrypt(validateInfo));
                userId = info.optString("oid");
                PassportAccounts.Account acc = PassportAccounts.of(server).byUserid.get(userId);
                status = acc != null && !info.optString("token").isEmpty() && info.optString("token").equals(acc.token) ? 1 : 0;
            } catch (Exception undecodable) {
                status = 0;
            }
            AccountEndpoint.send(exchange, 200, new JSONObject().put("data", new JSONObject().put("status", status)
                    .put("userid", userId)).toString());
        } catch (Exception e) {
            AccountEndpoint.send(exchange, 400, "bad request: " + e);
        }
    }
}
