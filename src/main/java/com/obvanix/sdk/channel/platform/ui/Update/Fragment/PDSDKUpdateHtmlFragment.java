/*
 * Shows the update page in a dialog that holds only a WebView, which loads download_url from the
 * ZlDownloadAppInfo argument. newInstance sets the Bundle as the arguments and applies the dialog
 * style. onAttach keeps the Activity that onCreateView needs to build the WebView. onCreateView
 * then runs initView, initData and initEvent in that order, because the settings, the URL load and
 * the key listener all use mWebView. Back walks through the page history and finishes the host
 * Activity once none is left.
 */
package com.obvanix.sdk.channel.platform.ui.Update.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.Update.Base.ZlDialogFragment;

/**
 * 跳转HTML给游戏自定义升级（update_level 9）：在弹窗中打开 download_url 的页面，返回键关闭
 */
public class PDSDKUpdateHtmlFragment extends ZlDialogFragment {

    private Activity mActivity;
    private WebView mWebView;
    private ZlDownloadAppInfo mzlDownloadAppInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(mActivity);
        initView(mWebView);
        initData();
        initEvent();
        return mWebView;
    }

    @Override
    protected void initView(View view) {
        // JavaScript and DOM storage are switched on so that pages which rely on script can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link clicks loading inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        mzlDownloadAppInfo = (ZlDownloadAppInfo) getArguments().getSerializable("DownloadAppInfo");
        PlatformLog.i("update html " + mzlDownloadAppInfo.getDownload_url());
        mWebView.loadUrl(mzlDownloadAppInfo.getDownload_url());
    }

    @Override
    protected void initEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP gives one step per press; the DOWN event is still
                // consumed by the return below.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        mActivity.finish();
                    }
                }
                // Returns true for both back events, so the dialog's own back handling never runs;
                // other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public static PDSDKUpdateHtmlFragment newInstance(Bundle bundle) {
        PDSDKUpdateHtmlFragment fragment = new PDSDKUpdateHtmlFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_platform_main_dialog"));
        return fragment;
    }
}
