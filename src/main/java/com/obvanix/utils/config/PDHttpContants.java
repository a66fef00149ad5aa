/*
 * Builds service URLs for the passport SDK. Each builder takes a domain and appends a path, and
 * some also append app key or channel segments. A domain comes from a debug override when that is
 * non-empty, and otherwise from a config key read through SystemUtils.getCommPro with the context
 * that ResourcesUtil holds. ResourcesUtil.init must therefore run before any URL is built. The
 * debug setters and strActivity can change domains at any time, and later calls see the new value.
 */
package com.obvanix.utils.config;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;

/**
 * 通行证各服务的地址: 域名来自 assets/common.properties, debug_*_url 可以覆盖
 */
public class PDHttpContants {

    // 帐号服务 (加密请求)
    public static final String PD_LOGIN_URL = "/passport/login.json";
    public static final String PD_AUTO_LOGIN_URL = "/passport/autoLogin.json";
    public static final String PD_GUEST_RECODE_URL = "/passport/guestRecode.json";
    public static final String PD_OPEN_LOGIN_URL = "/passport/openLogin.json";
    public static final String PD_PGS_LOGIN_URL = "/passport/pgsLogin.json";
    public static final String PD_PGS_BIND_URL = "/passport/pgsBind.json";
    public static final String PD_BIND_GUEST_URL = "/passport/bindGuest.json";
    public static final String PD_UNBIND_GUEST_URL = "/passport/unbindGuest.json";
    public static final String PD_REGIST_DEVICE_URL = "/passport/registByDevice.json";
    public static final String PD_CREATE_DEVICE_URL = "/passport/createByDevice.json";
    public static final String PD_REGIST_EMAIl_SEND_EMAIL_URL = "/passport/registByEmail.json";
    public static final String PD_REGIST_EMAIl_SEND_EMAIL_NEW_URL = "/passport/registByEmailNew.json";
    public static final String PD_REGIST_PHONE_SEND_PHONEMSG_URL = "/passport/sendPhoneCode.json";
    public static final String PD_REGIST_PHONE_SEND_EMAIL_URL = "/passport/sendEmailCode.json";
    public static final String PD_REGIST_PHONE_URL = "/passport/registByPhone.json";
    public static final String PD_RETIEVE_SEND_MSG_URL = "/passport/retrieveSendCode.json";
    public static final String PD_RETIEVE_RESET_URL = "/passport/retrieveReset.json";
    public static final String PD_RETIEVE_EMAIL_SENDEMAIl_URL = "/passport/retrieveByEmail.json";
    public static final String PD_USER_CENTER_CHANGE_PASSWORD_URL = "/passport/changePassword.json";
    public static final String PD_USER_CENTER_SEND_EMAIL_URL = "/passport/sendEmail.json";
    public static final String PD_USER_CENTER_BIND_EMAIL_URL = "/passport/bindEmail.json";
    public static final String PD_USER_CENTER_REBIND_EMAIL_URL = "/passport/rebindEmail.json";
    public static final String PD_USER_CENTER_BIND_PHONE_URL = "/passport/bindPhone.json";
    public static final String PD_USER_CENTER_BIND_PHONE_CODE_URL = "/passport/bindPhoneCode.json";
    public static final String PD_USER_CENTER_REBIND_PHONE_URL = "/passport/rebindPhone.json";
    public static final String PD_USER_CENTER_REBIND_PHONE_CODE_URL = "/passport/rebindPhoneCode.json";
    public static final String PD_USER_CENTER_GET_INFO_URL = "/passport/userInfo.json";

    // 用户中心
    public static final String PD_USER_CENTER_POP_MEG = "/usercenter/popmsg.do";
    // 激活码
    public static final String PD_ACTIVITY_ACTIVATION_URL = "/activity/activation.json";
    // 支付插件选择页
    public static final String PAYMENT_PLUGIN_SELELCT_URL = "/payment/select";
    // 验单平台
    public static final String PD_VERIFY_ORDER_PLATFORM_AMAZON = "amazon";
    // 用户协议 (浏览器打开)
    public static final String PD_AGREEMENT_URL = "http://www.portal.example/agreement.html";

    // 手机/邮箱验证码签名的DES密钥
    public static final String PHONEKEY1 = "PdPh0n3K";
    public static final String EMAILKEY1 = "PdEm41lK";

    // 活动服务地址, 为空时用配置
    public static String strActivity = "";

    /**
     * These are empty by default, so each domain starts from config. A non-empty value replaces
     * the configured domain for its service.
     */
    private static String debugAccountUrl = "";
    private static String debugUserCenterUrl = "";
    private static String debugBillingUrl = "";
    private static String debugPaymentPluginUrl = "";

    private static String getConfig(String key) {
        Context context = ResourcesUtil.getContext();
        // Without an initialized ResourcesUtil the lookup logs an error and yields "", so built
        // URLs carry only their path, such as "/passport/login.json".
        if (context == null) {
            PDLog.e("PDHttpContants: ResourcesUtil 未初始化");
            return "";
        }
        String value = SystemUtils.getCommPro(context, key);
        // A null config value becomes "", and surrounding whitespace is trimmed so that a stray
        // space in the config does not end up inside a URL.
        return value == null ? "" : value.trim();
    }

    private static String orConfig(String debugUrl, String key) {
        // TextUtils.isEmpty treats null and "" alike, so passing either to a debug setter restores
        // the configured domain.
        return TextUtils.isEmpty(debugUrl) ? getConfig(key) : debugUrl;
    }

    public static String getAccountDomain(String path) {
        // getAccountDomain(PD_LOGIN_URL) gives the account domain followed by
        // "/passport/login.json". No separator is added, so the path must start with "/".
        return orConfig(debugAccountUrl, "pd_account_domain") + path;
    }

    public static String getUserCenterDomain() {
        return orConfig(debugUserCenterUrl, "pd_usercenter_domain");
    }

    public static String getUserCenterDomain(String path) {
        return getUserCenterDomain() + path;
    }

    public static String getActivityURL(String path) {
        // The activity domain is overridden by the public strActivity field rather than by a debug
        // setter.
        return orConfig(strActivity, "pd_activity_domain") + path;
    }

    public static String getPluginPayDomain(String path, String appKey, String ecid) {
        String url = orConfig(debugPaymentPluginUrl, "pd_payment_web_domain") + path + "/" + appKey;
        // With path PAYMENT_PLUGIN_SELELCT_URL, appKey "k1" and ecid "e2", the result is the
        // domain plus "/payment/select/k1/e2". An empty or null ecid leaves out the last segment.
        return TextUtils.isEmpty(ecid) ? url : url + "/" + ecid;
    }

    public static String getVerifyDomian(String appKey, String platform) {
        // The platform comes before the app key: the path is "/billing/verify/" plus the platform,
        // for example PD_VERIFY_ORDER_PLATFORM_AMAZON, then "/" and the appKey.
        return orConfig(debugBillingUrl, "pd_billing_domain") + "/billing/verify/" + platform + "/" + appKey;
    }

    public static String getBaseUserWebUrl() {
        // These two page URLs have no debug override and always come from config.
        return getConfig("pd_base_user_web_url");
    }

    public static String getTencentCaptChaWebUrl() {
        return getConfig("pd_captcha_web_url");
    }

    public static String getprofilekey() {
        // This is a fixed relative name, not a full URL.
        return "profile.do";
    }

    public static void PDSetAccountDebugUrl(String url) {
        debugAccountUrl = url;
    }

    public static void PDSetUserCenterDebugUrl(String url) {
        debugUserCenterUrl = url;
    }

    public static void PDSetBillingDebugUrl(String url) {
        debugBillingUrl = url;
    }

    public static void PDSetPaymentPluginDebugUrl(String url) {
        debugPaymentPluginUrl = url;
    }
}
