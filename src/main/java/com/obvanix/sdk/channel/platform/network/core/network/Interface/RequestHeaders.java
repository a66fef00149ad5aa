/*
 * Contract for supplying one request's HTTP headers, given the data to be signed.
 */
package com.obvanix.sdk.channel.platform.network.core.network.Interface;

import java.util.Map;

/**
 * 请求头
 */
public interface RequestHeaders {

    Map<String, String> getHeaders(Object particular, String description, String signData);
}
