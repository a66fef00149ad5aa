/*
 * Stand-in for the envelope of the SDK account server's requests (PDHttpBase.PDDoPostEncrypt ->
 * AsyncHttpUtils.postByEncrypt): the form fields "key" (the request's AES key, RSA-encrypted with the
 * public key the client has in common.properties verifyCodePublicKey) and "data" (the parameters as JSON,
 * AES-encrypted). It holds the only private key, undoes both, hands the parameters to answer(), and
 * replies {status, info, data (AES-encrypted with the request's key), msg}. Account endpoints extend it.
 * A request of a device or account that CaptchaPage wants a captcha of is answered info 15 instead.
 */
package com.obvanix.stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public abstract class AccountEndpoint implements HttpHandler {

    /** PKCS#8 private key matching verifyCodePublicKey. */
    private static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCr3qQfY03IzVqX+XKOQ0VbNpDLSwkE9Y6byWU8ysHqWsagR2VX+H7MMb+KF+Sch2qffYmsiwS5XcGY3A9bcxE3FtHDPRGj0MmJXvVUlSw1JsNumUfUbrXdd32LhErUfseTQqKT5X0MIWar26LK9t0qRNuYa5Ze6dUz1ld5FHOv3QbOlpIOEP1HPfnPLEijvCZdkIeEsZQPVvDhzJd/KY4bh6hMs3Tq1Gv+SaG+iAfL/ZttApsJqUbyUf2Wf6E5+rYPZhdvOJMQZFyJb4gTBVMw9DzkGldEnQ6LZFo8//SSe1zPQeKNUE1oRYM9gY0Iq5XE/iItQ1UvGCuJrLPZcB/nAgMBAAECggEAOWytN5ONZL9AOrDs1p2hacWEgXgzrkWBfYm/2p0AR5ZG8TyJnuf3LbCdh71N9ALG3D0sp8rXLDwoODOmqe57XQWx1mLsJujWvaBNphIlcCjgeW6bcl3/Q9ztxJTSD8fAVPKZsYKm0kvCqz86WEg9Qyc4m+eumU3Vn3lJRrpPoP1TOG0Tk8XVW80a34NbaRlg1jrKwocbLZTEgf6rPX4EWZnOlNLo1Jez1moMNSsseS3JSBcxHysSSsA6doZmFCAFWHpjos3hu9+HZmcOsySNftJhjARiOA2KqlaO42JWzDUUBsKoatHFeoEZaDYX6fS2WFzcN5Ntc9zCfoW7vgadCQKBgQDcKMgbYB/l0CBZy/GUw9lUgJ7m/Hc2WsY5BbreaXfGYQvkOfAr5djBgeD85CKCgq5sWhZPID2E7JC+r+5IdbIO9uvLCRwjgJqjJ3zwI1KURTDt4bsFHL1wIwb6rk9/ZYd8a9qlTALSdBIvIYdd2Hu1rNchFajiCpA1QTEtoxh0CwKBgQDH2V9Z8crHRMS30fXXy8SiVOYciTAvwFPCgFa7mLCx298UZTzgb8xk0T2gCKpcrdaJvWWoyxqI0ewRVOX1ua3GdP4URIQ5G35ZM2NpUlJGapnh/DBF7vbLOJegm3oIlRA2h7sw5FswwkvPjU4RBk1bV04mpo32ng6+m1irhXmxFQKBgGWlZo5NGS0PpIARCx62NbcwEy1uTtQHoRFeteJOK4Cp+cWLgnmiCyt8fZYE9nHvR/y6syYhKoYees2viIJn5KfIFSGOuTEjBUJizupIRK40K90IpUI8/LGzWluO8yFMjPtDCJXcvEjSUjr0bf1EIAnHHSQnTevfGKmdycjaTkX1AoGBALy7IJwthuWGoQxDoRrJGYqACMwcFsCRrcg6MS56dSuSS+rT7Ji7m9f97meqp1Bc7wUnMtEj9YwOSxTXC1ByqJSJucTkK8ZOm5Sbvh8hmgdb9rT+14vDr5edezw2eBmQxD3rErGKhj/WzYdVl8rmG7nOCkTf96NWAvCofiWFKLY9AoGBALTUY1ZleABap6WtQA44teLaMTZCD6I5jXqr9uIR6JeQoq42OLhblNJAfL+TyM+UF/WcxmVw8c2C7RyQkWEp4MF3nAKjbU+JLJ/TeVq6XucCZs2xaUE7ZjqlZTypq1q0FfM/4bMXpXAer+705EJUtsg0o8+yOzRge/7nF6alwCC6";

    /** What an endpoint answers: status 1 is success; otherwise info is the error code. */
    public static class Reply {
        public final int status;
        public final int info;
        public final JSONObject data;
        public final String msg;

        public Reply(int status, int info, JSONObject data, String msg) {
            this.status = status;
            this.info = info;
            this.data = data;
            this.msg = msg;
        }
    }

    protected final StubServer server;

    protected AccountEndpoint(StubServer server) {
        this.server = server;
    }

    /** The endpoint's work, from the decrypted parameters and the request headers (e.g. appkey). */
    protected abstract Reply answer(JSONObject params, Headers headers) throws Exception;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            String key = new String(rsaDecrypt(Base64.getDecoder().decode(form.get("key"))), StandardCharsets.UTF_8);
            JSONObject params = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(form.get("data"))), StandardCharsets.UTF_8));
            server.lastRequest.put(path, params);
            String challenge = CaptchaPage.of(server).challenge(params);
            Reply reply = challenge != null ? new Reply(0, CaptchaPage.NEEDS_CAPTCHA, null, "Please complete the captcha.")
                    : answer(params, exchange.getRequestHeaders());
            JSONObject out = new JSONObject();
            out.put("status", reply.status);
            out.put("info", reply.info);
            out.put("msg", reply.msg == null ? "" : reply.msg);
            String data = challenge != null ? challenge : reply.data == null ? "" : reply.data.toString();
            out.put("data", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8))));
            send(exchange, 200, out.toString());
        } catch (Exception e) {
            send(exchange, 400, "bad request: " + e);
        }
    }

    static Map<String, String> readForm(InputStream in) throws IOException {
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

    private static byte[] rsaDecrypt(byte[] data) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json", body);
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
