/*
 * Shows a dialog for registering an account with an email address and password, gated on two
 * selectable privacy and user-agreement buttons. The first tap on register sends the request with
 * an empty verification code; when the server answers with status 10111207, a second dialog opens,
 * requests an emailed code each time it is shown, and resubmits through the same
 * safeClickSendEmail path with the typed code. On success the shared argument bundle gets
 * content_type 1006 and the credentials, and the host activity swaps in the auto-login fragment.
 * The isNetwork flag, cleared only by a timer, blocks repeated submissions, and onActivityResult
 * can replay a code request with a returned ticket and rand.
 */
package com.obvanix.pd.UI.us.Account;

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
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.obvanix.utils.UI.base.PDSpannableString;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosted by PDSDKMainActivity, which the success path casts mActivity to; created through
 * newInstance so getArguments is set before initData reads it.
 */
public class PDSDKRegisterByEmailFragment extends BaseDialogFragment implements OnClickListener {

    private String mStrEmail;
    private String mStrPassword;
    private Activity mActivity;
    private Bundle mBundle;
    /**
     * True from a submission until the startTimer delay ends; safeClickSendEmail ignores clicks
     * while it is set. Written from the Timer thread and read on the UI thread.
     */
    private boolean isNetwork = false;
    /**
     * Drives the countdown on the code dialog's get-code button; started in onStart of the code
     * request and ended early on most failures. Set to null in onDestroy.
     */
    private PDCountTime mCountTime = new PDCountTime(60100, 1000);
    /**
     * Built once on first need and then reused; later calls only refresh the email label and show
     * it again.
     */
    private Dialog mEmailCodeDialog;
    private Button dialogGetCodeButton;
    private EditText email_code_input;
    private Button dialogRegisterButton;
    private ImageView btnImageBack;
    private TextView userMailInput;
    /**
     * Empty for a submission from the main form; set from the code dialog's input before a
     * resubmission.
     */
    private String mVerifyCode = "";
    private String privacy_tips;//接入侧从string里面拿
    private String privacy_hint;//接入侧从string里面拿
    private CheckBox agreement;
    private String agreement_tips;
    private String agreement_hint;
    private ImageButton privacy_ib;
    private TextView privacy_tv;
    private ImageButton useragreement_ib;
    private TextView useragreement_tv;
    private boolean canShowWeb = true;


    /**
     * Handles clicks on the views inside the code dialog only; the main form's views go to this
     * fragment's onClick.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            int viewId = v.getId();

            if (viewId == ResourcesUtil.getId("pd_sdk_diaolog_user_getcode_dialog")) {
                doGetVerifyCode();
            } else if (viewId == ResourcesUtil.getId("pd_sdk_email_user_regist_dialog")) {
                // Reads the code before submitting, so doSendEmail validates and sends what the
                // user typed.
                mVerifyCode = email_code_input.getText().toString();
                safeClickSendEmail();
            } else if (viewId == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
                // Dismissing hides the dialog but keeps the instance for reuse by
                // showGetEmailCodeDialog.
                if (null != mEmailCodeDialog) {
                    mEmailCodeDialog.dismiss();
                }
            }
        }
    };
    private ImageView back;
    private Button regist;
    private CheckBox show;
    private EditText email;
    private EditText pwd;
    private Button url;

    /**
     * Drops view and credential references; mCountTime becomes null, which the code-request
     * failure handler checks before use.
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
        // The stored activity is used for resources, toasts and the host cast, so it must be set
        // before onCreateView runs.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView fills the fields and strings that initEvent then uses, so this order keeps
        // initEvent from reaching null views.
        View rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_email", mActivity), container, false);
        initView(rootView);
        initData();
        initEvent();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the dialog window on each resume from two dimension resources; the code dialog
        // uses the same sizes.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View rootView) {
        back = (ImageView) rootView.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_back"));
        regist = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist"));
        show = (CheckBox) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        email = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_email_user_register_email"));
        pwd = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_pwd"));

        //隐私和用户协议相关
        privacy_ib = (ImageButton) rootView.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib"));
        privacy_tv = (TextView) rootView.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv"));
        useragreement_ib = (ImageButton) rootView.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib"));
        useragreement_tv = (TextView) rootView.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv"));
        // These strings are looked up by name in the host application's package, so the app must
        // define all four keys or getString throws.
        privacy_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips", "string", mActivity.getPackageName()));
        privacy_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint", "string", mActivity.getPackageName()));
        agreement_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips", "string", mActivity.getPackageName()));
        agreement_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint", "string", mActivity.getPackageName()));

        // Both agreements start selected, so doCheckAgreementStatus passes unless the user
        // deselects one.
        privacy_ib.setSelected(true);
        useragreement_ib.setSelected(true);
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // Arguments must be non-null here; a non-empty login_name pre-fills the email field.
        String loginName = mBundle.getString("login_name");
        if (!TextUtils.isEmpty(loginName)) {
            email.setText(loginName);
        }
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        regist.setOnClickListener(this);
        show.setOnClickListener(this);
        // Each tap flips the selected state, which is what doCheckAgreementStatus reads.
        privacy_ib.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacy_ib.isSelected()) {
                    privacy_ib.setSelected(false);
                } else {
                    privacy_ib.setSelected(true);
                }
            }
        });
        useragreement_ib.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useragreement_ib.isSelected()) {
                    useragreement_ib.setSelected(false);
                } else {
                    useragreement_ib.setSelected(true);
                }
            }
        });

        // The movement method is set after the text so clickable spans in the text receive taps;
        // the click opens the matching web page.
        privacy_tv.setText(new PDSpannableString(privacy_tips, privacy_hint, new OnClickListener() {
            @Override
            public void onClick(View v) {
                PDLog.d("玩家点击隐私说明");
                openweb("privacy");
            }
        }));
        privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());

        useragreement_tv.setText(new PDSpannableString(agreement_tips, agreement_hint, new OnClickListener() {
            @Override
            public void onClick(View v) {
                PDLog.d("玩家同意说明");
                openweb("agreement");
            }
        }));
        useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //打开隐私和用户协议的页面
    private void openweb(String key) {
        // Debounces the web page: after one open, taps are ignored until the main-looper callback
        // clears the flag 1000 ms later. Example: taps at 0 ms and 400 ms open one page; a tap at
        // 1100 ms opens another.
        if (canShowWeb) {
            UserDefinedWebviewBaseImpl webImpl = new UserDefinedWebviewBaseImpl(mActivity, key, "");
            PDUCPaymentActivity.CreateWebView(mActivity, webImpl);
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
     * Arguments and the pd_sdk_main_dialog style are applied before the fragment is shown, so
     * initData can read the bundle.
     */
    public static PDSDKRegisterByEmailFragment newInstance(Bundle bundle) {
        PDSDKRegisterByEmailFragment fragment = new PDSDKRegisterByEmailFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist_back")) {
            doBack();

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist")) {
            // A submission from the main form always starts with an empty code; the server's
            // status then decides whether the code dialog appears.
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

    /**
     * 启动倒计时器
     **/
    public void startTimer() {
        // Clears isNetwork on a background Timer thread after the delay from MyTimer.getTimer();
        // no request callback clears it, so submission reopens only when this runs.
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
        // The agreement check comes first, so a rejected check neither sets isNetwork nor starts
        // the timer.
        if (doCheckAgreementStatus()) {
            if (!isNetwork) {
                isNetwork = true;
                startTimer();
                // Only exceptions thrown synchronously by doSendEmail are caught here; failures
                // reported later go to the request listener.
                try {
                    doSendEmail();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                    PDPopMsg.showMsg(mActivity
                            , mActivity.getString(
                                    ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }
            }
        }
    }

    private void doSendEmail() {
        // Re-reads both fields on every call, so the values stored for the success path are the
        // ones that were sent.
        mStrEmail = email.getText().toString();
        mStrPassword = pwd.getText().toString();

        // step1. 检查邮箱格式
        if (!PDStringUtils.isRegisterEmail(mStrEmail)) {
            PDLog.e("邮箱格式错误");
            PDPopMsg.showMsg(mActivity
                    , ResourcesUtil.getString("pd_sdk_error_email_str"));
            return;
        }
        // step2. 检查密码格式
        if (!PDStringUtils.isPassword(mStrPassword)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity
                    , ResourcesUtil.getString("pd_sdk_error_Password"));
            return;
        }
        //step3. 检查邮箱验证码格式
        if (!PDStringUtils.isEmailCode(mVerifyCode)) {
            PDLog.e("邮箱验证码格式错误");
            PDPopMsg.showMsg(mActivity
                    , mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return;
        }

        //  请网络接口请求注册
        PDProgressHelper.getInstance().showHud(mActivity
                , (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

        PDRegisterRequest.PDRegistByEmailAndSendEmailNew(mActivity, mStrEmail, mStrPassword,
                mVerifyCode, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int status, HttpMoudleBase t) {
                        PDLog.i("RegistByEmailAndSendEmail onSuccess");
                        PDProgressHelper.getInstance().hideHud();

                        // 进入自动登录界面
                        mBundle.putInt("content_type", 1006);
                        mBundle.putString("login_name", mStrEmail);
                        mBundle.putString("login_password", mStrPassword);
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);

                        // 注册成功将邮箱验证码dialog关闭
                        if (null != mEmailCodeDialog && mEmailCodeDialog.isShowing()) {
                            mEmailCodeDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailed(int status, String err, Object response) {
                        PDProgressHelper.getInstance().hideHud();

                        PDLog.e("RegistByEmailAndSendEmail failed " + status + " " + err);

                        // 返回10111207时弹出输入验证码dialog
                        if (status == 10111207) {
                            showGetEmailCodeDialog(mActivity);
                        }
                    }
                });
    }

    // 显示验证码dialog
    private void showGetEmailCodeDialog(Activity activity) {
        // Setup runs once; later calls reuse the cached views, listeners and countdown binding.
        if (null == mEmailCodeDialog) {
            mEmailCodeDialog = new Dialog(activity);
            //无标题
            mEmailCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            mEmailCodeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View view = View.inflate(activity, ResourcesUtil.getLayout("pd_sdk_dialog_input_email_code",
                    activity), null);
            mEmailCodeDialog.setCanceledOnTouchOutside(false);
            mEmailCodeDialog.setContentView(view);

            int width = activity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
            int height = activity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

            mEmailCodeDialog.getWindow().setLayout(width, height);
            dialogRegisterButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_dialog"));
            dialogGetCodeButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_diaolog_user_getcode_dialog"));
            email_code_input = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_code_dialog"));

            btnImageBack = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
            userMailInput = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_data"));

            // The countdown is bound to the get-code button and its end text here, before any code
            // request can start it.
            mCountTime.setPdView(dialogGetCodeButton);
            mCountTime.setEndText(activity.getString(
                    ResourcesUtil.getString("pd_sdk_btn_getcode_again")));

            dialogRegisterButton.setOnClickListener(mOnClickListener);
            dialogGetCodeButton.setOnClickListener(mOnClickListener);
            btnImageBack.setOnClickListener(mOnClickListener);

            // The show listener fires on every show, so each reopening of the dialog triggers a
            // new code request.
            mEmailCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    doGetVerifyCode();
                }
            });
        }

        // Refreshed on every call so the label matches the email last read by doSendEmail.
        userMailInput.setText(activity.getString(
                ResourcesUtil.getString("pd_sdk_Dialog_Regist_Email_msg_email")) + ":" + mStrEmail);

        mEmailCodeDialog.show();
    }

    // 注册发送邮箱验证码
    private void doGetVerifyCode() {
        // Reads the email from the main form, not the dialog; on a bad format no request is sent
        // and the countdown does not start.
        mStrEmail = email.getText().toString();
        // 检查邮箱格式
        if (!PDStringUtils.isRegisterEmail(mStrEmail)) {
            PDLog.e("邮箱格式错误");
            PDPopMsg.showMsg(mActivity
                    , ResourcesUtil.getString("pd_sdk_error_email_str"));
            return;
        }

        // Marks the code request as the pending action, so a 10861 result in onActivityResult
        // retries doGetVerifyCode.
        requestLocation = 0;
        PDRegistRequestBean pdRegisterRequestBean = new PDRegistRequestBean();
        // Ticket and rand stay empty until onActivityResult stores values from a result.
        pdRegisterRequestBean.setVertifyTicket(vertifyTicket);
        pdRegisterRequestBean.setVertifyRand(vertifyRand);
        pdRegisterRequestBean.setData(mStrEmail);

        PDRegisterRequest.PDGetRegistByEmailCode(mActivity, pdRegisterRequestBean,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {
                        // The countdown starts when the request starts, not on success.
                        mCountTime.start();
                    }

                    @Override
                    public void onSuccess(int status, HttpMoudleBase t) {
                        PDLog.i("GetRegistByEmailCode onSuccess");
                    }

                    @Override
                    public void onFailed(int status, String err, Object response) {
                        PDLog.e("GetRegistByEmailCode failed " + status + " " + err);

                        // Any failure other than 10115106 ends the countdown at once through
                        // onFinish; for 10115106 it keeps running. The null check covers a
                        // callback arriving after onDestroy.
                        if (status != 10115106 && mCountTime != null) {
                            mCountTime.onFinish();
                        }
                    }
                });
    }

    private void dorRegisterByPhone() {
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByPhoneFragment", mBundle);
    }

    private void doLoginByAccount() {
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
    }

    private void doChangePasswordShowStatus() {
        // A checked box shows the password as plain text; an unchecked one masks it.
        if (show.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void docheckAgreement() {
    }

    /**
     * Opens PDHttpContants.PD_AGREEMENT_URL in whatever activity handles an ACTION_VIEW intent for
     * it.
     */
    private void doShowAgreement() {
        Intent i = new Intent();
        i.setAction("android.intent.action.VIEW");
        Uri u = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
        i.setData(u);
        startActivity(i);
    }

    /**
     * Both buttons must be selected; otherwise a toast asks for confirmation and the caller stops.
     */
    private boolean doCheckAgreementStatus() {
        // 隐私和用户协议都勾选才返回true
        if (privacy_ib.isSelected() && useragreement_ib.isSelected()) {
            PDLog.d("玩家勾选了协议");
            return true;
        } else {
            Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"), Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * -1 means no pending action; doGetVerifyCode sets 0 so a later activity result knows to retry
     * it.
     */
    private int requestLocation = -1;// 0-注册获取验证码
    private String vertifyTicket = "";//获取验证码用到的请求参数
    private String vertifyRand = "";//获取验证码用到的请求参数

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 10861; a result code of 10861 stores the ticket and rand and,
        // when requestLocation is 0, retries doGetVerifyCode at once, while any other result just
        // hides the HUD. A null data would throw, which the catch prints.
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
