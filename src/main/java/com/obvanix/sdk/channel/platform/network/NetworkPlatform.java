/*
 * Builds and sends the SDK's HTTP calls to its gateway and related hosts. Most methods take a URL
 * from the shared UrlParser and pack their parameters as a JSON, form-encoded or spelled-out body.
 * They wrap that in a NetworkBuilder tagged with a NetworkAction and pass it to
 * NetworkCenter.execute, whose callback receives the reply. The order-creation and game-limit
 * calls install their own callbacks, which decode the reply with DesUtil, check a two-round MD5
 * sign or a total count, and turn the outcome into calls on the caller's callback. checkForHttpKey
 * fetches a four-part key, stores it through FWLUtil and switches UrlParser into key mode.
 * Download, voice upload and voice delete skip NetworkCenter, drive HttpURLConnection on the
 * calling thread, and report through OnNetworkCallBack with null params and status.
 */
package com.obvanix.sdk.channel.platform.network;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.callback.OnBaseCallBack;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.android.volley.Request;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.RechargeUtils.GameForbiddenUtils;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.MD5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton facade. Many request methods read user, role and config data from InstanceCore at call
 * time, so that data has to be set up before those calls are made.
 */
public class NetworkPlatform {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and the static
     * checkForHttpKey can use it directly.
     */
    private static NetworkPlatform networkPlatform = new NetworkPlatform();

    public static NetworkPlatform getInstance() {
        return networkPlatform;
    }

    /**
     * Captured once at construction. URL building goes through this instance, except
     * requestQQgroup, which calls UrlParser.getInstance() again.
     */
    private UrlParser urlParser = UrlParser.getInstance();

    private NetworkPlatform() {
    }

    /**
     * 取消网络
     *
     * @param onNetworkCallBack
     */
    public void cancelRequest(OnNetworkCallBack onNetworkCallBack) {
        // Both cancel overloads only delegate; NetworkCenter decides which pending requests match
        // the callback or Request.
        NetworkCenter.getInstance().cancelRequest(onNetworkCallBack);
    }

    /**
     * 取消网络
     *
     * @param builder
     */
    public void cancelRequest(final Request builder) {
        NetworkCenter.getInstance().cancelRequest(builder);
    }

    public void requestBillingConnect(String connectString, OnNetworkCallBack onNetworkCallBack) {
        // The caller supplies the full connect URL, so no gateway path is applied, and neither a
        // body nor a content type is set.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.GET_BILLING_CONNECT,
                connectString, onNetworkCallBack);
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 请求拿keyStr
     *
     * @param onNetworkCallBack
     */
    public void requestBillingKey(OnNetworkCallBack onNetworkCallBack) {
        // Unlike the order calls, this reply is parsed by checkForHttpKey as plain JSON, not
        // passed through DesUtil first.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.GET_BILLING_KEY,
                urlParser.getGatewayURL("/version/update.json"), onNetworkCallBack);
        builder.setContentType("application/json");
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 请求商品列表
     */
    public void requestProductList(OnNetworkCallBack onNetworkCallBack) {
        // Sent with no body and the builder's default content type; the caller's callback receives
        // the raw result.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.PRODUCT_LIST,
                urlParser.getGatewayURL("/goods/goodslist.json"), onNetworkCallBack);
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 请求渠道平台属性配置
     */
    public void requestPlatformProperty(OnNetworkCallBack onNetworkCallBack, String platform_filename) {
        // The URL comes from getPlatformKeyUrl, using the serverconfig prefix and the caller's
        // file name, rather than from the gateway host.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.PLATFORM_PROPERTY,
                urlParser.getPlatformKeyUrl("/serverconfig/", platform_filename), onNetworkCallBack);
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 校验渠道登陆信息是否正确
     *
     * @param verifyUrl
     * @param params
     * @param onNetworkCallBack
     */
    public void requestVerifyToken(String verifyUrl,
                                   Map<String, String> params, OnNetworkCallBack onNetworkCallBack) {
        // Builds the form body by hand in the map's iteration order. Keys are copied as given;
        // each value is URL-encoded as UTF-8. For example, {uid: "a b", token: "x&y"} becomes
        // "uid=a+b&token=x%26y".
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

        StringBuilder body = new StringBuilder();

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();

            // The separator goes before every pair except the first, so the body never starts or
            // ends with an ampersand.
            if (body.length() != 0)
                body.append("&");

            body.append(entry.getKey());
            body.append("=");

            try {
                // UTF-8 is always supported, so the catch is not expected to run. If it did, the
                // pair would be left as "key=" with no value.
                body.append(URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        NetworkBuilder builder = new NetworkBuilder(NetworkAction.VERIFY_LOGIN_RESULT,
                verifyUrl, onNetworkCallBack);
        builder.setContentType("application/x-www-form-urlencoded");

        // The form body goes through setNoEncrptyBody, while the JSON calls below use setPostBody.
        builder.setNoEncrptyBody(body.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 校验渠道登陆信息是否正确
     *
     * @param verifyUrl
     * @param obj
     * @param onNetworkCallBack
     */
    public void requestVerifyTokenReal(String verifyUrl,
                                       JSONObject obj, OnNetworkCallBack onNetworkCallBack) {
        // Same check as requestVerifyToken, but the caller's JSON object is posted as an
        // application/json body under its own action.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.VERIFY_LOGIN_RESULT_REAL,
                verifyUrl, onNetworkCallBack);
        builder.setContentType("application/json");

        builder.setPostBody(obj.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 请求渠道信息
     *
     * @param requestUrl
     * @param obj
     * @param onNetworkCallBack
     */
    public void requestChannelInfo(String requestUrl,
                                   JSONObject obj, OnNetworkCallBack onNetworkCallBack) {
        // Posts the given JSON to a caller-supplied URL; the gateway host plays no part.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.GET_CHANNELINFO,
                requestUrl, onNetworkCallBack);
        builder.setContentType("application/json");

        builder.setPostBody(obj.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * Variant of requestCreateOrder that also posts the caller's ext JSON and targets
     * serverCreateJp. Its callback checks the failure code before reading the order fields and
     * treats orderSign as optional.
     */
    public void requestCreateOrderWithLimit(ChannelGameInfo channelGameInfo,
                                            JSONObject ext,
                                            GoodsItem goodsItem,
                                            String orderExt,
                                            String thirdpartString,
                                            final OnCreateOrderCallBack onCreateOrderCallBack) {
        // A JSONException is only logged, so the request is still sent with whatever fields were
        // added before the failure.
        JSONObject object = new JSONObject();

        String uID = channelGameInfo.getGameUid();
        String pushstring = channelGameInfo.getPushInfo();
        String gamestring = InstanceCore.getConfig().getCmbiAppId();
        try {
            // account_id falls back to the game uid when orderExt is null; user_id always carries
            // the uid.
            object.put("account_id", orderExt == null ? uID : orderExt);
            object.put("user_id", uID);
            object.put("goods_id", goodsItem.getGoodsId());
            object.put("goods_register_id", goodsItem.getGoodsRegisterId());
            object.put("goods_number", goodsItem.getGoodsNumber());
            object.put("goods_price", String.valueOf(goodsItem.getGoodsPrice()));
            object.put("push_info", pushstring);
            object.put("game_channel", gamestring);
            object.put("customparams", thirdpartString);
            object.put("ext", ext);

            // The four role and server fields are added only when non-null, so the server sees
            // them missing rather than as JSON null.
            if (channelGameInfo.getRoleId() != null) object.put("role_id", channelGameInfo.getRoleId());

            if (channelGameInfo.getGameName() != null) object.put("role_name", channelGameInfo.getGameName());

            if (channelGameInfo.getServerId() != null) object.put("group_id", channelGameInfo.getServerId());

            if (channelGameInfo.getServerName() != null) object.put("group_name", channelGameInfo.getServerName());

        } catch (JSONException e) {

            PlatformLog.e(e);
        }

        // One timestamp is appended to the URL and also handed back with every onSuccess and
        // onFailed call. This lets the caller tie an outcome to this request.
        final String timeseed = Long.toString(System.currentTimeMillis());
        String url = urlParser.getGatewayURL("/order/serverCreateJp.json")
                + "?timeseed=" + timeseed;

        NetworkBuilder builder = new NetworkBuilder(NetworkAction.CREATE_ORDER_FROM_SERVER, url,
                new OnNetworkCallBack() {
                    @Override
                    public void onHandlerResult(Object[] params, HandleStatus status, Object result
                    ) {
                        try {
                            // The reply is first decoded by DesUtil.getPdxvReceiveString and only
                            // then parsed. Any decode or parse failure goes to the catch and
                            // reports onFailed.
                            JSONObject object = new JSONObject(DesUtil.getPdxvReceiveString(result.toString()));
                            if (object.has("code")) {
                                String code = object.getString("code");
                                // A code of "0" (compared case-insensitively) marks a failed order
                                // and returns before the sign check. Any other code, or no code at
                                // all, continues.
                                if (!code.isEmpty() && code.equalsIgnoreCase("0")) {
                                    // 判斷調用接口是否失敗
                                    onCreateOrderCallBack.onFailed(result.toString(),
                                            timeseed);
                                    return;
                                }
                            }

                            String orderID = object.getString("order_id");
                            // orderSign is optional here. When it is absent it stays null, the
                            // equals call below throws, and the catch turns that into onFailed.
                            String orderSign = object.has("orderSign") ? object
                                    .getString("orderSign") : null;
                            // The expected sign is the MD5 of "uid|orderId|channelId", for example
                            // "u1|o9|c2". That hex digest's first ten characters are then hashed
                            // with MD5 again.
                            String signString = uID + "|" + orderID + "|" + InstanceCore
                                    .getConfig().getChannelId();
                            String sign = SignUtils.stringToMD5(signString);
                            // A null or empty first digest yields an empty expected sign, which
                            // matches only an empty orderSign.
                            if (sign != null && !TextUtils.isEmpty(sign))
                                sign = SignUtils.stringToMD5(sign.substring(0, 10));
                            else
                                sign = "";
                            // A matching sign reports the order id as success. A mismatch passes
                            // the raw, still-encoded response text to onFailed.
                            if (orderSign.equals(sign)) {
                                onCreateOrderCallBack.onSuccess(orderID, timeseed);
                            } else {
                                onCreateOrderCallBack.onFailed(result.toString(),
                                        timeseed);
                            }
                        } catch (Exception e) {
                            PlatformLog.e(e);
                            onCreateOrderCallBack.onFailed(
                                    result.toString(), timeseed);

                        }
                    }

                    @Override
                    public void onHandlerError(Object[] params, HandleStatus status, Object result, HandleError error) {
                        // On transport errors the result may be null, so the literal "null" is
                        // passed to keep onFailed's message non-null.
                        onCreateOrderCallBack.onFailed(
                                result == null ? "null" : result.toString(),
                                timeseed);
                    }

                    @Override
                    public void onHandlerFinish(Object[] params, HandleStatus status) {
                        // NetworkCenter's finish notification is passed on unchanged as onFinish.
                        onCreateOrderCallBack.onFinish();
                    }
                });

        // The order JSON is sent through setPostBody; in this method DesUtil is applied only to
        // the reply.
        builder.setPostBody(object.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * Creates a server-side order through serverCreate and confirms it with the same two-round MD5
     * sign as requestCreateOrderWithLimit. It reports either the order id or the raw reply through
     * onCreateOrderCallBack.
     */
    public void requestCreateOrder(ChannelGameInfo channelGameInfo,
                                   GoodsItem goodsItem,
                                   String orderExt,
                                   String thirdpartString,
                                   final OnCreateOrderCallBack onCreateOrderCallBack) {
        final JSONObject object = new JSONObject();

        final String uID = channelGameInfo.getGameUid();
        String pushstring = channelGameInfo.getPushInfo();
        String gamestring = InstanceCore.getConfig().getCmbiAppId();
        try {
            object.put("account_id", orderExt == null ? uID : orderExt);
            object.put("user_id", uID);
            object.put("goods_id", goodsItem.getGoodsId());
            object.put("goods_register_id", goodsItem.getGoodsRegisterId());
            object.put("goods_number", goodsItem.getGoodsNumber());
            object.put("goods_price", String.valueOf(goodsItem.getGoodsPrice()));
            object.put("push_info", pushstring);
            object.put("game_channel", gamestring);
            object.put("customparams", thirdpartString);
            if (channelGameInfo.getRoleId() != null) object.put("role_id", channelGameInfo.getRoleId());

            if (channelGameInfo.getGameName() != null) object.put("role_name", channelGameInfo.getGameName());

            if (channelGameInfo.getServerId() != null) object.put("group_id", channelGameInfo.getServerId());

            if (channelGameInfo.getServerName() != null) object.put("group_name", channelGameInfo.getServerName());

        } catch (JSONException e) {

            PlatformLog.e(e);
        }
        final String timeseed = Long.toString(System.currentTimeMillis());
        // The full URL, including the timeseed query, is logged before sending.
        String url = urlParser.getGatewayURL("/order/serverCreate.json")
                + "?timeseed=" + timeseed;

        PlatformLog.d("支付请求地址为：" + url);

        NetworkBuilder builder = new NetworkBuilder(NetworkAction.CREATE_ORDER_FROM_SERVER, url,
                new OnNetworkCallBack() {
                    @Override
                    public void onHandlerResult(Object[] params, HandleStatus status, Object result
                    ) {
                        try {
                            JSONObject object = new JSONObject(DesUtil.getPdxvReceiveString(result.toString()));
                            // Here order_id and orderSign are read before the code check. A
                            // failure reply lacking either field therefore reaches onFailed
                            // through the catch, not the code branch.
                            String orderID = object.getString("order_id");
                            String orderSign = object.getString("orderSign");

                            if (object.has("code")) {
                                String code = object.getString("code");
                                if (!code.isEmpty() && code.equalsIgnoreCase("0")) {
                                    // 判斷調用接口是否失敗
                                    onCreateOrderCallBack.onFailed(result.toString(),
                                            timeseed);
                                    return;
                                }
                            }

                            String signString = uID + "|" + orderID + "|" + InstanceCore
                                    .getConfig().getChannelId();
                            String sign = SignUtils.stringToMD5(signString);
                            if (sign != null && !TextUtils.isEmpty(sign))
                                sign = SignUtils.stringToMD5(sign.substring(0, 10));
                            else
                                sign = "";
                            if (orderSign.equals(sign)) {
                                onCreateOrderCallBack.onSuccess(orderID, timeseed);
                            } else {
                                onCreateOrderCallBack.onFailed(result.toString(),
                                        timeseed);
                            }
                        } catch (Exception e) {
                            PlatformLog.e(e);
                            onCreateOrderCallBack.onFailed(
                                    result.toString(), timeseed);

                        }
                    }

                    @Override
                    public void onHandlerError(Object[] params, HandleStatus status, Object result, HandleError error) {
                        onCreateOrderCallBack.onFailed(
                                result == null ? "null" : result.toString(),
                                timeseed);
                    }

                    @Override
                    public void onHandlerFinish(Object[] params, HandleStatus status) {
                        onCreateOrderCallBack.onFinish();
                    }
                });

        builder.setPostBody(object.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * Asks the server for payback orders still open for this user. When the reply's total is
     * positive, it hands the msg and data array to GameForbiddenUtils to run the restriction flow
     * on the activity.
     */
    public void requestGameLimit(final ChannelGameInfo channelGameInfo, final Activity activity, final OnBaseCallBack baseCallBack) {
        final JSONObject object = new JSONObject();
        // A blank game uid is replaced by the literal "NoneUid". That value is sent as user_id and
        // also used as the id in the event logs.
        String uID = "NoneUid";
        if (TextUtils.isEmpty(channelGameInfo.getGameUid())) {
            uID = "NoneUid";
        } else {
            uID = channelGameInfo.getGameUid();
        }
        String pushstring = channelGameInfo.getPushInfo();
        String gamestring = InstanceCore.getConfig().getCmbiAppId();
        final String gamePId = uID;
        try {
            object.put("user_id", uID);
            object.put("push_info", pushstring);
            object.put("game_channel", gamestring);

            if (channelGameInfo.getRoleId() != null) object.put("role_id", channelGameInfo.getRoleId());

            if (channelGameInfo.getGameName() != null) object.put("role_name", channelGameInfo.getGameName());

            if (channelGameInfo.getServerId() != null) object.put("group_id", channelGameInfo.getServerId());

            if (channelGameInfo.getServerName() != null)
                object.put("group_name", channelGameInfo.getServerName());

        } catch (JSONException e) {

            PlatformLog.e(e);
        }
        // A millisecond timestamp is appended as timeseed; unlike the order calls, it is not kept
        // for the callback.
        String noPayBackOrdersUrl = urlParser.getGatewayURL("/order/orderPayback.json")
                + "?timeseed=" + System.currentTimeMillis();
        PlatformLog.d("补单：" + noPayBackOrdersUrl);

        // Event "968" is logged before sending, "969" after a reply decodes and parses, and "970"
        // on a transport error, all with the same uid.
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
                "968", gamePId);

        NetworkBuilder builder = new NetworkBuilder(
                NetworkAction.PAY_LIMIT, noPayBackOrdersUrl,
                new OnNetworkCallBack() {
                    @Override
                    public void onHandlerResult(Object[] objects, HandleStatus status, Object result) {
                        try {
                            JSONObject object = new JSONObject(DesUtil.getPdxvReceiveString(result.toString()));
                            // 上报接口结束
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
                                    "969", gamePId);
                            PlatformLog.d("res:" + object.toString());
                            // Missing fields fall back to 0, an empty string and a null array, so
                            // an empty reply counts as total 0.
                            int total = object.optInt("total");
                            String msg = object.optString("msg");
                            JSONArray array = object.optJSONArray("data");

                            PlatformLog.d("get total[" + total + "]");
                            // Only a positive total opens the restriction flow. For example, total
                            // 2 calls doForbidden, while 0 or a negative value only logs.
                            if (total > 0) {
                                PlatformLog.d("do recharge start");
                                GameForbiddenUtils.getInstance().doForbidden(activity, msg, array);
                            } else {
                                PlatformLog.d("don't need show forbidden");
                            }
                            // onSuccess runs for every reply that parsed, carrying the total,
                            // whether or not the flow was shown.
                            baseCallBack.onSuccess("补缴成功", total);
                        } catch (Exception e) {
                            // A decode or parse failure is only logged; neither onSuccess nor
                            // onFailed is called for that reply.
                            PlatformLog.e(e);
                        }
                    }

                    @Override
                    public void onHandlerError(Object[] objects, HandleStatus status, Object o, HandleError error) {
                        // Transport errors log their own event before onFailed, so the success and
                        // error events never both appear for one reply.
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
                                "970", gamePId);
                        baseCallBack.onFailed("补缴失败");
                    }

                    @Override
                    public void onHandlerFinish(Object[] objects, HandleStatus status) {
                        baseCallBack.onFinish();
                    }
                });

        builder.setPostBody(object.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    public void requestVerifyOrder(String orderID, GoodsItem goodsItem,
                                   OnNetworkCallBack onNetworkCallBack) {
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.VERIFY_ORDER,
                urlParser.getGatewayURL("/order/verify.json"), onNetworkCallBack);

        // The stored game uid fills both account_id and user_id, unlike the order calls, which may
        // send orderExt as account_id.
        String user_id = InstanceCore.getGameInfo().getGameUid();

        // The receipt JSON carries the price as the string form of getGoodsPrice, next to orderId
        // and goodsRegisterId.
        String price = String.valueOf(goodsItem.getGoodsPrice());
        String params = null;
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("orderId", orderID);
            paramJson.put("goodsPrice", price);
            paramJson.put("goodsRegisterId", goodsItem.getGoodsRegisterId());
            // Base64.DEFAULT wraps its output with line breaks, so the receipt string can contain
            // newlines. The bytes come from the platform default charset.
            params = new String(Base64.encode(paramJson.toString().getBytes(),
                    Base64.DEFAULT));
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("account_id", user_id);
            object.put("user_id", user_id);
            object.put("goods_register_id", goodsItem.getGoodsRegisterId());
            // If building the receipt failed, params is still null, and org.json's put with a null
            // value leaves the receipt key out.
            object.put("receipt", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        builder.setPostBody(object.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 支付报点
     *
     * @param object
     * @param onNetworkCallBack
     */
    public void requestNotify(JSONObject object, int opType, OnNetworkCallBack onNetworkCallBack) {
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.PAY_NOTIFY,
                urlParser.getGatewayURL("/order/payNotify.json"), onNetworkCallBack);
        // The caller's data is wrapped with the numeric opType beside it, giving a body shaped
        // like {"opType": n, "data": {...}}.
        JSONObject body = new JSONObject();
        try {
            body.put("opType", opType);
            body.put("data", object);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        builder.setPostBody(body.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * Static entry point. It fetches the HTTP key only when FWLUtil reports that none is set;
     * otherwise it just signals onHandlerFinish.
     */
    public static void checkForHttpKey(final PdHttpKeyInterface m_PdHttpKeyInterface)
    {
        if(m_PdHttpKeyInterface == null)
            return ;

        PlatformLog.d("checkForHttpKey() -> start");

        if(!FWLUtil.isKeySet())
        {
            // The callback is typed for String results, so the key reply is parsed directly as a
            // JSON string without any DesUtil step.
            networkPlatform.requestBillingKey(new OnNetworkCallBack<String, String>() {
                @Override
                public void onHandlerResult(Object[] params, HandleStatus status, String result)
                {
                    // The interface's onHandlerResult fires as soon as any reply arrives, before
                    // its content is checked. It does not mean a key was stored.
                    m_PdHttpKeyInterface.onHandlerResult();

                    if(!TextUtils.isEmpty(result))
                    {
                        String[] values = {"", "", "", ""};
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            int code = jsonObject.getInt("code");

                            // A code of zero or below leaves FWLUtil and UrlParser untouched, so
                            // key mode stays off.
                            if( code <= 0 )
                            {
                                PlatformLog.e("requestBillingKey code no match ,do not in key mode");
                                return ;
                            }

                            // Every top-level field is copied as a string into a TreeMap so the
                            // fields can be read back in key order. The code entry is then
                            // dropped, leaving only the key parts.
                            Iterator<String> temp = jsonObject.keys();
                            SortedMap<String, String> tmap = new TreeMap<String,String>();
                            while (temp.hasNext())
                            {
                                String key = temp.next();
                                tmap.put(key,jsonObject.optString(key));
                            }

                            if(tmap.containsKey("code"))
                            {
                                tmap.remove("code");
                            }

                            Iterator<String> itr_sajson = tmap.keySet().iterator();

                            // 按 key 排序后依次取出四段 key 值
                            int index = 0;
                            // Values are stored in ascending key order, so keys a, b, c, d fill
                            // values[0] to values[3]. Fewer than four keys leave the rest as empty
                            // strings. A fifth key would run past the array and land in the catch
                            // before any key is set.
                            while (itr_sajson.hasNext())
                            {
                                values[index] = tmap.get(itr_sajson.next());
                                index++;
                            }

                            PlatformLog.d("getHttpKey success");

                            // Only the first digit of the positive code is passed on, so code 27
                            // gives '2'.
                            char tc = String.valueOf(code).charAt(0);
                            FWLUtil.getHttpKey(values[0],values[1],values[2],values[3],tc);

                            // Key mode is switched on only after FWLUtil has received all four
                            // parts.
                            UrlParser.setPdKeyMode(1);

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            PlatformLog.e("get Json error");
                        }
                    }
                    else
                    {
                        PlatformLog.e("onHandlerResult empty");
                    }
                }

                @Override
                public void onHandlerError(Object[] params, HandleStatus status, String result, HandleError error) {
                    m_PdHttpKeyInterface.onHandlerError();
                }

                @Override
                public void onHandlerFinish(Object[] params, HandleStatus status) {
                    m_PdHttpKeyInterface.onHandlerFinish();
                }
            });
        }
        else
        {
            // With a key already set, no request is made and the interface's onHandlerResult is
            // never called.
            m_PdHttpKeyInterface.onHandlerFinish();
        }

        // For the fetch branch, this line only means the request was handed to execute, not that
        // the reply has arrived.
        PlatformLog.d("checkForHttpKey() -> finish");

    }

    /**
     * 请求应用宝
     */
    public void requestYYBBenfit(JSONObject object, OnNetworkCallBack onNetworkCallBack) {
        // Wraps the caller's object as {"data": ...} before posting it to getBalance.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.PAY_YYBBENFIT,
                urlParser.getGatewayURL("/order/getBalance.json"), onNetworkCallBack);
        JSONObject body = new JSONObject();
        try {
            body.put("data", object);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        builder.setPostBody(body.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 通知服务器发送华为验证
     */
    public void requestHWAuth(JSONObject object, OnNetworkCallBack onNetworkCallBack) {
        // Posts the caller's object as it is, with no wrapping.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.HW_AUTH,
                urlParser.getGatewayURL("/cs/verify.json"), onNetworkCallBack);

        builder.setPostBody(object.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 登录客服首要步骤
     */
    public void requestCustomerServiceLogin(JSONObject object, OnNetworkCallBack onNetworkCallBack) {
        // Uses the customer-service host rather than the gateway, and sends the JSON through
        // setNoEncrptyBody without setting a content type.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.CUSTOMER_SERVICE_LOGIN,
                urlParser.getCustomerServiceHost("/activity/im/connect.do"), onNetworkCallBack);
        builder.setNoEncrptyBody(object.toString());
        NetworkCenter.getInstance().execute(builder);
    }


    /**
     * 获取订单列表
     *
     * @param pageNo
     * @param pageSize
     */
    public void requestBuyHistory(int pageNo, int pageSize,
                                  OnNetworkCallBack onNetworkCallBack) {
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.ORDER_LIST,
                urlParser.getGatewayURL("/order/query.json"),
                onNetworkCallBack);
        // The LinkedHashMap keeps insertion order, so setSpellParams receives user_id, page_no,
        // page_size and then an empty status, in that order.
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("user_id", InstanceCore.getGameInfo().getGameUid());
        // Page number and size are sent as strings; page 2 with size 20 becomes "2" and "20".
        param.put("page_no", String.valueOf(pageNo));
        param.put("page_size", String.valueOf(pageSize));
        param.put("status", "");

        builder.setSpellParams(param);
        NetworkCenter.getInstance().execute(builder);
    }

    public void requestHost(OnNetworkCallBack onNetworkCallBack) {
        Map<String, Object> param = new LinkedHashMap<String, Object>();

        param.put("app_version", InstanceCore.getConfig().getAppVersionName());

        // The time is the device's local clock as 14 digits, from year down to second. A new
        // formatter is made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        param.put("time", str);
        param.put("os", "android");


        NetworkBuilder builder = new NetworkBuilder(NetworkAction.HOST,
                urlParser.getGatewayURL("/serverlist/query.json"), onNetworkCallBack);

        builder.setSpellParams(param);
        NetworkCenter.getInstance().execute(builder);
    }

    public void requestFirstScreen(OnNetworkCallBack onNetworkCallBack) {
        // The posted body is an empty JSON object; the only parameters travel in the fixed query
        // string on the URL.
        JSONObject object = new JSONObject();
        InstanceCore.getConfig().getAppKey();
        InstanceCore.getConfig().getChannelId();

        NetworkBuilder builder = new NetworkBuilder(NetworkAction.GET_FIRST_SCREEN,
                urlParser.getGatewayURL("/screen/show.json") + "?location=86&1=1", onNetworkCallBack);

        builder.setNoEncrptyBody(object.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 获取最新的版本号，仅供检查使用
     */
    public void requestNewClientVersion(
            String appVersion,
            OnNetworkCallBack onNetworkCallBack) {
        // Only app_version is sent, through setSpellParams, under its own action.
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("app_version", appVersion);
        NetworkBuilder builder = new NetworkBuilder(
                NetworkAction.GET_NEW_VERSION,
                urlParser.getGatewayURL("/version/getNewVersion.json"),
                onNetworkCallBack);
        builder.setSpellParams(param);
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 拉取红点数据
     *
     **/
    public void requestNoticeNode(String nodeId,OnNetworkCallBack onNetworkCallBack) {
        // Uses the notice service host rather than the gateway, and sends plain JSON with an
        // explicit application/json type.
        NetworkBuilder builder = new NetworkBuilder(
                NetworkAction.GET_NOTICENODE,
                urlParser.getNoticeServiceUrl("/notice-service/red/notice/singleNode.do"),
                onNetworkCallBack);

        JSONObject params = new JSONObject();

        try
        {
            params.put("appKey", InstanceCore.getConfig().getAppKey());
            params.put("userId", InstanceCore.getGameInfo().getGameUid());
            params.put("roleId", InstanceCore.getGameInfo().getRoleId());
            params.put("serverId", InstanceCore.getGameInfo().getServerId());
            params.put("vip", InstanceCore.getGameInfo().getVipLevel());
            // roleLevel must be a decimal integer string. "15" is sent as the number 15, while
            // null, "" or "Lv15" throws and goes to the catch.
            params.put("level", Integer.parseInt(InstanceCore.getGameInfo().getRoleLevel()));
            params.put("nodeId",nodeId);
        }
        catch (Exception e)
        {
            // On any build failure no request is sent. Instead, the notice-node callback fires
            // directly with FAILED and an empty payload for this nodeId.
            PlatformLog.e("requestNoticeNode get json error !");
            PlatformLog.e(params.toString());
            PlatformCallbackHandle.callBackNoticeNode(Result.FAILED,"",nodeId);
            return;
        }

        // Reached only when every field was added, so the direct failure callback and the network
        // call never both happen for one call.
        builder.setContentType("application/json");
        builder.setNoEncrptyBody(params.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     *
     * 下载文件到指定路径
     *
     **/
    public void downfile(Activity activity, String downUrl, final String desFile, final Map<String, String> params,
                         final OnNetworkCallBack onNetworkCallBack) {

        // Blocking download on the calling thread using HttpURLConnection. It reports through the
        // same callback methods as the queued requests.
        URL url;
        try {
            url = new URL(downUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Charset", "UTF-8");
            conn.connect();
            // The content length is only printed. The copy loop reads until the stream ends, so an
            // unknown length of -1 still downloads in full.
            int length = conn.getContentLength();
            System.out.println("file length---->" + length);
            url.openConnection();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());

            // Missing parent directories are created so the FileOutputStream can open the target;
            // an existing file is overwritten.
            File file = new File(desFile);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            OutputStream os = new FileOutputStream(file);
            //开始读取
            byte[] bs = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1.
            while ((len = bis.read(bs)) != -1) {
                os.write(bs, 0, len);
            }
            bis.close();
            os.close();
            if (onNetworkCallBack != null) {
                // Success reports the destination path as the result, with null params and status.
                onNetworkCallBack.onHandlerResult(null, null, desFile.toString());
            }
        } catch (MalformedURLException e) {
            // Both failure kinds pass the exception message to onHandlerError with a null error
            // object.
            e.printStackTrace();
            if (onNetworkCallBack != null) {
                onNetworkCallBack.onHandlerError(null, null, e.getMessage(), null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (onNetworkCallBack != null) {
                onNetworkCallBack.onHandlerError(null, null, e.getMessage(), null);
            }
        }
    }

    /**
     * Sign for voice upload and delete. It hashes ak and Tag joined directly, appends the fixed
     * string in pub, and hashes again; for ak "k1" and Tag "t1" the inner hash covers "k1t1".
     */
    public String getuploadSign(String ak,String Tag)
    {
        String pub = "UPLOAD_SIGN_SECRET_PLACEHOLDER";
        return MD5Utils.getMD5String(MD5Utils.getMD5String(ak + Tag) + pub);
    }

    public void uploadfile(Activity activity, final Map<String, File> fileMap, final Map<String, String> stringMap, OnNetworkCallBack onNetworkCallBack)
    {
        try
        {
            String appkey = InstanceCore.getConfig().getAppKey();

            // A random UUID is the multipart boundary and is also sent as the tag header, so every
            // upload carries a fresh sign over the appkey plus that boundary.
            String BOUNDARY = UUID.randomUUID().toString();
            String PREFIX = "--", LINE_END = "\r\n";
            String CONTENT_TYPE = "multipart/form-data";   //内容类型

            URL url = new URL(urlParser.getVoiceUploadUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 6*10*1000 is 60000 ms, a one-minute connect timeout; no read timeout is set.
            conn.setConnectTimeout(6*10*1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST"); //请求方式
            conn.setRequestProperty("connection","keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            // The boundary in this header must equal the one written between parts, or the server
            // cannot split the body.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

            conn.addRequestProperty("appkey",appkey);

            String channel_id = InstanceCore.getConfig().getChannelId();
            conn.addRequestProperty("channelId", channel_id);

            String sdk_version = InstanceCore.getConfig().getSdkVersionName();
            conn.addRequestProperty("sdkVersion", sdk_version);

            String game_version = InstanceCore.getConfig().getSdkVersionName();
            conn.addRequestProperty("gameVersion", game_version);

            String device_id = InstanceCore.getConfig().getDeviceId();
            // The device id is hashed with MD5 before it is sent.
            conn.addRequestProperty("deviceId", SignUtils.stringToMD5(device_id));

            String package_name = activity.getPackageName();
            conn.addRequestProperty("packageName", package_name);

            conn.addRequestProperty("tag", BOUNDARY);
            conn.addRequestProperty("sign", getuploadSign(appkey,BOUNDARY));

            DataOutputStream outputSteam = new DataOutputStream(conn.getOutputStream());

            // Each text field becomes its own part: a boundary line, a disposition naming the
            // field, a text/plain UTF-8 type, an 8bit encoding line, a blank line, the value and a
            // CRLF.
            if( stringMap != null)
            {
                StringBuilder bodyBuilder;
                for (Map.Entry<String,String> entry : stringMap.entrySet())
                {
                    bodyBuilder = new StringBuilder();

                    bodyBuilder.append(PREFIX).append(BOUNDARY).append(LINE_END);
                    bodyBuilder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    bodyBuilder.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                    bodyBuilder.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
                    bodyBuilder.append(LINE_END);
                    bodyBuilder.append(entry.getValue());
                    bodyBuilder.append(LINE_END);

                    String str = bodyBuilder.toString();

                    // getBytes uses the platform default charset, which is UTF-8 on Android and
                    // matches the declared part charset.
                    outputSteam.write(str.getBytes());
                }
            }

            if( fileMap != null)
            {
                StringBuilder bodyBuilder;
                for (Map.Entry<String,File> entry : fileMap.entrySet())
                {
                    bodyBuilder = new StringBuilder();
                    // Every file part uses the form field name "file"; the map key only becomes
                    // the filename. Several files therefore share one field name.
                    bodyBuilder.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + entry.getKey() + "\"" + LINE_END);

                    // Writes the boundary line, the disposition and an application/zip type, then
                    // a blank line, before streaming the file bytes.
                    outputSteam.write((PREFIX + BOUNDARY + LINE_END + bodyBuilder.toString() + "Content-Type: application/zip; charset=UTF-8" + LINE_END + LINE_END).getBytes());

                    InputStream is = new FileInputStream(entry.getValue());
                    byte[] bytes = new byte[1024];
                    int len = 0;

                    while ((len = is.read(bytes)) != -1) {
                        outputSteam.write(bytes, 0, len);
                    }

                    is.close();

                    // The CRLF after the file bytes ends the part before the next boundary.
                    outputSteam.write(LINE_END.getBytes());
                }
            }

            // The closing delimiter is the boundary with a trailing "--"; for boundary "abc" this
            // writes "--abc--\r\n".
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            outputSteam.write(end_data);

            outputSteam.flush();

            // getInputStream is opened before the status check, so a status of 400 or above throws
            // here and reaches onHandlerError. The "not200" branch only sees other non-200 codes.
            InputStream in = conn.getInputStream();
            InputStreamReader isReader = new InputStreamReader(in);
            BufferedReader bufReader = new BufferedReader(isReader);
            StringBuffer responseBuilder = new StringBuffer();
            String line = "";
            if (conn.getResponseCode() == 200) {
                while ((line = bufReader.readLine()) != null) {
                    responseBuilder.append(line);
                }
            } else {
                // A non-200 reply that did not throw is still reported through onHandlerResult, as
                // the text "not200", so callers have to check for it.
                responseBuilder.append("not200");
            }

            outputSteam.close();

            conn.disconnect();

            if(onNetworkCallBack != null)
            {
                // Lines are joined without separators, so the caller gets the response on a single
                // line.
                onNetworkCallBack.onHandlerResult(null,null,responseBuilder.toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(onNetworkCallBack != null)
            {
                onNetworkCallBack.onHandlerError(null,null,e.getMessage(),null);
            }
        }
    }

    /**
     * 上传语音文件，带过期时间
     */
    public void uploadfile(Activity activity, Map<String, File> fileMap, Map<String, String> stringMap, long expireTime, OnNetworkCallBack onNetworkCallBack)
    {
        // Delegates with a null file id, so no fileid field is added.
        uploadfile(activity, fileMap, stringMap, expireTime, null, onNetworkCallBack);
    }

    /**
     * 上传语音文件，带过期时间和文件ID
     */
    public void uploadfile(Activity activity, Map<String, File> fileMap, Map<String, String> stringMap, long expireTime, String fileID, OnNetworkCallBack onNetworkCallBack)
    {
        // Copies the caller's fields into a new map, so adding expireTime and fileid never changes
        // the caller's map. An expireTime entry from the caller is overridden.
        Map<String, String> params = new HashMap<String, String>();
        if (stringMap != null) params.putAll(stringMap);
        // expireTime is sent as a decimal string; 3600 becomes "3600".
        params.put("expireTime", String.valueOf(expireTime));
        if (fileID != null) params.put("fileid", fileID);
        uploadfile(activity, fileMap, params, onNetworkCallBack);
    }

    /**
     * 删除服务端的语音文件
     */
    public void deleteVoiceFile(Activity activity, Map<String, String> stringMap, String fileID, OnNetworkCallBack onNetworkCallBack)
    {
        try
        {
            String appkey = InstanceCore.getConfig().getAppKey();
            String tag = UUID.randomUUID().toString();
            // fileid always comes first, followed by the caller's pairs with only their values
            // encoded. A null fileID throws here and is reported through onHandlerError.
            StringBuilder body = new StringBuilder("fileid=" + URLEncoder.encode(fileID, "utf-8"));
            if (stringMap != null) {
                for (Map.Entry<String, String> entry : stringMap.entrySet()) {
                    body.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
                }
            }

            // Unlike uploadfile, this sends only the appkey, channelId, tag and sign headers, with
            // a fresh UUID tag on each call.
            HttpURLConnection conn = (HttpURLConnection) new URL(urlParser.getVoiceDeleteUrl()).openConnection();
            conn.setConnectTimeout(6*10*1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.addRequestProperty("appkey", appkey);
            conn.addRequestProperty("channelId", InstanceCore.getConfig().getChannelId());
            conn.addRequestProperty("tag", tag);
            conn.addRequestProperty("sign", getuploadSign(appkey, tag));

            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();

            StringBuilder response = new StringBuilder();
            // Here the status is read before any stream is opened, so every non-200 code, 4xx and
            // 5xx included, yields the "not200" result instead of an error.
            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
            } else {
                response.append("not200");
            }
            conn.disconnect();

            if(onNetworkCallBack != null)
            {
                onNetworkCallBack.onHandlerResult(null,null,response.toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(onNetworkCallBack != null)
            {
                onNetworkCallBack.onHandlerError(null,null,e.getMessage(),null);
            }
        }
    }

    /**
     * 获取qq群
     *
     * @param onNetworkCallBack
     */
    public void requestQQgroup(final OnNetworkCallBack onNetworkCallBack) {
        // Gets its URL from a fresh UrlParser.getInstance() call rather than the cached field.
        String url = UrlParser.getInstance().getQQgroupHost(
                "/activity/common/handle/qqgroup.do");


        Map<String, String> map = new HashMap<String, String>();

        StringBuilder body = new StringBuilder();

        // Getter failures are only logged; the fields added before the failure are still sent.
        try {
            map.put("appkey", InstanceCore.getConfig().getAppKey());
            map.put("channelid", InstanceCore.getConfig().getChannelId());
            map.put("ecid", InstanceCore.getConfig().getEcid());
            map.put("roleid", InstanceCore.getGameInfo().getRoleId());
            map.put("serverid", InstanceCore.getGameInfo().getServerId());
            map.put("level", InstanceCore.getGameInfo().getRoleLevel());
        } catch (Exception e) {
            PlatformLog.e("requestQQgroup map error !");
            PlatformLog.e(map.toString());
        }

        // Iterates a HashMap, so the order of pairs in the body is not fixed.
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();

            if (body.length() != 0)
                body.append("&");

            body.append(entry.getKey());
            body.append("=");

            try {
                // A null value is sent as an empty value; a missing role id gives "roleid=".
                body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Sent as a form body through setNoEncrptyBody, like requestVerifyToken, with an explicit
        // form content type.
        NetworkBuilder builder = new NetworkBuilder(
                NetworkAction.QQ_GROUP, url, onNetworkCallBack);
        builder.setContentType("application/x-www-form-urlencoded");

        builder.setNoEncrptyBody(body.toString());
        NetworkCenter.getInstance().execute(builder);
    }

}
