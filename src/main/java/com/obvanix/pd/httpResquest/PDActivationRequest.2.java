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
     * 激活码激活请求，提交 card_user 与 card_code
     *
     * @param listenter
     */
    public static void PDActivationRequest(final Context context, final String card_user, final String card_code,
                                           final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter) {
        if (card_user == null || card_code == null) {
            PDLog.e("card_user or card_code is null ,check");
            PDPopMsg.showMsg(context, "card_user or card_code is null ,check");
            return;
        }
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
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

        PDDoPost(context, PDHttpContants.getActivityURL(PDHttpContants.PD_ACTIVITY_ACTIVATION_URL), map, listenter);
    }

    public static String getActivationSign(String card_user, String card_code) {
        // sign = md5(md5(appkey + card_user + card_code) + card_code + md5(appkey))
        StringBuilder userInput = new StringBuilder();
        String temp = PDManager.getInstance().getPdInfo().getAppKey() + card_user + card_code;
        userInput.append(PDEncryptionUtils.encrypt16(temp))
                .append(card_code)
                .append(PDEncryptionUtils.encrypt16(PDManager.getInstance().getPdInfo().getAppKey()));
        return PDEncryptionUtils.encrypt16(userInput.toString());
    }
}
