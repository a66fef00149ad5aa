/*
 * Maps the NetErrorCode constants to short English messages and builds log lines from the same
 * messages.
 */
package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.NetErrorCode;

/**
 * 网络错误码转换为提示
 */
public class ErrorParsableImpl implements ErrorParsable {

    @Override
    public String errorMessageParser(Object particular, String description, int errorCode) {
        switch (errorCode) {
            case NetErrorCode.ERROR_AUTH_FAILURE:
                return "Authentication failed";
            case NetErrorCode.ERROR_SERVER:
                return "Server error";
            case NetErrorCode.ERROR_NETWORK:
                return "Network error";
            case NetErrorCode.ERROR_PARSE:
                return "Invalid server response";
            case NetErrorCode.ERROR_TIMEOUT:
                return "Network timeout";
            case NetErrorCode.ERROR_CONNECT:
                return "No network connection";
            // Any code not listed above gets the generic message.
            default:
                return "Unknown network error";
        }
    }

    @Override
    public String errorLogParser(Object particular, String description, int errorCode) {
        // For example, description login with the timeout code gives "login failed, code N:
        // Network timeout", where N is that constant's value. Neither method uses particular.
        return description + " failed, code " + errorCode + ": " + errorMessageParser(particular, description, errorCode);
    }
}
