/*
 * Wraps the Google Play BillingClient in one shared instance that adds store prices to a product
 * list supplied by the game, launches purchases, and sends receipts to a server for verification
 * before consuming them. initGoogleBillingHelper must run first: it builds the client, registers
 * mPurchasesUpdatedListener and connects. Every other request goes through executeServiceRequest,
 * which runs the request at once when connected or reconnects first. A purchase started by
 * initiatePurchaseFlow records its order id and SKU in fields, and the result comes back through
 * the purchase listener, which routes it to doConsumeForServer or doVerifyForServer.
 * queryPurchases, queryHistoryPurchases and doPayOOAPP look up purchases the user already holds
 * and feed them into the same verify-then-consume path.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GoogleBillingApi;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.QuerySkuOldCallBack;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;
import com.obvanix.sdk.payplugin.google.Impl.network.PDNewGooglePayRequest;
import com.obvanix.sdk.payplugin.google.Impl.utils.GoogleSPUtils;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton reached through getInstance; all state lives in instance fields shared by the
 * callbacks below, so requests that overlap overwrite each other's callback, order id and SKU.
 */
public class OldGoogleBillingHelper implements GoogleBillingApi {
    private static final OldGoogleBillingHelper ourInstance = new OldGoogleBillingHelper();
    /**
     * Set true only by a successful setup and false on disconnect; executeServiceRequest reads it
     * to decide whether to reconnect before running a request.
     */
    private boolean mIsServiceConnected;
    /**
     * Null until initGoogleBillingHelper runs; every query, purchase and consume call dereferences
     * it, so calling that method first is a precondition for all of them.
     */
    private BillingClient mBillingClient;
    private PDPayProductListCallback mPDPayProductListCallback;
    /**
     * Context given to initGoogleBillingHelper; the purchase listener and the recovery paths use
     * it because their callbacks receive no context of their own.
     */
    private Context mContext;

    private List<PurchaseHistoryRecord> mPurchaseHistoryRecords;

    /**
     * Product list parsed by getGoogleProductList and later enriched in place by
     * ChangeSkuListToJsonList, which serializes it back to the list callback.
     */
    private JSONArray mPorductJsonArry;
    /**
     * Collects INAPP details and then SUBS details for one product-list request; cleared at the
     * start of each request.
     */
    private List<SkuDetails> mBillingSkusList = new ArrayList<>();
    /**
     * Callback of the latest pay request; replaced by initiatePurchaseFlow and doPayOOAPP, and
     * read by the purchase listener and doConsumeForServer.
     */
    private GooglePayCallback mGooglePayCallback;

    /**
     * Order id (the developer payload) and SKU of the purchase most recently started by
     * initiatePurchaseFlow; the listener reports results against them.
     */
    private String mOrderId;
    private String mPaySku;
    /**
     * Kept in a field so the dialog's confirm button can dismiss the instance that was shown.
     */
    private AlertDialog mPendingAlertDialog;

    /**
     * Receives the outcome of launchBillingFlow and any other purchase updates the client reports,
     * branching on the response code.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            PDLog.d("onPurchasesUpdated :" + billingResult.getResponseCode());
            // Any non-OK code is logged as event 997 with the code and current order id before the
            // branches below handle it.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                PDLog.e("上报sdk的错误返回信息");
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "997", billingResult.getResponseCode() + "|" + mOrderId);
            }
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // A null list with OK is ignored; an empty list reports failure for the current
                // order.
                if (purchases != null) {
                    if (purchases.isEmpty()) {
                        PDLog.e("List<Purchase> is empty!");
                        if (mGooglePayCallback != null) {
                            mGooglePayCallback.onFailed(null, mOrderId, "List<Purchase> is empty!");
                        }
                    } else {
                        for (final Purchase purchase : purchases) {
                            // Only the first SKU of each purchase is checked. A match with the
                            // stored register id is treated as the purchase just started and goes
                            // through doConsumeForServer with the stored SDK order id; any other
                            // purchase is handled as a leftover.
                            if (purchase.getSkus().get(0).equals(GoogleSPUtils.getGoogleRegisterID(mContext))) {
                                doConsumeForServer(mContext, purchase, GoogleSPUtils.getPDSDKOrderID(mContext));
                            } else {
                                // A leftover ending in .ooap goes on only if it is already
                                // acknowledged and carries a developer payload; otherwise the loop
                                // skips it. Example: an unacknowledged gem.ooap is skipped, while
                                // an acknowledged one with a payload falls through to
                                // doVerifyForServer.
                                if (purchase.getProducts().get(0).endsWith(".ooap")) {
                                    PDLog.d("查询OOAP商品,查询是否需要补单");
                                    if (true == purchase.isAcknowledged() && !TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                                    } else {
                                        PDLog.e("onPurchasesUpdated 查到对应OOAP票据,但是没有验证过，不进行任何处理");
                                        continue;
                                    }
                                }

                                PDLog.e("查询到补单票据,进行补单操作");
                                // Leftovers are verified with an empty order id; doVerifyForServer
                                // consumes them on success but reports nothing to
                                // mGooglePayCallback.
                                doVerifyForServer(mContext, purchase);
                            }
                        }
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // User cancellation maps to onCancel; every other non-OK code apart from
                // ITEM_ALREADY_OWNED maps to onFailed with a fixed message.
                PDLog.d("user cancel pay");
                if (mGooglePayCallback != null) {
                    mGooglePayCallback.onCancel(null, mOrderId, "user cancel pay");
                }

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // For an owned item, the INAPP history for the SKU being bought is rechecked in
                // the background so a matching record can be verified and consumed, while failure
                // is reported right away without waiting for that result.
                if (mPaySku != null) {
                    queryHistoryPurchases(mContext, mPaySku);
                }

                if (mGooglePayCallback != null) {
                    mGooglePayCallback.onFailed(null, mOrderId, "ITEM_ALREADY_OWNED");
                }

            } else {
                PDLog.d("user pay failed ");
                if (mGooglePayCallback != null) {
                    mGooglePayCallback.onFailed(null, mOrderId, "user pay failed ");
                }
            }
        }
    };

    private OldGoogleBillingHelper() {
    }

    /**
     * Returns the single instance created when the class loads.
     */
    public static OldGoogleBillingHelper getInstance() {
        return ourInstance;
    }


    @Override
    public void getGoogleProductList(String JsonData, PDPayProductListCallback payCallback) {
        final List<String> skuList = new ArrayList<String>();
        mPDPayProductListCallback = payCallback;
        try {
            mPorductJsonArry = new JSONArray(JsonData);
            // JsonData must be a JSON array of objects; each non-empty goods_register_id becomes a
            // SKU to look up. Example: [{"goods_register_id":"gem_1"},{"goods_register_id":""}]
            // yields only gem_1.
            for (int i = 0; i < mPorductJsonArry.length(); i++) {
                JSONObject jsonGoogle = mPorductJsonArry.optJSONObject(i);
                String key = jsonGoogle.optString("goods_register_id");
                if (!TextUtils.isEmpty(key)) {
                    PDLog.d("register list add ：" + key);
                    skuList.add(key);
                }
            }

            // Clearing here lets the two chained queries below append INAPP then SUBS details
            // without stale entries from an earlier request.
            mBillingSkusList.clear();

            // The SUBS query starts only after the INAPP query succeeds, so the merge runs only
            // when both succeed; either failure goes to onProductListFailed and skips the merge.
            getGoogleSkulist(skuList, BillingClient.SkuType.INAPP, new QuerySkuOldCallBack() {
                @Override
                public void onQuerySuccecss(final List<SkuDetails> mSkuDetailsList) {
                    mBillingSkusList.addAll(mSkuDetailsList);
                    getGoogleSkulist(skuList, BillingClient.SkuType.SUBS, new QuerySkuOldCallBack() {
                        @Override
                        public void onQuerySuccecss(List<SkuDetails> mSkuDetailsList) {
                            mBillingSkusList.addAll(mSkuDetailsList);

                            //开始拼接json
                            ChangeSkuListToJsonList();
                        }

                        @Override
                        public void onQuertFailed() {
                            mPDPayProductListCallback.onProductListFailed("查询 inapp返回失败");
                        }
                    });
                }

                @Override
                public void onQuertFailed() {
                    mPDPayProductListCallback.onProductListFailed("查询 inapp返回失败");
                }
            });
        } catch (JSONException e) {
            PDLog.e("解析列表失败");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("解析失败");
        } catch (Exception e) {
            PDLog.e("其他错误");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("其他错误");
        }
    }

    /**
     * Adapter from querySkuDetailsAsync to QuerySkuOldCallBack: on OK the detail list passes
     * straight through, and any other code calls onQuertFailed with no detail.
     */
    private void getGoogleSkulist(final List<String> SkuList, final String mSkuType, final QuerySkuOldCallBack querySkuCallBack) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(SkuList).setType(mSkuType);
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    querySkuCallBack.onQuertFailed();

                } else {
                    querySkuCallBack.onQuerySuccecss(skuDetailsList);
                }
            }
        });
    }

    //拼接List<SkuDetails>到mPorductJsonArry中
    private void ChangeSkuListToJsonList() {
        try {
            // For each product entry, every fetched SkuDetails is compared case-insensitively with
            // goods_register_id, so gem_1 matches GEM_1. On a match, the price in micros goes
            // through GoogleBillingKit.getDisPlayAmount into goods_dis_price and the currency code
            // into goods_dis_currency. Entries with no match keep only their original fields.
            for (int i = 0; i < mPorductJsonArry.length(); i++) {
                JSONObject jsonGoogle = mPorductJsonArry.optJSONObject(i);
                String key = jsonGoogle.optString("goods_register_id");
                for (SkuDetails mSkuDetailst : mBillingSkusList) {
                    if (mSkuDetailst.getSku().equalsIgnoreCase(key)) {
                        PDLog.d("找到需要处理对应的registerID ：" + key);
                        //找到了匹配的provider id
                        jsonGoogle.put("goods_dis_price", GoogleBillingKit.getDisPlayAmount(Long.valueOf(mSkuDetailst.getPriceAmountMicros())));
                        jsonGoogle.put("goods_dis_currency", mSkuDetailst.getPriceCurrencyCode());
                    }
                }
            }
            // toString(1) only indents the log output; the callback receives the compact form.
            PDLog.d("处理完的商品列表为 ：" + mPorductJsonArry.toString(1));
            mPDPayProductListCallback.onProductListSuccess("google商品列表处理成功", mPorductJsonArry.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析失败");
        } catch (Exception e) {
            e.printStackTrace();
            mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析其他");

        }
    }

    /**
     * Must be called before any other method. enablePendingPurchases lets the client deliver
     * PENDING purchases, which doConsumeForServer answers with a dialog instead of verification.
     */
    public void initGoogleBillingHelper(Context context) {
        try {
            PDLog.d("Creating Billing client.");
            mContext = context;
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(mPurchasesUpdatedListener).build();
            PDLog.d("Starting setup.");

            // Start setup. This is asynchronous and the specified listener will be called
            // once setup completes.
            // It also starts to report all the new purchases through onPurchasesUpdated() callback.
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    PDLog.d("Setup successful. Querying inventory.");

                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "980", "");
                }
            });
        } catch (Exception e) {
            // If building the client throws, the failure is logged as event 981 and mBillingClient
            // keeps its earlier value, null on a first call.
            e.printStackTrace();
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "981", "");
        }

    }

    /**
     * Recovery pass over purchases the user still holds. isImm is unboxed, so it must not be null;
     * true runs the query now, false asks for a 3000 ms delay.
     */
    @Override
    public void queryPurchases(Boolean isImm) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // Both the game uid and server id of the pay user must be non-empty; otherwise the
                // pass only logs and ends.
                if (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid()) && !TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getServerId())) {
                    long time = System.currentTimeMillis();
                    // INAPP and SUBS results arrive in separate callbacks; each list goes to
                    // onQueryPurchasesFinished on OK and is only logged otherwise.
                    mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                onQueryPurchasesFinished(list);
                            } else {
                                PDLog.e("onQueryPurchasesResponse error ：" + billingResult.getResponseCode());
                                PDLog.e("onQueryPurchasesResponse error ：" + billingResult.getDebugMessage());
                            }
                        }
                    });

                    // SUBS purchases are queried only if the client reports the subscriptions
                    // feature as supported.
                    if (areSubscriptionsSupported()) {
                        // Do a poll of the SUBS purchases and handle the response. It looks for
                        // SUBS subscriptions.
                        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Handle the response here.
                                    onQueryPurchasesFinished(list);
                                } else {
                                    PDLog.e("onQueryPurchasesResponse error ：" + billingResult.getResponseCode());
                                    PDLog.e("onQueryPurchasesResponse error ：" + billingResult.getDebugMessage());
                                }
                            }
                        });
                    }

                } else {
                    PDLog.e("没有找到对应的玩家数据，不进行补单逻辑");
                }
            }
        };

        if (isImm) {
            executeServiceRequest(queryToExecute);
        } else {
            // The delay applies only while already connected; if a reconnect is needed the query
            // runs right after setup instead.
            executeServiceRequest(queryToExecute, 3000L);
        }

    }

    /**
     * Searches INAPP purchase history for records whose first SKU equals check_sku and sends each
     * match to doVerifyForServer as a Purchase rebuilt from the record's JSON and signature. Every
     * matching record is verified, not only the newest, and a non-OK or null result does nothing.
     */
    public void queryHistoryPurchases(final Context context, final String check_sku) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                                if (purchaseHistoryRecord.getSkus().get(0).equals(check_sku)) {
                                    PDLog.d("找到这个票据的历史状态");
                                    try {
                                        // The Purchase constructor parses the JSON and can throw
                                        // JSONException; a record that fails is only logged and
                                        // the loop moves to the next one.
                                        Purchase mPurchase_history = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                                        doVerifyForServer(context, mPurchase_history);
                                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "998", purchaseHistoryRecord.getOriginalJson() + "|" + mOrderId);
                                    } catch (Exception ex) {
                                        PDLog.e("生成票据失败");
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Completes an .ooap item the user already holds by querying INAPP purchases and passing them,
     * with skuid and mOrderID, to onConsumeOOAPPurchases. A non-OK query only logs, so the
     * callback is not called in that case.
     */
    @Override
    public void doPayOOAPP(final String skuid, final String mOrderID, final GooglePayCallback googlePayCallback) {
        mGooglePayCallback = googlePayCallback;
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "913", mOrderId + "|" + skuid);
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            onConsumeOOAPPurchases(skuid, mOrderID, list);
                        } else {
                            PDLog.e("onQueryPurchasesResponse error ：" + billingResult.getResponseCode());
                            PDLog.e("onQueryPurchasesResponse error ：" + billingResult.getDebugMessage());

                        }
                    }
                });

            }
        });
    }

    /**
     * Starts a purchase: stores the callback, the payload as mOrderId and the SKU for the purchase
     * listener, saves payload and SKU through GoogleSPUtils, then fetches SkuDetails for skuId of
     * billingType. The outcome arrives later in mPurchasesUpdatedListener, not through this
     * method.
     */
    @Override
    public void initiatePurchaseFlow(final Activity activity, final String skuId, final String billingType, final String developPayload, final GooglePayCallback googlePayCallback) {
        mGooglePayCallback = googlePayCallback;
        mOrderId = developPayload;
        mPaySku = skuId;

        /**
         * 存放订单支付数据
         * skuId
         * developPayload
         */

        GoogleSPUtils.setGoogleSP(activity, developPayload, skuId);

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                //执行了这个方法之后，后面就开始去谷歌支付啦
                List<String> skuList = new ArrayList<String>();
                skuList.add(skuId);
                getGoogleSkulist(skuList, billingType, new QuerySkuOldCallBack() {
                    @Override
                    public void onQuerySuccecss(List<SkuDetails> mSkuDetailsList) {
                        // An empty detail list means the store returned nothing for this SKU and
                        // type; failure is reported with an empty message and no flow is launched.
                        if (mSkuDetailsList.isEmpty()) {
                            PDLog.e("没有在google找到对应的商品信息");
                            mGooglePayCallback.onFailed(null, developPayload, "");
                        } else {
                            // An activity reference from which the billing flow will be launched.
                            SkuDetails skuDetails = mSkuDetailsList.get(0);
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid()).setObfuscatedProfileId(PDAppInfoUtils.getInstance().getPayUserInfo().getRoleId()).build();
                            // Launch the billing flow
                            mBillingClient.launchBillingFlow(activity, billingFlowParams);
                        }
                    }

                    @Override
                    public void onQuertFailed() {
                        mGooglePayCallback.onFailed(null, developPayload, "");
                    }
                });
            }
        });
    }

    /**
     * Any held purchase whose first SKU does not end in .ooap is verified and then consumed. An
     * .ooap purchase that is acknowledged and has a payload is re-verified; any other .ooap
     * purchase is handed by SKU to PDPayCallback.callBackOoapCallback. The list must be non-null.
     */
    private void onQueryPurchasesFinished(List<Purchase> list) {
        if (list.isEmpty()) {
            PDLog.d("onQueryPurchasesFinished success! purchaseList is empty,do nothing! ");
        } else {
            // Query purchases success
            for (Purchase purchase : list) {
                if (purchase.getSkus().get(0).endsWith(".ooap")) {
                    PDLog.d("查询OOAP商品,查询是否需要补单");
                    if (true == purchase.isAcknowledged() && !TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                        PDLog.d("发现已经掉单的OOAP商品,再去校验下");
                        doVerifyForServer(mContext, purchase);
                    } else {
                        PDLog.d("查询到OOAP商品:" + purchase.toString());

                        //调用游戏给的拉起商品的接口
                        PDPayCallback.callBackOoapCallback(purchase.getSkus().get(0));
                    }
                } else {
                    doVerifyForServer(mContext, purchase);
                }
            }
        }
    }

    //消耗配置
    private void doConsume(Purchase purchase) {

        // Consuming by purchase token lets the same INAPP item be bought again. The result is only
        // logged, so a failed consume leaves the purchase held and it can be returned again by a
        // later purchase query.
        if (purchase == null) {
            PDLog.d("doConsume purchase is null");
            return;
        }

        PDLog.d("开始消费：" + purchase.getPurchaseToken());
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                PDLog.d("onConsumeResponse ：" + s + billingResult);
                PDLog.d("token :" + s);
            }
        });
    }

    /**
     * An empty list fails the OOAP order. Otherwise every purchase whose first SKU ends in .ooap
     * and equals sku_id ignoring case goes to GoogleBillingHelper's doConsumeForServer, not this
     * class's, with the given orderId. If purchases exist but none match, no callback is made.
     */
    private void onConsumeOOAPPurchases(String sku_id, String orderId, List<Purchase> list) {
        if (list.isEmpty()) {
            PDLog.d("onQueryPurchasesFinished success! purchaseList is empty,do nothing! ");
            mGooglePayCallback.onFailed(null, orderId, "没有查到对应的OOAP商品");
        } else {
            for (Purchase purchase : list) {
                if (purchase.getSkus().get(0).endsWith(".ooap")) {
                    PDLog.d("查询OOAP商品,看是否需要支付");
                    if (purchase.getSkus().get(0).equalsIgnoreCase(sku_id)) {
                        PDLog.d("查询OOAP商品,需要支付OOAP");
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "914", mOrderId + "|" + purchase.getOriginalJson());
                        GoogleBillingHelper.getInstance().doConsumeForServer(mContext, purchase, orderId);
                    }
                }
            }
        }
    }


    /**
     * Recovery verification: sends the purchase to PDNewGooglePayRequest.ReceiptVerifyToBilling
     * with an empty order id. On success the item is consumed unless GoogleBillingKit.isSubOrder
     * reports its first SKU as a subscription; failures and exceptions are only logged as events,
     * and mGooglePayCallback is never called.
     */
    public void doVerifyForServer(Context context, final Purchase purchase) {
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "982", "");
            PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, context, "", new VerifyPurchase() {
                @Override
                public void onverifySuccess(final Purchase msg) {
                    PDLog.d("补单成功 ：" + msg.getOriginalJson());
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "983", msg.getSkus().get(0));

                    if (!GoogleBillingKit.isSubOrder(msg.getSkus().get(0))) {
                        //消耗配置
                        doConsume(msg);
                    }
                }

                @Override
                public void onverifyFailed(final Purchase purchase, String ErrorMsg) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "984", purchase.getOriginalJson() + "|" + ErrorMsg);

                }
            });
        } catch (Exception e) {
            PDLog.d("billing校验订单异常");
            PDLog.e(e);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "996", purchase.getOriginalJson() + "|" + e.toString());

        }
    }

    /**
     * Show a warning box.
     */
    private void showInfoDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        // Strings are looked up by resource name at runtime; if a name is absent, getIdentifier
        // returns 0 and getString throws Resources.NotFoundException, which doConsumeForServer
        // catches and reports as a failure.
        int id = context.getResources().getIdentifier("pd_sdk_google_order_isPending_warning_msg", "string", context.getPackageName());
        CharSequence message = context.getResources().getString(id);
        builder.setMessage(message);

        id = context.getResources().getIdentifier("pd_sdk_google_order_isPending_warning_confirm", "string", context.getPackageName());
        CharSequence textConfirm = context.getResources().getString(id);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mPendingAlertDialog != null) {
                    mPendingAlertDialog.dismiss();
                }
            }
        };
        builder.setPositiveButton(textConfirm, clickListener);
        mPendingAlertDialog = builder.create();
        // The back button can close the dialog but a touch outside cannot; the confirm button
        // dismisses it through mPendingAlertDialog.
        mPendingAlertDialog.setCanceledOnTouchOutside(false);
        mPendingAlertDialog.show();
    }

    //消耗配置
    public void doConsumeForServer(Context context, final Purchase purchase, final String orderId) {

        // Main path for the purchase just made. A PENDING purchase is not sent for verification: a
        // dialog is shown and the order is reported through onCancel.
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "985", orderId);
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                showInfoDialog(context);
                mGooglePayCallback.onCancel(purchase, mOrderId, "支付状态为pending,不在发送billing校验");
            } else {
                // Verification and event logs use the orderId argument, while the success and
                // failure callbacks report the mOrderId field, which holds the payload of the
                // latest initiatePurchaseFlow call.
                PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, context, orderId, new VerifyPurchase() {
                    @Override
                    public void onverifySuccess(final Purchase msg) {
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "999", orderId + "|" + msg.getSkus().get(0));

                        // Subscriptions are not consumed; everything else is consumed before
                        // success is reported, but the consume result is not awaited.
                        if (!GoogleBillingKit.isSubOrder(msg.getSkus().get(0))) {
                            //消耗配置
                            doConsume(msg);
                        }
                        if (mGooglePayCallback != null) {
                            mGooglePayCallback.onSuccess(msg, mOrderId, "支付成功");
                        }
                    }

                    @Override
                    public void onverifyFailed(final Purchase purchase, String ErrorMsg) {
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "986", orderId + "|" + purchase.getOriginalJson() + "|" + ErrorMsg);
                        if (mGooglePayCallback != null) {
                            mGooglePayCallback.onFailed(purchase, mOrderId, "支付失败");
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Any exception, including one thrown by showInfoDialog, ends as a failure callback
            // when a callback is set.
            PDLog.e(ex);
            if (mGooglePayCallback != null) {
                mGooglePayCallback.onFailed(purchase, mOrderId, "支付失败");
            }
        }
    }

    /**
     * Synchronous feature check; any response code other than OK counts as unsupported.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PDLog.d("areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Start a connection with Inapp Billing Service.
     *
     * @param executeOnSuccess to run if the response is successful
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Setup is asynchronous; executeOnSuccess runs inside onBillingSetupFinished only for OK,
        // and a failed setup drops it without any callback.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                PDLog.d("Setup finished. Response code: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Marks the client disconnected so the next executeServiceRequest reconnects
                // before running its request.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Runs the request now if connected; otherwise starts one reconnect and runs the request only
     * if that setup succeeds.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * When connected, the request is posted to the main looper after delayTime milliseconds, for
     * example 3000 from queryPurchases; when disconnected, it runs right after a successful
     * reconnect with no delay.
     */
    private void executeServiceRequest(final Runnable runnable, Long delayTime) {
        if (mIsServiceConnected) {
            Handler onMainThreadHandler = new Handler(Looper.getMainLooper());
            onMainThreadHandler.postDelayed(runnable, delayTime);
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

}
