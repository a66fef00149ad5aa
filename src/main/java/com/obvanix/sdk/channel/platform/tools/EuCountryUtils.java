/*
 * Puts GDPR consent in front of login. Users outside the EU, and users already recorded as
 * agreeing, go straight to the callback. Everyone else is sent to a consent web page built from
 * EuCountryWebviewImpl, which is given the callback. The consent flag is read from the platform
 * shared preferences under GPDR_CONFIRMED.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.EuCountryWebviewImpl;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleGPDRCallback;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;

/**
 * 欧盟用户登录前的 GDPR 协议确认
 */
public class EuCountryUtils {

    /** 用户已同意协议的 sp 字段, 值为 "1" */
    public static final String GPDR_CONFIRMED = "pd_gpdr_confirmed";

    private static final EuCountryUtils ourInstance = new EuCountryUtils();

    public static EuCountryUtils getInstance() {
        return ourInstance;
    }

    private EuCountryUtils() {
    }

    /**
     * 非欧盟用户或已同意协议时直接成功, 否则打开协议页面, 同意后回调成功
     */
    public void checkEUCountry(Activity activity, OnHandleGPDRCallback callback) {
        // Only an EU user with no stored consent reaches the page; in that case the callback is
        // not called here.
        if (!LangueManager.isEuCountry(activity) || isConfirmed(activity)) {
            callback.onSuccess();
            return;
        }
        PlatformLog.d("欧盟用户未同意协议，打开协议页面");
        PlatformBaseWebActivity.CreateWebView(activity, new EuCountryWebviewImpl(activity, callback), false);
    }

    private boolean isConfirmed(Activity activity) {
        try {
            // Any value other than "1", a missing key or a read error counts as not agreed, so the
            // page is shown again.
            return "1".equals(PlatformPropertySP.GetValueFormSP(activity, GPDR_CONFIRMED, ""));
        } catch (Exception e) {
            return false;
        }
    }
}
