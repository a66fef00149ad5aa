/*
 * Shows a customer-service FAQ page in a WebView. The page URL's query string is built from game,
 * role, device and session data read from InstanceCore and PlatformConfig. onCreate initialises
 * resources and calls initView, which finds the layout's views and calls initWebView. initWebView
 * builds the URL, configures a new WebView, attaches clients and a script bridge named "pd", and
 * adds the WebView to the frame layout. The chrome client notifies the customer-service plugin
 * once when loading is far enough along, and turns page file-chooser requests into image-picking
 * intents. onActivityResult sends the chosen image back to whichever pending callback matches the
 * request code.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCustomerServicePlugin;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class CustomServiceActivity extends PdPlatformBaseActivity {
    private RelativeLayout mMainRelativeLayout;
    private GridView mGrideView;

    private WebView mWebView;

    private TextView mLoadingTextView;

    private LinearLayout mWebviewLoading;

    private ImageView mBackImageView;

    private ImageView mExitImageView;

    private Activity mActivity;

    private FrameLayout mFrameLayout;

    private ChannelGameInfo mGameInifo;

    private PlatformConfig myPlatformConfig;

    private Context myContext;

    private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myContext = this;
        mActivity = this;

        // ResourcesUtil must be initialised first, since initView looks up the layout and every
        // view id by name through it.
        ResourcesUtil.init(this);
        initView();
        setContentView(mMainRelativeLayout);

    }

    /**
     * Creates a fresh WebView in place of the one found in the layout and adds it to mFrameLayout,
     * so mFrameLayout must already be assigned. If reading game info or config throws, the
     * activity finishes; if building the query throws, it returns before any settings are applied
     * and the WebView is never added.
     */
    private void initWebView() {
        mWebView = new WebView(myContext);
        String url = UrlParser.getInstance().getCustomerServiceWebUrl();
        try {
            mGameInifo = InstanceCore.getGameInfo();
            myPlatformConfig = InstanceCore.getConfig();
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("please check init pararm,just return");
            finish();
            return;
        }

        String profilekey = UrlParser.getInstance().getprofilekey();

        // The URL takes the form base + "/passport/" + profilekey + "?action=faq", and every later
        // parameter is appended with "&" in a fixed order.
        StringBuffer mappingStrings = new StringBuffer(url + "/passport/" + profilekey + "?action=faq");
        try {

            String pdUid = "";

            // For that one channel id the user id comes from InstanceCore; for all other channels
            // it is the game's own uid.
            if (myPlatformConfig.getChannelId().equals("2010011001")) {
                pdUid = InstanceCore.getPd_uid();
            } else {
                pdUid = mGameInifo.getGameUid();
            }

            // 只保留末尾最多 11 位
            int substringBeginIndex = pdUid.length() - 11 < 0 ? 0 : pdUid.length() - 11;
            // For example, a 15-character uid "123456789012345" gives a begin index of 4 and keeps
            // "56789012345"; an 8-character uid gives 0 and stays whole.
            pdUid = pdUid.substring(substringBeginIndex);

            mappingStrings.append("&");
            mappingStrings.append("userid=");
            mappingStrings.append(pdUid);

            mappingStrings.append("&");
            mappingStrings.append("device=");
            mappingStrings.append(myPlatformConfig.getDeviceId());

            mappingStrings.append("&");
            mappingStrings.append("token=");
            mappingStrings.append(InstanceCore.getPd_token());

            mappingStrings.append("&");
            mappingStrings.append("channelId=");
            mappingStrings.append(myPlatformConfig.getChannelId());

            mappingStrings.append("&");
            mappingStrings.append("roleid=");
            mappingStrings.append(mGameInifo.getRoleId());

            mappingStrings.append("&");
            mappingStrings.append("rolelevel=");
            mappingStrings.append(mGameInifo.getRoleLevel());

            mappingStrings.append("&");
            mappingStrings.append("serverid=");
            mappingStrings.append(mGameInifo.getServerId());

            mappingStrings.append("&");
            mappingStrings.append("servername=");
            // Encoded twice, so a name like "A B" becomes "A+B" after the first pass and "A%2BB"
            // after the second; the same applies to gamename and partyname.
            mappingStrings.append(URLEncoder.encode(URLEncoder.encode(mGameInifo.getServerName(), "UTF-8"), "UTF-8"));

            mappingStrings.append("&");
            mappingStrings.append("gamename=");
            mappingStrings.append(URLEncoder.encode(URLEncoder.encode(mGameInifo.getGameName(), "UTF-8"), "UTF-8"));

            mappingStrings.append("&");
            mappingStrings.append("balance=");
            mappingStrings.append(mGameInifo.getBalance());

            mappingStrings.append("&");
            mappingStrings.append("partyname=");
            mappingStrings.append(URLEncoder.encode(URLEncoder.encode(mGameInifo.getPartyName(), "UTF-8"), "UTF-8"));

            mappingStrings.append("&");
            mappingStrings.append("viplevel=");
            mappingStrings.append(mGameInifo.getVipLevel());

            mappingStrings.append("&");
            mappingStrings.append("operationSystem=");
            mappingStrings.append(myPlatformConfig.getPhoneSystem());

            mappingStrings.append("&");
            mappingStrings.append("mobileClass=");
            mappingStrings.append(myPlatformConfig.getPhoneModel());

            mappingStrings.append("&");
            mappingStrings.append("connectionType=");
            mappingStrings.append(SystemUtils.getNetState(CustomServiceActivity.this));

            // ecid is appended only for that one channel id, and only when the channel param is
            // non-empty.
            if (myPlatformConfig.getChannelId().equals("1000000002")
                    && !TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))) {

                mappingStrings.append("&");
                mappingStrings.append("ecid=");
                mappingStrings.append(PlatformConfig.getChannelParam("ecid"));
            }

        } catch (Exception e) {
            // Any failure while building the query, such as encoding, ends here, leaving the
            // WebView unconfigured, unloaded and not attached.
            e.printStackTrace();
            return;
        }

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Software layer rendering for this view only.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The cache is bypassed, so every visit fetches the page again.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // Makes sure images are loaded automatically once a page finishes loading.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself, keeping navigation
                // inside this view rather than handing it to another app.
                return false;
            }
        });

        // Only the base URL is logged, not the full query built above.
        PlatformLog.e("buffer :" + url);
        mWebView.loadUrl(mappingStrings.toString());
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.freeMemory();
        // Page script reaches JSNotify as the global object "pd", for example pd.openim() or
        // pd.exit().
        mWebView.addJavascriptInterface(new JSNotify(), "pd");
        mFrameLayout.addView(mWebView);
    }

    private void initView() {
        mMainRelativeLayout = (RelativeLayout) RelativeLayout.inflate(this, ResourcesUtil.getLayout("pd_platform_cs_web"), null);
        mWebView = (WebView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("float_web_view"));

        mFrameLayout = (FrameLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_floatWindow_fl"));
        initWebView();

        mWebviewLoading = (LinearLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_layout_progress_prefecture"));
        mLoadingTextView = (TextView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("float_web_view_loading"));

        mBackImageView = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_iv_payment_back"));
        mExitImageView = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_payment_iv_close"));

        // Back walks the WebView history first and closes the activity only when there is no
        // earlier page.
        mBackImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });

        mExitImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }


    /**
     * Makes the plugin callback fire at most once per activity: the first progress report of 80 or
     * more triggers it, and later reports such as 100 do nothing.
     */
    private boolean canCallback_flag = true;
    public WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (newProgress >= 80 && canCallback_flag) {
                mWebView.setEnabled(true);
                PDCustomerServicePlugin.onWebViewCallIMStart("客服页面加载完成,回调IM");
                canCallback_flag = false;
            }
        }

        // These openFileChooser overloads have no @Override; each of the three signatures passes
        // its single-Uri callback to openFileChooserImpl.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        // Returning true takes ownership of filePathCallback, which must later receive a value in
        // onActivityResult.
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            onenFileChooseImpleForAndroid(filePathCallback);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }
    };



    @Override
    protected void onDestroy() {
        // Child views are removed and the WebView destroyed before super.onDestroy.
        mWebView.removeAllViews();
        mWebView.destroy();

        super.onDestroy();
    }

    public class JSNotify {
        @JavascriptInterface
        public void openim() {

            PlatformChannel.callCustomerService(mActivity);
        }

        @JavascriptInterface
        public void exit() {
            mActivity.finish();
        }
    }

    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes that tell onActivityResult which pending callback the picked file belongs to.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (result != null) {
                String path = ImageFilePath.getPath(this, result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[] {
                        result
                });
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[] {});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    /**
     * Keeps the array callback and opens a chooser for openable image content; the result comes
     * back under request code 2.
     */
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * Single-Uri version of the same image picker, returned under request code 1.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

}
