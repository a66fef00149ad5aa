/*
 * Connects the game's payment requests to Google Play billing through whichever GoogleBillingApi
 * implementation mApi holds. init stores the context and config, then starts the newer billing
 * helper; when its setup succeeds it keeps that helper if product details are supported, or
 * initializes the older helper and switches mApi to it. doPay and doPayOoap start a purchase for
 * the goods register id in a PDPayItem and turn the success, failure and cancel callbacks into
 * PDPayCallback result codes, logging numbered game events along the way. The static isNeedCheck
 * flag stops onResume from re-querying purchases while a doPay flow is open.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GoogleBillingApi;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GoogleInitCallback;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDPayGetProductListInterface;
import com.obvanix.utils.PDPayOOAPInterface;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;

/**
 * Google 支付类
 */
public class PayAccessImpl implements PDPayPluginInterface, PDPayGetProductListInterface, PDPayOOAPInterface {

    /**
     * OOAP 订单后缀
     */
    public static final String PD_OOAP_SUBIX = ".ooap";

    private Context mContext;

    /**
     * 支付配置项
     */
    private PDPayPluginConfig paymentConfig;

    /**
     * 谷歌支付接口
     */
    private GoogleBillingApi mApi = GoogleBillingHelper.getInstance();

    /**
     * google支付客户端
     */
    private BillingClient billingClient;

    /**
     * onResume 时是否需要查询订单和可消耗商品
     * 在doPay时设置为false
     * 支付回调后设置为true
     */
    private static boolean isNeedCheck = true;

    /**
     * 处理获取商品列表的 请求
     */
    @Override
    public String handleProductList(Activity activity, String JsonData, PDPayProductListCallback callback) {
        PDLog.d("调用到google的handleProductList start！");
        mApi.getGoogleProductList(JsonData, callback);
        PDLog.d("调用到google的handleProductList end！");
        // Always null: the product list is delivered to callback by the helper in mApi, never
        // through this return value.
        return null;
    }

    /**
     * OOAP订单的特殊处理
     *
     * @param activity
     * @param extras
     */
    @Override
    public void doPayOoap(final Activity activity, Bundle extras) {
        PDLog.d("调用google doPayOoap start！");
        // Expects a PDPayItem under the key "pdpayItem"; if it is absent, the next line throws,
        // and this method has no catch block.
        PDPayItem pdpayItem = (PDPayItem) extras.getSerializable("pdpayItem");
        final String mOrderID = pdpayItem.getGoodsRegisterId();/*谷歌注册id*/
        final String mPrintID = pdpayItem.getCallbackInfo();
        // Event 991 is logged before any validation, with the print id and register id joined by
        // "|".
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "991", mPrintID + "|" + mOrderID);
        // A null id skips the type check and still reaches doPayOOAPP; only a non-null id that
        // GoogleBillingKit does not classify as OOAP fails early, reporting failure and event 992.
        if (mOrderID != null && !GoogleBillingKit.isOOAPOrder(mOrderID)) {
            PDLog.d("传入的商品类型不是OOAp");
            PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "992", mPrintID + "|" + mOrderID);
            return;
        }
        // Results go to callBackPayOOAP rather than callBackPay, and this path neither touches
        // isNeedCheck nor re-queries purchases; events 993 to 995 log only the print id.
        mApi.doPayOOAPP(mOrderID, mPrintID, new GooglePayCallback() {
            @Override
            public void onSuccess(final Purchase purchase, final String mOrderId, String msg) {
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "993", mPrintID);

            }

            @Override
            public void onFailed(final Purchase purchase, final String mOrderId, String msg) {
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "994", mPrintID);
            }

            @Override
            public void onCancel(final Purchase purchase, final String mOrderId, String msg) {
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_CANCEL);
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "995", mPrintID);
            }
        });

    }

    /**
     * 初始化支付方法
     *
     * @param context Context上下文，用参数传递进来
     */
    @Override
    public void init(final Context context, boolean isDebug, Bundle extras) {
        mContext = context;
        paymentConfig = (PDPayPluginConfig) extras.getSerializable("pdpaypluginconfig");
        // Setup completes asynchronously; until onSuccess runs, mApi is still the newer helper
        // assigned at field initialization, and only onSuccess is handled here, so mApi is
        // switched only after a successful setup.
        GoogleBillingHelper.getInstance().initGoogleBillingHelper(context, new GoogleInitCallback() {
            @Override
            public void onSuccess() {
                PDLog.d(" GoogleBillingHelper  google service init success ");
                // For example, a device where areProductDetailsSupported returns false ends with
                // mApi pointing at OldGoogleBillingHelper, which is initialized on the line before
                // the switch.
                if (GoogleBillingHelper.getInstance().areProductDetailsSupported()) {
                    PDLog.d("设备支持ProductDetails ,使用新版的APi");
                    mApi = GoogleBillingHelper.getInstance();
                } else {
                    PDLog.d("设备不支持ProductDetails ,使用老版的APi");
                    OldGoogleBillingHelper.getInstance().initGoogleBillingHelper(context);
                    mApi = OldGoogleBillingHelper.getInstance();
                }
            }
        });
    }


    /**
     * 支付方法
     *
     * @param context Context上下文，用参数传递进来
     * @param extras  PDPayItem类型，携带支付参数
     */
    @Override
    public void doPay(final Context context, final Bundle extras) {
        // Cleared first so that an onResume fired while the purchase screen is open skips
        // queryPurchases; each callback below and the catch block set it back to true.
        isNeedCheck = false;
        final PDPayItem pdpayItem = (PDPayItem) extras.getSerializable("pdpayItem");
        try {

            // A non-Activity context throws ClassCastException here, and a missing pdpayItem
            // throws on the next line; both land in the catch below.
            Activity activity = (Activity) context;
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "987", pdpayItem.getCallbackInfo() + "|" + pdpayItem.getGoodsRegisterId());
            String skuType;
            // Register ids that GoogleBillingKit treats as subscriptions use SkuType.SUBS; every
            // other id goes through as INAPP.
            if (GoogleBillingKit.isSubOrder(pdpayItem.getGoodsRegisterId())) {
                skuType = BillingClient.SkuType.SUBS;
            } else {
                skuType = BillingClient.SkuType.INAPP;
            }
            PDLog.d("skutype is :" + skuType);
            mApi.initiatePurchaseFlow(activity, pdpayItem.getGoodsRegisterId(), skuType, pdpayItem.getCallbackInfo(), new GooglePayCallback() {
                @Override
                public void onSuccess(Purchase purchase, String mOrderId, String msg) {
                    isNeedCheck = true;
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                }

                @Override
                public void onFailed(Purchase purchase, String mOrderId, String msg) {
                    isNeedCheck = true;
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                    //支付失败后重新查询订单
                    mApi.queryPurchases(false);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "988", mOrderId);
                }

                @Override
                public void onCancel(Purchase purchase, String mOrderId, String msg) {
                    isNeedCheck = true;
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_CANCEL);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "989", mOrderId);
                }
            });

        } catch (Exception e) {
            // Resets the flag so later onResume calls query again, logs event 990 with the
            // exception text, and reports failure.
            isNeedCheck = true;
            PDLog.e(e);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "990", e.toString());
            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
        }
    }

    /**
     * 游戏开始的时候Google 去查询客户OOAP 信息
     *
     * @param activity
     */
    @Override
    public void doStartGame(Activity activity, PDPayUserInfo pdPayUserInfo) {
        PDLog.d("收到startGame ， google billing sdk 开始查询OOAP信息");
        // Passes true, unlike the false used by onResume and after a failed doPay; what the flag
        // changes is decided inside the helper.
        mApi.queryPurchases(true);
    }


    // 活动被销毁 删除
    @Override
    public void onDestroy(Activity activity) {

    }

    // 活动开始
    @Override
    public void onStart(Activity activity) {

    }

    // 活动获得焦点
    @Override
    public void onResume(Activity activity) {
        PDLog.d("onResume Time :" + System.currentTimeMillis());
        //activity.onResume 方法执行时 查询订单和消耗
        if (isNeedCheck) {
            // Skipped while a doPay flow has cleared isNeedCheck.
            mApi.queryPurchases(false);
        }
    }

    // 活动失去焦点
    @Override
    public void onPause(Activity activity) {

    }

    // 活动进入停止状态
    @Override
    public void onStop(Activity activity) {

    }


    // 活动又返回了
    @Override
    public void onRestart(Activity activity) {
    }


    /**
     * 接收activity回调
     *
     * @param activity    Activity上下文，用参数传递进来
     * @param requestCode 请求code
     * @param resultCode  返回码
     * @param data        返回data
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

}
