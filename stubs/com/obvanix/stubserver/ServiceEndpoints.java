/*
 * Stand-in for the SDK's notice service (red-dot node, NetworkPlatform.requestNoticeNode), the activity
 * server's QQ-group lookup (requestQQgroup) and the voice-message file server (NetworkPlatform.uploadfile,
 * deleteVoiceFile, and the download URL it hands out, read by downfile), and the web host's plain pages:
 * the customer-service FAQ (CustomServiceWebviewBaseImpl), the user center (PDFloatWebActivity) and the
 * dispatch page of the in-game pages and questionnaire. Notices and groups (empty until a test adds some)
 * and the uploaded voice files live in this object's memory; register(server) serves them.
 */
package com.obvanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceEndpoints {

    public static final String NOTICE_PATH = "/notice-service/red/notice/singleNode.do";
    public static final String QQGROUP_PATH = "/activity/common/handle/qqgroup.do";
    public static final String FAQ_PATH = "/passport/faq";
    public static final String USER_CENTER_PATH = "/profile.do";
    public static final String DISPATCH_PATH = "/html/dispatch/list.html";

    /** nodeId -> notices {id, title, level (lowest role level that sees it)}. */
    public final Map<String, List<JSONObject>> notices = new ConcurrentHashMap<String, List<JSONObject>>();
    /** serverid -> the QQ group's Android join key. */
    public final Map<String, String> qqGroups = new ConcurrentHashMap<String, String>();
    /** Uploaded voice files by file id. */
    public final Map<String, byte[]> voiceFiles = new ConcurrentHashMap<String, byte[]>();

    private final StubServer server;

    private ServiceEndpoints(StubServer server) {
        this.server = server;
    }

    /** Serves the notice, QQ-group and voice paths on server and keeps this object in server.store under "services". */
    public static ServiceEndpoints register(StubServer server) {
        final ServiceEndpoints se = new ServiceEndpoints(server);
        server.store.put("services", se);
        server.register(NOTICE_PATH, se.handler(new Answer() {
            public String answer(GatewayEndpoints.Req r) throws Exception { return se.noticeNode(r.json()).toString(); }
        }));
        server.register(QQGROUP_PATH, se.handler(new Answer() {
            public String answer(GatewayEndpoints.Req r) throws Exception { return se.qqGroup(form(r.body)).toString(); }
        }));
        server.register("/voice/upload", se.handler(new Answer() {
            public String answer(GatewayEndpoints.Req r) throws Exception { return se.upload(r).toString(); }
        }));
        server.register("/voice/delete", se.handler(new Answer() {
            public String answer(GatewayEndpoints.Req r) throws Exception {
                boolean removed = se.voiceFiles.remove(form(r.body).getOrDefault("fileid", "")) != null;
                return new JSONObject().put("retcode", removed ? 0 : 1).put("errormsg", removed ? "OK" : "file not found").toString();
            }
        }));
        server.register("/voice/file/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] file = se.voiceFiles.get(exchange.getRequestURI().getPath().substring("/voice/file/".length()));
                exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (file != null) {
                        out.write(file);
                    }
                }
            }
        });
        HttpHandler page = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                AccountEndpoint.send(exchange, 200, "text/html", "<html><body>" + exchange.getRequestURI().getPath() + "</body></html>");
            }
        };
        server.register(FAQ_PATH, page);
        server.register(USER_CENTER_PATH, page);
        server.register(DISPATCH_PATH, page);
        return se;
    }

    interface Answer {
        String answer(GatewayEndpoints.Req r) throws Exception;
    }

    private HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    GatewayEndpoints.Req r = GatewayEndpoints.read(exchange);
                    server.lastRequest.put(r.path, new JSONObject().put("headers", new JSONObject(r.headers))
                            .put("body", r.body == null ? "" : r.body));
                    AccountEndpoint.send(exchange, 200, answer.answer(r));
                } catch (Exception e) {
                    AccountEndpoint.send(exchange, 400, "bad request: " + e);
                }
            }
        };
    }

    static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : (body == null ? "" : body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** {code 0, data {nodeId, count, red}}: the node's notices the role's level reaches. */
    JSONObject noticeNode(JSONObject req) throws Exception {
        String nodeId = req.optString("nodeId");
        if (req.optString("appKey").isEmpty() || nodeId.isEmpty()) {
            return new JSONObject().put("code", 1).put("msg", "appKey and nodeId are required");
        }
        JSONArray seen = new JSONArray();
        List<JSONObject> list = notices.get(nodeId);
        if (list != null) {
            for (JSONObject n : list) {
                if (req.optInt("level") >= n.optInt("level")) {
                    seen.put(n);
                }
            }
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("nodeId", nodeId)
                .put("count", seen.length()).put("red", seen.length() > 0 ? 1 : 0).put("list", seen));
    }

    /** {code 0, data {andriod_key}} for the role's server, else code 1. */
    JSONObject qqGroup(Map<String, String> form) throws Exception {
        String key = qqGroups.get(form.getOrDefault("serverid", ""));
        if (key == null) {
            return new JSONObject().put("code", 1).put("msg", "no group for this server");
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("andriod_key", key));
    }

    /** Multipart upload: keeps the "file" part under the given fileid (or a new one) and answers its download URL. */
    JSONObject upload(GatewayEndpoints.Req r) throws Exception {
        byte[] raw = r.raw;
        String type = r.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (b < 0 || r.headers.get("appkey") == null) {
            return new JSONObject().put("retcode", 1).put("errormsg", "not a signed multipart upload");
        }
        byte[] boundary = ("--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<String, String>();
        byte[] file = null;
        int pos = indexOf(raw, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            int next = indexOf(raw, boundary, start);
            if (next < 0) {
                break;
            }
            String part = new String(raw, start, next - start, StandardCharsets.ISO_8859_1);
            int split = part.indexOf("\r\n\r\n");
            if (split > 0) {
                String head = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                int n = head.indexOf("name=\"");
                String name = n < 0 ? "" : head.substring(n + 6, head.indexOf('"', n + 6));
                if (name.equals("file")) {
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        if (file == null) {
            return new JSONObject().put("retcode", 1).put("errormsg", "no file");
        }
        String fileId = fields.containsKey("fileid") ? fields.get("fileid") : UUID.randomUUID().toString().replace("-", "");
        voiceFiles.put(fileId, file);
        return new JSONObject().put("retcode", 0).put("fileid", fileId).put("expireTime", fields.getOrDefault("expireTime", ""))
                .put("url", "http://" + r.headers.get("host") + "/voice/file/" + fileId).put("text", "").put("tStatus", 0);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
