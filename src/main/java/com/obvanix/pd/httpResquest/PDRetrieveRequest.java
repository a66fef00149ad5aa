/*
 * Sends the three password-recovery requests to the account server: asking for a verification
 * code, resetting the password with that code, and asking for a reset link by email. Each method
 * first checks the network, then fills a string map for the body, then hands it to the inherited
 * PDDoPostEncryptAccountResult with an account-domain URL. Errors are shown as toasts through
 * PDPopMsg. Only the code request also builds a sequence token and a signature, which it stores in
 * the static fields and reads back within the same call.
 */
package com.obvanix.pd.httpResquest;

import android.app.Activity;
import android.content.Context;

import com.obvanix.pd.bean.PDRetrieveRequestBean;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.DesUtil;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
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
 * Holds only static helpers. The actual POST, and how the reply is converted for the listener,
 * come from the parent class.
 */
public class PDRetrieveRequest extends PDResultConvertHttpRequest {
    /**
     * PDRetrieveGetCode writes this and pdSign again on every call before putting them in the
     * body. Being static, they keep the last values between calls.
     */
    private static String pdseq;
    private static String pdSign;
    private static DesUtil desUtil1;
    private static DesUtil desUtil2;
    /**
     * 获取重置密码的验证码
     * @param requestBean
     * @param listenter
     */
    public static void PDRetrieveGetCode(final Context mContext, final PDRetrieveRequestBean requestBean,final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        // When offline, it shows a toast and reports failure with code 404 and an empty message,
        // the same shape used for every failure in this method.
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404,"",null);
            return;
        }
        // The device id goes into both the signature and the body, so an empty id stops the
        // request before any encryption.
        String  deviceId =  SystemUtils.getDeviceId(mContext);
        if(deviceId.isEmpty()){
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404,"",null);
            return;
        }
        try {
            // The account's format picks the key pair: an email address uses the email keys, a
            // mobile number the phone keys, and anything else is rejected with a toast.
            if(PDStringUtils.isEmail(requestBean.getData())) {
                desUtil1 = new DesUtil(PDHttpContants.EMAILKEY1);
                // The current time in milliseconds is encrypted with the first key and suffixed
                // with "|a1". That text is then encrypted again with the second key to make pdseq.
                String tmp1 = desUtil1.encrypt(System.currentTimeMillis() + "") + "|a1";
                desUtil2 = new DesUtil("z!UlI^p2c+R3");
                pdseq = desUtil2.encrypt(tmp1);
                // The signature is the MD5 of the account, then the second key, then the device
                // id, then the MD5 of the first key followed by pdseq, which ties the account and
                // device to this sequence.
                pdSign = PDEncryptionUtils.getMd5Digest((requestBean.getData() + "z!UlI^p2c+R3" + deviceId + PDEncryptionUtils.getMd5Digest(PDHttpContants.EMAILKEY1 + pdseq)));
            }else if(PDStringUtils.isMobileNO(requestBean.getData())){
                desUtil1 = new DesUtil(PDHttpContants.PHONEKEY1);
                String tmp1 = desUtil1.encrypt(System.currentTimeMillis() + "") + "|a1";
                desUtil2 = new DesUtil("!B6~y.X(A+cT");
                pdseq = desUtil2.encrypt(tmp1);
                pdSign = PDEncryptionUtils.getMd5Digest((requestBean.getData() + "!B6~y.X(A+cT" + deviceId + PDEncryptionUtils.getMd5Digest(PDHttpContants.PHONEKEY1 + pdseq)));
            }else{
                PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_account")));
                listenter.onFailed(404,"",null);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            listenter.onFailed(404,"",null);
            return;
        }
        Map<String,String> postBody = new HashMap();
        try{
            postBody.put("account",requestBean.getData());
            postBody.put("pdseq",pdseq);
            postBody.put("pdsign",pdSign);
            postBody.put("device",deviceId);
            // The context is cast to Activity here. A non-Activity context throws, and the catch
            // below turns that into a toast plus onFailed.
            postBody.put("lang", LangueManager.getSDKLangue((Activity) mContext));
            postBody.put("country", LangueManager.getSysCountry((Activity) mContext));
            // The captcha ticket and rand values are copied from the bean unchanged under
            // hyphenated keys.
            postBody.put("zl-captcha-ticket", requestBean.getVertifyTicket());
            postBody.put("zl-captcha-rand", requestBean.getVertifyRand());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404,"",null);
            return;
        }
        try{
            PDDoPostEncryptAccountResult(mContext, PDHttpContants.getAccountDomain(PDHttpContants.PD_RETIEVE_SEND_MSG_URL), postBody, listenter);
        } catch (Exception localException) {
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
            listenter.onFailed(404,"",null);
        }
    }

    /**
     * 使用手机或者邮箱 重置密码
     * @param mContext
     * @param Phone
     * @param code
     * @param newPassword
     * @param listenter
     */
    public static void  PDRetrieve(final Context mContext, final String Phone, final String code, final String newPassword, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        // Unlike the code request, this one has no device check and no signature; the code
        // obtained earlier authorises the reset.
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404,"",null);
            return;
        }
        Map<String,String> postBody = new HashMap();
        try{
            postBody.put("account",Phone);
            postBody.put("code",code);
            // Only the MD5 digest of the new password is placed in the body, never the plain text.
            postBody.put("password",PDEncryptionUtils.getMd5Digest(newPassword));
            postBody.put("lang", LangueManager.getSDKLangue((Activity) mContext));
            postBody.put("country", LangueManager.getSysCountry((Activity) mContext));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        try{
            PDDoPostEncryptAccountResult(mContext, PDHttpContants.getAccountDomain(PDHttpContants.PD_RETIEVE_RESET_URL), postBody, listenter);
        } catch (Exception localException) {
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }
    }

    /**
     * 使用邮箱 发送重置密码的链接
     * @param mContext
     * @param Email xxx@xxx.com
     * @param listenter
     */
    public static void  PDRetrieveByEmailAndSendEmail(final Context mContext, final String Email, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        // When offline, this method only logs and shows a toast; the listener is not called.
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(mContext,mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }
        Map<String,String> postBody = new HashMap();
        try{
            // The address goes under the key "email" rather than "account", and no code or
            // password is sent.
            postBody.put("email",Email);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) mContext));
            postBody.put("country", LangueManager.getSysCountry((Activity) mContext));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        try{
            PDDoPostEncryptAccountResult(mContext, PDHttpContants.getAccountDomain(PDHttpContants.PD_RETIEVE_EMAIL_SENDEMAIl_URL), postBody, listenter);
        } catch (Exception localException) {
            PDPopMsg.showMsg(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }
    }
}
