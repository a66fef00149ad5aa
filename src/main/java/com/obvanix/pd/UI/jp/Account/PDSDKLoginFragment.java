/*
 * A dialog fragment that signs a user in with an account name and password. initData fills the two
 * fields from the arguments bundle according to its content_type, and onClick sends each button
 * press to a handler. A login first passes checkET, then doLogin sends the credentials and any
 * second-step verification values, with a timer-reset isNetwork flag blocking repeat clicks
 * meanwhile. On success the returned userid and token are reported through the login callback,
 * saved locally and bound to PGS, and the activity finishes. Some failure codes instead move to
 * the activation or certification fragment through the host PDSDKMainActivity, which also receives
 * the register, recover and account-lookup screens.
 */
package com.obvanix.pd.UI.jp.Account;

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
import com.obvanix.pd.tools.PgsOperateUtil;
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

/**
 *@ClassName: PDSDKLoginFragment
 *@Description: 填写邮箱密码登入fragment
 */
public class PDSDKLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
	private ImageView btnImageBack;
	private EditText edtUserName;
	private EditText edtPassword;
	private CheckBox ckbtnShowPwd;
	private Button btnRegist;
	private Button btnLogin;
	private Button btnForgetPwd;
	private Button btnLookAcconut;

	private Activity mActivity;
	private String mAccountStr;
	private String mPasswordStr;
	private Bundle mBundle;
	private String type;
	/**
	 * Set by the login button and by reDoLogin before a request and cleared by startTimer's task;
	 * while it is true, further login clicks are ignored. The IME "go" path in onEditorAction does
	 * not read it.
	 */
	private boolean isNetwork = false;//校验是否可以继续点击
    //二步认证需要的字段
    private AlertDialog cercification_dialog;
    private EditText id_et;//二步认证的身份证
    private EditText name_et;//二步认证的名字
    private Button submit;//二步认证的提交按钮
    private Button switcher;//切换身份证和护照
    /**
     * These five values go into every request built by doLogin; vertifyTicket and vertifyRand are
     * filled in onActivityResult just before a retry, and the others keep these initial values in
     * this class.
     */
    private String id="";
    private String idtype="0";
    private String name="";
    private String vertifyTicket="";
    private String vertifyRand="";


	/**
	 * Drops the view references and the account and type strings; mActivity and mBundle are left
	 * in place.
	 */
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
		type=null;
	}

	/**
	 * Every navigation call casts this to PDSDKMainActivity, so the fragment must be hosted by
	 * that activity.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	/**
	 * initView must run first because initData writes into the fields and may hide the back
	 * button, and initEvent attaches listeners to those same views.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity), container, false);
	    initView(rootView);
	    initData();
	    initEvent();
		return rootView;
	}
	
	/**
	 * The dialog window is resized to the two dimension resources on every resume.
	 */
	public void onResume() {
		super.onResume();
		int scrren_width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int scrren_height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(scrren_width, scrren_height);
	}

	protected void initView(View rootView) {
		btnImageBack = (ImageView) rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
		edtUserName = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_username"));
		edtPassword = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_password"));
		ckbtnShowPwd = (CheckBox) rootView.findViewById(ResourcesUtil.getId("pd_sdk_showpassword"));
		btnRegist = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_regist"));
		btnLogin = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
		btnForgetPwd = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_forget_pwd"));
		btnLookAcconut = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_lookfor_account"));
	}

	protected void initEvent() {
		btnImageBack.setOnClickListener(this);
		ckbtnShowPwd.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);
		btnLookAcconut.setOnClickListener(this);


	}

	/**
	 * Needs non-null arguments with a content_type int. For 1002, account_type must be present
	 * because equals is called on its value. For 1007 both the name and the password are
	 * prefilled; for 1000, 1003 and 1011 the bundle's login_name is blanked and mAccountStr stays
	 * unset.
	 */
	protected void initData() {
		mBundle = getArguments();
		// 取内容
		int item_type = mBundle.getInt("content_type");
		switch (item_type) {
		case 1000:
			mBundle.putString("login_name", "");
			break;
		case 1001:
			break;
		case 1002:
			if(mBundle.getString("account_type").equals("acc_acc_type")){
				//自定义账户
				mAccountStr = mBundle.getString("login_name");
				
			}else if (mBundle.getString("account_type").equals("gp_acc_type")) {
				//gp账户
				mAccountStr = mBundle.getString("login_name");
			}
			else if (mBundle.getString("account_type").equals("fb_acc_type")) {
				//Facebook账户
				mAccountStr = mBundle.getString("login_name");
			}
			
			break;
		case 1003:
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
		case 1013:
			// 1013 hides the back button and then falls through to default.
			btnImageBack.setVisibility(View.GONE);
		default:
			break;
		}
		edtUserName.setText(mAccountStr);
		edtPassword.setText(mPasswordStr);
	}

	/**
	 * NEXT moves focus to the password field. GO validates and logs in straight away, without the
	 * isNetwork throttle or the timer. Every action returns true, so the editor treats it as
	 * handled.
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
	 * Each branch compares the clicked id with one resource id; they are separate ifs, but a view
	 * has one id, so only one handler runs.
	 */
	public void onClick(View view) {
		//返回按钮
		if (view.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
			dismissAllowingStateLoss();
		}
		//登录按钮
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
			type = "acc_acc_type";
			// Validation comes first, so bad input shows a message without locking the button.
			// After that the flag and timer block repeat taps until the delay ends.
			if (checkET()&&!isNetwork) {
				isNetwork=true;
				startTimer();
				try {
					doLogin();
				} catch (Exception e) {
					PDLog.e("网络请求异常");
				}
			}
		}
		//注册按钮
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_regist")) {
			doRegist();
		}
		//找回密码按钮
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_forget_pwd")) {
			doForgetPassword();
		}
		//查找账号按钮
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_lookfor_account")) {
			doTemporaryLogin();
		}
		//改变密码是否可见按钮
		if (view.getId() == ResourcesUtil.getId("pd_sdk_showpassword")) {
			doChangeShowPassword();
		}
		
		// 选择其他用户 (login)
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_switch_user")) {
			doSwitchUser();
		}
	}
	
	//选择其他帐号按钮
	private void doSwitchUser(){
		// An empty saved-account list opens PDSDKMainFragment; otherwise the spinner fragment
		// opens, and both get the same bundle.
		if(PDDBManager.getInstance().getAcclist(5).size()==0){
			//如果列表为空,弹出登录界面
			((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
		}else{
			//如果列表不为空,弹出spinner
			((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
		}
	}
	
	/**
	 * Each call creates a new Timer whose one-shot task clears isNetwork after MyTimer.getTimer()
	 * milliseconds. The task runs on the timer's own thread.
	 */
	public void startTimer(){
		TimerTask timer=new TimerTask() {
			
			@Override
			public void run() {
				isNetwork=false;
				
			}
		};
		Timer timer2=new Timer();
		timer2.schedule(timer, MyTimer.getTimer());
	}

	private boolean checkET() {
		mAccountStr = edtUserName.getText().toString().toLowerCase().trim();
		mPasswordStr = edtPassword.getText().toString();
		if (TextUtils.isEmpty(mAccountStr)) {
			PDPopMsg.showMsg(mActivity,ResourcesUtil.getString("pd_sdk_error_account"));
			return false;
		}
		if (!PDStringUtils.isPassword(mPasswordStr)) {
			PDLog.e("密码格式错误");
			PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
			return false;
		}
		if (!NetWorkUtils.isNetworkConnected(mActivity)) {
			PDPopMsg.showMsg(mActivity,ResourcesUtil.getString("pd_sdk_error_connect_net"));
			return false;
		}
		return true;
	}

	/**
	 * The bundle becomes the arguments that initData reads; style 0 is
	 * DialogFragment.STYLE_NORMAL, paired with the SDK dialog theme.
	 */
	public static PDSDKLoginFragment newInstance(Bundle mBundle2) {
		PDSDKLoginFragment pdf = new PDSDKLoginFragment();
		pdf.setArguments(mBundle2);
		pdf.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return pdf;
	}
	
	/**
	 * A checked box shows the password as plain text; unchecked restores the masked dots.
	 */
	private void doChangeShowPassword() {
		if (ckbtnShowPwd.isChecked()) {
			edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * The progress hud shown here is hidden in both onSuccess and onFailed; onStart does nothing.
	 */
	private void doLogin() {
		PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
		PDLoginRequestBean beanlg = new PDLoginRequestBean();
		beanlg.setAccount(mAccountStr);
		beanlg.setPassword(mPasswordStr);
		beanlg.setIdno(id);
		beanlg.setIdtype(idtype);
		beanlg.setName(name);
		beanlg.setVertifyTicket(vertifyTicket);
		beanlg.setVertifyRand(vertifyRand);
		PDLoginRequest.PDLogin(null, this.mActivity, beanlg, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

			@Override
			public void onSuccess(int statusCode, HttpMoudleBase resultMoudle) {
				PDLog.i("btnLogin success");
				PDProgressHelper.getInstance().hideHud();
				// The response data is turned into a string here and parsed back into JSON inside
				// DoLoginSuccess.
				String strdata = resultMoudle.getData().toString();
				DoLoginSuccess(strdata);
			}

			@Override
			public void onFailed(int statusCode, String strResult, Object resultData) {
				PDLog.e("btnLogin failed  " + statusCode + " " + strResult);
				PDProgressHelper.getInstance().hideHud();
				// Codes other than the four listed only hide the hud and log, so the user stays on
				// this screen.
				switch (statusCode) {
				case 10112110:
				case 10112208:
					// 跳转激活界面
					String accountid = "";
					try {
						// If accountid can't be read, the break skips navigation and leaves the
						// user on this screen with only a log entry.
						accountid = new JSONObject(resultData.toString()).getString("accountid");
					} catch (Exception e) {
						e.printStackTrace();
						PDLog.e("解析激活用的accountid失败");
						break;
					}
					// mBundle is the fragment's own arguments object, changed in place so the next
					// fragment gets content_type 1001 plus the typed credentials.
					mBundle.putString("accountid", accountid);
					mBundle.putInt("content_type", 1001);
					mBundle.putString("login_password", mPasswordStr);
					mBundle.putString("login_name", mAccountStr);
					((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
					break;
				case 10112111:
				case 10112209:
					// 跳转二步认证界面
				    mBundle.putInt("content_type", 1001);
                    mBundle.putString("login_password", mPasswordStr);
					mBundle.putString("login_name", mAccountStr);
					mBundle.putString("account_type", "acc_acc_type");
					String certification_flag=BaseMethod.getCertificationFlag((JSONObject) resultData);
					mBundle.putString("certification_flag",certification_flag);
					((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onStart() {
			}
		});
	}

	/**
	 * userid and token are required: getString throws if either is missing, and the catch then
	 * reports RESULT_CODE_FAIL with the token "errorToken". The success callback fires before
	 * anything is saved locally.
	 */
	private void DoLoginSuccess(String strdata) {
		try {
			JSONObject resultData = new JSONObject(strdata);
			Bundle bundle = new Bundle();
			//pd sdk 用的userid
			String cu_userid = resultData.getString("userid");
			// pgs 用的token
			String cu_token = resultData.getString("token");
			bundle.putString("token", cu_token);
			bundle.putString("userid", cu_userid);
			bundle.putString("account_id", mAccountStr);
			bundle.putString("nickname", mAccountStr);
			PDManager.getInstance().setmLoginBundle(bundle);
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

			//用户信息入库
			if(PDStringUtils.isCustom(mAccountStr)){
			    try{
			    if(PDDBManager.getInstance() !=null)
			        PDDBManager.getInstance().login(mAccountStr, cu_token, cu_userid, "ACCOUNT", "cu_acc_type");
			    }catch(Exception e){
			    }
				PgsOperateUtil.getInstance().bindPGS(cu_userid,  cu_token,  mAccountStr,"cu_acc_type");
			}
			else if(PDStringUtils.isEmail(mAccountStr)){
                try{
			    if(PDDBManager.getInstance()!=null)
			        PDDBManager.getInstance().login(mAccountStr, cu_token, cu_userid, "ACCOUNT", "em_acc_type");
			    }catch(Exception e){
			    }
				PgsOperateUtil.getInstance().bindPGS(cu_userid,  cu_token,  mAccountStr,"em_acc_type");
			}else{
			    try{
                if(PDDBManager.getInstance()!=null)
                    PDDBManager.getInstance().login(mAccountStr, cu_token, cu_userid, "ACCOUNT", "acc_acc_type");
                }catch(Exception e){
                }
				PgsOperateUtil.getInstance().bindPGS(cu_userid,  cu_token,  mAccountStr,"acc_acc_type");
			}
		// The host activity closes only once saving and binding have finished without throwing.
		mActivity.finish();
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
		}
		
	}

	private void doRegist() {
		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByEmailFragment", mBundle);
	}
	
	private void doTemporaryLogin(){
	    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLookTemporaryAccount", mBundle);
	}

	/**
	 * Passes the typed account, normalized the same way checkET does it, so the recovery screen
	 * can start with it.
	 */
	private void doForgetPassword() {
		mBundle.putInt("content_type", 1001);
		mBundle.putString("login_name", edtUserName.getText().toString().toLowerCase().trim());
		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", mBundle);
	}
	
	/**
	 * The ticket and rand are read and the login retried only when both requestCode and resultCode
	 * are 10861. Any other result code for that request just hides the hud, and an exception such
	 * as null data is printed and ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==10861){
			try {
				if(resultCode==10861){
				    vertifyTicket=data.getStringExtra("vertify_ticket");
				    vertifyRand=data.getStringExtra("vertify_rand");
				    reDoLogin();
				}else{
				    PDProgressHelper.getInstance().hideHud();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same validation and throttle as the login button, so if isNetwork is still true
	 * from an earlier tap, the retry with the new ticket is skipped without any message.
	 */
	private void reDoLogin() {
		if (checkET()&&!isNetwork) {
            isNetwork=true;
            startTimer();
            try {
                doLogin();
            } catch (Exception e) {
                PDLog.e("网络请求异常");
            }
        }
	}
}
