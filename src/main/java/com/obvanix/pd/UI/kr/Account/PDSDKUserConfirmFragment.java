/*
 * Shows a fixed-size dialog with two checkboxes, two image buttons that open web pages in a web
 * view, and a confirm button. Confirming with both boxes ticked stores an "isConfirmed" flag in
 * config preferences. It then asks the hosting activity to switch to "PDSDKMainFragment", passing
 * on the arguments this fragment was created with. Pressing back never closes the dialog; it asks
 * whether to exit the whole process.
 */
package com.obvanix.pd.UI.kr.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.ZlBaseWebViewImpl;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;

public class PDSDKUserConfirmFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
	private CheckBox cBox_1;
	private CheckBox cBox_2;

	private ImageView btn_1;
	private ImageView btn_2;
	private Button btnConfirm;

	/**
	 * Set in onAttach and used for inflating, alerts, toasts and the final cast, so the host must
	 * be a PDSDKMainActivity or confirming throws ClassCastException.
	 */
	private Activity mActivity;

	private Bundle bundle;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The layout, like every id, string, dimen and style here, is looked up by resource name
		// at runtime through ResourcesUtil.
		View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_forbidden", mActivity), container, false);

		WindowManager m = mActivity.getWindowManager();
		Display d = m.getDefaultDisplay();
		// initView must run before initEvent, because initEvent registers listeners on the views
		// that initView finds.
		initView(view);
		initData();
		initEvent();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The window is sized here, after the dialog exists, and again on every resume.
		int dialogWidth = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_forbidden_dialog_w"));

		int dialogHeight = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_forbidden_dialog_h"));
		getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
	}

	@Override
	protected void initView(View view) {
		cBox_1 = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_1"));
		cBox_2 = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_2"));

		btn_1 = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_imageView_1"));
		btn_2 = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_imageView_2"));
		btnConfirm = (Button) view.findViewById(ResourcesUtil
				.getId("pd_sdk_user_comfirm_iv"));
	}

	@Override
	protected void initEvent() {
		cBox_1.setOnClickListener(this);
		cBox_2.setOnClickListener(this);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		// This relies on the dialog already existing when onCreateView runs, otherwise getDialog()
		// would return null.
		onHandleSystemEvent();
	}

	/**
	 * 返回事件
	 */
	public void onHandleSystemEvent() {
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Both the down and up events of back return true, so the key is consumed and the
				// dialog stays. Only the down event opens the alert, so one press shows one alert.
				// Its positive button ends the process with System.exit(0), and its negative
				// button just closes the alert.
				if (keyCode == KeyEvent.KEYCODE_BACK) {//按返回键触发
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						new AlertDialog.Builder(mActivity)
								.setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
								.setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										System.exit(0);
									}
								})
								.setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		// These arguments are kept only to be handed unchanged to the next fragment.
		bundle = this.getArguments();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * 传入参数
	 */
	public static PDSDKUserConfirmFragment newInstance(Bundle bundle) {
		PDSDKUserConfirmFragment fragment = new PDSDKUserConfirmFragment();
		fragment.setArguments(bundle);
		// Style 0 is DialogFragment.STYLE_NORMAL, with the theme taken from a named style
		// resource.
		fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return fragment;
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		//用户协议
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_imageView_1")) {
			goToWebviewShowUrl("http://www.publisher.example/terms_of_service.html");
		}
		//隐私协议
		else if (v.getId() == ResourcesUtil.getId("pd_sdk_user_imageView_2")) {
			goToWebviewShowUrl("http://www.publisher.example/privacy_policy.html");
		}
		//确定
		else if (v.getId() == ResourcesUtil.getId("pd_sdk_user_comfirm_iv")) {
			onUserConfirm();
		}
	}

	/**
	 * 跳转到网页
	 */
	private void goToWebviewShowUrl(String url) {
		PDUCPaymentActivity.CreateWebView(getContext(), new ZlBaseWebViewImpl(getActivity(), url));
	}

	/**
	 * 用户确认
	 */
	private void onUserConfirm() {
		// Both boxes must be ticked. For example, with only the first ticked, a toast is shown and
		// nothing is stored or switched.
		if (cBox_1.isChecked() && cBox_2.isChecked()) {
			PDLog.d("授权成功，记录授权状态，跳转到登陆页面");
			// The flag is written before the fragment switch, so it is persisted even if the
			// switch fails.
			setConfirmSp();
			((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
		} else {
			Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_User_need_confirm__tips"), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 记录用户确认状态
	 */
	private void setConfirmSp() {
		// The flag is stored as the string "1", not as a boolean.
		SPUtils.setConfigSP("isConfirmed", "1");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
