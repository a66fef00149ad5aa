/*
 * Shows a GDPR consent page in a WebView and reports the player's acceptance to the game through
 * OnHandleGPDRCallback. handleUI inflates the layout and stores the activity, handleData loads the
 * platform config and game info, handleWebView configures the WebView and registers the JavaScript
 * bridge, and handleUrl builds the signed page address. handleUrl reads state that handleData
 * sets, and handleWebView uses views that handleUI finds, so those calls must run first. When the
 * page calls pdActv.commit(), the confirmation is stored, the activity finishes and the game
 * callback fires. Back presses instead ask the page to run disagreeGDPR().
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleGPDRCallback;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.EuCountryUtils;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.tools.SignUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class EuCountryWebviewImpl implements WebViewInterface {
    /**
     * The constructor always assigns this to mAction, which is sent as the "action" parameter and
     * is also the first part of the signed string.
     */
    private static final String EUGDPR = "EUGDPR";

    private View mView;
    private Activity mActivity = null;
    private Context mContext = null;
    private String mURL = "";
    private WebView mWebView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean canCallback_flag = true;
    private ChannelGameInfo mGameInifo;
    private ImageView mRefash_iv;
    private TextView mBack2Game_et;
    /**
     * 网络请求获取签名认证的秘钥
     */
    private String sign_key = "YOUR_SIGN_KEY";
    private PlatformConfig myPlatformConfig;
    private String mCustomparams = "";
    private String mAction;
    /**
     * Set once per handleUrl call and reused by getMd5Key, so the "t" query value and the
     * signature share the same timestamp.
     */
    private Long mTime;
    private OnHandleGPDRCallback mOnHandleGPDRCallback;

    /**
     * The activity argument is not stored here; mActivity and mContext are only set by handleUI.
     */
    public EuCountryWebviewImpl(Activity activity, OnHandleGPDRCallback onHandleGPDRCallback) {
        mOnHandleGPDRCallback = onHandleGPDRCallback;
        mAction = EUGDPR;
    }


    /**
     * Runs on the UI thread because commit() arrives on the WebView's JavaScript bridge thread. If
     * the callback is null, nothing happens, including storing the flag. The order is: store "1"
     * under GPDR_CONFIRMED, finish the host activity, then call onSuccess. The result argument is
     * ignored.
     */
    @Override
    public void handleSuccess(String result) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnHandleGPDRCallback != null) {
                    PlatformLog.d("回调给游戏协议成功");
                    PlatformPropertySP.SetValueFormSP(mActivity, EuCountryUtils.GPDR_CONFIRMED, "1");
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                    mOnHandleGPDRCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void handleExit() {

    }

    /**
     * This does not close the screen itself; it asks the loaded page to run disagreeGDPR() and
     * leaves the outcome to the page. The exit text view uses the same path.
     */
    @Override
    public void handleonBackPressed() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:disagreeGDPR()");
        }
    }

    @Override
    public void handleFailed() {

    }

    @Override
    public void handleCancel() {

    }

    /**
     * The parameters go in a TreeMap, so the query string lists keys in alphabetical order. The
     * sign is appended last, outside the map. Free-text values are URL-encoded twice, so "A B"
     * becomes "A+B" and then "A%2BB". Any exception returns "" after calling handleExit.
     */
    @Override
    public String handleUrl(Activity activity) {
        String url = UrlParser.getInstance().getBaseWebUrl() + "/html/dispatch/list.html";

        StringBuilder builder = new StringBuilder(url);
        SortedMap<String, Object> par = new TreeMap<>();
        // The timestamp must be taken before getMd5Key runs, because the signature reads mTime.
        mTime = System.currentTimeMillis();

        String country = LangueManager.getSysCountry(mActivity);
        String language = LangueManager.getSDKLangue(mActivity);

        try {
            par.put("action", PDWebContants.checkEmpty(mAction));
            par.put("token", PDWebContants.checkEmpty(InstanceCore.getPd_token()));
            par.put("balance", mGameInifo.getBalance());
            par.put("channelId", PDWebContants.checkEmpty(myPlatformConfig.getChannelId()));
            par.put("device", myPlatformConfig.getDeviceId());
            par.put("rolename", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getGameName()), "UTF-8"), "UTF-8"));
            par.put("userid", PDWebContants.checkEmpty(mGameInifo.getGameUid()));
            par.put("roleid", PDWebContants.checkEmpty(mGameInifo.getRoleId()));
            par.put("rolelevel", PDWebContants.checkEmpty(mGameInifo.getRoleLevel()));
            par.put("serverid", PDWebContants.checkEmpty(mGameInifo.getServerId()));
            par.put("servername", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getServerName()), "UTF-8"), "UTF-8"));
            par.put("viplevel", mGameInifo.getVipLevel());
            par.put("partyname", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getPartyName()), "UTF-8"), "UTF-8"));
            par.put("customparams", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mCustomparams), "UTF-8"), "UTF-8"));
            par.put("country", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(country), "UTF-8"), "UTF-8"));
            par.put("lang", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(language), "UTF-8"), "UTF-8"));
            par.put("t", mTime);
            par.put("appkey", myPlatformConfig.getAppKey());
            String channelFromConfig = myPlatformConfig.getChannelId();
            // ecid is added only for this channel id and only when the channel parameter is
            // non-empty. It is not part of the signed string.
            if (channelFromConfig.equals("1000000002") && !TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))) {
                par.put("ecid", PlatformConfig.getChannelParam("ecid"));
            }

            // Produces key=value pairs in sorted key order, for example "action=...&appkey=...".
            String f = transMapToString(par);
            String md5Key = getMd5Key();
            // The signature covers only the fields read in getMd5Key, not the whole query.
            builder.append("?").append(f).append("&").append("sign=").append(md5Key);
            mURL = builder.toString();

            return mURL;
        } catch (Exception e) {
            e.printStackTrace();
            handleExit();
            return "";
        }
    }

    /**
     * Layout and view ids are looked up by name with getIdentifier against the host package. This
     * sets mActivity and mContext, which handleSuccess, handleUrl and the progress callback read
     * later.
     */
    @Override
    public View handleUI(Activity activity) {
        mContext = activity;
        mActivity = activity;
        mView = View.inflate(
                activity,
                activity.getResources().getIdentifier(
                        "pd_question_activity", "layout",
                        mContext.getPackageName()),
                null
        );
        mWebView = (WebView) mView.findViewById(mContext.getResources()
                .getIdentifier("pd_question_webView", "id",
                        mContext.getPackageName()));
        mRefash_iv = (ImageView) mView.findViewById(mContext.getResources()
                .getIdentifier("pd_webview_refash_iv", "id",
                        mContext.getPackageName()));
        mBack2Game_et = (TextView) mView.findViewById(mContext.getResources()
                .getIdentifier("pd_webview_exit_tv", "id",
                        mContext.getPackageName()));
        mBack2Game_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleonBackPressed();
            }
        });
        return mView;
    }

    /**
     * JavaScript must be enabled both for the injected "javascript:disagreeGDPR()" call and for
     * the pdActv bridge to work. The refresh icon reloads the current page.
     */
    @Override
    public WebView handleWebView(Activity activity) {

        mWebView.getSettings().setJavaScriptEnabled(true);

        if (mRefash_iv != null) {
            mRefash_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mWebView.reload();
                }
            });
        }

        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 启用数据库(database storage)
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setCacheMode(
                WebSettings.LOAD_DEFAULT);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading back on after a page finishes, if it was off.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;  //使用webview加载网页，用户点击链接无法使用系统自带的浏览器进行处理。
            }
        });
        mWebView.setWebChromeClient(
                webChromeClient);
        mWebView.freeMemory();
        // Exposes JSNotify to page scripts as window.pdActv, so the page signals acceptance with
        // pdActv.commit().
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");

        return mWebView;
    }

    /**
     * A null config is only logged, so the first dereference in handleUrl throws and that method
     * returns "". No other code here assigns mGameInifo, so the first call always creates an empty
     * ChannelGameInfo.
     */
    @Override
    public void handleData(Activity activity) {
        myPlatformConfig = InstanceCore.getConfig();
        if (myPlatformConfig == null) {
            PlatformLog.e("question activity can not get config");
        }
        if (mGameInifo == null) {
            PlatformLog.e("question activity can not get gameinfo!");
            mGameInifo = new ChannelGameInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * At progress 90 or above, the refresh icon is enabled and shows the refresh drawable. Below
     * 90, for example at 85, it is disabled and shows the close drawable, so a reload cannot start
     * while a page is still loading.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress >= 90) {
                mRefash_iv.setEnabled(true);
                mRefash_iv.setImageResource(mContext
                        .getResources()
                        .getIdentifier("pd_platform_webview_refash",
                                "drawable",
                                mContext.getPackageName()));
            } else {
                mRefash_iv.setEnabled(false);
                mRefash_iv.setImageResource(mContext
                        .getResources()
                        .getIdentifier("pd_platform_webview_close",
                                "drawable",
                                mContext.getPackageName()));
            }
        }
    };

    /**
     * commit() is the bridge method the page calls on agreement. handleSuccess does the work, and
     * handleExit is empty in this class.
     */
    public class JSNotify {
        @JavascriptInterface
        public void commit() {
            handleSuccess("");
            handleExit();
        }
    }


    /**
     * The signature is a two-stage MD5. First roleInfo = MD5(balance + channelId + roleId +
     * roleLevel + serverId + vipLevel), joined with no separators. Then the sign is MD5(action + t
     * + roleInfo + gameUid + sign_key). The raw values are used, not the double-encoded query
     * values. Any exception leaves the result as "", so the URL ends with "sign=".
     */
    private String getMd5Key() {

        String md5Key = "";
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(mGameInifo.getBalance());
            stringBuilder.append(myPlatformConfig.getChannelId());
            stringBuilder.append(mGameInifo.getRoleId());
            stringBuilder.append(mGameInifo.getRoleLevel());
            stringBuilder.append(mGameInifo.getServerId());
            stringBuilder.append(mGameInifo.getVipLevel());
            String roleInfo = SignUtils.stringToMD5(stringBuilder.toString());

            StringBuilder s = new StringBuilder();
            s.append(mAction).append(mTime).append(roleInfo).append(mGameInifo.getGameUid()).append(sign_key);

            String md52 = SignUtils.stringToMD5(s.toString());
            md5Key = md52;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Key;
    }

    /**
     * Joins entries as key=value with "&" between them and no trailing "&". A null value becomes
     * empty, so {a=1, b=null} gives "a=1&b=". Pair order follows the map's iteration order, which
     * is sorted when a TreeMap is passed.
     */
    private String transMapToString(Map map) {
        java.util.Map.Entry entry;
        StringBuffer sb = new StringBuffer();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = (java.util.Map.Entry) iterator.next();
            sb.append(entry.getKey().toString()).append("=").append(null == entry.getValue() ? "" : entry.getValue().toString()).append(iterator.hasNext() ? "&" : "");
        }
        return sb.toString();
    }

}
