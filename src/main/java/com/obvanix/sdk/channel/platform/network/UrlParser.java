/*
 * Builds the addresses of the platform's remote services. It reads a base URL from the common
 * properties through PropertiesUtil and appends the caller's path. One eager instance serves all
 * callers, and one static mode flag switches the gateway base between two property keys, so the
 * mode must be set before gateway addresses are built.
 */
package com.obvanix.sdk.channel.platform.network;

import com.obvanix.sdk.channel.platform.network.core.network.NetWorkConfig;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

/**
 * Description: 平台各服务的地址，主机和路径都配置在 common.properties
 */
public class UrlParser {

    private static UrlParser urlParser = new UrlParser();

    // 1: 已拿到 http key，网关请求走 key 模式的地址
    private static int pdKeyMode = 0;

    public static UrlParser getInstance() {
        return urlParser;
    }

    private UrlParser() {
    }

    public static void setPdKeyMode(int mode) {
        pdKeyMode = mode;
    }

    private String get(String key) {
        String value = PropertiesUtil.getCommPro(NetWorkConfig.getContext(), key);
        // A missing property gives an empty base, so the result is the bare path rather than one
        // starting with the text null.
        return value == null ? "" : value;
    }

    public String getGatewayURL(String path) {
        return get(pdKeyMode == 1 ? "pd_gateway_key_url" : "pd_gateway_url") + path;
    }

    public String getPlatformKeyUrl(String path, String fileName) {
        return get("pd_platform_key_url") + path + fileName;
    }

    public String getCustomerServiceHost(String path) {
        return get("pd_customer_service_url") + path;
    }

    public String getCustomerServiceWebUrl() {
        return get("pd_customer_service_web_url");
    }

    public String getprofilekey() {
        return get("pd_customer_service_profile_key");
    }

    public String getNoticeServiceUrl(String path) {
        return get("pd_notice_service_url") + path;
    }

    public String getQQgroupHost(String path) {
        return get("pd_qqgroup_url") + path;
    }

    public String getACTRequest(String path) {
        // Only this builder puts a slash between base and path, e.g. base ending in act and path
        // list give act/list.
        return get("pd_act_url") + "/" + path;
    }

    public String getGetVerifyTokenUrl(String path) {
        return get("pd_verify_token_url") + path;
    }

    public String getBaseWebUrl() {
        return get("pd_base_web_url");
    }

    public String getVoiceUploadUrl() {
        return get("pd_voice_upload_url");
    }

    public String getVoiceDeleteUrl() {
        return get("pd_voice_delete_url");
    }
}
