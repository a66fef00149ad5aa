/*
 * Builds and sends the sign-in requests for the account server: password login, token auto-login,
 * guest code binding, third-party login and code login. It also sends two nickname lookups to
 * fixed external user-info URLs. Each account method runs the same steps in order: check
 * connectivity, read the device ID, fill a string map with device, app key, call-specific fields
 * and language/country, then pass the map, a URL from getAccountDomain and the listener to an
 * inherited post helper. A failure before the post is reported with a toast and usually an
 * onFailed call, so no request is sent. All methods are static and read shared configuration only
 * through the PDManager singleton.
 */
package com.obvanix.pd.httpResquest;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.PDLoginRequestBean;
import com.obvanix.pd.bean.PDOpenLoginRequestBean;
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

import org.json.JSONObject;

/**
 * Holds only static entry points; the helpers PDDoPostEncryptAccountResult,
 * PDDoPostEncryptAccountResultNoShowMsg and PDDoNormalPost are inherited from
 * PDResultConvertHttpRequest.
 */
public class PDLoginRequest extends PDResultConvertHttpRequest {

    /**
     * 登录 （框框登录）
     * 账号登陆款 的 登陆方法 ，登陆账号和密码 加密处理
     *
     * @param handler    如果handler不为空就发送handler 为空就回调事件
     * @param context    activity
     * @param requestBean post必要的参数 account password getVertifyTicket getVertifyRand
     * @param listenter  返回账号请求数据
     */
    static public void PDLogin2(Handler handler, final Context context, PDLoginRequestBean requestBean, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {

        // Connectivity is checked before anything else, so no device lookup or map building
        // happens offline. With a handler, the caller gets a Message with what=3 and the listener
        // is not called; without one, listener.onFailed(404, "", null) runs. Here 404 is a local
        // failure code, not a status from a server.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            } else {
                listenter.onFailed(404, "", null);
            }
            return;
        }

        String deviceId = SystemUtils.getDeviceId(context);

        // An empty device ID aborts the call. It reports through the listener even when a handler
        // was supplied, because this method uses the handler only for the offline case.
        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        // Every put is inside the try, so an exception while reading the bean, the app key or the
        // locale becomes a toast plus onFailed instead of reaching the caller.
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device", deviceId);
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            map.put("account", requestBean.getAccount());
            // The password is replaced by the result of getMd5Digest, so the plain text from the
            // bean is never put into the request map.
            map.put("password", PDEncryptionUtils.getMd5Digest(requestBean.getPassword()));
            // The context is cast to Activity for the locale lookups. A non-Activity Context
            // throws ClassCastException, which the catch below turns into onFailed(404, "", null);
            // every later method that builds locale fields has the same precondition.
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));

            // The captcha ticket and rand are copied as given; a null from the bean is stored as a
            // null value, since HashMap allows null values.
            map.put("zl-captcha-ticket", requestBean.getVertifyTicket());
            map.put("zl-captcha-rand", requestBean.getVertifyRand());

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }

        // This call uses the same login URL as PDLogin, but the body has no identity fields and
        // none of the app-key-specific extra keys.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_LOGIN_URL), map, listenter);
    }


    /**
     * 自动登陆 （框框登录）
     *
     * @param handler    如果handler不为空就发送handler 为空就回调事件
     * @param context    activity
     * @param token      上次登录返回的token
     * @param userid     上次登录返回的userid
     * @param listenter  返回账号请求数据
     */
  static  public void PDAutoLogin(Handler handler, final Context context, final String token, final String userid, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {

        // The offline contract is the same as for password login, except that the handler receives
        // what=2. One handler can then tell an auto-login failure (2) from a password-login
        // failure (3).
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            } else {
                listenter.onFailed(404, "", null);
            }
            return;
        }

        String deviceId = SystemUtils.getDeviceId(context);

        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device", deviceId);
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            // The token and userid from an earlier login take the place of account and password as
            // the credential for the auto-login URL.
            map.put("token", token);
            map.put("userid", userid);

            // The two extra device identifiers are added only when the configured app key equals
            // this literal; for any other key the body omits them. If getAppKey() returns null,
            // the equals call throws, and the catch reports it as onFailed.
            if (PDManager.getInstance().getPdInfo().getAppKey().equals("1547447377410")) {
                map.put("xd_guid", SystemUtils.getXDGUID(context));
                map.put("xd_device", SystemUtils.getGoolgeAdvertisingID(context));
            }

            // Language and country are put last, but this order has no effect on the body, because
            // HashMap keeps no insertion order.
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }

        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_AUTO_LOGIN_URL), map, listenter);
    }


    /**
     * 登录 （框框登录）
     * 账号登陆款 的 登陆方法 ，登陆账号和密码 加密处理
     *
     * @param handler     如果handler不为空就发送handler 为空就回调事件
     * @param context     activity
     * @param requestBean post必要的参数 account  idno idtype name password vertifyTicket vertifyRand
     * @param listenter   返回账号请求数据
     */
  static  public void PDLogin(Handler handler, final Context context, PDLoginRequestBean requestBean, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {
        // The offline and empty-device checks match PDLogin2 exactly, including what=3 for the
        // handler case.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            } else {
                listenter.onFailed(404, "", null);
            }
            return;
        }

        String deviceId = SystemUtils.getDeviceId(context);

        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device", deviceId);
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            map.put("account", requestBean.getAccount());
            // The identity number, type and name are sent beside the account, which makes this a
            // fuller form of PDLogin2 for the same URL.
            map.put("idno", requestBean.getIdno());
            map.put("idtype", requestBean.getIdtype());
            map.put("name", requestBean.getName());
            map.put("password", PDEncryptionUtils.getMd5Digest(requestBean.getPassword()));

            map.put("zl-captcha-ticket", requestBean.getVertifyTicket());
            map.put("zl-captcha-rand", requestBean.getVertifyRand());


            if (PDManager.getInstance().getPdInfo().getAppKey().equals("1547447377410")) {
                map.put("xd_guid", SystemUtils.getXDGUID(context));
                map.put("xd_device", SystemUtils.getGoolgeAdvertisingID(context));
            }

            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }

        // The body differs from PDLogin2 by the identity fields, the conditional extra identifiers
        // and the missing-nothing captcha pair, which both send.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_LOGIN_URL), map, listenter);
    }

    /**
     * 自动登陆 （框框登录）
     *
     * @param handler    如果handler不为空就发送handler 为空就回调事件
     * @param context    activity
     * @param token      上次登录返回的token
     * @param userid    上次登录返回的userid
     * @param listenter  返回账号请求数据
     */
  static  public void PDAutoLogin(Handler handler, final Context context, final String token, final String userid, final String idno, final String idtype, String name, String tag, String way, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            } else {
                listenter.onFailed(404, "", null);
            }
            return;
        }

        String deviceId = SystemUtils.getDeviceId(context);

        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            // This overload adds identity fields plus tag and way to the token auto-login. All are
            // sent as given, so a null argument becomes a null map value.
            map.put("device", deviceId);
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            map.put("token", token);
            map.put("userid", userid);
            map.put("idno",idno);
            map.put("idtype",idtype);
            map.put("name",name);
            map.put("tag",tag);
            map.put("way",way);


            if (PDManager.getInstance().getPdInfo().getAppKey().equals("1547447377410")) {
                map.put("xd_guid", SystemUtils.getXDGUID(context));
                map.put("xd_device", SystemUtils.getGoolgeAdvertisingID(context));
            }

            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }

        // Both auto-login overloads post to the same auto-login URL; the server tells them apart
        // only by which keys are present.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_AUTO_LOGIN_URL), map, listenter);
    }

    /**
     * 游客绑定手机/邮箱
     * (框框服务器接口)
     *
     * @param context   activity
     * @param id        手机或者邮箱
     * @param code      手机验证码或邮箱验证码
     * @param listenter 接口回调
     */
    static public void PDRecodeLogin(final Context context, final String id, final String code, final String vertifyTicket, final String vertifyRand, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {
        // There is no handler parameter here, so the offline case always reports through
        // listener.onFailed.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        String deviceId = SystemUtils.getDeviceId(context);

        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device", deviceId);
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            // The id is a phone number or mailbox and code is the verification code sent to it.
            // Together with the captcha pair they make up the body for the guest recode URL.
            map.put("id", id);
            map.put("code", code);
            map.put("zl-captcha-ticket", vertifyTicket);
            map.put("zl-captcha-rand", vertifyRand);

            if (PDManager.getInstance().getPdInfo().getAppKey().equals("1547447377410")) {
                map.put("xd_guid", SystemUtils.getXDGUID(context));
                map.put("xd_device", SystemUtils.getGoolgeAdvertisingID(context));
            }

            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }

        // A connectivity or device failure stops the call before this line, so the guest recode
        // URL is requested only with a complete map.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_GUEST_RECODE_URL), map, listenter);
    }

    /**
     *  第三方登录 （框框登录）
     *
     * @param context   activity
     * @param openname  第三方平台名
     * @param code      第三方平台返回的openID
     * @param listenter 回调接口
     */
    static public void PDOpenLogin(final Context context, final String openname, final String code, final String idno,final String idtype,final String name, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {
        // This three-field overload has no captcha parameters, so its body never includes the
        // captcha keys that the bean-based overload sends.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        String deviceId = SystemUtils.getDeviceId(context);

        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device", deviceId);
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            map.put("openname", openname);
            map.put("idno",idno);
            map.put("idtype",idtype);
            map.put("name",name);
            // The value passed as code is sent under the key openID, not code.
            map.put("openID", code);

            if (PDManager.getInstance().getPdInfo().getAppKey().equals("1547447377410")) {
                map.put("xd_guid", SystemUtils.getXDGUID(context));
                map.put("xd_device", SystemUtils.getGoolgeAdvertisingID(context));
            }

            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        // Both PDOpenLogin overloads post to the same open-login URL.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_OPEN_LOGIN_URL), map, listenter);
    }

    /**
     * 第三方登陆（框框登录）
     *
     * @param context         activity
     * @param pdOpenLoginRequestBean 接口回调参数
     * @param listenter         回调接口
     */
    static public void PDOpenLogin(final Context context, PDOpenLoginRequestBean pdOpenLoginRequestBean, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            // Unlike the earlier methods, this one passes readable text and a new Object() to
            // onFailed instead of "" and null, so a listener can show the reason.
            listenter.onFailed(404, "网络未连接，请检查网络连接", new Object());
            return;
        }

        String deviceId = SystemUtils.getDeviceId(context);

        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "获取设备信息错误，设备不能获取", new Object());
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device", deviceId);
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            map.put("openname", pdOpenLoginRequestBean.getOpenname());
            // As in the other overload, the bean's code is sent under openID.
            map.put("openID", pdOpenLoginRequestBean.getCode());

            map.put("zl-captcha-ticket", pdOpenLoginRequestBean.getVertifyTicket());
            map.put("zl-captcha-rand", pdOpenLoginRequestBean.getVertifyRand());


            if (PDManager.getInstance().getPdInfo().getAppKey().equals("1547447377410")) {
                map.put("xd_guid", SystemUtils.getXDGUID(context));
                map.put("xd_device", SystemUtils.getGoolgeAdvertisingID(context));
            }


            // login type 4 carries an extra key
            if (4 == pdOpenLoginRequestBean.getLoginType()) {
                // The value comes from getExdata(); for any other login type the key entry is left
                // out of the body.
                map.put("key", pdOpenLoginRequestBean.getExdata());
            }

            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }

        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_OPEN_LOGIN_URL), map, listenter);
    }

    /**
     * Posts openid and the access token, with the consumer key read from PDManager configuration,
     * to a fixed external user-info URL. It returns false when nothing was sent (null openid or
     * token, no network, or a map-building exception), and in that case the listener is never
     * called. A true result means only that the request was handed to PDDoNormalPost, not that it
     * succeeded.
     */
    static public boolean RequestQqNick(final Context context, String openid, String opentoken, final PDHttpBase.OnRequestListener<JSONObject> listenter) {
        // Both IDs are checked before connectivity, so a null ID returns false without showing a
        // toast.
        if (openid == null || opentoken == null) {
            PDLog.e("openid opentoken is null ,check");
            return false;
        }

        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return false;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            String oauth_consumer_key = PDManager.getInstance().getPdInfo().getQqKey();

            map.put("access_token", opentoken);
            map.put("oauth_consumer_key", oauth_consumer_key);
            map.put("openid", openid);

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return false;
        }
        // The absolute URL bypasses getAccountDomain. The call goes through PDDoNormalPost, which
        // is typed for a JSONObject listener instead of HttpMoudleBase.
        PDDoNormalPost(context, "https://graph.qq.com/user/get_user_info", map, listenter);

        return true;
    }

    /**
     * Follows the same contract as RequestQqNick: it returns false without calling the listener on
     * a null ID, no network, or a map exception. No app key or consumer key is sent.
     */
    public static boolean RequestWeixinNick(final Context context,String openid,String opentoken,final PDHttpBase.OnRequestListener<JSONObject> listener){
        if (openid == null || opentoken == null) {
            PDLog.e("openid opentoken is null ,check");
            return false;
        }

        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return false;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("access_token", opentoken);
            // The language is fixed at zh_CN instead of coming from LangueManager, as the account
            // requests' language does.
            map.put("lang", "zh_CN");
            map.put("openid", openid);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return false;
        }
        PDDoNormalPost(context, "https://FacebookApi.weixin.qq.com/sns/userinfo", map, listener);

        return true;
    }

    /**
     * A code-only login. The body is device, app key, code and locale, with no captcha pair and no
     * app-key-specific extra identifiers. Offline and empty-device failures report onFailed with
     * message text and a new Object(), as in the bean-based PDOpenLogin.
     */
    static public void PDPgsLogin(final Context context, PDOpenLoginRequestBean openLoginRequestBean, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "网络未连接，请检查网络连接", new Object());
            return;
        }

        String deviceId = SystemUtils.getDeviceId(context);

        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "获取设备信息错误，设备不能获取", new Object());
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device",deviceId);
            map.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
            // Only getCode() is read from the bean; its openname, captcha and login-type fields
            // play no part in this request.
            map.put("code",openLoginRequestBean.getCode());

            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }

        // This is the only method here that posts through PDDoPostEncryptAccountResultNoShowMsg,
        // and its URL comes from getAccountDomain applied to PD_PGS_LOGIN_URL.
        PDDoPostEncryptAccountResultNoShowMsg(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_PGS_LOGIN_URL), map, listenter);
    }
}
