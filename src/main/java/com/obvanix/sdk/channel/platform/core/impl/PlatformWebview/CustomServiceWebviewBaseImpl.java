/*
 * Shows the SDK's customer-service FAQ page in a WebView and lets that page control the hosting
 * activity through a JavaScript bridge. The WebViewInterface methods depend on each other's state:
 * handleUI stores the activity and inflates the layout, handleData loads the platform config and
 * game info, handleUrl builds the page address from both, and handleWebView configures the view
 * that handleUI found. Script on the page calls JSNotify under the name pd to close the screen,
 * open external links, open IM support or start an account binding. Image picks requested by the
 * page go out through startActivityForResult, and onActivityResult hands the chosen Uri back to
 * the stored callback.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

import java.net.URL;
import java.net.URLEncoder;

public class CustomServiceWebviewBaseImpl implements WebViewInterface {

    private Activity mActivity = null;
    private Context mContext = null;


    private String mURL = "";

    private View mView;
    /**
     * Found by handleUI inside mView. handleWebView and the refresh button's click handler use it
     * without a null check, so handleUI must run before either of them.
     */
    private WebView mWebView;
    private ImageView mRefash_iv;
    private TextView mBack2Game_et;

    /**
     * Set by handleData. When InstanceCore has no game info it is replaced with an empty
     * ChannelGameInfo, so handleUrl can call its getters without a null check.
     */
    private ChannelGameInfo mGameInifo;
    /**
     * Set by handleData from InstanceCore. handleUrl uses it without a null check, so a missing
     * config ends up in handleUrl's catch block.
     */
    private PlatformConfig myPlatformConfig;

    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean canCallback_flag = true;

    private LinearLayout mWebviewLoading;

    private ImageView mBackImageView;
    private TextView mLoadingTextView;
    private RelativeLayout mMainRelativeLayout;
    private ImageView mExitImageView;
    private FrameLayout mFrameLayout;
    private GridView mGrideView;
    /**
     * Pending callback for the legacy openFileChooser path. It is held until onActivityResult
     * answers it and is then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for the onShowFileChooser path. It receives an array, which is empty when
     * nothing was picked.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes that onActivityResult uses to tell the legacy chooser result (1) from the
     * array-based result (2).
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    @Override
    public String handleUrl(Activity _activity) {

        // The base address is the customer-service host plus /passport/ and the profile key, with
        // action=faq as the first query parameter. Every later parameter is therefore appended
        // after an ampersand.
        final String start_url =
                UrlParser.getInstance().getCustomerServiceWebUrl() + "/passport/" + UrlParser.getInstance().getprofilekey() + "?action=faq";

        // Both lookups read mActivity, which is set by handleUI, so handleUI must have run first.
        String langCode = LangueManager.getSysCountry(mActivity);//语言地区
        String pdLanCode = LangueManager.getSDKLangue(mActivity);//SDK语言

        String country_url = start_url;
        StringBuffer sb = new StringBuffer(country_url);
        try {
            // Values pass through PDWebContants.checkEmpty before they are appended. The user id,
            // device, token, channel, role, server id, system and model are appended without URL
            // encoding.
            String mUid = InstanceCore.getPd_uid();
            sb.append("&");
            sb.append("userid=");
            sb.append(PDWebContants.checkEmpty(mUid));
            sb.append("&");
            sb.append("device=");
            sb.append(PDWebContants.checkEmpty(myPlatformConfig.getDeviceId()));
            sb.append("&");
            sb.append("token=");
            sb.append(PDWebContants.checkEmpty(InstanceCore.getPd_token()));
            sb.append("&");
            sb.append("channelId=");
            sb.append(PDWebContants.checkEmpty(myPlatformConfig.getChannelId()));
            sb.append("&");
            sb.append("roleid=");
            sb.append(PDWebContants.checkEmpty(mGameInifo.getRoleId()));
            sb.append("&");
            sb.append("rolelevel=");
            sb.append(PDWebContants.checkEmpty(mGameInifo.getRoleLevel()));
            sb.append("&");
            sb.append("serverid=");
            sb.append(PDWebContants.checkEmpty(mGameInifo.getServerId()));
            sb.append("&");
            sb.append("servername=");
            // Free-text names are URL-encoded twice. A space becomes + and then %2B, and a percent
            // sign becomes %25 and then %2525, so one decoding step on the page still leaves an
            // encoded value.
            sb.append(URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getServerName()), "UTF-8"), "UTF-8"));
            sb.append("&");
            sb.append("gamename=");
            sb.append(URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getGameName()), "UTF-8"), "UTF-8"));
            sb.append("&");
            sb.append("balance=");
            // Balance and VIP level are appended in their string form, without checkEmpty or
            // encoding.
            sb.append(mGameInifo.getBalance());
            sb.append("&");
            sb.append("partyname=");
            sb.append(URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getPartyName()), "UTF-8"), "UTF-8"));
            sb.append("&");
            sb.append("viplevel=");
            sb.append(mGameInifo.getVipLevel());
            sb.append("&");
            sb.append("operationSystem=");
            sb.append(PDWebContants.checkEmpty(myPlatformConfig.getPhoneSystem()));
            sb.append("&");
            sb.append("mobileClass=");
            sb.append(PDWebContants.checkEmpty(myPlatformConfig.getPhoneModel()));
            sb.append("&");
            sb.append("country=");
            sb.append(PDWebContants.checkEmpty(langCode));
            sb.append("&");
            sb.append("lang=");
            // The SDK language is encoded only once, unlike the free-text fields above.
            sb.append(URLEncoder.encode(PDWebContants.checkEmpty(pdLanCode), "UTF-8"));
            sb.append("&");
            sb.append("connectionType=");
            sb.append(SystemUtils.getNetState(mContext));

            //指定渠道额外附带ecid参数
            if (myPlatformConfig.getChannelId().equals("1000000002") && !TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))) {
                // Only one hard-coded channel id gets the extra ecid parameter, and only when that
                // channel parameter is non-empty. Its value is appended unencoded.
                sb.append("&");
                sb.append("ecid=");
                sb.append(PlatformConfig.getChannelParam("ecid"));
            }


        } catch (Exception e) {
            // Any failure while building the address, such as a null config or an encoding error,
            // finishes the activity and returns an empty string instead of a partial URL.
            e.printStackTrace();
            handleExit();
            return "";
        }
        return sb.toString();
    }

    @Override
    public View handleUI(Activity _activity) {
        // Stores the activity that every later method and JS callback uses to finish the screen,
        // start intents and post to the UI thread.
        mActivity = _activity;

        mContext = mActivity;

        ResourcesUtil.init(_activity);

        // The layout and view ids are resolved by name in the host app's package, so
        // pd_question_activity and the ids below must exist there. A missing name resolves to id 0
        // and the lookup fails.
        mView = View.inflate(
                mContext,
                mContext.getResources().getIdentifier("pd_question_activity", "layout", mContext.getPackageName()),
                null);

        mWebView = (WebView) mView.findViewById(
                mContext.getResources().getIdentifier("pd_question_webView", "id", mContext.getPackageName()));
        mRefash_iv = (ImageView) mView.findViewById(
                mContext.getResources().getIdentifier("pd_webview_refash_iv", "id", mContext.getPackageName()));
        mBack2Game_et = (TextView) mView.findViewById(
                mContext.getResources().getIdentifier("pd_webview_exit_tv", "id", mContext.getPackageName()));
        // The exit text acts like the back key: it reports a cancel and then finishes the
        // activity.
        mBack2Game_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleonBackPressed();
            }
        });

        return mView;
    }

    @Override
    public void handleData(Activity _activity) {
        // If no config is available the activity is asked to finish, but the method keeps going.
        // handleExit does nothing unless handleUI has already stored the activity.
        myPlatformConfig = InstanceCore.getConfig();
        if (myPlatformConfig == null) {
            PlatformLog.e("question activity can not get config");
            handleExit();
        }

        // Exceptions from InstanceCore.getGameInfo are swallowed and treated the same as a null
        // result.
        try {
            mGameInifo = InstanceCore.getGameInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mGameInifo == null) {
            PlatformLog.e("question activity can not get gameinfo!");
            mGameInifo = new ChannelGameInfo();
        }
    }

    @Override
    public WebView handleWebView(Activity _activity) {
        // Refresh only reloads the current page. onProgressChanged keeps the button disabled while
        // loading is below 90 percent.
        if (mRefash_iv != null) {
            mRefash_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.reload();
                }
            });
        }
        // JavaScript must be enabled for the pd bridge added below to be reachable from the page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);  //开启database storage API功能
        //webview加载页面大小自适应
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null); 


        // The cache is bypassed, so each load, including a refresh, fetches the FAQ from the
        // network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading back on once a page finishes, in case some setting had
                // switched it off.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                // Returning false keeps every link click inside this WebView. Opening a link
                // outside it goes through JSNotify.webopen.
                return false;
            }
        });
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.freeMemory();

        // Registers JSNotify under the name pd, so page script calls, for example, pd.commit(msg)
        // or pd.bindQQ().
        mWebView.addJavascriptInterface(new JSNotify(), "pd");
        return mWebView;
    }


    /**
     *
     * 设置关于JS关联接口的信息
     */
    public class JSNotify {

        /**
         * Bridge calls arrive on a WebView background thread, not the main thread. cancel reports
         * a cancel and then finishes the activity.
         */
        @JavascriptInterface
        public void cancel() {
            handleCancel();
            handleExit();
            return;
        }

        /**
         * The page can call either commit() or commit(msg). Both report success and close the
         * screen; the no-argument form passes an empty message.
         */
        @JavascriptInterface
        public void commit () {
            handleSuccess("");
            handleExit();
        }

        @JavascriptInterface
        public void openim() {
            // IM support is opened on the UI thread because this bridge call runs off it. The FAQ
            // screen stays open.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlatformChannel.callCustomerService(mActivity);
                }
            });

        }

        @JavascriptInterface
        public void commit(String msg) {
            handleSuccess(msg);
            handleExit();
        }

        @JavascriptInterface
        public void webopen(String url) {
            Intent intent = new Intent();
            PlatformLog.d("webopen is :" + url);
            try {
                // new URL is used only as a check. A string without a known protocol, such as abc,
                // throws MalformedURLException, which is logged, and nothing is opened.
                URL tmpUrl = new URL(url);
                // The VIEW intent lets the system choose an app for the address. If no app can
                // handle it, startActivity throws ActivityNotFoundException, and the same catch
                // logs it.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.e("webopen url is not url");
            }
        }


        /**
         * 绑定QQ
         */
        @JavascriptInterface
        public void bindQQ() {
            // Each bind method first closes this screen and then asks PlatformChannel to bind the
            // guest account, naming the target with a Bind_type constant.
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_QQ);
        }

        /**
         * 绑定微信
         */
        @JavascriptInterface
        public void bindWechat() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_WECHAT);
        }

        /**
         * 绑定微博
         */
        @JavascriptInterface
        public void bindWeibo() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_WEIBO);
        }

        /**
         * 绑定FaceBook
         */
        @JavascriptInterface
        public void bindFacebook() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_FB);
        }

        /**
         * 绑定推特
         */
        @JavascriptInterface
        public void bindTwitter() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_TWITTER);
        }

        /**
         * 绑定Google
         */
        @JavascriptInterface
        public void bindGoogle() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_GOOGLE);
        }

        /**
         * 绑定Line
         */
        @JavascriptInterface
        public void bindLine() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_LINE);
        }

        /**
         * 绑定Naver
         */
        @JavascriptInterface
        public void bindNaver() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_NAVAER);
        }

        /**
         * 绑定Vk
         */
        @JavascriptInterface
        public void bindVk() {
            // bindVk passes KEY_BIND_VIKI, whose value is bind_viki.
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_VIKI);
        }

        /**
         * 绑定Instagram
         */
        @JavascriptInterface
        public void bindInstagram() {
            handleExit();
            PlatformChannel.doBindGuest(mActivity, Bind_type.KEY_BIND_INS);

        }
    }

    @Override
    public void handleSuccess(String _str) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void handleCancel() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void handleFailed() {
        Runnable r = new Runnable() {
            @Override
            public void run() {


            }
        };
        mActivity.runOnUiThread(r);
    }

    @Override
    public void handleonBackPressed() {
        handleCancel();
        handleExit();
    }


    /**
     * 退出界面
     */
    @Override
    public void handleExit() {
        // The null check covers calls made before handleUI stored the activity, such as the one
        // from handleData.
        if (mActivity != null)
            mActivity.finish();
    }

    /**
     * XORs each UTF-8 byte of value with key and builds a string from the result. For example,
     * byte 0x41 with key 0x01 becomes 0x40. A key of 0 returns value unchanged, and an encoding
     * failure is logged and returns null.
     */
    private String decode(String value, byte key) {
        try {
            if (key == 0)
                return value;
            byte[] src = value.getBytes("UTF-8");
            for (int i = 0; i < src.length; i++) {
                src[i] ^= (byte) key;
            }
            return new String(src);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("get string utf-8 decode error");
            return null;
        }

    }


    /**
     * String keys for PlatformChannel.doBindGuest that name the account type to bind. The JSNotify
     * bind methods pass ten of them.
     */
    public static class Bind_type {
        /**
         * 账号绑定
         */
        public static final String KEY_BIND_ACCOUNT = "bind_account";
        /**
         * QQ绑定
         */
        public static final String KEY_BIND_QQ = "bind_qq";
        /**
         * 微信
         */
        public static final String KEY_BIND_WECHAT = "bind_wechat";

        /**
         * 微博
         */
        public static final String KEY_BIND_WEIBO = "bind_weibo";

        /**
         * FB绑定
         */
        public static final String KEY_BIND_FB = "bind_fb";

        /**
         * 推特绑定
         */
        public static final String KEY_BIND_TWITTER = "bind_twitter";

        /**
         * 谷歌绑定
         */
        public static final String KEY_BIND_GOOGLE = "bind_google";

        /**
         * Line绑定
         */
        public static final String KEY_BIND_LINE = "bind_line";

        /**
         * Naver绑定
         */
        public static final String KEY_BIND_NAVAER = "bind_naver";

        /**
         * Vk绑定
         */
        public static final String KEY_BIND_VIKI = "bind_viki";

        /**
         * Instagram绑定
         */
        public static final String KEY_BIND_INS = "bind_ins";


        /**
         * vtc
         */
        public static final String KEY_BIND_VTC = "bind_vtc";

        /**
         * 游客绑定
         */
        public static final String KEY_BIND_GUEST_TYPE = "bind_guest_type";


    }


    /**
     * Legacy chooser path. It stores the callback and opens a picker for openable image content,
     * which is answered in onActivityResult under FILECHOOSER_RESULTCODE. A second request made
     * before the first result returns overwrites the stored callback.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Chrome client installed by handleWebView. It drives the refresh button state and sends
     * file-input requests to the two chooser paths.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

                // At 90 percent or more the button becomes an enabled refresh icon. Below that it
                // shows the close drawable and is disabled, so a page at 45 percent cannot be
                // reloaded.
                if (newProgress >= 90) {
                    mRefash_iv.setEnabled(true);
                    mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_platform_webview_refash", "drawable", mContext.getPackageName()));
                } else {
                    mRefash_iv.setEnabled(false);
                    mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_platform_webview_close", "drawable", mContext.getPackageName()));
                }

            }

        // These openFileChooser overloads are not in the public WebChromeClient API; older
        // WebViews look them up by name for file inputs. acceptType and capture are ignored, and
        // images are always requested.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the callback will be answered later, which
            // onActivityResult does.
            onenFileChooseImpleForAndroid(filePathCallback);
            return true;
        }
    };

    /**
     * Wraps the image picker in an explicit ACTION_CHOOSER with a title, and keeps the callback
     * until a result with FILECHOOSER_RESULTCODE_FOR_ANDROID_5 comes back.
     */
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

    /**
     * The hosting activity must forward its results here for the chooser callbacks to be answered.
     * Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no pending callback there is nothing to answer, so the result is dropped.
            if (null == mUploadMessage) return;
            // A cancelled pick or a missing intent gives null.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (result != null) {
                String path = ImageFilePath.getPath(mActivity, result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }
            mUploadMessage.onReceiveValue(result);
            // Clearing the callback keeps it from being answered twice.
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) return;
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (result != null) {

                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                // For a cancelled or empty pick, no selection is reported as an empty array rather
                // than null.
                mUploadMessageForAndroid5.onReceiveValue(new Uri[0]);
            }
            mUploadMessageForAndroid5 = null;
        }
    }

}
