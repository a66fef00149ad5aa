/*
 * Connects Volley's success and error callbacks for one request to the OnNetworkCallBack it was
 * built with, passing along the request's return parameters and status. A result goes to
 * onHandlerResult. An error is sorted into a code, wrapped in a HandleError built from the
 * request's particular, description and parser, and given to onHandlerError. On both paths
 * onHandlerFinish runs last. Nothing is delivered when the callback is null.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.listener;

import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.RequestParams;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.CodeError;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.NetErrorCode;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

public class ResultListener
        implements Response.Listener, Response.ErrorListener {


    private final OnNetworkCallBack onNetworkCallBack;
    private final RequestParams requestParams;

    public ResultListener(RequestParams params, OnNetworkCallBack onNetworkCallBack) {
        this.requestParams = params;
        this.onNetworkCallBack=onNetworkCallBack;
    }

    public RequestParams getRequestParams(){
        return requestParams;
    }

    public OnNetworkCallBack getOnNetworkCallBack() {
        return onNetworkCallBack;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        if (this.onNetworkCallBack != null) {
            // -1 is kept when the error carries no networkResponse.
            int responseCode=-1;
            if(error.networkResponse!=null){
                responseCode=error.networkResponse.statusCode;
            }
            Object errorResult=null;
            // Same as NetErrorCode.ERROR_UN_KNOW; it stays when none of the checks below match,
            // e.g. a plain VolleyError.
            int errorCode=-10000;
            boolean needDispose=false;
            if (error instanceof AuthFailureError) {
                errorCode = NetErrorCode.ERROR_AUTH_FAILURE;
            } else if (error instanceof ServerError) {
                errorCode = NetErrorCode.ERROR_SERVER;
            } else if (error instanceof NoConnectionError) {
                errorCode = NetErrorCode.ERROR_CONNECT;
            } else if (error instanceof NetworkError) {
                errorCode = NetErrorCode.ERROR_NETWORK;
            } else if (error instanceof TimeoutError) {
                errorCode = NetErrorCode.ERROR_TIMEOUT;
            } else if (error instanceof ParseError) {
                errorCode = NetErrorCode.ERROR_PARSE;
            }else if(error instanceof CodeError){
                // Only a CodeError sets needDispose and supplies an errorResult, and its own code
                // is used as is: a CodeError built with code 3 reaches onHandlerError as 3.
                needDispose=true;
                CodeError codeError = ((CodeError) error);
                errorCode = codeError.getCode();
                errorResult = codeError.getErrorResult();
            }
            // requestParams is dereferenced here, so it must be non-null even though only the
            // callback is checked.
            HandleError handleError = new HandleError(requestParams.getParticular(),requestParams.getDescription(),requestParams.getErrorParsable(),errorCode,responseCode,needDispose);
            Object[] returnParams = requestParams.getReturnParams();
            HandleStatus status = requestParams.getStatus();
            onNetworkCallBack.onHandlerError(returnParams,status,errorResult,handleError);
            onNetworkCallBack.onHandlerFinish(returnParams,status);
        }
    }

    @Override
    public void onResponse(Object result) {
        if (this.onNetworkCallBack != null) {
            Object[] returnParams = requestParams.getReturnParams();
            HandleStatus status = requestParams.getStatus();
            this.onNetworkCallBack.onHandlerResult(returnParams,status,result);
            this.onNetworkCallBack.onHandlerFinish(returnParams,status);
        }
    }

}
