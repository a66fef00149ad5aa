/*
 * Maps local account-type tags to the login way names the server expects, and reads the
 * certification flag from a server data object.
 */
package com.obvanix.utils.PDUtils;

import org.json.JSONObject;

public class BaseMethod {

    /**
     * 本地帐号类型 转 服务器登录方式(way)
     */
    public static String getAccounttype(String accountType) {
        // Null has to be caught before the switch, because switching on a null String throws.
        if (accountType == null) {
            return "";
        }
        switch (accountType) {
            case "guest_acc_type"://游客
                return "guest";
            case "fb_acc_type"://FB
                return "facebook";
            case "tw_acc_type"://推特
                return "twitter";
            case "gp_acc_type"://Google
                return "google";
            case "na_acc_type"://Naver
                return "naver";
            case "li_acc_type"://line
                return "line";
            case "cu_acc_type"://手机
                return "phone";
            case "vk_acc_type"://vk
                return "vk";
            case "em_acc_type"://邮箱
                return "email";
            case "vtc_acc_type"://vtc
                return "vtc";
            case "ins_acc_type"://ins
                return "ins";
            case "hw_acc_type"://华为
                return "huawei";
            case "wx_acc_type"://微信
                return "wechat";
            // Any unmatched tag, including the empty string, falls back to "obvanix", so a tag
            // that is missing from this switch is sent as an own account.
            default://自有帐号
                return "obvanix";
        }
    }

    /**
     * 实名认证标识, 来自服务器返回的data
     */
    public static String getCertificationFlag(JSONObject data) {
        if (data == null) {
            return "";
        }
        // A null object and a missing key both yield "".
        return data.optString("certification_flag", "");
    }
}
