/*
 * Shows the login-choice dialog, where the player picks guest login or one of the TwiiterApi,
 * FacebookApi, GoogleApi, LineApi or VTCApi logins, once both agreement check boxes are ticked.
 * onCreateView inflates the layout and then runs initView, initData and initEvent in that order.
 * initData registers the fragment with ThirdManager, and onClick records the chosen option in
 * CLICK_LOGIN_POSITION before handing off. When an activity result arrives with request and result
 * code 10861, the verification ticket and rand are stored and the last chosen option is retried
 * with them. A guest login sends a device registration and, on success, reports the account
 * through PDReflectResult, saves it in PDDBManager if present and finishes the host activity.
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
import android.widget.LinearLayout;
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

/**
 * For a guest registration failing with code 10111107, the host activity must be a
 * PDSDKMainActivity, because handleErrorCode casts mActivity to it.
 */
public class PDSDKMainFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * btnVtcLogin is the only button null-checked before wiring, so the layout may omit its id;
     * every other button must exist or initEvent throws.
     */
    private Button btnGuestLogin, btnTwitterLogin, btnFaceBook, btnGooglePlus, btnLineLogin, btnVtcLogin;
    private LinearLayout lv_FaceBook, lv_nGooglePlus, lv_GuestLogin;

    private String mAccountStr;
    private Activity mActivity;

    /**
     * Guest confirmation dialog, rebuilt on each onGuestLogin call; its confirm, cancel and back
     * views all dismiss this field.
     */
    private AlertDialog dialog;
    private Button btnGuestConfirm, btnGuestCancel;
    private ImageView back, imageTitle;
    @SuppressWarnings("unused")
	private boolean isOut = false, isNetwork = false;
    /**
     * Arguments passed to newInstance; handed to every third-party Login call and written to by
     * doGuestConfirm and handleErrorCode, so it must be non-null before a guest registration.
     */
    private Bundle bundle;

    private TextView privacy_tv, useragreement_tv;//隐私政策文本
    private String privacy_tips, privacy_hint,agreement_tips, agreement_hint;//隐私政策标题，隐私政策标题下划线
    private ImageButton privacy_ib, useragreement_ib;//隐私政策按钮

    /**
     * Start empty and are overwritten from the 10861 activity result; doGuestConfirm sends
     * whatever they currently hold.
     */
    private String vertifyTicket = "", vertifyRand = "";

    /**
     * Last chosen option: 0 Google, 1 Facebook, 2 guest, 4 Twitter, 5 Line, 6 VTC, -1 none;
     * onActivityResult switches on it to pick which login to retry.
     */
    private int CLICK_LOGIN_POSITION = -1;

    /**
     * Debounce flag for openweb; false for one second after a page is opened.
     */
    private boolean canShowWeb=true;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for inflation, resource lookups and dialogs, all of which run after attach.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                ResourcesUtil.getLayout(
                        "pd_sdk_dialog_user_login_main",
                        mActivity), container, false);

        mActivity.getWindowManager().getDefaultDisplay();
        // 初始化页面元素
        initView(view);
        // 初始化数据
        initData();
        // 初始化事件监听
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the dialog window size from dimen resources each time the fragment resumes.
        int w_dimen = getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int h_dimen = getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(w_dimen, h_dimen);
    }

    @Override
    protected void initView(View view) {
        btnGuestLogin = (Button) view.findViewById(ResourcesUtil
                .getId("pd_sdk_dialog_login_gu"));
        btnTwitterLogin = (Button) view.findViewById(ResourcesUtil
                .getId("pd_sdk_dialog_login_tw"));
        btnFaceBook = (Button) view.findViewById(ResourcesUtil
                .getId("pd_sdk_dialog_login_fb"));
        btnGooglePlus = (Button) view.findViewById(ResourcesUtil
                .getId("pd_sdk_dialog_login_gp"));
        btnLineLogin = (Button) view.findViewById(ResourcesUtil
                .getId("pd_sdk_dialog_login_line"));
        btnVtcLogin = (Button) view.findViewById(ResourcesUtil
                .getId("pd_sdk_dialog_login_vtc"));

        privacy_ib = (ImageButton) view
                .findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib"));
        privacy_tv = (TextView) view
                .findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv"));
        useragreement_ib = (ImageButton) view.findViewById(ResourcesUtil
                .getId("pd_inter_user_agreement_ib"));
        useragreement_tv = (TextView) view.findViewById(ResourcesUtil
                .getId("pd_inter_user_agreement_tv"));

        privacy_tips = mActivity.getString(mActivity.getResources().getIdentifier(
                "pd_sdk_inter_user_privacy_policy_tips", "string", mActivity.getPackageName()));
        privacy_hint = mActivity.getString(mActivity.getResources().getIdentifier(
                "pd_sdk_inter_user_privacy_policy_tips_hint", "string", mActivity.getPackageName()));
        agreement_tips = mActivity.getString(mActivity.getResources().getIdentifier(
                "pd_sdk_inter_user_user_agreement_tips", "string", mActivity.getPackageName()));
        agreement_hint = mActivity.getString(mActivity.getResources().getIdentifier(
                "pd_sdk_inter_user_user_agreement_tips_hint", "string", mActivity.getPackageName()));
        // Both boxes start selected, so logins work without ticking; unticking either one makes
        // isUserConfirmed block every login.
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
        if (btnVtcLogin != null) {
            btnVtcLogin.setOnClickListener(this);
        }
        // Each tap flips the selected state, which is the agreement flag read by isUserConfirmed.
        privacy_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (privacy_ib.isSelected()) {
                    privacy_ib.setSelected(false);
                } else {
                    privacy_ib.setSelected(true);
                }
            }
        });
        useragreement_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (useragreement_ib.isSelected()) {
                    useragreement_ib.setSelected(false);
                } else {
                    useragreement_ib.setSelected(true);
                }
            }
        });
        // Tapping the clickable part opens the "privacy" web page through openweb.
        privacy_tv.setText(new PDSpannableString(privacy_tips, privacy_hint, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PDLog.d("玩家点击隐私说明");
                openweb("privacy");
            }
        }));
        // LinkMovementMethod is needed for clickable spans in a TextView to receive taps.
        privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());
        useragreement_tv.setText(new PDSpannableString(agreement_tips, agreement_hint, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PDLog.d("玩家同意说明");
                openweb("agreement");
            }
        }));
        useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());
        // Uses getDialog(), so the fragment must be shown as a dialog by the time initEvent runs.
        onHandleSystemEvent();
    }

    public void onHandleSystemEvent() {

        // Consumes the back key on both down and up, so back never closes this dialog; only the
        // down event shows the exit prompt.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"));
                        builder.setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming ends the whole process; the negative button just
                                // closes the prompt.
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
        bundle = this.getArguments();
        // Runs after initView, so the buttons already exist when ThirdManager receives the
        // fragment.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {
        // Cleared first, so a view matching no id leaves -1 rather than the previous choice.
        CLICK_LOGIN_POSITION = -1;
        // Ids come from ResourcesUtil name lookups rather than constants, hence the if-else chain
        // instead of a switch.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
            CLICK_LOGIN_POSITION = 2;
            this.onGuestLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")) {
            CLICK_LOGIN_POSITION = 4;
            this.onTwitterLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
            CLICK_LOGIN_POSITION = 1;
            this.onFbLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
            CLICK_LOGIN_POSITION = 0;
            this.onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line")) {
            CLICK_LOGIN_POSITION = 5;
            this.onLineLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")) {
            CLICK_LOGIN_POSITION = 6;
            this.onVtcLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 先交给第三方登录处理结果
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);

        if (requestCode == 10861) {
            try {
                //验证操作，继续验证图片
                if (resultCode == 10861) {
                    // A null data intent throws here; the catch below swallows it and nothing is
                    // retried.
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // Example: after tapping Facebook the position is 1, so
                    // FacebookApi.reDoFaceBookLoginCheck is called with the new ticket and rand;
                    // for guest (2), doGuestConfirm re-sends the registration carrying them.
                    switch (CLICK_LOGIN_POSITION) {
                        case 3: {
                        }
                        break;
                        case 4: {
                            TwiiterApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                        }
                        break;
                        case 1: {
                            FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);
                        }
                        break;
                        case 2: {
                            doGuestConfirm();
                        }
                        break;
                        case 0: {
                            GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
                        }
                        break;
                        case 5: {
                            LineApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                        }
                        break;
                        case 6: {
                            VTCApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                        }
                        break;
                        default:
                            break;
                    }
                } else {
                    // Any other result code only hides the progress HUD, ending the attempt.
                    PDProgressHelper.getInstance().hideHud();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openweb(String type) {
        // Example: two taps within 1000 ms open one web view; the second is ignored until the
        // posted runnable resets the flag on the main thread.
        if (canShowWeb) {
            UserDefinedWebviewBaseImpl mpy = new UserDefinedWebviewBaseImpl(mActivity, type, "");
            PDUCPaymentActivity.CreateWebView(mActivity, mpy);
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
     * 判断玩家是否同意协议
     *
     * @return
     */
    private boolean isUserConfirmed() {
        // Both boxes must be selected; otherwise a toast is shown and the caller returns without
        // logging in.
        if (!privacy_ib.isSelected() || !useragreement_ib.isSelected()) {
            Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"), Toast.LENGTH_SHORT).show();
            return false;
        }
        PDLog.d("玩家勾选了协议");
        return true;
    }

    /**
     * 创建游客登陆视图
     */
    public void onGuestLogin() {
        // Same agreement gate as every other login; only after it passes is the confirmation
        // dialog built.
        if (!isUserConfirmed())
            return;
        View view = LayoutInflater.from(mActivity).inflate(
                ResourcesUtil.getLayout(
                        "pd_sdk_dialog_user_guest_login",
                        mActivity), null);

        dialog = new AlertDialog.Builder(mActivity,
                ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
        btnGuestConfirm = (Button) view.findViewById(ResourcesUtil
                .getId("pd_sdk_guest_login_confirm"));
        btnGuestCancel = (Button) view.findViewById(ResourcesUtil
                .getId("pd_sdk_guest_login_cancel"));
        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
        btnGuestConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Registration starts before the dialog is dismissed; its outcome comes back
                // through the request listener in doGuestConfirm.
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
        // The size and content view are set after show(), so they apply to the created window;
        // setContentView replaces the default AlertDialog content with the inflated guest view.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        int w_dimen = getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
        int h_dimen = getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
        params.width = w_dimen;
        params.height = h_dimen;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
    }

    /**
     * 跳转facebook登录
     */
    public void onFbLogin() {
        if (!isUserConfirmed())
            return;
        // Passes this fragment and the arguments bundle to the provider; the twitter, google, line
        // and vtc handlers below do the same.
        FacebookApi.getInstance().Login(this, bundle);
    }

    /**
     * 跳转twitter登录
     */
    public void onTwitterLogin() {
        if (!isUserConfirmed())
            return;
        TwiiterApi.getInstance().Login(this, bundle);
    }

    /**
     * 跳转谷歌登录
     */
    public void onGoogleLogin() {
        if (!isUserConfirmed())
            return;
        GoogleApi.getInstance().Login(this, bundle);

    }

    private void onLineLogin() {
        if (!isUserConfirmed())
            return;
        LineApi.getInstance().Login(this, bundle);
    }

    private void onVtcLogin() {
        if (!isUserConfirmed())
            return;
        VTCApi.getInstance().Login(this, bundle);
    }

    /**
     * 功能：创建PDSDKMainFragment对象
     *
     * @return PDSDKMainFragment对象
     */
    public static PDSDKMainFragment newInstance(Bundle bundle) {
        // Use this rather than the constructor so the arguments bundle and dialog style are set
        // before the fragment is shown.
        PDSDKMainFragment f = new PDSDKMainFragment();
        f.setArguments(bundle);
        f.setStyle(BaseDialogFragment.STYLE_NORMAL,
                ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return f;
    }

    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        // The HUD is hidden in both onSuccess and onFailed; for some codes handleErrorCode hides
        // it as well.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Written into the shared bundle, so it travels on to the certification fragment if
        // handleErrorCode switches to it.
        bundle.putString("account_type", "guest_acc_type");
        PDRegistRequestBean pDRegistRequestBean = new PDRegistRequestBean();
        pDRegistRequestBean.setVertifyTicket(vertifyTicket);
        pDRegistRequestBean.setVertifyRand(vertifyRand);
        // Carries the ticket and rand fields, which are empty on a first attempt and filled after
        // a 10861 activity result.
        PDRegisterRequest.RegistByDevice(mActivity, pDRegistRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, HttpMoudleBase result) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                // The response data is turned into a string and parsed as JSON by
                // doGuestLoginSuccess.
                doGuestLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int code, String msg, Object result) {
                PDLog.e("guest login failed " + code + " " + msg);
                handleErrorCode(code, msg, result);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Codes 10111104 and 10111105 hide the HUD, 10111106 only logs, 10111107 switches to the
     * certification screen; any other code does nothing here.
     */
    private void handleErrorCode(int code, String msg, Object result) {
        switch (code) {
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            case 10111107: {
                // result must be a JSONObject or this cast throws; the flag and content_type 1000
                // are added to the bundle for PDSDKCertificationFragment.
                String certification_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", certification_flag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
            }
            break;
            default:
                break;
        }
    }

    private void doGuestLoginSuccess(String strdata) {
        try {
            // 转换JSON
            JSONObject jstr = new JSONObject(strdata);
            Bundle b = new Bundle();
            String s1 = jstr.getString("id");
            jstr.getString("recode");
            String strtoken = jstr.getString("token");
            String userid = jstr.getString("userid");
            b.putString("token", strtoken);
            b.putString("userid", userid);
            // Example: id "42" gives account_id and nickname "Guest_42".
            mAccountStr = "Guest_" + s1;
            b.putString("account_id", mAccountStr);
            b.putString("nickname", mAccountStr);
            // The success callback fires before the local save and before the activity finishes.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, b);
            try {
                // Errors from the local save are swallowed, so a failed save still finishes the
                // activity.
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + s1, strtoken, userid, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {
            }
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // On a parse error the caller gets a fail result with token "errorToken", and the
            // activity stays open.
            Bundle b = new Bundle();
            b.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
        }
    }

    @Override
    public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
        // Returning false leaves editor actions to the default handling.
        return false;
    }

}
