/*
 * Runs a dialog that registers an account by email and password, with a second dialog for entering
 * an emailed verification code. Each submit goes through safeClickSendEmail, which needs both
 * agreement toggles selected and a clear isNetwork flag; doSendEmail then checks the input and
 * sends the register request with mVerifyCode. If that request fails with 10111207, the code
 * dialog opens; each time it is shown, it requests a code and starts the countdown on its get-code
 * button. Registering from the code dialog reuses the same submit path, and on success the
 * credentials are put into the shared bundle and the host activity switches to the auto login
 * fragment.
 */
package com.obvanix.pd.UI.as.Account;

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

public class PDSDKRegisterByEmailFragment extends BaseDialogFragment implements View.OnClickListener {
    private ImageView back;
    private Button regist;
    private CheckBox show;
    private CheckBox agreement;
    private EditText email;
    private EditText pwd;
    private String mStrEmail;
    private String mStrPassword;
    /**
     * Set to empty by the main register button and filled from the code dialog's input, so the
     * same doSendEmail call serves both buttons.
     */
    private String mVerifyCode = "";
    /**
     * Blocks repeated submits. It is set before each request and cleared only by the one-shot
     * timer in startTimer, not by the request's response.
     */
    private boolean isNetwork = false;
    /**
     * Once bound to the get-code button in showGetEmailCodeDialog, it drives that button.
     * onDestroy sets it to null, which is why the failure callback in doGetVerifyCode checks it.
     */
    private PDCountTime mCountTime = new PDCountTime(60100, 1000);

    private Activity mActivity;

    private Bundle mBundle;
    private Button url;

    private Dialog mEmailCodeDialog;
    private Button dialogRegisterButton;
    private Button dialogGetCodeButton;
    private EditText email_code_input;
    private ImageView btnImageBack;
    private TextView userMailInput;
    /**
     * Debounce flag for openweb, turned back on 1000 ms after each opened page.
     */
    private boolean canShowWeb = true;
    private ImageButton privacy_ib;
    private TextView privacy_tv;
    private String privacy_tips;
    private String privacy_hint;
    private ImageButton useragreement_ib;
    private TextView useragreement_tv;
    private String agreement_tips;
    private String agreement_hint;

    @Override
    public void onDestroy() {
        // Drops view and string references after the fragment is destroyed. Request callbacks that
        // are still pending can run after this.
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
        // Every later step uses this activity for resources, toasts, requests and the cast to
        // PDSDKMainActivity, so it must be attached before onCreateView.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_email", mActivity), container, false);
        // The order matters: initData writes into the email field and initEvent adds listeners to
        // views, and both need the views that initView looks up first.
        initView(view);
        initData();
        initEvent();
        return view;


    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is set again on every resume from two dimension resources, so the dialog
        // keeps a fixed size.
        final int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        final int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        this.getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_back"));
        regist = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist"));
        show = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        email = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_register_email"));
        pwd = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_pwd"));
        privacy_ib = (ImageButton) view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib"));
        privacy_tv = (TextView) view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv"));
        useragreement_ib = (ImageButton) view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib"));
        useragreement_tv = (TextView) view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv"));
        // These strings are looked up by name in the host package at runtime. They become the two
        // texts given to PDSpannableString in initEvent.
        privacy_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips", "string", mActivity.getPackageName()));
        privacy_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint", "string", mActivity.getPackageName()));
        agreement_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips", "string", mActivity.getPackageName()));
        agreement_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint", "string", mActivity.getPackageName()));
        // Both toggles start selected, so doCheckAgreementStatus passes until the user deselects
        // one of them.
        privacy_ib.setSelected(true);
        useragreement_ib.setSelected(true);

    }

    @Override
    protected void initData() {
        // This assumes arguments were set, as newInstance does. The same bundle is changed and
        // passed on to the next fragment when a screen is switched.
        mBundle = getArguments();
        String name = mBundle.getString("login_name");
        if (!TextUtils.isEmpty(name)) {
            email.setText(name);
        }
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        regist.setOnClickListener(this);
        show.setOnClickListener(this);
        // Agreement state is kept as the ImageButton's selected flag, not a checkbox. Each tap
        // flips it, and doCheckAgreementStatus reads it.
        privacy_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacy_ib.isSelected()) {
                    privacy_ib.setSelected(false);
                } else
                    privacy_ib.setSelected(true);
            }
        });
        useragreement_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useragreement_ib.isSelected()) {
                    useragreement_ib.setSelected(false);
                } else
                    useragreement_ib.setSelected(true);
            }
        });

        privacy_tv.setText(new PDSpannableString(privacy_tips, privacy_hint, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDLog.d("玩家点击隐私说明");
                openweb("privacy");
            }
        }));
        // Without LinkMovementMethod, clickable spans in a TextView do not get touch events, so
        // the link would do nothing.
        privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());
        useragreement_tv.setText(new PDSpannableString(agreement_tips,agreement_hint,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                PDLog.d("玩家同意说明");
                openweb("agreement");
            }
        }));
        useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens at most one web view per second. For example, two taps 300 ms apart open one page,
     * because canShowWeb stays false until the delayed reset runs on the main looper.
     */
    private void openweb(String url) {
        if (canShowWeb) {
            UserDefinedWebviewBaseImpl impl = new UserDefinedWebviewBaseImpl(mActivity, url, "");
            PDUCPaymentActivity.CreateWebView(mActivity, impl);
            canShowWeb = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    canShowWeb = true;
                }
            }, 1000);
        }
    }

    // 增加静态工厂方法，方便创建本类对象
    public static PDSDKRegisterByEmailFragment newInstance(Bundle bundle) {
        // The bundle becomes the fragment's arguments and is read back in initData. The dialog
        // style is resolved by resource name.
        PDSDKRegisterByEmailFragment fragment = new PDSDKRegisterByEmailFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * 添加得监听和管理
     */
    @Override
    public void onClick(View v) {
        // IDs are resolved by name on each click. initEvent registers this listener only for the
        // back, register and show-password views.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist_back")) {
            doBack();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist")) {
            // Clearing the code here means the main button always submits without a verification
            // code. Only the code dialog's button supplies one.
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
     * Each call creates a new Timer whose single task clears isNetwork after MyTimer.getTimer()
     * milliseconds, on the timer's own thread.
     */
    public void startTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, MyTimer.getTimer());
    }


    private void safeClickSendEmail() {
        // The agreement check runs first, so an unselected toggle always shows its toast. When
        // both are selected but a request is still throttled, the click is ignored without any
        // message.
        if (doCheckAgreementStatus() && isNetwork == false) {
            isNetwork = true;
            startTimer();
            // This catches only exceptions thrown while building and sending the request, not
            // errors reported later through the listener callbacks.
            try {
                doSendEmail();
            } catch (Exception e) {
                PDLog.e("网络请求异常");
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
            }
        }
    }

    private void doSendEmail() {
        // The values are captured at submit time. The success callback forwards them, and the code
        // dialog's label shows mStrEmail.
        mStrEmail = email.getText().toString();
        mStrPassword = pwd.getText().toString();

        // Checks run in order: email, then password, then code. The first one that fails shows a
        // message, and no request is sent.
        if (!PDStringUtils.isRegisterEmail(mStrEmail)) {
            PDLog.e("邮箱格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
        } else if (!PDStringUtils.isPassword(mStrPassword)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_Password"));
        } else if (!PDStringUtils.isEmailCode(mVerifyCode)) {
            PDLog.e("邮箱验证码格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
        } else {
            // 显示进度条
            PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
            // The progress HUD shown just above is hidden in both onSuccess and onFailed.
            PDRegisterRequest.PDRegistByEmailAndSendEmailNew(mActivity, mStrEmail, mStrPassword, mVerifyCode, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int errorcode, HttpMoudleBase result) {
                    PDLog.i("RegistByEmailAndSendEmail onSuccess");

                    //隐藏loading窗口
                    PDProgressHelper.getInstance().hideHud();
                    // 傳遞資料進下個頁面
                    mBundle.putInt("content_type", 1006);
                    // Passes the just-registered credentials to PDSDKAutoLoginFragment through the
                    // shared bundle, together with content_type 1006.
                    mBundle.putString("login_name", mStrEmail);
                    mBundle.putString("login_password", mStrPassword);

                    // The cast needs the host to be a PDSDKMainActivity, otherwise it throws
                    // ClassCastException.
                    PDSDKMainActivity mainActivity = (PDSDKMainActivity) mActivity;
                    mainActivity.changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
                    /// 关闭注册窗口
                    if (mEmailCodeDialog != null && mEmailCodeDialog.isShowing()) {
                        mEmailCodeDialog.dismiss();
                    }
                }

                @Override
                public void onFailed(int errorcode, String msg, Object data) {
                    //隐藏loading窗口
                    PDProgressHelper.getInstance().hideHud();
                    PDLog.e("RegistByEmailAndSendEmail failed " + errorcode + " " + msg);
                    // Only this error code leads to the verification step. Other failures are just
                    // logged after the HUD is hidden.
                    if (errorcode == 10111207) {
                        showGetEmailCodeDialog(mActivity);
                    }
                }
            });
        }
    }

    /**
     * Builds the dialog once and reuses it. Views, listeners and the countdown binding are set up
     * only on first creation, while the email label is refreshed on every call.
     */
    private void showGetEmailCodeDialog(final Activity activity) {
        if (mEmailCodeDialog == null) {
            mEmailCodeDialog = new Dialog(activity);
            mEmailCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mEmailCodeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            //Dialog样式 样式：注册第二步，验证码创建　
            final View view = View.inflate(activity, ResourcesUtil.getLayout("pd_sdk_dialog_input_email_code", activity), null);
            // A touch outside the dialog does not close it. It is closed by its back image, by a
            // successful registration, or by the system back key.
            mEmailCodeDialog.setCanceledOnTouchOutside(false);
            mEmailCodeDialog.setContentView(view);
            final int width = activity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
            final int height = activity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
            mEmailCodeDialog.getWindow().setLayout(width, height);

            dialogRegisterButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_dialog"));
            dialogGetCodeButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_diaolog_user_getcode_dialog"));
            email_code_input = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_code_dialog"));
            btnImageBack = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
            userMailInput = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_data"));

            // The countdown takes over the get-code button, and its end text is the "get code
            // again" string.
            mCountTime.setPdView(dialogGetCodeButton);
            mCountTime.setEndText(activity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));


            dialogRegisterButton.setOnClickListener(mOnClickListener);
            dialogGetCodeButton.setOnClickListener(mOnClickListener);
            btnImageBack.setOnClickListener(mOnClickListener);

            // Runs on every show, not just the first, so each reopening of the dialog sends a new
            // code request.
            mEmailCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    doGetVerifyCode();
                }
            });
        }
        userMailInput.setText(activity.getString(ResourcesUtil.getString("pd_sdk_Dialog_Regist_Email_msg_email")) + ":" + mStrEmail);
        mEmailCodeDialog.show();
    }

    /**
     * Handles clicks from the code dialog. Its register button copies the typed code into
     * mVerifyCode and goes through the same throttled submit path as the main button.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view.getId() == ResourcesUtil.getId("pd_sdk_diaolog_user_getcode_dialog")) {
                doGetVerifyCode();
            } else if (view.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist_dialog")) {
                mVerifyCode = email_code_input.getText().toString();
                safeClickSendEmail();
            } else if (view.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
                // dismiss 邮箱验证码填写框
                if (mEmailCodeDialog != null)
                    mEmailCodeDialog.dismiss();
            }
        }
    };

    /**
     * Starts at -1 and becomes 0 once a code request is made. onActivityResult then retries
     * doGetVerifyCode instead of only hiding the HUD.
     */
    private int requestLocation = -1;

    /**
     * Both start empty and are set in onActivityResult. They are attached to every later code
     * request.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    private void doGetVerifyCode() {
        // The email is read again from the main form, not from the code dialog, so the code goes
        // to whatever is in the email field now.
        mStrEmail = email.getText().toString();
        if (!PDStringUtils.isRegisterEmail(mStrEmail)) {
            PDLog.e("邮箱格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
            return;
        }
        requestLocation = 0;
        PDRegistRequestBean mRegistRequestBean = new PDRegistRequestBean();
        mRegistRequestBean.setVertifyTicket(vertifyTicket);
        mRegistRequestBean.setVertifyRand(vertifyRand);
        mRegistRequestBean.setData(mStrEmail);
        PDRegisterRequest.PDGetRegistByEmailCode(mActivity, mRegistRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
                // The countdown starts as soon as the request begins, not when it succeeds.
                mCountTime.start();
            }

            @Override
            public void onSuccess(int errorcode, HttpMoudleBase result) {
                PDLog.i("GetRegistByEmailCode onSuccess");
            }

            @Override
            public void onFailed(int errorcode, String msg, Object data) {
                PDLog.e("GetRegistByEmailCode failed " + errorcode + " " + msg);
                // A failure ends the countdown early so the button can be used again. The
                // exceptions are 10115106, where the countdown keeps running, and the case where
                // onDestroy has already cleared it.
                if (errorcode != 10115106 && mCountTime != null) {
                    mCountTime.onFinish();
                }
            }
        });
    }

    private void dorRegisterByPhone() {
        // Both screen switches mark the bundle with content_type 1007 before handing it to the
        // host activity.
        mBundle.putInt("content_type", 1007);
        PDSDKMainActivity mainActivity = (PDSDKMainActivity) mActivity;
        mainActivity.changeDialogFragment("PDSDKRegisterByPhoneFragment", mBundle);
    }

    private void doLoginByAccount() {
        mBundle.putInt("content_type", 1007);
        PDSDKMainActivity mainActivity = (PDSDKMainActivity) mActivity;
        mainActivity.changeDialogFragment("PDSDKLoginFragment", mBundle);
    }

    private void doChangePasswordShowStatus() {
        boolean tag = show.isChecked();
        // Checked shows the password as plain text, and unchecked masks it again.
        if (tag) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void docheckAgreement() {
    }

    private boolean doCheckAgreementStatus() {
        // Both the privacy and the user agreement toggles must be selected. If either is not, a
        // short toast is shown and false is returned.
        if (privacy_ib.isSelected() && useragreement_ib.isSelected()) {
            PDLog.d("玩家勾选了协议");
            return true;
        }
        Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"), Toast.LENGTH_SHORT).show();
        return false;
    }


    private void doShowAgreement() {
        Intent intent = new Intent();
        // Opens the agreement URL in an external viewer through a VIEW intent. startActivity
        // throws ActivityNotFoundException if no app can handle it.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10861 together with result code 10861 takes the verification values.
        // Any other result for this request only hides the HUD.
        if (requestCode == 10861) {
            try {
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // Retries the code request with the new ticket and rand once doGetVerifyCode
                    // has set requestLocation to 0. Otherwise it just hides the HUD.
                    if (requestLocation == 0) {//发送验证码
                        doGetVerifyCode();
                    } else
                        PDProgressHelper.getInstance().hideHud();
                } else
                    PDProgressHelper.getInstance().hideHud();
            } catch (Exception e) {
                // Exceptions are only printed, for example a NullPointerException when the result
                // carries no data intent.
                e.printStackTrace();
            }
        }
    }
}
