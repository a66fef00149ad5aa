/*
 * Shows the SDK's main login dialog and routes each button to guest, phone, password-recovery or
 * third-party (Facebook, Google, Huawei) login. The set of views and listeners depends on whether
 * the domain area is "kr". onCreateView runs initView, initData and initEvent in that order, so
 * views are bound and the arguments bundle is stored before any click forwards that bundle to the
 * next fragment through PDSDKMainActivity. A third-party click records its provider in
 * CLICK_LOGIN_POSITION, and onActivityResult later uses that value to choose which provider
 * re-checks the login with a returned ticket and rand. A guest registration path sends a device
 * registration request and, on success, reports the login through PDReflectResult, stores it in
 * the local database and closes the host activity.
 */
package com.obvanix.pd.UI.tw.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.HuaweiApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDGuestImageUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * Dialog fragment whose host activity must be a PDSDKMainActivity, because clicks cast mActivity
 * to it to swap fragments.
 */
public class PDSDKMainFragment extends BaseDialogFragment implements
		TextView.OnEditorActionListener, View.OnClickListener {

	private ImageView back;

	private ImageView imageTitle;
	private Button btnOtherLogin;
	private Button btnForgetPasswrod;
	private Button btnFaceBook;
	private Button btnGooglePlus;
	private Button btnGuestLogin;
	private Button btnGuestCancel;
	private Button btnGuestConfirm;
	private Button btnHuawei;
	private CheckBox agreement;
	private Button privacyUrl;

	private LinearLayout lv_GuestLogin;
	private LinearLayout lv_FaceBook;
	private LinearLayout lv_nGooglePlus;
	private LinearLayout lv_huawei;
	private boolean isOut = false;
	private boolean isNetwork = false;
	/**
	 * Guest account name, built as "Guest_" plus the server id after a guest login succeeds.
	 */
	private String mAccountStr;
	private AlertDialog dialog;
	/**
	 * Arguments given to newInstance. They are forwarded to each next fragment and third-party
	 * login, and guest registration adds keys to them.
	 */
	private Bundle bundle;
	private Activity mActivity;
	/**
	 * Verification values read from a result with code 10861; they stay empty until then.
	 */
	private String vertifyTicket = "";
	private String vertifyRand = "";
	/**
	 * Records which third-party login was started: 0 Google, 1 Facebook, 12 Huawei, -1 none. Every
	 * click resets it, so a click on a non-provider button clears it.
	 */
	private int CLICK_LOGIN_POSITION = -1;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used for resources, dialogs and the casts to PDSDKMainActivity, so it must be set before
		// onCreateView runs.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(
				ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main",
						mActivity), container, false);
		mActivity.getWindowManager().getDefaultDisplay();
		// Order matters: initEvent attaches listeners to views that initView binds, and clicks use
		// the bundle that initData stores.
		initView(v);
		initData();
		initEvent();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		int w = (int) getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int h = (int) getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		// Sizes the dialog window from dimension resources. This runs in onResume, after the
		// dialog has its window.
		getDialog().getWindow().setLayout(w, h);
	}

	@Override
	protected void initView(View v) {
		// This area check must agree with the ones in initEvent and onClick, because each branch
		// binds only the views that its matching branch uses.
		if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
			lv_GuestLogin = (LinearLayout) v
					.findViewById(ResourcesUtil.getId("pd_google_login_lv"));
			lv_FaceBook = (LinearLayout) v
					.findViewById(ResourcesUtil.getId("pd_facebook_lv"));
			lv_nGooglePlus = (LinearLayout) v
					.findViewById(ResourcesUtil.getId("pd_guest_login_lv"));
			lv_huawei = (LinearLayout) v
					.findViewById(ResourcesUtil.getId("pd_guest_login_lv"));
		} else {
			btnGuestLogin = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
			btnOtherLogin = (Button) v.findViewById(ResourcesUtil.getId("pd_login_phone_button"));
			btnForgetPasswrod = (Button) v
					.findViewById(ResourcesUtil
							.getId("pd_sdk_dialog_login_forgetPassword"));

			btnFaceBook = (Button) v.findViewById(ResourcesUtil
					.getId("pd_sdk_dialog_login_fb"));
			btnGooglePlus = (Button) v.findViewById(ResourcesUtil
					.getId("pd_sdk_dialog_login_gp"));
			btnHuawei = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_hw"));
			agreement = (CheckBox) v.findViewById(ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement"));
			privacyUrl = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_email_user_agreementUrl"));
		}
	}

	@Override
	protected void initEvent() {
		if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
			lv_GuestLogin.setOnClickListener(this);
			lv_nGooglePlus.setOnClickListener(this);
			lv_FaceBook.setOnClickListener(this);
		} else {
			btnGuestLogin.setOnClickListener(this);
			btnOtherLogin.setOnClickListener(this);
			btnGooglePlus.setOnClickListener(this);
			btnFaceBook.setOnClickListener(this);
			// The Huawei button, the agreement checkbox and the privacy link are null-checked
			// because the layout may lack them; the other buttons must exist.
			if (null != btnHuawei) {
				btnHuawei.setOnClickListener(this);
			}
			btnForgetPasswrod.setOnClickListener(this);
			if (null != agreement) {
				// Starts unchecked, so the user must tick the agreement before any login gated by
				// isUserConfirmed can go ahead.
				agreement.setChecked(false);
				agreement.setOnClickListener(this);
			}
			if (null != privacyUrl) {
				privacyUrl.setOnClickListener(this);
			}
		}
		onHandleSystemEvent();

	}

	public void onHandleSystemEvent() {
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode,
								 KeyEvent event) {

				// The back key is always consumed, so it never dismisses the dialog. The prompt is
				// shown only on ACTION_DOWN, so one press opens one prompt instead of two.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						new AlertDialog.Builder(mActivity)
								.setMessage(
										ResourcesUtil
												.getString("pd_sdk_keyboard_back_tip_msg"))
								.setPositiveButton(
										ResourcesUtil
												.getString("pd_sdk_keyboard_back_btn_ok"),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Confirming ends the whole process, not only this
												// dialog.
												System.exit(0);
											}
										})
								.setNegativeButton(
										ResourcesUtil
												.getString("pd_sdk_keyboard_back_btn_cancel"),
										null).show();

					}
					return true;
				} else {
					return false;
				}
			}
		});
	}

	@Override
	protected void initData() {
		bundle = getArguments();
		// Lets ThirdManager tie third-party login state to this fragment; onActivityResult hands
		// results back to it.
		ThirdManager.getInstance().initThirdOnFragment(this);

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// No editor action is handled; returning false leaves default behaviour in place.
		return false;
	}

	@Override
	public void onClick(View v) {
		CLICK_LOGIN_POSITION = -1;
		if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
			if (v.getId() == ResourcesUtil.getId("pd_google_login_lv")) {
				onGoogleLogin();
			} else if (v.getId() == ResourcesUtil.getId("pd_facebook_lv")) {
				onFbLogin();
			} else if (v.getId() == ResourcesUtil.getId("pd_guest_login_lv")) {
				onGuestLogin();
			}
		} else {
			if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
				onGuestLogin();
			} else if (v.getId() == ResourcesUtil
					.getId("pd_sdk_dialog_login_forgetPassword")) {
				((PDSDKMainActivity) mActivity).changeDialogFragment(
						"PDSDKRetrievePasswordFragment", bundle);
			} else if (v.getId() == ResourcesUtil.getId("pd_login_phone_button")) {
				// Phone login is gated by the agreement check, as are guest and third-party
				// logins.
				if (!isUserConfirmed()) {
					return;
				}
				((PDSDKMainActivity) mActivity).changeDialogFragment(
						"PDSDKLoginFragment", bundle);
			}else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
				CLICK_LOGIN_POSITION = 1;
				onFbLogin();
			} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
				CLICK_LOGIN_POSITION = 0;
				onGoogleLogin();
			} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_hw")) {
				CLICK_LOGIN_POSITION = 12;
				onHuaweiLogin();
			} else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement")) {
				docheckAgreement();
			} else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_agreementUrl")) {
				doShowAgreement();
			}
		}
	}

	/**
	 * Returns true when the layout has no agreement checkbox or the box is checked. Otherwise it
	 * shows a toast and returns false, and every gated login then stops there.
	 */
	private boolean isUserConfirmed() {
		if (null != agreement) {
			if (agreement.isChecked()) {
				PDLog.d("玩家勾选了协议");
				return true;
			} else {
				Toast.makeText(mActivity,ResourcesUtil.getString("pd_sdk_show_toast_confirm_agreement"), Toast.LENGTH_SHORT).show();
			}
		} else {
			return true;
		}

		return false;
	}

	private void doShowAgreement() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
		intent.setData(content_url);
		startActivity(intent);
	}


	private void onHuaweiLogin() {
		if (!isUserConfirmed()) {
			return;
		} else {
			HuaweiApi.getInstance().Login(this, bundle);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result goes to ThirdManager first, so the provider SDKs see their own request
		// codes; only request code 10861 is handled here.
		ThirdManager.getInstance().onFragmentResult(this, requestCode,
				resultCode, data);
		if (requestCode == 10861) {
			try {
				// With result code 10861, the ticket and rand are passed to the provider recorded
				// in CLICK_LOGIN_POSITION; for example, 12 re-checks the Huawei login. Any other
				// result code only hides the progress HUD, and exceptions here are caught and
				// printed.
				if (resultCode == 10861) {
					vertifyTicket = data.getStringExtra("vertify_ticket");
					vertifyRand = data.getStringExtra("vertify_rand");
					if (CLICK_LOGIN_POSITION == 0) {
						GoogleApi.getInstance().reCheckGoogleLogin(mActivity,
								vertifyTicket, vertifyRand, false);
					} else if (CLICK_LOGIN_POSITION == 1) {
						FacebookApi.getInstance().reDoFaceBookLoginCheck(
								mActivity, vertifyTicket, vertifyRand, false);
					} else if (CLICK_LOGIN_POSITION == 12) {
						HuaweiApi.getInstance().reCheckHuaweiLogin(mActivity,
								vertifyTicket, vertifyRand, false);
					}
				} else {
					PDProgressHelper.getInstance().hideHud();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onGuestLogin() {
		if (!isUserConfirmed()) {
			return;
		}
		((PDSDKMainActivity) mActivity).changeDialogFragment(
				"PDSDKGuestConfirmFragment", bundle);
	}

	public void onFbLogin() {
		if (!isUserConfirmed()) {
			return;
		}
		FacebookApi.getInstance().Login(this, bundle);
	}

	public void onGoogleLogin() {
		if (!isUserConfirmed()) {
			return;
		}
		GoogleApi.getInstance().Login(this, bundle);
	}

	public static PDSDKMainFragment newInstance(Bundle bundle) {
		// Style 0 is DialogFragment.STYLE_NORMAL, themed with the pd_sdk_main_dialog style
		// resource.
		PDSDKMainFragment DialogFragment = new PDSDKMainFragment();
		DialogFragment.setArguments(bundle);
		DialogFragment.setStyle(0,
				ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return DialogFragment;
	}

	private void docheckAgreement() {
	}

	/**
	 * 游客确认
	 */
	private void doGuestConfirm() {
		// Registers a guest account for this device with a newly built PDRegistRequestBean,
		// showing a HUD while the request runs.
		PDLog.i("Start regist by guest");

		PDProgressHelper.getInstance().showHud(
				mActivity,
				(String) mActivity.getText(ResourcesUtil
						.getString("pd_sdk_msg_registering")));
		// Marks the stored arguments as a guest account, so any fragment that receives bundle
		// after this sees that type.
		bundle.putString("account_type", "guest_acc_type");
		PDRegistRequestBean bean = new PDRegistRequestBean();
		PDRegisterRequest.RegistByDevice(mActivity, bean,
				new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
					@Override
					public void onSuccess(int resultCode, HttpMoudleBase result) {
						PDLog.i("guest login success");
						PDProgressHelper.getInstance().hideHud();
						doGuestLoginSuccess(result.getData().toString());
					}

					@Override
					public void onFailed(int resultCode, String message,
										 Object result) {
						PDLog.e("guest login failed " + resultCode + " "
								+ message);

						// handleErrorCode hides the HUD itself only for some codes, so it is
						// hidden here as well.
						handleErrorCode(resultCode, message, result);
						PDProgressHelper.getInstance().hideHud();
					}

					@Override
					public void onStart() {
					}
				});
	}

	/**
	 * 注册、登录异常，处理登录信息
	 */
	private void handleErrorCode(int resultCode, String message, Object result) {
		// Codes 10111104 and 10111105 only hide the HUD, and 10111106 only logs. 10111107 opens
		// the certification fragment with content_type 1000 and a flag read from the result JSON.
		// Any other code is ignored.
		switch (resultCode) {
		case 10111104: {
			PDProgressHelper.getInstance().hideHud();
		}
		break;
		case 10111105: {
			PDProgressHelper.getInstance().hideHud();
		}
		break;
		case 10111106:
			PDLog.e("游戏需要激活,游客账号无法激活");
			break;
		case 10111107:
			String certificationFlag = BaseMethod
					.getCertificationFlag((JSONObject) result);
			bundle.putInt("content_type", 1000);
			bundle.putString("certification_flag", certificationFlag);
			((PDSDKMainActivity) mActivity).changeDialogFragment(
					"PDSDKCertificationFragment", bundle);
			break;
		}
	}

	/**
	 * 游客登录成功，回调登录结果并保存账号信息
	 */
	private void doGuestLoginSuccess(String strdata) {

		try {
			
			// The response must contain id, recode, token and userid. A missing key throws
			// JSONException, which reaches the outer catch and reports failure.
			JSONObject jsonObject = new JSONObject(strdata);
			// A new local bundle hides the field, so the login callback gets only the keys put
			// here and not the dialog arguments.
			Bundle bundle = new Bundle();

			String id = jsonObject.getString("id");
			String recode = jsonObject.getString("recode");
			// Guest id and recode are saved to an image in every area except "kr".
			if (!PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
				PDGuestImageUtils.onSaveGuestInfoToImage(mActivity, id,
						recode);
			}
			String token = jsonObject.getString("token");
			String userid = jsonObject.getString("userid");
			bundle.putString("token", token);
			bundle.putString("userid", userid);
			// For id 123, both account_id and nickname become "Guest_123".
			mAccountStr = "Guest_" + id;
			bundle.putString("account_id", mAccountStr);
			bundle.putString("nickname", mAccountStr);
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,
					bundle);
			// Database errors are swallowed, so after success has been reported the activity still
			// finishes.
			try {
				if (PDDBManager.getInstance() != null) {
					PDDBManager.getInstance().login("Guest_" + id, token,
							userid, "ACCOUNT",
							"guest_acc_type");	
				}
			} catch (Exception e) {
			}
			// Closing the host activity also closes this dialog.
			mActivity.finish();
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			// If parsing fails, the caller gets RESULT_CODE_FAIL with token "errorToken", and the
			// activity stays open.
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
		}

	}

}
