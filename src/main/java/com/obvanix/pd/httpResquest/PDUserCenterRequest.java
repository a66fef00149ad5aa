/*
 * Sends the user-center requests: fetching a pop-up message, reading account info, changing the
 * password, binding or rebinding an email or phone, and requesting the phone verification codes.
 * Each method checks connectivity, builds a map of form fields and passes it to an inherited
 * helper with a URL from PDHttpContants: the pop-up call uses PDDoGet on the user-center domain,
 * the rest use PDDoPostEncryptAccountResult on the account domain. Every post carries token and
 * userid to identify the signed-in user, plus the SDK language and system country. No state is
 * kept between calls.
 */
package com.obvanix.pd.httpResquest;

import android.app.Activity;
import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

/**
 * All methods are static and rely on PDDoGet and PDDoPostEncryptAccountResult inherited from
 * PDResultConvertHttpRequest; the class declares no fields.
 */
public class PDUserCenterRequest extends PDResultConvertHttpRequest {


    /**
     * 获取弹窗信息
     */
    public static void  PDCheckUserPopMsg(final Context mContext, Map<String,Object> map, final PDHttpBase.OnRequestListener<String> listenter){
        // Only this method and PDChangePassword report an offline device to listenter with code
        // 404; the other methods here only toast and return.
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404,"",null);
            return;
        }
        // The caller's map is passed through unchanged as the request data, and the listener
        // receives the raw String response rather than a parsed HttpMoudleBase.
        PDDoGet(mContext, PDHttpContants.getUserCenterDomain(PDHttpContants.PD_USER_CENTER_POP_MEG), map, listenter);
    }

    /**
     * 修改密码
     */
    public static void  PDChangePassword(final Context mContext, final String strOldPassword, final String strNewPassword,final String strToken, final String strUserId, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404,"",null);
            return;
        }
        Map<String,String> postBody = new HashMap();
        try{
            // Both old and new passwords are sent as MD5 digests, the same form PDBindEmail,
            // PDBindPhone and the reset in PDRetrieveRequest use.
            postBody.put("oldpwd",PDEncryptionUtils.getMd5Digest(strOldPassword));
            postBody.put("newpwd",PDEncryptionUtils.getMd5Digest(strNewPassword));
            postBody.put("token",strToken);
            postBody.put("userid",strUserId);
            // getSDKLangue and getSysCountry need an Activity; any other Context makes the cast
            // throw, which the catch turns into the generic toast and a 404 failure.
            postBody.put("lang", LangueManager.getSDKLangue((Activity) mContext));
            postBody.put("country", LangueManager.getSysCountry((Activity) mContext));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404,"",null);
            return;
        }
        // This file does not wrap the send in a try, so an exception thrown while starting the
        // request propagates to the caller instead of becoming a toast.
        PDDoPostEncryptAccountResult(mContext, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_CHANGE_PASSWORD_URL), postBody, listenter);
    }

    /**
     * 发送邮箱
     *
     */
    public static void PDSendEmail(final Context mContext, final String strEmail, final String strToken, final String strUserid,final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        // From here on every method's early exits only toast; listenter is not called, so callers
        // cannot rely on a callback when offline or when the body fails to build.
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }
        Map<String,String> postBody = new HashMap();
        try{
            // The body carries the address plus the session token and userid, with no password or
            // code.
            postBody.put("email",strEmail);
            postBody.put("token",strToken);
            postBody.put("userid",strUserid);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) mContext));
            postBody.put("country", LangueManager.getSysCountry((Activity) mContext));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        PDDoPostEncryptAccountResult(mContext, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_SEND_EMAIL_URL), postBody,
                listenter);
    }


    /**
     * 用户中心 绑定 邮箱
     *
     */
    public static void PDBindEmail(final Context mContext, final String strEmail, final String strToken, final String strUserid,String strPasswrod,final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }
        Map<String,String> postBody = new HashMap();
        try{
            // Binding an email also sends the MD5 digest of the account password; PDReBindEmail
            // posts the same fields without it to a different URL.
            postBody.put("email",strEmail);
            postBody.put("token",strToken);
            postBody.put("userid",strUserid);
            postBody.put("password",PDEncryptionUtils.getMd5Digest(strPasswrod));
            postBody.put("lang", LangueManager.getSDKLangue((Activity) mContext));
            postBody.put("country", LangueManager.getSysCountry((Activity) mContext));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        PDDoPostEncryptAccountResult(mContext, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_BIND_EMAIL_URL), postBody, listenter);
    }
    /**
     * 用户中心 换绑 邮箱
     *
     */
    public static void PDReBindEmail(final Context mContext, final String strEmail, final String strToken, final String strUserid,final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }
        Map<String,String> postBody = new HashMap();
        try{
            // Same fields as PDBindEmail minus the password digest.
            postBody.put("email",strEmail);
            postBody.put("token",strToken);
            postBody.put("userid",strUserid);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) mContext));
            postBody.put("country", LangueManager.getSysCountry((Activity) mContext));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        PDDoPostEncryptAccountResult(mContext, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_REBIND_EMAIL_URL), postBody, listenter);
    }

    /**
     *绑定手机
     *
     */
    public static void PDBindPhone(final Context mContext, final String strPhone,final String strcode, final String strToken, final String strUserid,String strPasswrod, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }
        Map<String,String> postBody = new HashMap();
        try{
            // Binding a phone sends the verification code from PDGetBindPhoneCode together with
            // the password digest; PDReBindPhone sends the code but no password.
            postBody.put("mobile",strPhone);
            postBody.put("token",strToken);
            postBody.put("code",strcode);
            postBody.put("userid",strUserid);
            postBody.put("password",PDEncryptionUtils.getMd5Digest(strPasswrod));
            postBody.put("lang", LangueManager.getSDKLangue((Activity) mContext));
            postBody.put("country", LangueManager.getSysCountry((Activity) mContext));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        PDDoPostEncryptAccountResult(mContext, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_BIND_PHONE_URL), postBody, listenter);
    }
    /**
     * 获取绑定手机验证码
     *
     */
    public static void PDGetBindPhoneCode(final Context mContext, final String strPhone, final String strToken, final String strUserid, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }
        Map<String,String> postBody = new HashMap();
        try{
            // Requests the code that PDBindPhone later sends; this body therefore has neither a
            // code nor a password.
            postBody.put("mobile",strPhone);
            postBody.put("token",strToken);
            postBody.put("userid",strUserid);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) mContext));
            postBody.put("country", LangueManager.getSysCountry((Activity) mContext));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        PDDoPostEncryptAccountResult(mContext, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_BIND_PHONE_CODE_URL), postBody, listenter);
    }

    /**
     * 换绑 手机
     *
     */
    public static void PDReBindPhone(final Context mContext, final String strPhone,final String strcode, final String strToken, final String strUserid, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }
        Map<String,String> postBody = new HashMap();
        try{
            // code is the one obtained through PDGetReBindPhoneCode; the rebind URL differs from
            // the bind URL although the fields match PDBindPhone minus the password.
            postBody.put("mobile",strPhone);
            postBody.put("token",strToken);
            postBody.put("code",strcode);
            postBody.put("userid",strUserid);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) mContext));
            postBody.put("country", LangueManager.getSysCountry((Activity) mContext));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        PDDoPostEncryptAccountResult(mContext, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_REBIND_PHONE_URL), postBody, listenter);
    }

    /**
     * 获取换绑 手机 code
     *
     */
    public static void PDGetReBindPhoneCode(final Context mContext, final String strPhone, final String strToken, final String strUserid,final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }
        Map<String,String> postBody = new HashMap();
        try{
            // Same fields as PDGetBindPhoneCode, sent to the rebind-code URL so the code it
            // triggers pairs with PDReBindPhone.
            postBody.put("mobile",strPhone);
            postBody.put("token",strToken);
            postBody.put("userid",strUserid);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) mContext));
            postBody.put("country", LangueManager.getSysCountry((Activity) mContext));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        PDDoPostEncryptAccountResult(mContext, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_REBIND_PHONE_CODE_URL), postBody, listenter);
    }

    /**
     * 获取 用户中心的信息
     *
     */
    public static void PDGetUserCenterInfo(final Context mContext, final String token, final String userid, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }
        // This is the only user-center call that sends the device id, so it refuses to proceed
        // without one; as elsewhere in this method, the failure is a toast only.
        String  deviceId =  SystemUtils.getDeviceId(mContext);
        if(deviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            return;
        }
        Map<String,String> postBody = new HashMap();
        try{

            postBody.put("token",token);
            postBody.put("userid",userid);
            postBody.put("device",deviceId);
            // A non-Activity Context fails here and ends in the generic toast without a request.
            postBody.put("lang", LangueManager.getSDKLangue((Activity) mContext));
            postBody.put("country", LangueManager.getSysCountry((Activity) mContext));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        // The info result is delivered to listenter as an HttpMoudleBase by the inherited helper.
        PDDoPostEncryptAccountResult(mContext, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_GET_INFO_URL),
                postBody, listenter);
    }
}
