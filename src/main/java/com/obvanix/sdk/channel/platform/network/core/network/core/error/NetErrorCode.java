/*
 * Negative codes for transport-level failures; ResultListener maps Volley error types onto them,
 * and ERROR_UN_KNOW equals its default of -10000.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.error;

public class NetErrorCode {
    public static final int ERROR_UN_KNOW = -10000;
    public static final int ERROR_AUTH_FAILURE = -10001;
    public static final int ERROR_SERVER = -10002;
    public static final int ERROR_NETWORK = -10003;
    public static final int ERROR_PARSE = -10004;
    public static final int ERROR_TIMEOUT = -10005;
    public static final int ERROR_CONNECT = -10006;
}
