/*
 * Shows a dialog where the user types an account and password for a guest account and signs in
 * with them. Clicking the login button checks both fields and the network, then sets a busy flag.
 * It starts a timer that later clears the flag and sends the login request. On success the
 * returned token and user id are parsed and reported through the login callback, then stored in
 * the local database and bound to PGS, and the host activity is finished. When onActivityResult
 * delivers a verification ticket and rand, the same login is sent again with those values
 * attached.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKLookTemporaryAccount extends BaseDialogFragment implements
		View.OnClickListener {

	private ImageView back;
	private EditText account, pwd;
	private Button login;

	private Activity mActivity;
	private String mAccount;
	private String mPwd;
	private String type;
	//是否正在登录请求网络
	private boolean isNetwork=false;
	/**
	 * Builds the dialog with the caller's bundle as its arguments and applies the SDK dialog
	 * style, which is looked up by name at runtime.
	 */
	public static PDSDKLookTemporaryAccount newInstance(Bundle arg) {
		PDSDKLookTemporaryAccount f = new PDSDKLookTemporaryAccount();
		f.setArguments(arg);
		f.setStyle(0,
				ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return f;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the view and string references once the fragment is destroyed; mActivity is kept.
		back = null;
		account = null;
		pwd = null;
		login = null;
		mPwd = null;
		type = null;
		mAccount = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept because onCreateView inflates the layout with it, and checkET, doLogin and
		// DoLoginSuccess use it for messages, the progress HUD and finishing the activity.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View main = inflater.inflate(ResourcesUtil
				.getLayout("pd_sdk_dialog_user_look_account", mActivity),
				container, false);
		// initView must run before initEvent, which attaches listeners to the views that initView
		// looks up.
		initView(main);
		initData();
		initEvent();
		return main;
	}

	@Override
	public void onResume() {
		super.onResume();
		int windowWidth = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int windowHeigh = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		// Sized in onResume because the dialog window exists by then; the width and height come
		// from named dimension resources.
		getDialog().getWindow().setLayout(windowWidth, windowHeigh);
	}

	@Override
	protected void initView(View main) {
		back = (ImageView) main.findViewById(ResourcesUtil.getId(
				"pd_sdk_look_account_back"));
		account = (EditText) main.findViewById(ResourcesUtil.getId(
				"pd_sdk_look_account_uid"));
		pwd = (EditText) main.findViewById(ResourcesUtil.getId(
				"pd_sdk_look_account_pwd"));
		login = (Button) main.findViewById(ResourcesUtil.getId(
				"pd_sdk_look_account_button"));
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(this);
		login.setOnClickListener(this);
	}
	/**
	 * Empty on the first attempt; onActivityResult fills it, and every later login request sends
	 * it.
	 */
	private String vertifyTicket = "";
	private String vertifyRand = "";

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourcesUtil.getId("pd_sdk_look_account_back")) {
			dismiss();
		}

		if (v.getId() == ResourcesUtil.getId("pd_sdk_look_account_button")) {
			// Recorded so that DoLoginSuccess passes the same type to the database and to the PGS
			// binding.
			type = "guest_acc_type";
			if (checkET()){
				// While isNetwork is true, further clicks are ignored. Only the timer from
				// startTimer clears it, not the request callbacks, so a new attempt is possible
				// only after MyTimer.getTimer() milliseconds.
				if (!isNetwork){
					isNetwork = true;
					startTimer();
					try {
						doLogin();
					} catch (Exception e) {
						PDLog.e("网络请求异常");
					}
				}
			}
		}

	}
	/**
	 * Each call creates a new Timer with a one-shot task whose delay, in milliseconds, comes from
	 * MyTimer.getTimer().
	 */
	public void startTimer() {
		TimerTask timertask = new TimerTask() {
			@Override
			public void run() {
				isNetwork = false;
			}
		};
		Timer timer = new Timer();
		timer.schedule(timertask, MyTimer.getTimer());
	}
	/**
	 * Reads both fields into mAccount and mPwd, which doLogin and DoLoginSuccess then use; the
	 * first failing check shows its message and returns false. Example: account "abc" with
	 * password "a b" passes the first two checks and fails on the space check.
	 */
	private boolean checkET() {
		mAccount = account.getText().toString();
		mPwd = pwd.getText().toString();
		if (TextUtils.isEmpty(mAccount) || mAccount.length() < 1) {
			PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
			return false;
		}
		if (TextUtils.isEmpty(mPwd) || mPwd.length() < 1) {
			PDPopMsg.showMsg(mActivity,mActivity.getString( ResourcesUtil.getString("pd_sdk_error_Password")));
			return false;
		}
		if (mPwd.contains(" ")) {
			PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_error_space")));
			return false;
		}
		// The network check comes last, so field errors are reported even when offline.
		if (!NetWorkUtils.isNetworkConnected(mActivity)) {
			PDPopMsg.showMsg(mActivity,mActivity.getString( ResourcesUtil.getString("pd_sdk_error_connect_net")));
			return false;
		}
		return true;
	}

	private void doLogin() {
		PDProgressHelper.getInstance().showHud(mActivity,
				(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
		// onFailed only logs and hides the HUD; isNetwork stays set until the timer fires.
		PDLoginRequest.PDRecodeLogin(mActivity, mAccount, mPwd, vertifyTicket, vertifyRand, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, HttpMoudleBase res) {
				PDLog.i("login success");
				PDProgressHelper.getInstance().hideHud();
				// The response data is turned into a string and parsed as JSON by DoLoginSuccess.
				DoLoginSuccess(res.getData().toString());
			}

			@Override
			public void onFailed(int statusCode, String errorMsg, Object res) {
				PDLog.e("login failed "+" "+statusCode+" "+errorMsg);
				PDProgressHelper.getInstance().hideHud();
			}
		});
	}

	/**
	 * Expects JSON holding "token" and "userid"; a missing key or bad JSON goes to the catch,
	 * which reports failure with token "errorToken". Example: for account "42" the nickname and
	 * stored name become "Guest_42".
	 */
	private void DoLoginSuccess(String strdata) {
		try {
			JSONObject json = new JSONObject(strdata);

			Bundle mBundle = new Bundle();
			String token = json.getString("token");
			String userid = json.getString("userid");
			mBundle.putString("token", token);
			mBundle.putString("userid", userid);
			mBundle.putString("account_id", mAccount);
			mBundle.putString("nickname", "Guest_"+mAccount);
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,
					mBundle);
			// Database and PGS binding errors are swallowed, so the activity still finishes after
			// the success callback has already fired.
			try {
				if (PDDBManager.getInstance() != null) {
					PDDBManager
							.getInstance()
							.login("Guest_"+mAccount, token, userid,
									"ACCOUNT", type);
				}
				
				PgsOperateUtil.getInstance().bindPGS(userid, token, "Guest_"+mAccount, type);
				
			} catch (Exception e) {
			}

			// Finishing the host activity also closes this dialog.
			mActivity.finish();

		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			Bundle mBundle = new Bundle();

			mBundle.putString("token", "errorToken");

			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);

		}
	}

	/*
	 * 获取验证返回的vertifyTicket与vertifyRand值，重新执行登录
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a result where the request code and the result code are both 10861; a null
		// data intent throws inside the try and is printed.
		if (requestCode == 10861 && resultCode == 10861) {
			try {
				vertifyTicket = data.getStringExtra("vertify_ticket");
				vertifyRand = data.getStringExtra("vertify_rand");
				reDoLogin();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Same steps as the login click, but type is not set here, so it keeps the value from the
	 * earlier click.
	 */
	private void reDoLogin(){
		if (checkET()){
			if (!isNetwork){
				isNetwork = true;
				startTimer();
				try {
					doLogin();
				} catch (Exception e) {
					PDLog.e("网络请求异常");
				}
			}
		}
	}
}
