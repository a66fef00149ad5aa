/*
 * Runs a dialog for resetting a password: the user requests a code for a phone number or email,
 * then submits the account, code and new password, and on success switches to auto-login with the
 * new credentials. onClick dispatches taps to the handlers, and commit is throttled by an
 * isNetwork flag that a one-shot Timer clears. Code requests carry a ticket and rand pair. These
 * values arrive in onActivityResult, which re-sends the code request when requestLocation shows
 * that request came last.
 */
package com.obvanix.pd.UI.Account;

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

public class PDSDKRetrievePasswordFragment extends
        BaseDialogFragment implements View.OnClickListener {

    private ImageView back;
    private EditText account;
    private EditText code;
    private EditText pwd;
    private Button getCode;
    private Button commit;
    private CheckBox show;
    private Activity mActivity;
    /**
     * Filled from the input fields when a request is built; on success the account and new
     * password are copied into mBundle for auto-login.
     */
    private String StrAccount;
    private String mStrCode;
    private String mStrPwd;

    /**
     * The bundle from newInstance; initData writes to it at once, so arguments must have been
     * supplied.
     */
    private Bundle mBundle;
    /**
     * Built with 60100 and 1000, bound to the get-code button in initData, and started when the
     * code request starts.
     */
    private PDCountTime mCountTime = new PDCountTime(60100L, 1000L);
    private boolean isNetwork = false;

    /**
     * Set to 0 by doGetPhoneCode; onActivityResult re-sends the code request only for that value
     * and otherwise just hides the HUD.
     */
    private int requestLocation = -1;
    /**
     * Sent with every code request; they are replaced only when onActivityResult receives a
     * matching verification result.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    /**
     * The counter is cleared here, so the code request's failure callback checks it for null
     * before use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        back = null;
        account = null;
        code = null;
        pwd = null;
        getCode = null;
        commit = null;
        show = null;
        mCountTime = null;
        StrAccount = null;
        mStrCode = null;
        mStrPwd = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * initView runs first, because initData and initEvent read the view fields it assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = (View) inflater.inflate(ResourcesUtil
                .getLayout( "pd_sdk_dialog_user_retrieve_pwd",mActivity), container,
                false);
        initView(v);
        initData();
        initEvent();
        return v;
    }

    /**
     * Sizes the dialog window from the shared dimension resources each time it resumes.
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
        back = (ImageView) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_back"));
        account = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_account"));
        code = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_code"));
        pwd = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_pwd"));
        getCode =
                (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_getcode"));
        commit =
                (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_commit"));
        show =
                (CheckBox) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd"));
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        commit.setOnClickListener(this);
        show.setOnClickListener(this);
    }

    /**
     * Tags the bundle with content_type 1008 up front. A passed login_name is copied into the
     * account field only if it is an email, so a phone-number login name is not prefilled.
     */
    @Override
    protected void initData() {
        mBundle = this.getArguments();
        mCountTime.setPdView(getCode);
        mCountTime.setEndText(mActivity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));
        mBundle.putInt("content_type", 1008);
        String loginName = mBundle.getString("login_name");
        if(PDStringUtils.isEmail(loginName)){
            account.setText(loginName);
        }
    }

    /**
     * Ids are tested one after another. Only commit is throttled, and no action here depends on an
     * agreement checkbox.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_back")) {
            doBack();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_getcode")) {
            doGetPhoneCode();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd")) {
            doShowPassword();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_commit")) {
            // A first tap sets the flag and schedules its reset before validating, so even input
            // that fails validation blocks commits until the timer fires.
            if (isNetwork == false) {
                isNetwork = true;
                startTimer();
                try {
                    doChangePassword();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                    PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }
            } else if (isNetwork == true) {
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_toast_network_connecting")));
            }
        }
    }

    // Releases the request guard after the configured delay
    public void startTimer() {
        // A fresh Timer for each commit runs this once after MyTimer.getTimer() milliseconds, on
        // its own thread.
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
     * A ticked box reveals the password as plain text; an unticked box masks it.
     */
    private void doShowPassword() {
        if (show.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
    }

    private void doBack() {
        dismiss();
    }

    /**
     * Attaches the caller's bundle as arguments and applies the SDK dialog style.
     */
    public static PDSDKRetrievePasswordFragment newInstance(Bundle b) {
        PDSDKRetrievePasswordFragment c = new PDSDKRetrievePasswordFragment();
        c.setArguments(b);
        c.setStyle(BaseDialogFragment.STYLE_NORMAL,
                ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return c;
    }

    /**
     * Accepts either a phone number or an email. Anything else shows the account error and returns
     * before requestLocation changes.
     */
    private void doGetPhoneCode() {
        StrAccount = account.getText().toString();
        if (!PDStringUtils.isMobileNO(StrAccount) && !PDStringUtils.isEmail(StrAccount)) {
            PDLog.e("帐号格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
            return;
        }

        if (PDStringUtils.isMobileNO(StrAccount) || PDStringUtils.isEmail(StrAccount)) {
            // Recorded before sending, so a verification result that arrives later knows that this
            // request should be repeated.
            requestLocation = 0;
                // A new bean is built on each call, so a retry from onActivityResult carries the
                // ticket and rand it has just stored.
                PDRetrieveRequestBean bean = new PDRetrieveRequestBean();
                bean.setVertifyTicket(vertifyTicket);
                bean.setVertifyRand(vertifyRand);
                bean.setData(StrAccount);
        		PDRetrieveRequest.PDRetrieveGetCode(mActivity,
                    bean,
                    new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                        @Override
                        public void onStart() {
                            // The countdown starts with the request, so onFailed has to end it.
                            mCountTime.start();
                        }

                        @Override
                        public void onSuccess(int statusCode, HttpMoudleBase result) {
                            PDLog.i("RetrieveGetCode onSuccess");
                        }

                        @Override
                        public void onFailed(int statusCode, String content, Object error) {
                            PDLog.e("RetrieveGetCode failed " + statusCode + " "
                                    + content);
                            // onFinish ends the countdown early so the user can ask again; the
                            // guard covers a callback after onDestroy.
                            if (mCountTime != null) {
                                mCountTime.onFinish();
                            }
                        }
                    });
        }
    }



    /**
     * Validates the account, then the code, then the password, returning at the first error before
     * the HUD is shown or any request is sent.
     */
    private void doChangePassword() {
        StrAccount = account.getText().toString();
        mStrCode = code.getText().toString();
        mStrPwd = pwd.getText().toString();
        if (!PDStringUtils.isMobileNO(StrAccount) && !PDStringUtils.isEmail(StrAccount)) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
            return;
        }
        if (!PDStringUtils.isPhoenCode(mStrCode)) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_phonecode_str")));
            return;
        }
        if (!PDStringUtils.isPassword(mStrPwd)) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return;
        }
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_changepasswording")));
        PDRetrieveRequest.PDRetrieve(mActivity,
                StrAccount,
                mStrCode,
                mStrPwd,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

                    @Override
                    public void onStart() {
					}

                    // Hides the HUD, writes content_type 1008 and the new credentials into
                    // mBundle, and asks the host PDSDKMainActivity to switch to auto-login; this
                    // dialog is not dismissed here.
                    @Override
                    public void onSuccess(int statusCode, HttpMoudleBase result) {
                        PDLog.i("Retrieve onSuccess");
                        PDProgressHelper.getInstance().hideHud();
                        mBundle.putInt("content_type",
                                1008);
                        mBundle.putString("login_name",
                                StrAccount);
                        mBundle.putString("login_password",
                                mStrPwd);
                        ((PDSDKMainActivity) (mActivity)).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
                    }

                    // Only logs the status and content and hides the HUD; no message is shown to
                    // the user.
                    @Override
                    public void onFailed(int statusCode, String content, Object error) {
                        PDLog.e("Retrieve failed " + statusCode + " "
                                + content);
                        PDProgressHelper.getInstance().hideHud();
                    }
                });
    }

    /**
     * Handles only the request code 0x2A6D. A result code of the same value delivers the ticket
     * and rand extras, and any other result code just hides the HUD.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the verification step; retries the code request with the returned ticket
        if (requestCode == 0x2A6D) {
            try {
                if (resultCode == 0x2A6D) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // requestLocation is still 0 after any code request, so a valid result
                    // re-sends the code request with the new ticket.
                    if (requestLocation == 0) {
                        doGetPhoneCode();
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
