/*
 * Runs the SDK's login dialog: it inflates a layout looked up by resource name and wires one
 * button per login method (guest, Twitter, Facebook, Google, Line, VTC and email). Each click
 * stores a position code in CLICK_LOGIN_POSITION and hands the fragment and its argument bundle to
 * the matching third-party API singleton, or swaps to another dialog fragment for email. When a
 * verification screen later returns request and result code 10861, the returned ticket and rand
 * are stored and the login is redone for the stored position. The guest path shows a confirm
 * dialog, sends a device registration request, parses the JSON reply, reports it through
 * PDReflectResult, stores it locally and finishes the activity.
 */
package com.obvanix.pd.UI.jp.Account;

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
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * 登录页面 DialogFragment
 */
public class PDSDKMainFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * Set in onAttach and used for inflating, dialogs and resources; the email and certification
     * paths cast it to PDSDKMainActivity, so any other host throws ClassCastException there.
     */
    private Activity mActivity;
    private Button btnEmailLogin, btnGooglePlus, btnFaceBook, btnGuestLogin,
            btnLineLogin, btnGuestConfirm,
            btnGuestCancel,
            btnTwitterLogin, btnVtcLogin;
    private boolean isOut = false;
    private boolean isNetwork = false;
    private ImageView back, imageTitle;
    /**
     * Holds "Guest_" plus the server id after a guest login succeeds, used as both account id and
     * nickname.
     */
    private String mAccountStr;

    /**
     * The fragment arguments, shared with every third-party Login call and with the email and
     * certification fragments; doGuestConfirm and handleErrorCode write keys into it, so it must
     * not be null when those run.
     */
    private Bundle bundle;
    /**
     * Guest confirm dialog, rebuilt on every onGuestLogin call; the button listeners dismiss
     * whichever instance is current.
     */
    private AlertDialog dialog;
    private LinearLayout mEmailLogin_ll, lv_GuestLogin, lv_FaceBook, lv_nGooglePlus;
    /**
     * Overwritten with the values returned with result 10861; doGuestConfirm sends whatever these
     * hold, so a retry after verification carries the returned pair.
     */
    private String vertifyTicket = "", vertifyRand = "";

    /**
     * Codes read by onActivityResult: 0 Google, 1 Facebook, 2 guest, 4 Twitter, 5 Line, 6 VTC; -1
     * means no redo, which is what email clicks leave behind.
     */
    private int CLICK_LOGIN_POSITION = -1;

    public PDSDKMainFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();

        // initView must run before initEvent, which attaches listeners to the views it found;
        // initData loads the bundle before any click can use it.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置 dialogfragment 宽高
        int width = (int) getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = (int) getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        // Applied on every resume, so the dialog keeps the fixed size from dimension resources
        // even after the window is recreated; getDialog() must be non-null here.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        btnGuestLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
        btnTwitterLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_tw"));
        btnFaceBook = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
        btnGooglePlus = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        btnLineLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_line"));
        btnVtcLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_vtc"));

        this.mEmailLogin_ll = (LinearLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email_ll"));
        this.btnEmailLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email"));
        // Only the email row is hidden; the button is still looked up and gets a listener, but
        // cannot be clicked while its row is GONE.
        if (!PDManager.getInstance().getPdInfo().isShowEmail()) {
            if (this.mEmailLogin_ll != null) {
                this.mEmailLogin_ll.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void initEvent() {
        // Guest, Google, Facebook and Line buttons are dereferenced without checks, so every
        // layout variant must contain them; Twitter, VTC and email are optional.
        btnGuestLogin.setOnClickListener(this);
        if (btnTwitterLogin != null) {
            btnTwitterLogin.setOnClickListener(this);
        }
        btnGooglePlus.setOnClickListener(this);
        btnFaceBook.setOnClickListener(this);
        btnLineLogin.setOnClickListener(this);
        if (btnVtcLogin != null) {
            btnVtcLogin.setOnClickListener(this);
        }

        if (this.btnEmailLogin != null) {
            this.btnEmailLogin.setOnClickListener(this);
        }

        // Installs the key listener on the dialog, so getDialog() must already exist when
        // onCreateView runs.
        onHandleSystemEvent();
    }

    public void onHandleSystemEvent() {
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for both key actions keeps the back key from cancelling the
                // dialog; only ACTION_DOWN opens the prompt, so one press shows one prompt.
                // Confirming ends the whole process with System.exit(0); cancel just closes the
                // prompt.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(PDSDKMainFragment.this.mActivity)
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
        // Null if newInstance was given null.
        bundle = this.getArguments();
        // Registers this fragment with ThirdManager so provider results come back through
        // onActivityResult below.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }


    @Override
    public void onClick(View v) {
        // Reset first so a click on email or an unmatched view leaves no stale position for a
        // later verification redo.
        this.CLICK_LOGIN_POSITION = -1;

        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
            this.CLICK_LOGIN_POSITION = 2;
            onGuestLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")) {
            this.CLICK_LOGIN_POSITION = 4;
            onTwitterLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
            this.CLICK_LOGIN_POSITION = 1;
            onFbLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
            this.CLICK_LOGIN_POSITION = 0;
            onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line")) {
            this.CLICK_LOGIN_POSITION = 5;
            onLineLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")) {
            this.CLICK_LOGIN_POSITION = 6;
            onVtcLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_email")) {
            onEmailLogin();
        }
    }

    private void onEmailLogin() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ThirdManager sees every result first; only request code 10861 is then treated as a
        // verification reply.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        try {
            // 验证结果返回后，按点击的登录方式重新登录
            if (requestCode == 10861) {
                // Any other result code for request 10861 only hides the progress HUD left by the
                // interrupted login.
                if (resultCode == 10861) {
                    // A null data here throws NullPointerException, which the catch below only
                    // prints.
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // For example, a Facebook click stored 1, so the redo calls
                    // reDoFaceBookLoginCheck with the new ticket and rand; a guest click stored 2
                    // and doGuestConfirm reads the two fields just set. Case 3 is never assigned
                    // by onClick and does nothing.
                    switch (this.CLICK_LOGIN_POSITION) {
                        case 3:
                            break;
                        case 4:
                            TwiiterApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                            break;
                        case 1:
                            FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);
                            break;
                        case 2:
                            doGuestConfirm();
                            break;
                        case 0:
                            GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
                            break;
                        case 5:
                            LineApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                            break;
                        case 6:
                            VTCApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                            break;
                        default:
                            break;
                    }
                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 提示用户确认游客登录
     */
    public void onGuestLogin() {
        // The view is built before the dialog is shown and only attached after show, by
        // setContentView below.
        View view = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
        dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
        btnGuestConfirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
        btnGuestCancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
        btnGuestConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Registration is started before the confirm dialog is dismissed; the request
                // itself runs through the listener callbacks.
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
        // The window exists only after show(), so its size and content view are set afterwards;
        // setContentView on the window replaces the dialog's default content.
        dialog.show();

        // WH设置
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
        params.height = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
    }

    public void onFbLogin() {
        // Each provider gets this fragment, so its activity result returns to onActivityResult
        // here, plus the shared argument bundle.
        FacebookApi.getInstance().Login(this, bundle);
    }


    public void onTwitterLogin() {
        TwiiterApi.getInstance().Login(this, bundle);
    }

    public void onGoogleLogin() {
        GoogleApi.getInstance().Login(this, bundle);
    }

    private void onLineLogin() {
        LineApi.getInstance().Login(this, bundle);
    }

    private void onVtcLogin() {
        VTCApi.getInstance().Login(this, bundle);
    }

    /**
     * Style 0 equals DialogFragment.STYLE_NORMAL; the theme is looked up by name, and data becomes
     * the arguments that initData reads.
     */
    public static PDSDKMainFragment newInstance(Bundle data) {
        PDSDKMainFragment frag = new PDSDKMainFragment();
        frag.setArguments(data);
        int style = 0;
        int theme = ResourcesUtil.getStyle("pd_sdk_main_dialog");
        frag.setStyle(style, theme);
        return frag;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to the default handling.
        return false;
    }

    /**
     * 游客注册
     */
    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        // This HUD is hidden in onSuccess or onFailed, or in onActivityResult when verification is
        // declined.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Written into the shared argument bundle, so later fragments opened with it, such as
        // certification, see the guest account type.
        bundle.putString("account_type", "guest_acc_type");

        PDRegistRequestBean bq = new PDRegistRequestBean();
        bq.setVertifyTicket(vertifyTicket);
        bq.setVertifyRand(vertifyRand);
        // The request carries only the verification pair held now; the device itself is identified
        // inside RegistByDevice.
        PDRegisterRequest.RegistByDevice(mActivity, bq,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

                    @Override
                    public void onSuccess(int resultCode, HttpMoudleBase data) {
                        PDLog.i("guest login success");
                        PDProgressHelper.getInstance().hideHud();
                        // The reply payload is turned to a string and parsed again as JSON in
                        // doGuestLoginSuccess.
                        doGuestLoginSuccess(data.getData().toString());
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int errorCode, String dataStr, Object obj) {

                        PDLog.e("guest login failed " + errorCode + " " + dataStr);
                        // handleErrorCode runs before the HUD is hidden, so code 10111107 swaps
                        // fragments while the HUD is still up.
                        handleErrorCode(errorCode, dataStr, obj);
                        PDProgressHelper.getInstance().hideHud();
                    }

                });
    }

    /**
     * Codes 10111104 and 10111105 hide the HUD, 10111106 only logs, 10111107 opens certification,
     * and any other code does nothing here.
     */
    private void handleErrorCode(final int errorCode, final String dataStr, Object obj) {
        switch (errorCode) {
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            case 10111107:
                // obj must be a JSONObject for this code, or the cast throws ClassCastException.
                String certificationFlag = BaseMethod.getCertificationFlag((JSONObject) obj);
                // content_type 1000 and the flag ride in the shared bundle to
                // PDSDKCertificationFragment.
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", certificationFlag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
            default:
                break;

        }
    }


    /**
     * 游客登录成功，设置用户信息
     */
    private void doGuestLoginSuccess(String strdata) {
        try {
            // Requires the keys id, recode, token and userid; a missing key makes getString throw,
            // which lands in the outer catch and reports failure.
            JSONObject jsonObject = new JSONObject(strdata);
            // A new local bundle hides the field, so the result sent back carries only the keys
            // set below.
            Bundle bundle = new Bundle();
            String id = jsonObject.getString("id");
            // Its value is discarded; reading it only makes a missing recode key fail the login.
            jsonObject.getString("recode");
            String token = jsonObject.getString("token");
            String userid = jsonObject.getString("userid");

            bundle.putString("token", token);
            bundle.putString("userid", userid);
            // With id "123" the account id and nickname both become "Guest_123".
            mAccountStr = "Guest_" + id;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);

                // The success callback fires before local storage; any exception from the database
                // or bindPGS is swallowed, so the activity still finishes.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login("Guest_" + id, token, userid, "ACCOUNT",
                                "guest_acc_type");
                    }
                    PgsOperateUtil.getInstance().bindPGS(userid, token, mAccountStr, "guest_acc_type");
                } catch (Exception e) {

                }
                // Closes the host activity only on success; after a parse failure it stays open.
                mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // The failure callback carries only the token "errorToken".
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

}
