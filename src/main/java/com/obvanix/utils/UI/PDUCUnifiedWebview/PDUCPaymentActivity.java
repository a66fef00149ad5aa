/*
 * An Android activity that shows a web page whose root view, URL, WebView and data setup all come
 * from a statically held callback interface. CreateWebView stores the interface and starts the
 * activity. onCreate then asks the interface, in order, for the view, the data handling, the URL
 * and the WebView, loads the URL and attaches the view. Back presses, activity results and the
 * offline exit are passed on to the same interface, and every callback is skipped while none is
 * set.
 */
package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.obvanix.utils.LogUtils.PDLog;

public class PDUCPaymentActivity extends PDUCUnifiedWebviewBaseActivity {
    private Activity mActivity = null;
    private Context mContext = null;
    private boolean mNetWorkStatus = false;
    /**
     * Static so that the interface given to CreateWebView is still reachable from the new activity
     * instance; each later call replaces it.
     */
    private static PDUCUnifiedWebViewInterface mWebViewInterface;
    private String TAG  = "PDUCPaymentActivity";
    private WebView mWebView;

    private View baseView;
    private String mURL = "";

    public static final int LANDSCAPE_WITHTITLE = 0;
    public static final int LANDSCAPE_FULLSCREEN = 1;
    public static final int PORTRAIT_WITHTITLE = 2;
    public static final int PORTRAIT_FULLSCREEN = 3;

    public static final int TITLE_ON = 0;
    public static final int TITLE_OFF = 1;

    /**
     * Callers use this instead of starting the activity directly; otherwise the interface stays
     * null and no view or page is set up.
     */
    public static void CreateWebView(Context context,PDUCUnifiedWebViewInterface webviewinterface){
        mWebViewInterface = webviewinterface;
        Intent intent = new Intent(context, PDUCPaymentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        this.setVisible(false);
        // requestWindowFeature has to run before setContentView, so the title is removed before
        // any content is attached.
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //处理标题栏
        handleView();
        //处理数据
        initData();
        //获取url
        getURL();
        //初始化webview
        initWebView(baseView);
        setContentView(baseView);
    }

    private void handleView()
    {
        if(mWebViewInterface != null)
            baseView = mWebViewInterface.handleUI(mActivity);
    }

    private void getURL()
    {
        if(mWebViewInterface != null)
            mURL = mWebViewInterface.handleUrl(mActivity);
    }

    private void initWebView(View view)
    {
        if(mWebViewInterface != null)
            mWebView = mWebViewInterface.handleWebView(mActivity);

        //如果url＝null 则不进行处理
        if(mURL != null && mWebView != null){
            PDLog.d("webview url is "+ mURL);
            mWebView.loadUrl(mURL);
        }
    }


    private void initData(){
        mNetWorkStatus  = getNetWorkStatus();
        // Going offline only notifies the interface through handleExit; onCreate keeps running
        // afterwards, and handleData is still called.
        if(!mNetWorkStatus){
            PDLog.d("示例账号通用webview网络未连接,");
            doquit();
        }
        if(mWebViewInterface != null)
            mWebViewInterface.handleData(mActivity);
    }
    /**
     * Returns true on the first network from getAllNetworkInfo that is in the CONNECTED state; a
     * missing service, a null array or an empty array gives false.
     */
    private boolean getNetWorkStatus(){
        boolean netWorkStatus = false;
        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            netWorkStatus = false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        netWorkStatus = true;
                        break;
                    }
                }
            }
        }
        return netWorkStatus;
    }


    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the interface is notified after it.
        super.onBackPressed();
        if(mWebViewInterface != null)
            mWebViewInterface.handleOnBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mWebViewInterface != null)
            mWebViewInterface.handleActivityResult(requestCode,resultCode,data);
    }

    private void doquit(){
        if(mWebViewInterface != null)
            mWebViewInterface.handleExit();
    }
}
