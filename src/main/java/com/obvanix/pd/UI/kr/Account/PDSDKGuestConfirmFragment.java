/*
 * Shows a guest-registration confirmation dialog and, once the user confirms, registers a guest
 * account for the device. When the arguments set "guest_confirm_type" to false, the dialog hides
 * its view and starts registration at once. On success, the server's JSON reply is turned into a
 * result bundle and reported through PDReflectResult. The guest login is then recorded in the
 * local database and bound through PgsOperateUtil, and the host activity is finished. On failure,
 * the error code may send the flow to a certification fragment. A verification result with code
 * 10861 in onActivityResult retries registration with the returned ticket and rand.
 */
package com.obvanix.pd.UI.kr.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PDSDKGuestConfirmFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

	/**
	 * Set in onAttach and used by every dialog, progress and finish call, so the fragment must be
	 * attached before any of them run.
	 */
	private Activity mActivity;
	private View mVIew;

	private Button mGuestConfrimBtn;
	private Button mGuestCancelBtn;
	private String mAccountStr;
	/**
	 * This is the arguments bundle itself, not a copy. doGuestConfirm and handleErrorCode write
	 * keys into it before it is passed on to the certification fragment.
	 */
	private Bundle bundle;
	private Boolean isFirstGuest;

	private ImageView btn_1;
	private ImageView btn_2;
	private ImageView btnConfirm;
	/**
	 * Both values stay empty until onActivityResult receives a successful verification, and each
	 * registration request sends whatever they hold.
	 */
	private String vertifyTicket = "";
	private String vertifyRand = "";

	public PDSDKGuestConfirmFragment() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle state) {
		// mVIew is assigned before initData runs, so the auto-registration path can hide it.
		mVIew = mInflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), mContainer, false);
		mActivity.getWindowManager().getDefaultDisplay();
		// initView must run before initEvent, or the buttons would still be null when listeners
		// are set.
		initView(mVIew);
		initData();
		initEvent();
		return mVIew;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sizing is done here because the dialog's window is available by onResume, and it
		// overrides the layout's own size.
		int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	protected void initView(View mVIew) {
		mGuestConfrimBtn = (Button) mVIew.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
		mGuestCancelBtn = (Button) mVIew.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
	}

	@Override
	protected void initEvent() {
		mGuestConfrimBtn.setOnClickListener(this);
		mGuestCancelBtn.setOnClickListener(this);
	}

	public void onHandleSystemEvent() {
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key is consumed for both down and up events, but the prompt is built
				// only on ACTION_DOWN, so one press shows one prompt.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						new AlertDialog.Builder(mActivity)
								.setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
								.setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Confirming ends the whole process, not just the dialog;
										// the negative button has a null listener and only closes
										// the prompt.
										System.exit(0);
									}
								}).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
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
		// A missing key defaults to true, which shows the confirm and cancel buttons and waits for
		// a tap.
		isFirstGuest = bundle.getBoolean("guest_confirm_type", true);
		if (!isFirstGuest) {
			if (null != mVIew) {
				mVIew.setVisibility(View.INVISIBLE);
			}
			// With no visible buttons, registration starts while the view is still being created.
			doGuestConfirm();
		}
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == ResourcesUtil.getId("pd_sdk_guest_login_confirm")) {
			doGuestConfirm();
		} else if (view.getId() == ResourcesUtil.getId("pd_sdk_guest_login_cancel")) {
			dismissAllowingStateLoss();
		}
	}

	private void doGuestConfirm() {
		PDLog.i("Start regist by guest");
		PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
		// 自动注册参数
		bundle.putString("account_type", "guest_acc_type");
		PDRegistRequestBean registerRequestBean = new PDRegistRequestBean();
		registerRequestBean.setVertifyTicket(vertifyTicket);
		registerRequestBean.setVertifyRand(vertifyRand);

		PDRegisterRequest.RegistByDevice(this.mActivity, registerRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int responseCode, HttpMoudleBase data) {
				PDLog.i("guest login success");
				PDProgressHelper.getInstance().hideHud();
				// The response payload is expected to be a JSON string with the keys read in
				// doGuestLoginSuccess.
				doGuestLoginSuccess(data.getData().toString());
			}

			@Override
			public void onFailed(int errorCode, String message, Object obj) {
				PDLog.e("guest login failed " + errorCode + " " + message);
				// The error is handled before dismissing, so for the certification code the next
				// fragment is requested before this dialog closes.
				handleErrorCode(errorCode, message, obj);
				PDProgressHelper.getInstance().hideHud();
				dismissAllowingStateLoss();

			}
		});
	}

	private void doGuestLoginSuccess(String data) {
		try {
			JSONObject loginJson = new JSONObject(data);
			Bundle resultBundle = new Bundle();
			// getString throws if a key is missing or null, which jumps to the outer catch and
			// reports a failed login instead.
			String accountName = loginJson.getString("id");
			// required field, parsing fails without it
			loginJson.getString("recode");
			String token = loginJson.getString("token");
			String userId = loginJson.getString("userid");
			resultBundle.putString("token", token);
			resultBundle.putString("userid", userId);
			// For an id of "123" this gives "Guest_123", which is used as both the account id and
			// the nickname.
			mAccountStr = "Guest_" + accountName;
			resultBundle.putString("account_id", mAccountStr);
			resultBundle.putString("nickname", mAccountStr);
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, resultBundle);
			// Success has already been reported at this point. Any exception from storing or
			// binding is swallowed, so the activity still finishes.
			try {
				if (PDDBManager.getInstance() != null) {
					PDDBManager.getInstance().login("Guest_" + accountName, token, userId, "ACCOUNT", "guest_acc_type");
				}
				PgsOperateUtil.getInstance().bindPGS(userId, token, mAccountStr, "guest_acc_type");
			} catch (Exception e) {
			}
			mActivity.finish();
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			Bundle resultBundle = new Bundle();
			// The failure callback carries only this fixed token value, with no user id.
			resultBundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, resultBundle);
		}
	}

	private void handleErrorCode(int errorCode, String message, Object obj) {

		switch (errorCode) {
		case 10111105:
			PDProgressHelper.getInstance().hideHud();
			break;
		case 10111107:
			// obj must be a JSONObject and the host must be a PDSDKMainActivity, or these casts
			// throw.
			String flag = BaseMethod.getCertificationFlag((JSONObject) obj);
			bundle.putInt("content_type", 1000);
			bundle.putString("certification_flag", flag);
			((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
			break;
		case 10111104:
			PDProgressHelper.getInstance().hideHud();
			break;
		case 10111106:
			// This code is only logged; onFailed still hides the progress indicator and dismisses
			// the dialog.
			PDLog.e("游戏需要激活,游客账号无法激活");
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 10861){
			try {
				// The same value 10861 serves as both the request code and the success result
				// code.
				if (resultCode == 10861) {
					vertifyTicket = data.getStringExtra("vertify_ticket");
					vertifyRand = data.getStringExtra("vertify_rand");
					doGuestConfirm();
				} else {
					PDProgressHelper.getInstance().hideHud();
					// In auto mode there are no buttons to retry with, so the dialog is closed.
					if (!isFirstGuest) {
						dismissAllowingStateLoss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Use this factory so getArguments is non-null when initData reads it, and so the dialog style
	 * is applied.
	 */
	public static PDSDKGuestConfirmFragment newInstance(Bundle bundle) {
		PDSDKGuestConfirmFragment fragment = new PDSDKGuestConfirmFragment();
		fragment.setArguments(bundle);
		fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves editor actions to the default handling.
		return false;
	}

}
