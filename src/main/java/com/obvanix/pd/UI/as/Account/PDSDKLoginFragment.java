/*
 * A login dialog fragment that collects an account name and password, checks the input, sends the
 * login request and passes the outcome to the host activity. Arguments from the launch bundle
 * pre-fill the fields, and the same bundle, updated with the typed values, is handed to whichever
 * fragment the host switches to next. A successful login is published through PDManager and
 * PDReflectResult, stored locally, bound with PgsOperateUtil, and then the host activity finishes.
 * Some failure codes send the user on to activation or certification screens. The host must be a
 * PDSDKMainActivity, because navigation casts mActivity to it.
 */
package com.obvanix.pd.UI.as.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.UserDefinedWebviewBaseImpl;
import com.obvanix.pd.bean.PDLoginRequestBean;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.UI.base.PDSpannableString;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
	/**
	 * Set in onAttach and used for resources, toasts and navigation, so it is only valid after the
	 * fragment is attached.
	 */
	private Activity mActivity;
	private ImageView btnImageBack;
	private EditText edtUserName;
	private EditText edtPassword;
	private CheckBox ckbtnShowPwd;
	private Button btnRegist;
	private Button btnLogin;
	private Button btnForgetPwd;
	private Button btnLookAcconut;
	private Button submit;
	private Button switcher;
	private EditText name_et, id_et;
	/**
	 * Guards the login button and reDoLogin from sending again: it is set before a request and
	 * cleared only by the task from startTimer, not by the response.
	 */
	private boolean isNetwork = false;
	/**
	 * The fragment's argument bundle, read in initData and then mutated and passed on to the next
	 * fragment on each navigation.
	 */
	private Bundle mBundle;
	private String mAccountStr;
	private String mPasswordStr;
	/**
	 * The identity fields id, idtype and name keep their initial values in this class and are sent
	 * as they are with every login request.
	 */
	private String id = "";
	private String idtype = "0";// 证件类型
	private String name = "";
	private AlertDialog cercification_dialog;
	private String type;
	private ImageButton privacy_ib;
	private TextView privacy_tv;
	private ImageButton useragreement_ib;
	private TextView useragreement_tv;
	private String privacy_tips;
	private String privacy_hint;
	private String agreement_tips;
	private String agreement_hint;
	/**
	 * Debounce flag for openweb, cleared for one second after each page is opened.
	 */
	private boolean canShowWeb = true;
	/**
	 * Filled from onActivityResult and sent with the next login request; empty until then.
	 */
	private String vertifyTicket = "";
	private String vertifyRand = "";

	/**
	 * Drops the view references so the destroyed view tree is no longer referenced by this
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		btnImageBack = null;
		edtUserName = null;
		edtPassword = null;
		ckbtnShowPwd = null;
		btnRegist = null;
		btnLogin = null;
		btnForgetPwd = null;
		btnLookAcconut = null;
		mAccountStr = null;
		type = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	/**
	 * initView must run before initData and initEvent, since both use the views it looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity), container, false);
		initView(v);
		initData();
		initEvent();
		return v;
	}

	/**
	 * Sizes the dialog window from two dimension resources on every resume, overriding the size
	 * the dialog style gives it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		int windowWidthID = ResourcesUtil.getDimen("pd_sdk_dialog_layout_w");
		int windowHeightID = ResourcesUtil.getDimen("pd_sdk_dialog_layout_h");
		int w = getResources().getDimensionPixelSize(windowWidthID);
		int h = getResources().getDimensionPixelSize(windowHeightID);
		getDialog().getWindow().setLayout(w, h);
	}

	@Override
	protected void initView(View v) {
		btnImageBack = (ImageView) v.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
		edtUserName = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_username"));
		edtPassword = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_user_password"));
		ckbtnShowPwd = (CheckBox) v.findViewById(ResourcesUtil.getId("pd_sdk_showpassword"));
		btnRegist = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_user_regist"));
		btnLogin = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
		btnForgetPwd = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_user_forget_pwd"));
		btnLookAcconut = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_user_lookfor_account"));

		privacy_ib = (ImageButton) v.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib"));
		privacy_tv = (TextView) v.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv"));
		useragreement_ib = (ImageButton) v.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib"));
		useragreement_tv = (TextView) v.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv"));
		privacy_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips", "string", mActivity.getPackageName()));
		privacy_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint", "string", mActivity.getPackageName()));
		agreement_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips", "string", mActivity.getPackageName()));
		agreement_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint", "string", mActivity.getPackageName()));

		// Both agreement toggles start selected, so checkET's agreement check passes unless the
		// user deselects one.
		privacy_ib.setSelected(true);
		useragreement_ib.setSelected(true);
	}

	@Override
	protected void initEvent() {
		btnImageBack.setOnClickListener(this);
		ckbtnShowPwd.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);
		btnLookAcconut.setOnClickListener(this);
		// Each toggle flips its selected state; checkET reads that state to decide whether login
		// may proceed.
		privacy_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (privacy_ib.isSelected()) {
					privacy_ib.setSelected(false);
				} else {
					privacy_ib.setSelected(true);
				}
			}
		});
		useragreement_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (useragreement_ib.isSelected()) {
					useragreement_ib.setSelected(false);
				} else {
					useragreement_ib.setSelected(true);
				}
			}
		});
		privacy_tv.setText(new PDSpannableString(privacy_tips, privacy_hint, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PDLog.d("玩家点击隐私说明");
				openweb("privacy");

			}
		}));

		// 为TextView 控件添加Spannable，必须通过此方法进行注册
		privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());

		useragreement_tv.setText(new PDSpannableString(agreement_tips, agreement_hint, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PDLog.d("玩家同意说明");
				openweb("agreement");
			}
		}));
		// 为TextView 控件添加Spannable，必须通过此方法进行注册
		useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Requires non-null arguments; for example content_type 1007 pre-fills both fields, 1009 only
	 * the name, and 1000, 1003 and 1011 clear login_name in the bundle without touching the
	 * fields.
	 */
	@Override
	protected void initData() {
		mBundle = getArguments();
		int content_type = mBundle.getInt("content_type");
		switch (content_type) {
		case 1000:
			mBundle.putString("login_name", "");
			break;
		case 1007:
			mAccountStr = mBundle.getString("login_name");
			mPasswordStr = mBundle.getString("login_password");
			break;
		case 1009:
			mAccountStr = mBundle.getString("login_name");
			break;
		case 1011:
			mBundle.putString("login_name", "");
			break;
		case 1003:
			mBundle.putString("login_name", "");
			break;
		// Expects an account_type string in the bundle; each of the three recognised values copies
		// login_name, and any other value leaves the name field empty.
		case 1002:
			if (mBundle.getString("account_type").equals("acc_acc_type"))
				mAccountStr = mBundle.getString("login_name");
			else if (mBundle.getString("account_type").equals("gp_acc_type"))
				mAccountStr = mBundle.getString("login_name");
			else if (mBundle.getString("account_type").equals("fb_acc_type"))
				mAccountStr = mBundle.getString("login_name");
			break;
		case 1013:
			btnImageBack.setVisibility(View.GONE);
			break;
		}
		// A null mAccountStr or mPasswordStr from a case that did not set them shows as an empty
		// field.
		edtUserName.setText(mAccountStr);
		edtPassword.setText(mPasswordStr);
	}

	/**
	 * 打开web页面
	 */
	private void openweb(String type) {
		// Opens at most one page per second: a second tap within 1000 ms of the first is ignored
		// because canShowWeb is still false.
		if (canShowWeb) {
			UserDefinedWebviewBaseImpl impl = new UserDefinedWebviewBaseImpl(mActivity, type, "");
			PDUCPaymentActivity.CreateWebView(mActivity, impl);
			canShowWeb = false;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					canShowWeb = true;
				}
			}, 1000);
		}
	}

	/**
	 * Returns true for every action, so the keyboard's own handling is always consumed; NEXT moves
	 * focus to the password and GO validates and logs in.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			edtPassword.requestFocus();
			break;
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
		default:
			break;
		}
		return true;
	}

	/**
	 * The id checks are separate ifs rather than else-ifs, so each click is compared against every
	 * id; each view matches at most one.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
			dismissAllowingStateLoss();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
			type = "acc_acc_type";
			// checkET runs first, so validation messages still appear while a request is in
			// flight; only the send itself is skipped.
			if (checkET() && !isNetwork) {
				isNetwork = true;
				startTimer();
				try {
					doLogin();
				} catch (Exception e) {
					PDLog.e("网络请求异常");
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

	/**
	 * With no entries in the local account list the main fragment is shown, otherwise the
	 * saved-account spinner fragment.
	 */
	private void doSwitchUser() {
		if (PDDBManager.getInstance().getAcclist(5).size() == 0) {
			((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
		} else {
			((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
		}
	}

	/**
	 * The task runs on the Timer's own thread after the delay from MyTimer.getTimer(), and
	 * clearing isNetwork is all it does.
	 */
	public void startTimer() {
		TimerTask task = new TimerTask() {
			public void run() {
				isNetwork = false;
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, MyTimer.getTimer());
	}

	private boolean checkET() {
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
		} else if (!privacy_ib.isSelected() || !useragreement_ib.isSelected()) {
			Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Arguments must be supplied here, since initData reads them without a null check.
	 */
	public static PDSDKLoginFragment newInstance(Bundle args) {
		PDSDKLoginFragment f = new PDSDKLoginFragment();
		f.setArguments(args);
		f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return f;
	}

	/**
	 * Called after the CheckBox click has already toggled its state, so isChecked reflects the new
	 * choice.
	 */
	private void doChangeShowPassword() {
		if (ckbtnShowPwd.isChecked()) {
			edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * Shows a progress HUD that both the success and failure callbacks hide; the bean carries the
	 * values stored by checkET plus any verification ticket from onActivityResult.
	 */
	private void doLogin() {
		PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
		PDLoginRequestBean bean = new PDLoginRequestBean();
		bean.setAccount(mAccountStr);
		bean.setPassword(mPasswordStr);
		bean.setIdno(id);
		bean.setIdtype(idtype);
		bean.setName(name);
		bean.setVertifyTicket(vertifyTicket);
		bean.setVertifyRand(vertifyRand);
		PDLoginRequest.PDLogin(null, mActivity, bean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
			@Override
			public void onSuccess(int statusCode, HttpMoudleBase onResult) {
				PDLog.i("btnLogin success");
				PDProgressHelper.getInstance().hideHud();
				DoLoginSuccess(onResult.getData().toString());
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed(int statusCode, String errMsg, Object result) {
				PDLog.e("btnLogin failed  " + statusCode + " " + errMsg);
				PDProgressHelper.getInstance().hideHud();
				// Only the four listed codes lead anywhere; for any other code the HUD is hidden
				// and the dialog stays open with no message.
				switch (statusCode) {
				case 10112110:// 需要激活
				case 10112208:
					String accountid = "";
					try {
						// The accountid is read from the failure result; if parsing fails the
						// break skips navigation and the user stays on this screen.
						JSONObject data = new JSONObject(result.toString());
						accountid = data.getString("accountid");
					} catch (Exception e) {
						e.printStackTrace();
						PDLog.e("解析激活用的accountid失败");
						break;
					}
					mBundle.putString("accountid", accountid);
					mBundle.putInt("content_type", 1001);
					mBundle.putString("login_password", mPasswordStr);
					mBundle.putString("login_name", mAccountStr);
					((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
					break;
				case 10112111:// 需要认证
				case 10112209:
					mBundle.putInt("content_type", 1001);
					mBundle.putString("login_password", mPasswordStr);
					mBundle.putString("login_name", mAccountStr);
					mBundle.putString("account_type", "acc_acc_type");

					// Here the result is cast straight to JSONObject rather than parsed from its
					// string form as in the activation branch.
					JSONObject json = (JSONObject) result;
					String cerInfo = BaseMethod.getCertificationFlag(json);
					mBundle.putString("certification_flag", cerInfo);
					((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Expects JSON with token and userid; if either is missing the catch reports RESULT_CODE_FAIL
	 * with the placeholder token and the activity stays open.
	 */
	private void DoLoginSuccess(String strdata) {
		try {
			JSONObject json = new JSONObject(strdata);
			Bundle bundle = new Bundle();
			String token = json.getString("token");
			String userid = json.getString("userid");
			bundle.putString("token", token);
			bundle.putString("userid", userid);
			// The account string is used as both account_id and nickname.
			bundle.putString("account_id", mAccountStr);
			bundle.putString("nickname", mAccountStr);
			PDManager.getInstance().setmLoginBundle(bundle);
			// The success callback fires before the local record and PGS binding are made, so
			// listeners see success even if those later steps fail.
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
			// The account type is chosen in order: custom format first, then email, otherwise the
			// plain account type; each branch stores the login locally and binds PGS with that
			// type.
			if (PDStringUtils.isCustom(mAccountStr)) {
				try {
					// Exceptions from the local store are swallowed so PGS binding and finishing
					// still happen.
					if (PDDBManager.getInstance() != null) {
						PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "cu_acc_type");
					}
				} catch (Exception e) {
				}
				PgsOperateUtil.getInstance().bindPGS(userid, token, mAccountStr, "cu_acc_type");
			} else if (PDStringUtils.isEmail(mAccountStr)) {
				try {
					if (PDDBManager.getInstance() != null) {
						PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "em_acc_type");
					}
				} catch (Exception e) {
				}
				PgsOperateUtil.getInstance().bindPGS(userid, token, mAccountStr, "em_acc_type");
			} else {
				try {
					if (PDDBManager.getInstance() != null) {
						PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "acc_acc_type");
					}
				} catch (Exception e) {
				}
				PgsOperateUtil.getInstance().bindPGS(userid, token, mAccountStr, "acc_acc_type");
			}
			// Finishing the host activity closes this dialog along with it.
			mActivity.finish();
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
		}
	}

	/**
	 * Carries the current typed name (lowercased and trimmed) and password into the registration
	 * screen.
	 */
	private void doRegist() {
		mBundle.putInt("content_type", 1001);
		mBundle.putString("login_name", edtUserName.getText().toString().toLowerCase().trim());
		mBundle.putString("login_password", edtPassword.getText().toString());
		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByEmailFragment", mBundle);
	}

	/**
	 * Passes the bundle unchanged.
	 */
	private void doTemporaryLogin() {
		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLookTemporaryAccount", mBundle);
	}

	/**
	 * Carries only the typed name, normalized the same way as in checkET, into the password
	 * retrieval screen.
	 */
	private void doForgetPassword() {
		mBundle.putInt("content_type", 1001);
		mBundle.putString("login_name", edtUserName.getText().toString().toLowerCase().trim());
		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", mBundle);

	}
	
	/**
	 * Only request code 10861 is handled: a matching result code stores the returned ticket and
	 * rand and retries the login, and any other result code just hides the HUD.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
	 * Repeats the button path, including checkET, so the retry uses the current field contents
	 * together with the new verification values, and is skipped while isNetwork is still set.
	 */
	private void reDoLogin() {
		if (checkET() && !isNetwork) {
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
