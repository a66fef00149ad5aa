/*
 * Runs a two-step QR-code login. PdhandleqrcodeConfirm saves the bundle's customParam, uuid and
 * the context in static fields and sends a confirm request. If the JSON reply has code 1, it opens
 * PDSDKMainActivity through doQRLoginConfirm. PdhandleqrcodeLogin later sends the login request
 * using those same static fields, so it must run after PdhandleqrcodeConfirm. In both request
 * callbacks, an HTTP failure, a non-1 code or a reply that cannot be parsed reports
 * RESULT_CODE_FAIL with an empty Bundle; only code 1 from the login request reports success.
 */
package com.obvanix.pd.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.httpResquest.PDQrcodeRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * 触发二维码扫码登陆，获取信息
 * 通知游戏登陆结果
 */
public class PdQrcode {
    public static final String PD_QRCODE_LOGIN_SUCCESS_MSG = "sdk登陆成功";
    public static final String PD_QRCODE_LOGIN_ERROR_MSG = "sdk登陆确认时出错";
    public static final String PD_QRCODE_CONFIRM_ERROR_MSG = "扫码确认时出错";

    /**
     * Set by PdhandleqrcodeConfirm and read by PdhandleqrcodeLogin; it stays null until the
     * confirm step has run.
     */
    private static Context mContext;

    /**
     * State shared across both requests; each confirm call overwrites it, so the login uses the
     * values from the latest confirm.
     */
    private static String myCustomParams, myUuid;

    private static PDQrcodeLoginCallback mPdQrcodeLoginCallback;

    /**
     * 向后台发送二维码扫码确认
     */
    public static void PdhandleqrcodeConfirm(Context mContext, Bundle bundle) {
        // Bundle.getString returns null when a key is absent, and that null is passed on to both
        // requests.
        myCustomParams = bundle.getString("customParam");
        myUuid = bundle.getString("uuid");
        PdQrcode.mContext = mContext;

        //向后台发送二维码扫码确认登陆
        PDQrcodeRequest.PDQrcodeConfirm(mContext, myUuid, myCustomParams, new PDHttpBase.OnRequestListener<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String result) {
                PDLog.d("result :" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        // Hands on the caller's own bundle, which doQRLoginConfirm then changes in
                        // place.
                        PdQrcode.doQRLoginConfirm(PdQrcode.mContext, bundle);
                    } else {
                        Bundle mBundle = new Bundle();
                        PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                    }
                } catch (Exception e) {
                    // Reached when the reply is not JSON or has no integer "code"; the game still
                    // gets a failure callback.
                    e.printStackTrace();
                    Bundle mBundle = new Bundle();
                    PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                }
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                //执行登陆回调失败
                Bundle mBundle = new Bundle();
                PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
            }
        });
    }

    /**
     * 触发二维码扫码登陆，获取信息
     *
     * @param context
     * @param bundle
     */
    public static void doQRLoginConfirm(Context context, Bundle bundle) {
        try {
            Intent intent = new Intent(context, PDSDKMainActivity.class);
            bundle.putInt("content", 1011);
            // getString with a default returns "" when the key is missing or null, so the activity
            // always gets non-null strings for both keys.
            bundle.putString("customParam", bundle.getString("customParam", ""));
            bundle.putString("uuid", bundle.getString("uuid", ""));
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failure to start the activity is only logged; no login result is reported to the
            // game here.
            PDLog.e(e);
        }
    }

    /**
     * Takes no arguments and reads mContext, myUuid and myCustomParams as saved by the last
     * PdhandleqrcodeConfirm call.
     */
    public static void PdhandleqrcodeLogin() {
        //向后台发送二维码扫码登陆
        PDQrcodeRequest.PDQrcodeLogin(mContext, myUuid, myCustomParams, new PDHttpBase.OnRequestListener<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String result) {
                PDLog.d("result :" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Only code 1 counts as success; every other value, such as 0, reports
                    // RESULT_CODE_FAIL.
                    if (code == 1) {
                        Bundle mBundle = new Bundle();
                        PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_SUCCESS, mBundle);
                    } else {
                        Bundle mBundle = new Bundle();
                        PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle mBundle = new Bundle();
                    PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                }
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                Bundle mBundle = new Bundle();
                PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
            }
        });
    }
}
