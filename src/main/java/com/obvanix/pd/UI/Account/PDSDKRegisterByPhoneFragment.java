/*
 * Runs a dialog for signing up with a phone number: the user requests a verification code, then
 * submits phone, code and password, and on success hands the phone and password to the auto-login
 * screen. onCreateView wires the views, and onClick routes each tap to a do* handler. Most
 * handlers are gated by the agreement checkbox. The isNetwork flag, set on submit and cleared by a
 * one-shot Timer, drops repeat submits within the delay. The argument bundle from newInstance is
 * reused as the arguments for whichever fragment the host activity switches to next.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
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

public class PDSDKRegisterByPhoneFragment extends
        BaseDialogFragment implements View.OnClickListener {

    /**
     * Filled from the input fields at request time; doRegister later copies the phone and password
     * into the bundle for the auto-login screen.
     */
    private String mStrPhone;
    private String mStrCode;
    private String mStrPassword;
    /**
     * The same bundle passed to newInstance, mutated and forwarded on every screen switch; it must
     * be non-null because put calls run on it without a check.
     */
    private Bundle bundle;
    private Activity mActivity;
    /**
     * Built with 60100 and 1000; initData binds it to the get-code button, and the code request's
     * onStart starts it.
     */
    private PDCountTime mCountTime = new PDCountTime(60100L, 1000L);
    private Button exitAcconut;
    /**
     * Set on a register tap and cleared only by startTimer's task, so taps in between are ignored
     * without any message.
     */
    private boolean isNetwork = false;

    private ImageView back;
    private EditText phone;
    private EditText code;
    private EditText pwd;
    private CheckBox showPwd;
    private Button getCode;
    private Button URL;
    private Button regist;
    private Button emailRegist;
    //勾选按钮
    private CheckBox agreement;

    /**
     * Clears the view, counter and input references; the code request's failure callback checks
     * mCountTime for null because it can arrive after this runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        back = null;
        phone = null;
        code = null;
        pwd = null;
        getCode = null;
        URL = null;
        regist = null;
        emailRegist = null;
        exitAcconut = null;
        showPwd = null;
        agreement = null;
        mCountTime = null;
        mStrPhone = null;
        mStrCode = null;
        mStrPassword = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * initView must run first, because initData and initEvent both use the view fields it assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = (View) inflater.inflate(ResourcesUtil
                .getLayout("pd_sdk_dialog_user_register_phone",mActivity), container,
                false);
        initView(v);
        initData();
        initEvent();
        return v;
    }

    /**
     * Sizes the dialog window from two dimension resources on each resume; getDialog must be
     * non-null here.
     */
    @Override
    public void onResume() {
        super.onResume();
        int width =
                this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height =
                this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        this.getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View v) {
        back = (ImageView) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_back"));
        phone = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_phone"));
        code = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_code"));
        pwd = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_pwd"));
        getCode =
                (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_diaolog_user_getcode"));
        URL =
                (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_agreementUrl"));
        regist = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist"));
        emailRegist =
                (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_emailregist"));
        exitAcconut =
                (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_login_existed_account"));
        showPwd =
                (CheckBox) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        agreement =
                (CheckBox) v.findViewById(ResourcesUtil.getId("pd_sdk_user_ConfirmAgreement"));
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        URL.setOnClickListener(this);
        regist.setOnClickListener(this);
        emailRegist.setOnClickListener(this);
        showPwd.setOnClickListener(this);
        agreement.setOnClickListener(this);
        exitAcconut.setOnClickListener(this);
    }

    /**
     * The agreement box starts checked, so gated actions work until the user unticks it.
     */
    @Override
    protected void initData() {
        bundle = this.getArguments();
        mCountTime.setPdView(getCode);
        mCountTime.setEndText(mActivity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));
        agreement.setChecked(true);
    }

    /**
     * Each branch compares the clicked id independently. Get-code, show-password and register
     * require the agreement box to be ticked, while back, the agreement link, email sign-up and
     * existing-account login do not.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_regist_back")) {
            doBack();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_diaolog_user_getcode")) {
            if (doCheckAgreementStatus()) {
                doGetCode();
            }
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd")) {
            if (doCheckAgreementStatus()) {
                doChangePasswordShowStatus();
            }
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_ConfirmAgreement")) {
            docheckAgreement();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_agreementUrl")) {
            doShowAgreement();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_regist")) {
            if (doCheckAgreementStatus()) {
                // The flag is set before doRegister runs, so it stays set for the full delay even
                // when validation rejects the input and no request is sent.
                if (!isNetwork) {
                    isNetwork = true;
                    startTimer();
                    try {
                        doRegister();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                        PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                    }
                }
            }
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_login_existed_account")) {
            doLoginByAccount();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_emailregist")) {
            doRegisterByEMail();
        }
    }

    // Releases the request guard after the configured delay
    public void startTimer() {
        // Each call creates a new Timer that runs the task once after MyTimer.getTimer()
        // milliseconds, on the Timer's own thread rather than the UI thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, MyTimer.getTimer());
    }

    /**
     * Stores the caller's bundle as the arguments and applies the SDK dialog style before the
     * fragment is shown.
     */
    public static PDSDKRegisterByPhoneFragment newInstance(Bundle b) {
        PDSDKRegisterByPhoneFragment c = new PDSDKRegisterByPhoneFragment();
        c.setArguments(b);
        c.setStyle(BaseDialogFragment.STYLE_NORMAL,
                ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return c;
    }

    private void doBack() {
        dismiss();
    }

    /**
     * Marks the bundle with content_type 1006 and asks the host, which must be a PDSDKMainActivity
     * or the cast throws, to switch to the email sign-up fragment by name.
     */
    private void doRegisterByEMail() {
        bundle.putInt("content_type", 1006);
        ((PDSDKMainActivity) (mActivity)).changeDialogFragment("PDSDKRegisterByEmailFragment", bundle);
    }

    private void doLoginByAccount() {
        bundle.putInt("content_type", 1006);
        ((PDSDKMainActivity) (mActivity)).changeDialogFragment("PDSDKLoginFragment", bundle);
    }

    /**
     * A ticked box shows the password as plain text, and an unticked box masks it again.
     */
    private void doChangePasswordShowStatus() {
        if (showPwd.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
    }

    /**
     * Checks the phone, then the code, then the password. The first check that fails shows its
     * message and returns before the progress HUD appears or any request is sent.
     */
    private void doRegister() {
        mStrPhone = phone.getText().toString();
        mStrCode = code.getText().toString();
        mStrPassword = pwd.getText().toString();
        if (!PDStringUtils.isMobileNO(mStrPhone)) {
            PDLog.e("手机格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_phone_str")));
            return;
        }
        if (!PDStringUtils.isPhoenCode(mStrCode)) {
            PDLog.e("手机验证码格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_phonecode_str")));
            return;
        }
        if (!PDStringUtils.isPassword(mStrPassword)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return;
        }
        // The HUD is hidden again in both onSuccess and onFailed, so every request that is sent
        // ends with the HUD dismissed.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        PDRegisterRequest.PDRegistByPhone(mActivity,
                mStrPhone,
                mStrCode,
                mStrPassword,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

                    @Override
                    public void onStart() {
					}

                    // Puts content_type 1006 and the submitted credentials into the bundle,
                    // switches to the auto-login fragment, and then dismisses this dialog.
                    @Override
                    public void onSuccess(int statusCode, HttpMoudleBase result) {
                        PDLog.i("RegistByPhone onSuccess");
                        PDProgressHelper.getInstance().hideHud();
                        bundle.putInt("content_type",
                                1006);
                        bundle.putString("login_name",
                                mStrPhone);
                        bundle.putString("login_password",
                                mStrPassword);
                        ((PDSDKMainActivity) (mActivity)).changeDialogFragment("PDSDKAutoLoginFragment", bundle);
                        dismiss();
                    }

                    @Override
                    public void onFailed(int statusCode, String content, Object error) {
                        PDLog.e("RegistByPhone failed " + statusCode + " "
                                + content);
                        PDProgressHelper.getInstance().hideHud();
                    }
                });
    }

    /**
     * Only the phone number is validated here; the code and password fields are read only at
     * submit time.
     */
    private void doGetCode() {
        mStrPhone = phone.getText().toString();
        if (!PDStringUtils.isMobileNO(mStrPhone)) {
            PDLog.e("手机号格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_phone_str")));
            return;
        }
        PDRegisterRequest.PDGetRegistByPhoneCode(mActivity,
                mStrPhone,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

                    // The countdown begins when the request starts rather than when it succeeds,
                    // so a failure must stop it again.
                    @Override
                    public void onStart() {
                        mCountTime.start();
                    }

                    @Override
                    public void onSuccess(int statusCode, HttpMoudleBase result) {
                        PDLog.i("GetRegistByPhoneCode onSuccess");
                    }

                    @Override
                    public void onFailed(int statusCode, String content, Object error) {
                        PDLog.e("GetRegistByPhoneCode failed " + statusCode + " "
                                + content);
                        // Ends the countdown early through onFinish so the button can be used
                        // again; the null check covers a failure that arrives after onDestroy.
                        if (mCountTime != null) {
                            mCountTime.onFinish();
                        }
                    }
                });
    }

    /**
     * Returns the checkbox state. When it is unticked, it also shows a toast asking the user to
     * confirm the agreement.
     */
    private boolean doCheckAgreementStatus() {
        if (agreement.isChecked()) {
            return true;
        } else {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_toast_please_confirm_agreement")));
            return false;
        }
	}

    /**
     * Opens PD_AGREEMENT_URL through a generic ACTION_VIEW intent, so the system picks the app
     * that handles the link.
     */
    private void doShowAgreement() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
        intent.setData(content_url);
        startActivity(intent);
    }

	/**
	 * Runs on each tap of the agreement box; its body is empty, so the checkbox's own checked
	 * state is all that doCheckAgreementStatus reads.
	 */
	private void docheckAgreement () {

	}


}
