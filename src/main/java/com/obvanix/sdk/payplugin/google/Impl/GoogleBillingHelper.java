/*
 * Singleton wrapper around the Play Billing client that prices a game's product list, launches
 * purchases, recovers purchases that were paid but never settled, and consumes one-time items once
 * a backend request has verified them. initGoogleBillingHelper must run first: it builds the
 * client with the shared mPurchasesUpdatedListener and connects it, and the later requests go
 * through executeServiceRequest, which runs them at once when connected or reconnects first.
 * Purchase results arrive in the listener, which routes each purchase by product id. The id saved
 * for the current order goes to doConsumeForServer, which verifies, consumes and reports to the
 * pay callback. Other ids, including acknowledged ".ooap" items with a payload, go to
 * doVerifyForServer, which verifies and consumes with event logs only. The current order id, sku
 * and pay callback are fields overwritten by each initiatePurchaseFlow or doPayOOAPP call, so only
 * the latest payment's callback is reachable.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GoogleBillingApi;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GoogleInitCallback;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.QuerySkuCallBack;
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
 * Implements GoogleBillingApi. The single shared instance comes from getInstance, so every caller
 * reads and writes the same connection flag, order fields and callbacks.
 */
public class GoogleBillingHelper implements GoogleBillingApi {
    /**
     * Built in initGoogleBillingHelper. Before that call it is unset, so every query, feature
     * check or launch here depends on init having run.
     */
    private BillingClient mBillingClient;
    /**
     * Context passed to init. The purchases listener, purchase recovery and the preference lookups
     * use it, and the pending-order dialog is built from it.
     */
    private Context mContext;
    /**
     * Set true only when setup finishes with OK and set back to false on disconnect. The
     * executeServiceRequest overloads read it to choose between running now and reconnecting.
     */
    private boolean mIsServiceConnected;
    /**
     * Developer payload of the purchase started last. It is passed to every pay callback and
     * appended to several event logs.
     */
    private String mOrderId;
    /**
     * Sku of the purchase started last. The ITEM_ALREADY_OWNED branch uses it to search purchase
     * history for that item.
     */
    private String mPaySku;
    /**
     * The game's product list as parsed JSON. getGoogleProductList writes price fields into its
     * objects in place and returns the array's text.
     */
    private JSONArray mPorductJsonArry;
    /**
     * Kept in a field so the dialog's own confirm button can dismiss it.
     */
    private AlertDialog mPendingAlertDialog;
    /**
     * Receives the outcome of the latest getGoogleProductList call. It is overwritten per call, so
     * two overlapping requests both answer the later caller.
     */
    private PDPayProductListCallback mPDPayProductListCallback;
    /**
     * Pay callback of the latest initiatePurchaseFlow or doPayOOAPP. The listener and the
     * verification callbacks null-check it before use.
     */
    private GooglePayCallback mGooglePayCallback;
    private List<PurchaseHistoryRecord> mPurchaseHistoryRecords;
    /**
     * One-time (INAPP) products rebuilt by makeGoogleProductList. This is the list
     * getGoogleProductList queries for prices.
     */
    private List<QueryProductDetailsParams.Product> mBillingIpaSkusList = new ArrayList<>();
    private List<QueryProductDetailsParams.Product> mBillingSubSkusList = new ArrayList<>();
    /**
     * Replaced by each product-details response in getGoogleProductList, before the response code
     * is checked.
     */
    private List<ProductDetails> mproductDetailsList = new ArrayList<>();
    /**
     * Rebuilt by each successful checkGoogleSkuDetail and handed to the launch step as the
     * single-item list the billing flow needs.
     */
    private List<BillingFlowParams.ProductDetailsParams> mproductDetailsParamsList = new ArrayList<>();

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final GoogleBillingHelper ourInstance = new GoogleBillingHelper();

    public static GoogleBillingHelper getInstance() {
        return ourInstance;
    }

    /**
     * Private so getInstance's instance is the only one.
     */
    private GoogleBillingHelper() {
    }

    /**
     * Receives every purchase result from the billing client, both from launchBillingFlow and from
     * purchases the store pushes later. It decides per purchase whether to settle it as the
     * current order or as a recovered one.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    PDLog.d("onPurchasesUpdated :" + billingResult.getResponseCode());
                    // Every non-OK code, including USER_CANCELED, is logged as event 997 with the
                    // code and current order id before the branches below handle it.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        PDLog.e("上报sdk的错误返回信息");
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "997", billingResult.getResponseCode() + "|" + mOrderId);
                    }
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // An OK result with a null list falls through silently, and no callback is
                        // made in that case.
                        if (purchases != null) {
                            if (purchases.isEmpty()) {
                                PDLog.e("List<Purchase> is empty!");
                                if (mGooglePayCallback != null) {
                                    mGooglePayCallback.onFailed(null, mOrderId, "List<Purchase> is empty!");
                                }
                            } else {
                                for (Purchase purchase : purchases) {
                                    String productId = getProductIDFormPurchase(purchase);
                                    // The purchase matches the register id kept in preferences,
                                    // which initiatePurchaseFlow stores through setGoogleSP. It is
                                    // settled as the new order using the order id from
                                    // preferences, not from mOrderId.
                                    if (productId.equals(GoogleSPUtils.getGoogleRegisterID(mContext))) { // 表示不是补单,是刚支付的订单
                                        doConsumeForServer(mContext, purchase, GoogleSPUtils.getPDSDKOrderID(mContext));
                                    } else if (productId.endsWith(".ooap")) { // 表示是 ooap的商品
                                        PDLog.d("查询OOAP商品,查询是否需要补单");
                                        // 判断OOAP 是否有有效的数据(已确认且带有开发者附加信息)
                                        boolean isTrue = purchase.isAcknowledged() && !TextUtils.isEmpty(purchase.getDeveloperPayload());

                                        if (!isTrue) {
                                            PDLog.e("onPurchasesUpdated 查到对应OOAP票据,但是没有验证过，不进行任何处理");
                                        } else {
                                            // 如果已经确认过了就进入补单的逻辑
                                            PDLog.e("查询到补单票据,进行补单操作");
                                            doVerifyForServer(mContext, purchase);
                                        }
                                    } else {
                                        PDLog.e("查询到补单票据,进行补单操作");
                                        doVerifyForServer(mContext, purchase);
                                    }
                                }
                            }
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // Handle an error caused by a user cancelling the purchase flow.
                        PDLog.d("user cancel pay");
                        if (mGooglePayCallback != null) {
                            mGooglePayCallback.onCancel(null, mOrderId, "user cancel pay");
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        // 已经拥有该商品,去历史记录中找到票据重新校验
                        if(mPaySku!=null){
                            queryHistoryPurchases(mContext,mPaySku);
                        }
                        if (mGooglePayCallback != null) {
                            mGooglePayCallback.onFailed(null, mOrderId, "ITEM_ALREADY_OWNED");
                        }
                    } else {
                        // Handle any other error codes.
                        PDLog.d("user pay failed ");
                        if (mGooglePayCallback != null) {
                            mGooglePayCallback.onFailed(null, mOrderId, "user pay failed ");
                        }
                    }
                }
            };


    @Override
    public void getGoogleProductList(String JsonData, PDPayProductListCallback callback) {
        List<String> registerGoodsList = new ArrayList<>();
        mPDPayProductListCallback = callback;
        try {
            mPorductJsonArry = new JSONArray(JsonData);
            // 制作查询列表
            for (int i = 0; i < mPorductJsonArry.length(); i++) {
                // optJSONObject yields null for a non-object element. The following optString then
                // throws, which the generic catch turns into the "其他错误" failure.
                JSONObject subJsonObj = mPorductJsonArry.optJSONObject(i);
                String registerId = subJsonObj.optString("goods_register_id");
                // Entries without a register id stay in the returned array but are never queried,
                // so they get no price fields.
                if (!TextUtils.isEmpty(registerId)) {
                    PDLog.d("register list add ：" + registerId);
                    registerGoodsList.add(registerId);
                }
            }
            // Splits ids into subscription and one-time lists. Only the one-time list is sent in
            // the query below.
            makeGoogleProductList(registerGoodsList);
            // 根据查询列表查询产品
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(mBillingIpaSkusList)
                            .build();
            // Called on the client directly rather than through executeServiceRequest, so the
            // client must already be connected by initGoogleBillingHelper.
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            // Stored before the response code is checked, so the field holds
                            // whatever the latest response carried, including a failed one.
                            mproductDetailsList = productDetailsList;

                            // check billingResult
                            // process returned productDetailsList
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // 将查询到的价格和货币类型填入商品列表
                                try {
                                    // Every JSON entry is compared with every returned product,
                                    // case-insensitively. An entry whose id Google did not return
                                    // keeps its original fields unchanged.
                                    for (int i = 0; i < mPorductJsonArry.length(); i++) {
                                        JSONObject subJsonObj = mPorductJsonArry.optJSONObject(i);
                                        String registerId = subJsonObj.optString("goods_register_id");
                                        for (ProductDetails productDetails : mproductDetailsList) {
                                            if (productDetails.getProductId().equalsIgnoreCase(registerId)) {
                                                PDLog.d("找到需要处理对应的registerID ："+ registerId);
                                                // priceAmountMicros is the price times one million,
                                                // for example 1,990,000 for 1.99.
                                                // GoogleBillingKit.getDisPlayAmount formats it, and
                                                // the currency code goes into a separate field.
                                                subJsonObj.put("goods_dis_price", GoogleBillingKit.getDisPlayAmount(Long.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()))); // 金额
                                                subJsonObj.put("goods_dis_currency", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode()); // 格式
                                            }
                                        }
                                    }

                                    // toString(1) pretty-prints for the log only. The callback
                                    // below receives the compact form.
                                    PDLog.d("处理完的商品列表为 ："+mPorductJsonArry.toString(1));
                                    mPDPayProductListCallback.onProductListSuccess("google商品列表处理成功", mPorductJsonArry.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析失败");
                                } catch (Exception e){
                                    e.printStackTrace();
                                    mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析其他");
                                }
                            } else {
                                PDLog.e("获取商品信息 billingResult failed code： "+ billingResult.getResponseCode());
                                PDLog.e("获取商品信息 billingResult failed msg ： "+ billingResult.getDebugMessage());
                                mPDPayProductListCallback.onProductListFailed("查询 inapp返回失败");
                            }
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
     * Clears both lists first, so repeated calls do not accumulate ids. Each id goes to SUBS or
     * INAPP according to GoogleBillingKit.isSubOrder.
     */
    private void makeGoogleProductList(List<String> register_id_list) {
        mBillingSubSkusList.clear();
        mBillingIpaSkusList.clear();
        // 先过滤掉sub的订阅订单
        for (String productid : register_id_list) {
            if (GoogleBillingKit.isSubOrder(productid)) {
                QueryProductDetailsParams.Product productDetails = QueryProductDetailsParams.Product.newBuilder().setProductId(productid).setProductType(BillingClient.ProductType.SUBS).build();
                mBillingSubSkusList.add(productDetails);
            } else {
                QueryProductDetailsParams.Product productDetails = QueryProductDetailsParams.Product.newBuilder().setProductId(productid).setProductType(BillingClient.ProductType.INAPP).build();
                mBillingIpaSkusList.add(productDetails);
            }
        }
    }

    /**
     * Queries details for one product under the type isSubOrder picks, and on success passes a
     * one-element ProductDetailsParams list to callBack. An error code, an empty result or any
     * thrown exception ends in onQuertFailed.
     */
    private void checkGoogleSkuDetail(final String product_id, final QuerySkuCallBack callBack) {
        QueryProductDetailsParams.Product product;

        if (GoogleBillingKit.isSubOrder(product_id)) {
            product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product_id)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
        } else {
            product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product_id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(product);
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        try {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                PDLog.e(" onProductDetailsResponse error!");
                                PDLog.e(" onProductDetailsResponse code :" + billingResult.getResponseCode());
                                PDLog.e(" onProductDetailsResponse msg :" + billingResult.getDebugMessage());
                                callBack.onQuertFailed();
                            } else {
                                // An OK response with no details means the id is not available for
                                // that product type, for example an id queried as INAPP that
                                // exists only as a subscription.
                                if (productDetailsList.isEmpty()) {
                                    PDLog.e("productDetailsList is null");
                                    PDLog.e("check ProductID is not able :" + product_id);
                                    callBack.onQuertFailed();
                                } else {
                                    ProductDetails productDetails = productDetailsList.get(0);
                                    String offerToken = "";
                                    // Only subscriptions return offer details. The first offer's
                                    // token is used, and one-time products leave the token empty.
                                    if (productDetails.getSubscriptionOfferDetails() != null) {
                                        offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                                    }
                                    // A fresh list per call, so params from an earlier sku never
                                    // reach the next billing flow.
                                    mproductDetailsParamsList = new ArrayList<>();
                                    PDLog.d("check ProductID isable! :" + product_id);

                                    // 订阅商品需要带上 offerToken
                                    BillingFlowParams.ProductDetailsParams productDetailsParams;
                                    // Subscriptions must carry an offer token to launch, while
                                    // one-time products are built without one.
                                    if (TextUtils.isEmpty(offerToken)) {
                                        productDetailsParams =
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build();
                                    } else {
                                        productDetailsParams =
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .setOfferToken(offerToken)
                                                        .build();
                                    }

                                    mproductDetailsParamsList.add(productDetailsParams);
                                    callBack.onQuerySuccecss(mproductDetailsParamsList);
                                }
                            }
                        } catch (Exception e) {
                            PDLog.e(e);
                            callBack.onQuertFailed();
                        }
                    }
                }
        );
    }

    /**
     * Stores the context, builds the client with pending purchases enabled and the shared
     * purchases listener, then connects. callback.onSuccess runs only after an OK setup. A setup
     * that finishes with another code never calls it.
     */
    public void initGoogleBillingHelper(Context context, final GoogleInitCallback callback) {
        try {
            PDLog.d("Creating Billing client.");
            mContext = context;
            mBillingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(mPurchasesUpdatedListener)
                    .build();
            PDLog.d("Starting setup.");
            // The runnable is executed by startServiceConnection only on an OK setup result, and
            // it then logs event 980.
            startServiceConnection(new Runnable() {
                public void run() {
                    PDLog.d("Setup successful. Querying inventory.");
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "980", "");
                    callback.onSuccess();
                }
            });
        } catch (Exception e) {
            // An exception while building or connecting still calls onSuccess, and then logs event
            // 981.
            callback.onSuccess();
            e.printStackTrace();
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "981", "");
        }
    }

    @Override
    public void queryPurchases(Boolean isImm) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is scheduled, so with the delayed
                // variant the user info has 3 seconds to be filled in.
                if (TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid()) || TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getServerId())) {
                    PDLog.e("没有找到对应的玩家数据，不进行补单逻辑");
                    return;
                }
                long time = System.currentTimeMillis();
                PDLog.i("Querying sub purchases starting");

                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    mBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult,
                                                                     List<Purchase> productDetailsList){
                                    PDLog.i("Querying sub purchases get onQueryPurchasesResponse !");
                                    HandlePurchasesResponse(billingResult, productDetailsList, BillingClient.ProductType.SUBS);
                                }
                            }
                    );
                }

                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult,
                                                                 List<Purchase> productDetailsList) {
                                PDLog.i("Querying INAPP purchases get onQueryPurchasesResponse !");
                                HandlePurchasesResponse(billingResult, productDetailsList, BillingClient.ProductType.INAPP);
                            }
                        }
                );


            }
        };

        // isImm is a Boolean and is unboxed here, so a null argument throws NullPointerException.
        if (isImm) {
            executeServiceRequest(queryToExecute);
        } else {
            // The 3000 ms delay applies only when already connected. When disconnected, the query
            // runs right after the reconnect succeeds, without the delay.
            executeServiceRequest(queryToExecute, 3000L);
        }

    }

    /**
     * Handles one queryPurchasesAsync result. An acknowledged ".ooap" purchase with a payload is
     * re-verified, while other ".ooap" purchases are reported to the game through
     * PDPayCallback.callBackOoapCallback. Every non-".ooap" purchase is re-verified. Non-OK
     * results are only logged.
     */
    public void HandlePurchasesResponse(BillingResult billingResult,
                                        List<Purchase> list,
                                        String ProductType) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            //sdk query purchases
            PDLog.d("onQueryPurchasesResponse success ...");
            // The list is used without a null check, so this relies on the billing library
            // supplying a list with an OK code.
            for (Purchase purchase : list) {
                PDLog.d("print purchase info :" + purchase.getOriginalJson());
                if (getProductIDFormPurchase(purchase).endsWith(".ooap")) { // 表示是 ooap的商品
                    PDLog.d("查询OOAP商品,查询是否需要补单");
                    // 判断OOAP 是否有确认过的
                    boolean isTrue = purchase.isAcknowledged() && !TextUtils.isEmpty(purchase.getDeveloperPayload());

                    // 如果已经确认过了就再去校验
                    if (isTrue) {
                        PDLog.d("发现已经掉单的OOAP商品,再去校验下");
                        doVerifyForServer(mContext, purchase);
                    } else {
                        PDLog.d("查询到OOAP商品:" + purchase.toString());
                        // Unlike the purchases listener, which ignores an unacknowledged ".ooap"
                        // purchase, this path passes its product id to the game.
                        PDPayCallback.callBackOoapCallback(getProductIDFormPurchase(purchase));
                    }
                } else {
                    doVerifyForServer(mContext, purchase);
                }
            }
        } else {
            PDLog.e("onQueryPurchasesResponse failed !");
            PDLog.e("onQueryPurchasesResponse code : " + billingResult.getResponseCode());
            PDLog.e("onQueryPurchasesResponse msg : " + billingResult.getDebugMessage());
        }


    }

    /**
     * Searches one-time purchase history for records whose first product id equals check_sku
     * exactly, with case mattering here, and re-verifies every match. It runs through
     * executeServiceRequest, so it reconnects first if needed.
     */
    public void queryHistoryPurchases(final Context context, final String check_sku) {
        // 查询购买历史以获得对应的json数据
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                                  List<PurchaseHistoryRecord> purchasesList) {
                                // A non-OK code or a null list ends the search with no log and no
                                // callback.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && purchasesList != null) {
                                    for (PurchaseHistoryRecord purchase : purchasesList) {
                                        String sku0 = getProductIDFormPurchaseHistoryRecord(purchase);
                                        if (sku0.equals(check_sku)) {
                                            // 将对应的注册购买历史判断是否和本次订单一致,一致,则直接将数据转发给后台
                                            PDLog.d("找到这个票据的历史状态");
                                            try {
                                                // History records carry the original JSON and
                                                // signature, which are enough to rebuild a Purchase
                                                // for the verification request. Malformed JSON is
                                                // caught below and only logged.
                                                Purchase purchases = new Purchase(purchase.getOriginalJson(), purchase.getSignature());
                                                doVerifyForServer(context, purchases);
                                                // Logs event 998 right after the asynchronous
                                                // verification is started, not after it finishes.
                                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "998", purchase.getOriginalJson()+"|"+mOrderId);
                                            } catch (Exception e) {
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


    @Override
    public void doPayOOAPP(final String skuid, final String mOrderID, final GooglePayCallback googlePayCallback) {
        // Replaces the stored pay callback before the asynchronous query, so the results of
        // onConsumeOOAPPurchases reach this caller.
        this.mGooglePayCallback = googlePayCallback;
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"913",mOrderId+"|"+skuid);
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Lists the one-time purchases the store still holds. The ".ooap" item to settle
                // is picked from them by skuid, and the order id travels with the call rather than
                // through mOrderId.
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult,
                                                                 List<Purchase> list) {
                                PDLog.i("Querying OOAP purchases get onQueryPurchasesResponse !");
                                onConsumeOOAPPurchases(billingResult, list, skuid, mOrderID);
                            }
                        }
                );
            }
        });

    }


    /*----------------------------发起支付-----------------------------*/

    @Override
    public void initiatePurchaseFlow(final Activity activity,
                                     final String skuId,
                                     final String billingType,
                                     final String developPayload,
                                     final GooglePayCallback googlePayCallback) {
        // State is stored before any check so the failure callbacks and the purchases listener can
        // report the order id. The sku and payload are also persisted through setGoogleSP, and the
        // listener's preference lookups read them back when the result arrives.
        this.mGooglePayCallback = googlePayCallback;
        mOrderId = developPayload;
        mPaySku = skuId;
        GoogleSPUtils.setGoogleSP(activity, developPayload, skuId);
        // An unsupported product-details feature fails synchronously, after
        // areProductDetailsSupported has shown a toast with the debug message.
        if (!areProductDetailsSupported()) {
            if (mGooglePayCallback != null) {
                mGooglePayCallback.onFailed(null, mOrderId, "getProduct support error");
            }
            return;
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Product details must be fetched first because BillingFlowParams needs a
                // ProductDetails object, not just the sku string.
                checkGoogleSkuDetail(skuId, new QuerySkuCallBack() {
                    @Override
                    public void onQuerySuccecss(List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList) {
                        // Launch the billing flow
                        // Set the parameter for the billing flow.
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setObfuscatedAccountId(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid())
                                .setObfuscatedProfileId(PDAppInfoUtils.getInstance().getPayUserInfo().getRoleId())
                                .build();

                        // The user's choice comes back through mPurchasesUpdatedListener, not
                        // through this call.
                        mBillingClient.launchBillingFlow(activity, billingFlowParams);
                    }

                    @Override
                    public void onQuertFailed() {
                        PDLog.e("checkGoogleSkuDetail failed ,check productid is able to Pay productid[:" + skuId + "]");
                        if (mGooglePayCallback != null) {
                            mGooglePayCallback.onFailed(null, mOrderId, "checkGoogleSkuDetail failed");
                        }
                    }
                });
            }
        });
    }

    /**
     * Consumes by purchase token so a one-time item can be bought again. The outcome is only
     * logged, so a failed consume leaves the purchase in the store, where a later queryPurchases
     * pass meets it again.
     */
    private void doConsume(final Purchase purchase) {
        if (purchase == null) {
            PDLog.d("doConsume purchase is null");
            return;
        }
        PDLog.d("开始消费："+purchase.getPurchaseToken());
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                PDLog.d("onConsumeResponse ："+ s +billingResult);
                PDLog.d("token :"+s);
            }
        });
    }

    /**
     * Settles ".ooap" purchases whose id equals sku_id, ignoring case, by verifying and consuming
     * each with orderId. A non-OK result is only logged. An empty list reports onFailed. A
     * non-empty list with no matching id ends with no callback.
     */
    private void onConsumeOOAPPurchases(final BillingResult billingResult,
                                        final List<Purchase> purchaseList,
                                        final String sku_id,
                                        final String orderId) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PDLog.e("onConsumeOOAPPurchases error ："+billingResult.getResponseCode());
            PDLog.e("onConsumeOOAPPurchases error ："+billingResult.getDebugMessage());
        } else {
            if (purchaseList.isEmpty()) {
                PDLog.d("onConsumeOOAPPurchases success! purchaseList is empty,do nothing! ");
                mGooglePayCallback.onFailed(null, orderId, "没有查到对应的OOAP商品");
            } else {
                for (Purchase purchase : purchaseList) {
                    if (getProductIDFormPurchase(purchase).endsWith(".ooap")) {
                        PDLog.d("查询OOAP商品,看是否需要支付");
                        if(getProductIDFormPurchase(purchase).equalsIgnoreCase(sku_id)){
                            PDLog.d("查询OOAP商品,需要支付OOAP");
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"914",mOrderId+"|"+purchase.getOriginalJson());
                            // Goes through getInstance(), which is this same singleton, so it
                            // shares mGooglePayCallback with the rest of the class.
                            getInstance().doConsumeForServer(mContext, purchase, orderId);
                        }
                    }
                }
            }
        }
    }

    //补单
    public void doVerifyForServer(Context context, final Purchase purchase) {
        // Re-verifies a recovered purchase with an empty order id. On success it consumes the
        // purchase unless it is a subscription. Every outcome goes to event logs (982, 983, 984,
        // 996) and none of them reaches the pay callback.
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"982","");
            PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, context, "", new VerifyPurchase() {
                @Override
                public void onverifySuccess(final Purchase purchase) {
                    // 校验通过
                    PDLog.d("补单成功 ："+purchase.getOriginalJson());
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"983", purchase.getOriginalJson());
                    // 消耗票据
                    if (!GoogleBillingKit.isSubOrder(getProductIDFormPurchase(purchase))) {
                        doConsume(purchase);
                    }

                }

                @Override
                public void onverifyFailed(final Purchase purchase, String ErrorMsg) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"984", purchase.getOriginalJson()+"|"+ErrorMsg);
                }
            });
        } catch (Exception e) {
            PDLog.d("billing校验订单异常");
            PDLog.e(e);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"996",purchase.getOriginalJson()+"|"+e.toString());
        }
    }

    //支付时消耗
    public void doConsumeForServer(Context context, final Purchase purchase, final String orderId) {
        // Settles the purchase for a live order. A pending purchase shows a notice and reports
        // onCancel without verifying. Otherwise the backend verifies it with orderId, and the
        // purchase is consumed (unless a subscription) and reported with onSuccess, or reported
        // with onFailed.
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"985", orderId);

            // A pending payment is not yet charged, so it is not sent for verification.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // The dialog is shown before onCancel. If showInfoDialog throws, the catch below
                // reports onFailed instead of onCancel.
                showInfoDialog(context);
                mGooglePayCallback.onCancel(purchase, mOrderId, "支付状态为pending,不在发送billing校验");
                return;
            }

            PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, context, orderId, new VerifyPurchase() {
                @Override
                public void onverifySuccess(final Purchase purchase) {
                    // 校验通过
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"999", orderId+"|"+purchase.toString());
                    // 消耗票据,订阅商品不消耗
                    if (!GoogleBillingKit.isSubOrder(getProductIDFormPurchase(purchase))) {
                        // Consumed before onSuccess is sent. The consume finishes asynchronously,
                        // and its result is not awaited.
                        doConsume(purchase);
                    }
                    if (mGooglePayCallback != null) {
                        mGooglePayCallback.onSuccess(purchase, mOrderId, "支付成功");
                    }

                }

                @Override
                public void onverifyFailed(Purchase purchase, String ErrorMsg) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"986",orderId+"|"+purchase.getOriginalJson()+"|"+ErrorMsg);
                    if (mGooglePayCallback != null) {
                        mGooglePayCallback.onFailed(purchase, mOrderId, "支付失败");
                    }
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            if (mGooglePayCallback != null) {
                mGooglePayCallback.onFailed(purchase, mOrderId, "支付失败");
            }
        }
    }


    /*------------------------------ Helper ----------------------------*/
    public String getProductIDFormPurchase(Purchase purchase) {
        // Returns the first product id of the purchase. Purchases with several products are routed
        // by that first id alone.
        List<String> products = purchase.getProducts();
        if (products.isEmpty()) {
            PDLog.e("Purchase productid is null ："+purchase.getOriginalJson());
        }

        String product_id = products.get(0);
        PDLog.d("Purchase get Productid:"+product_id);

        return product_id;
    }

    /**
     * The same first-id lookup for history records, used by queryHistoryPurchases to match the
     * sku.
     */
    public String getProductIDFormPurchaseHistoryRecord(PurchaseHistoryRecord purchase) {
        List<String> products = purchase.getProducts();
        if (products.isEmpty()) {
            PDLog.e("Purchase productid is null ："+purchase.getOriginalJson());
        }

        String product_id = products.get(0);
        PDLog.d("Purchase get Productid:"+product_id);

        return product_id;
    }

    /**
     * Looks up the pending-order message and button text by resource name at runtime. A missing
     * name gives identifier 0, and getString then throws Resources.NotFoundException to the
     * caller.
     */
    private void showInfoDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);

        int stringId = context.getResources().getIdentifier("pd_sdk_google_order_isPending_warning_msg", "string", context.getPackageName());
        builder.setMessage(context.getResources().getString(stringId));

        stringId = context.getResources().getIdentifier("pd_sdk_google_order_isPending_warning_confirm", "string", context.getPackageName());
        builder.setPositiveButton(context.getResources().getString(stringId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The click listener dismisses through the field, which holds the dialog
                        // created just below by the time a click can happen.
                        if (mPendingAlertDialog != null) {
                            mPendingAlertDialog.dismiss();
                        }
                    }
                });

        mPendingAlertDialog = builder.create();
        // Touching outside the dialog does not close it, but setCancelable(true) still lets the
        // back button close it.
        mPendingAlertDialog.setCanceledOnTouchOutside(false);
        mPendingAlertDialog.show();
    }

    /**
     * A synchronous feature check on the current client. Any code other than OK, including a
     * disconnected client, counts as unsupported.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult =
                mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PDLog.d("areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * The same check for product details. A failure also shows a toast with the library's debug
     * message, built from mContext.
     */
    public boolean areProductDetailsSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PDLog.d("areProductDetailsSupported() got an error response: " + billingResult.getResponseCode());
            Toast.makeText(mContext, billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
        }
        return billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ? false:true;
    }


    /**
     * Connects the client and, only on an OK setup, marks it connected and runs executeOnSuccess.
     * Any other setup code leaves the flag unchanged and drops the runnable, so the queued request
     * is never run and its caller gets no callback.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                PDLog.d("Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        // 仅在连接成功时执行
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect before running
                // its request.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Runs the request on the calling thread when connected. Otherwise the request is passed to
     * startServiceConnection, which runs it in the setup callback once the connection succeeds.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    private void executeServiceRequest(Runnable runnable, Long timeMS) {
        if (mIsServiceConnected) {
            // Posts to the main looper, so the delayed request runs on the main thread whichever
            // thread called queryPurchases.
            new Handler(Looper.getMainLooper()).postDelayed(runnable, timeMS);
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }
}
