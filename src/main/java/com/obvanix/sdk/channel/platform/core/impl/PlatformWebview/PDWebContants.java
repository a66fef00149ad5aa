/*
 * Holds four string constants and checkEmpty, which turns null or empty text into an empty string
 * before values go into query parameters.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.text.TextUtils;

public class PDWebContants {
    public static final String SHINKESSAI = "shinkessai";
    public static final String AGREEMENT = "agreement";
    public static final String PRIVACY = "privacy";
    public static final String TOKUTEI = "toKutei";

    public static String checkEmpty(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }
}
