/*
 * Builds the form parameters for each device, real-name, email and phone registration request and
 * hands each map to the inherited PDDoPostEncryptAccountResult. That method adds a timestamp,
 * posts the map encrypted and passes the outcome to the caller's listener. Each method first
 * checks connectivity, and where a device id is needed, checks that it is non-empty; either
 * failure is reported to the listener before anything is sent. The two verification-code methods
 * also compute a sequence value and a signature into static fields. Every method that reads
 * language and country casts the context to Activity, so callers must pass an Activity.
 */
package com.obvanix.pd.httpResquest;

import android.app.Activity;
import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.DesUtil;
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
 * Holds only static helpers; these methods check preconditions and build parameter maps, while
 * sending and result handling stay in the parent class.
 */
public class PDRegisterRequest extends PDResultConvertHttpRequest {
    /**
     * desUtil1, desUtil2, pdseq and pdSign are static and written only by PDGetRegistByPhoneCode
     * and PDGetRegistByEmailCode; each such call sets all four before reading them back.
     */
    private static DesUtil desUtil1;
    private static DesUtil desUtil2;
    private static String pdseq;
    private static String pdSign;

    /**
     * 通过设备号注册
     */
    public static void RegistByDevice(final Context context, PDRegistRequestBean registRequestBean, final OnRequestListener<HttpMoudleBase> listenter) {
        // An offline device is reported locally: a toast, then onFailed with code 404, empty
        // content and a null result, so this 404 never comes from a server reply.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        // The device id is sent as the device entry; an empty id stops the call with a toast and
        // the same local 404 before any map is built.
        String deviceid = SystemUtils.getDeviceId(context);
        if (deviceid.isEmpty()) {
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        // A mutable HashMap is needed because PDDoPostEncryptAccountResult later writes a
        // timestamp entry t into this same map.
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device", deviceid);
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            // Captcha ticket and rand are taken from the bean exactly as it holds them.
            map.put("zl-captcha-ticket", registRequestBean.getVertifyTicket());
            map.put("zl-captcha-rand", registRequestBean.getVertifyRand());

            // 特定应用需额外上报设备标识
            if (PDManager.getInstance().getPdInfo().getAppKey().equals("YOUR_APP_KEY")) {
                String xdGuid = SystemUtils.getXDGUID(context);
                String xddevice = SystemUtils.getGoolgeAdvertisingID(context);
                map.put("xd_guid", xdGuid);
                map.put("xd_device", xddevice);
            }


            // The (Activity) casts require an Activity context; any other Context throws
            // ClassCastException, which the catch below reports through onFailed with 404.
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception:");
            PDLog.e(e);
            listenter.onFailed(404, "", null);
        }
        // The full URL comes from PDHttpContants.getAccountDomain applied to the
        // device-registration path constant.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_DEVICE_URL), map, listenter);

    }

    /**
     * 通过设备号创建
     */
    public static void CreateByDevice(final Context context, String veriticket, String veriRander, final OnRequestListener<HttpMoudleBase> listenter) {
        // Same checks and fields as the bean-based RegistByDevice, except that the captcha values
        // arrive as arguments and there is no app-key branch.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        String deviceid = SystemUtils.getDeviceId(context);
        if (deviceid.isEmpty()) {
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device", deviceid);
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            map.put("zl-captcha-ticket", veriticket);
            map.put("zl-captcha-rand", veriRander);
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception:");
            PDLog.e(e);
            listenter.onFailed(404, "", null);
        }
        // Besides the missing app-key branch, only this create endpoint constant separates the
        // request from the bean-based registration.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_CREATE_DEVICE_URL), map, listenter);
    }


    /**
     * 通过实名信息注册
     */
    public static void RegistByDevice(final Context context, String idno, String idtype, String name, final OnRequestListener<HttpMoudleBase> listenter) {
        // Real-name overload of RegistByDevice: it swaps the captcha fields for id number, id type
        // and name, and keeps the device id check.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        String deviceid = SystemUtils.getDeviceId(context);
        if (deviceid.isEmpty()) {
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device", deviceid);
            map.put("idno", idno);
            map.put("idtype", idtype);
            map.put("name", name);
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception:");
            PDLog.e(e);
            listenter.onFailed(404, "", null);
        }
        // Posts to the same device-registration URL as the bean-based overload; the two requests
        // differ only in which fields the map carries.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_DEVICE_URL), map, listenter);
    }


    /**
     * 通过邮箱注册请求验证邮件
     */
    public static void PDRegistByEmailAndSendEmail(final Context context, final String Email, final String Password, final String emailCode, final OnRequestListener<HttpMoudleBase> listenter) {
        // Email registration with a verification code; no device id is read, so only the
        // connectivity check can end the call early.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("email", Email);
            // The password is sent as its MD5 digest, not as typed; every password-bearing method
            // in this class hashes it the same way, so a server-side check compares digests.
            map.put("password", PDEncryptionUtils.getMd5Digest(Password));
            map.put("code", emailCode);
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            // This catch shows a generic error toast and returns, so a failed map build never
            // reaches the request below.
            return;
        }
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_URL), map, listenter);
    }
    /**
     * 通过邮箱注册请求验证邮件
     */
    public static void PDRegistByEmailAndSendEmail(final Context context, final String Email, final String Password, final OnRequestListener<HttpMoudleBase> listenter) {
        // Overload without the code entry; it posts to the same URL as the code variant, so the
        // body differs only by the missing code.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("email", Email);
            map.put("password", PDEncryptionUtils.getMd5Digest(Password));
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_URL), map, listenter);
    }


    /**
     * 通过手机注册发送验证短信
     */
    public static void PDGetRegistByPhoneCode(final Context context, final String Phone, final OnRequestListener<HttpMoudleBase> listenter) {
        // Requests an SMS code for registration; the device id is required here because it is
        // mixed into the signature below.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        String deviceid = SystemUtils.getDeviceId(context);
        if (deviceid.isEmpty()) {
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        try {
            // pdseq is built in two layers from the current time in milliseconds as a decimal
            // string T: T is encrypted with PHONEKEY1, the suffix |a1 is appended, and that result
            // is encrypted again with the literal key given to desUtil2.
            desUtil1 = new DesUtil(PDHttpContants.PHONEKEY1);
            String str = (System.currentTimeMillis()) + "";
            String str0 = desUtil1.encrypt(str) + "|a1";
            desUtil2 = new DesUtil("!B6~y.X(A+cT");
            pdseq = desUtil2.encrypt(str0);
            // pdSign is the MD5 of phone, then the same literal used as desUtil2's key, then the
            // device id, then MD5 of PHONEKEY1 followed by pdseq; the literal appears twice, so
            // both uses must change together.
            pdSign = PDEncryptionUtils.getMd5Digest(Phone + "!B6~y.X(A+cT" + deviceid + PDEncryptionUtils.getMd5Digest(PDHttpContants.PHONEKEY1 + pdseq));
        } catch (Exception e) {
            // Any encryption or digest failure ends the call with onFailed 404; unlike the checks
            // above, no toast is shown.
            e.printStackTrace();
            listenter.onFailed(404, "", null);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            // The same phone and device id that went into pdSign are sent alongside pdseq and
            // pdsign.
            map.put("mobile", Phone);
            map.put("pdseq", pdseq);
            map.put("pdsign", pdSign);
            map.put("device", deviceid);
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_SEND_PHONEMSG_URL), map, listenter);
    }

    /**
     * 通过邮箱注册发送验证邮件
     */
    public static void PDGetRegistByEmailCode(final Context context, final PDRegistRequestBean bean, final OnRequestListener<HttpMoudleBase> listenter) {
        // Email counterpart of PDGetRegistByPhoneCode: it checks connectivity and device id the
        // same way before signing.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        String deviceid = SystemUtils.getDeviceId(context);
        if (deviceid.isEmpty()) {
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        try {
            // Same two-layer pdseq as the phone path, but with EMAILKEY1 as the first key and a
            // different literal for the second.
            desUtil1 = new DesUtil(PDHttpContants.EMAILKEY1);
            String str = (System.currentTimeMillis()) + "";
            String str0 = desUtil1.encrypt(str) + "|a1";
            desUtil2 = new DesUtil("z!UlI^p2c+R3");
            pdseq = desUtil2.encrypt(str0);
            // The signature covers bean.getData(), and the email entry below sends that same
            // value; the literal repeats the desUtil2 key and must stay in step with it.
            pdSign = PDEncryptionUtils.getMd5Digest(bean.getData() + "z!UlI^p2c+R3" + deviceid + PDEncryptionUtils.getMd5Digest(PDHttpContants.EMAILKEY1 + pdseq));
        } catch (Exception e) {
            e.printStackTrace();
            listenter.onFailed(404, "", null);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("email", bean.getData());
            map.put("pdseq", pdseq);
            map.put("pdsign", pdSign);
            map.put("device", deviceid);
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
            // Captcha ticket and rand from the bean are added on this email-code path, but not on
            // the phone-code path.
            map.put("zl-captcha-ticket", bean.getVertifyTicket());
            map.put("zl-captcha-rand", bean.getVertifyRand());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }
        // Posts to PD_REGIST_PHONE_SEND_EMAIL_URL, a different constant from the ones used by the
        // password-bearing email methods.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_SEND_EMAIL_URL), map, listenter);
    }


    /**
     * 通过手机注册验证短信验证码
     */
    public static void PDRegistByPhone(final Context context, final String Phone, final String Code, final String Password, final OnRequestListener<HttpMoudleBase> listenter) {
        // Completes phone registration with the SMS code; no device id is read, so only
        // connectivity can end the call early.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("mobile", Phone);
            map.put("code", Code);
            map.put("password", PDEncryptionUtils.getMd5Digest(Password));
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }
        // The body carries mobile, code and the hashed password, but no pdseq or pdsign.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_URL), map, listenter);

    }

    /**
     * 通过邮箱注册（附带设备号）
     */
    public static void PDRegistByEmailAndSendEmailNew(final Context context, final String Email, final String Password, String emailCode, final OnRequestListener<HttpMoudleBase> listenter) {
        // Same body as the code variant of PDRegistByEmailAndSendEmail plus the device id; here an
        // empty device id also aborts before the body is built.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        String deviceid = SystemUtils.getDeviceId(context);
        if (deviceid.isEmpty()) {
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("email", Email);
            map.put("password", PDEncryptionUtils.getMd5Digest(Password));
            map.put("code", emailCode);
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
            map.put("device", deviceid);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }
        // Posts to the NEW email endpoint instead of the one shared by the two
        // PDRegistByEmailAndSendEmail overloads.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_NEW_URL), map, listenter);
    }


}
