/*
 * Sends the QR-code login actions, confirm and login, as a string POST to the qrcode path on the
 * account domain. The two public methods differ only in the action constant and both call
 * PDQrcodePost. PDQrcodePost adds the uuid, the custom parameter, the locally stored login
 * account, token and userid, and the app key. The listener receives the raw response string.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.plugin.qrcode.Contants;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码登录: 扫码确认 (qrconfirm) 与确认登录 (qrlogin), 返回的json中 code 为结果
 */
public class PDQrcodeRequest extends PDResultConvertHttpRequest {

    public static final String PD_QRCODE_URL = "/passport/qrcode.json";

    public static void PDQrcodeConfirm(final Context context, final String uuid, final String customParam, final PDHttpBase.OnRequestListener<String> listenter) {
        PDQrcodePost(context, Contants.PD_QRCODE_ACTION_QRCONFIRM, uuid, customParam, listenter);
    }

    public static void PDQrcodeLogin(final Context context, final String uuid, final String customParam, final PDHttpBase.OnRequestListener<String> listenter) {
        PDQrcodePost(context, Contants.PD_QRCODE_ACTION_QRLOGIN, uuid, customParam, listenter);
    }

    private static void PDQrcodePost(final Context context, String action, String uuid, String customParam, final PDHttpBase.OnRequestListener<String> listenter) {
        // With no network, the user sees a message and the listener gets onFailed with status 404,
        // empty content and a null result; no request is sent.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404, "", null);
            return;
        }
        // The account, token and userid come from the account PDDBManager currently holds as
        // logged in, so a login must have been recorded first.
        PdAccBean acc = PDDBManager.getInstance().getLoginAcc();
        Map<String, String> map = new HashMap<String, String>();
        map.put(Contants.PD_QRCODE_ACTION, action);
        map.put(Contants.PD_QRCODE_UUID, uuid);
        map.put(Contants.PD_QRCODE_CUSTOMPARAM, customParam);
        map.put(Contants.PD_QRCODE_ACCOUNT, acc.getmAcc());
        map.put(Contants.PD_QRCODE_TOKEN, acc.getmToken());
        map.put("userid", acc.getmUserID());
        map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        PDDoStringPost(context, PDHttpContants.getAccountDomain(PD_QRCODE_URL), map, listenter);
    }
}
