/*
 * Stand-in for the captcha service: the page at pd_captcha_web_url (/captcha.html) that
 * PDTencentCaptchaActivity shows, and the account server's side of it. A test marks a device or an
 * account as one the server asks a captcha of (CaptchaPage.of(server).wanted.add(...)); every account
 * request of it (AccountEndpoint) is then answered info 15 with the data "aid=<appkey>&rand=<challenge>",
 * which the activity appends to this page's URL, unless it carries a ticket this page issued for the
 * challenge it sends back (zl-captcha-ticket, zl-captcha-rand); a ticket is good once, any other request
 * is asked again. The page issues the ticket and hands it to the activity's JS bridge when tapped:
 * pdActv.catpchaResult({"status":"verify","code":0,"ticket","rand"}).
 */
package com.obvanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CaptchaPage implements HttpHandler {

    public static final String PATH = "/captcha.html";
    /** The info code of a request that must pass a captcha first. */
    public static final int NEEDS_CAPTCHA = 15;

    /** Devices and accounts the server asks a captcha of. */
    public final Set<String> wanted = ConcurrentHashMap.newKeySet();
    /** challenge (rand) -> the device or account it was given to; ticket -> its challenge. */
    private final Map<String, String> challenges = new ConcurrentHashMap<String, String>();
    private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();

    /** The captcha service of this server, made on first use. */
    public static synchronized CaptchaPage of(StubServer server) {
        Object page = server.store.get("captcha");
        if (page == null) {
            page = new CaptchaPage();
            server.store.put("captcha", page);
        }
        return (CaptchaPage) page;
    }

    /** null when the account request may go on; else the data of a new challenge for its account or device. */
    String challenge(JSONObject params) {
        String who = wanted.contains(params.optString("account")) ? params.optString("account") : params.optString("device");
        if (!wanted.contains(who)) {
            return null;
        }
        String rand = params.optString("zl-captcha-rand");
        if (who.equals(challenges.get(rand)) && rand.equals(tickets.remove(params.optString("zl-captcha-ticket")))) {
            challenges.remove(rand);
            return null;
        }
        rand = UUID.randomUUID().toString().replace("-", "");
        challenges.put(rand, who);
        return "aid=" + params.optString("appkey") + "&rand=" + rand;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String rand = GatewayEndpoints.read(exchange).query.getOrDefault("rand", "");
        if (!challenges.containsKey(rand)) {
            AccountEndpoint.send(exchange, 404, "no such challenge");
            return;
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, rand);
        String result = "{\"status\":\"verify\",\"code\":0,\"ticket\":\"" + ticket + "\",\"rand\":\"" + rand + "\"}";
        AccountEndpoint.send(exchange, 200, "text/html", "<html><body><button onclick='pdActv.catpchaResult(JSON.stringify(" + result
                + "))'>I am not a robot</button></body></html>");
    }
}
