package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import android.app.Activity;

import com.obvanix.utils.CallBack.PDPayProductListCallback;

/**
 * google支付的接口，新版(ProductDetails)和老版(SkuDetails)的实现各一个
 */
public interface GoogleBillingApi {

    /**
     * 查询商品列表的价格
     */
    void getGoogleProductList(String JsonData, PDPayProductListCallback callback);

    /**
     * OOAP 商品的支付
     */
    void doPayOOAPP(String skuid, String mOrderID, GooglePayCallback googlePayCallback);

    /**
     * 发起支付
     */
    void initiatePurchaseFlow(Activity activity, String skuId, String billingType, String developPayload, GooglePayCallback googlePayCallback);

    /**
     * 查询订单并补单，isImm 为 false 时延迟查询
     */
    void queryPurchases(Boolean isImm);
}
