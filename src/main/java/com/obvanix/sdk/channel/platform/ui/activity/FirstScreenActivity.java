/*
 * Shows a queue of full-screen web pages fetched from the server, one at a time, over a
 * half-transparent background. onCreate builds the views, quits when no network is connected, then
 * requests a JSON array whose items are filtered, sorted and stored in mLstUrl. showWithURL takes
 * items in order through mIdxUrl, skipping any outside its daily time window, and finishes the
 * activity once the list runs out. The close button, a page load error or a 10-second load timeout
 * advance to the next item. The per-day "don't show again" choice is kept as "|id|" entries in a
 * private file named after today's date.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.bean.FirstScreenItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstScreenActivity extends PdPlatformBaseActivity {

	private static final String TAG = "first_screen";
	private static final String LAYOUT_MGP_FIRST_SCREEN = "platform_first_screen";
	/**
	 * Set in onCreate before any helper runs, since the helpers open files and services through
	 * it.
	 */
	private Activity mActivity = null;
	private WebView mWebView = null;
	private View mView = null; // layout文件的视图， 使用findviewby要用到
	/**
	 * Index of the next item to hand out, not the one on screen: getFirstScreenItemAndAdd advances
	 * it as soon as an item is returned.
	 */
	private int mIdxUrl = 0; // 现在显示的链接的位置
	private ImageButton mBtnClose = null;
	private CheckBox mCkbShowHtml = null; // 本日不再显示
	private FrameLayout mFrameLayout = null; // 显示的背景
	private static final String SPLIT_KEY = "|";
	private static final String CHAR_SET_UTF8 = "UTF-8";
	private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	private List<FirstScreenItem> mLstUrl = new ArrayList<FirstScreenItem>(); // 存储url的list
	private JSONObject mJsonObject = null;
	private JSONArray mJsonArr = null;
	private Handler mHandler = new Handler();
	private String mToday = "";
	private boolean mNetWorkStatus = false;
	/**
	 * Milliseconds a page may take between onPageStarted and onPageFinished before the next item
	 * is shown.
	 */
	private long timeout = 10*1000;
	/**
	 * Last item passed to showWithURL; the close button writes its id to the skip file.
	 */
	private FirstScreenItem myFirstScreenItem;
	private PlatformConfig platformConfig;

	/**
	 * Replaced on every page start, because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer mtimer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = FirstScreenActivity.this;

		// Hidden at first; the content view is only set after the network check passes.
		setVisible(false);
		// 设置为无标题
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater.from(mActivity);
		mView = View
				.inflate(
						this,
						getResources()
								.getIdentifier(
										"platform_firstscreen_layout",
										"layout", getPackageName()), null);
		initView(mView);
		initData();

		// With no connected network nothing could be fetched, so the activity closes before the
		// request is made.
		if(!mNetWorkStatus){  //没有网络就不显示 
			finish();
			return;
		}
		
		initEvent();
		// The request is asynchronous; the first page is shown from its callback, not here.
		getJsonData();
		setContentView(mView);
	}

	private void initView(View layout) {	
		ResourcesUtil.init(this);
		initWebView(layout);
		initButton(layout);
		initCheckBox(layout);
		initFrameLayout(layout);

		// Hidden until showWithURL picks the controls for the first item's controlType.
		mFrameLayout.setVisibility(View.INVISIBLE);
		mBtnClose.setVisibility(View.INVISIBLE);
		mCkbShowHtml.setVisibility(View.INVISIBLE);
	}
	
	private void initData(){
		mNetWorkStatus = getNetWorkStatus();
		mToday = getTodayString();
		mActivity.getWindowManager().getDefaultDisplay()
		.getMetrics(mDisplayMetrics);
		platformConfig=InstanceCore.getConfig();
		if (platformConfig==null) {
			Toast.makeText(FirstScreenActivity.this, getString(ResourcesUtil.getString("pd_sdk_platform_toast_splash_error_str")), Toast.LENGTH_LONG).show();
			// finish() only marks the activity to close; onCreate still goes on after initData
			// returns.
			finish();
		}
	}

	/**
	 * 描述：判断是否有网络.
	 * 
	 * @return true 有网络 false 没有网络.
	 */
	private boolean getNetWorkStatus() {
		boolean netStatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) mActivity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null) {
			NetworkInfo[] info = cwjManager.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						netStatus = true;
						return netStatus;
					}
				}
			}
		}
		return netStatus;
	}

	/**
	 * Gives the local date as yyyyMMdd, which keys the per-day skip file, so a new day reads a
	 * new, empty file.
	 */
	private String getTodayString() {
		String result = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		result = sdf.format(curDate);
		return result;
	}

	private void initWebView(View mview) {
		mWebView = (WebView) (mview.findViewById(ResourcesUtil.getId("mgp_first_screen_webview")));
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				PlatformLog.e(TAG, "onReceivedError errorCode:" + errorCode);
				PlatformLog.e(TAG, "onReceivedError description:" + description);
				PlatformLog.e(TAG, "onReceivedError failingUrl:" + failingUrl);
				// The index has already moved past the page being shown, so this controlType is
				// that of the next queued item; type "1" items have no close button and are not
				// skipped on error.
				if(getFirstScreenItem() != null){
					if(!getFirstScreenItem().getControlType().equals("1")){
						showWithURL(getFirstScreenItemAndAdd());
					}
					// Stops the pending timeout so it cannot advance the queue a second time after
					// this error.
					mtimer.cancel();
					mtimer.purge();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				PlatformLog.d(TAG, "shouldOverrideUrlLoading:" + url);
				// Links open inside this WebView rather than an outside browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				PlatformLog.d(TAG, "onPageStarted:" + url);
				super.onPageStarted(view, url, favicon);

				try {
					mtimer.cancel();
					// A fresh Timer per page start drops any timeout left from the previous page.
					mtimer = new Timer();
					mtimer.schedule(new TimerTask() {
						@Override
						public void run() {
							if(getFirstScreenItem() != null){
								if(!getFirstScreenItem().getControlType().equals("1")){
									// TimerTask runs on the timer's own thread, and WebView and
									// view changes must run on the main thread, so the switch is
									// posted to the main looper.
									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(new Runnable() {
										public void run() {
											PlatformLog.d(TAG, "onPageStarted: timeout");
											showWithURL(getFirstScreenItemAndAdd());
										}
									});
								}
							}
						}
					}, timeout);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				PlatformLog.d(TAG, "onPageFinished:" + url);
				super.onPageFinished(view, url);

				// A page that finishes loading in time stays on screen until the user closes it.
				mtimer.cancel();
				mtimer.purge();

			}

		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false); // 是否可以缩放，默认true
		mWebView.setHorizontalScrollBarEnabled(false);// 取消滚动条
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(false);// 隐藏缩放按钮
	}

	private void initButton(View mview) {
		mBtnClose = (ImageButton) mview.findViewById(ResourcesUtil.getId("mgp_first_screen_imagebutton"));
		// 关闭按钮的处理
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 判断是否有本日不再显示
				if (mCkbShowHtml.isChecked()) {
					String wFileName = "TIP" + mToday;
					String strContext = SPLIT_KEY + myFirstScreenItem.getId()
							+ SPLIT_KEY;
					writeFile(wFileName, strContext, MODE_APPEND);
					// Cleared so the tick does not carry over to the next item.
					mCkbShowHtml.setChecked(false);
				}
				if (mtimer != null) { 
					mtimer.cancel();
					mtimer.purge();
				}

				// 显示下一个url
				showWithURL(getFirstScreenItemAndAdd());
			}
		});
	}

	private void initCheckBox(View mview) {
		mCkbShowHtml = (CheckBox) mview.findViewById(ResourcesUtil.getId("mgp_first_screen_close_checkbox"));
	}

	private void initFrameLayout(View mview) {
		mFrameLayout = (FrameLayout) mview.findViewById(getResources()
				.getIdentifier("mgp_first_screen_framelayout", "id",
						getPackageName()));
		// Alpha ranges over 0–255; 150 leaves the background partly see-through.
		mFrameLayout.getBackground().setAlpha(150);
	}

	/**
	 * Sets the controls from controlType: "1" hides the background and both controls, "2" shows
	 * the background and the close button, "3" also shows the checkbox; any other value leaves
	 * visibility as it was. An item outside its time window is skipped by calling this again with
	 * the next one, so a run of such items recurses until one fits or null finishes the activity.
	 */
	private void showWithURL(FirstScreenItem urlst) {
		if (urlst != null) {
			myFirstScreenItem = urlst;
			if ("1".equals(urlst.getControlType())) { // 不显示关闭等按钮
				mFrameLayout.setVisibility(View.GONE);
				mBtnClose.setVisibility(View.GONE);
				mCkbShowHtml.setVisibility(View.GONE);
			} else if ("2".equals(urlst.getControlType())) { // 显示关闭按钮
				mFrameLayout.setVisibility(View.VISIBLE);
				mBtnClose.setVisibility(View.VISIBLE);
				mCkbShowHtml.setVisibility(View.GONE);
			} else if ("3".equals(urlst.getControlType())) { // 显示关闭和本日不在提示
				mFrameLayout.setVisibility(View.VISIBLE);
				mBtnClose.setVisibility(View.VISIBLE);
				mCkbShowHtml.setVisibility(View.VISIBLE);
			}
			
			if (isTimeFit(urlst)) {
				mWebView.loadUrl(urlst.getUrl());
			} else {
				showWithURL(getFirstScreenItemAndAdd());
			}
		} else {
			finish();
		}
	}

	/**
	 * Returns the item at the current index and moves the index on. Worked example with two items:
	 * index 0 gives item 0 (index 1), then item 1 (index 2), then 2+1 <= 2 fails and null is
	 * returned, which showWithURL turns into finish().
	 */
	private FirstScreenItem getFirstScreenItemAndAdd() { // 现在需要显示的数据
		FirstScreenItem item = null;
		int idx = mIdxUrl;
		if (idx + 1 <= mLstUrl.size()) {
			addNumber();
			
			item = mLstUrl.get(idx);
		} else {
			item = null;
		}
		return item;
	}

	/**
	 * Same lookup without moving the index, used by the WebView callbacks to check the queued
	 * item.
	 */
	private FirstScreenItem getFirstScreenItem() { // 现在需要显示的数据 不做＋＋操作
		FirstScreenItem item = null;
		int idx = mIdxUrl;
		if (idx + 1 <= mLstUrl.size()) {
			item = mLstUrl.get(idx);
		} else {
			item = null;
		}
		return item;
	}
	
	// 需要判断是否在有效时间内
	private boolean isTimeFit(FirstScreenItem urlst) {
		boolean isFit = false; // 时间是否正常
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			String curDate = sdf.format(new Date());

			Date begin = fmt.parse(curDate + " " + urlst.getStartTime());
			Date end = fmt.parse(curDate + " " + urlst.getEndTime());
			long currentime = System.currentTimeMillis();
			if (currentime >= begin.getTime() && currentime <= end.getTime()) { // 有效时间
				isFit = true;
			} else {
				isFit = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFit;
	}

	public void writeFile(String fileName, String writestr, int mode) {
		try {
			// MODE_APPEND adds to today's file, so several ids can gather there.
			FileOutputStream fout = mActivity.openFileOutput(fileName, mode);
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			PlatformLog.e(TAG, "writeFile:" + e.getMessage());
		}
	}

	/**
	 * Reads the whole file in one pass using available() as its length; a missing file is logged
	 * and gives "", which isTipSetting treats as nothing set.
	 */
	public String readFile(String fileName) {
		String res = "";
		try {
			FileInputStream fin = mActivity.openFileInput(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, CHAR_SET_UTF8);
			fin.close();
		} catch (Exception e) {
			PlatformLog.e(TAG, "readFile:" + e.getMessage());
		}
		return res;
	}

	private String getMd5Digest(String strBefore) {
		try {
			StringBuffer md5StrBuff = new StringBuffer();
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(strBefore.getBytes(CHAR_SET_UTF8));
			byte[] byteArray = messageDigest.digest();
			for (int i = 0; i < byteArray.length; i++) {
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & byteArray[i]));
				} else {
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
				}
			}
			return md5StrBuff.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// 判断是否用户设置了，本日不再显示
	private boolean isTipSetting(String ids) {
		String md5today = "TIP" + mToday;
		// The bars around the id keep one id from matching inside another: with content "|12|",
		// "|1|" is not found.
		String md5ids = SPLIT_KEY + ids + SPLIT_KEY;
		boolean res = false;
		String content = readFile(md5today);
		if (content != null && !content.isEmpty()) {
			res = content.contains(md5ids);
		}
		return res;
	}

	/**
	 * Each array element must have every key read below, since getString throws when a key is
	 * missing; any failure finishes the activity and leaves mLstUrl empty. Items already marked in
	 * today's skip file are left out before the other fields are read.
	 */
	private void makeUrlList() {
		// 数据添加
		List<FirstScreenItem> arrays = new ArrayList<FirstScreenItem>();
		for (int i = 0; i < mJsonArr.length(); i++) {
			JSONObject mObject;
			try {
				mObject = mJsonArr.getJSONObject(i);

                if(isTipSetting(mObject.getString("id"))){
                    continue ;
                }

				String id = mObject.getString("id");
				String title = mObject.getString("title");
				String url = mObject.getString("url");
				String showType = mObject.getString("showType");
				String orderId = mObject.getString("orderId");
				String startDate = mObject.getString("startDate");
				String endDate = mObject.getString("endDate");
				String startTime = mObject.getString("startTime");
				String endTime = mObject.getString("endTime");
				String possessTime = mObject.getString("nowDateTime");
				String messageType = mObject.getString("messageType");
				
				String context = "";
				if(mObject.getString("context").isEmpty()){
					context = "";
				} else {
					context = mObject.getString("context");
				}
				
				String desc = "";
				if(mObject.getString("desc").isEmpty()){
					desc = "";
				} else {
					desc = mObject.getString("desc");
				}
				
				String controlType = "";
				if(mObject.getString("controlType").isEmpty()){
					// An empty controlType falls back to "3", showing both the close button and
					// the checkbox.
					controlType = "3";
				} else {
					controlType = mObject.getString("controlType");
				}
				
				arrays.add(new FirstScreenItem(id, title,  context, url, 
						desc, orderId, showType, startDate, 
						endDate, startTime, endTime,possessTime, messageType , controlType));
				
			} catch (Exception e1) {
				e1.printStackTrace();
				finish();
				return;
			}
		}
		// 排序
		for (int i = 0; i < arrays.size(); i++) {
			for (int j = 0; j < arrays.size() - i - 1; j++) {
				int orderIdJ = Integer.valueOf(arrays.get(j).getOrderId());
				int orderIdJPlus = Integer.valueOf(arrays.get(j + 1).getOrderId());
				if (orderIdJ > orderIdJPlus) {
					FirstScreenItem temp = arrays.get(j);
					arrays.set(j, arrays.get(j + 1));
					arrays.set(j + 1, temp);
				} else if (orderIdJ == orderIdJPlus
						&& Integer.valueOf(arrays.get(j).getId()) > Integer
								.valueOf(arrays.get(j + 1).getId())) {
					FirstScreenItem temp = arrays.get(j);
					arrays.set(j, arrays.get(j + 1));
					arrays.set(j + 1, temp);
				}
			}
		}
		mLstUrl.addAll(arrays);
	}

	private void getJsonData() {

		NetworkPlatform.getInstance().requestFirstScreen(new OnNetworkCallBack() {
			@Override
			public void onHandlerError(Object[] args, HandleStatus status,
                                       Object result, HandleError error) {
				PlatformLog.e(TAG, "网络请求失败"
                    + (result == null ? "null" : result.toString()));
				finish();
			}

			@Override
			public void onHandlerResult(Object[] args, HandleStatus status,
                                        Object result) {
				try {
					// The response body must be a JSON array; anything else closes the activity.
					mJsonArr = new JSONArray(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
					return ;
				}
				// 处理后就得到想要的url:
				makeUrlList();
				// 并显示首个url
				showWithURL(getFirstScreenItemAndAdd());
			}

			@Override
			public void onHandlerFinish(Object[] args, HandleStatus status) {
				PlatformLog.d(TAG, "网络请求结束");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press event is consumed, so Back does not close the screen; only the
		// close button moving past the last item does.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Synchronized on the activity instance, so two calls cannot lose an increment.
	 */
	private synchronized void addNumber(){ // 线程安全的++操作
		mIdxUrl = mIdxUrl + 1;
	}
	
	private void initEvent() {
	}

}
