/*
 * Builds and hosts a signed web page inside an activity. handleUI inflates the layout and finds
 * the WebView, handleWebView configures it and exposes a JavaScript bridge, and handleUrl produces
 * the address to load. handleUrl packs the current game info with device, locale and app data into
 * an alphabetically sorted query string, then appends an MD5 signature computed from the same info
 * and timestamp. The page answers through the bridge named pdActv, whose commit and cancel calls
 * finish the activity. Load progress toggles the refresh button, and file requests from the page
 * open an image picker.
 */
package com.obvanix.pd.UI.Base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCUnifiedWebContants;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCUnifiedWebViewInterface;
import com.obvanix.utils.config.PDHttpContants;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class UserDefinedWebviewBaseImpl implements PDUCUnifiedWebViewInterface {

    /**
     * 与js交互的类，以"pdActv"注入页面，js的函数名需保持一致
     */
    public class JSNotify {

        /**
         * Runs on a WebView background thread, not the main thread. handleSuccess is a no-op hook
         * here that a subclass can override, so the visible effect is finishing the activity.
         */
        @JavascriptInterface
        public void commit() {
            handleSuccess("");
            handleExit();
        }

        @JavascriptInterface
        public void commit(String arg) {
            // The page's argument goes to handleSuccess unchanged; the no-argument form passes an
            // empty string instead.
            handleSuccess(arg);
            handleExit();
        }

        @JavascriptInterface
        public void cancel() {
            // The order matters: the cancel hook runs before the activity is finished.
            handleCancel();
            handleExit();
        }

        /**
         * 用外部应用打开网页
         */
        @JavascriptInterface
        public void webopen(String arg) {
            Intent intent = new Intent();
            PDLog.d("webopen is :" + arg);
            // A string without a protocol, such as "abc", or a null argument makes the URL
            // constructor throw, so nothing opens and only an error is logged. A missing handler
            // for the VIEW intent is caught the same way.
            try {
                // 校验是否为合法的URL
                new URL(arg);
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(arg);
                intent.setData(content_url);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                PDLog.e("webopen url is not url");
            }
        }

    }

    private PDGanmeInfo mGameInifo;

    private Activity mActivity = null;
    private Context mContext = null;
    // 请求url
    private String mURL = "";
    private String mTitle;

    /**
     * Main-thread handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 标题栏的flag
    private int mtitleflag;
    // 请求时间戳
    private Long mTime;
    /** 标记接口是否已经回调 */
    private boolean canCallback_flag = true;
    private String sign_key = "YOUR_SIGN_KEY";
    // 是否必须全屏的flag
    private int mfullscreenflag;
    private TextView mBack2Game_et, mtitle_tv;
    private ImageView mBackImageView, mExitImageView;
    private View mView;
    private LinearLayout mWebviewHeader;
    private LinearLayout mWebLineBar;
    // 刷新
    private ImageView mRefash_iv;
    private TextView mLoadingTextView;
    // webView定义
    private WebView mWebView;
    private FrameLayout mFrameLayout;

    private String mCustomparams;
    private String mAction;
    // webview的父布局
    private RelativeLayout mMainRelativeLayout;
    // loading页面
    private LinearLayout mWebviewLoading;
    private boolean isLineBarShow = true;

    /**
     * Request codes given to startActivityForResult: 1 for the single-Uri chooser path and 2 for
     * the Uri-array path.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    @SuppressWarnings("unused")
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * action and customparams both go into the query string, and action also feeds the signature.
     */
    public UserDefinedWebviewBaseImpl(Activity activity, String action, String customparams) {
        mActivity = activity;
        mAction = action;
        mCustomparams = customparams;
    }

    @Override
    public String handleUrl(Activity activity) {
        // The TreeMap keeps keys in alphabetical order, so the query string always comes out as
        // action, appkey, balance, channelId and so on, whatever the insertion order.
        String url = PDHttpContants.getBaseUserWebUrl() + "/html/dispatch/list.html";
        StringBuilder urlString = new StringBuilder(url);

        SortedMap<String, Object> param = new TreeMap<String, Object>();

        mGameInifo = PDManager.getInstance().getPdGameInfo();
        // The timestamp is kept in a field because getMd5Key must hash the same value that is sent
        // as "t".
        mTime = System.currentTimeMillis();
        String country = LangueManager.getSysCountry(mActivity);
        String langue = LangueManager.getSDKLangue(mActivity);
        try {
            param.put("action", PDUCUnifiedWebContants.checkEmpty(mAction));
            param.put("token", PDUCUnifiedWebContants.checkEmpty(mGameInifo.getToken()));
            param.put("balance", mGameInifo.getBalance());
            param.put("channelId", PDUCUnifiedWebContants.checkEmpty(mGameInifo.getChannelId()));
            param.put("device", SystemUtils.getDeviceId(mActivity));
            // Free-text fields are URL-encoded twice, so a space becomes "%2B" rather than "+",
            // and the page must decode them twice.
            param.put("rolename", URLEncoder.encode(URLEncoder.encode(
                    PDUCUnifiedWebContants.checkEmpty(mGameInifo.getRolename()), "UTF-8"), "UTF-8"));
            param.put("userid", PDUCUnifiedWebContants.checkEmpty(mGameInifo.getGameUid()));
            param.put("roleid", PDUCUnifiedWebContants.checkEmpty(mGameInifo.getRoleId()));
            param.put("rolelevel", PDUCUnifiedWebContants.checkEmpty(mGameInifo.getRoleLevel()));
            param.put("serverid", PDUCUnifiedWebContants.checkEmpty(mGameInifo.getServerId()));
            param.put("servername", URLEncoder.encode(URLEncoder.encode(
                    PDUCUnifiedWebContants.checkEmpty(mGameInifo.getServerName()), "UTF-8"), "UTF-8"));
            param.put("viplevel", mGameInifo.getVipLevel());
            param.put("partyname", URLEncoder.encode(URLEncoder.encode(
                    PDUCUnifiedWebContants.checkEmpty(mGameInifo.getPartyName()), "UTF-8"), "UTF-8"));
            param.put("customparams", URLEncoder.encode(
                    URLEncoder.encode(PDUCUnifiedWebContants.checkEmpty(mCustomparams), "UTF-8"), "UTF-8"));
            param.put("country", URLEncoder.encode(
                    URLEncoder.encode(PDUCUnifiedWebContants.checkEmpty(country), "UTF-8"), "UTF-8"));
            param.put("lang", URLEncoder.encode(
                    URLEncoder.encode(PDUCUnifiedWebContants.checkEmpty(langue), "UTF-8"), "UTF-8"));
            param.put("t", mTime);
            param.put("appkey", PDAppInfoUtils.getInstance().getPDAppKey());
            // ecid is only included when an extra channel id is set, so the parameter is absent
            // rather than empty otherwise.
            if (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId())) {
                param.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
            }
            String sortString = transMapToString(param);
            String md5Key = getMd5Key();
            // The sign parameter is appended last, outside the sorted map, and the full URL is
            // also cached in mURL.
            return this.mURL = urlString.append("?").append(sortString).append("&")
                    .append("sign=").append(md5Key).toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the URL finishes the activity, and the caller gets an
            // empty string.
            handleExit();
            return "";
        }
    }

    /**
     * Two-stage MD5. The first digest covers balance, channelId, roleId, roleLevel, serverId and
     * vipLevel joined with no separators. The second covers action, timestamp, that first digest,
     * the game uid and sign_key. It relies on mGameInifo and mTime set by handleUrl, so handleUrl
     * must run first. It returns an empty string if hashing throws.
     */
    private String getMd5Key() {
        String signKey = "";
        try {
            String str1 = SignUtils.stringToMD5(mGameInifo.getBalance()
                    + mGameInifo.getChannelId() + mGameInifo.getRoleId()
                    + mGameInifo.getRoleLevel() + mGameInifo.getServerId()
                    + mGameInifo.getVipLevel());

            signKey = SignUtils
                    .stringToMD5(mAction + mTime + str1 + mGameInifo.getGameUid() + sign_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signKey;
    }

    @Override
    public View handleUI(Activity activity) {
        mContext = activity;
        mActivity = activity;
        mMainRelativeLayout = (RelativeLayout) View.inflate(activity,
                ResourcesUtil.getLayout("pd_sdk_dialog_user_center_webview", activity), null);

        mWebView = (WebView) mMainRelativeLayout.findViewById(ResourcesUtil
                .getId("pd_sdk_user_center_webview"));

        mRefash_iv = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil
                .getId("pd_webview_refash_iv"));

        mBack2Game_et = (TextView) mMainRelativeLayout.findViewById(ResourcesUtil
                .getId("pd_webview_exit_tv"));
        mBack2Game_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The exit text finishes the activity directly, without going through handleExit
                // or the cancel hook.
                mActivity.finish();
            }
        });
        mRefash_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        return mMainRelativeLayout;
    }

    @Override
    public WebView handleWebView(Activity activity) {

        // JavaScript must be on for the pdActv bridge registered below to be reachable from the
        // page.
        mWebView.getSettings().setJavaScriptEnabled(true);

        if (mRefash_iv != null) {
            // Replaces the listener set in handleUI with one that does the same reload.
            mRefash_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.reload();

                }
            });
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(false); // 设置是否支持缩放
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.getSettings().setDomStorageEnabled(true);

        // Enable database

        mWebView.getSettings().setDatabaseEnabled(true);

        // Enable app cache
        mWebView.getSettings().setAppCacheEnabled(true);

        // Use wide viewport
        mWebView.getSettings().setUseWideViewPort(true);

        // Load pages in overview mode
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setCacheMode(
                WebSettings.LOAD_DEFAULT);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Switches automatic image loading back on after a page finishes, if it was off.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Returning false lets the WebView load every navigated URL itself instead of
                // handing it to another app.
                return false;
            }
        });
        mWebView.setWebChromeClient(webChromeClient);

        mWebView.freeMemory();

        // The bridge object becomes window.pdActv in the page, so its method names form the
        // contract with the page's script.
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");

        return mWebView;
    }

    @Override
    public void handleOnBackPressed() {

    }

    @Override
    public void handleExit() {
        // Guarded because mActivity may be null if the constructor was given null and handleUI has
        // not run yet.
        if (null != mActivity) {
            mActivity.finish();
        }
    }

    @Override
    public void handleCancel() {

    }

    @Override
    public void handleSuccess(final String msg) {

    }

    @Override
    public void handleFailed() {

    }

    public WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
            // At 90 percent or more, the refresh button is enabled with the refresh icon. Below
            // that, for example at 85, it is disabled and shows the close icon.
            if (newProgress >= 90) {
                mRefash_iv.setEnabled(true);
                mRefash_iv.setImageResource(ResourcesUtil.getDrawable("pd_sdk_webview_refash"));
            } else {
                mRefash_iv.setEnabled(false);
                mRefash_iv.setImageResource(ResourcesUtil.getDrawable("pd_sdk_webview_close"));
            }

        }

        // 旧版WebView的文件选择回调
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooserImpl(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType,
                String capture) {
            openFileChooserImpl(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooserImpl(valueCallback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the callback is now owned here. It must later
            // receive a result, or null, before the page can open another chooser.
            onenFileChooseImpleForAndroid(filePathCallback);
            return true;
        }
    };

    /**
     * Keeps the callback and starts a picker limited to openable image content under request code
     * 1.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE);
    }

    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        // Stored in a public field so that whoever receives the activity result for request code 2
        // can deliver the chosen Uris.
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        mActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * 将参数表拼接为key=value&key=value形式的字符串
     */
    @SuppressWarnings("rawtypes")
    private String transMapToString(Map map) {
        // Joins the entries in the map's iteration order. A null value becomes an empty string,
        // and "&" goes only between pairs, so {a=1, b=null} gives "a=1&b=".
        java.util.Map.Entry entry;
        StringBuffer sb = new StringBuffer();
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
            entry = (java.util.Map.Entry) iterator.next();
            sb.append(entry.getKey().toString())
                    .append("=")
                    .append(null == entry.getValue() ? "" : entry.getValue().toString())
                    .append(iterator.hasNext() ? "&" : "");
        }
        return sb.toString();
    }

	@Override
	public void handleData(Activity activity) {
		
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode,
			Intent intent) {
	}
}
