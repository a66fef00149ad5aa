/*
 * Sends a Google Play purchase to the server for verification. ReceiptVerifyToBilling packs the
 * purchase signature, original JSON and SDK version into a nested JSON object and Base64-encodes
 * it as the receipt. It adds the SDK order id and player fields from PDAppInfoUtils, then hands
 * the body to PDVerifyNewGoogleOrder. That method fails early through the listener on a null
 * payload, no network or an empty device id, and otherwise posts the body to the verify URL.
 * Listener results come back to VerifyPurchase as success or failure, carrying the original
 * Purchase.
 */
package com.obvanix.sdk.payplugin.google.Impl.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;
import com.obvanix.utils.PDUtils.PDBase64Utils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PDNewGooglePayRequest extends PDHttpBase {

    /**
     * @description 验证google订单
     * @param context               上下文
     * @param payJson                支付信息
     * @param listenter             网络回调
     */
    public static void PDVerifyNewGoogleOrder (Context context, JSONObject payJson, OnRequestListener<HttpMoudleBase> listenter)
    {
        // A null body fails with code 404 before any network or device check. The listener is used
        // without a null check, so callers must always pass one.
        if( null == payJson )
        {
            PDLog.e("payItem is null ,check");
            listenter.onFailed(404,"parmas is null",null);
            return;
        }
        if (!NetWorkUtils.isNetworkConnected(context)) {//判断网络连接
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(404,"网络未连接，请检查网络连接",null);
            return;
        }

        String DeviceID = SystemUtils.getDeviceId(context);
        // An empty device id aborts with a toast and a 404 failure, so no request is sent for that
        // device.
        if(DeviceID.isEmpty())
        {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(404,"获取设备信息错误，设备不能获取",null);
            return;
        }

        // The current time in milliseconds goes into the timeseed query parameter, so every
        // request URL differs from the last.
        String url = PDHttpContants.getVerifyDomian(PDAppInfoUtils.getInstance().getPDAppKey(), PDHttpContants.PD_VERIFY_ORDER_PLATFORM_AMAZON) + "?timeseed=" + System.currentTimeMillis();
        PDLog.d("验证订单URL："+url);
        // The POST helper comes from PDHttpBase, and its outcome reaches the caller only through
        // listenter.
        PDDoPostBilling(context,url,payJson,listenter);
    }

    /**
     * @description 新google内购验单
     * @param purchase              google购买信息，签名和原始json会被打包进receipt
     * @param mContext              上下文
     * @param order                 SDK订单号，为空时上传空字符串
     * @param verifyPurchase        验单结果回调
     */

    public static void ReceiptVerifyToBilling(final Purchase purchase, Context mContext, final String order,final VerifyPurchase verifyPurchase)
    {
        // json is the request body. receiptJson is built separately because it travels
        // Base64-encoded inside json rather than as plain fields.
        JSONObject json = new JSONObject();
        JSONObject receiptJson =  new JSONObject();
        try {
            // putOpt does nothing when the value is null, so a missing signature or original JSON
            // drops that key from the receipt instead of writing null.
            receiptJson.putOpt(Contants.SIGN_KEY,purchase.getSignature());
            receiptJson.putOpt( Contants.DATA_KEY, purchase.getOriginalJson());
            receiptJson.putOpt( Contants.VERSION_KEY, PDAppInfoUtils.getInstance().getPDSDKVersionName());
            // The receipt string is turned into bytes with the platform default charset and then
            // Base64-encoded, giving the value of the "receipt" key.
            json.putOpt( Contants.RECEIPT_KEY,PDBase64Utils.encode( receiptJson.toString().getBytes()));
            // A null or empty order is written as "", so the pdOrderId key is always present in
            // the body.
            if(TextUtils.isEmpty(order))
            {
                json.putOpt(Contants.PDORDERID_KEY,"");
            }
            else
            {
                json.putOpt(Contants.PDORDERID_KEY,order);
            }
            // Player fields come from the shared pay user info. Any that are null are left out by
            // putOpt, and a missing user info object throws into the catch below.
            json.putOpt(Contants.USER_ID_KEY,PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid());
            json.putOpt(Contants.GROUP_NAME_KEY,PDAppInfoUtils.getInstance().getPayUserInfo().getServerName());
            json.putOpt(Contants.GROUP_ID_KEY,PDAppInfoUtils.getInstance().getPayUserInfo().getServerId());
            json.putOpt(Contants.ROLE_ID_KEY,PDAppInfoUtils.getInstance().getPayUserInfo().getRoleId());
            json.putOpt(Contants.ROLE_NAME_KEY,PDAppInfoUtils.getInstance().getPayUserInfo().getRolename());
            PDVerifyNewGoogleOrder(mContext, json, new OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onSuccess(int statusCode, HttpMoudleBase data) {
                    verifyPurchase.onverifySuccess(purchase);
                }
                @Override
                public void onFailed(int statusCode, String errorMsg, Object obj) {
                    // Failures are flattened into one string, for example "code:404|content:parmas
                    // is null".
                    verifyPurchase.onverifyFailed(purchase,"code:"+statusCode+"|content:"+errorMsg);
                }
                @Override
                public void onStart() {}
            });
        }catch (Exception ex)
        {
            PDLog.e( ex );
            verifyPurchase.onverifyFailed(purchase,"Exception:"+ex.toString());
        }
    }

    /**
     * Holds the JSON key names used in the request. ORDER_KEY and PDORDERID_KEY share the value
     * "pdOrderId", and only PDORDERID_KEY is used here.
     */
    public static class Contants
    {
        public final static String RECEIPT_KEY = "receipt";
        public final static String SIGN_KEY = "sign";
        public final static String DATA_KEY = "data";
        public final static String VERSION_KEY = "version";
        public final static String USER_ID_KEY = "user_id";
        public final static String GROUP_NAME_KEY = "group_name";
        public final static String GROUP_ID_KEY = "group_id";
        public final static String ROLE_ID_KEY = "role_id";
        public final static String ROLE_NAME_KEY = "role_name";
        public final static String ORDER_KEY = "pdOrderId";

        public final static String PDORDERID_KEY = "pdOrderId";

    }
}
