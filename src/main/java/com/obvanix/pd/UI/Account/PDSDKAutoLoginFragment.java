/*
 * Shows a small dialog while a login runs: it displays the account name and a looping loading
 * animation, then sends either a password login or a token auto-login about two seconds later,
 * chosen by the content_type in the arguments. A Timer task posts message 1 to the Handler, and
 * the Handler calls startLogin. On success the account is saved, the SDK login callback fires and
 * the host activity finishes. On failure, or when the switch button is pressed, another dialog
 * fragment replaces this one through PDSDKMainActivity, and the shared mBundle is rewritten on the
 * way. onActivityResult can retry the password login with verification values.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDLoginRequestBean;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKAutoLoginFragment extends BaseDialogFragment implements View.OnClickListener {
	private TextView mAccountTv;
	private Button mSwitchBtn;
	private ImageView mLoadingImg;
	private Activity mActivity;
	private View view;
	private AnimationDrawable mAnim;
	private Bundle mBundle;
	/**
	 * Repeating timer whose task does nothing; success, failure, the switch button and onDestroy
	 * each cancel it.
	 */
	private Timer mTimer;
	private String mToken;//登陆成功获取的token
	private String mAcc;//登陆成功获取的acc
	private String mPassword;//登陆password
	private String mUserID;//登陆成功获取的userid
	private int mLoginType;//登陆方式，FLAG_LOGIN帐密登陆，FLAG_AUTO_LOGIN自动登陆
	/**
	 * These are the two values mLoginType can take; its default of 0 already equals FLAG_LOGIN.
	 */
	private final int FLAG_LOGIN = 0;
	private final int FLAG_AUTO_LOGIN = 1;
	private String mAccountType;
	private boolean isSwitch=false;//是否点击了切换账号
	private String mActivation_accountid;
	private AlertDialog dialog;
	/**
	 * One-shot timer set by switchTimer that starts the login after 2000 ms; the switch button and
	 * onDestroy cancel it.
	 */
	private Timer timer;
	/**
	 * This Handler is bound to the looper of the thread that builds the fragment, so the timer's
	 * message runs startLogin there. Codes 2 and 3 open the spinner fragment with content_type
	 * 1002 or 1001.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					try {
						startLogin();
					} catch (Exception e) {
						// Any exception thrown by startLogin is only logged, so the dialog stays
						// open with its animation running.
						PDLog.e("网络请求异常");
					}
					break;
				case 2:
					mBundle.putInt("content_type", 1002);
					((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
					break;
				case 3:
					mBundle.putInt("content_type", 1001);
					((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops a pending two-second task, and removeMessages(1) drops a
		// message already queued, so startLogin cannot run after destroy.
		if (timer != null) timer.cancel();
		if (mTimer != null) mTimer.cancel();
		handler.removeMessages(1);
		mAccountTv = null;//自动登陆后用户帐号显示
		mSwitchBtn = null;//切换帐号按钮
		mLoadingImg = null;//加载动画
		mToken = null;
		mAcc = null;
		mPassword = null;
		mUserID = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the rest of the flow, and cast to PDSDKMainActivity wherever a fragment change
		// is needed.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {//加载布局文件
		view = inflater.inflate(ResourcesUtil
				.getLayout("pd_sdk_dialog_auto_login", mActivity), container, false);
		// initView must run first, because initData writes to mAccountTv and starts the animation
		// on mLoadingImg.
		initView(view);//填充布局文件
		initData();//初始化数据
		initEvent();//初始化事件
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		int w = (int) getResources()
				.getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_small_layout_w"));
		int h = (int) getResources()
				.getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_small_layout_h"));
		// Sets the window size from dimension resources; it is done in onResume because the dialog
		// window exists by then.
		getDialog().getWindow().setLayout(w, h);
	}

	@Override
	protected void initView(View view) {//填充布局文件
		mAccountTv = (TextView) view
				.findViewById(ResourcesUtil
						.getId("pd_sdk_dialog_auto_login_acc_TextView"));
		mSwitchBtn = (Button) view
				.findViewById(ResourcesUtil
						.getId("pd_sdk_dialog_auto_login_switch_Button"));
		mLoadingImg = (ImageView) view
				.findViewById(ResourcesUtil
						.getId("pd_sdk_dialog_auto_login_loading_ImageView"));
	}

	@Override
	protected void initData() {//初始化从前一个fragment传递过来的数据
		try {
			// The arguments are the bundle given to newInstance. If they are null, getInt throws,
			// the catch below logs it, and no timer or animation starts, so no login happens.
			mBundle = getArguments();//获取从之前fragment传递过来的mBundle存储的信息
			isSwitch=false;
			// Content types 1006, 1007 and 1008 all set up the same password login with account
			// type "acc_acc_type".
			if(1006==mBundle.getInt("content_type")){//根据content_type确定登陆方式
				mAcc = mBundle.getString("login_name");
				mPassword = mBundle.getString("login_password");
				mAccountType="acc_acc_type";
				mLoginType=FLAG_LOGIN;
			}
			if(1007==mBundle.getInt("content_type")){
				mAcc = mBundle.getString("login_name");
				mPassword = mBundle.getString("login_password");
				mAccountType="acc_acc_type";
				mLoginType=FLAG_LOGIN;
			}
			if(1008==mBundle.getInt("content_type")){
				mAcc = mBundle.getString("login_name");
				mPassword = mBundle.getString("login_password");
				mAccountType="acc_acc_type";
				mLoginType=FLAG_LOGIN;
			}
			// Content type 1000 is auto-login with the stored token, user id and account type. Any
			// content_type not handled here leaves mLoginType at 0, so the password branch runs
			// with whatever mAcc and mPassword hold.
			if(1000==mBundle.getInt("content_type"))
			{
				mAcc = mBundle.getString("login_name");
				mToken = mBundle.getString("token");
				mUserID = mBundle.getString("userid");
				mAccountType=mBundle.getString("account_type");
				mLoginType=FLAG_AUTO_LOGIN;
			}
			if(1013==mBundle.getInt("content_type")){

				// A login_type of 1 selects auto-login and 0 selects password login; any other
				// value leaves the fields unset.
				int loginType=mBundle.getInt("login_type");
				if(loginType==1)
				{
					mAcc = mBundle.getString("login_name");
					mToken = mBundle.getString("token");
					mUserID = mBundle.getString("userid");
					mAccountType=mBundle.getString("account_type");
					mLoginType=FLAG_AUTO_LOGIN;
				}else if(loginType==0){
					mAcc = mBundle.getString("login_name");
					mPassword = mBundle.getString("login_password");
					mAccountType="account_type";
					mLoginType=FLAG_LOGIN;
				}

			}
			mAccountTv.setText(mAcc);//让用户账号显示在加载窗口切换帐号按钮左边
			// Order: idle timer, then animation, then the two-second timer that triggers
			// startLogin.
			startTimer();
			startAnim();//加载动画
			switchTimer();//计时器
		} catch (Exception e) {
			PDLog.e(e);
		}
	}

	@Override
	protected void initEvent() {//初始化事件
		mSwitchBtn.setOnClickListener(this);
		// Back key presses return true and are consumed, so the back key cannot close this dialog.
		this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK)//注册一个监听事件，当用户点击的是返回键
				{
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * The bundle becomes mBundle, which later fragments receive after this class rewrites keys in
	 * it.
	 */
	public static PDSDKAutoLoginFragment newInstance(Bundle bundle) {
		PDSDKAutoLoginFragment fragment = new PDSDKAutoLoginFragment();
		fragment.setArguments(bundle);
		fragment.setStyle(STYLE_NORMAL, ResourcesUtil
				.getStyle("pd_sdk_main_dialog"));
		return fragment;
	}

	@Override
	public void dismiss() {
		// dismissAllowingStateLoss lets network callbacks dismiss the dialog even after the
		// activity has saved its state, without an IllegalStateException.
		super.dismissAllowingStateLoss();
		if (mAnim.isRunning()) {
			mAnim.stop();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog ends the whole host activity.
		mActivity.finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_auto_login_switch_Button")) {
			isSwitch=true;
			// Stops the pending login timer. A request already sent still runs its callbacks, and
			// isSwitch only stops the success path from saving and finishing.
			timer.cancel();
			// Password login goes back to the login fragment with 1001. Auto-login first logs out
			// the local DB session, then opens the spinner with 1002.
			if(mLoginType==FLAG_LOGIN){
				mBundle.putInt("content_type", 1001);
				((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
			}else{
				PDLog.e("切换账号");
				try{
					if((PDDBManager.getInstance())!=null)
						PDDBManager.getInstance().logout();
				}catch(Exception e){
					e.printStackTrace();
				}
				mBundle.putInt("content_type", 1002);
				((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
			}
		mTimer.cancel();
		dismiss();
		}
	}

	private void startAnim() {//加载动画
		mLoadingImg
				.setBackgroundResource(ResourcesUtil
						.getAnim("pd_sdk_dialog_loading_anim"));
		// The background set from the animation resource is expected to be an AnimationDrawable.
		mAnim = (AnimationDrawable) mLoadingImg.getBackground();
		mAnim.start();
	}

	public void startLogin()//登陆，开始验证 传递帐号到服务器
	{
		// If the password or account format is invalid, the code opens the main fragment without
		// sending a request, and this dialog is not dismissed here.
		if (mLoginType == FLAG_LOGIN) {// 帐密登陆
			// 验证密码格式
			if (!PDStringUtils.isPassword(mPassword)) {
				((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
				return;
			}else if (!PDStringUtils.isTwAccount(mAcc)) {// 验证帐号格式

				((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
				return;
			}
			// 0 marks a password login, so that onActivityResult knows to retry it after
			// verification.
			requestLocation = 0;
			PDLoginRequestBean loginbean = new PDLoginRequestBean();
			loginbean.setAccount(mAcc);
			loginbean.setPassword(mPassword);
			// Both values are empty on the first attempt and are filled by onActivityResult.
			loginbean.setVertifyTicket(vertifyTicket);
			loginbean.setVertifyRand(vertifyRand);

			PDLoginRequest.PDLogin2(handler, mActivity,loginbean,
					new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
						@Override
						public void onSuccess(int statusCode,
											  HttpMoudleBase result) {
							PDLog.i("login success");
							mTimer.cancel();// 登陆成功取消定时器
							// getData() is turned to a string and parsed as JSON by
							// DoLoginSuccess.
							DoLoginSuccess(result.getData().toString());
						}

						@Override
						public void onStart() {
						}
						@Override
						public void onFailed(int statusCode,
											 String content, Object result) {
							PDLog.e("login failed  " + statusCode + " "
									+ content);
							mTimer.cancel();// 登陆失败取消定时器
							dismiss();
							// 1002 is the default for every failure route; only the activation
							// case below replaces it with 1001.
							mBundle.putInt("content_type", 1002);
							switch (statusCode) {
								// Both inactive codes read accountid from the failure result. If
								// that parse fails, the method returns after dismiss, and no
								// fragment is opened.
								case 10112110://普通id账号未激活
								case 10112208://绑定类账号未激活
									try {
										JSONObject json = new JSONObject(result.toString());
										mActivation_accountid = json.getString("accountid");
									} catch (Exception e) {
										e.printStackTrace();
										PDLog.e("解析激活用的accountid失败");
										return;
									}
									mBundle.putInt("content_type", 1001);
									mBundle.putString("accountid", mActivation_accountid);
									((PDSDKMainActivity) mActivity)
											.changeDialogFragment("PDActivationFragment", mBundle);
									break;
								case 10112111: {//普通id账号需要实名认证
									// Password-login certification marks the account as email
									// (code 10112111) or phone (code 10112209) and sets login_type
									// 0.
									mBundle.putString("account_type", "account_email");
									mBundle.putInt("login_type", 0);
									String certificationflag = BaseMethod.getCertificationFlag((JSONObject)result);

									mBundle.putString("certification_flag", certificationflag);
									((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
									break;
								}
								case 10112209: {//绑定类账号需要实名认证
									mBundle.putString("account_type", "account_phone");
									mBundle.putInt("login_type", 0);
									String certificationflag = BaseMethod.getCertificationFlag((JSONObject)result);

									mBundle.putString("certification_flag", certificationflag);
									((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
									break;
								}

								// Any other failure code returns to the spinner fragment with
								// content_type 1002.
								default:
									((PDSDKMainActivity) mActivity)
											.changeDialogFragment("PDSDKLoginFragmentSpinner",
													mBundle);
									break;
							}
						}

					});
		} else if (mLoginType == FLAG_AUTO_LOGIN) {//自动登陆的时候代码逻辑
			// The stored account type is mapped through BaseMethod.getAccounttype before it is
			// sent with the token and user id.
			String type = BaseMethod.getAccounttype(mAccountType);
			PDLoginRequest.PDAutoLogin(handler, mActivity, mToken, mUserID, "",
					"", "", "", type, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

						@Override
						public void onSuccess(int statusCode, HttpMoudleBase result) {//访问服务器成功
							PDLog.i("auto login success");
							mTimer.cancel();// 登陆成功取消定时器
							DoLoginSuccess(result.getData().toString());
						}

						@Override
						public void onStart() {//开始访问服务器
						}

						@Override
						public void onFailed(int statusCode, String content, Object result) {//访问服务器失败
							PDLog.e("auto login failed  " + statusCode + " "
									+ content);
							mTimer.cancel();// 登陆失败取消定时器
							dismiss();
							// A 404 goes straight to the spinner and keeps the local account
							// records.
							if (statusCode == 404) {
								mBundle.putInt("content_type", 1002);
								((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
								return;
							}
							switch (statusCode)
							{
								// Unlike the password path, the activation fragment here gets
								// content_type 1002.
								case 10112409://自动登录，帐号未激活
									try {
										JSONObject json =new JSONObject(result.toString());
										mActivation_accountid=json.getString("accountid");
									} catch (Exception e) {
										e.printStackTrace();
										PDLog.e("解析激活用的accountid失败");
										return;
									}
									mBundle.putString("accountid",mActivation_accountid);
									mBundle.putInt("content_type", 1002);
									((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
									break;
								case 10112410://自动登录，帐号需要实名认证
								case 10112411://自动登录，帐号需要实名认证

									String certificationflag= BaseMethod.getCertificationFlag((JSONObject)result);

									mBundle.putString("certification_flag", certificationflag);
									// login_type 1 tells the certification fragment that this was
									// an auto-login.
									mBundle.putInt("login_type", 1);
									mBundle.putInt("content_type", 1002);//切换到认证
									((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
									break;
								default:
									// For any other failure, saved accounts whose user id equals
									// mUserID are deleted from the list returned by getAccList(5),
									// and the next screen is chosen by account type.
									try {
										List<PdAccBean> accList = PDDBManager.getInstance().getmPddbMaster()
												.getAccList(5);
										// 删除该用户的本地记录
										List<PdAccBean> alist = accList;
										for (PdAccBean bean : alist) {
											if (bean.getmUserID().equals(mUserID)) {
												PDDBManager.getInstance()
														.getmPddbMaster().delete(bean);
											}
										}
									} catch (Exception e) {
										PDLog.e(e);
									}
									switch (mAccountType) {
										// For QQ accounts no fragment is opened, even though the
										// dialog is already dismissed.
										case "qq_acc_type":
											break;
										case "wx_acc_type":
											showWeChatReLoginDialog();
											break;
										default:
											mBundle.putInt("content_type", 1002);
											try {
												// The list is read again after the deletion. With no
												// saved accounts, or when the first one has state 1,
												// the main fragment opens; otherwise the spinner
												// opens.
												List<PdAccBean> accList = PDDBManager.getInstance().getmPddbMaster()
														.getAccList(5);
												if(accList.isEmpty())
												{
													((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
												}else if (accList.get(0).getmState() == 1) {
													((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
												}else{
													((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
												}
											} catch (Exception e) {
												PDLog.e(e);
											}
											break;
									}

									break;
							}

						}
					});
		}
	}

	private void showWeChatReLoginDialog() {
		// The WeChat re-login fragment receives content_type 1001 in the shared bundle.
		mBundle.putInt("content_type", 1001);
		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKWechatReLoginFragment", mBundle);
	}

	private void switchTimer() {

		// TimerTask runs on the Timer's own background thread, so it posts message 1 to the
		// Handler and does not call startLogin directly.
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);  //发送消息后就会执行handler中的方法，login验证并进行请求
			}
		};
		timer = new Timer();
		// Fires once, 2000 ms after initData, so the account name and animation show before the
		// request goes out.
		timer.schedule(task, 2000);
	}

	private void startTimer() {
		TimerTask task = new TimerTask() {
			public void run() {
			}
		};
		mTimer = new Timer();

		// First run after 100 ms, then every 1000 ms until cancelled; the task itself does
		// nothing.
		mTimer.schedule(task, 100, 1000);
	}

	/**
	 * Reads token and userid from the JSON and builds the login bundle, using mAcc as both
	 * account_id and nickname. The bundle goes to PDManager before the isSwitch check, so it is
	 * stored even after a switch.
	 */
	private void DoLoginSuccess(String loginResult) {//处理登陆成功
		try {
			JSONObject jo = new JSONObject(loginResult);
			Bundle bundle = new Bundle();
			mToken = jo.getString("token");
			mUserID = jo.getString("userid");
			bundle.putString("token", mToken);
			bundle.putString("userid", mUserID);
			bundle.putString("account_id", mAcc);
			bundle.putString("nickname", mAcc);
			PDManager.getInstance().setmLoginBundle(bundle);
			if(!isSwitch){

				if (mLoginType == FLAG_LOGIN) {//帐密登陆成功，保存帐号
					// Password logins are saved as custom accounts first, then email accounts, and
					// any other account under mAccountType. DB errors are ignored, and the PGS
					// binding still runs.
					if (PDStringUtils.isCustom(mAcc))//判断帐号
					{
						try {//保存登陆成功的用户
							if (PDDBManager.getInstance() != null) {
								PDDBManager.getInstance().login(mAcc, mToken,
										mUserID, "ACCOUNT", "cu_acc_type");
							}
						} catch (Exception e) {
						}
						PgsOperateUtil.getInstance().bindPGS(mUserID, mToken, mAcc, "cu_acc_type");
					} else if (PDStringUtils.isEmail(mAcc)) {
						try {
							if (PDDBManager.getInstance() != null) {
								PDDBManager.getInstance().login(mAcc, mToken,
										mUserID, "ACCOUNT", "em_acc_type");
							}
						} catch (Exception e) {
						}
						PgsOperateUtil.getInstance().bindPGS(mUserID, mToken, mAcc, "em_acc_type");
					} else {
						try {
							if (PDDBManager.getInstance() != null) {
								PDDBManager.getInstance().login(mAcc, mToken,
										mUserID, "ACCOUNT",mAccountType);
							}
						} catch (Exception e) {
						}
						PgsOperateUtil.getInstance().bindPGS(mUserID, mToken, mAcc, mAccountType);
					}
				} else {
					try {
						if (PDDBManager.getInstance() != null) {
							PDDBManager.getInstance().login(mAcc, mToken,
									mUserID, "ACCOUNT",mAccountType);
						}
					} catch (Exception e) {
					}
					PgsOperateUtil.getInstance().bindPGS(mUserID, mToken, mAcc, mAccountType);
				}
				// Reports success with the same bundle, then finishes the activity. This is
				// reached only when the switch button was not pressed.
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);//回调登录成功
				mActivity.finish();
			}
		} catch (Exception e) {
			// If the success data cannot be parsed, the main fragment opens with 1002; this dialog
			// is not dismissed here.
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			mBundle.putInt("content_type", 1002);
			((PDSDKMainActivity) mActivity)
					.changeDialogFragment("PDSDKMainFragment", mBundle);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The verification result counts only when the request code and the result code are both
		// 10861; any other result code just hides the progress HUD.
		if (requestCode == 10861) {
			try {
				if (resultCode == 10861) {
					vertifyTicket = data.getStringExtra("vertify_ticket");
					vertifyRand = data.getStringExtra("vertify_rand");
					// The login is retried with the new ticket and rand only after a password
					// request set requestLocation to 0.
					if (requestLocation == 0) {
						startLogin();
					} else {
						PDProgressHelper.getInstance().hideHud();
					}
				} else {
					PDProgressHelper.getInstance().hideHud();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Verification values sent with the password login; they start empty.
	 */
	private String vertifyTicket="";
	private String vertifyRand="";
	/**
	 * -1 means no password login was attempted yet, so a verification result only hides the HUD.
	 */
	private int requestLocation=-1;
}
