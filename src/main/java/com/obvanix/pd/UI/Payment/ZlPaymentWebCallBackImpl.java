/*
 * Serves a web page where the user picks a payment method, and turns the page's JavaScript calls
 * into payment results. handleUrl builds the page address from a Base64, URL-encoded JSON order
 * plus the registered plugin keys. handleUI inflates the layout and finds the WebView, which
 * handleWebView then configures and exposes to scripts as "ZlPaymentWebCall". Page calls either
 * pass the order to the chosen plugin's doPay or report success, failure or cancel through
 * PDPayCallback, then finish the payment activity. handleUI must run before handleWebView, because
 * it sets mWebView and the mActivity that handleExit and the file choosers use.
 */
package com.obvanix.pd.UI.Payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDBase64Utils;
import com.obvanix.utils.PDUtils.PDGameInfoCacheUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCUnifiedWebViewInterface;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.config.PDPayItem;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 方法会在主线程和webview线程频繁切换
 */
public class ZlPaymentWebCallBackImpl implements PDUCUnifiedWebViewInterface {

    /**
     * Request codes that the two file-chooser paths pass to startActivityForResult; the results
     * come back through handleActivityResult.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Upload callbacks kept while a chooser is open: the single-Uri form from openFileChooser, the
     * Uri[] form from onShowFileChooser.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * Null until handleUI runs; handleExit finishes this activity and the choosers start from it.
     */
    private Activity mActivity = null; //Payment
    /**
     * Set from the constructor argument; this is the activity handed to a plugin's doPay.
     */
    private Activity mPaymentActivity = null;//游戏本身Activity
    private Context mContext = null;
    private View mView;
    private WebView mWebView;
    private PDPayItem mPdPayItem;
    /**
     * Keys become the paymentPlugins list in the URL, and every value receives activity results.
     */
    private Map<String, PDPayPluginInterface> mPDPayPluginInterfaceMaps;

    /**
     * Only stores references; no view is built until handleUI.
     */
    public ZlPaymentWebCallBackImpl(Activity activity,
                                    PDPayItem pdPayItem,
                                    Map<String, PDPayPluginInterface> pdPayPluginInterfaceMaps) {
        this.mPaymentActivity = activity;
        this.mPdPayItem = pdPayItem;
        this.mPDPayPluginInterfaceMaps = pdPayPluginInterfaceMaps;
    }


    /**
     * Example: with keys "a" and "b" the URL ends
     * "?action=page&data=<encoded>&paymentPlugins=a,b"; key order follows the map's iteration
     * order, and an empty map leaves paymentPlugins empty.
     */
    @Override
    public String handleUrl(Activity activity) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PDHttpContants.getPluginPayDomain(PDHttpContants.PAYMENT_PLUGIN_SELELCT_URL,
                PDAppInfoUtils.getInstance().getPDAppKey(),
                PDAppInfoUtils.getInstance().getPDExChannelId()
        ));
        stringBuilder.append("?action=");
        stringBuilder.append("page");
        stringBuilder.append("&data=");
        stringBuilder.append(getPayInfoData(mPdPayItem));

        StringBuffer stringBuffer = new StringBuffer();
        for (String key : mPDPayPluginInterfaceMaps.keySet()) {
            // A comma goes only before the second and later keys, so the list has no leading or
            // trailing comma.
            if (stringBuffer.length() != 0) {
                stringBuffer.append(",");
            }
            stringBuffer.append(key);
        }

        stringBuilder.append("&paymentPlugins=");
        stringBuilder.append(stringBuffer.toString());

        return stringBuilder.toString();
    }

    /**
     * Serializes the order, game and app details to JSON, Base64-encodes the bytes, then
     * URL-encodes the result; any exception is printed and the method returns "", so the URL then
     * carries an empty data value.
     */
    private String getPayInfoData(PDPayItem pdPayItem) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Milliseconds since the epoch, sent as a string.
            jsonObject.put("timestamp", Long.toString(System.currentTimeMillis()));
            jsonObject.put("appKey", PDAppInfoUtils.getInstance().getPDAppKey());
            jsonObject.put("productId", pdPayItem.getGoodsRegisterId());
            jsonObject.put("transactionId", pdPayItem.getCallbackInfo());
            jsonObject.put("promotionId", PDAppInfoUtils.getInstance().getPDChannelId());
            jsonObject.put("goodsId", pdPayItem.getGoodsId());
            jsonObject.put("propsName", pdPayItem.getGoodsName());
            // Any exception from the price conversion lands in the catch below.
            BigDecimal bigDecimal = new BigDecimal(pdPayItem.getGoodsPrice());
            // Rounds to a whole number, half up: 4.5 gives "5" and 4.49 gives "4".
            jsonObject.put("price", bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            jsonObject.put("customerId", PDGameInfoCacheUtils.getInstance().getGameUid());
            jsonObject.put("sign", pdPayItem.getServerSign());
            jsonObject.put("roleId", PDGameInfoCacheUtils.getInstance().getRoleId());
            jsonObject.put("serverId", PDGameInfoCacheUtils.getInstance().getServerId());
            jsonObject.put("isdebug", PDAppInfoUtils.getInstance().getPDDebugFlag());
            jsonObject.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
            String realPayInfoData = jsonObject.toString();
            byte[] hexPayInfoData = realPayInfoData.getBytes();
            String encodedHexPayInfoData = PDBase64Utils.encode(hexPayInfoData);
            // URL-encoding keeps the Base64 characters '+', '/' and '=' intact as a query value.
            String encodePayInfoData = URLEncoder.encode(encodedHexPayInfoData, "UTF-8");
            return encodePayInfoData;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public View handleUI(Activity activity) {
        this.mActivity = activity;
        // Resources are looked up by name with getIdentifier, so the host package must contain the
        // layout "pduc_unified_webview_activity" and the id "pduc_unified_webview".
        mContext = activity.getApplicationContext();

        mView = View.inflate(
                mContext, mContext.getResources().getIdentifier(
                        "pduc_unified_webview_activity", "layout",
                        mContext.getPackageName()), null);

        mWebView = (WebView) mView.findViewById(mContext.getResources()
                .getIdentifier("pduc_unified_webview", "id", mContext.getPackageName()));

        return mView;
    }

    @Override
    public WebView handleWebView(Activity activity) {
        // JavaScript must be on for the page and for the JSNotify bridge added below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // With no cache, each load goes to the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // sms links go to the system through ACTION_SENDTO, and returning true keeps the
                // WebView from loading them; other URLs are logged and left to the default
                // handling.
                if (url.startsWith("sms")) {
                    Uri smsToUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    ZlPaymentWebCallBackImpl.this.mActivity.startActivity(intent);
                    return true;
                }

                PDLog.d("bluepay url is :" + url);

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading on once a page finishes, if it was off.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });
        // Routes page file-upload requests to the image pickers defined below.
        mWebView.setWebChromeClient(ZlWebChromeClient);

        mWebView.freeMemory();
        // Page scripts call these methods by this name, e.g.
        // ZlPaymentWebCall.onCallPaymentSelected(plugin, params).
        mWebView.addJavascriptInterface(new JSNotify(), "ZlPaymentWebCall");
        return mWebView;
    }

    /**
     * Each bridge method ends by finishing the payment activity, directly or through
     * handleOnBackPressed.
     */
    public class JSNotify {
        @JavascriptInterface
        public void onCallPaymentSelected(String plugin, String extendparams) {
            // A null or empty key reports failure. Otherwise the plugin is looked up through
            // PDManager rather than the local map.
            if (plugin == null || plugin.length() < 1) {
                PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
            } else {
                PDPayPluginInterface pdPayPluginInterface = PDManager.getInstance().getPayPluginInInterface(plugin);
                if (pdPayPluginInterface == null) {
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                } else {
                    // The plugin receives the order and the page's extra parameters under these
                    // two keys, plus mPaymentActivity, because mActivity is finished right after.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("pdpayItem", mPdPayItem);
                    bundle.putSerializable("pdpayextendparams", extendparams);
                    pdPayPluginInterface.doPay(mPaymentActivity, bundle);
                }
            }

            // Runs on every branch, so the page closes whether a plugin was started or a failure
            // was reported.
            handleExit();
        }


        @JavascriptInterface
        public void onCallPaymentClose() {
            // Closing from the page counts as a cancel.
            handleOnBackPressed();
        }


        @JavascriptInterface
        public void onCallPaymentSuccess() {
            // handleSuccess ignores its argument.
            handleSuccess("");
            handleExit();
        }


        @JavascriptInterface
        public void onCallPaymentFail() {
            handleFailed();
            handleExit();
        }

    }

    /**
     * These handlers only report a result code; the callers pair them with handleExit.
     */
    @Override
    public void handleSuccess(String data) {

        PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
    }

    @Override
    public void handleCancel() {
        PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_CANCEL);
    }

    @Override
    public void handleFailed() {
        PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
    }

    /**
     * Back reports a cancel and then closes the page.
     */
    @Override
    public void handleOnBackPressed() {
        handleCancel();
        handleExit();
    }

    @Override
    public void handleExit() {
        // Guards calls made before handleUI has set the activity.
        if (mActivity != null) {
            mActivity.finish();
        }
    }


    /**
     * The openFileChooser overloads are the hooks that older WebView releases call before Android
     * 5.0; onShowFileChooser is the public callback from 5.0 onward.
     */
    public WebChromeClient ZlWebChromeClient = new WebChromeClient() {

        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }


        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);

        }


        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }


        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }


        // Returning true tells the WebView that this code owns filePathCallback for this request.
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            onenFileChooseImpleForAndroid(filePathCallback);
            return true;
        }


        // Keeps the callback and opens a chooser for openable image content under request code 1.
        private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        // Keeps the callback and wraps the image request in an explicit chooser titled "Image
        // Chooser", under request code 2.
        private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
            mUploadMessageForAndroid5 = filePathCallback;
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

            mActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
        }
    };

    /**
     * Nothing to prepare; the order data goes in through handleUrl.
     */
    @Override
    public void handleData(Activity activity) {

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent result) {
        // Forward the result to every registered payment plugin
        for (String key : mPDPayPluginInterfaceMaps.keySet()) {
            // Every plugin gets every request code, including the two chooser codes above,
            // together with mActivity.
            PDPayPluginInterface pdPayPluginInterface = mPDPayPluginInterfaceMaps.get(key);
            pdPayPluginInterface.onActivityResult(mActivity, requestCode, resultCode, result);
        }
    }
}
