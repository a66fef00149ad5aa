/*
 * Receives product lookup results as billing-flow parameter entries, or a bare failure signal that
 * carries no reason.
 */
package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.BillingFlowParams;

import java.util.List;

/**
 * 查询单个商品(ProductDetails)的回调
 */
public interface QuerySkuCallBack {
    void onQuerySuccecss(List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList);

    void onQuertFailed();
}
