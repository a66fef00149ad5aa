/*
 * Signs a user in with an account and password inside a dialog, checks the input, sends a login
 * request and routes the outcome. onCreateView binds the views, fills the fields from the
 * arguments bundle according to its content_type, and wires the listeners. A click or a keyboard
 * action runs checkET before doLogin. On success DoLoginSuccess publishes the token and user id
 * through PDManager and PDReflectResult, stores the account with PDDBManager and finishes the host
 * activity. Some failure codes instead rewrite the shared mBundle and hand it to another fragment
 * through PDSDKMainActivity, while the timer-reset isNetwork flag throttles the login button and
 * reDoLogin.
 */
package com.obvanix.pd.UI.us.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PDSDKLoginFragment extends BaseDialogFragment implements
		TextView.OnEditorActionListener, View.OnClickListener 
{
	/**
	 * Set to true when a login is sent from the button or from reDoLogin, and cleared only by the
	 * startTimer task, not by the response; while it is true, further login taps are ignored.
	 */
	private boolean isNetwork = false;
	/**
	 * Set in onAttach and used for resources and messages; it is also cast to PDSDKMainActivity
	 * for every fragment change, so the host must be of that type.
	 */
	private Activity mActivity;
	private Button btnLogin;
	private Button btnRegist;
	private Button btnForgetPwd;
	private Button btnLookAcconut;
	private Button switcher;
	private Button submit;
	private ImageView btnImageBack;
	private EditText edtUserName;
	private EditText edtPassword;
	private CheckBox ckbtnShowPwd;
	private EditText id_et;
	private EditText name_et;
	private AlertDialog cercification_dialog;

	/**
	 * Prefilled from the arguments in initData, then overwritten by checkET with the lowercased,
	 * trimmed account; doLogin and DoLoginSuccess read these values.
	 */
	private String mAccountStr;
	private String mPasswordStr;
	/**
	 * This is the arguments bundle itself, changed in place and handed to the next fragment, so
	 * keys written here travel on with it.
	 */
	private Bundle mBundle;
	private String type;

	/**
	 * Sent with every login request; nothing in this class changes them, so they stay at their
	 * initial values.
	 */
	private String id = "";
	private String idtype = "0";
	private String name = "";

	/**
	 * Lets openweb open at most one web page per second.
	 */
	private boolean canShowWeb = true;
	/**
	 * Empty until onActivityResult fills them from the verification result; after that, every
	 * login request carries them.
	 */
	private String vertifyTicket = "";
	private String vertifyRand = "";

    //隐私说明
    private ImageButton privacy_ib;
    private TextView privacy_tv;
    private String privacy_tips;
    private String privacy_hint;

    //用户协议
    private ImageButton useragreement_ib;
    private TextView useragreement_tv;
    private String agreement_tips;
    private String agreement_hint;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the view and account references when the fragment is destroyed.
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

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData and initEvent, because both use the views it binds.
		View mView = inflater.inflate(
				ResourcesUtil
						.getLayout("pd_sdk_dialog_user_login", mActivity),
				container, false);
		initView(mView);

		initData();
		initEvent();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applied on every resume, so the dialog window keeps the fixed size from these dimens;
		// getDialog() must be non-null here.
		int dialog_w = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int dialog_h = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(dialog_w, dialog_h);
	}

	@Override
	protected void initView(View view) {
		// Besides binding views, this loads the privacy and agreement texts by resource name.
		btnImageBack = ((ImageView) view.findViewById(ResourcesUtil
				.getId("pd_sdk_login_bain_back")));
		edtUserName = ((EditText) view.findViewById(ResourcesUtil
				.getId("pd_sdk_username")));

		edtPassword = ((EditText) view.findViewById(ResourcesUtil
				.getId("pd_sdk_user_password")));

		ckbtnShowPwd = ((CheckBox) view.findViewById(ResourcesUtil
				.getId("pd_sdk_showpassword")));

		btnRegist = ((Button) view.findViewById(ResourcesUtil
				.getId("pd_sdk_user_regist")));

		btnLogin = ((Button) view.findViewById(ResourcesUtil
				.getId("pd_sdk_user_login")));

		btnForgetPwd = ((Button) view.findViewById(ResourcesUtil
				.getId("pd_sdk_user_forget_pwd")));

		btnLookAcconut = ((Button) view.findViewById(ResourcesUtil
				.getId("pd_sdk_user_lookfor_account")));

        //用户隐私条例
        privacy_ib = ((ImageButton) view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib")));
        privacy_tv = ((TextView ) view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv")));
        useragreement_ib = ((ImageButton)view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib")));
        useragreement_tv = ((TextView)view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv")));

        //隐私条例文本
        privacy_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips", "string", mActivity.getPackageName()));
        privacy_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint", "string", mActivity.getPackageName()));

        //用户同意条例文本
        agreement_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips", "string", mActivity.getPackageName()));
        agreement_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint", "string", mActivity.getPackageName()));

        //默认选中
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
	}

	@Override
	protected void initData() {
		String loginName = "";
		// The arguments must be present, and getInt returns 0 when content_type is missing, which
		// matches no case and leaves the fields as they are.
		mBundle = getArguments();
		switch (mBundle.getInt("content_type")) {

		// Cases 1009, 1007 and 1002 copy login_name into mAccountStr, and 1007 also restores the
		// password; 1000, 1003 and 1011 blank login_name in the shared bundle; 1013 hides the back
		// button.
		case 1009:
			loginName = mBundle.getString("login_name");
			mAccountStr = loginName;
			break;

		case 1000:
			mBundle.putString("login_name", "");
			break;

		case 1003:
			mBundle.putString("login_name", "");
			break;
		case 1002:
			// account_type must be present because equals is called on it; all three known types
			// copy the name the same way, and any other type leaves mAccountStr unchanged.
			String account_type = mBundle.getString("account_type");
			if (account_type.equals("acc_acc_type")) {
				loginName = mBundle.getString("login_name");
				mAccountStr = loginName;
			} else if (account_type.equals("gp_acc_type")) {
				loginName = mBundle.getString("login_name");
				mAccountStr = loginName;
			}else if (account_type.equals("fb_acc_type")) {
				loginName = mBundle.getString("login_name");
				mAccountStr = loginName;
			}
			break;
		case 1011:
			mBundle.putString("login_name", "");
			break;
		case 1007:
			loginName = mBundle.getString("login_name");
			mAccountStr = loginName;
			mPasswordStr = mBundle.getString("login_password");
			break;
		case 1013:
			btnImageBack.setVisibility(View.GONE);
			break;
		}
		// A null string from the bundle shows as an empty field.
		edtUserName.setText(mAccountStr);
		edtPassword.setText(mPasswordStr);

        //隐私说明
        privacy_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the selected state, which is the consent flag that checkET reads.
                if(privacy_ib.isSelected()) {
                    privacy_ib.setSelected(false);
                }else {
                    privacy_ib.setSelected(true);
                }
            }
        });

        //用户同意协议
        useragreement_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(useragreement_ib.isSelected()) {
                    useragreement_ib.setSelected(false);
                }else {
                    useragreement_ib.setSelected(true);
                }
            }
        });
		
		// The listener passed to PDSpannableString opens the privacy page through openweb.
		this.privacy_tv.setText(new PDSpannableString(this.privacy_tips, this.privacy_hint, new View.OnClickListener() {
			public void onClick(View v) {
				PDLog.d("玩家点击隐私说明");
				PDSDKLoginFragment.this.openweb("privacy");
			}
		}));

        // LinkMovementMethod lets the text view pass touches to its clickable spans; without it
        // the links would not respond.
        this.privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());
        this.useragreement_tv.setText(new PDSpannableString(this.agreement_tips, this.agreement_hint, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDLog.d("玩家同意说明");
                PDSDKLoginFragment.this.openweb("agreement");
            }
        }));

        this.useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * type names the page for UserDefinedWebviewBaseImpl; after one page opens, canShowWeb stays
	 * false for 1000 ms on the main looper, so a second tap within that second does nothing.
	 */
	private void openweb(final String type) {
		if(canShowWeb) {
			UserDefinedWebviewBaseImpl userDefinedWebviewBaseImpl = new UserDefinedWebviewBaseImpl(mActivity,type,"");
			PDUCPaymentActivity.CreateWebView(mActivity, userDefinedWebviewBaseImpl);
			canShowWeb = false;
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					canShowWeb = true;
				}
			}, 1000);
		}
	}

	/**
	 * actionId 2 is EditorInfo.IME_ACTION_GO and sends the login after checkET, and 5 is
	 * IME_ACTION_NEXT and moves focus to the password; the method returns true for every action,
	 * so it consumes all of them.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case 2:
			type = "acc_acc_type";
			if (checkET()) {
				try {
					doLogin();
				} catch (Exception e) {
					PDLog.e("网络请求异常");
				}
			}
			break;

		case 5:
			edtPassword.requestFocus();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Each id is resolved by name on each click and checked in separate ifs, so a view runs the
	 * branch whose id it carries.
	 */
	public void onClick(View v) {
		if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
			dismissAllowingStateLoss();
		}

		// Validation runs first, then the isNetwork guard; the flag is set and the timer started
		// before the request, so a second tap while the timer runs sends nothing.
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
			type = "acc_acc_type";
			if (checkET()) {
				if (!this.isNetwork) {
					this.isNetwork = true;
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

	/**
	 * With no entries from getAcclist(5) the main fragment is shown; otherwise the spinner
	 * fragment for choosing a saved account is shown.
	 */
	private void doSwitchUser() {
        if (PDDBManager.getInstance().getAcclist(5).size() == 0) {
          ((PDSDKMainActivity)this.mActivity).changeDialogFragment("PDSDKMainFragment", this.mBundle);
        } else {
          ((PDSDKMainActivity)this.mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", this.mBundle);
        }
	}

	/**
	 * Each call makes a new java.util.Timer whose task clears isNetwork on the timer thread; if
	 * MyTimer.getTimer() returned 3000, login taps would be ignored for 3 seconds even when the
	 * response came sooner.
	 */
	public void startTimer() {
		TimerTask task = new TimerTask() {
			@Override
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

		// The checks run in order (account format, password format, network, consent), and the
		// first failure shows its message and returns false.
		if (!PDStringUtils.isOverseaAccount(mAccountStr)) {
			PDPopMsg.showMsg(mActivity,
					ResourcesUtil.getString("pd_sdk_error_account"));
			return false;
		}

		if (!PDStringUtils.isPassword(mPasswordStr)) {
			PDLog.e("密码格式错误");
			PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil
					.getString("pd_sdk_error_Password")));
			return false;
		}
		if (!NetWorkUtils.isNetworkConnected(mActivity)) {

			PDPopMsg.showMsg(mActivity,
					ResourcesUtil.getString("pd_sdk_error_connect_net"));
			return false;
		}
		
		if(!(this.privacy_ib.isSelected() && this.useragreement_ib.isSelected())) {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"), 0).show();
			return false;
		}
		return true;
	}

	public static PDSDKLoginFragment newInstance(Bundle args) {
		// The args become the fragment arguments that initData later reads; style 0 is
		// STYLE_NORMAL with the named theme.
		PDSDKLoginFragment fragment = new PDSDKLoginFragment();
		fragment.setArguments(args);
		fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return fragment;
	}

	private void doChangeShowPassword() {
		// When checked, HideReturnsTransformationMethod shows the password as plain text;
		// otherwise it is masked.
		if (ckbtnShowPwd.isChecked()) {
			edtPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			edtPassword
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
	}

	private void doLogin() {
		// The progress display shown here is hidden in both onSuccess and onFailed, and nothing
		// else in this method hides it.
		PDProgressHelper.getInstance().showHud(mActivity,
				(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
		PDLoginRequestBean aPDLoginRequestBean = new PDLoginRequestBean();
		aPDLoginRequestBean.setAccount(mAccountStr);
		aPDLoginRequestBean.setPassword(mPasswordStr);
		aPDLoginRequestBean.setIdno(id);
		aPDLoginRequestBean.setIdtype(idtype);
		aPDLoginRequestBean.setName(name);
		aPDLoginRequestBean.setVertifyTicket(vertifyTicket);
		aPDLoginRequestBean.setVertifyRand(vertifyRand);
		PDLoginRequest.PDLogin(null, mActivity, aPDLoginRequestBean,
				new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int code, HttpMoudleBase result) {
						PDLog.i("btnLogin success");
						PDProgressHelper.getInstance().hideHud();
						// The response data is turned into a string here and parsed again as JSON
						// in DoLoginSuccess.
						String resultData = result.getData().toString();
						DoLoginSuccess(resultData);

					}

					@Override
					public void onFailed(int code, String strmsg, Object result) {
						PDLog.e("btnLogin failed  " + code + " " + strmsg);
						PDProgressHelper.getInstance().hideHud();

						// Only these four codes change screens; any other code just hides the
						// progress display and logs, leaving the dialog open.
						switch (code) {
						case 10112110:
							String accountid;
							try {
								// accountid is read from the failure payload; if that fails, the
								// break leaves the dialog in place instead of opening activation.
								accountid = new JSONObject(result.toString()).getString("accountid");
							} catch (Exception e) {
								e.printStackTrace();
								PDLog.e("解析激活用的accountid失败");
								break;
							}
							mBundle.putString("accountid", accountid);
							// content_type 1001 and the current credentials go with the bundle, so
							// the next fragment can use them.
							mBundle.putInt("content_type", 1001);
							mBundle.putString("login_password", mPasswordStr);
							mBundle.putString("login_name", mAccountStr);
							((PDSDKMainActivity) mActivity).changeDialogFragment(
									"PDActivationFragment", mBundle);
							break;
							
						case 10112208:
							String accountid2;
							try {
								accountid2 = new JSONObject(result.toString()).getString("accountid");
							} catch (Exception e) {
								e.printStackTrace();
								PDLog.e("解析激活用的accountid失败");
								break;
							}
							mBundle.putString("accountid", accountid2);
							mBundle.putInt("content_type", 1001);
							mBundle.putString("login_password", mPasswordStr);
							mBundle.putString("login_name", mAccountStr);
							((PDSDKMainActivity) mActivity).changeDialogFragment(
									"PDActivationFragment", mBundle);
							break;
						case 10112111:
							mBundle.putInt("content_type", 1001);
							mBundle.putString("login_password", mPasswordStr);
							mBundle.putString("login_name", mAccountStr);
							mBundle.putString("account_type", "acc_acc_type");

							// These cases expect the failure result to be a JSONObject, and its
							// certification flag is passed on to the certification fragment.
							JSONObject resJson1 = (JSONObject) result;
							String certification_flag = BaseMethod.getCertificationFlag(resJson1);
							mBundle.putString("certification_flag",
									certification_flag);

							((PDSDKMainActivity) mActivity).changeDialogFragment(
									"PDSDKCertificationFragment", mBundle);
							break;
							
						case 10112209:
							mBundle.putInt("content_type", 1001);
							mBundle.putString("login_password", mPasswordStr);
							mBundle.putString("login_name", mAccountStr);
							mBundle.putString("account_type", "acc_acc_type");

							JSONObject resJson2 = (JSONObject) result;
							String certification_flag2 = BaseMethod.getCertificationFlag(resJson2);
							mBundle.putString("certification_flag",
									certification_flag2);

							((PDSDKMainActivity) mActivity).changeDialogFragment(
									"PDSDKCertificationFragment", mBundle);
							break;
						}
					}
				});
	}

	private void DoLoginSuccess(String strdata) {
		try {
			// The response must contain token and userid; if either is missing, getString throws
			// and the catch below reports RESULT_CODE_FAIL with the token "errorToken".
			JSONObject jsResult = new JSONObject(strdata);
			Bundle bundle = new Bundle();
			String token = jsResult.getString("token");
			String userid = jsResult.getString("userid");

			bundle.putString("token", token);
			bundle.putString("userid", userid);
			bundle.putString("account_id", mAccountStr);
			bundle.putString("nickname", mAccountStr);

			// The same bundle is stored in PDManager and delivered to the login callback before
			// the account is saved locally.
			PDManager.getInstance().setmLoginBundle(bundle);

			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,
					bundle);
			// The stored type depends on the account: isCustom is checked first (cu_acc_type),
			// then isEmail (em_acc_type), and anything else is stored as acc_acc_type.
			if (PDStringUtils.isCustom(mAccountStr)) {
				try {
					// Database errors are swallowed, so the login result is not changed and finish
					// still runs.
					if (PDDBManager.getInstance() != null) {
						PDDBManager.getInstance().login(mAccountStr, token,
								userid, "ACCOUNT", "cu_acc_type");
					}
				} catch (Exception e) {
				}
			} else if (PDStringUtils.isEmail(mAccountStr)) {
				try {
					if (PDDBManager.getInstance() != null) {
						PDDBManager.getInstance().login(mAccountStr, token,
								userid, "ACCOUNT", "em_acc_type");
					}
				} catch (Exception e) {
				}
			} else {
				try {
					if (PDDBManager.getInstance() != null) {
						PDDBManager.getInstance().login(mAccountStr, token,
								userid, "ACCOUNT", "acc_acc_type");
					}
				} catch (Exception e) {

				}
			}
			// Finishing the host activity closes this dialog as well.
			mActivity.finish();
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			Bundle bd = new Bundle();
			bd.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bd);
		}
	}

	private void doRegist() {
		// No validation runs here; the current field text (trimmed, lowercased name and raw
		// password) is passed on so the registration screen can use it.
		mBundle.putInt("content_type", 1001);
		mBundle.putString("login_name", edtUserName.getText().toString()
				.toLowerCase().trim());
		mBundle.putString("login_password", edtPassword.getText().toString());
		((PDSDKMainActivity) mActivity).changeDialogFragment(
				"PDSDKRegisterByEmailFragment", mBundle);
	}

	private void doTemporaryLogin() {
		((PDSDKMainActivity) mActivity).changeDialogFragment(
				"PDSDKLookTemporaryAccount", mBundle);
	}

	private void doForgetPassword() {
		// Only the name is passed on, not the password.
		mBundle.putInt("content_type", 1001);
		mBundle.putString("login_name", edtUserName.getText().toString()
				.toLowerCase().trim());
		((PDSDKMainActivity) mActivity).changeDialogFragment(
				"PDSDKRetrievePasswordFragment", mBundle);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 10861 is handled, and a result code of 10861 supplies the verification
		// values; any other result only hides the progress display.
		if (requestCode == 10861)
			try {
				if (resultCode == 10861) {
					// A null data intent throws here; the catch prints it, and no new login is
					// sent.
					vertifyTicket = data.getStringExtra("vertify_ticket");
					vertifyRand = data.getStringExtra("vertify_rand");

					// From this point every login request carries the new ticket and rand values.
					reDoLogin();
				} else {
					PDProgressHelper.getInstance().hideHud();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	private void reDoLogin() {
		// Runs the same checks and guard as the login button; if isNetwork is still set from the
		// earlier tap, nothing is sent.
		if (checkET() &&
	  		  !isNetwork) {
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
