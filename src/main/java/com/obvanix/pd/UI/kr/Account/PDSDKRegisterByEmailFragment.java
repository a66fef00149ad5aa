/*
 * Runs the email sign-up dialog: the user enters an email and password, keeps the agreement ticked
 * and submits, and the fragment sends a registration request. When the server fails with status
 * 10111207, a second dialog asks for an emailed code. Showing that dialog requests the code, and
 * its own register button resubmits with the typed code. A successful registration writes the
 * email and password into the shared argument bundle and asks the host activity to switch to the
 * auto-login fragment. The isNetwork flag throttles submissions and is cleared by a timer, not by
 * the response; ticket and rand values from an activity result are attached to later code
 * requests.
 */
package com.obvanix.pd.UI.kr.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.UserDefinedWebviewBaseImpl;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDCountTime;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must be PDSDKMainActivity, because the success path casts the attached activity to it.
 * The fragment must be built through newInstance with a non-null bundle, since initData reads from
 * the arguments without a null check.
 */
public class PDSDKRegisterByEmailFragment extends BaseDialogFragment implements View.OnClickListener {

    private ImageView back;
    private Button regist;
    private CheckBox show;
    private CheckBox agreement;
    private EditText email;
    private EditText pwd;
    private String mStrEmail;
    private String mStrPassword;
    private Activity mActivity;
    private Bundle mBundle;
    private Button url;
    /**
     * Code sent with the registration. The main register button resets it to empty, and only the
     * code dialog's register button fills it from that dialog's input field.
     */
    private String mVerifyCode = "";
    /**
     * Throttle for registration submits: set when a request starts and cleared only by the
     * TimerTask from startTimer, so a second tap inside that window is silently ignored.
     */
    private boolean isNetwork = false;
    private ImageView btnImageBack;
    private Button dialogRegisterButton;
    private Button dialogGetCodeButton;
    private EditText email_code_input;
    private Dialog mEmailCodeDialog;
    /**
     * Created with 60100 and 1000 and bound to the code dialog's get-code button when that dialog
     * is first built. It is started when a code request begins and ended early by most
     * code-request failures.
     */
    private PDCountTime mCountTime = new PDCountTime(60100, 1000);
    private TextView userMailInput;
    /**
     * Handles the three views inside the email-code dialog, kept separate from the fragment's own
     * onClick, which serves the main form.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            int code = v.getId();
            if (code == ResourcesUtil.getId("pd_sdk_diaolog_user_getcode_dialog")) { //获取邮箱验证码
                doGetVerifyCode();
            } else if (code == ResourcesUtil.getId("pd_sdk_email_user_regist_dialog")) {
                // Reads the typed code first so doSendEmail submits it instead of the empty value
                // used by the main form's button.
                mVerifyCode = email_code_input.getText().toString();
                safeClickSendEmail();
            }
            //关闭当前的Dialog对象
            else if (code == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
                if (mEmailCodeDialog != null) {
                    mEmailCodeDialog.dismiss();
                }
            }
        }
    };
    /**
     * Debounce flag for openweb: false for one second after a web view is opened.
     */
    private boolean canShowWeb = true;
    /**
     * Set to 0 by doGetVerifyCode; onActivityResult checks it to decide whether to retry the code
     * request or just hide the progress HUD.
     */
    private int requestLocation = -1;
    /**
     * Ticket and rand start empty and are filled from the result of request 10861; every later
     * code request sends the latest pair.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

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
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved by name through ResourcesUtil, so the inflate depends on
        // mActivity, which onAttach has already set.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_email", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is reapplied on every resume from the two dimension resources, which
        // also size the email-code dialog.
        int dialogWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int dialogHeight = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    protected void initView(View view) {
        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_back"));
        regist = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist"));
        show = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        agreement = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement"));
        url = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_agreementUrl"));
        email = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_register_email"));
        pwd = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_pwd"));
    }

    @Override
    protected void initData() {
        mBundle = this.getArguments();
        // The agreement box starts ticked, so the first submit passes doCheckAgreementStatus
        // unless the user unticks it.
        agreement.setChecked(true);
        // A login name carried in from the previous screen prefills the email field; an empty or
        // missing value leaves it blank.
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

    public static PDSDKRegisterByEmailFragment newInstance(Bundle bundle) {
        PDSDKRegisterByEmailFragment fragment = new PDSDKRegisterByEmailFragment();
        fragment.setArguments(bundle);
        // Style 0 is DialogFragment.STYLE_NORMAL, paired with the SDK's named dialog theme.
        fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist_back")) {
            doBack();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist")) {
            // The main form always submits with an empty code; the code-dialog path sets one
            // before calling safeClickSendEmail.
            mVerifyCode = "";
            safeClickSendEmail();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd")) {
            doChangePasswordShowStatus();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement")) {
            docheckAgreement();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_agreementUrl")) {
            openweb("agreement");
        }
    }

    private void doBack() {
        dismiss();
    }

    /**
     * Each call creates a new Timer that clears isNetwork once, after the delay returned by
     * MyTimer.getTimer(). The flag is written from the timer's thread.
     */
    public void startTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, MyTimer.getTimer());
    }

    private void safeClickSendEmail() {
        // Both gates must pass: the agreement must be ticked, which shows a toast if not, and no
        // submission may be within its throttle window. The flag is set before the request, so a
        // validation failure in doSendEmail still blocks retries until the timer fires.
        if (doCheckAgreementStatus() && !isNetwork) {
            isNetwork = true;
            startTimer();
            try {
                doSendEmail();
            } catch (Exception e) {
                PDLog.e("网络请求异常");
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
            }
        }
    }

    private void doSendEmail() {
        mStrEmail = email.getText().toString();
        mStrPassword = pwd.getText().toString();
        // 检查邮件格式
        if (!PDStringUtils.isRegisterEmail(mStrEmail)) {
            PDLog.e("邮箱格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
            return;
        } else if (!PDStringUtils.isPassword(mStrPassword)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_Password"));
            return;
        } else if (!PDStringUtils.isEmailCode(mVerifyCode)) {
            PDLog.e("邮箱验证码格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return;
        }
        // 正在登陆...
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        PDRegisterRequest.PDRegistByEmailAndSendEmailNew(mActivity, mStrEmail, mStrPassword, mVerifyCode, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("RegistByEmailAndSendEmail onSuccess");
                /* 邮件注册成功 - 自动登录 */
                PDProgressHelper.getInstance().hideHud();
                // The same argument bundle is reused and mutated, so the auto-login fragment
                // receives the entered email and password along with the original arguments.
                mBundle.putInt("content_type", 1006);
                mBundle.putString("login_name", mStrEmail);
                mBundle.putString("login_password", mStrPassword);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);

                // 关闭邮箱验证码输入框
                if (mEmailCodeDialog != null && mEmailCodeDialog.isShowing()) {
                    mEmailCodeDialog.dismiss();
                }

            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDProgressHelper.getInstance().hideHud();
                PDLog.e("RegistByEmailAndSendEmail failed " + statusCode + " " + content);
                // Only this status opens the code dialog; any other failure just hides the HUD and
                // logs, with no message to the user.
                if (statusCode == 10111207) {
                    // 需要输入邮箱验证码
                    showGetEmailCodeDialog(mActivity);
                }
            }
        });
    }

    /**
     * 邮箱验证码输入框
     *
     * @param mActivity
     */
    private void showGetEmailCodeDialog(Activity mActivity) {
        // The dialog and its views are built once and reused, so the listeners and the countdown's
        // button binding are set only on the first call.
        if (mEmailCodeDialog == null) {
            mEmailCodeDialog = new Dialog(mActivity);
            mEmailCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mEmailCodeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View input_code_dialog = View.inflate(mActivity, ResourcesUtil.getLayout("pd_sdk_dialog_input_email_code", mActivity), null);
            mEmailCodeDialog.setCanceledOnTouchOutside(false);
            mEmailCodeDialog.setContentView(input_code_dialog);
            int dialogWidth = mActivity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
            int dialogHeight = mActivity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
            mEmailCodeDialog.getWindow().setLayout(dialogWidth, dialogHeight);

            dialogRegisterButton = (Button) input_code_dialog.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_dialog"));
            dialogGetCodeButton = (Button) input_code_dialog.findViewById(ResourcesUtil.getId("pd_sdk_diaolog_user_getcode_dialog"));
            email_code_input = (EditText) input_code_dialog.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_code_dialog"));
            btnImageBack = (ImageView) input_code_dialog.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
            userMailInput = (TextView) input_code_dialog.findViewById(ResourcesUtil.getId("pd_sdk_email_user_data"));
            mCountTime.setPdView(dialogGetCodeButton);
            mCountTime.setEndText(mActivity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));
            dialogRegisterButton.setOnClickListener(mOnClickListener);
            dialogGetCodeButton.setOnClickListener(mOnClickListener);
            btnImageBack.setOnClickListener(mOnClickListener);
            // The listener fires on every show, including a reopen after dismissal, so each
            // showing sends a fresh code request and restarts the countdown.
            mEmailCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    doGetVerifyCode();
                }
            });
        }

        // 提示用户邮箱收取验证码的地址
        userMailInput.setText(mActivity.getString(ResourcesUtil.getString("pd_sdk_Dialog_Regist_Email_msg_email")) + ":" + mStrEmail);
        mEmailCodeDialog.show();
    }

    private void doGetVerifyCode() {
        // The email is re-read from the main form, not the code dialog, so editing the main field
        // changes where the next code is sent.
        mStrEmail = email.getText().toString();
        // 检查邮件格式
        if (!PDStringUtils.isRegisterEmail(mStrEmail)) {
            PDLog.e("邮箱格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
            return;
        }

        // Marks the code request as pending, so a result for request 10861 retries this method.
        requestLocation = 0;
        PDRegistRequestBean bean = new PDRegistRequestBean();
        bean.setVertifyTicket(vertifyTicket); //验证码返回Ticket
        bean.setVertifyRand(vertifyRand); // 验证码返回Rand
        bean.setData(mStrEmail);
        PDRegisterRequest.PDGetRegistByEmailCode(mActivity, bean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {
                // The countdown starts when the request begins, before any answer, so the button
                // is counting down even if the request later fails.
                mCountTime.start();
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("GetRegistByEmailCode onSuccess");
            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDLog.e("GetRegistByEmailCode failed " + statusCode + " " + content);
                // Every failure except 10115106 ends the countdown at once, letting the user
                // request again; for 10115106 the countdown keeps running.
                if (statusCode != 10115106 && mCountTime != null) {
                    mCountTime.onFinish();
                }
                // For this status the whole code dialog is closed, not just the countdown.
                if (statusCode == 10115101) {
                    if (mEmailCodeDialog != null) {
                        mEmailCodeDialog.dismiss();
                    }
                }
            }
        });
    }


    private void dorRegisterByPhone() {
        // 手机注册
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByPhoneFragment", mBundle);
    }

    private void doLoginByAccount() {
        // 用户登陆
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
    }

    /**
     * 密码显示控制
     */
    private void doChangePasswordShowStatus() {
        // A ticked box shows the password as plain text; an unticked box masks it again.
        if (show.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * 协议勾选检查
     */
    private void docheckAgreement() {

    }

    /**
     * Returns false with a toast when unticked; safeClickSendEmail depends on this to block both
     * the main and the code-dialog submits.
     */
    private boolean doCheckAgreementStatus() {
        if (agreement.isChecked()) {
            return true;
        } else {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_show_toast_confirm_agreement")));
            return false;
        }
    }

    /**
     * 访问协议详情
     */
    private void doShowAgreement() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
        intent.setData(content_url);
        startActivity(intent);
    }


    private void openweb(String str) {
        // The first tap opens the web view and blocks further opens; a main-looper callback
        // re-enables them after 1000 ms, so rapid taps open only one view.
        if (canShowWeb) {
            UserDefinedWebviewBaseImpl webviewBase = new UserDefinedWebviewBaseImpl(mActivity, str, "");
            PDUCPaymentActivity.CreateWebView(mActivity, webviewBase);
            canShowWeb = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    canShowWeb = true;
                }
            }, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests other than 10861 are ignored. Any other result code for this request, or a
        // retry that does not apply, only hides the HUD. Exceptions, such as a null data intent,
        // are printed and swallowed.
        if (requestCode == 10861) {
            try {
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // Only a pending code request is retried with the new ticket and rand; any
                    // other location hides the HUD instead.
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
