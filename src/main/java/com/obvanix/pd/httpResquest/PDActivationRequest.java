/*
 * Sends a card-activation POST request. It checks the inputs and the network, then builds a form
 * map of app key, card code, card user and a derived sign. It passes that map and the activation
 * URL to PDDoPost, whose listener receives the outcome. Both the map and the sign read the app key
 * from the PDManager singleton's info.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

public class PDActivationRequest extends PDResultConvertHttpRequest {


    /**
     * 激活卡
     *
     * @param context
     * @param card_user
     * @param card_code
     * @param listenter
     */
    public static void PDActivationRequest(final Context context, final String card_user, final String card_code, final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {

        if (null == card_user || null == card_code) {
            PDLog.e("card_user or card_code is null ,check");
            PDPopMsg.showMsg(context,"card_user or card_code is null ,check");
            // Missing input is reported to the listener as code 404 with an empty message, the
            // same code used when there is no network.
            listenter.onFailed(404, "", null);
            return;
        }

        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        Map<String, String> map = new HashMap<>();

        // Any exception here, such as an absent app info or a failing encrypt16, shows a generic
        // error toast and returns before any request is sent.
        try {

            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            map.put("card_code", card_code);
            map.put("card_user", card_user);
            map.put("sign", getActivationSign(card_user, card_code));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }

        PDActivationRequest.PDDoPost(context, PDHttpContants.getActivityURL(PDHttpContants.PD_ACTIVITY_ACTIVATION_URL), map, listenter);
    }

    /**
     * 获取激活卡验证参数
     *
     * @param card_user
     * @param card_code
     * @return
     */
    public static String getActivationSign(String card_user, String card_code) {

        //step1. appkey + card_user + card_code
        String first = PDManager.getInstance().getPdInfo().getAppKey() + card_user + card_code;
        //Step2. step1 的值加密后，拼接 card_code 和加密后的 appkey
        String second = PDEncryptionUtils.encrypt16(first) + card_code + PDEncryptionUtils.encrypt16(PDManager.getInstance().getPdInfo().getAppKey());

        // The sign applies encrypt16 three times. The first result and the encrypted app key wrap
        // card_code into the second string, and that string is encrypted again here.
        String sign = PDEncryptionUtils.encrypt16(second);
        return sign;
    }
}
