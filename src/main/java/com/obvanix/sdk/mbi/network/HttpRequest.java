/*
 * Sends form-encoded POST requests on one background thread and reports each outcome to a
 * ResponseListener. getInstance lazily creates the shared instance. setHeaders replaces the header
 * set used by later postRequest calls. postRequest queues work on a single-thread executor, so
 * requests run one at a time in submission order. post does the blocking HTTP exchange: it encodes
 * the body, writes it, checks the status and reads the reply.
 */
package com.obvanix.sdk.mbi.network;

import android.content.Context;

import com.obvanix.sdk.mbi.callback.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MBI日志上传: 表单POST, 在单一后台线程按顺序发送
 */
public class HttpRequest {

    private static HttpRequest instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Parameter headers = new Parameter();

    private HttpRequest() {

    }

    public static synchronized HttpRequest getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    public HttpRequest setHeaders(Parameter headers) {
        this.headers = headers;
        return this;
    }

    public void postRequest(final String url, final Parameter parameter, final ResponseListener listener) {
        // Headers are captured now, so a setHeaders call after queuing doesn't change this
        // request.
        final Parameter requestHeaders = headers;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception error = null;
                try {
                    result = post(url, requestHeaders, parameter);
                } catch (Exception e) {
                    error = e;
                }
                // The listener runs on the executor thread, not the caller's. Exactly one of
                // result and error is non-null.
                if (listener != null) {
                    listener.onResponse(result, error);
                }
            }
        });
    }

    private static String post(String url, Parameter headers, Parameter parameter) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : parameter.params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Null values are sent as empty, and URLEncoder turns spaces into "+". For example,
            // {a:"1", b:null} becomes "a=1&b=".
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Custom headers are applied after this line, so a header named Content-Type would
            // replace it.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            for (Map.Entry<String, String> entry : headers.params.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Only 200 counts as success. Any other code, including other 2xx codes, becomes an
            // IOException that reaches the listener as the error.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs even when writing, the status check or reading throws.
            conn.disconnect();
        }
    }
}
