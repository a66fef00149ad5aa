/*
 * Shows a full-screen user-center web page for the signed-in game account and lets that page call
 * back into the SDK. onCreate sets window flags, then initView inflates the layout and calls
 * initWebView, which reads the game info, builds the page URL from its fields as query parameters,
 * configures the WebView and loads it. A WebViewClient records each started URL in mPageUrl, and
 * the JSNotify bridge, exposed to page script as "pd", checks that URL's host against the
 * user-center domain before it reports binding results, fires the FAQ callback or hands off to
 * PDManager.bindGuest. File picks requested by the page go through a system chooser and come back
 * through onActivityResult, which delivers the result to whichever pending callback matches the
 * request code.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.KeyBoardListener;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Activity that hosts the user-center WebView; its window, view tree and WebView are all set up
 * inside onCreate before the content view is attached.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PDFloatWebActivity extends Activity {

    /**
     * Found in initView from the inflated layout, configured and loaded in initWebView, and
     * destroyed in onDestroy.
     */
    private WebView mWebView;
    private Context myContext;
    private boolean canCallback_flag = true;
    /**
     * Same object as this, kept so the anonymous listeners and the JSNotify bridge can finish the
     * activity or pass it as a context.
     */
    private Activity mActivity;

    /**
     * Root of the inflated layout; initView fills it and onCreate passes it to setContentView.
     */
    private RelativeLayout mMainRelativeLayout;
    private TextView mBack2Game_et;
    /**
     * Pending result callback for the older openFileChooser path; set in openFileChooserImpl, then
     * called once and cleared in onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending result callback for the onShowFileChooser path; set in
     * onenFileChooseImpleForAndroid, then called once and cleared in onActivityResult.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes that tell onActivityResult which of the two pending callbacks a picker result
     * belongs to.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Game and role data read once in initWebView; it supplies the URL parameters and the uid for
     * updateUserFloatWindowType.
     */
    private PDGanmeInfo mpdGanmeInfo;
    private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Refresh button; the chrome client enables it only once load progress reaches 90.
     */
    private ImageView mRefash_iv;
    /**
     * Written on the UI thread in onPageStarted and read by isUserCenterPage from JSNotify
     * methods, which WebView invokes on its own bridge thread, so volatile makes the latest URL
     * visible there.
     */
    private volatile String mPageUrl;

    /**
     * The context fields are set first because initView and initWebView use them; the cutout mode
     * is applied before any content is attached, and the whole view tree, including the URL load,
     * is built before setContentView.
     */
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        mActivity = this;
        checkFullScreen();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//增加屏幕常亮
        initView();
        setContentView(mMainRelativeLayout);
        KeyBoardListener.getInstance(this).init();
    }

    /**
     * Extends the window into the display cutout only when the SDK info asks for full screen and
     * the device runs API 28 or later, the level where layoutInDisplayCutoutMode exists.
     */
    private void checkFullScreen() {
        if (PDManager.getInstance().getPdInfo().isFullScreen()) {
            PDLog.d("开启全面屏开关");
            if (Build.VERSION.SDK_INT >= 28){
                setDisplayInNotch(this);
            }
        }
    }

    /**
     * SHORT_EDGES lets content draw into the cutout area, and the two layout flags lay content out
     * behind the status bar while keeping the insets stable when bars show or hide.
     */
    public void setDisplayInNotch(Activity activity) {
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Without game info there is nothing to build the URL from, so the activity is finished and
     * the WebView is left unconfigured and unloaded; initView and onCreate still run to completion
     * after this returns.
     */
    private void initWebView() {
        mpdGanmeInfo = PDManager.getInstance().getPdGameInfo();
        if (mpdGanmeInfo == null) {
            PDLog.e("PDGanmeInfo 为空 ，webview 退出");
            finish();
            return;
        }

        // Records the float window type for this uid before the page is requested.
        updateUserFloatWindowType();

        String loadingURL = "";
        String domain = PDHttpContants.getUserCenterDomain();
        String protocol = PDHttpContants.getprofilekey();
        String countryCode = LangueManager.getSysCountry(this);//获取当前国家简码
        String sdkVersion = LangueManager.getSDKLangue(this);//获取当前语言简码
        // Base form is domain + "/" + protocol + "?action=index"; every later parameter is added
        // as "&name=value", so with domain D and protocol P the result starts
        // D/P?action=index&userid=....
        loadingURL = domain + "/" + protocol + "?action=index";

        PDLog.d("zlong usercenter " + loadingURL);

        // Most values are appended as their plain string form without encoding; only the server
        // name, role name and party name are URL-encoded twice, so a space becomes "+" on the
        // first pass and "%2B" on the second.
        StringBuffer buffer = new StringBuffer(loadingURL);
        try {
            buffer.append("&");
            buffer.append("userid=");
            buffer.append(mpdGanmeInfo.getGameUid());
            buffer.append("&");
            buffer.append("device=");
            buffer.append(SystemUtils.getDeviceId(myContext));
            buffer.append("&");
            buffer.append("token=");
            buffer.append(mpdGanmeInfo.getToken());
            buffer.append("&");
            buffer.append("channelId=");
            buffer.append(mpdGanmeInfo.getChannelId());
            buffer.append("&");
            buffer.append("roleid=");
            buffer.append(mpdGanmeInfo.getRoleId());
            buffer.append("&");
            buffer.append("rolelevel=");
            buffer.append(mpdGanmeInfo.getRoleLevel());
            buffer.append("&");
            buffer.append("serverid=");
            buffer.append(mpdGanmeInfo.getServerId());
            buffer.append("&");
            buffer.append("servername=");
            // URLEncoder.encode throws on a null string, and that exception, like any other here,
            // lands in the catch below and stops the load.
            buffer.append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getServerName(), "UTF-8"), "UTF-8"));
            buffer.append("&");
            buffer.append("gamename=");
            buffer.append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getRolename(), "UTF-8"), "UTF-8"));
            buffer.append("&");
            buffer.append("balance=");
            buffer.append(mpdGanmeInfo.getBalance());
            buffer.append("&");
            buffer.append("partyname=");
            buffer.append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getPartyName(), "UTF-8"), "UTF-8"));
            buffer.append("&");
            buffer.append("viplevel=");
            buffer.append(mpdGanmeInfo.getVipLevel());
            buffer.append("&");
            buffer.append("operationSystem=");
            buffer.append(mpdGanmeInfo.getSystemVersion());
            buffer.append("&");
            buffer.append("mobileClass=");
            buffer.append(mpdGanmeInfo.getModel());
            buffer.append("&");
            buffer.append("country=");
            buffer.append(countryCode);
            buffer.append("&");
            buffer.append("lang=");
            buffer.append(sdkVersion);
            buffer.append("&");
            buffer.append("connectionType=");
            buffer.append(mpdGanmeInfo.getNetState());

            // The ecid parameter is added only when the channel id equals this fixed value and the
            // extra channel id is non-empty.
            if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002")) {
                if (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId())) {
                    buffer.append("&");
                    buffer.append("ecid=");
                    buffer.append(PDAppInfoUtils.getInstance().getPDExChannelId());
                }
            }
        } catch (Exception e) {
            // Any failure while building the URL returns before cookies, settings and loadUrl, so
            // the page stays blank while the activity stays open.
            e.printStackTrace();
            return;
        }

        // createInstance must run before getInstance; removing session cookies means cookies from
        // an earlier browsing session are not sent with the user-center request.
        CookieSyncManager.createInstance(myContext);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();

        // JavaScript must be on for the page itself and for the "pd" bridge methods to be
        // callable.
        mWebView.getSettings().setJavaScriptEnabled(true);
        //启用DOM存储
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(true);
        /*隐藏水平方向的滚动条*/
        mWebView.setHorizontalScrollBarEnabled(false);
        /*加载页面布局*/
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.getSettings().setDomStorageEnabled(true);
        // Database and app cache storage let the page keep data between loads alongside DOM
        // storage.
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓存模式

        // Overrides only what is needed to track the current URL and restore image loading.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Stored before the page loads so any bridge call made by this page is checked
                // against its own URL.
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading back on if it was off when a page finishes.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView; each one passes
                // through onPageStarted and so updates mPageUrl.
                return false;
            }

        });
        mWebView.loadUrl(buffer.toString());
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.freeMemory();

        // Page scripts reach the JSNotify methods under the global name "pd".
        mWebView.addJavascriptInterface(new JSNotify(), "pd");


    }

    /**
     * 更新用户悬浮窗类型
     */
    private void updateUserFloatWindowType() {
        // Passes the current game uid and true to mark this user's float window type.
        PDFloatUtils.setUserFloatWindowType(myContext, mpdGanmeInfo.getGameUid(), true);
    }

    /**
     * 当前页面是否属于用户中心域名
     */
    private boolean isUserCenterPage() {
        // Reads the volatile field once so the null check and the host comparison use the same
        // URL.
        String pageUrl = mPageUrl;
        String domain = PDHttpContants.getUserCenterDomain();
        // With no page started yet or no configured domain, every guarded bridge call is refused.
        if (pageUrl == null || TextUtils.isEmpty(domain)) {
            return false;
        }
        // When the domain parses without a host, for example a value with no scheme, the page URL
        // must start with the whole domain string instead.
        String centerHost = Uri.parse(domain).getHost();
        if (centerHost == null) {
            return pageUrl.startsWith(domain);
        }
        // Hosts compare case-insensitively; a page URL with no host gives null here and the check
        // fails.
        return centerHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }


    /**
     * 网页回调
     */
    public class JSNotify {

        @JavascriptInterface
        public void exit() {
            // Lets the page close the activity.
            mActivity.finish();
        }

        @JavascriptInterface
        public void openim() {
            if (!isUserCenterPage()) {
                return;
            }
            // Reports success with an empty bundle to the FAQ callback and leaves the activity
            // open.
            PDReflectResult.callBackFAQ(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
        }

        @JavascriptInterface
        public void bindQQ() {
            if (!isUserCenterPage()) {
                return;
            }
            // Each bind method builds a bundle whose only entry is "bind_guest_type", and that
            // string alone tells bindGuest which account type to bind.
            Bundle bundle = new Bundle();
            bundle.putString("bind_guest_type", "bind_qq");
            // finish only schedules the close, so mActivity is still passed to bindGuest in the
            // next line of the same call.
            mActivity.finish();
            PDManager.getInstance().bindGuest(mActivity, bundle);
        }

        @JavascriptInterface
        public void bindWechat() {
            if (!isUserCenterPage()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("bind_guest_type", "bind_wechat");
            mActivity.finish();
            PDManager.getInstance().bindGuest(mActivity, bundle);
        }

        @JavascriptInterface
        public void bindWeibo() {
            if (!isUserCenterPage()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("bind_guest_type", "bind_weibo");
            mActivity.finish();
            PDManager.getInstance().bindGuest(mActivity, bundle);
        }

        @JavascriptInterface
        public void bindFacebook() {
            if (!isUserCenterPage()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("bind_guest_type", "bind_fb");
            mActivity.finish();
            PDManager.getInstance().bindGuest(mActivity, bundle);
        }

        @JavascriptInterface
        public void bindTwitter() {
            if (!isUserCenterPage()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("bind_guest_type", "bind_twitter");
            mActivity.finish();
            PDManager.getInstance().bindGuest(mActivity, bundle);
        }

        @JavascriptInterface
        public void bindGoogle() {
            if (!isUserCenterPage()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("bind_guest_type", "bind_google");
            mActivity.finish();
            PDManager.getInstance().bindGuest(mActivity, bundle);
        }

        @JavascriptInterface
        public void bindLine() {
            if (!isUserCenterPage()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("bind_guest_type", "bind_line");
            mActivity.finish();
            PDManager.getInstance().bindGuest(mActivity, bundle);
        }

        @JavascriptInterface
        public void bindNaver() {
            if (!isUserCenterPage()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("bind_guest_type", "bind_naver");
            mActivity.finish();
            PDManager.getInstance().bindGuest(mActivity, bundle);
        }

        @JavascriptInterface
        public void bindVk() {
            if (!isUserCenterPage()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("bind_guest_type", "bind_viki");
            mActivity.finish();
            PDManager.getInstance().bindGuest(mActivity, bundle);
        }

        @JavascriptInterface
        public void bindInstagram() {
            if (!isUserCenterPage()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("bind_guest_type", "bind_ins");
            mActivity.finish();
            PDManager.getInstance().bindGuest(mActivity, bundle);
        }

        /**
         * ret 0 is success: the token and uid go to the bind-guest callback first, then a login is
         * written to the local DB with type "cu_acc_type", then the activity closes; any other ret
         * is only logged and the page stays open.
         */
        @JavascriptInterface
        public void onbindMobile(int ret, String uname, String uid, String token) {
            if (!isUserCenterPage()) {
                return;
            }
            try {
                if (ret == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("token", token);
                    bundle.putString("userid", uid);
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);
                    try {
                        // DB errors are swallowed so a failed write never blocks the finish that
                        // follows.
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager dbManager = PDDBManager.getInstance();
                            dbManager.login(uname, token, uid, "ACCOUNT", "cu_acc_type");
                        }
                    } catch (Exception e) {
                    }

                    mActivity.finish();
                } else {
                    PDLog.e("onbindMobile 返回失败！" + ret);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void bindMobile(int ret, String uname, String uid, String token) {
            if (!isUserCenterPage()) {
                return;
            }
            try {
                if (ret == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("token", token);
                    bundle.putString("userid", uid);
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);
                    //绑定后调用一次登录 加入DB
                    try {
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager dbManager = PDDBManager.getInstance();
                            dbManager.login(uname, token, uid, "ACCOUNT", "cu_acc_type");
                        }
                    } catch (Exception e) {
                    }

                    mActivity.finish();
                } else {
                    PDLog.e("bindMobile 返回失败！" + ret);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void onbindEmai(int ret, String uname, String uid, String token) {
            if (!isUserCenterPage()) {
                return;
            }
            try {
                if (ret == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("token", token);
                    bundle.putString("userid", uid);
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);
                    try {
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager dbManager = PDDBManager.getInstance();
                            dbManager.login(uname, token, uid, "ACCOUNT", "em_acc_type");
                            //绑定PGS
                            PgsOperateUtil.getInstance().bindPGS(uid, token, uname, "em_acc_type");
                        }
                    } catch (Exception e) {
                    }

                    mActivity.finish();
                } else {
                    PDLog.e("onbindEmai 返回失败！" + ret);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void bindEmail(int ret, String uname, String uid, String token) {
            if (!isUserCenterPage()) {
                return;
            }
            try {
                if (ret == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("token", token);
                    bundle.putString("userid", uid);
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);
                    try {
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager dbManager = PDDBManager.getInstance();
                            dbManager.login(uname, token, uid, "ACCOUNT", "em_acc_type");
                            //绑定PGS
                            PgsOperateUtil.getInstance().bindPGS(uid, token, uname, "em_acc_type");
                        }
                    } catch (Exception e) {
                    }
                    mActivity.finish();
                } else {
                    PDLog.e("bindEmai 返回失败！" + ret);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void bindHuawei() {
            if (!isUserCenterPage()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("bind_guest_type", "bind_huawei");
            mActivity.finish();
            PDManager.getInstance().bindGuest(mActivity, bundle);
        }

    }

    /**
     * Layout and view ids are looked up by name through ResourcesUtil, and the views must be found
     * before initWebView uses mWebView.
     */
    private void initView() {
        LayoutInflater mInflater = LayoutInflater.from(myContext);

        mMainRelativeLayout = (RelativeLayout) mInflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_center_webview", myContext), null);

        mWebView = (WebView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"));
        mRefash_iv = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_refash_iv"));
        mBack2Game_et = (TextView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_exit_tv"));
        mBack2Game_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit text closes the activity directly.
                mActivity.finish();
            }
        });

        // Runs after mWebView is assigned and before the refresh listener is attached.
        initWebView();

        mRefash_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads whatever page is current, which may differ from the first URL after
                // navigation.
                mWebView.reload();
            }
        });
    }

    /**
     * Drives the refresh button from load progress and routes both file chooser entry points to
     * their pickers.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {


        public void onProgressChanged(WebView view,
                                      int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 90 or above the button is enabled with the refresh image; below that, for example
            // at 45, it is disabled and shows the close image.
            if (newProgress >= 90) {
                mRefash_iv.setEnabled(true);
                mRefash_iv.setImageResource(ResourcesUtil.getDrawable("pd_sdk_webview_refash"));
            } else {
                mRefash_iv.setEnabled(false);
                mRefash_iv.setImageResource(ResourcesUtil.getDrawable("pd_sdk_webview_close"));
            }
        }

        // These three overloads carry no @Override because older WebView versions call them by
        // name; all of them drop the accept type and capture arguments and open the same image
        // picker.
        public void openFileChooser(
                ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        // Returning true tells WebView this activity will call filePathCallback, which
        // onActivityResult does once per request.
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            onenFileChooseImpleForAndroid(filePathCallback);
            return true;
        }
    };


    @Override
    protected void onDestroy() {
        // Child views are removed and the WebView destroyed before super.onDestroy runs.
        mWebView.removeAllViews();
        mWebView.destroy();
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) { // openFileChooser的结果
            if (null == mUploadMessage) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (result != null) {
                String path = ImageFilePath.getPath(PDFloatWebActivity.this, result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);//必须添加file:///
                }
            }
            mUploadMessage.onReceiveValue(result);
            // Clearing the callback after one delivery makes a repeated result for this code
            // return early.
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) { // onShowFileChooser的结果
            // Newer path: a picked Uri is delivered as a one-element array and a cancel as an
            // empty array, so the callback is always answered.
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    // onShowFileChooser的实现
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePath) {
        mUploadMessageForAndroid5 = filePath;
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoPickerIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, photoPickerIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent,
                FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    // openFileChooser的实现
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE);
    }

    /* 隐藏底部栏其他 */
    public void hideBottomBar() {
        if (Build.VERSION.SDK_INT >= 16) {
            if (Build.VERSION.SDK_INT >= 21) {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            } else {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LangueManager before attaching, so resources resolve with
        // the language it returns.
        super.attachBaseContext(LangueManager.UpdateLangue(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBottomBar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideBottomBar();
    }

}
