/*
 * Hosts an H5 page, either as this full-screen activity or as a view laid over a caller's
 * activity. CreateWebView stores the WebViewInterface and the in-game flag in static fields, then
 * either starts this activity or builds the view on the caller's UI thread. Both paths run the
 * same order: handleView gets the root view, initData checks the network and passes data to the
 * interface, getURL fetches the address, and initWebView gets the WebView and loads it. All state
 * is static, so each new call replaces the previous one's; back presses and activity results are
 * forwarded to the interface.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * 用于承载H5页面的基础Activity
 */

public class PlatformBaseWebActivity extends PdPlatformBaseActivity {

	private static View baseView;

	private Context mContext = null;

	private static WebView mWebView;

	private static String mURL = "";

	private static Activity mActivity;

	private static WebViewInterface mWebViewInterface;

	private static boolean mNetWorkStatus;
	/**
	 * True when the page is overlaid inside the caller's activity; it is read by initWebView and
	 * HandleBackPressedInGame.
	 */
	private static Boolean isMyShowInGame = false;
	
	public final static int TITLE_ON_OLD = 0;
	public final static int TITLE_ON = 1;
	public final static int TITLE_OFF = 2;
	public final static int TITLE_CLOSE = 3;
        public final static int LANDSCAPE_FULLSCREEN_OLD = 0;
        public final static int LANDSCAPE_FULLSCREEN = 1;
        public final static int LANDSCAPE_HALFSCREEN = 2;

	private String TAG = "PlatformBaseWebActivity";

	/**
	 * The interface is stored before branching so that onCreate of the started activity can read
	 * it; isShowInGame is unboxed and must not be null.
	 */
	public static void CreateWebView(final Activity activity,
			WebViewInterface viewInterface, Boolean isShowInGame) {
		PlatformLog.d("CreateWebView ->start");
		mWebViewInterface = viewInterface;
		isMyShowInGame = isShowInGame;
		if (isShowInGame) {
			HandleWebviewInGame(activity, viewInterface);
		} else {
			activity.startActivity(new Intent(activity,
					PlatformBaseWebActivity.class));
		}
		PlatformLog.d("CreateWebView ->finish");
	}

	private static void HandleWebviewInGame(final Activity activity,
			WebViewInterface viewInterface) {
		if (activity == null) {
			PlatformLog.e("CreateWebView addview in Activity ,activity is null");
			return;
		}
		mActivity = activity;
		// mActivity is set first because every helper reads it, and baseView must exist before
		// initWebView and addContentView use it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleView();
				initData();
				getURL();
				initWebView(baseView);
				activity.addContentView(baseView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});

		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PlatformLog.d("CreateWebView  onCreate->start");
		mActivity = this;
		mContext = mActivity;
		// The title feature is requested before super.onCreate and setContentView, since window
		// features must be set before content is added.
		setVisible(false);
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		handleView();
		initData();
		getURL();
		initWebView(baseView);
		setContentView(baseView);
		PlatformLog.d("CreateWebView  onCreate->finish");

	}

	/**
	 * With no interface, baseView keeps whatever an earlier call left there, possibly null.
	 */
	private static void handleView() {
		if (mWebViewInterface != null) {
			baseView = mWebViewInterface.handleUI(mActivity);
		}
	}

	private static void getURL() {
		if (mWebViewInterface != null) {
			mURL = mWebViewInterface.handleUrl(mActivity);
		}

	}

	private static void initWebView(View baseview) {
		mWebView = mWebViewInterface != null ? mWebViewInterface.handleWebView(mActivity) : null;
		if (mURL != null && mWebView != null) {
			PlatformLog.d("webview url is " + mURL);
			if (mURL.startsWith("http://")) {
				PlatformLog.e("url :" + mURL
						+ "start with http , check forbidden to load");
				if (isMyShowInGame) {
					// 游戏内打开时禁止加载http地址
					PlatformLog.e("showinGame flag is true,forbidden ...");
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
					return;
				}
			}
				mWebView.loadUrl(mURL);
		}
	}

	/**
	 * When offline, handleExit is requested, yet handleData still runs afterwards.
	 */
	private static void initData() {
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
	 * Returns true on the first network in the CONNECTED state; a missing manager or an empty list
	 * gives false.
	 */
	private static boolean getNetWorkStatus() {
		boolean netstatus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
			if (infos != null && infos.length > 0) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						netstatus = true;
						break;
					}
				}
			}
		}
		return netstatus;
	}


	/**
	 * super is not called, so back only closes the page if the interface does so.
	 */
	@Override
	public void onBackPressed() {
		if (mWebViewInterface != null) {
			mWebViewInterface.handleonBackPressed();
		}
	}

	/**
	 * Reports true only in in-game mode with the view attached to a parent and an interface
	 * present; an exception is logged and gives false, so the caller then handles back itself.
	 */
	public static boolean HandleBackPressedInGame(Activity activity) {
		boolean hasConsumed = false;
		try {
			if (isMyShowInGame) {
				PlatformLog.d("在游戏内部打开webview,截获操作");
				if (baseView != null && baseView.getParent() != null) {
					if(mWebViewInterface != null){
						mWebViewInterface.handleonBackPressed();
						hasConsumed = true;
					}
				}
			}
		} catch (Exception e) {
			PlatformLog.e("HandleBackPressedInGame执行异常");
			PlatformLog.e(e.getMessage());
		}
		return hasConsumed;
	}

	private static void doquit() {
		if (mWebViewInterface != null) {
			mWebViewInterface.handleExit();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mWebViewInterface != null) {
			mWebViewInterface.onActivityResult(requestCode, resultCode, data);
		}
	}

	

}
