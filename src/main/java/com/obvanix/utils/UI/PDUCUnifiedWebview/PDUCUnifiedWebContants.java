/*
 * Holds the string keys that name agreement pages for the unified web view, plus a helper that
 * turns null or empty strings into "".
 */
package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.text.TextUtils;

public class PDUCUnifiedWebContants {
    /**
     * 协议跳转参数
     */
    public static final String   PRIVACY  = "privacy";
    public static final String   AGREEMENT = "agreement";
    public static final String   TOKUTEI  = "toKutei";
    public static final String  SHINKESSAI  = "shinkessai";


    public static String checkEmpty(String gamethirdId) {
        return TextUtils.isEmpty(gamethirdId) ? "" : gamethirdId;
    }
}
