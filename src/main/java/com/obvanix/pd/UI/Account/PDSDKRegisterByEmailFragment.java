/*
 * Runs an email registration dialog in which the user enters an email and password, both are
 * validated, and a register request is sent. If the server answers with status 10111207, a second
 * dialog collects an emailed verification code and resubmits the same register call with it. On
 * success, the arguments bundle gets the credentials and the host activity switches to the
 * auto-login fragment. Shared fields hold the state between the two dialogs: the code, a
 * resubmission flag cleared by a timer, a countdown on the get-code button, and a ticket and rand
 * pair from onActivityResult. onAttach must run before onCreateView, because layout lookup and
 * every toast use the stored activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDCountTime;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for clicks on the main layout itself; the code dialog's buttons use the separate
 * mOnClickListener below.
 */
public class PDSDKRegisterByEmailFragment extends BaseDialogFragment implements View.OnClickListener {

    private ImageView back;
    private Button regist;
    private CheckBox show;
    private CheckBox agreement;
    private EditText email;
    private EditText pwd;
    private Button url;
    private String mStrEmail;
    private String mStrPassword;
    /**
     * Empty when sent from the main register button, and set from the dialog input when the
     * dialog's register button is used; doSendEmail checks it with isEmailCode before any request.
     */
    private String mVerifyCode = "";
    /**
     * Set true on each send attempt and set back to false only by the task from startTimer,
     * whatever the response, so repeat taps are ignored until that delay passes.
     */
    private boolean isNetwork = false;
    /**
     * Bound to the dialog's get-code button in showGetEmailCodeDialog and started in the code
     * request's onStart.
     */
    private PDCountTime mCountTime = new PDCountTime(60100L, 1000L);

    private Activity mActivity;
    private Bundle mBundle;

    /**
     * Built lazily on the first show and reused afterwards, so its view fields stay null until
     * then.
     */
    private Dialog mEmailCodeDialog;
    private Button dialogRegisterButton;//邮箱注册按钮
    private Button dialogGetCodeButton;//邮箱获取验证码
    private EditText email_code_input;
    private ImageView btnImageBack;
    private TextView userMailInput;

    /**
     * Handles only the three buttons of the verification code dialog.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int id = v.getId();
            if (id == ResourcesUtil.getId("pd_sdk_diaolog_user_getcode_dialog")) {
                doGetVerifyCode();
            } else if (id == ResourcesUtil.getId("pd_sdk_email_user_regist_dialog")) {
                // Takes the typed code, so this resubmission sends the same email and password
                // plus the code.
                mVerifyCode = email_code_input.getText().toString();
                safeClickSendEmail();
            } else if (id == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
                if (mEmailCodeDialog != null) {
                    mEmailCodeDialog.dismiss();
                }
            }
        }
    };
    /**
     * Starts at -1, so a captcha result that arrives before any code request only hides the
     * progress hud; doGetVerifyCode sets it to 0.
     */
    private int requestLocation = -1;
    /**
     * Both stay empty until onActivityResult fills them, and they are sent with every code request
     * after that.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";


    /**
     * Clears view and credential references; mCountTime becomes null, which is why the code
     * request's onFailed checks it before calling onFinish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        back = null;
        regist = null;
        show = null;
        agreement = null;
        email = null;
        pwd = null;
        mStrEmail = null;
        mStrPassword = null;
        url = null;
        mCountTime = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used for resources and toasts, and cast to PDSDKMainActivity when the fragment is
        // switched.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_email", mActivity), container, false);
        // initView must come first, because initData and initEvent use the view fields it fills.
        initView(view);
        initData();
        initEvent();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The size is set here because the dialog window exists by onResume; both values come from
        // the same dimens used for the code dialog.
        final int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        final int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_back"));
        regist = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist"));
        show = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        agreement = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement"));
        url = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_agreementUrl"));
        email = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_register_email"));
        pwd = view.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_pwd"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        agreement.setChecked(true);
        //获取登录用户名
        String login_name = mBundle.getString("login_name");
        if (!TextUtils.isEmpty(login_name)) {
            email.setText(login_name);
        }

    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        regist.setOnClickListener(this);
        show.setOnClickListener(this);
        agreement.setOnClickListener(this);
        url.setOnClickListener(this);

    }

    /**
     * The bundle passed here becomes mBundle, which later gets content_type and credentials and is
     * handed on to the next fragment.
     */
    public static PDSDKRegisterByEmailFragment newInstance(Bundle bundle) {
        PDSDKRegisterByEmailFragment fragment = new PDSDKRegisterByEmailFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;

    }

    //点击事件
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist_back")) {//返回
            doBack();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist")) {//点击注册
            // Clears any code typed in the dialog earlier, so this submission goes out without a
            // code.
            mVerifyCode = "";
            safeClickSendEmail();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd")) {
            doChangePasswordShowStatus();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement")) {
            docheckAgreement();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_agreementUrl")) {
            doShowAgreement();
        }
    }

    private void doBack() {
        dismiss();
    }

    //在MyTimer给出的时间之后重新允许发送请求
    public void startTimer() {
        // Each call creates a new Timer, and the task runs on that Timer's background thread, not
        // the UI thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
            }
        };
        Timer mTimer = new Timer();
        mTimer.schedule(timerTask, MyTimer.getTimer());
    }

    /**
     * The flag and timer are set before doSendEmail validates input, so a rejected email or
     * password also blocks another attempt until the timer resets isNetwork.
     */
    private void safeClickSendEmail() {
        if (!doCheckAgreementStatus()) {
            return;
        }
        if (isNetwork) {
            return;
        }
        isNetwork = true;
        startTimer();
        try {
            doSendEmail();
        } catch (Exception e) {
            PDLog.e("\u7f51\u7edc\u8bf7\u6c42\u5f02\u5e38");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }

    }

    /**
     * Checks email, then password, then code; the first check that fails shows a toast and
     * returns, and no request is sent.
     */
    private void doSendEmail() {
        mStrEmail = email.getText().toString();
        mStrPassword = pwd.getText().toString();

        if (!PDStringUtils.isRegisterEmail(mStrEmail)) {
            PDLog.e("\u90ae\u7bb1\u683c\u5f0f\u9519\u8bef");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
            return;
        }
        if (!PDStringUtils.isPassword(mStrPassword)) {
            PDLog.e("\u5bc6\u7801\u683c\u5f0f\u9519\u8bef");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_Password"));
            return;
        }
        if (!PDStringUtils.isEmailCode(mVerifyCode)) {
            PDLog.e("\u90ae\u7bb1\u9a8c\u8bc1\u7801\u683c\u5f0f\u9519\u8bef");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return;
        }
        // The hud stays up until onSuccess or onFailed hides it.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

        PDRegisterRequest.PDRegistByEmailAndSendEmailNew(mActivity, mStrEmail, mStrPassword, mVerifyCode, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("RegistByEmailAndSendEmail onSuccess");
                PDProgressHelper.getInstance().hideHud();
                // Example: after a successful register, the bundle carries content_type 1006 with
                // this email and password, and the auto-login fragment is given that bundle.
                mBundle.putInt("content_type", 1006);  //Email 注册
                mBundle.putString("login_name", mStrEmail);
                mBundle.putString("login_password", mStrPassword);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
                if (mEmailCodeDialog != null && mEmailCodeDialog.isShowing()) {
                    mEmailCodeDialog.dismiss();
                }
            }

            @Override
            public void onFailed(int statusCode, String content, Object common) {
                PDProgressHelper.getInstance().hideHud();
                PDLog.e("RegistByEmailAndSendEmail failed " + statusCode + " " + content);
                // Only this status opens the code dialog; every other failure is just logged.
                // Example: the first tap sends an empty code, status 10111207 shows the dialog,
                // and the typed code is sent on the dialog's register tap.
                if (statusCode == 10111207) {
                    showGetEmailCodeDialog(mActivity);
                }

            }
        });

    }

    /**
     * The parameter hides the field of the same name, so the dialog is built with the activity
     * passed in.
     */
    private void showGetEmailCodeDialog(Activity mActivity) {
        if (mEmailCodeDialog == null) {
            mEmailCodeDialog = new Dialog(mActivity);
            mEmailCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mEmailCodeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View dialog_email_code_view = View.inflate(mActivity,
                    ResourcesUtil.getLayout("pd_sdk_dialog_input_email_code", mActivity), null);
            mEmailCodeDialog.setCanceledOnTouchOutside(false);
            mEmailCodeDialog.setContentView(dialog_email_code_view);
            final int width = mActivity.getResources()
                    .getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
            final int height = mActivity.getResources()
                    .getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
            mEmailCodeDialog.getWindow().setLayout(width, height);

            dialogRegisterButton = (Button) dialog_email_code_view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_dialog"));
            dialogGetCodeButton = (Button) dialog_email_code_view.findViewById(ResourcesUtil.getId("pd_sdk_diaolog_user_getcode_dialog"));
            email_code_input = (EditText) dialog_email_code_view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_code_dialog"));
            btnImageBack = (ImageView) dialog_email_code_view.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
            userMailInput = (TextView) dialog_email_code_view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_data"));

            mCountTime.setPdView(dialogGetCodeButton);
            mCountTime.setEndText(mActivity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));

            dialogRegisterButton.setOnClickListener(mOnClickListener);
            dialogGetCodeButton.setOnClickListener(mOnClickListener);
            btnImageBack.setOnClickListener(mOnClickListener);

            // Each time the dialog is shown, a new code request starts automatically.
            mEmailCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    doGetVerifyCode();
                }
            });
        }

        // Refreshed on every show, because the email in the main field may have changed since the
        // last one.
        userMailInput.setText(mActivity.getString(ResourcesUtil.getString("pd_sdk_Dialog_Regist_Email_msg_email"))
                + ":" + mStrEmail);
        mEmailCodeDialog.show();
    }


    /**
     * Rereads the main email field rather than the dialog label, so the code goes to what is typed
     * there now.
     */
    private void doGetVerifyCode() {
        mStrEmail = email.getText().toString();
        if (!PDStringUtils.isRegisterEmail(mStrEmail)) {
            PDLog.e("\u90ae\u7bb1\u683c\u5f0f\u9519\u8bef");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
            return;
        }
        //标记请求来源，验证结束后据此重新获取验证码
        requestLocation = 0;

        PDRegistRequestBean registBean = new PDRegistRequestBean();
        registBean.setVertifyTicket(vertifyTicket);//验证码验证后生成的票据信息
        registBean.setVertifyRand(vertifyRand);//验证码验证后生成的随机字符串
        registBean.setData(mStrEmail);
        PDRegisterRequest.PDGetRegistByEmailCode(mActivity, registBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {
                // The countdown starts when the request begins, before any response.
                mCountTime.start();
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("GetRegistByEmailCode onSuccess");
            }

            @Override
            public void onFailed(int statusCode, String content, Object common) {
                PDLog.e("GetRegistByEmailCode failed " + statusCode + " " + content);
                // Any failure except status 10115106 ends the countdown early through onFinish,
                // and status 10115101 also closes the dialog.
                if (statusCode != 10115106 && mCountTime != null) {
                    mCountTime.onFinish();
                }
                if (statusCode == 10115101 && mEmailCodeDialog != null) {
                    mEmailCodeDialog.dismiss();
                }
            }
        });
    }

    /**
     * Switches to the phone registration fragment with content_type 1007 added to the same bundle.
     */
    private void dorRegisterByPhone() {
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByPhoneFragment", mBundle);
    }

    /**
     * Switches to the login fragment with content_type 1007 added to the same bundle.
     */
    private void doLoginByAccount() {
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
    }

    private void doChangePasswordShowStatus() {
        // Checked means the password is shown as plain text, unchecked means it is masked.
        if (show.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    //检查是否同意用户协议，这里的默认是同意。
    private void docheckAgreement() {

    }

    //检查是否勾选同意用户协议，未勾选时给出提示
    private boolean doCheckAgreementStatus() {
        if (agreement.isChecked()) {
            return true;
        }
        // A toast is shown and false is returned, so safeClickSendEmail stops before setting
        // isNetwork.
        PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_show_toast_confirm_agreement")));

        return false;
    }

    //显示用户协议详细内容
    private void doShowAgreement() {
        // Opens the agreement address in whatever activity handles ACTION_VIEW for it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(PDHttpContants.PD_AGREEMENT_URL));
        startActivity(intent);
    }

    //验证码验证结束后的返回一并调用方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code and result code must both be 10861 to store the ticket and rand; if the
        // request came from doGetVerifyCode, the code is requested again with them. An exception
        // here, such as from null data, is only printed.
        if (requestCode == 10861) {
            try {
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");

                    if (requestLocation == 0) {
                        doGetVerifyCode();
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

}
