/*
 * Shows the account's web user center inside a dialog by building a query URL from the active
 * account's token and user id, the device id and the current game and role info, then loading it
 * in a WebView with JavaScript enabled. Page script calls back through the "pd" interface:
 * change() logs out and switches PDSDKMainActivity to a login fragment, and exit() closes the
 * host; both act only while the loaded page is on the configured user-center host and scheme.
 * File-chooser requests from the page go to the host activity, and the picked Uri returns through
 * mUploadMessage. onCreateView runs initView, initData and initEvent in that order because the URL
 * needs the webView, token and device id set first.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PDSDKUserCenterFragment extends BaseDialogFragment implements  View.OnClickListener{
    private WebView webView;
    private LinearLayout ret;
    private Activity context;
    private String mStrToken;
    private String mStrUserId;
    private String deviceId;
    private Bundle mBundle;
    /**
     * Bound to the looper of the thread that constructs the fragment; JSNotify posts through it
     * because JavascriptInterface methods are invoked on a WebView background thread, not the UI
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * Holds the page's pending upload callback from opening the chooser until a result is
     * delivered, then is cleared so the callback is answered only once.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Exposed to page script under the name "pd" in initEvent, so the page calls pd.change() and
     * pd.exit().
     */
    public class JSNotify {
        @JavascriptInterface
        public void change() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The host check runs on the UI thread against the URL loaded at that moment,
                    // so a call from a page on another host does nothing.
                    if (!isUserCenterPage()) {
                        return;
                    }
                    PDManager.getInstance().logout(context);
                    // mBundle is the fragment's arguments bundle; content_type is set on it before
                    // handing it to the login fragment, and the cast requires the host to be
                    // PDSDKMainActivity.
                    mBundle.putInt("content_type", 1002);
                    ((PDSDKMainActivity) context).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                    dismiss();
                }
            });
        }

        @JavascriptInterface
        public void exit(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isUserCenterPage()) {
                        return;
                    }
                    context.finish();
                }
            });
        }
    }

    /**
     * Compares only host and scheme, both ignoring case, with those of the configured user-center
     * domain; path, port and query are not checked. A host differing only in letter case matches,
     * while an http page against an https domain does not. A missing WebView or URL yields false.
     */
    private boolean isUserCenterPage() {
        if (webView == null || webView.getUrl() == null) {
            return false;
        }
        Uri page = Uri.parse(webView.getUrl());
        Uri base = Uri.parse(PDHttpContants.getUserCenterDomain());
        return page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The layout's children are removed before destroy so the WebView is detached from its
        // parent when it is destroyed.
        if (webView != null) {
            if (ret != null) {
                ret.removeAllViews();
            }
            webView.removeAllViews();
            webView.destroy();
        }
        deviceId = null;
        mStrToken = null;
        mStrUserId = null;
        handler = null;
        ret = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Delivers the chosen Uri, or null when the user cancels or no data came back, then clears
        // mUploadMessage so the WebView callback is not answered twice.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }
    /**
     * Request code shared by the three chooser launches and both result handlers.
     */
    private int FILECHOOSER_RESULTCODE=1;
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // With request code 1 and a pending callback, the intent's own data Uri, or null, is
        // handed to the callback right after the launch and the callback is cleared.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        intent.getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context comes from onAttach, which runs before onCreateView, so the layout lookup by
        // name has a valid Activity.
        ret = (LinearLayout) inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_center_webview", context), container, false);
        initView(ret);
        initData();
        initEvent();
        return ret;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView(View view) {
        webView = (WebView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"));
    }

    @Override
    protected void initEvent() {
        PDGanmeInfo pdGanmeInfo = PDManager.getInstance().getPdGameInfo();
        // An empty PDGanmeInfo stands in when no game info was set, so the getters below are
        // called on an object rather than null.
        if (pdGanmeInfo== null) pdGanmeInfo = new PDGanmeInfo();
        // Query parameters are appended in a fixed order after "action=index", each preceded by
        // "&"; userid, device and token come from initData, and a null one is appended as the text
        // "null".
        String url = PDHttpContants.getUserCenterDomain() + "/" + PDHttpContants.getprofilekey() +"?action=index";
        StringBuffer StringBuffer = new StringBuffer(url);

        try {
            StringBuffer.append("&");
            StringBuffer.append("userid=");
            StringBuffer.append(mStrUserId);
            StringBuffer.append("&");
            StringBuffer.append("device=");
            StringBuffer.append(deviceId);
            StringBuffer.append("&");
            StringBuffer.append("token=");
            StringBuffer.append(mStrToken);
            StringBuffer.append("&");

            StringBuffer.append("channelId=");
            StringBuffer.append(pdGanmeInfo.getChannelOid());
            StringBuffer.append("&");
             StringBuffer.append("roleid=");
            StringBuffer.append(pdGanmeInfo.getRoleId());
            StringBuffer.append("&");

            StringBuffer.append("rolelevel=");
            StringBuffer.append(pdGanmeInfo.getRoleLevel());
            StringBuffer.append("&");

            StringBuffer.append("serverid=");
            StringBuffer.append(pdGanmeInfo.getServerId());
            StringBuffer.append("&");

            StringBuffer.append("servername=");
            // Free-text fields are URL-encoded twice, so a space becomes "+" and then "%2B", and a
            // "%" becomes "%25" and then "%2525"; the page must decode twice to get the original
            // text.
            StringBuffer.append(URLEncoder.encode(URLEncoder.encode(pdGanmeInfo.getServerName(), "UTF-8"), "UTF-8"));
            StringBuffer.append("&");

            StringBuffer.append("gamename=");
            StringBuffer.append(URLEncoder.encode(URLEncoder.encode(pdGanmeInfo.getRolename(), "UTF-8"), "UTF-8"));
            StringBuffer.append("&");

            StringBuffer.append("balance=");
            StringBuffer.append(pdGanmeInfo.getBalance());
            StringBuffer.append("&");

            StringBuffer.append("partyname=");
            StringBuffer.append(URLEncoder.encode(URLEncoder.encode(pdGanmeInfo.getPartyName(), "UTF-8"), "UTF-8"));
            StringBuffer.append("&");

            StringBuffer.append("viplevel=");
            StringBuffer.append(pdGanmeInfo.getVipLevel());

        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        }
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        // Session cookies are dropped before loading, so the page gets only persistent cookies and
        // relies on the token in the query for the session.
        CookieManager.getInstance().removeSessionCookie();
        webView.getSettings().setJavaScriptEnabled(true);// 允许脚本语言
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocusFromTouch();
        webView.getSettings().setSupportZoom(false);//不支持缩放
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //适应内容大小
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);   //开启数据库存储
        webView.getSettings().setAppCacheEnabled(true);   //开启缓存功能
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        // LOAD_NO_CACHE makes every load go to the network even though database and app cache
        // storage are enabled above.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading on after the first finished page if it was off,
                // and leaves it on for later pages.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            };
        });

        // 完整地址含有token，日志只输出地址头
        PDLog.e("buffer :" + url);
        // The full URL with the token is loaded, while only the base address was logged above.
        webView.loadUrl(StringBuffer.toString());
        // The three openFileChooser overloads cover the different chooser signatures the WebView
        // may call; the first and third ask for images, the second for any file type. The chooser
        // is started on the host activity, so its result reaches that activity's onActivityResult,
        // not necessarily this fragment's.
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                context.startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
            }

           public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
              mUploadMessage = uploadMsg;
              Intent i = new Intent(Intent.ACTION_GET_CONTENT);
              i.addCategory(Intent.CATEGORY_OPENABLE);
              i.setType("*/*");
              context.startActivityForResult(
              Intent.createChooser( i, "File Chooser" ),
              FILECHOOSER_RESULTCODE );
           }


            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                context.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });
        webView.addJavascriptInterface(new JSNotify(), "pd");
    }

    @Override
    protected void initData() {
        // getStr needs mBundle for its error path, so the arguments must be read and non-null
        // first; getStr may finish the activity before the device id is read.
        this.mBundle = getArguments();
        getStr();
        deviceId = SystemUtils.getDeviceId(context);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back finishes the whole host activity instead of just dismissing the dialog; all
                // other keys are passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    context.finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Stores the bundle as fragment arguments, which initData reads into mBundle, and applies the
     * user-center dialog style.
     */
    public static PDSDKUserCenterFragment newInewInstance(Bundle bundle) {
        PDSDKUserCenterFragment fragment = new PDSDKUserCenterFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_dialog_center_fragment"));
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView with the fragment keeps the page from running while the dialog is
        // not in the foreground.
        webView.onPause();
    }

    /**
     * Only the first entry of getAccList(1) is used. An empty list, which is also what a failed
     * query leaves, reports failure with an error message but does not finish the activity; a
     * first entry whose state is not 1 reports failure and finishes it. Only state 1 sets the
     * token and user id used in the URL.
     */
    private void getStr() {
        List<PdAccBean> pdAccBeans = new ArrayList<PdAccBean>();
        try {
            pdAccBeans = PDDBManager.getInstance().getmPddbMaster().getAccList(1);
        } catch (Exception e1) {
            PDLog.e(e1);
        }
        if (pdAccBeans.isEmpty()) {
            mBundle.putString("error", "请先登录");
            PDReflectResult.callBackUserCenter(ResultCode.RESULT_CODE_FAIL, mBundle);
        } else {
            if (pdAccBeans.get(0).getmState() == 1) {
                mStrToken = pdAccBeans.get(0).getmToken();
                mStrUserId = pdAccBeans.get(0).getmUserID();
            } else {
                mBundle.putString("error", "请先登录");
                PDReflectResult.callBackUserCenter(ResultCode.RESULT_CODE_FAIL, mBundle);
                context.finish();
            }
        }
    }
}
