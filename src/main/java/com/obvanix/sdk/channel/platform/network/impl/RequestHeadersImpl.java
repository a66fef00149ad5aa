/*
 * Builds the gateway headers for a request from the current PlatformConfig: app key, channel id,
 * and a signature over the request data computed with the app key.
 */
package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SignUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网关请求头：appkey、渠道和对请求数据的签名
 */
public class RequestHeadersImpl implements RequestHeaders {

    @Override
    public Map<String, String> getHeaders(Object particular, String description, String signData) {
        Map<String, String> headers = new HashMap<String, String>();
        // Any exception is logged and the map is returned as filled so far, so the request goes
        // out with fewer headers instead of failing.
        try {
            PlatformConfig config = InstanceCore.getConfig();
            headers.put("app_key", config.getAppKey());
            headers.put("channel_id", config.getChannelId());
            // A null signData is signed as an empty string.
            headers.put("sign", SignUtils.createGatewaySign(config.getAppKey(), signData == null ? "" : signData));
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return headers;
    }
}
