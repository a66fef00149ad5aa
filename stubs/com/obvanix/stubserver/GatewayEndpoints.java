/*
 * Stand-in for the SDK's gateway (billing) server, as NetworkPlatform calls it through
 * UrlParser.getGatewayURL / getPlatformKeyUrl: the HTTP key, server config files, the product list,
 * order creation (with and without the purchase limit), order history, unpaid orders, version check,
 * login-token check, server list and first-screen notices. Bodies the client encodes with
 * tools.DesUtil ("Pdxv") are decoded here, and the replies the client decodes are encoded the same way.
 * Products, orders and the rest live in this object's memory; register(server) serves them.
 */
package com.obvanix.stubserver;

import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatewayEndpoints {

    /** The catalog (empty until a test adds goods with addGoods or goods.add): goods_name, goods_number, goods_id, goods_register_id, goods_price, ... */
    public final List<JSONObject> goods = new CopyOnWriteArrayList<JSONObject>();
    /** Orders by order_id; status "created", "paid" or "refund" (refunded orders must be paid back). */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
    /** app_key -> the channel its orders are signed for; an unknown app is registered with the channel it sends. */
    public final Map<String, String> appChannels = new ConcurrentHashMap<String, String>();
    /** app_key -> the HTTP key handed out by /version/update.json. */
    public final Map<String, String> httpKeys = new ConcurrentHashMap<String, String>();
    /** /serverconfig/<file> contents (flat JSON objects). */
    public final Map<String, JSONObject> configFiles = new ConcurrentHashMap<String, JSONObject>();
    /** Game servers returned by /serverlist/query.json (empty until a test adds some). */
    public final List<JSONObject> servers = new CopyOnWriteArrayList<JSONObject>();
    /** First-screen notices: id, title, url, startDate, endDate (yyyy-MM-dd), ... */
    public final List<JSONObject> screens = new CopyOnWriteArrayList<JSONObject>();
    /** User ids that have entered an activation code. */
    public final Set<String> activatedUsers = ConcurrentHashMap.newKeySet();
    /** Newest client version and how strongly to ask for it (update_level). */
    public volatile String latestVersion = "1.0.0";
    public volatile int updateLevel = 1;
    /** Purchase limit per limitType (yen per user); types not listed have none. */
    public final Map<Integer, Double> purchaseLimits = new ConcurrentHashMap<Integer, Double>();

    private final StubServer server;
    private final AtomicInteger orderSeq = new AtomicInteger();

    public GatewayEndpoints(StubServer server) throws Exception {
        this.server = server;
        purchaseLimits.put(1, 5000.0);
        purchaseLimits.put(2, 20000.0);
    }

    /** Puts a good on sale (as the operator's console would). */
    public void addGoods(String id, String registerId, String name, double price) throws Exception {
        JSONObject g = new JSONObject().put("goods_id", id).put("goods_register_id", registerId).put("goods_name", name)
                .put("goods_number", 1).put("goods_price", price).put("goods_describe", name).put("goods_icon", "")
                .put("type", 0).put("voucher_id", "").put("goods_dis_currency", "").put("goods_dis_price", "");
        goods.add(g);
    }

    /** Serves the gateway paths on server and keeps this object in server.store under "gateway". */
    public static GatewayEndpoints register(StubServer server) throws Exception {
        final GatewayEndpoints gw = new GatewayEndpoints(server);
        server.store.put("gateway", gw);
        server.register("/version/update.json", gw.handler(new Answer() {
            public String answer(Req r) throws Exception { return gw.httpKey(r); }
        }));
        server.register("/serverconfig/", gw.handler(new Answer() {
            public String answer(Req r) throws Exception {
                JSONObject file = gw.configFiles.get(r.path.substring("/serverconfig/".length()));
                return file == null ? null : file.toString();
            }
        }));
        server.register("/goods/goodslist.json", gw.handler(new Answer() {
            public String answer(Req r) throws Exception { return new JSONArray(gw.goods).toString(); }
        }));
        server.register("/order/serverCreate.json", gw.handler(new Answer() {
            public String answer(Req r) throws Exception { return DesUtil.getPdxvSendString(gw.createOrder(r, false).toString()); }
        }));
        server.register("/order/serverCreateJp.json", gw.handler(new Answer() {
            public String answer(Req r) throws Exception { return DesUtil.getPdxvSendString(gw.createOrder(r, true).toString()); }
        }));
        server.register("/order/query.json", gw.handler(new Answer() {
            public String answer(Req r) throws Exception { return gw.history(r).toString(); }
        }));
        server.register("/order/orderPayback.json", gw.handler(new Answer() {
            public String answer(Req r) throws Exception { return DesUtil.getPdxvSendString(gw.payback(r).toString()); }
        }));
        server.register("/version/getNewVersion.json", gw.handler(new Answer() {
            public String answer(Req r) throws Exception { return DesUtil.getPdxvSendString(gw.newVersion(r).toString()); }
        }));
        server.register("/cs/verifyToken.json", gw.handler(new Answer() {
            public String answer(Req r) throws Exception { return DesUtil.getPdxvSendString(gw.verifyToken(r).toString()); }
        }));
        server.register("/serverlist/query.json", gw.handler(new Answer() {
            public String answer(Req r) throws Exception {
                return new JSONObject().put("status", 1).put("data", new JSONArray(gw.servers)).toString();
            }
        }));
        server.register("/screen/show.json", gw.handler(new Answer() {
            public String answer(Req r) throws Exception { return gw.firstScreen().toString(); }
        }));
        return gw;
    }

    /** A request as the endpoint reads it: path, query parameters, headers and the (decoded) body. */
    static class Req {
        String path;
        Map<String, String> query = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        String body;
        byte[] raw = new byte[0];

        JSONObject json() throws Exception {
            return new JSONObject(body);
        }
    }

    interface Answer {
        /** The reply body, or null for 404. */
        String answer(Req r) throws Exception;
    }

    HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Req r = read(exchange);
                    server.lastRequest.put(r.path, new JSONObject().put("query", new JSONObject(r.query))
                            .put("headers", new JSONObject(r.headers)).put("body", r.body == null ? "" : r.body));
                    String reply = answer.answer(r);
                    AccountEndpoint.send(exchange, reply == null ? 404 : 200, reply == null ? "not found" : reply);
                } catch (Exception e) {
                    AccountEndpoint.send(exchange, 400, "bad request: " + e);
                }
            }
        };
    }

    static Req read(HttpExchange exchange) throws IOException {
        Req r = new Req();
        r.path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            // NetworkBuilder adds "?" after URLs that already carry a query (…?timeseed=1?)
            for (String pair : query.split("[&?]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        r.raw = buffer.toByteArray();
        if (buffer.size() > 0) {
            r.body = DesUtil.getPdxvReceiveString(buffer.toString("UTF-8"));
        }
        return r;
    }

    /** {code, four key parts}: code's first digit is the key mode; 0 when the app is not known by its app_key header. */
    String httpKey(Req r) throws Exception {
        String appKey = r.headers.get("app_key");
        if (appKey == null || appKey.isEmpty()) {
            return new JSONObject().put("code", 0).toString();
        }
        String key = httpKeys.get(appKey);
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "");
            httpKeys.put(appKey, key);
        }
        return new JSONObject().put("code", 1).put("key1", key.substring(0, 8)).put("key2", key.substring(8, 16))
                .put("key3", key.substring(16, 24)).put("key4", key.substring(24)).toString();
    }

    private JSONObject findGoods(String id, String registerId) {
        for (JSONObject g : goods) {
            if (g.optString("goods_id").equals(id) && g.optString("goods_register_id").equals(registerId)) {
                return g;
            }
        }
        return null;
    }

    /** The order sign the client checks: MD5(first 10 chars of MD5(uid|order_id|channel)). */
    static String orderSign(String uid, String orderId, String channel) throws Exception {
        return SignUtils.stringToMD5(SignUtils.stringToMD5(uid + "|" + orderId + "|" + channel).substring(0, 10));
    }

    JSONObject createOrder(Req r, boolean withLimit) throws Exception {
        JSONObject req = r.json();
        String userId = req.optString("user_id");
        JSONObject g = findGoods(req.optString("goods_id"), req.optString("goods_register_id"));
        if (userId.isEmpty()) {
            return new JSONObject().put("code", "0").put("msg", "no user");
        }
        if (g == null || Math.abs(g.getDouble("goods_price") - Double.parseDouble(req.optString("goods_price", "-1"))) > 0.001) {
            return new JSONObject().put("code", "0").put("msg", "goods not found: " + req.optString("goods_id") + " " + req.optString("goods_register_id"));
        }
        if (withLimit) {
            JSONObject ext = req.optJSONObject("ext");
            Double limit = ext == null ? null : purchaseLimits.get(ext.optInt("limitType"));
            if (limit != null && spent(userId) + g.getDouble("goods_price") > limit) {
                return new JSONObject().put("code", "3").put("msg", "purchase limit reached");
            }
        }
        String appKey = r.headers.get("app_key");
        String channel = appKey == null ? null : appChannels.get(appKey);
        if (channel == null) {
            channel = r.headers.get("channel_id");
            if (appKey != null && channel != null) {
                appChannels.put(appKey, channel);
            }
        }
        String orderId = r.query.get("timeseed") + String.format("%04d", orderSeq.incrementAndGet());
        JSONObject order = new JSONObject(req.toString()).put("order_id", orderId).put("status", "created")
                .put("goods_name", g.getString("goods_name")).put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        orders.put(orderId, order);
        return new JSONObject().put("code", "1").put("order_id", orderId).put("orderSign", orderSign(userId, orderId, channel));
    }

    private double spent(String userId) {
        double total = 0;
        for (JSONObject o : orders.values()) {
            if (o.optString("user_id").equals(userId) && "paid".equals(o.optString("status"))) {
                total += Double.parseDouble(o.optString("goods_price", "0"));
            }
        }
        return total;
    }

    /** A user's orders, newest first, page by page. */
    JSONObject history(Req r) throws Exception {
        String userId = r.query.get("user_id");
        String status = r.query.get("status");
        int pageNo = Math.max(1, Integer.parseInt(r.query.getOrDefault("page_no", "1")));
        int pageSize = Math.max(1, Integer.parseInt(r.query.getOrDefault("page_size", "10")));
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject o : orders.values()) {
            if (o.optString("user_id").equals(userId) && (status == null || status.isEmpty() || status.equals(o.optString("status")))) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> b.optString("order_id").compareTo(a.optString("order_id")));
        JSONArray data = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(mine.size(), pageNo * pageSize); i++) {
            JSONObject o = mine.get(i);
            data.put(new JSONObject().put("order_id", o.optString("order_id")).put("goods_name", o.optString("goods_name"))
                    .put("goods_price", o.optString("goods_price")).put("status", o.optString("status")).put("create_time", o.optString("create_time")));
        }
        return new JSONObject().put("status", 1).put("total", mine.size()).put("page_no", pageNo).put("data", data);
    }

    /** Refunded orders of the user, which the game blocks until they are paid again. */
    JSONObject payback(Req r) throws Exception {
        String userId = r.json().optString("user_id");
        JSONArray data = new JSONArray();
        for (JSONObject o : orders.values()) {
            if (o.optString("user_id").equals(userId) && "refund".equals(o.optString("status"))) {
                JSONObject g = findGoods(o.optString("goods_id"), o.optString("goods_register_id"));
                data.put(new JSONObject().put("orderId", o.optString("order_id")).put("goodsName", o.optString("goods_name"))
                        .put("goodsNumber", o.optString("goods_number", "1")).put("goodsId", o.optString("goods_id"))
                        .put("goodsRegisterId", o.optString("goods_register_id"))
                        .put("goodsPrice", g == null ? o.optString("goods_price") : String.valueOf(g.getDouble("goods_price"))));
            }
        }
        return new JSONObject().put("total", data.length()).put("msg", data.length() == 0 ? "" : "Refunded purchases must be paid back")
                .put("data", data);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    JSONObject newVersion(Req r) throws Exception {
        String version = r.query.getOrDefault("app_version", "");
        byte[] apk = (byte[]) server.store.get("file:" + FileDownloadEndpoint.PATH + latestVersion + ".apk");
        boolean old = !version.isEmpty() && compareVersions(version, latestVersion) < 0;
        return new JSONObject().put("update_level", old ? updateLevel : 0).put("app_new_version", latestVersion)
                .put("download_url", "http://" + r.headers.get("host") + "/version/download/" + latestVersion + ".apk")
                .put("update_title", "Version " + latestVersion).put("update_description", "A new version is available")
                .put("package_size", apk == null ? 0 : (apk.length + (1 << 20) - 1) >> 20); // MB, as the update screen shows it
    }

    /** {status, activation, userid}: status 1 when validateInfo decodes and holds a token. */
    JSONObject verifyToken(Req r) throws Exception {
        JSONObject data = new JSONObject(r.json().getString("data"));
        JSONObject info = new JSONObject(new DesUtil().decrypt(data.getString("validateInfo")));
        String userId = info.optString("oid");
        boolean ok = !info.optString("token").isEmpty() && !userId.isEmpty();
        return new JSONObject().put("status", ok ? 1 : 0).put("userid", userId)
                .put("activation", activatedUsers.contains(userId) ? 1 : 0);
    }

    /** The notices shown today. */
    JSONArray firstScreen() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray shown = new JSONArray();
        for (JSONObject s : screens) {
            if (s.optString("startDate", today).compareTo(today) <= 0 && s.optString("endDate", today).compareTo(today) >= 0) {
                shown.put(s);
            }
        }
        return shown;
    }
}
