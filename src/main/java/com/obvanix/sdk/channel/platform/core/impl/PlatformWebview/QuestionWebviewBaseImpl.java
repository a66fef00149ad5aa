/*
 * Builds and hosts a WebView questionnaire for the current game role, and reports its outcome
 * through PlatformCallbackHandle.callBackQuestion. handleData loads the platform config and game
 * info into fields. handleUrl then uses those fields to build a signed query string against an
 * area-specific page address. handleUI inflates the layout and stores the activity and root view,
 * which handleWebView needs to find the WebView and wire the refresh button. Page scripts report
 * back through the JavaScript bridge, and closing either finishes a PlatformBaseWebActivity host
 * or detaches the inflated view.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuestionWebviewBaseImpl implements WebViewInterface {
	private Activity mActivity = null;
	private Context mContext = null;
	/**
	 * Keeps the last URL built; when building fails it is returned unchanged, which is "" on the
	 * first call.
	 */
	private String mURL = "";
	private WebView mWebView;
	private PlatformConfig platformConfig;
	/**
	 * Filled by handleData and dereferenced by handleUrl, so handleData must run before handleUrl.
	 */
	private ChannelGameInfo mGameInifo;
	private ImageView mRefash_iv;
	private TextView mBack2Game_et;
	/**
	 * Root of the inflated layout; handleWebView and handleExit both read it, so handleUI must run
	 * before them.
	 */
	private View mView;

	@Override
	public String handleUrl(Activity activity) {
        try {
            // Formatted once so that the signature and the t parameter carry exactly the same
            // text.
            String tr = new SimpleDateFormat("MM/dd/yy HH:mm:ss")
                    .format(new Date());
            String keyStr = "SIGN_SALT_PLACEHOLDER";

            // Signature: MD5 of uid + role id + role level + timestamp + salt
            String sign = SignUtils.stringToMD5(mGameInifo.getGameUid()
                    + mGameInifo.getRoleId() + mGameInifo.getRoleLevel() + tr
                    + keyStr);
            // Most parameters are XOR-obfuscated with their own key, then URL-encoded twice
            mURL = new StringBuffer(getQuestionHttp())
                    .append("?a=")
                    .append(URLEncoder.encode(
                            URLEncoder.encode(
                                    decode(mGameInifo.getGameUid(), (byte) 0x78),
                                    "UTF-8"), "UTF-8"))
                    .append("&d=")
                    .append(URLEncoder.encode(mGameInifo.getServerId()))
                    .append("&r=")
                    .append(URLEncoder.encode(
                            URLEncoder.encode(
                                    decode(mGameInifo.getRoleId(), (byte) 0x08),
                                    "UTF-8"), "UTF-8"))
                    .append("&l=")
                    .append(URLEncoder.encode(
                            URLEncoder.encode(
                                    decode(mGameInifo.getRoleLevel(),
                                            (byte) 0x0F), "UTF-8"), "UTF-8"))
                    .append("&s=")
                    .append(URLEncoder.encode(URLEncoder.encode(
                            decode(sign, (byte) 0x40), "UTF-8"), "UTF-8"))
                    .append("&t=")
                    .append(URLEncoder.encode(
                            URLEncoder.encode(decode(tr, (byte) 0x13), "UTF-8"),
                            "UTF-8")).append("&k=")
                    .append(platformConfig.getAppKey()).append("&c=")
                    .append(platformConfig.getChannelId()).toString();
		} catch (Exception e) {
			// On any failure, such as a null game info or config, the activity is finished and the
			// previous mURL is returned.
			e.printStackTrace();
			PlatformLog.d("get url error");
			activity.finish();
		}

		return mURL;
	}

    @Override
	public View handleUI(Activity activity) {
		mContext = activity;
		mActivity = activity;
		// Resources are looked up by name through getIdentifier, which returns 0 for a missing
		// name. The layout and ids must therefore exist under these names in the host package, or
		// inflating and finding views fails.
		mView = View.inflate(activity, activity.getResources().getIdentifier("pd_question_activity",  "layout", mContext.getPackageName()), null);

		mRefash_iv = (ImageView) mView.findViewById(mContext.getResources().getIdentifier("pd_webview_refash_iv", "id", mContext.getPackageName()));

		mBack2Game_et = (TextView) mView.findViewById(mContext.getResources().getIdentifier("pd_webview_exit_tv", "id", mContext.getPackageName()));

		// The exit text reports a cancel before closing, the same as the back button.
		mBack2Game_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleonBackPressed();
			}
		});


		return mView;
	}

	@Override
	public void handleData(Activity activity) {
		// A missing config or game info triggers handleExit. A failing getGameInfo call first
		// shows a long Toast asking the developer to check that the start-game call was made.
		platformConfig = InstanceCore.getConfig();
		if (platformConfig == null){
			PlatformLog.e("question activity can not get config");
			handleExit();
		}

		try {
			mGameInifo = InstanceCore.getGameInfo();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "请检查是否调用了开始游戏接口,如有疑问请联系青石技术", Toast.LENGTH_LONG).show();
		}
		if (mGameInifo == null){
			PlatformLog.e("question activity can not get gameinfo!");
			handleExit();
		}
	}

	@Override
	public WebView handleWebView(Activity activity) {

		// Relies on handleUI having set mView, mContext and mRefash_iv.
		mWebView = (WebView) mView.findViewById(mContext.getResources().getIdentifier("pd_question_webView", "id", mContext.getPackageName()));
		 
		mRefash_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
       
        // Skips the cache, so every load and reload fetches the page from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// For example, at 89 the button is disabled and shows the close icon; from 90 on
				// it is enabled and shows the refresh icon, so reload is only clickable once
				// loading is nearly done.
				if (newProgress >= 90) {
					mRefash_iv.setEnabled(true);
					mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_platform_webview_refash", "drawable", mContext.getPackageName()));
				}else{
					mRefash_iv.setEnabled(false);
					mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_platform_webview_close", "drawable", mContext.getPackageName()));
				}
			}
        });
        
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PlatformLog.d("shouldOverrideUrlLoading:"+url);
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	PlatformLog.d("onPageFinished:"+url);
            	super.onPageFinished(view, url);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	PlatformLog.e("onReceivedError errorCode:"+errorCode);
            	PlatformLog.e("onReceivedError description:"+description);
            	PlatformLog.e("onReceivedError failingUrl:"+failingUrl);
            	// Any load error closes the questionnaire without posting a result callback to the
            	// game.
            	handleExit();
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	PlatformLog.d("onPageStarted:"+url);
            	super.onPageStarted(view, url, favicon);
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);    
        mWebView.getSettings().setSupportZoom(false);      
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Exposes JSNotify to page scripts under the name pdActv; this depends on JavaScript being
        // enabled above.
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");
        
		return mWebView;
	}
	
	/**
	 * These methods are called from page JavaScript on a WebView background thread, not the UI
	 * thread. Each one posts its result callback and then the exit to the UI thread. Both go to
	 * the same queue, so the game receives the result before the view closes.
	 */
	public class JSNotify{
        @JavascriptInterface
        public void commit(){
        	QuestionWebviewBaseImpl.this.handleSuccess("");
        	mActivity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			QuestionWebviewBaseImpl.this.handleExit();
        		}
        	});
        }
        
        @JavascriptInterface
        public void cancel(){
        	QuestionWebviewBaseImpl.this.handleCancel();
        	mActivity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			QuestionWebviewBaseImpl.this.handleExit();
        		}
        	});
        }
	}
	
	@Override
	public void handleSuccess(String url) {
		// Posted to the UI thread; when called from the UI thread, runOnUiThread runs the task at
		// once.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d("question", "回调游戏问卷成功");
				PlatformCallbackHandle.callBackQuestion(Result.SUCCESS);
			}
		});
	}

	@Override
	public void handleCancel() {
		// Reports Result.FAILED, the same as handleFailed; only the log text differs.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d("question", "回调游戏问卷取消");
				PlatformCallbackHandle.callBackQuestion(Result.FAILED);
			}
		});
	}

	@Override
	public void handleFailed() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d("question", "回调游戏问卷失败取消");
				PlatformCallbackHandle.callBackQuestion(Result.FAILED);
			}
		});
	}

	@Override
	public void handleonBackPressed() {
		// Cancel runs first, so the callback is sent before the view is closed.
		handleCancel();
		handleExit();
	}

    private String getQuestionHttp(){
        // Matches the area code case-insensitively against six codes, and any other value falls to
        // the last branch. In each branch, debug mode 1 uses the Question_Http_Url param when
        // present and a built-in fallback otherwise; any other mode uses that area's built-in
        // page. For example, "KR" with debug mode 1 and no param logs an error and returns the kr
        // fallback.
        String realAreaLaunage = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
        if(realAreaLaunage.toLowerCase().equals("th")) {
			if (platformConfig.getDebugMode() == 1) {
				String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
				if (debugUrl != null) {
					return debugUrl;
				} else {
					PlatformLog.e("can't get debug question http_url,use default");
					return "http://sgp-www.survey-host.example/html/dispatch/list.html";
				}
			} else {
				return "http://sgp-www.survey-host.example/html/dispatch/list.html";
			}
		}else if(realAreaLaunage.toLowerCase().equals("kr")){
			if(platformConfig.getDebugMode() == 1){
				String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
				if(debugUrl != null){
					return debugUrl;
				}else{
					PlatformLog.e("can't get debug question http_url,use default");
					return "http://www.survey-host.example/html/dispatch/list.html";
				}

			}else{
				return "http://www.portal-host-kr.example/html/dispatch/list.html";
			}
		}else if(realAreaLaunage.toLowerCase().equals("us")){
			if(platformConfig.getDebugMode() == 1){
				String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
				if(debugUrl != null){
					return debugUrl;
				}else{
					PlatformLog.e("can't get debug question http_url,use default");
					return "http://qa-us.portal-host.example/html/dispatch/list.html";
				}

			}else{
				return "http://us.portal-host.example/html/dispatch/list.html";
			}
		}else if(realAreaLaunage.toLowerCase().equals("as")){
			if(platformConfig.getDebugMode() == 1){
				String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
				if(debugUrl != null){
					return debugUrl;
				}else{
					PlatformLog.e("can't get debug question http_url,use default");
					return "http://qa-sea.portal-host.example/html/dispatch/list.html";
				}

			}else{
				return "http://sea.portal-host.example/html/dispatch/list.html";
			}
		}else if(realAreaLaunage.toLowerCase().equals("jp")){
			if(platformConfig.getDebugMode() == 1){
				String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
				if(debugUrl != null){
					return debugUrl;
				}else{
					PlatformLog.e("can't get debug question http_url,use default");
					return "http://qa-jp.portal-host.example/html/dispatch/list.html";
				}
			}else{
				return "http://jp.portal-host.example/html/dispatch/list.html";
			}
		}else if(realAreaLaunage.toLowerCase().equals("vn")){
			if(platformConfig.getDebugMode() == 1){
				String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
				if(debugUrl != null){
					return debugUrl;
				}else{
					PlatformLog.e("can't get debug question http_url,use default");
					return "http://qa-vn.portal-host.example/html/dispatch/list.html";
				}

			}else{
				return "http://vn.portal-host.example/html/dispatch/list.html";
			}
		} else if(platformConfig.getDebugMode() == 1){
			String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
			if(debugUrl != null){
				return debugUrl;
			}else{
				PlatformLog.e("can't get debug question http_url,use default");
				return "http://www.survey-host.example/html/dispatch/list.html";
			}

		}else{
			return "https://www.survey-host.example/html/dispatch/list.html";
		}
    }

	@Override
	public void handleExit() {
		// Activity hosts are finished. Otherwise only the inflated view is detached, and nothing
		// happens if it was never attached.
		if (mActivity instanceof PlatformBaseWebActivity) {
			mActivity.finish();
		} else if (mView != null && mView.getParent() != null) {
			// 游戏内打开(webview_ingame_flag=1)时只移除问卷, 不关闭游戏
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// XORs every UTF-8 byte of the value with the given key; a zero key leaves it unchanged
	private String decode(String value, byte key) {
		if(key==0) {
			return value;
		}
		try {
			byte[] byteArray = value.getBytes("UTF-8");
			for (int index = 0; index < byteArray.length; index++) {
				// XOR with the same key twice restores the byte, so this method also reverses
				// itself; for example 0x41 ^ 0x08 = 0x49, and 0x49 ^ 0x08 = 0x41.
				byteArray[index] = (byte) (byteArray[index] ^ key);
			}
			return new String(byteArray);
		} catch (Exception e) {
			e.printStackTrace();
			PlatformLog.e("get string utf-8 decode error");
			// A null result makes the URLEncoder.encode call in handleUrl throw, which lands in
			// that method's catch block.
			return null;
		}
	}
}
