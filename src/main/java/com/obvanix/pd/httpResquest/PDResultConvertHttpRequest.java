/*
 * Sends account requests encrypted through the inherited PDDoPostEncrypt, adds a millisecond
 * timestamp parameter and an appkey header, and wraps the caller's listener. Both senders treat
 * status 15 as a captcha demand and open the captcha screen instead of reporting a failure. They
 * differ only in whether other server failures show a toast.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.UI.FloatWindows.PDTencentCaptchaActivity;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

public class PDResultConvertHttpRequest extends PDHttpBase {
    /**
     * A fresh header map is built for each request, so the appkey is read from PDAppInfoUtils at
     * call time.
     */
    private static Map<String, String> setEncryptPostHeader() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appkey", PDAppInfoUtils.getInstance().getPDAppKey());
        return map;
    }

    public static void PDDoPostEncryptAccountResult(final Context context, final String URL, final Map<String, String> params, final OnRequestListener<HttpMoudleBase> listener) {
        try {
            // Writes t into the caller's map and replaces any existing t, so params must be
            // mutable; the HashMaps built in PDRegisterRequest are.
            params.put("t", Long.toString(System.currentTimeMillis()));
            PDDoPostEncrypt(context, URL, params, setEncryptPostHeader(),
                    new OnRequestListener<HttpMoudleBase>() {


                        @Override
                        public void onStart() {
                            listener.onStart();
                        }


                        @Override
                        public void onSuccess(int statusCode, HttpMoudleBase result) {
                            listener.onSuccess(statusCode, result);
                        }

                        @Override
                        public void onFailed(int statusCode, String content, Object result) {

                            // For code 15 the captcha screen opens with result.toString(), so
                            // result must be non-null, and the caller's listener gets no onFailed
                            // call in this case.
                            if (statusCode == 15) {
                                // 需要验证码时打开验证页面
                                PDTencentCaptchaActivity.open(context, result.toString());
                            } else {
                                // Any other failure shows the server content as a toast, then is
                                // forwarded unchanged.
                                PDPopMsg.showMsg(context, content);
                                listener.onFailed(statusCode, content, result);
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            PDLog.e(e);
            // An exception thrown while starting the request becomes onFailed 404 with a fixed
            // message, followed by a network-error toast.
            listener.onFailed(404, "请求失败请稍后再试", null);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }
    }

    /**
     * 无弹窗请求
     */
    public static void PDDoPostEncryptAccountResultNoShowMsg(final Context context, final String URL, final Map<String, String> params, final OnRequestListener<HttpMoudleBase> listener) {
        try {
            // Same timestamp and header handling as PDDoPostEncryptAccountResult.
            params.put("t", Long.toString(System.currentTimeMillis()));
            PDDoPostEncrypt(context, URL, params, setEncryptPostHeader(),
                    new OnRequestListener<HttpMoudleBase>() {


                        @Override
                        public void onStart() {
                            listener.onStart();
                        }


                        @Override
                        public void onSuccess(int statusCode, HttpMoudleBase result) {
                            listener.onSuccess(statusCode, result);
                        }

                        @Override
                        public void onFailed(int statusCode, String content, Object result) {

                            if (statusCode == 15) {
                                // 需要验证码时打开验证页面
                                PDTencentCaptchaActivity.open(context, result.toString());
                            } else {
                                // No toast precedes forwarding here, though the exception path
                                // below still shows one.
                                listener.onFailed(statusCode, content, result);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            PDLog.e(e);
            listener.onFailed(404, "请求失败请稍后再试", null);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }
    }
}
