/*
 * Lets a request fail with its own numeric code and result object while keeping the Volley network
 * response.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class CodeError extends VolleyError{

    private final int code;
    private final Object errorResult;

    /**
     * The response goes to VolleyError, so error listeners can still read networkResponse and its
     * HTTP status.
     */
    public CodeError(NetworkResponse response ,int code, Object errorResult) {
        super(response);
        this.code = code;
        this.errorResult = errorResult;
    }

    public int getCode(){
        return code;
    }

    public Object getErrorResult() {
        return errorResult;
    }
}
