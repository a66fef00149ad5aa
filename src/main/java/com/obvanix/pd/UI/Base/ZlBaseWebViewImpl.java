/*
 * Supplies a WebView-based page to a unified web view host through PDUCUnifiedWebViewInterface.
 * handleUrl returns the URL given to the constructor. handleUI inflates the layout and finds the
 * WebView, refresh button and exit text, and handleWebView then configures that same WebView, so
 * handleUI must run first or mWebView is still null. Page progress drives the refresh button's
 * state, and file-chooser requests from the page open an image picker under request code 1 or 2.
 * Script calls on the object registered as pdActv run a result hook and then finish the activity.
 */
package com.obvanix.pd.UI.Base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCUnifiedWebViewInterface;

public class ZlBaseWebViewImpl implements PDUCUnifiedWebViewInterface {

	private Activity mActivity = null;
	private String mURL = "";
	private Context mContext = null;
	private RelativeLayout mMainRelativeLayout;
	private WebView mWebView;
	private View mView;
	/**
	 * Callback from the last single-URI chooser request; each new request replaces it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	/**
	 * Request codes passed to startActivityForResult: 1 for the single-URI chooser path and 2 for
	 * the onShowFileChooser path, so an activity result can be matched to the request that opened
	 * it.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

	private ImageView mRefash_iv;

	private TextView mBack2Game_et;

	private ImageView mBackImageView;
	private ImageView mExitImageView;

	private Handler handler;

	public ZlBaseWebViewImpl(Activity activity , String url){
		handler = new Handler(Looper.getMainLooper());
		mActivity = activity;
		mURL = url;
	}

	/**
	 * Chrome client installed by handleWebView. The three openFileChooser overloads ignore accept
	 * type and capture and all go to openFileChooserImpl. onShowFileChooser returns true, telling
	 * the WebView the app has taken the callback.
	 */
	public WebChromeClient webChromeClient=new WebChromeClient(){

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooserImpl(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooserImpl(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooserImpl(uploadMsg);
		}
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			onenFileChooseImpleForAndroid(filePathCallback);
			return true;
		}

		public void onProgressChanged(WebView webView,int newProgress){
			super.onProgressChanged(webView,newProgress);
			// The threshold is 90 rather than 100: at 95 the refresh icon is shown and clickable,
			// while at 45 the button is disabled and shows the close icon. This relies on handleUI
			// having set mRefash_iv.
			if(newProgress>=90){
				mRefash_iv.setEnabled(true);
				mRefash_iv.setImageResource(ResourcesUtil.getDrawable("pd_sdk_webview_refash"));
			}else{
				mRefash_iv.setEnabled(false);
				mRefash_iv.setImageResource(ResourcesUtil.getDrawable("pd_sdk_webview_close"));
			}
		}
	};
	@Override
	public String handleUrl(Activity activity) {
		PDLog.d("ZlBaseWebViewImpl url is :" + mURL);
		return mURL;
	}

	@Override
	public void handleData(Activity activity) {
		return ;
	}

	@Override
	public View handleUI(Activity activity) {
		mContext = activity;
		mActivity = activity;
		// Layout and view ids are looked up by name through ResourcesUtil, so the inflated layout
		// must contain views with exactly these names.
		mMainRelativeLayout = (RelativeLayout)View.inflate(activity, ResourcesUtil.getLayout("pd_sdk_dialog_user_center_webview",activity), null);
		mWebView = (WebView)mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"));
		mRefash_iv = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_refash_iv"));
        mBack2Game_et = (TextView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_exit_tv"));
        // The exit text finishes the host activity directly, without calling the cancel hook that
        // the script path calls.
        mBack2Game_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		mRefash_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		return  mMainRelativeLayout;
	}

	@Override
	public WebView handleWebView(Activity activity) {
		// Uses the mWebView that handleUI set; calling this method before handleUI throws a
		// NullPointerException.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Replaces the listener installed in handleUI with one that does the same reload.
		if (mRefash_iv!=null){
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
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
		// Returning false keeps every link inside this WebView instead of handing it to another
		// app. Once a page finishes, automatic image loading is switched on if it was off.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				 if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
					 mWebView.getSettings().setLoadsImagesAutomatically(true);
				}
			}
		});
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.freeMemory();
		// Exposes JSNotify to page scripts under the name pdActv; only its @JavascriptInterface
		// methods are callable.
		mWebView.addJavascriptInterface(new JSNotify(), "pdActv");
		return mWebView;
	}

	/**
	 * Script bridge whose calls arrive on the WebView's bridge thread, not the UI thread. Each
	 * call runs a result hook and then handleExit, so the activity finishes after any cancel or
	 * commit. commit() with no argument reports an empty message.
	 */
	public class  JSNotify{

		@JavascriptInterface
		public void cancel(){
			handleCancel();
			handleExit();
		}

		@JavascriptInterface
		public void commit(){
			handleSuccess("");
			handleExit();
		}

		@JavascriptInterface
		public void commit(String msg){
			handleSuccess(msg);
			handleExit();
		}


	}

	@Override
	public void handleExit() {
		if (mActivity != null) {
			mActivity.finish();
		}
	}

	/**
	 * This hook and the ones below do nothing here, but the bridge still finishes the activity
	 * after calling them.
	 */
	@Override
	public void handleSuccess(final String msg) {

	}

	@Override
	public void handleFailed() {

	}

	@Override
	public void handleCancel() {

	}
	@Override
	public void handleOnBackPressed(){

	}
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data){

	}

	/**
	 * Stores the callback, then opens a system chooser for openable image content under request
	 * code 1.
	 */
	private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		mActivity.startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
	}
	/**
	 * Same image picker for the onShowFileChooser path, built as an explicit ACTION_CHOOSER
	 * wrapping the content intent, under request code 2. The previously stored array callback is
	 * overwritten.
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
}
