/*
 * Collects the parts of one HTTP request and turns them into a Volley BeanRequest. The caller sets
 * optional query parameters, body, retry policy, caching and content type, then
 * NetworkCenter.execute calls build and queues the result. Query parameters are flattened into a
 * URL-encoded query string appended to the host. Builders that share a description also share one
 * HandleStatus through a static map.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.RequestParams;
import com.android.volley.RetryPolicy;
import com.obvanix.sdk.channel.platform.network.core.network.core.listener.ResultListener;
import com.obvanix.sdk.channel.platform.network.core.network.core.request.BeanRequest;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkBuilder {
    private final String description;
    /**
     * Shared by every builder in the process and keyed by description; entries are never removed.
     */
    private static Map<String, HandleStatus> statusMap = new HashMap<>();
    private String contentType;

    /**
     * Handlers passed here replace the NetWorkConfig defaults from the field initializers below,
     * which Java runs before this constructor body.
     */
    public NetworkBuilder(Object particular, String description, String host,
                          RequestHeaders requestHeaders, ResultParser resultParser,
                          ErrorParsable errorParsable, OnNetworkCallBack onNetworkCallBack) {
        this.particular = particular;
        this.description = description;
        this.host = host;
        this.requestHeaders = requestHeaders;
        this.resultParser = resultParser;
        this.errorParsable = errorParsable;
        this.onNetworkCallBack = onNetworkCallBack;
    }

    /**
     * Keeps the header, result and error handlers that NetWorkConfig held when this object was
     * created, so later changes to those globals do not affect it.
     */
    public NetworkBuilder(Object particular, String description, String host, OnNetworkCallBack onNetworkCallBack) {
        this.particular = particular;
        this.description = description;
        this.host = host;
        this.onNetworkCallBack = onNetworkCallBack;
    }

    /**
     * Uses particular.toString() as the description, so particular must not be null, and equal
     * strings map to the same shared status.
     */
    public NetworkBuilder(Object particular, String host, OnNetworkCallBack onNetworkCallBack) {
        this(particular, particular.toString(), host, onNetworkCallBack);
    }

    private RequestHeaders requestHeaders = NetWorkConfig.requestHeaders;
    private ResultParser resultParser = NetWorkConfig.resultParser;
    private ErrorParsable errorParsable = NetWorkConfig.errorParsable;

    private Map<String, Object> spellParams;
    private Object[] returnParams;
    private final Object particular;
    private final String host;
    private String postBody;
    private final OnNetworkCallBack onNetworkCallBack;
    private BeanRequest beanRequest;
    private RetryPolicy retryPolicy;
    boolean shouldCache = true;

    protected BeanRequest build() {

        RequestParams requestParams = new RequestParams(particular, description, getHandleStatus(), requestHeaders, spellParams,
                returnParams, resultParser, errorParsable);

        String noFullUrl = buildPath();
        String noFullUrlEncrypt = noFullUrl;

        // The question mark is always added, so an empty query gives the host followed by a bare
        // ?. For example, host H with a = "b c" and n = [1, 2] gives H?a=b+c&n=1,2, in the map's
        // iteration order.
        String url = host + "?" + noFullUrlEncrypt;
        // A body set by either setter selects the body-carrying BeanRequest constructor; otherwise
        // the URL-only one is used.
        if (postBody != null) {
            beanRequest = new BeanRequest(url, postBody, requestParams,
                    new ResultListener(requestParams, onNetworkCallBack));
        } else {
            beanRequest = new BeanRequest(url, requestParams, new ResultListener(requestParams,
                    onNetworkCallBack));
        }



        if (retryPolicy != null) {
            beanRequest.setRetryPolicy(retryPolicy);
        }
        beanRequest.setShouldCache(shouldCache);
        beanRequest.setContentType(contentType);
        // Sign data is the query string when there is one, otherwise the body, which may itself be
        // null.
        beanRequest.setSignData(TextUtils.isEmpty(noFullUrl) ? postBody : noFullUrl);
        return beanRequest;
    }

    /**
     * Returns the stored status for this description, or creates and stores one for particular.
     * Because execute calls this after build, both return the same instance.
     */
    public HandleStatus getHandleStatus() {
        if (statusMap.containsKey(description)) {
            return statusMap.get(description);
        }
        HandleStatus handleStatus = new HandleStatus(particular);
        statusMap.put(description, handleStatus);
        return handleStatus;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public void setSpellParams(Map<String, Object> spellParams) {
        this.spellParams = spellParams;
    }

    public void setReturnParams(Object[] returnParams) {
        this.returnParams = returnParams;
    }

    /**
     * Stores the body after passing it through DesUtil.getPdxvSendString; this and
     * setNoEncrptyBody overwrite each other, so the last call wins.
     */
    public void setPostBody(String postBody) {
        this.postBody = DesUtil.getPdxvSendString(postBody);
    }

    public void setNoEncrptyBody(String postBody) {
        this.postBody = postBody;
    }



    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns an empty string when no parameters are set, which makes build use the body as sign
     * data.
     */
    private String buildPath() {
        StringBuilder path = new StringBuilder();
        if (spellParams == null) {
            return "";
        }
        for (Map.Entry<String, Object> entry : spellParams.entrySet()) {
            String key = entry.getKey();
            Object objectValue = entry.getValue();
            if (path.length() != 0) {
                path.append("&");
            }
            path.append(key).append("=");


            boolean isList = objectValue instanceof List;
            boolean isStringArr = objectValue instanceof String[];
            if (isList) {
                List list = (List) objectValue;
                for (int i = 0; i < list.size(); i++) {
                    // List elements go through fixString and are comma-joined, so a type that
                    // fixString drops still leaves its comma: [1, 2.5, 3] gives 1,,3.
                    fixString(path, list.get(i));
                    path.append(i != list.size() -1 ? "," : "");
                }
            }
            else if(isStringArr){
                String[] strs = (String[]) objectValue;
                for (int i = 0; i<strs.length; i++){
                    // String array elements are appended as they are, without URL encoding.
                    path.append(strs[i]);
                    path.append(i != strs.length -1 ? "," : "");
                }
            }
            else {
                fixString(path, objectValue);
            }

        }
        return path.toString();
    }

    /**
     * Writes only String values, URL-encoded as UTF-8 with spaces becoming +, and Integer values.
     * Anything else, including null, Long or Double, writes nothing and leaves key= empty.
     */
    private void fixString(StringBuilder path, Object value) {
        if (value instanceof String) {
            String encode = null;
            try {
                encode = URLEncoder.encode(String.valueOf(value), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            path.append(encode);
        } else if (value instanceof Integer) {
            path.append(String.valueOf(value));
        }
    }
}
