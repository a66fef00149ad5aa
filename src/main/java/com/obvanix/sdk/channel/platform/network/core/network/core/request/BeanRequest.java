/*
 * Volley request for this network layer. It sends an optional string body as UTF-8, typed as JSON
 * unless another content type is set, and builds headers from the request's RequestParams. On
 * Volley's worker thread it turns the raw response into an object through the RequestParams'
 * ResultParser. Markers record the method, creation and completion times, headers, body and
 * response text. Results reach the ResultListener through deliverResponse, and errors go through
 * Volley's deliverError; both paths stamp the completion time on RequestParams, and a server Date
 * header is passed to ServerDate.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.request;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.core.RequestParams;
import com.obvanix.sdk.channel.platform.network.core.network.core.ServerDate;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obvanix.sdk.channel.platform.network.core.network.core.listener.ResultListener;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class BeanRequest extends Request {

    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Used when no content type was set or it was set to null; it formats to "application/json;
     * charset=utf-8".
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", new Object[]{PROTOCOL_CHARSET});
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
    private Response.Listener<Object> mListener;
    private String contentType;
    private String mRequestBody;
    private RequestParams mRequestParams;
    private String signData;

    public BeanRequest(String url, RequestParams requestParams,ResultListener listener) {
        this(Request.Method.GET, url, requestParams, listener);
    }

    public BeanRequest(String url, String requestBody, RequestParams requestParams, ResultListener listener) {
        this(Request.Method.POST, url, requestBody, requestParams, listener);
    }

    public BeanRequest(int method, String url, RequestParams requestParams, ResultListener listener) {
        this(method, url, null, requestParams, listener);
    }

    /**
     * The other constructors end here: without a body the method is GET, with a body it is POST.
     * The listener serves as Volley's error listener through super and is also kept as the success
     * listener.
     */
    public BeanRequest(int method, String url, String requestBody, RequestParams requestParams, ResultListener listener) {
        super(method, url, listener);
        mListener = listener;
        mRequestBody = requestBody;
        mRequestParams = requestParams;
        String apiMethod="UnKnow";
        switch (method){
            // -1 is Volley's deprecated GET-or-POST value; an unlisted method keeps the label
            // "UnKnow", which only changes the marker text.
            case -1:
                apiMethod = "DEPRECATED_GET_OR_POST";
                break;
            case Request.Method.GET:
                apiMethod = "GET";
                break;
            case Request.Method.POST:
                // Only POST records the body in a marker; a null body appears as "PostData=null".
                addMarker("PostData="+requestBody);
                apiMethod = "POST";
                break;
            case Request.Method.PUT:
                apiMethod = "PUT";
                break;
            case Request.Method.DELETE:
                apiMethod = "DELETE";
                break;
            case Request.Method.HEAD:
                apiMethod = "HEAD";
                break;
            case Request.Method.OPTIONS:
                apiMethod = "OPTIONS";
                break;
            case Request.Method.TRACE:
                apiMethod = "TRACE";
                break;
            case Request.Method.PATCH:
                apiMethod = "PATCH";
                break;
        }

        // mRequestParams is dereferenced here, so a null RequestParams fails at construction.
        addMarker("create-request:"+mRequestParams.getDescription()+"  Method:"+apiMethod);
        addMarker("create-request:Time="+ dateFormat.format(new Date(System.currentTimeMillis())));
    }

    public RequestParams getRequestParams() {
        return mRequestParams;
    }

    protected void deliverResponse(Object response) {
        // The completion time is set before mListener.onResponse, so the listener can read it.
        mRequestParams.setCompleteTime(System.currentTimeMillis());
        addMarker("complete-request:Time="+ dateFormat.format(new Date(mRequestParams.getCompleteTime())));
        PlatformLog.i(getUrl());
        // getHeaders runs again here only for logging, so the header callback is called a second
        // time and adds another marker; any exception is printed and delivery goes on.
        try {
            PlatformLog.i(getHeaders().toString());
            if(getBody()!=null){
                PlatformLog.i(new String(getBody()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlatformLog.i(response.toString());
        mListener.onResponse(response);
    }

    public void deliverError(VolleyError error){
        // Volley's base method passes the error to the constructor's listener first, so on this
        // path the completion time is set only after the listener has run.
        super.deliverError(error);
        mRequestParams.setCompleteTime(System.currentTimeMillis());
        addMarker("complete-request:Time="+ dateFormat.format(new Date(mRequestParams.getCompleteTime())));
    }

    public void setSignData(String signData){
        this.signData=signData;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    public byte[] getPostBody() {
        return getBody();
    }

    public String getBodyContentType() {
        return contentType==null?PROTOCOL_CONTENT_TYPE:contentType;
    }

    public byte[] getBody() {
        try {
            // A null body gives null, which Volley sends as no body; utf-8 is always supported on
            // Java, so the catch does not run in practice.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to getTag the bytes of %s using %s", new Object[]{mRequestBody, PROTOCOL_CHARSET});
            return null;
        }
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String,String> headers;
        // particular is the lock, so requests sharing it build headers one at a time; a null
        // particular throws here.
        Object particular = mRequestParams.getParticular();
        synchronized (particular){
            // headers are signed over signData when set, otherwise over the request body
            headers = mRequestParams.getRequestHeaders()==null?
                    null:mRequestParams.getRequestHeaders().getHeaders(particular,mRequestParams.getDescription(),signData==null?mRequestBody:signData);
        }
        addMarker("Request Headers=" + buildHeaders(headers));
        // A missing RequestHeaders or a null map becomes an empty map.
        return headers==null?Collections.<String, String>emptyMap():headers;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            addMarker("Response Headers=" + buildHeaders(response.headers));
            addMarker("Response Data:\n" + new String(response.data) + "\n");
            // Decodes with the charset named in Content-Type and falls back to utf-8 when none is
            // given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            String dateString = (String) response.headers.get("Date");
            if (dateString != null) {
                ServerDate.getInstance().syncServerDate(this,dateString);
            }
            ResultParser parser = mRequestParams.getResultParser();
            Object object;
            // Locking on the parser means a ResultParser shared across requests parses one
            // response at a time.
            synchronized (parser){
                object = parser.parserResultInWorkThread(mRequestParams.getParticular(),mRequestParams.getDescription(),jsonString);
            }
            // A null from the parser becomes a ParseError, so ResultListener reports ERROR_PARSE
            // instead of delivering null.
            if(object==null){
                addMarker("network-parse-bean-result:Error Result is NULL");
                throw new ParseError(new Throwable("Error Result is NULL"));
            }
            return Response.success(object, cacheEntry);
        }catch (ParseError e) {
            return Response.error(e);
        } catch (UnsupportedEncodingException e1) {
            addMarker("network-parse:UnsupportedEncodingException");
            return Response.error(new ParseError(e1));
        }
    }
    /**
     * Renders each entry as [key=value] in the map's iteration order, e.g. {Accept=json} gives
     * "[Accept=json]"; a null map gives "NULL".
     */
    private String buildHeaders(Map<String, String> headers){
        if(headers!=null){
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                stringBuilder.append("[");
                stringBuilder.append(key+"="+headers.get(key).toString());
                stringBuilder.append("]");
            }
            return stringBuilder.toString();
        }
        return "NULL";
    }
}
