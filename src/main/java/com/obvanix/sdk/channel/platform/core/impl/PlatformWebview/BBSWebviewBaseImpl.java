/*
 * Provides the view, URL and WebView setup for a forum page hosted in an activity, and reports
 * outcomes through PlatformCallbackHandle. handleUI inflates the layout and must run before
 * handleWebView, which uses the WebView and refresh button that handleUI found. The first page
 * finish or load error reports open success or failure once, guarded by isOpenCallbacked. The
 * close controls, back on the first page, and the script's cancel all report cancel and finish the
 * activity. Page script reaches JSNotify as pdActv to cancel, send a page id to chat, or open a
 * URL in another app.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.activity.BBSWebActivity;

import java.net.URLEncoder;

/**
 * BBS（论坛）页面：打开 url（或指定的 itemUrl），结果回调 2600 成功 / 2601 取消 / 2602 失败，
 * 页面通过 JS "pdActv" 发送帖子到聊天（2700）
 */
public class BBSWebviewBaseImpl implements WebViewInterface {
    /**
     * Compared with BBSWebActivity.LANDSCAPE_HALFSCREEN to decide whether to halve the WebView
     * width.
     */
    private int mOrientation;
    private String mURL;
    private String mItemURL;
    private String mCustomParams;
    private Activity mActivity;
    /**
     * The horizontal offset pads left and right; the vertical offset pads only the top.
     */
    private int mHorizontalOffset;
    private int mVerticalOffset;

    private View mView;
    private WebView mWebView;
    private ImageView mRefash_iv;//刷新按钮
    private boolean isOpenCallbacked = false;//打开结果只回调一次

    /**
     * Values are only stored here; no view is touched until handleUI runs.
     */
    public BBSWebviewBaseImpl(int orientation, String url, String itemUrl, String customParams, Activity activity, int hOffset, int vOffset) {
        this.mOrientation = orientation;
        this.mURL = url;
        this.mItemURL = itemUrl;
        this.mCustomParams = customParams;
        this.mActivity = activity;
        this.mHorizontalOffset = hOffset;
        this.mVerticalOffset = vOffset;
    }

    @Override
    public View handleUI(Activity activity) {
        // The activity passed here replaces the one from the constructor and is the one later
        // finished.
        mActivity = activity;
        ResourcesUtil.init(activity);
        String pkg = activity.getPackageName();
        // The layout and ids are resolved by name against the host package at runtime, so they
        // must exist under these names in the app.
        mView = View.inflate(activity, activity.getResources().getIdentifier("pd_question_activity", "layout", pkg), null);
        mWebView = (WebView) mView.findViewById(activity.getResources().getIdentifier("pd_question_webView", "id", pkg));
        mRefash_iv = (ImageView) mView.findViewById(activity.getResources().getIdentifier("pd_webview_refash_iv", "id", pkg));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both close controls report cancel first, then finish the activity.
                handleCancel();
                handleExit();
            }
        };
        mView.findViewById(activity.getResources().getIdentifier("pd_webview_exit_tv", "id", pkg)).setOnClickListener(close);
        mView.findViewById(activity.getResources().getIdentifier("pd_webview_close_iv", "id", pkg)).setOnClickListener(close);
        //刘海屏偏移
        mView.setPadding(mHorizontalOffset, mVerticalOffset, mHorizontalOffset, 0);
        //半屏显示
        if (mOrientation == BBSWebActivity.LANDSCAPE_HALFSCREEN) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            // Half-screen uses half the display width in pixels, so a 2400-pixel display gives a
            // 1200-pixel WebView; other orientations keep the layout's width.
            params.width = activity.getResources().getDisplayMetrics().widthPixels / 2;
            mWebView.setLayoutParams(params);
        }
        return mView;
    }

    @Override
    public void handleData(Activity activity) {
    }

    @Override
    public String handleUrl(Activity activity) {
        // itemUrl is used when it is non-empty; otherwise the plain url is used.
        String url = TextUtils.isEmpty(mItemURL) ? mURL : mItemURL;
        // With neither set, failure is reported, the activity is finished and null is returned.
        if (TextUtils.isEmpty(url)) {
            PlatformLog.e("BBS url is empty");
            handleFailed();
            handleExit();
            return null;
        }
        try {
            // customparams is joined with & when the URL already has a query and with ? otherwise,
            // so page?a=1 becomes page?a=1&customparams=x. The value is passed through checkEmpty,
            // then UTF-8 encoded.
            url = url + (url.contains("?") ? "&" : "?") + "customparams="
                    + URLEncoder.encode(PDWebContants.checkEmpty(mCustomParams), "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the URL is returned without customparams.
            PlatformLog.e(e);
        }
        return url;
    }

    @Override
    public WebView handleWebView(Activity activity) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mRefash_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        // onPageFinished fires for every page load, but only the first open result is reported,
        // because of the guard in handleSuccess.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                handleSuccess(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                PlatformLog.e("BBS onReceivedError " + errorCode + " " + description);
                handleFailed();
                handleExit();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());
        // The JSNotify object is exposed to page script as pdActv. Its methods are called on a
        // WebView background thread, so they post their callbacks to the UI thread.
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");
        return mWebView;
    }

    private String getOpenid() {
        return PDWebContants.checkEmpty(InstanceCore.getPd_uid());
    }

    @Override
    public void handleSuccess(String success) {
        if (isOpenCallbacked) {
            return;
        }
        // The flag is set before the callback, so success and failure together are reported at
        // most once per instance.
        isOpenCallbacked = true;
        PlatformCallbackHandle.callBackOpenBBS(Result.SUCCESS, getOpenid());
    }

    @Override
    public void handleFailed() {
        if (isOpenCallbacked) {
            return;
        }
        isOpenCallbacked = true;
        PlatformCallbackHandle.callBackOpenBBS(Result.FAILED, getOpenid());
    }

    @Override
    public void handleCancel() {
        // Cancel has no guard and can follow an earlier success report.
        PlatformCallbackHandle.callBackOpenBBS(Result.CANCEL, getOpenid());
    }

    @Override
    public void handleExit() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void handleonBackPressed() {
        // Back steps through the page history first; only on the first page does it cancel and
        // close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        handleCancel();
        handleExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public class JSNotify {
        @JavascriptInterface
        public void cancel() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleCancel();
                    handleExit();
                }
            });
        }

        //发送页面到聊天
        @JavascriptInterface
        public void sendPageToChat(final String pageId) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page id is passed on unchanged with a success result.
                    PlatformCallbackHandle.callBackSendPageToChatBBS(Result.SUCCESS, pageId);
                }
            });
        }

        @JavascriptInterface
        public void webopen(String url) {
            try {
                // Opens the URL with ACTION_VIEW in another app; an unparseable URL or a missing
                // handler is caught and logged.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                PlatformLog.e("webopen url is not url");
            }
        }
    }
}
