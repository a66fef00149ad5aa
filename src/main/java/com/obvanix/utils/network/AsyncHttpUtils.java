/*
 * Sends HTTP requests through one Volley queue, built lazily and shared by all callers. Each
 * public method builds a request and passes it to add, which applies a 10-second timeout, no
 * retries and no caching before queueing it. Volley then calls the listener or error listener on
 * the main thread. post, utf8post and postByEncrypt send form fields, postJson sends a JSON body
 * with optional headers, and get sends a plain GET. postByEncrypt turns its parameters into JSON,
 * encrypts it with AESUtils, and sends the wrapped key and the ciphertext as two form fields.
 */
package com.obvanix.utils.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 基于Volley的网络请求
 */
public class AsyncHttpUtils {

    /**
     * In milliseconds; passed to Volley as the initial socket timeout of every request.
     */
    private static final int TIME_OUT = 10000;
    /**
     * Built on first use and kept for the rest of the process; only getQueue reads or writes it,
     * under the class lock.
     */
    private static RequestQueue mQueue;

    private static synchronized RequestQueue getQueue(Context context) {
        // The method is synchronized, so two threads racing here cannot build and start two
        // queues.
        if (mQueue == null) {
            // 与Volley.newRequestQueue相同(HurlStack), 不加载旧的HttpClient
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
            mQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            // start launches the cache and network dispatcher threads; until it runs, added
            // requests would wait unsent.
            mQueue.start();
        }
        return mQueue;
    }

    private static void add(Context context, Request<?> request) {
        // With zero retries and a backoff multiplier of 1, a request that times out after 10 s is
        // reported once to the error listener and not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1f));
        // Turns off Volley's response cache for this request, so every call goes to the network.
        request.setShouldCache(false);
        getQueue(context).add(request);
    }

    /**
     * 表单POST
     */
    public static void post(Context context, String url, final Map<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        add(context, new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the body in its default UTF-8; a null or empty
                // map sends no body.
                return params;
            }
        });
    }

    /**
     * 表单POST, 请求与返回都按UTF-8处理
     */
    public static void utf8post(Context context, String url, final Map<String, String> params,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        add(context, new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected String getParamsEncoding() {
                return "UTF-8";
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // StringRequest normally decodes using the charset from the Content-Type header
                // and falls back to ISO-8859-1; this always decodes as UTF-8, so UTF-8 text sent
                // without a charset header still reads correctly.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        });
    }

    /**
     * JSON POST, 带请求头
     */
    public static void postJson(Context context, String url, JSONObject body, final Map<String, String> headers,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        add(context, new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A non-null map replaces all headers; with null, Volley's default, which is an
                // empty map, is used. The JSON content type comes from the request itself, not
                // from this map.
                return headers == null ? super.getHeaders() : headers;
            }
        });
    }

    /**
     * GET
     */
    public static void get(Context context, String url,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A GET carries no body, so any parameters must already be in the URL.
        add(context, new StringRequest(Request.Method.GET, url, listener, errorListener));
    }

    /**
     * 加密POST: 参数转JSON后用AES密钥加密(data), AES密钥用RSA公钥加密(key)
     */
    public static void postByEncrypt(Context context, String url, String aesKey, String rsaPublicKey,
                                     Map<String, String> params, final Map<String, String> headers,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) throws Exception {
        final Map<String, String> body = new HashMap<String, String>();
        // Both encryptions run on the caller's thread before queueing, so a bad key throws from
        // this method instead of reaching errorListener.
        body.put("key", AESUtils.encryptKeyByRsa(aesKey, rsaPublicKey));
        // new JSONObject(params) turns a map like {uid=7} into {"uid":"7"}, so every value is sent
        // as a JSON string.
        body.put("data", AESUtils.encrypt(new JSONObject(params).toString(), aesKey));
        PDLog.d("postByEncrypt:" + url);
        add(context, new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return body;
            }

            @Override
            protected String getParamsEncoding() {
                return "UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same rule as postJson: a non-null map replaces all headers.
                return headers == null ? super.getHeaders() : headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decoded as UTF-8 regardless of the response headers, as in utf8post.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        });
    }
}
