/*
 * Shows the account login dialog inside the host PDSDKMainActivity, prefilling the username and
 * password from the argument bundle according to its "content_type", then validating input and
 * sending a login request. onCreateView finds the views, fills in data and attaches listeners in
 * that order, and onClick routes taps to the login, registration, password recovery, temporary
 * account and password-visibility helpers. A successful response is parsed into a token bundle
 * that is stored in PDManager, reported through PDReflectResult and saved to PDDBManager under an
 * account type picked from the account string's format, after which the host activity is finished.
 * Certain failure codes instead copy the entered credentials into the shared mBundle and switch
 * the host to an activation or certification fragment, and a matching activity result can supply
 * verification values and retry the login.
 */
package com.obvanix.pd.UI.vn.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDLoginRequestBean;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKLoginFragment extends BaseDialogFragment implements
		TextView.OnEditorActionListener, View.OnClickListener {

	/**
	 * Argument bundle taken from getArguments and mutated in place; it is handed to every
	 * changeDialogFragment call, so keys written here such as login_name, content_type and
	 * accountid reach the next screen.
	 */
	private Bundle mBundle;
	private ImageView btnImageBack;
	private EditText edtUserName;
	private EditText edtPassword;
	private CheckBox ckbtnShowPwd;
	private Button btnRegist;
	private Button btnLogin;
	private Button btnForgetPwd;
	private Activity mActivity;
	private Button btnLookAcconut;
	/**
	 * Filled from the arguments in initData, then overwritten by checkET with the lowercased,
	 * trimmed username; doLogin and DoLoginSuccess read these two fields rather than the text
	 * boxes.
	 */
	private String mAccountStr;
	private String mPasswordStr;
	private String type;
	/**
	 * Repeat-tap guard: set to true before a request from onClick or reDoLogin, and set back to
	 * false by the TimerTask from startTimer, which runs on the Timer's own thread.
	 */
	private boolean isNetwork = false;
	private Button switcher;
	private EditText name_et;
	private EditText id_et;
	private Button submit;
	private AlertDialog cercification_dialog;
	/**
	 * These five values are sent with every login request; only vertifyTicket and vertifyRand are
	 * replaced, in onActivityResult, and the others keep these initial values.
	 */
	private String id = "";
	private String idtype = "0";
	private String name = "";
	private String vertifyTicket = "";
	private String vertifyRand = "";

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.btnImageBack = null;
		this.edtUserName = null;
		this.edtPassword = null;
		this.ckbtnShowPwd = null;
		this.btnRegist = null;
		this.btnLogin = null;
		this.btnForgetPwd = null;
		this.btnLookAcconut = null;
		this.mAccountStr = null;
		this.type = null;
	}

	/**
	 * Every navigation helper casts mActivity to PDSDKMainActivity, so this fragment must be
	 * attached to that activity.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	/**
	 * initView must run before initData, because initData writes into edtUserName and edtPassword;
	 * initEvent then needs the same view references.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", this.mActivity),
				container, false);
		initView(view);
		initData();
		initEvent();
		return view;
	}

	/**
	 * Resizes the dialog window from two dimension resources on each resume; getDialog() must be
	 * non-null, so the fragment has to be shown as a dialog.
	 */
	public void onResume() {
		super.onResume();
		int width = this.getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int height = this.getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		this.getDialog().getWindow().setLayout(width, height);
	}

	/** 初始化控件 */
	protected void initView(View view) {
		btnImageBack = (ImageView) view
				.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
		edtUserName = (EditText) view
				.findViewById(ResourcesUtil.getId("pd_sdk_username"));
		edtPassword = (EditText) view
				.findViewById(ResourcesUtil.getId("pd_sdk_user_password"));
		ckbtnShowPwd = (CheckBox) view
				.findViewById(ResourcesUtil.getId("pd_sdk_showpassword"));
		btnRegist = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_regist"));
		btnLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
		btnForgetPwd = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_forget_pwd"));
		btnLookAcconut = (Button) view
				.findViewById(ResourcesUtil.getId("pd_sdk_user_lookfor_account"));

	}

	/**
	 * Registers this fragment as the click listener of the six views found in initView; onClick
	 * tells them apart by resource id.
	 */
	protected void initEvent() {
		btnImageBack.setOnClickListener(this);
		ckbtnShowPwd.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);
		btnLookAcconut.setOnClickListener(this);

	}

	/**
	 * getArguments() must be non-null and carry content_type. For example, 1007 prefills both
	 * fields from login_name and login_password, while 1000, 1003 and 1011 only blank login_name
	 * in the bundle and leave mAccountStr null on a fresh instance, so the fields start empty.
	 */
	protected void initData() {
		mBundle = getArguments();
		int userType = mBundle.getInt("content_type");

		switch (userType) {
		case 1000: {
			mBundle.putString("login_name", "");
			break;
		}
		case 1013: {
			// Hides the back button, so the dialog cannot be closed from this screen.
			btnImageBack.setVisibility(View.GONE);
			break;
		}
		case 1002: {
			// account_type must be present for content_type 1002. Each of the three recognised
			// types takes login_name, and any other value leaves mAccountStr unchanged.
			if ((mBundle.getString("account_type")).equals("acc_acc_type")) {
				mAccountStr = mBundle.getString("login_name");
			} else if ((mBundle.getString("account_type")).equals("gp_acc_type")) {
				mAccountStr = mBundle.getString("login_name");
			} else if ((mBundle.getString("account_type")).equals("fb_acc_type")) {
				mAccountStr = mBundle.getString("login_name");
			}
			break;
		}

		case 1003: {
			mBundle.putString("login_name", "");
			break;
		}
		case 1009: {
			mAccountStr = mBundle.getString("login_name");
			break;
		}
		case 1011: {
			mBundle.putString("login_name", "");
			break;
		}
		case 1007: {
			mAccountStr = mBundle.getString("login_name");
			mPasswordStr = mBundle.getString("login_password");
			break;
		}
		}
		edtUserName.setText(mAccountStr);
		edtPassword.setText(mPasswordStr);

	}

	/**
	 * Go validates the fields and logs in directly, and Next moves focus to the password field.
	 * Returning true consumes every editor action, including unhandled ones.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:
			type = "acc_acc_type";
			if (checkET()) {
				try {
					doLogin();
				} catch (Exception e) {
					PDLog.e("网络请求异常");
				}

			}
			break;
		case EditorInfo.IME_ACTION_NEXT:
			edtPassword.requestFocus();
			break;
		}

		return true;
	}

	/**
	 * Independent if checks compare the tapped view's id against each resource id. Back uses
	 * dismissAllowingStateLoss, so closing still works after the state has been saved.
	 */
	public void onClick(View v) {
		if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
			dismissAllowingStateLoss();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
			type = "acc_acc_type";
			if (checkET()) {
				// Ignores further taps while a request started within the last MyTimer interval;
				// the flag is cleared by time, not by the response arriving.
				if (!isNetwork) {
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
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_regist")) {
			doRegist();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_forget_pwd")) {
			doForgetPassword();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_lookfor_account")) {
			doTemporaryLogin();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_showpassword")) {
			doChangeShowPassword();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_switch_user")) {
			doSwitchUser();
		}
	}

	private void doSwitchUser() {

		// Goes to PDSDKMainFragment when PDDBManager's list 0x5 is empty, and otherwise to the
		// spinner login fragment, passing the same mBundle.
		if (PDDBManager.getInstance().getAcclist(0x5).size() == 0) {
			((PDSDKMainActivity) mActivity).changeDialogFragment(
					"PDSDKMainFragment", mBundle);
		} else {
			((PDSDKMainActivity) mActivity).changeDialogFragment(
					"PDSDKLoginFragmentSpinner", mBundle);

		}
	}

	/** 防连续点击 */
	public void startTimer() {
		// A new Timer is created on every call, and its task runs once after MyTimer.getTimer()
		// milliseconds to re-enable the login button path.
		TimerTask task = new TimerTask() {
			public void run() {
				isNetwork = false;
			}

		};
		Timer timer = new Timer();
		long time = MyTimer.getTimer();
		timer.schedule(task, time);
	}

	/** 检查输入用户名密码格式错误 */
	private boolean checkET() {
		// Checks run in order: empty account, password format via PDStringUtils.isPassword, then
		// connectivity, and the first failure shows one message and returns false. For example, "
		// User@Mail " is stored as "user@mail", while the password is kept exactly as typed.
		mAccountStr = edtUserName.getText().toString().toLowerCase().trim();
		mPasswordStr = edtPassword.getText().toString();
		if (TextUtils.isEmpty(mAccountStr)) {
			PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_account"));
			return false;
		} else if (!PDStringUtils.isPassword(mPasswordStr)) {
			PDLog.e("密码格式错误");
			PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
			return false;
		} else if (!NetWorkUtils.isNetworkConnected(mActivity)) {
			PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_connect_net"));
			return false;
		} else {
			return true;
		}

	}

	/**
	 * The given bundle becomes mBundle in initData, so callers must include content_type.
	 */
	public static PDSDKLoginFragment newInstance(Bundle b) {
		PDSDKLoginFragment fragment = new PDSDKLoginFragment();
		fragment.setArguments(b);
		fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return fragment;
	}

	private void doChangeShowPassword() {
		// Runs after the click has toggled the checkbox, so isChecked reflects the new state;
		// HideReturnsTransformationMethod shows the password as plain text.
		if (ckbtnShowPwd.isChecked()) {
			/** 显示密码 */
			edtPassword.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			/** 隐藏密码 */
			edtPassword
					.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void doLogin() {
		// The progress HUD shown here is hidden in both request callbacks, and in onActivityResult
		// when the verification result is not accepted.
		PDProgressHelper.getInstance().showHud(mActivity,
				(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

		// 添加对应的参数
		PDLoginRequestBean mLoginBean = new PDLoginRequestBean();
		mLoginBean.setAccount(mAccountStr);
		mLoginBean.setPassword(mPasswordStr);

		mLoginBean.setIdno(id);
		mLoginBean.setIdtype(idtype);
		mLoginBean.setName(name);
		mLoginBean.setVertifyTicket(vertifyTicket);
		mLoginBean.setVertifyRand(vertifyRand);

		PDLoginRequest.PDLogin(null, mActivity, mLoginBean,
				new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
					public void onStart() {

					}

					public void onSuccess(int statusCode, HttpMoudleBase result) {
						PDLog.i("btnLogin success");
						PDProgressHelper.getInstance().hideHud();

						// The response data is converted back to a string and reparsed as JSON in
						// DoLoginSuccess.
						DoLoginSuccess(result.getData().toString());

					}

					public void onFailed(int statusCode, String content,
							Object result) {
						PDLog.e("btnLogin failed  " + statusCode + " "
								+ content);

						PDProgressHelper.getInstance().hideHud();
						// Codes 10112110 and 10112208 lead to PDActivationFragment with an
						// accountid read from the result, and 10112111 and 10112209 lead to
						// PDSDKCertificationFragment. Any other code only hides the HUD and logs,
						// leaving the user on this screen.
						switch (statusCode) {
						case 10112110: {
							String mTicketStr;
							try {
								JSONObject info = new JSONObject(
										result.toString());
								mTicketStr = info
										.getString("accountid");
							} catch (Exception e) {
								e.printStackTrace();
								PDLog.e("解析激活用的accountid失败");
								// This break leaves the switch, so a result without accountid
								// keeps the login screen and skips navigation.
								break;
							}
							mBundle.putString("accountid", mTicketStr);
							// Content type 1001 plus the credentials lets the next fragment
							// prefill or reuse them.
							mBundle.putInt("content_type", 1001);
							mBundle.putString("login_password",
									mPasswordStr);
							mBundle.putString("login_name", mAccountStr);

							((PDSDKMainActivity) mActivity)
									.changeDialogFragment(
											"PDActivationFragment", mBundle);
							break;
						}

						case 10112208: {
							String mTicketStr;
							try {
								JSONObject info = new JSONObject(
										result.toString());
								mTicketStr = info
										.getString("accountid");
							} catch (Exception e) {
								e.printStackTrace();
								PDLog.e("解析激活用的accountid失败");
								break;
							}
							mBundle.putString("accountid", mTicketStr);
							mBundle.putInt("content_type", 1001);
							mBundle.putString("login_password",
									mPasswordStr);
							mBundle.putString("login_name", mAccountStr);

							((PDSDKMainActivity) mActivity)
									.changeDialogFragment(
											"PDActivationFragment", mBundle);
							break;
						}

						case 10112111: {
							mBundle.putInt("content_type", 1001);
							mBundle.putString("login_password", mPasswordStr);
							mBundle.putString("login_name", mAccountStr);
							mBundle.putString("account_type", "acc_acc_type");
							// The failure result is cast to JSONObject here, unlike the activation
							// branches, which reparse result.toString().
							String certification_flag = BaseMethod
									.getCertificationFlag((JSONObject) result);
							mBundle.putString("certification_flag",
									certification_flag);
							((PDSDKMainActivity) mActivity)
									.changeDialogFragment(
											"PDSDKCertificationFragment", mBundle);
							break;
						}

						case 10112209: {

							mBundle.putInt("content_type", 1001);
							mBundle.putString("login_password", mPasswordStr);
							mBundle.putString("login_name", mAccountStr);
							mBundle.putString("account_type", "acc_acc_type");
							String certification_flag = BaseMethod
									.getCertificationFlag((JSONObject) result);
							mBundle.putString("certification_flag",
									certification_flag);
							((PDSDKMainActivity) mActivity)
									.changeDialogFragment(
											"PDSDKCertificationFragment", mBundle);
							break;
						}

						default:
							break;
						}

					}

				});

	}

	/** 通知游戏登录成功 */
	private void DoLoginSuccess(String strdata) {
		// The JSON must contain "token" and "userid". If either is missing or the data is not
		// JSON, the catch block reports RESULT_CODE_FAIL with token "errorToken" and the activity
		// stays open.
		try {
			JSONObject json = new JSONObject(strdata);

			String token = "";
			String userid = "";

			Bundle mUserloginBundle = new Bundle();
			token = json.getString("token");
			userid = json.getString("userid");

			mUserloginBundle.putString("token", token);
			mUserloginBundle.putString("userid", userid);
			mUserloginBundle.putString("account_id", mAccountStr);
			// The entered account string serves as both account_id and nickname.
			mUserloginBundle.putString("nickname", mAccountStr);

			PDManager.getInstance().setmLoginBundle(mUserloginBundle);
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, mUserloginBundle);

			// The stored account type is chosen by format: isCustom is tested first, then isEmail,
			// otherwise "acc_acc_type". Database exceptions are swallowed so that the success
			// callback and finish still happen.
			if (PDStringUtils.isCustom(mAccountStr)) {
				try {
					if (PDDBManager.getInstance() != null) {
						PDDBManager.getInstance().login(mAccountStr, token, userid,
								"ACCOUNT", "cu_acc_type");
					}
				} catch (Exception e1) {
				}
			} else {
				if (PDStringUtils.isEmail(mAccountStr)) {// 邮箱登入
					try {
						if (PDDBManager.getInstance() != null) {
							PDDBManager.getInstance().login(mAccountStr, token, userid,
									"ACCOUNT", "em_acc_type");
						}
					} catch (Exception e) {
					}

				} else {

					try {
						if (PDDBManager.getInstance() != null) {
							PDDBManager.getInstance().login(mAccountStr, token, userid,
									"ACCOUNT", "acc_acc_type");

						}
					} catch (Exception e1) {
					}
				}
			}

			// Closes the host activity only after the game has received the success callback and
			// the account has been saved.
			mActivity.finish();
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			Bundle mUserloginBundle = new Bundle();
			mUserloginBundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,
					mUserloginBundle);

		}
	}

	private void doRegist() {
		((PDSDKMainActivity) mActivity).changeDialogFragment(
				"PDSDKRegisterByEmailFragment", mBundle);
	}

	private void doTemporaryLogin() {
		((PDSDKMainActivity) mActivity).changeDialogFragment(
				"PDSDKLookTemporaryAccount", mBundle);
	}

	/** 进入找回密码界面 */
	private void doForgetPassword() {

		// Passes the current username text, lowercased and trimmed, without validation, so the
		// recovery screen may receive an empty name.
		mBundle.putInt("content_type", 1001);
		mBundle.putString("login_name", edtUserName.getText().toString()
				.toLowerCase().trim());
		((PDSDKMainActivity) mActivity).changeDialogFragment(
				"PDSDKRetrievePasswordFragment", mBundle);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 10861 with result code 10861 stores the returned vertify_ticket and
		// vertify_rand and retries. Any other result code hides the HUD, and an exception such as
		// a null Intent is caught and printed.
		if (requestCode == 10861) {
			try {
				if (resultCode == 10861) {

					vertifyTicket = data.getStringExtra("vertify_ticket");
					vertifyRand = data.getStringExtra("vertify_rand");

					reDoLogin();

				} else {
					PDProgressHelper.getInstance().hideHud();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Follows the same guarded path as the login button; checkET re-reads both fields, so edits
	 * made while the other screen was open are used in the retry.
	 */
	private void reDoLogin() {
		if (checkET()) {
			if (!isNetwork) {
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
