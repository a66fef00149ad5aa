/*
 * Turns SDK outcomes into JSON strings and hands them to one shared static handler. Each public
 * callBack method maps a ResultCode to a numeric code through PDMessage and looks up that code's
 * message text. It then builds the JSON with PDResultHandle and passes it to callBackResult, which
 * logs it and forwards it to mHandleCallback. setHandleCallback must run before any callBack
 * method, because callBackResult uses the field directly. A successful login also stores the
 * session in PDManager and in shared preferences before it is reported.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDMessage;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.SPUtils;

public class PDReflectResult {
    // PDSDK回调对象，所有结果都通过它返回
    private static OnPDHandleCallback mHandleCallback;

    /**
     * Registers the same handler with PDPayCallback, so pay results reach the same receiver; a
     * later call replaces the handler in both places.
     */
    public static void setHandleCallback(OnPDHandleCallback callback) {
        PDPayCallback.setHandleCallback(callback);
        mHandleCallback = callback;
    }

    /**
     * Every result in this class goes through here: it is logged first, then passed to
     * onCommonResult.
     */
    private static void callBackResult(String msg) {
        PDLog.d("callBackResult = " + msg);
        mHandleCallback.onCommonResult(msg);
    }

    /**
     * Init carries no payload, so data is the empty string, which PDResultHandle stores as a plain
     * string value.
     */
    public static void callBackInit(ResultCode resultCode) {
        int initCode = PDMessage.getInitCode(resultCode);
        String initResult = PDResultHandle.getCommonResult(initCode, PDMessage.getContentByCode(initCode), "");
        callBackResult(initResult);
    }

    /**
     * 当登录结果类型为RESULT_CODE_SUCCESS的时候，Bundle返回的数据如下：
     * userid      通道方userId：
     * account_id  PD提供的id
     * nickname    通道方用户昵称
     * token       通道方返回的token
     */
    public static void callBackLogin(ResultCode resultCode, final Bundle loginResult) {
        // 登录透传给CP
        if(resultCode == ResultCode.RESULT_CODE_SUCCESS){
            // 保存登录用户信息
            String userId = loginResult.getString("userid");
            // getString returns null for a missing key; only nickname has a fallback, the literal
            // "nickname".
            String token = loginResult.getString("token");
            String account_id = loginResult.getString("account_id");
            String nickname = loginResult.getString("nickname", "nickname");
            // The channel id is taken from PDManager's current info, not from the login bundle.
            String channelId = PDManager.getInstance().getPdInfo().getChannelId();
            PDGanmeInfo tempGameinfo = new PDGanmeInfo(userId, token, channelId);
            // The game info is set before the float window check, and the user info is written to
            // preferences after it.
            PDManager.getInstance().setPdGameInfo(tempGameinfo);
            PDFloatWindowsManger.CheckPopWinows();
            // 保存用户信息
            SPUtils.setUserInfoSP(token,userId,account_id,nickname);
        }
        // This runs for every result code, not only success; getLoginResult copies the token,
        // userid and nickname only when the bundle is non-null.
        int loginCode = PDMessage.getLoginCode(resultCode);
        String loginResultData = PDResultHandle.getLoginResult(loginCode, PDMessage.getContentByCode(loginCode), loginResult);
        callBackResult(loginResultData);
    }

    public static void callBackLogout(ResultCode resultCode, final Bundle logoutResult)  {
        int logoutCode = PDMessage.getLogoutCode(resultCode);
        // logoutResult must be non-null because toString is called on it. Bundle.toString produces
        // text starting with "Bundle[", so it is stored as a plain string and not parsed as JSON.
        String logoutResultData = PDResultHandle.getCommonResult(logoutCode, PDMessage.getContentByCode(logoutCode), logoutResult.toString());
        callBackResult(logoutResultData);
    }

    public static void callBackUserCenter(ResultCode resultCode, final Bundle userCenterResult) {
        int userCenterCode = PDMessage.getUsercenterCode(resultCode);
        String userCenterResultData = PDResultHandle.getCommonResult(userCenterCode, PDMessage.getContentByCode(userCenterCode), userCenterResult.toString());
        callBackResult(userCenterResultData);
    }

    public static void callBackUserInitCenter(ResultCode resultCode, final Bundle userStatus) {
        int userCenterCode = PDMessage.getUsercenterInitCode(resultCode);
        String userCenterResultData = PDResultHandle.getCommonResult(userCenterCode, PDMessage.getContentByCode(userCenterCode), userStatus.toString());
        callBackResult(userCenterResultData);
    }

    public static void callBackFAQ(ResultCode resultCode, final Bundle faq) {
        int faqCode = PDMessage.getFAQCode(resultCode);
        String  faqResultData = PDResultHandle.getCommonResult(faqCode, PDMessage.getContentByCode(faqCode), faq.toString());
        callBackResult(faqResultData);
    }
    public static void callBackQrCodeLogin(ResultCode resultCode, final Bundle loginResult) {
        int loginCode = PDMessage.getQrcodeLogin(resultCode);
        String loginResultData = PDResultHandle.getCommonResult(loginCode, PDMessage.getContentByCode(loginCode), loginResult.toString());
        callBackResult(loginResultData);
    }
    public static void callBackBindGuest(ResultCode resultCode, final Bundle bindGuestResult) {
        int bindGuestCode = PDMessage.getBindGUest(resultCode);
        String bindGuestData = PDResultHandle.getCommonResult(bindGuestCode, PDMessage.getContentByCode(bindGuestCode), bindGuestResult.toString());
        callBackResult(bindGuestData);
    }
    public static void callBackUnbindGuest(ResultCode resultCode, final Bundle unbindGuestResult) {
        int unbindGuestCode = PDMessage.getUnbindGUest(resultCode);
        String unbindGuestData = PDResultHandle.getCommonResult(unbindGuestCode, PDMessage.getContentByCode(unbindGuestCode), unbindGuestResult.toString());
        callBackResult(unbindGuestData);
    }
    /**
     * Uses the fixed code 119 instead of a ResultCode mapping, ignores loginResult and sends empty
     * data.
     */
    public static void callBackAutoLogin(final Bundle loginResult) {
        int payCallback = 119;
        String payCallbackResult = PDResultHandle.getCommonResult(payCallback, PDMessage.getContentByCode(payCallback), "");
        callBackResult(payCallbackResult);
    }

    /**
     * The sku becomes the data field; an sku starting with "{" or "[" would be parsed as JSON.
     */
    public static void callBackOoapCallback(String sku) {
        int payCallback = PDMessage.getPayOOapCallbackCode();
        String payCallbackResult = PDResultHandle.getCommonResult(payCallback, PDMessage.getContentByCode(payCallback), sku);
        callBackResult(payCallbackResult);
    }

}
