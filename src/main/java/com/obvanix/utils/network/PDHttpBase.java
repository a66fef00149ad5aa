/*
 * Static helpers that send HTTP requests through AsyncHttpUtils and turn the Volley callbacks into
 * calls on an OnRequestListener. Each request method calls onStart before the request is sent,
 * then builds headers or parameters from the PDAppInfoUtils singleton, adding "ecid" for one
 * channel id. Most methods read a numeric status from the reply, calling onSuccess with
 * NET_SUCCESS when it equals 1 and onFailed with a server-derived code and message otherwise.
 * Transport errors and exceptions thrown while building a request end in onFailed with NET_ERROR,
 * and several variants also pop up a message through PDPopMsg. PDDoPostEncrypt makes one key per
 * call and uses it to both encrypt the request and decrypt the reply.
 */
package com.obvanix.utils.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDHttpBase {

    /**
     * Code passed to onSuccess by every method here; it is set by the code and does not come from
     * the actual HTTP status.
     */
    public static final int NET_SUCCESS = 200;
    /**
     * Code passed to onFailed for Volley errors, for exceptions while building a request, and for
     * reply-parsing failures in most methods, whatever the real HTTP status was.
     */
    public static final int NET_ERROR = 404;
    /**
     * Failure code used only by PDDoPost and PDDoPostEncrypt when their reply cannot be parsed as
     * the expected JSON.
     */
    public static final int JSON_ERROR = -2;

    //解析网络请求结果，处理结果
    public interface OnRequestListener<T> {
        /**
         * 请求开始
         */
        void onStart();

        /**
         * 请求成功
         */
        void onSuccess(int success, T info);

        /**
         * info is either one of the constants above or a code taken from the server reply; data is
         * the reply's data object or string on server-reported failures and null on transport or
         * parsing failures.
         */
        void onFailed(int info, String error, Object data);
    }

    //连接某一个URL
    public static void PDDoTestConnect(final Context context,
                                       final String URL,
                                       final OnRequestListener<HttpMoudleBase> listener) {
        try {
            // If onStart throws, the catch below reports NET_ERROR through onFailed instead.
            listener.onStart();
            PDLog.d("URL:" + URL);
            AsyncHttpUtils.post(
                    context,
                    URL,
                    null,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The reply body is ignored; any non-error response counts as a
                            // successful connection, so info is null.
                            listener.onSuccess(NET_SUCCESS, null);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The Volley error's string form becomes the message.
                            listener.onFailed(NET_ERROR, error.toString(), null);
                        }
                    });

        } catch (Exception e) {
            PDLog.e(e);
            // Reached when AsyncHttpUtils.post throws synchronously, before any callback fires.
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
        }
    }


    public static void PDDoPostBilling(final Context context,
                                       final String URL, final JSONObject jsonObject,
                                       final OnRequestListener<HttpMoudleBase> listener) {
        try {
            listener.onStart();
            PDLog.d("URL:" + URL);
            PDLog.d("BODY:" + jsonObject.toString());
            // Same header set as PDDoPostWithJsonObj, built fresh for each call.
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("app_key", PDAppInfoUtils.getInstance()
                    .getPDAppKey());
            // Fixed value, identical in both JSON posting methods.
            headers.put("tag", "654321");
            headers.put("channel_id", PDAppInfoUtils.getInstance().getPDChannelId());
            // Filled with the same channel id as channel_id.
            headers.put("media_channel_id", PDAppInfoUtils.getInstance()
                    .getPDChannelId());
            headers.put("clientVersion", Build.VERSION.RELEASE);
            headers.put("debug", PDAppInfoUtils.getInstance().getPDDebugFlag() ? "1" : "0");
            // The signature depends only on the app key, so it is identical for every request made
            // with that key.
            headers.put("sign", PDEncryptionUtils.getMd5Digest(PDAppInfoUtils.getInstance()
                    .getPDAppKey()));
            headers.put("Content-Type", "application/json");
            // ecid is added only when the channel id equals this literal and an external channel
            // id is set; a null channel id throws here and ends in the outer catch with NET_ERROR.
            if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002") &&
                    (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId()))) {
                headers.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
            }

            AsyncHttpUtils.postJson(
                    context,
                    URL,
                    jsonObject,
                    headers,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                PDLog.d("Response:" + response);
                                HttpMoudleBase base = new HttpMoudleBase();
                                // getInt throws if "status" is missing or not a number, which
                                // lands in the catch below and reports NET_ERROR with the generic
                                // message.
                                base.setStatus(response.getInt("status"));
                                if (response.has("msg")) {
                                    base.setMsg(response
                                            .getString("msg"));
                                }
                                // Only status and msg are copied from this reply; the failure
                                // branch passes getInfo and getData of the same object.
                                if (base.getStatus() == 1) {
                                    listener.onSuccess(NET_SUCCESS, base);
                                } else {
                                    // The message text is resolved twice, once for the popup and
                                    // once for the listener, from the same info code and msg.
                                    PDPopMsg.showMsg(
                                            context,
                                            PDStringUtils.getServerReturnCode(base.getInfo(), context, base.getMsg())
                                    );
                                    listener.onFailed(base
                                            .getInfo(), PDStringUtils.getServerReturnCode(base.getInfo(),
                                            context, base.getMsg()), base
                                            .getData());
                                    PDLog.e(base.getInfo());
                                }
                            } catch (Exception e) {
                                // Parsing failures here use NET_ERROR rather than JSON_ERROR.
                                listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
                                PDLog.e(e);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PDLog.e(error);

                            listener.onFailed(NET_ERROR, error.toString(), null);
                        }
                    });

        } catch (Exception e) {
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
        }
    }

    public static void PDDoPostWithJsonObj(final Context context,
                                           final String URL, final JSONObject jsonObject,
                                           final OnRequestListener<JSONObject> listener) {
        try {
            listener.onStart();
            PDLog.d("URL:" + URL);
            // Logs with android.util.Log directly, then logs the full header map below as well.
            Log.d("PDSDK Log", "BODY:" + jsonObject.toString());
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("app_key", PDAppInfoUtils.getInstance()
                    .getPDAppKey());
            headers.put("tag", "654321");
            headers.put("channel_id", PDAppInfoUtils.getInstance().getPDChannelId());
            headers.put("media_channel_id", PDAppInfoUtils.getInstance()
                    .getPDChannelId());
            headers.put("clientVersion", Build.VERSION.RELEASE);
            headers.put("debug", PDAppInfoUtils.getInstance().getPDDebugFlag() ? "1" : "0");
            headers.put("sign", PDEncryptionUtils.getMd5Digest(PDAppInfoUtils.getInstance()
                    .getPDAppKey()));
            headers.put("Content-Type", "application/json");
            if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002") &&
                    (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId()))) {
                headers.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
            }
            Log.d("PDSDK Log", "header :" + headers.toString());

            AsyncHttpUtils.postJson(
                    context,
                    URL,
                    jsonObject,
                    headers,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                PDLog.d("Response:" + response);
                                HttpMoudleBase base = new HttpMoudleBase();
                                // "code" takes priority over "status" when both are present; with
                                // neither, status becomes 0 and the call fails. For example
                                // {"status":1} succeeds, and {"code":2,"status":1} takes the
                                // region branch.
                                if (response.has("code")) {
                                    base.setStatus(response.getInt("code"));
                                } else if (response.has("status")) {
                                    base.setStatus(response.getInt("status"));
                                } else {
                                    base.setStatus(0);
                                }
                                if (response.has("msg")) {
                                    base.setMsg(response
                                            .getString("msg"));
                                }
                                // 2: order forbidden in this region
                                if (base.getStatus() == 2) {
                                    // Status 2 fails with the status itself as the code and a
                                    // fixed message, and no popup is shown.
                                    listener.onFailed(base
                                                    .getStatus(), "该商品不支持海外地区",
                                            base
                                                    .getData());
                                } else if (base.getStatus() == 1) {
                                    // Success hands over the raw reply object rather than the
                                    // HttpMoudleBase.
                                    listener.onSuccess(NET_SUCCESS, response);
                                } else {
                                    // Other statuses fail without a popup, unlike PDDoPostBilling.
                                    listener.onFailed(base
                                            .getInfo(), PDStringUtils.getServerReturnCode(base.getInfo(),
                                            context, base.getMsg()), base
                                            .getData());
                                    PDLog.e(base.getInfo());
                                }
                            } catch (Exception e) {
                                listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
                                PDLog.e(e);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PDLog.e(error);
                            listener.onFailed(NET_ERROR, error.toString(), null);
                        }
                    });
        } catch (Exception e) {
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
        }
    }

    public static void PDDoPost(final Context context,
                                final String URL, final Map<String, String> jsonObject,
                                final OnRequestListener<HttpMoudleBase> listener) {
        try {
            listener.onStart();
            PDLog.d("URL:" + URL);
            if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002") &&
                    (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId()))) {
                // Writes into the caller's map, so the map must be mutable; an unmodifiable one
                // throws and ends in the outer catch.
                jsonObject.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
            }
            PDLog.d("BODY:" + jsonObject.toString());

            AsyncHttpUtils.post(
                    context,
                    URL,
                    jsonObject,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                PDLog.d("Response:" + response);
                                // The reply arrives as a string and is parsed here; invalid JSON
                                // goes to the JSON_ERROR branch.
                                JSONObject json = new JSONObject(response);
                                HttpMoudleBase base = new HttpMoudleBase();
                                base.setStatus(json.getInt("status"));
                                // Both status and info are required; a missing key throws and
                                // reports JSON_ERROR.
                                base.setInfo(json.getInt("info"));
                                try {
                                    // Any "data" that is not a JSON object (missing, an array, a
                                    // string) throws, and data falls back to a single space
                                    // string.
                                    base.setData(json.getJSONObject("data"));
                                } catch (Exception e) {
                                    base.setData(" ");
                                }
                                if (json.has("msg")) {
                                    base.setMsg(json
                                            .getString("msg"));
                                }
                                // For example {"status":0,"info":7,"data":[1]} leaves data as " "
                                // and calls onFailed with code 7 after showing the popup.
                                if (base.getStatus() == 1) {
                                    listener.onSuccess(NET_SUCCESS, base);
                                } else {
                                    // Server-reported failures show a popup before the listener is
                                    // told.
                                    PDPopMsg.showMsg(
                                            context,
                                            PDStringUtils.getServerReturnCode(base.getInfo(), context, base.getMsg())
                                    );
                                    listener.onFailed(base
                                            .getInfo(), PDStringUtils.getServerReturnCode(base.getInfo(),
                                            context, base.getMsg()), base
                                            .getData());
                                    PDLog.e(base.getInfo());
                                }
                            } catch (Exception e) {
                                // Parse failures report JSON_ERROR and show a popup built from a
                                // string resource looked up by name through ResourcesUtil.
                                listener.onFailed(JSON_ERROR, "解析Json异常", null);
                                PDPopMsg.showMsg(
                                        context,
                                        context.getString(ResourcesUtil
                                                .getString("ServerCode_512521228"))
                                );
                                PDLog.e(e);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PDLog.e(error);
                            listener.onFailed(NET_ERROR, error.toString(), null);
                            // Network errors both notify the listener and pop up the
                            // connection-error resource string.
                            PDPopMsg.showMsg(
                                    context,
                                    context.getString(ResourcesUtil
                                            .getString("pd_sdk_error_connect_net"))
                            );
                        }
                    });
        } catch (Exception e) {
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
            // The popup needs a usable Context; an exception from it here is not caught.
            PDPopMsg.showMsg(
                    context,
                    context.getString(ResourcesUtil
                            .getString("pd_sdk_error_connect_net"))
            );
        }
    }

    //以字符串形式解析
    public static void PDDoStringPost(final Context context,
                                      final String URL, final Map<String, String> jsonObject,
                                      final OnRequestListener<String> listener) {
        try {
            listener.onStart();
            PDLog.d("URL:" + URL);
            PDLog.d("BODY:" + jsonObject.toString());

            // No ecid is added in this variant; the map is sent as given.
            AsyncHttpUtils.post(
                    context,
                    URL,
                    jsonObject,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The raw body is passed through unparsed, so any non-error reply
                            // counts as success.
                            listener.onSuccess(NET_SUCCESS, response);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PDLog.e(error);
                            listener.onFailed(NET_ERROR, error.toString(), null);
                            PDPopMsg.showMsg(
                                    context,
                                    context.getString(ResourcesUtil
                                            .getString("pd_sdk_error_connect_net"))
                            );
                        }
                    });
        } catch (Exception e) {
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
            PDPopMsg.showMsg(
                    context,
                    context.getString(ResourcesUtil
                            .getString("pd_sdk_error_connect_net"))
            );
        }
    }


    public static void PDDoGet(final Context context,
                               final String URL, final Map<String, Object> param,
                               final OnRequestListener<String> listener) {
        try {
            listener.onStart();
            StringBuilder sb = new StringBuilder(URL);
            // The base URL must not already contain a query string, since "?" is appended
            // directly. With base B and param {id: 5} the result is B?action=message&id=5.
            sb
                    .append("?").append("action=message");
            if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002") &&
                    (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId()))) {
                // Mutates the caller's param map, so the ecid also stays in it after the call.
                param.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
            }

            // The iterator is raw, so keys are turned into strings with String.valueOf.
            @SuppressWarnings("rawtypes")
            Iterator iter = param.keySet().iterator();
            while (iter.hasNext()) {
                String key = String.valueOf(iter.next());
                // Keys are appended as is, while values pass through String.valueOf and UTF-8 URL
                // encoding, so a null value becomes the text "null"; order follows the map's
                // iteration order.
                sb.append("&").append(key).append("=").append(URLEncoder.encode(String.valueOf(param.get(key)), "UTF-8"));
            }
            PDLog.d("URL:" + sb.toString());

            AsyncHttpUtils.get(
                    context,
                    sb.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                PDLog.d("Response:" + response);
                                JSONObject json = new JSONObject(response);
                                // A missing "success" key or missing "data" array throws and ends
                                // in the NET_ERROR branch.
                                if (json.getInt("success") == 1) {
                                    JSONArray jsonArray = json
                                            .getJSONArray("data");
                                    // The data array is handed on as its JSON text, so the caller
                                    // parses it again.
                                    String data = jsonArray.toString();
                                    listener.onSuccess(NET_SUCCESS, data);
                                } else {
                                    // This failure reports NET_SUCCESS as its code, with a fixed
                                    // message and no data.
                                    listener.onFailed(NET_SUCCESS, "请求解析失败", null);
                                }
                            } catch (Exception e) {
                                listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
                                PDLog.e(e);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PDLog.e(error);
                            listener.onFailed(NET_ERROR, error.toString(), null);
                        }
                    });
        } catch (Exception e) {
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
        }
    }

    @SuppressWarnings("deprecation")
    public static void PDDoNormalPost(final Context context,
                                      final String URL, final Map<String, String> jsonObject,
                                      final OnRequestListener<JSONObject> listener) {
        try {
            listener.onStart();
            PDLog.d("URL:" + URL);
            // The body is logged before ecid is added, so the logged body does not show it.
            PDLog.d("BODY:" + jsonObject.toString());

            if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002") &&
                    (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId()))) {
                jsonObject.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
            }

            // Sent through utf8post rather than post.
            AsyncHttpUtils.utf8post(
                    context,
                    URL,
                    jsonObject,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                PDLog.d("Response:" + response);
                                JSONObject json = new JSONObject(response);
                                // No status check: any reply that parses as a JSON object is a
                                // success, even one carrying a server error status.
                                listener.onSuccess(NET_SUCCESS, json);
                            } catch (Exception e) {
                                // Unparseable replies show the connection-error popup, not the
                                // parse-error one.
                                listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
                                PDPopMsg.showMsg(
                                        context,
                                        context.getString(ResourcesUtil
                                                .getString("pd_sdk_error_connect_net"))
                                );
                                PDLog.e(e);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PDLog.e(error);
                            listener.onFailed(NET_ERROR, error.toString(), null);
                            PDPopMsg.showMsg(
                                    context,
                                    context.getString(ResourcesUtil
                                            .getString("pd_sdk_error_connect_net"))
                            );
                        }
                    });
        } catch (Exception e) {
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
            PDPopMsg.showMsg(
                    context,
                    context.getString(ResourcesUtil
                            .getString("pd_sdk_error_connect_net"))
            );
        }
    }

    public static String getRsaPublicKey() {
        String publicKey = PDAppInfoUtils.getInstance().getPDVerifyCodePublicKey();
        // TextUtils.isEmpty covers both null and "", so the method never returns null.
        if (TextUtils.isEmpty(publicKey)) {
            PDLog.e("开始协议加密，但是未找到publickey");
            publicKey = "";
        }
        return publicKey;
    }

    public static void PDDoPostEncrypt(final Context context,
                                       final String URL,
                                       final Map<String, String> jsonObject,
                                       final Map<String, String> headers,
                                       final OnRequestListener<HttpMoudleBase> listener) {
        try {
            // The key is final so the response callback decrypts with the same key sent with this
            // request; a new key is made on every call.
            final String key = AESUtils.getRandomKey(16);
            // Fetched before onStart, so an exception here reaches the catch without onStart
            // having been called.
            String rsaString = getRsaPublicKey();
            listener.onStart();
            PDLog.d("URL:" + URL);
            if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002") &&
                    (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId()))) {
                // Mutates the caller's map, as in PDDoPost.
                jsonObject.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
            }
            // The caller's headers are passed through unchanged; no default headers are added in
            // this variant.
            AsyncHttpUtils.postByEncrypt(
                    context,
                    URL,
                    key,
                    rsaString,
                    jsonObject,
                    headers,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            PDLog.d("Response:" + response);
                            try {
                                HttpMoudleBase base = new HttpMoudleBase();
                                JSONObject json = new JSONObject(response);
                                // status and info are read from the outer JSON, while data alone
                                // comes back encrypted.
                                base.setStatus(json.getInt("status"));
                                base.setInfo(json.getInt("info"));
                                try {
                                    // Decrypted with the per-call key captured above.
                                    String plain = AESUtils.decrypt(json.getString("data"), key);
                                    // Plain text starting with "{" is parsed into a JSONObject;
                                    // anything else, such as a bare number or array text, stays a
                                    // string.
                                    base.setData(plain.startsWith("{") ? new JSONObject(plain) : plain);
                                } catch (Exception e) {
                                    // A missing "data" key, a decryption failure or malformed
                                    // object text all leave data as the empty string, unlike the
                                    // single space used in PDDoPost.
                                    base.setData("");
                                }
                                if (json.has("msg")) {
                                    base.setMsg(json
                                            .getString("msg"));
                                }
                                if (base.getStatus() == 1) {
                                    listener.onSuccess(NET_SUCCESS, base);
                                } else {
                                    // Server-reported failures here show no popup, unlike
                                    // PDDoPost.
                                    listener.onFailed(base
                                            .getInfo(), PDStringUtils.getServerReturnCode(base.getInfo(),
                                            context, base.getMsg()), base
                                            .getData());
                                    PDLog.e(base.getInfo());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse failures of the outer reply report JSON_ERROR and show the
                                // parse-error popup.
                                listener.onFailed(JSON_ERROR, "解析Json异常", null);
                                PDPopMsg.showMsg(
                                        context,
                                        context.getString(ResourcesUtil
                                                .getString("ServerCode_512521228"))
                                );
                                PDLog.e(e);
                            }
                        }
                    }
                    , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PDLog.e(error);
                            listener.onFailed(NET_ERROR, error.toString(), null);
                            PDPopMsg.showMsg(
                                    context,
                                    context.getString(ResourcesUtil
                                            .getString("pd_sdk_error_connect_net"))
                            );
                        }
                    }
            );
        } catch (Exception e) {
            // Covers exceptions from key generation, the ecid step or postByEncrypt itself.
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
            PDPopMsg.showMsg(
                    context,
                    context.getString(ResourcesUtil
                            .getString("pd_sdk_error_connect_net"))
            );
        }
    }

}
