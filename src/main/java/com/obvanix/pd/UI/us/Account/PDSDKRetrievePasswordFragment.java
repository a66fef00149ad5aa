/*
 * Shows a dialog for resetting a forgotten password. The user enters a phone number or email,
 * requests a verification code, and types the new password twice. A code request starts the
 * countdown on the get-code button. If the host activity returns a verification ticket, the code
 * request is retried with that ticket. On submit, the two password fields must match and all
 * inputs must pass format checks. A success response hands the account and new password to the
 * auto-login fragment through the shared argument bundle.
 */
package com.obvanix.pd.UI.us.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRetrieveRequestBean;
import com.obvanix.pd.httpResquest.PDRetrieveRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDCountTime;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  找回密码
 */
public class PDSDKRetrievePasswordFragment extends BaseDialogFragment implements View.OnClickListener{

	private ImageView back;
	private EditText account;
	private EditText code;
	private EditText pwd;
	private EditText repwd;
	private Button getCode;
	private Button commit;
	private CheckBox pwd_show;
	private CheckBox repwd_show;
	/**
	 * Drives the get-code button's countdown text; initData binds it to that button and sets the
	 * text shown when the countdown ends.
	 */
	private PDCountTime mCountTime = new PDCountTime(60100L, 1000L);			//倒计时
	/**
	 * Resubmit guard for the commit button: set on each accepted click and cleared only by the
	 * task from startTimer, not by the request finishing.
	 */
	private boolean isNetwork = false;
	
	private Activity mActivity;
	private Bundle mBundle;
	private String StrAccount;
	private String mStrCode;
	private String mStrPwd;
	// 0：获取验证码
	private int requestLocation = -1;
	// 验证返回的票据，默认为空
	private String vertifyTicket = "";
	/**
	 * Filled from the activity result after verification and sent with the next code request in
	 * place of the empty default.
	 */
	private String vertifyRand = "";

	@Override
	public void onDestroy() {
		super.onDestroy();
		back = null;
		account = null;
		code = null;
		pwd = null;
		getCode = null;
		commit= null;
		pwd_show = null;
		
		mCountTime = null;
		StrAccount = null;
		mStrCode = null;
		mStrPwd = null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is looked up by name at runtime, so renaming the resource breaks inflation.
		View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_retrieve_pwd", mActivity), container, false);
		initView(view);
		// initData must run after initView because it binds the countdown to getCode and may write
		// into account.
		initData();
		initEvent();
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Sizes the dialog window from dimension resources on each resume.
		int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(w, h);
	}

	@Override
	protected void initView(View view) {
		back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_back"));
		account = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_account"));
		code = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_code"));
		pwd = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_pwd"));
		repwd = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_repwd"));
		getCode = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_getcode"));
		commit= (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_commit"));
		pwd_show = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd"));	
		repwd_show = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_show_repwd"));	
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(this);
		getCode.setOnClickListener(this);
		commit.setOnClickListener(this);
		
		pwd_show.setOnClickListener(this);
		repwd_show.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Requires arguments to be set, as newInstance does; a null bundle fails on the putInt
		// below.
		mBundle = getArguments();
		mCountTime.setPdView(getCode);
		mCountTime.setEndText(mActivity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));
		// This writes into the fragment's own arguments bundle, which onSuccess later fills with
		// credentials and passes on.
		mBundle.putInt("content_type", 1008);
		String accountName = mBundle.getString("login_name");
		// Only an email login name is prefilled; a phone number leaves the field empty.
		if(PDStringUtils.isEmail(accountName)) {
			account.setText(accountName);
		}
	}

	@Override
	public void onClick(View v) {
		// The ids are checked in separate ifs, so each click runs every branch whose id matches.
		if(v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_back")) {
			doBack();
		}
		if(v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_getcode")) {
			doGetPhoneCode();
		}
		if(v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd")) {
			doShowPassword();
		}
		if(v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_show_repwd")) {
			doShowRePassword();
		}
		if(v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_commit")) {
			if(!isNetwork){
				// The guard is set and the timer started before validation. For example, a
				// password mismatch still blocks a second commit until the timer fires.
				isNetwork = true;
				startTimer();
				try {
					if(isPasswordRight()){
						doChangePassword();
					}else{
						PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_password_not_same")));
					}
				} catch (Exception e) {
					// Only exceptions thrown synchronously while building or sending the request
					// land here; request failures arrive through onFailed instead.
					PDLog.e("网络请求异常");
					PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
				}
			}else{
				if(isNetwork){
					PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_toast_network_connecting")));
				}
			}
		}
	}
	
	/**
	 * Each call creates a new Timer whose single task clears isNetwork after MyTimer.getTimer()
	 * elapses.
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
	
	/**
	 * Compares the raw text of both fields; two empty fields count as matching, and isPassword
	 * rejects them later if they are not valid.
	 */
	private boolean isPasswordRight() {
		if(pwd.getText().toString().equals(repwd.getText().toString())){
			return true;
		}else{
			return false;
		}
	}

	private void doShowPassword() {
		if(pwd_show.isChecked()) {
			// HideReturnsTransformationMethod shows the characters as typed, while
			// PasswordTransformationMethod masks them.
			pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else {
			pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
	
	private void doShowRePassword() {
		if(repwd_show.isChecked()) {
			repwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else {
			repwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void doBack() {
		dismiss();
	}
	
	/**
	 * Callers should create the fragment here so that arguments and the dialog style are set
	 * before initData reads them.
	 */
	public static PDSDKRetrievePasswordFragment newInstance(Bundle bundle) {
		PDSDKRetrievePasswordFragment fragment = new PDSDKRetrievePasswordFragment();
		fragment.setArguments(bundle);
		fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return fragment;
	}
	
	
	private void doGetPhoneCode() {
		// get input Para 
		StrAccount  = account.getText().toString();
		// The account must pass the mobile-number check or the email check; the later if repeats
		// the same test, so reaching it means it holds.
		if(!PDStringUtils.isMobileNO(StrAccount) && !PDStringUtils.isEmail(StrAccount)) {
			PDLog.e("帐号格式错误");
			PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
			return ;
		}
		if(PDStringUtils.isMobileNO(StrAccount) || PDStringUtils.isEmail(StrAccount)) {
			// 获取验证码
			requestLocation = 0;
			PDRetrieveRequestBean bean = new PDRetrieveRequestBean();
			// On the first request the ticket and rand are empty strings; after a verification
			// round trip they carry the returned values.
			bean.setVertifyTicket(vertifyTicket);
			bean.setVertifyRand(vertifyRand);
			bean.setData(StrAccount);
			
			PDRetrieveRequest.PDRetrieveGetCode(mActivity, bean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

				@Override
				public void onStart() {
					// The countdown starts when the request starts, not when it succeeds.
					mCountTime.start();
				}

				@Override
				public void onSuccess(int statusCode, HttpMoudleBase result) {
					PDLog.i("RetrieveGetCode onSuccess");
				}

				@Override
				public void onFailed(int statusCode, String content, Object res) {
					PDLog.e("RetrieveGetCode failed " + statusCode + " " + content);	
					if (mCountTime != null) {
						// Calling onFinish directly ends the countdown early so the user can
						// request a code again.
						mCountTime.onFinish();
					}
				}
			});
		}
	}
	
	//修改密码
	private void doChangePassword() {
		// get input Para 
		StrAccount  = account.getText().toString();
		mStrCode = code.getText().toString();
		mStrPwd = pwd.getText().toString();
		
		// Checks run in order: account, then code, then password. The first failure shows its
		// message and returns before the progress HUD appears.
		if(!PDStringUtils.isMobileNO(StrAccount) && !PDStringUtils.isEmail(StrAccount)) {
			PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
			return ;
		}
		
		if(!PDStringUtils.isPhoenCode(mStrCode)) {
			PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_phonecode_str")));
			return ;
		}
		
		if(!PDStringUtils.isPassword(mStrPwd)) {
			PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
			return ;
		}
		
		// The HUD stays up until onSuccess or onFailed hides it.
		PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_changepasswording")));

		// Retrieve
		PDRetrieveRequest.PDRetrieve(mActivity, StrAccount, mStrCode, mStrPwd, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(int statusCode, HttpMoudleBase result) {
				PDLog.i("Retrieve onSuccess");
				// The bundle is the fragment's arguments, so the new credentials travel to the
				// auto-login fragment. The cast requires the host activity to be
				// PDSDKMainActivity.
				PDProgressHelper.getInstance().hideHud();
				mBundle.putInt("content_type", 1008);
				mBundle.putString("login_name", StrAccount);
				mBundle.putString("login_password", mStrPwd);
				((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
			}

			@Override
			public void onFailed(int statusCode, String content, Object res) {
				PDLog.e("Retrieve failed " + statusCode + " " + content);
				// On failure only a log line is written and the HUD hidden; the form keeps its
				// input for a retry.
				PDProgressHelper.getInstance().hideHud();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results carrying any other request code are ignored.
		if (requestCode != 10861) return;
		try {
			// A matching result code stores the returned ticket and rand. If a code request was in
			// progress, it is resent with them; otherwise the HUD is hidden.
			if(resultCode == 10861) {
				vertifyTicket = data.getStringExtra("vertify_ticket");
				vertifyRand = data.getStringExtra("vertify_rand");
				
				if(requestLocation == 0) {
					doGetPhoneCode();
				} else {
					PDProgressHelper.getInstance().hideHud();
				}
			} else {
				PDProgressHelper.getInstance().hideHud();
			}
		} catch (Exception e) {
			// Exceptions here, such as from null result data, are only printed and leave the
			// current state unchanged.
			e.printStackTrace();
		}
	}
}
