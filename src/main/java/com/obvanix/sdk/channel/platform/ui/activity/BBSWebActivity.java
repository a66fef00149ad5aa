/*
 * Hosts a web page whose root view, URL, WebView, data loading, back-key handling, exit and
 * activity results all come from a WebViewInterface. A caller registers that interface through the
 * static CreateWebView before the activity starts. onCreate calls the hooks in a fixed order:
 * handleUI builds the root view, initData checks connectivity and calls handleData, handleUrl
 * supplies the URL, and handleWebView supplies the WebView that loads it. Only after that is the
 * root view set as content. Because the interface sits in a static field, the latest CreateWebView
 * call decides what later instances use; with none registered, each hook is skipped.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.tools.FixAndroidSoftInput;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

public class BBSWebActivity extends PdPlatformBaseActivity {
    public static final int LANDSCAPE_FULLSCREEN_OLD = 0;

    public static final int LANDSCAPE_FULLSCREEN = 1;

    public static final int LANDSCAPE_HALFSCREEN = 2;

    public static final int TITLE_ON_OLD = 0;

    public static final int TITLE_ON = 1;

    public static final int TITLE_OFF = 2;

    public static final int TITLE_CLOSE = 3;

    private WebView mWebView;
    /**
     * Static so that onCreate of the newly launched instance can read what CreateWebView stored.
     */
    private static WebViewInterface mWebViewInterface;
    private Activity mActivity = null;
    private Context mContext = null;
    private View baseView;
    private boolean mNetWorkStatus = false;
    private String TAG = "PlatformBaseWebActivity";
    private String mURL = "";


    public static void CreateWebView(Context context, WebViewInterface webViewInterface) {
        PlatformLog.d("CreateWebView ->start");
        // Must be stored before startActivity, because the new instance's onCreate reads it.
        mWebViewInterface = webViewInterface;
        // 启动 BBS 页面
        Intent intent = new Intent(context, BBSWebActivity.class);
        context.startActivity(intent);
        PlatformLog.d("CreateWebView ->finish");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        mContext = this;
        // Window features have to be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        PlatformLog.d("CreateWebView  onCreate->start");

        mActivity.setVisible(false);
        handleView();
        initData();
        // getURL has to run before initWebView, which reads mURL to decide what to load.
        getURL();
        initWebView(baseView);
        setContentView(baseView);
        FixAndroidSoftInput.assistActivity(this);
        PlatformLog.d("CreateWebView  onCreate->finish");
    }

    private void handleView() {
        if (mWebViewInterface != null) {
            baseView = mWebViewInterface.handleUI(mActivity);
        }
    }

    private void getURL() {
        if (mWebViewInterface != null) {
            mURL = mWebViewInterface.handleUrl(mActivity);
        }
    }

    private void initWebView(View baseView) {
        if (mWebViewInterface != null) {
            mWebView = mWebViewInterface.handleWebView(mActivity);
        }
        // mURL starts as "" but becomes null if handleUrl returns null; loading is then skipped,
        // as it is when no WebView was supplied.
        if (mURL != null && mWebView != null) {
            PlatformLog.d("webview url is " + mURL);
            mWebView.loadUrl(mURL);
        }
    }

    /**
     * With no connected network it calls doquit (handleExit), then still goes on to call
     * handleData.
     */
    private void initData() {
        mNetWorkStatus = getNetWorkStatus();
        if (!mNetWorkStatus) {
            PlatformLog.d("网络未连接,不做问卷了囧");
            doquit();
        }

        if (mWebViewInterface != null) {
            mWebViewInterface.handleData(mActivity);
        }
    }

    /**
     * Returns true as soon as any entry from getAllNetworkInfo is CONNECTED, and false if the
     * service or its array is null or every entry is in another state.
     */
    private boolean getNetWorkStatus() {
        boolean ret = false;
        ConnectivityManager conn = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo[] info = conn.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * super is not called, so the back key never closes the activity by itself; the interface must
     * do that.
     */
    @Override
    public void onBackPressed() {
        if (mWebViewInterface != null) {
            mWebViewInterface.handleonBackPressed();
        }
    }

    private void doquit() {
        if (mWebViewInterface != null) {
            mWebViewInterface.handleExit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWebViewInterface != null) {
            mWebViewInterface.onActivityResult(requestCode,resultCode,data);
        }
    }

}
