/*
 * Runs a password-recovery dialog in which the user enters a phone number or email, requests a
 * verification code, and sets a new password entered twice. The view is built in the order
 * initView, initData, initEvent, and one onClick method routes every button and checkbox tap by
 * view id. The code request starts a countdown on the code button and carries the verification
 * ticket and rand last received in onActivityResult. After a successful reset, the arguments
 * bundle is filled with the new credentials and handed to the host activity to open the auto-login
 * dialog.
 */
package com.obvanix.pd.UI.as.Account;

import android.app.Activity;
import android.content.Intent;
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

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRetrieveRequestBean;
import com.obvanix.pd.httpResquest.PDRetrieveRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDCountTime;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses itself as the click listener for all five controls, so each new clickable view also needs
 * an id branch in onClick.
 */
public class PDSDKRetrievePasswordFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Captured in onAttach and used as the Context for resources, toasts and requests, and as the
     * host that is cast in doChangePassword.
     */
    private Activity mActivity;

    /**
     * Drives the countdown on the get-code button; onDestroy sets it to null, which is why the
     * failure callback checks it.
     */
    private PDCountTime mCountTime = new PDCountTime(60100, 1000);

    /**
     * Holds the same Bundle object as the fragment arguments, so values put here, including the
     * ones added on success, are forwarded to the next fragment.
     */
    private Bundle mBundle;
    /**
     * 上一页面
     */
    private ImageView back;
    /**
     * 手机或邮箱
     */
    private EditText account;
    /**
     * 验证码
     */
    private EditText code;
    /**
     * 新密码
     */
    private EditText pwd;
    /**
     * 重复新密码
     */
    private EditText repwd;
    /**
     * 获取验证码
     */
    private Button getCode;
    /**
     * 提交
     */
    private Button commit;
    /**
     * 显示密码
     */
    private CheckBox pwd_show;

    private CheckBox repwd_show;

    /**
     * Set on each commit tap and cleared later on a Timer thread, not the UI thread; while it is
     * true, further commit taps only show a "connecting" toast.
     */
    private boolean isNetwork = false;

    private String StrAccount;
    private String mStrCode;
    private String mStrPwd;

    /**
     * Becomes 0 once a code request has been made, so a later verification result re-sends that
     * request; it is never reset after that.
     */
    private int requestLocation = -1;
    /**
     * Start out empty and are filled from the verification activity result, then sent with the
     * next code request.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    @Override
    public void onDestroy() {
        // Drops view and string references once the fragment is destroyed, so late network
        // callbacks must not assume they are still set.
        super.onDestroy();
        back = null;
        account = null;
        code = null;
        pwd = null;
        getCode = null;
        commit = null;
        pwd_show = null;
        mCountTime = null;
        StrAccount = null;
        mStrCode = null;
        mStrPwd = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Looks up the layout by name at runtime, so a resource missing from the layout or id
        // tables fails here and in initView.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_retrieve_pwd", mActivity), container, false);
        // initView has to run first because initData and initEvent dereference the views it looks
        // up.
        this.initView(view);
        this.initData();
        this.initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the fixed dialog size from dimension resources on every resume; getDialog() is
        // assumed non-null, which holds while the fragment is shown as a dialog.
        int width = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        this.getDialog().getWindow().setLayout(width, height);
    }


    @Override
    protected void initView(View view) {

        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_back"));
        account = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_account"));
        code = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_code"));
        pwd = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_pwd"));
        repwd = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_repwd"));
        getCode = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_getcode"));
        commit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_commit"));
        pwd_show = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd"));
        repwd_show = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_show_repwd"));
    }

    @Override
    protected void initEvent() {
        this.back.setOnClickListener(this);
        this.getCode.setOnClickListener(this);
        this.commit.setOnClickListener(this);
        this.pwd_show.setOnClickListener(this);
        this.repwd_show.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // Requires non-null arguments, as newInstance supplies; a null bundle would throw on the
        // putInt below.
        mBundle = getArguments();
        mCountTime.setPdView(this.getCode);
        mCountTime.setEndText(mActivity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));
        mBundle.putInt("content_type", 1008);

        String loginName = mBundle.getString("login_name");
        // Pre-fills the account field only when the incoming login name is an email; a
        // phone-number login name leaves the field empty.
        if (PDStringUtils.isEmail(loginName)) {
            this.account.setText(loginName);
        }
    }

    @Override
    public void onClick(View v) {
        // Separate if statements rather than else-if, but each view has a distinct id, so at most
        // one branch runs per tap.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_back")) {
            this.doBack();
        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_getcode")) {
            this.doGetPhoneCode();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd")) {
            this.doShowPassword();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_show_repwd")) {
            this.doShowRePassword();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_commit")) {

            if (!isNetwork) {
                // 防止重复提交，定时后解除
                isNetwork = true;
                // The guard and its timer are armed before validation, so even a
                // mismatched-password tap blocks resubmission until the timer fires.
                this.startTimer();
                try {
                    if (isPasswordRight()) {
                        this.doChangePassword();
                    } else {
                        PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_password_not_same")));
                    }
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                    PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }
            } else if (isNetwork) {
                // toast提示
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_toast_network_connecting")));
            }
        }
    }

    /**
     * Creates a new java.util.Timer on each call and schedules one reset of isNetwork after the
     * delay from MyTimer.getTimer().
     */
    public void startTimer() {
        TimerTask task = new TimerTask() {
            public void run() {
                isNetwork = false;
            }
        };
        Timer timer = new Timer();
        long delay = MyTimer.getTimer();
        timer.schedule(task, delay);
    }

    private boolean isPasswordRight() {
        // Compares the two fields exactly, so two empty fields count as matching; the emptiness
        // and format check happens later in doChangePassword.
        if (this.pwd.getText().toString().equals(this.repwd.getText().toString())) {
            return true;
        }
        return false;
    }

    private void doShowPassword() {
        if (this.pwd_show.isChecked()) {
            // When checked, HideReturnsTransformationMethod shows the password as plain text; when
            // unchecked, PasswordTransformationMethod masks it again.
            pwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
    }

    private void doShowRePassword() {
        if (this.repwd_show.isChecked()) {
            repwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            repwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
    }

    private void doBack() {
        dismiss();
    }

    public static PDSDKRetrievePasswordFragment newInstance(Bundle args) {
        PDSDKRetrievePasswordFragment fragment = new PDSDKRetrievePasswordFragment();
        fragment.setArguments(args);
        // Style 0 is DialogFragment.STYLE_NORMAL; the theme is resolved by name through
        // ResourcesUtil.
        fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * 获取验证码
     */
    private void doGetPhoneCode() {
        StrAccount = this.account.getText().toString();

        // Accepts the account only if it passes the mobile-number or email check; otherwise it
        // logs, shows an account-format toast and returns before any request.
        if (PDStringUtils.isMobileNO(StrAccount) || PDStringUtils.isEmail(StrAccount)) {

        } else {
            PDLog.e("帐号格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
            return;
        }

        if (PDStringUtils.isMobileNO(StrAccount) || PDStringUtils.isEmail(StrAccount)) {

            // Records that a code request was made, so a successful verification result in
            // onActivityResult calls this method again with the new ticket and rand.
            requestLocation = 0;
            PDRetrieveRequestBean bean = new PDRetrieveRequestBean();
            bean.setVertifyTicket(vertifyTicket);
            bean.setVertifyRand(vertifyRand);
            bean.setData(StrAccount);
            PDRetrieveRequest.PDRetrieveGetCode(mActivity, bean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {
                    // The countdown starts when the request starts, not on success, so the button
                    // is occupied even if delivery later fails.
                    mCountTime.start();
                }

                @Override
                public void onSuccess(int requestType, HttpMoudleBase baseModule) {
                    PDLog.i("RetrieveGetCode onSuccess");
                }

                @Override
                public void onFailed(int statusCode, String url, Object tag) {
                    PDLog.e("RetrieveGetCode failed " + statusCode + " " + url);
                    if (mCountTime != null) {
                        // Ends the countdown early on failure so the user can request a code again
                        // without waiting out the full timer.
                        mCountTime.onFinish();
                    }
                }
            });
        }
    }


    /**
     * 修改密码
     */
    private void doChangePassword() {
        StrAccount = this.account.getText().toString();
        mStrCode = this.code.getText().toString();
        mStrPwd = this.pwd.getText().toString();

        // Checks run in order (account, code, password), and the first failure shows its own toast
        // and returns, so no progress HUD is shown for invalid input.
        if (PDStringUtils.isMobileNO(StrAccount) || PDStringUtils.isEmail(StrAccount)) {

        } else {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
            return;
        }
        if (PDStringUtils.isPhoenCode(mStrCode)) {

        } else {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_phonecode_str")));
            return;
        }

        if (PDStringUtils.isPassword(mStrPwd)) {

        } else {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return;
        }

        // Every path after this point hides the HUD again in onSuccess or onFailed.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_changepasswording")));

        PDRetrieveRequest.PDRetrieve(mActivity, StrAccount, mStrCode, mStrPwd, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestType, HttpMoudleBase baseModule) {
                PDLog.i("Retrieve onSuccess");
                // 隐藏进度条
                PDProgressHelper.getInstance().hideHud();
                // 跳转,并登录
                mBundle.putInt("content_type", 1008);
                // Passes the account and plain new password to the next fragment through the
                // shared arguments bundle, which PDSDKAutoLoginFragment receives.
                mBundle.putString("login_name", StrAccount);
                mBundle.putString("login_password", mStrPwd);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
            }

            @Override
            public void onFailed(int statusCode, String url, Object tag) {
                PDLog.e("Retrieve failed " + statusCode + " " + url);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when both the request code and the result code are 10861; any other result on
        // that request just hides the HUD.
        if (requestCode == 10861) {
            try {
                if (resultCode == 10861) {
                    // A null Intent would throw here; the catch below only prints the stack trace,
                    // so the HUD stays visible in that case.
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // 验证通过
                    if (requestLocation == 0) {
                        this.doGetPhoneCode();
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
