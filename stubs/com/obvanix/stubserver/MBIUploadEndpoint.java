/*
 * Stand-in for the SDK's MBI log server (MBILogManager.sendHttpLog -> mbi HttpRequest.postRequest to
 * MBIConstant.TARGETURL.getHttpUploadDomain(), the pd_mbi_upload_url of common.properties).
 * It takes the form fields appkey, type and log, keeps each upload in memory (store "mbi_uploads"),
 * and answers {code, type, count}: count is how many uploads it now
 * holds for that appkey. A missing field is refused with 400.
 */
package com.obvanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MBIUploadEndpoint implements HttpHandler {

    public static final String PATH = "/mbi/upload";

    private static final String STORE_KEY = "mbi_uploads";

    private final StubServer server;

    public MBIUploadEndpoint(StubServer server) {
        this.server = server;
    }

    /** The uploads kept so far, oldest first: maps of appkey, type and log. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> uploads(StubServer server) {
        List<Map<String, String>> list = (List<Map<String, String>>) server.store.get(STORE_KEY);
        if (list == null) {
            return new ArrayList<Map<String, String>>();
        }
        synchronized (list) {
            return new ArrayList<Map<String, String>>(list);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        for (String field : new String[]{"appkey", "type", "log"}) {
            if (!form.containsKey(field)) {
                AccountEndpoint.send(exchange, 400, "{\"code\":1,\"msg\":\"missing " + field + "\"}");
                return;
            }
        }
        server.store.putIfAbsent(STORE_KEY, new ArrayList<Map<String, String>>());
        List<Map<String, String>> list = (List<Map<String, String>>) server.store.get(STORE_KEY);
        int count = 0;
        synchronized (list) {
            list.add(form);
            for (Map<String, String> upload : list) {
                if (upload.get("appkey").equals(form.get("appkey"))) {
                    count++;
                }
            }
        }
        try {
            JSONObject out = new JSONObject().put("code", 0).put("type", form.get("type")).put("count", count);
            AccountEndpoint.send(exchange, 200, out.toString());
        } catch (Exception e) {
            AccountEndpoint.send(exchange, 500, "{\"code\":1}");
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : buffer.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
