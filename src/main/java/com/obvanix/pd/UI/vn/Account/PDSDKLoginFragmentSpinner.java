/*
 * Shows the SDK login dialog with guest, Twitter, Facebook, Google, Line and VTC buttons, and
 * starts a login only when both agreement checkboxes are ticked. Third-party logins go to the
 * matching singleton API, which receives this fragment and its arguments. onClick records the
 * chosen option in CLICK_LOGIN_POSITION. When a verification screen returns with request code
 * 10861, onActivityResult uses that value to retry the same login with the returned ticket and
 * rand. Guest login passes through a confirmation dialog, then doGuestConfirm registers by device
 * and doGuestLoginSuccess parses the reply, reports it through PDReflectResult, records the
 * account and finishes the host activity.
 */
package com.obvanix.pd.UI.vn.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.UserDefinedWebviewBaseImpl;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.UI.base.PDSpannableString;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
	/**
	 * Set only by doGuestLoginSuccess, as "Guest_" plus the server id.
	 */
	private String mAccountStr;
	
	/**
	 * The fragment arguments, taken in initData. Every third-party Login call receives this
	 * object, and doGuestConfirm and handleErrorCode add keys to it, so later readers of the
	 * bundle see those keys.
	 */
	private Bundle bundle;


	private Button btnGuestLogin;
	private Button btnTwitterLogin;
	private Button btnFaceBook;
	private Button btnGooglePlus;
	private Button btnLineLogin;
	private Button btnVtcLogin;
	private boolean isOut = false;

	/**
	 * Set in onAttach; every resource lookup, dialog and toast here goes through it.
	 */
	private Activity mActivity;

	private Button btnGuestConfirm;
	private Button btnGuestCancel;
	
	private AlertDialog dialog;
	
	private ImageView imageTitle;
	private ImageView back;
    private TextView privacy_tv;
    private TextView useragreement_tv;
    private ImageButton privacy_ib;
    private ImageButton useragreement_ib;

    private String privacy_hint;
    private String agreement_hint;
    private String privacy_tips;
    private String agreement_tips;

	private boolean isNetwork = false;
	/**
	 * Empty until a verification result arrives, so a first guest registration sends empty ticket
	 * and rand values.
	 */
	private String vertifyTicket = "";
	private String vertifyRand = "";

	/**
	 * Login option codes: 0 Google, 1 Facebook, 2 guest, 4 Twitter, 5 Line, 6 VTC, and -1 for
	 * none. The switch in onActivityResult reads them.
	 */
	private int CLICK_LOGIN_POSITION = -1;
	
	/**
	 * Gate for openweb, cleared again 1000 ms after each opening.
	 */
	private boolean canShowWeb = true;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container,
				false);
		mActivity.getWindowManager().getDefaultDisplay();
		// initView must run first, because initEvent attaches listeners to the views it looks up.
		initView(v);
		initData();
		initEvent();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fixed dialog size comes from dimension resources and is reapplied on every resume,
		// once the dialog window exists.
		int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	protected void initView(View view) {

		btnGuestLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
		btnTwitterLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_tw"));
		btnFaceBook = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
		btnGooglePlus = (Button)view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
		btnLineLogin = (Button)view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_line"));
		btnVtcLogin = (Button)view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_vtc"));
		privacy_ib = (ImageButton) view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib"));
		privacy_tv = (TextView) view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv"));
		useragreement_ib = (ImageButton) view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib"));
		useragreement_tv = (TextView) view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv"));

		// Each string is resolved by name against the host package. Each tips and hint pair is
		// later passed to PDSpannableString together with a click handler.
		privacy_tips = this.mActivity.getString(this.mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips", "string", mActivity.getPackageName()));
		privacy_hint = this.mActivity.getString(this.mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint", "string", mActivity.getPackageName()));
		agreement_tips = this.mActivity.getString(this.mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips", "string", mActivity.getPackageName()));
		agreement_hint = this.mActivity.getString(this.mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint", "string", mActivity.getPackageName()));

		// Both boxes start ticked, so a user who never touches them passes isUserConfirmed.
		privacy_ib.setSelected(true);
		useragreement_ib.setSelected(true);

	}

	@Override
	protected void initEvent() {
		btnGuestLogin.setOnClickListener(this);
		btnTwitterLogin.setOnClickListener(this);
		btnGooglePlus.setOnClickListener(this);
		btnFaceBook.setOnClickListener(this);
		btnLineLogin.setOnClickListener(this);
		// The VTC button gets a listener only when the layout provides it; without it, the VTC
		// branch in onClick is never reached.
		if (btnVtcLogin != null) {
			btnVtcLogin.setOnClickListener(this);
		}

		// Toggles the selected state, which is the only thing isUserConfirmed reads.
		privacy_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(privacy_ib.isSelected()){
					privacy_ib.setSelected(false);
				}else {
					privacy_ib.setSelected(true);
				}
			}
		});
		useragreement_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(useragreement_ib.isSelected()){
					useragreement_ib.setSelected(false);
				}else {
					useragreement_ib.setSelected(true);
				}
			}
		});
		privacy_tv.setText(new PDSpannableString(privacy_tips,privacy_hint,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PDLog.d("玩家点击隐私说明");
				openweb("privacy");
			}
		}));
		// LinkMovementMethod lets the clickable spans in the text receive taps.
		privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());

		useragreement_tv.setText(new PDSpannableString(agreement_tips,agreement_hint,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PDLog.d("玩家同意说明");
				openweb("agreement");
			}
		}));
		useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());

		onHandleSystemEvent();
	}
	
	public void onHandleSystemEvent(){
		// Both the down and up events of the back key return true, so back never dismisses the
		// dialog. Only the down event opens the prompt. Its positive button ends the process with
		// System.exit(0), and its negative button only closes the prompt.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					if(event.getAction()==KeyEvent.ACTION_DOWN){
						new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg")).
								setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										System.exit(0);
									}
								}).
								setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).
								show();
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void initData() {

		bundle = getArguments();

		// Registers this fragment with ThirdManager, which also gets every activity result in
		// onActivityResult.
		ThirdManager.getInstance().initThirdOnFragment(this);
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		return false;
	}

	@Override
	public void onClick(View v) {
		// Reset before matching. A click on a view with no matching id leaves -1, and the result
		// switch then does nothing.
		CLICK_LOGIN_POSITION = -1;
        // Ids are resolved by name at runtime, so they are not compile-time constants and an if
        // chain is used instead of a switch.
        if(v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
        	CLICK_LOGIN_POSITION = 2;
	           onGuestLogin();
	    }
        else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")) {
        	CLICK_LOGIN_POSITION = 4;
            onTwitterLogin();
        }
        else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
        	CLICK_LOGIN_POSITION = 1;
        	onFbLogin();
        }
        else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
        	CLICK_LOGIN_POSITION = 0;
        	onGoogleLogin();
        }
        else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line")) {
			CLICK_LOGIN_POSITION = 5;
			onLineLogin();
		}
        else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")) {
			CLICK_LOGIN_POSITION = 6;
			onVtcLogin();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded before the 10861 check, so third-party results reach ThirdManager whatever the
		// request code.
		ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
		
		if (requestCode == 10861) {
	        try
	        {
	          // A result code of 10861 carries the verification values. Any other result only
	          // hides the progress HUD.
	          if (resultCode == 10861)
	          {
	        	  // Stored in fields so that the guest case (2), which calls doGuestConfirm, sends
	        	  // them. The other providers receive them as arguments along with false.
	        	  vertifyTicket = data.getStringExtra("vertify_ticket");
		          vertifyRand = data.getStringExtra("vertify_rand");
		      	  switch (CLICK_LOGIN_POSITION)
		      	  {
		            case 4:
		              TwiiterApi.getInstance().reDoFastLogin(this.mActivity, vertifyTicket, vertifyRand, false);
		              break;
		            case 1:
		            	FacebookApi.getInstance().reDoFaceBookLoginCheck(this.mActivity, vertifyTicket, vertifyRand, false);
		              break;
		            case 2:
		            	doGuestConfirm();
		              break;
		            case 0:
		            	GoogleApi.getInstance().reCheckGoogleLogin(this.mActivity, vertifyTicket, vertifyRand, false);
		            	break;
					case 5:
						LineApi.getInstance().reDoFastLogin(this.mActivity, vertifyTicket, vertifyRand, false);
						break;
					case 6:
						VTCApi.getInstance().reDoFastLogin(this.mActivity, vertifyTicket, vertifyRand, false);
		              break;
		          }
	    	  }
	          else  {
	        	  PDProgressHelper.getInstance().hideHud();
	          }
	        }
	        catch (Exception e) {
	          e.printStackTrace();
	        }
		}
	}


	private void openweb(String where) {
		// For example, a tap at 0 ms opens the web view, a tap at 500 ms is ignored, and after
		// 1000 ms the next tap opens one again.
		if (canShowWeb) {
			UserDefinedWebviewBaseImpl PPWebViewBaseImpl = new UserDefinedWebviewBaseImpl(this.mActivity, where, "");
			PDUCPaymentActivity.CreateWebView(this.mActivity, PPWebViewBaseImpl);
			canShowWeb = false;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					//延时1秒执行
					canShowWeb = true;
				}
			}, 1000);
		}
	}

	/**
	 * Every login entry point calls this first. It returns true only when both boxes are ticked;
	 * otherwise it shows a toast and returns false.
	 */
	private boolean isUserConfirmed() {
		if (privacy_ib.isSelected() && useragreement_ib.isSelected()) {
			PDLog.d("玩家勾选了协议");
			return true;
		} else {
			Toast.makeText(this.mActivity,
	 				ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"),
	 				Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	public void onGuestLogin(){
		if (!isUserConfirmed()) {
			return;

		}
	      
	    // The confirm, cancel and back listeners all reach the dialog through the field. Confirm
	    // runs doGuestConfirm before dismissing, and the other two only dismiss.
	    LayoutInflater he = LayoutInflater.from(mActivity);
	    View v = he.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
	    dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog"))
	      .create();
	    btnGuestConfirm = ((Button)v.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm")));
	    btnGuestCancel = ((Button)v.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel")));
	    back = (ImageView) v.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
	    
	    btnGuestConfirm.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View paramAnonymousView)
	      {
	    	  doGuestConfirm();
	        dialog.dismiss();
	      }
	    });
	    btnGuestCancel.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View paramAnonymousView)
	      {
	        dialog.dismiss();
	      }
	    });
	    
	    back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    
	    // The window is sized and given its content after show(), because the AlertDialog sets up
	    // its window content when first shown, which would replace content set earlier.
	    dialog.show();
	    WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
	    localLayoutParams.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
	    localLayoutParams.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
	    
	    dialog.getWindow().setAttributes(localLayoutParams);
	    dialog.getWindow().setContentView(v);
	}
	
	public void onFbLogin(){
		if (!isUserConfirmed()) {
			return;

		}
		// Passing the fragment lets the provider deliver its activity results back to
		// onActivityResult here.
		FacebookApi.getInstance().Login(this, bundle);
	}
	
	public void onTwitterLogin(){
		if (!isUserConfirmed()) {
			return;

		}
		TwiiterApi.getInstance().Login(this, bundle);
	}

	public void onGoogleLogin(){
		if (!isUserConfirmed()) {
			return;

		}
		GoogleApi.getInstance().Login(this, bundle);
	}

	private void onLineLogin() {
		if (!isUserConfirmed()) {
			return;

		}
		LineApi.getInstance().Login(this, bundle);
	}

	private void onVtcLogin() {
		if (!isUserConfirmed()) {
			return;

		}
		VTCApi.getInstance().Login(this, bundle);
	}

	/**
	 * Returns a PDSDKMainFragment carrying the given arguments and the pd_sdk_main_dialog style;
	 * style 0 is DialogFragment.STYLE_NORMAL.
	 */
	public static PDSDKMainFragment newInstance(Bundle bundle) {
		PDSDKMainFragment f = new PDSDKMainFragment();
		f.setArguments(bundle);
		f.setStyle(0,
				ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return f;
	}

	private void doGuestConfirm() {

		PDLog.i("Start regist by guest");
		// The HUD stays up until the request calls back; both the success and failure paths hide
		// it.
		PDProgressHelper.getInstance().showHud(mActivity,
				(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
		// Written into the shared arguments, so the bundle later passed to the certification
		// screen still carries it.
		bundle.putString("account_type", "guest_acc_type");
		PDRegistRequestBean quest = new PDRegistRequestBean();
		quest.setVertifyTicket(vertifyTicket);
		quest.setVertifyRand(vertifyRand);

		// Asynchronous device registration. The outcome arrives through onSuccess or onFailed, not
		// as a return value.
		PDRegisterRequest.RegistByDevice(mActivity, quest, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int method, HttpMoudleBase result) {
				PDLog.i("guest login success");
				PDProgressHelper.getInstance().hideHud();

				// The response data is turned back into a string and parsed again as JSON.
				doGuestLoginSuccess(result.getData().toString());
			}

			@Override
			public void onFailed(int method, String errMsg, Object o) {
				PDLog.e("guest login failed " + method + " " + errMsg);
				// handleErrorCode runs before the HUD is hidden, so for 10111107 the screen switch
				// starts while the HUD is still showing.
				handleErrorCode(method, errMsg, o);
				PDProgressHelper.getInstance().hideHud();
			}
		});

	}

	private void handleErrorCode(int errorCode,String errmsg, Object obj) {
		switch (errorCode) {
		case 10111104:
			PDProgressHelper.getInstance().hideHud();
			break;
		case 10111105:
			PDProgressHelper.getInstance().hideHud();
			break;
		case 10111106: {
			PDLog.e("游戏需要激活,游客账号无法激活");
		}
			break;
		case 10111107: {
			// The error object is cast to JSONObject, and the host activity is cast to
			// PDSDKMainActivity. The certification flag and content_type 1000 are added to the
			// arguments before changing to the certification fragment.
			String flag = BaseMethod.getCertificationFlag((JSONObject)obj);
			bundle.putInt("content_type", 1000);
			bundle.putString("certification_flag", flag);
			((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
			break;
		}
		default:
			break;
		}
	}

	private void doGuestLoginSuccess(String strdata) {
		try {
			// The keys id, recode, token and userid must all be present. getString throws for a
			// missing key, which leads to the failure callback with token "errorToken". For
			// example, id "123" gives account_id and nickname "Guest_123".
			JSONObject datas = new JSONObject(strdata);
			Bundle b = new Bundle();
			String id = datas.getString("id");
			datas.getString("recode");
			String token = datas.getString("token");
			String userid = datas.getString("userid");
			
			b.putString("token", token);
			b.putString("userid", userid);
			mAccountStr = "Guest_" + id;
			b.putString("account_id", mAccountStr);
			b.putString("nickname", mAccountStr);
			
			// Success is reported before the local record is written. Database errors are
			// swallowed, so they cannot turn an already reported success into a failure callback.
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, b);
			try {
				if (PDDBManager.getInstance() != null){
					PDDBManager.getInstance().login("Guest_"+id, token, userid, 
							"ACCOUNT", "guest_acc_type");
				}
			} catch (Exception e) {
				
			}
			
			// Reached only after a successful parse; on failure the host activity stays open.
			mActivity.finish();
		}catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			
			Bundle b = new Bundle();
			b.putString("token", "errorToken");
			
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
		}
	}

}
