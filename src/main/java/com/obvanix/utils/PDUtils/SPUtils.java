/*
 * Stores passport data in three private preference files: login info, user info and config.
 * initSPUtils must run before any other method, because every access goes through the stored
 * context. Login info is written as one batch and can be cleared as a whole, which leaves user
 * info and config in place.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通行证的本地存储: 登录信息, 用户信息, 配置
 */
public class SPUtils {

    private static final String LOGIN_INFO_FILE = "pdsdk_logininfo";
    private static final String USER_INFO_FILE = "pdsdk_userinfo";
    private static final String CONFIG_FILE = "pdsdk_config";
    private static final String STATE_KEY = "pdsdk_logininfo_state";

    private static Context mContext;

    public static void initSPUtils(Context context) {
        // A null context throws here. The application context is preferred so that no Activity
        // stays referenced.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SharedPreferences sp(String file) {
        return mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void setLoginInfoSP(String token, String account, String userid, String type, String accountType, String state) {
        // All six keys go into one editor, so they are applied together; apply writes to disk in
        // the background.
        sp(LOGIN_INFO_FILE).edit()
                .putString("pdsdk_logininfo_token", token)
                .putString("pdsdk_logininfo_account", account)
                .putString("pdsdk_logininfo_userid", userid)
                .putString("pdsdk_logininfo_token_type", type)
                .putString("pdsdk_logininfo_accounttype", accountType)
                .putString(STATE_KEY, state)
                .apply();
    }

    /**
     * 没有登录信息时登录状态为"0"(未登录)
     */
    public static String getLoginInfoSP(String key) {
        // Callers pass the full key name, such as pdsdk_logininfo_token. Every other missing key
        // reads as "".
        return sp(LOGIN_INFO_FILE).getString(key, STATE_KEY.equals(key) ? "0" : "");
    }

    public static void updateLoginInfoSP(String key, String value) {
        sp(LOGIN_INFO_FILE).edit().putString(key, value).apply();
    }

    public static void removeLoginInfoSPFile() {
        // Clearing removes every login key, so the state then reads back as "0".
        sp(LOGIN_INFO_FILE).edit().clear().apply();
    }

    public static void setUserInfoSP(String token, String userid, String accountId, String nickname) {
        sp(USER_INFO_FILE).edit()
                .putString("token", token)
                .putString("userid", userid)
                .putString("account_id", accountId)
                .putString("nickname", nickname)
                .apply();
    }

    public static String getUserInfoSP(String key) {
        return sp(USER_INFO_FILE).getString(key, "");
    }

    public static String getConfigSP(String key) {
        return sp(CONFIG_FILE).getString(key, "");
    }

    public static void setConfigSP(String key, String value) {
        sp(CONFIG_FILE).edit().putString(key, value).apply();
    }
}
