/*
 * Shows the main sign-in dialog and sends each choice on: guest sign-in, Facebook, Google, phone
 * login or password retrieval. Which views are looked up and wired depends on whether
 * PDAppInfoUtils reports the "kr" domain area. initView, initEvent and onClick each repeat that
 * check, so they must agree on it. Guest sign-in opens a confirm dialog and registers by device
 * through PDRegisterRequest. It then parses the reply, reports through PDReflectResult, records
 * the login with PDDBManager and PgsOperateUtil, and finishes the host activity. Facebook and
 * Google sign-ins go to FacebookApi and GoogleApi, and activity results come back through
 * ThirdManager.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDGuestImageUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * initView fills only the fields of the active area branch and the rest stay null, so any new use
 * of a view field must make the same area check.
 */
public class PDSDKMainFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    private Button btnGuestLogin,btnOtherLogin,btnForgetPasswrod;
    private Button btnFaceBook,btnGooglePlus;
    private Activity mActivity;
    private boolean isOut = false, isNetwork = false;
    private Bundle bundle;
    private LinearLayout lv_GuestLogin,lv_FaceBook,lv_nGooglePlus;
    /**
     * Holds the most recent guest confirm dialog; the click listeners read this field when they
     * dismiss.
     */
    private AlertDialog dialog;
    /**
     * Set to the Guest_ prefixed account name on guest success and reused as the nickname and for
     * PGS binding.
     */
    private String mAccountStr;
    private Button btnGuestConfirm, btnGuestCancel;
    private ImageView back,imageTitle;




    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps the host activity for resource lookups, dialog builders and the casts to
     * PDSDKMainActivity used to switch fragments.
     */
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	
    	View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        
    	// Order matters: initView finds the views, initData reads the arguments and registers this
    	// fragment with ThirdManager, and only then does initEvent attach listeners to the views
    	// found.
    	initView(view);
    	initData();
    	initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume, so the dialog window keeps the fixed size from the dimension
        // resources instead of wrapping its content.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

	@Override
	protected void initView(View view) {


		// In the kr area only three LinearLayout rows are looked up; elsewhere five buttons.
		// Behavior follows the view id, not the field name: onClick sends pd_google_login_lv to
		// Google sign-in whichever field holds it.
		if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")){
			lv_GuestLogin=(LinearLayout)view.findViewById(ResourcesUtil.getId("pd_google_login_lv"));
            lv_FaceBook=(LinearLayout)view.findViewById(ResourcesUtil.getId("pd_facebook_lv"));
            lv_nGooglePlus=(LinearLayout)view.findViewById(ResourcesUtil.getId("pd_guest_login_lv"));

        }else {
			btnGuestLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
			btnOtherLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_login_phone_button"));
			btnForgetPasswrod = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_forgetPassword"));
			btnFaceBook = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
			btnGooglePlus = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));

		}
		
	}

	protected void initEvent() {

        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")){
			lv_GuestLogin.setOnClickListener(this);
			lv_nGooglePlus.setOnClickListener(this);
			lv_FaceBook.setOnClickListener(this);
		}else{
			btnGuestLogin.setOnClickListener(this);
			btnOtherLogin.setOnClickListener(this);

            btnGooglePlus.setOnClickListener(this);
            btnFaceBook.setOnClickListener(this);
      
			btnForgetPasswrod.setOnClickListener(this);
		}
		// Back-key handling is set on the dialog, because the dialog window receives the key
		// events while it is shown.
		onHandleSystemEvent();

	}

    /**
     * Android Keyboard Return
     */
    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both the down and the up event of the back key return true, so back never closes
                // this dialog. The prompt is built only on ACTION_DOWN, so one press opens one
                // prompt.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming ends the whole process, not just the dialog;
                                        // the cancel button has no listener and only closes the
                                        // prompt.
                                        System.exit(0);
                                    }
                                }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
                    }
                    return true;
                }
                return false;
            }
        });

    }


	@Override
	protected void initData() {
		// These are the arguments set in newInstance. Later steps write into this bundle and pass
		// it to the next fragment, so it is shared across the flow.
		bundle = this.getArguments();
		ThirdManager.getInstance().initThirdOnFragment(this);
	}

	@Override
	public void onClick(View v) {

        // Ids are resolved by name through ResourcesUtil on every click and compared with the
        // clicked view's id.
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")){
			if (v.getId() == ResourcesUtil.getId("pd_google_login_lv")) {
				onGoogleLogin();
			} else if (v.getId() == ResourcesUtil.getId("pd_facebook_lv")) {
				onFbLogin();
			} else if (v.getId() == ResourcesUtil.getId("pd_guest_login_lv")) {
				//游客登陆
				onGuestLogin();
			}
		}else {
				// Forgot-password and phone login replace this fragment through the host and pass
				// the same bundle along; the host must be a PDSDKMainActivity for the cast to
				// succeed.
				if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
					//游客登陆
					onGuestLogin();
				}else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_forgetPassword")) {
					((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", bundle);
				}else if (v.getId() == ResourcesUtil.getId("pd_login_phone_button")) {
					((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
				} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
					onFbLogin();
				} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
					onGoogleLogin();
				}
		}



	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so ThirdManager can finish a Facebook or Google sign-in with the result of the
        // activity it started.
        ThirdManager.getInstance().onFragmentResult(PDSDKMainFragment.this,requestCode, resultCode, data);
    }

    /**
     * Guest Login and Regist
     */
    public void onGuestLogin() {
        // Both area branches inflate the same guest layout but look up different controls in it
        // and size the dialog from different dimensions.
        View view = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
       if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")){
           // The kr dialog has confirm, cancel and back controls; each one closes the dialog, and
           // confirm first starts guest registration.
           dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();

           btnGuestConfirm=(Button)view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
           btnGuestCancel=(Button)view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
           back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
           btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   doGuestConfirm();
                   dialog.dismiss();
               }
           });
           btnGuestCancel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   dialog.dismiss();
               }
           });
           back.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   dialog.dismiss();
               }
           });
           // show() comes first, and the size and content view are set on the window afterwards so
           // they replace what the AlertDialog installs when it is shown.
           dialog.show();
           WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
           params.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
           params.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));

           dialog.getWindow().setAttributes(params);
           dialog.getWindow().setContentView(view);
       }else{
        // Outside kr only an ok button and a back image are wired, and the dialog takes the same
        // size as the main sign-in dialog.
        dialog = new AlertDialog.Builder(mActivity).create();
        btnGuestConfirm=(Button)view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_ok"));
        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
        btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGuestConfirm();
                dialog.dismiss();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        params.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
       }


    }

    public void onFbLogin() {
        // Passes this fragment and the shared bundle; any result that comes back through
        // onActivityResult is routed to ThirdManager.
        FacebookApi.getInstance().Login(PDSDKMainFragment.this, bundle);
    }

    public void onGoogleLogin() {
        GoogleApi.getInstance().Login(PDSDKMainFragment.this, bundle);
    }

    /**
     * Style 0 is DialogFragment.STYLE_NORMAL; the theme comes from the pd_sdk_main_dialog style
     * resource.
     */
    public static PDSDKMainFragment newInstance(final Bundle bundle) {
    	PDSDKMainFragment mUserLoginDiloag = new PDSDKMainFragment();
        mUserLoginDiloag.setArguments(bundle);
        mUserLoginDiloag.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return mUserLoginDiloag;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to their default handling.
        return false;
    }

    private void doGuestConfirm() {

        PDLog.i("Start regist by guest");
        // The progress HUD stays up until onFailed or onSuccess hides it.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));

        // Written into the shared argument bundle, so any fragment later opened with this bundle
        // receives the guest account type.
        bundle.putString("account_type", "guest_acc_type");
        // A freshly constructed bean with no fields set is what goes to RegistByDevice.
        PDRegistRequestBean mRegistRequestBean = new PDRegistRequestBean();
        PDRegisterRequest.RegistByDevice(mActivity, mRegistRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailed(int statusCode,String content, Object res) {
                PDLog.e( "guest login failed " + statusCode+" "+content );
                // handleErrorCode may switch to the certification fragment before the HUD is
                // hidden.
                handleErrorCode(statusCode, content,res);
                PDProgressHelper.getInstance().hideHud();

            }

            @Override
            public void onSuccess(int statusCode,HttpMoudleBase result) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                // The HUD is hidden before parsing; the data is turned back into a string and
                // parsed again as JSON in doGuestLoginSuccess.
                doGuestLoginSuccess(result.getData().toString());
            }
        });
    }

    /**
     * Only two status codes are acted on. For any other failure there is only the log line in
     * onFailed, and the user stays on this dialog.
     */
    private void handleErrorCode(int statusCode, String content, Object result) {
        switch (statusCode) {
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;

            case 10111107:
                // For this code the failure payload must be a JSONObject. The flag read from it
                // and content_type 1000 go into the shared bundle before the switch to
                // PDSDKCertificationFragment.
                final String flag = BaseMethod.getCertificationFlag((JSONObject) result);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", flag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;

            default:
                break;
        }
    }

    private void doGuestLoginSuccess(String strdata) {
        try {
            // The reply must hold the fields id, recode, token and userid. Bad JSON or a missing
            // field throws and lands in the outer catch, which reports failure instead.
            JSONObject result = new JSONObject(strdata);

            // This local bundle shadows the field, so the login callback carries only token,
            // userid, account_id and nickname.
            Bundle bundle = new Bundle();

            final String id = result.getString("id");

            final String reCode = result.getString("recode");

            // Outside kr the id and recode are saved through PDGuestImageUtils before token and
            // userid are read, so the save still happens if one of those is missing.
            if (!PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")){
                PDGuestImageUtils.onSaveGuestInfoToImage(mActivity, id, reCode);
            }

            final String token = result.getString("token");
            final String userId = result.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", userId);
            // Example: an id of 42 gives Guest_42 for both account_id and nickname.
            bundle.putString("account_id", mAccountStr = "Guest_" + id);
            bundle.putString("nickname", mAccountStr);
            // Success is reported before local persistence, so nothing that fails after this point
            // can turn it into a failure callback.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            
            // Exceptions from the database record and the PGS binding are swallowed, so the
            // activity is still finished after a reported success.
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + id, token, userId,
                            "ACCOUNT", "guest_acc_type");
                }
                
                PgsOperateUtil.getInstance().bindPGS(userId, token, mAccountStr, "guest_acc_type");
            } catch (Exception e) {
            }
            
            // Finishing the host closes this dialog along with the rest of the sign-in flow.
            mActivity.finish();
            
        } catch (Exception e) {
            PDLog.e( "登录失败，解析json异常" );
            PDLog.e(e);
            // The failure callback carries only a placeholder token string.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }




}
