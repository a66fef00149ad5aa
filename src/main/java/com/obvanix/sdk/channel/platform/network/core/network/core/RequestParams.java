/*
 * Holds everything one request needs: its tag object, description, status, header supplier,
 * request parameters, values to hand back to the callback, result parser and error parser. Every
 * field except completeTime is final and fixed at construction. completeTime is the one mutable
 * field and stays 0 until setCompleteTime is called.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

import java.util.Map;

/**
 * 一次请求的参数
 */
public class RequestParams {

    private final Object particular;
    private final String description;
    private final HandleStatus status;
    private final RequestHeaders requestHeaders;
    private final Map<String, Object> spellParams;
    /**
     * The constructor stores the array reference itself, so later changes by the caller show
     * through getReturnParams.
     */
    private final Object[] returnParams;
    private final ResultParser resultParser;
    private final ErrorParsable errorParsable;
    private long completeTime;

    /**
     * No argument is checked for null; each getter returns exactly what was passed in, including
     * the same map and array references.
     */
    public RequestParams(Object particular, String description, HandleStatus status,
                         RequestHeaders requestHeaders, Map<String, Object> spellParams,
                         Object[] returnParams, ResultParser resultParser, ErrorParsable errorParsable) {
        this.particular = particular;
        this.description = description;
        this.status = status;
        this.requestHeaders = requestHeaders;
        this.spellParams = spellParams;
        this.returnParams = returnParams;
        this.resultParser = resultParser;
        this.errorParsable = errorParsable;
    }

    public Object getParticular() {
        return particular;
    }

    public String getDescription() {
        return description;
    }

    public HandleStatus getStatus() {
        return status;
    }

    public RequestHeaders getRequestHeaders() {
        return requestHeaders;
    }

    public Object[] getReturnParams() {
        return returnParams;
    }

    public ResultParser getResultParser() {
        return resultParser;
    }

    public ErrorParsable getErrorParsable() {
        return errorParsable;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }
}
