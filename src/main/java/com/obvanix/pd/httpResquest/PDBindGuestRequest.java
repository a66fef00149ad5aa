/*
 * Posts guest bind, guest unbind and a bind-account request to account-domain endpoints. Each of
 * the three static methods follows the same order: check the network, read a device id, fill a
 * string map from the caller's Bundle or bean plus the appkey and locale, then post through an
 * inherited encrypted-account helper. Every early exit shows a message and reports onFailed(404,
 * "", null) to the listener. The context is cast to Activity for the language lookups, so callers
 * must pass an Activity.
 */
package com.obvanix.pd.httpResquest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.PDBindRequestBean;
import com.obvanix.utils.LogUtils.PDLog;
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

public class PDBindGuestRequest extends PDResultConvertHttpRequest {

    //绑定
    public static void PDBindGuest(final Context context, final Bundle mBundle, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {

        // Connectivity is checked before any other work, so an offline call never reads the device
        // id or builds a body.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            // 404 with an empty message and null data is the shared failure signal used by every
            // pre-request exit in this class.
            listenter.onFailed(404, "", null);
            return;
        }

        String device = SystemUtils.getDeviceId(context);

        // An empty device id is treated as fatal because "device" is a required field of the body.
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        Map<String, String> map = new HashMap<>();

        // A null Bundle, a manager that is not ready or a non-Activity context all throw inside
        // this block and end in the same onFailed(404) path.
        try {
            map.put("token", mBundle.getString("token"));
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            map.put("userid", mBundle.getString("userid"));
            map.put("device", device);
            map.put("openname", mBundle.getString("openname"));
            map.put("openID", mBundle.getString("openID"));

            // The "key" field is sent only when the Bundle's login_type is 4; getInt returns 0 for
            // a missing entry, so "key" is then left out.
            if (mBundle.getInt("login_type") == 4) {
                map.put("key", mBundle.getString("key"));
            }

            // These casts throw ClassCastException for a non-Activity context, which the catch
            // below turns into a failure callback.
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }

        // The bind response goes through the helper that both handles the encrypted account result
        // and, unlike the bind-account method's helper, may show messages.
        PDBindGuestRequest.PDDoPostEncryptAccountResult(context,
                PDHttpContants.getAccountDomain(PDHttpContants.PD_BIND_GUEST_URL), map, listenter);
    }


    /**
     * Same checks as guest binding, but the body omits openname, openID and key, and the request
     * goes to the unbind endpoint.
     */
    public static void PDUnBindGuest(final Context context, final Bundle mBundle, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {

        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        String device = SystemUtils.getDeviceId(context);

        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        Map<String, String> map = new HashMap<>();

        try {
            map.put("token", mBundle.getString("token"));
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            map.put("userid", mBundle.getString("userid"));
            map.put("device", device);

            // Locale fields are added to the unbind body just as for binding, with the same
            // Activity requirement.
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }

        // The unbind result reaches the listener through the same encrypted-account helper used
        // for binding.
        PDBindGuestRequest.PDDoPostEncryptAccountResult(context,
                PDHttpContants.getAccountDomain(PDHttpContants.PD_UNBIND_GUEST_URL), map, listenter);
    }


    /**
     * Takes its fields from a PDBindRequestBean instead of a Bundle; a null bean throws inside the
     * try block and is reported as onFailed(404).
     */
    public static void PDPGSBindAccount(final Context context, PDBindRequestBean bean, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {

        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }

        String device = SystemUtils.getDeviceId(context);

        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404, "", null);
            return;
        }


        Map<String, String> map = new HashMap<>();

        try {
            map.put("token", bean.getToken());
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            map.put("userid", bean.getUserid());
            map.put("device", device);
            map.put("openname", bean.getOpenname());
            map.put("openID", bean.getOpenID());
            // The bean's login type is sent under the name "way" instead of being used to choose
            // extra fields.
            map.put("way", bean.getLoginType());

            map.put("lang", LangueManager.getSDKLangue((Activity) context));
            map.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(404, "", null);
            return;
        }

        // This variant calls the NoShowMsg helper, so the result is left to the listener rather
        // than shown by the helper.
        PDBindGuestRequest.PDDoPostEncryptAccountResultNoShowMsg(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_PGS_BIND_URL),map,listenter);
    }
}
