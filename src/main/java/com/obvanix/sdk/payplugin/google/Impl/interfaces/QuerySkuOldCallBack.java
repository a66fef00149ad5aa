/*
 * Receives SkuDetails results from the older query API, or a failure with no details.
 */
package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * 查询商品(SkuDetails，老版接口)的回调
 */
public interface QuerySkuOldCallBack {
    void onQuerySuccecss(List<SkuDetails> skuDetailsList);

    void onQuertFailed();
}
