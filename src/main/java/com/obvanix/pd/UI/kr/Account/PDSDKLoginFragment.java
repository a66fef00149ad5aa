/*
 * Shows an account-and-password login dialog inside PDSDKMainActivity and sends the login request.
 * The arguments bundle pre-fills the form by content_type and is then passed on, with keys
 * changed, to whichever fragment changeDialogFragment shows next. A login runs checkET, which
 * reads and checks the fields, then doLogin, which sends the request. On success DoLoginSuccess
 * parses the token and userid, reports the result, records the account and finishes the activity.
 * Some failure codes forward the typed credentials to activation or certification screens. An
 * isNetwork flag cleared by a timer drops repeated taps during a fixed delay.
 */
package com.obvanix.pd.UI.kr.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDLoginRequestBean;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own click listener for every control wired in initEvent, and handles the IME NEXT
 * and GO editor actions.
 */
public class PDSDKLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    private ImageView btnImageBack;
    private EditText edtUserName;
    private EditText edtPassword;
    private CheckBox ckbtnShowPwd;
    private Button btnRegist;
    private Button btnLogin;
    private Button btnForgetPwd;

    /**
     * Set from the bundle in initData, then overwritten from the edit texts by checkET before each
     * login; doLogin and DoLoginSuccess read these values.
     */
    private String mAccountStr;
    private String mPasswordStr;
    private Activity mActivity;
    /**
     * Holds the arguments bundle itself, not a copy, so keys written here reach the next fragment
     * that receives it.
     */
    private Bundle mBundle;
    private AlertDialog cercification_dialog;
    /**
     * Set true when a button or retry login is sent and set false by the TimerTask after
     * MyTimer.getTimer(); while it is true, further login taps are ignored.
     */
    private boolean isNetwork = false;

    private EditText id_et;
    private EditText name_et;
    private Button submit; // 提交
    private Button switcher;
    /**
     * Sent with every login request; only the two vertify fields change, and only in
     * onActivityResult.
     */
    private String id = "";
    private String idtype = "0";
    private String name = "";
    private String vertifyTicket = "";
    private String vertifyRand = "";
    private String type;

    @Override
    public void onDestroy() {
        super.onDestroy();
        btnImageBack = null;
        edtUserName = null;
        edtPassword = null;
        ckbtnShowPwd = null;
        btnRegist = null;
        btnLogin = null;
        btnForgetPwd = null;
        mAccountStr =null;
        type = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs first because initData writes into the edit texts and may hide the back
        // button.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog size is reapplied from dimension resources on each resume.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        btnImageBack = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
        edtUserName = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_username"));
        edtPassword = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_password"));
        ckbtnShowPwd = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_showpassword"));
        btnRegist = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_regist"));
        btnLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
        btnForgetPwd = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_forget_pwd"));
    }

    @Override
    protected void initEvent() {
        btnImageBack.setOnClickListener(this);
        ckbtnShowPwd.setOnClickListener(this);
        btnRegist.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnForgetPwd.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        int content_type = mBundle.getInt("content_type");
        switch (content_type) {
            case 1002:
                // All three recognised account_type values take login_name; any other value leaves
                // mAccountStr as it was.
                if (mBundle.getString("account_type").equals("acc_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                } else if (mBundle.getString("account_type").equals("gp_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                } else if (mBundle.getString("account_type").equals("fb_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                }
                break;

            case 1000:
                mBundle.putString("login_name", "");
                break;
            case 1007:
                mAccountStr = mBundle.getString("login_name");
                mPasswordStr = mBundle.getString("login_password");
                break;
            case 1009:
                mAccountStr = mBundle.getString("login_name");
                break;
            case 1011:
            case 1003:
                mBundle.putString("login_name", "");
                break;
            case 1013:
                btnImageBack.setVisibility(View.GONE);
                break;

        }

        // Runs for every content_type, so a type that set nothing writes the current field values
        // back into the views.
        edtUserName.setText(mAccountStr);
        edtPassword.setText(mPasswordStr);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent evt) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                edtPassword.requestFocus();
                break;
            case EditorInfo.IME_ACTION_GO:
                // The GO action validates and calls doLogin directly, without setting isNetwork or
                // starting the timer as the login button does.
                type = "acc_acc_type";
                if (checkET())
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                        PDLog.e(e);
                    }
                break;
            default:

                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each id is resolved by name at click time and tested with separate ifs; one view id
        // matches at most one branch.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
            dismissAllowingStateLoss();
        }


        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
            type = "acc_acc_type";
            if (checkET()) {
                // The flag is set and the timer started before the request, so a second tap inside
                // the delay finds isNetwork true and does nothing.
                if (!isNetwork) {
                    isNetwork = true;
                    startTimer();
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e(e);
                        PDLog.e("网络请求异常");
                    }
                }
            }
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_regist")) {
            doRegist();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_forget_pwd")) {
            doForgetPassword();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_lookfor_account")) {
            doTemporaryLogin();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_showpassword")) {
            doChangeShowPassword();
        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_switch_user")) {
            doSwitchUser();
        }
    }

    private void doSwitchUser() {
        // An empty saved-account list goes to the main fragment; otherwise it goes to the spinner
        // login screen.
        if (PDDBManager.getInstance().getAcclist(5).size() == 0) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
        } else {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
        }

    }


    public void startTimer() {
        // The flag is cleared by elapsed time, not by the request finishing, so a slow response
        // can overlap a new attempt.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
            }
        };
        // Each call creates a new Timer that runs its single task once.
        Timer timer = new Timer();
        timer.schedule(timerTask, MyTimer.getTimer());
    }


    private boolean checkET() {
        mAccountStr = edtUserName.getText().toString().toLowerCase().trim();
        mPasswordStr = edtPassword.getText().toString();
        if (TextUtils.isEmpty(mAccountStr)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_account"));
            return false;
        } else if (PDStringUtils.isPassword(mPasswordStr)) {
            if (!NetWorkUtils.isNetworkConnected(mActivity)) {
                // 没有网络
                PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_connect_net"));
                return false;
            } else {
                return true;
            }
        } else {
            PDLog.e("密码格式错误");
            // Unlike the empty-account message, this text is first resolved through getString from
            // the resource id.
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return false;
        }

    }

    public static PDSDKLoginFragment newInstance(Bundle bundle) {
        PDSDKLoginFragment fragment = new PDSDKLoginFragment();
        // The caller's bundle object becomes the arguments, so changes made through mBundle show
        // up in that same object.
        Bundle args = bundle;
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    private void doChangeShowPassword() {
        // Checked shows the password as plain text, and unchecked masks it again.
        if (ckbtnShowPwd.isChecked()) {
            edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void doLogin() {
        // The progress HUD appears before the request; both onSuccess and onFailed hide it.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        PDLoginRequestBean pdLoginRequestBean = new PDLoginRequestBean();
        pdLoginRequestBean.setAccount(mAccountStr);
        pdLoginRequestBean.setPassword(mPasswordStr);
        pdLoginRequestBean.setIdno(id);
        pdLoginRequestBean.setIdtype(idtype);
        pdLoginRequestBean.setName(name);
        pdLoginRequestBean.setVertifyTicket(vertifyTicket);
        pdLoginRequestBean.setVertifyRand(vertifyRand);
        // Besides the credentials, the bean carries the identity fields and any verification
        // ticket and rand from onActivityResult.
        PDLoginRequest.PDLogin(null, mActivity, pdLoginRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int statusCode, HttpMoudleBase response) {
                PDLog.i("btnLogin success");
                PDProgressHelper.getInstance().hideHud();
                DoLoginSuccess(response.getData().toString());
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailed(int statusCode, String content, Object errorResponse) {
                PDLog.e("btnLogin failed  " + statusCode + " " + content);
                PDProgressHelper.getInstance().hideHud();
                // Two codes go to activation and two go to certification; any other code only
                // hides the HUD and leaves the form open for another try.
                switch (statusCode) {
                    case 10112110:
                    case 10112208:
                        String users_accountid;
                        // If the error response has no parsable accountid, the method returns and
                        // no screen change happens.
                        try {
                            JSONObject errorrespon = new JSONObject(errorResponse.toString());
                            users_accountid = errorrespon.getString("accountid");
                        } catch (Exception e) {
                            e.printStackTrace();
                            PDLog.e("解析激活用的accountid失败");
                            return;
                        }
                        mBundle.putString("accountid", users_accountid);
                        // content_type becomes 1001 and the typed credentials are stored, so the
                        // next fragment gets them through the shared bundle.
                        mBundle.putInt("content_type", 1001);
                        mBundle.putString("login_password", mPasswordStr);
                        mBundle.putString("login_name", mAccountStr);
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
                        break;

                    case 10112111:
                        mBundle.putInt("content_type", 1001);
                        mBundle.putString("login_password", mPasswordStr);
                        mBundle.putString("login_name", mAccountStr);
                        mBundle.putString("account_type", "acc_acc_type");
                        // The certification path casts errorResponse straight to JSONObject, while
                        // the activation path parses its string form.
                        JSONObject object = (JSONObject) errorResponse;
                        String certification_flag = BaseMethod.getCertificationFlag(object);
                        mBundle.putString("certification_flag", certification_flag);
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                        break;

                    case 10112209:
                        mBundle.putInt("content_type", 1001);
                        mBundle.putString("login_password", mPasswordStr);
                        mBundle.putString("login_name", mAccountStr);
                        mBundle.putString("account_type", "acc_acc_type");
                        JSONObject object1 = (JSONObject) errorResponse;
                        String certification_flag1 = BaseMethod.getCertificationFlag(object1);
                        mBundle.putString("certification_flag", certification_flag1);
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                        break;
                    default:
                        break;
                }

            }
        });

    }

    /**
     * token and userid must both be present in the data JSON; if either is missing, parsing throws
     * and the catch reports RESULT_CODE_FAIL with token "errorToken". The typed account serves as
     * both account_id and nickname. Success is reported before the account is stored.
     */
    private void DoLoginSuccess(String strdata) {
        try {
            JSONObject dataresponse = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            String token = dataresponse.getString("token");
            String userid = dataresponse.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            PDManager.getInstance().setmLoginBundle(bundle);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            // The account type is chosen in order: isCustom gives "cu_acc_type", then isEmail
            // gives "em_acc_type", and anything else gives "acc_acc_type". The same type goes to
            // the database and to bindPGS.
            if (PDStringUtils.isCustom(mAccountStr)) {
                try {
                    // Database errors are swallowed, so binding and finishing the activity still
                    // go ahead.
                    if (PDDBManager.getInstance() != null)
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "cu_acc_type");
                } catch (Exception e) {

                }
                PgsOperateUtil.getInstance().bindPGS(userid, token, mAccountStr, "cu_acc_type");
            } else if (PDStringUtils.isEmail(mAccountStr)) {
                try {
                    if (PDDBManager.getInstance() != null)
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "em_acc_type");
                } catch (Exception e) {

                }
                PgsOperateUtil.getInstance().bindPGS(userid, token, mAccountStr, "em_acc_type");
            } else {
                try {
                    if (PDDBManager.getInstance() != null)
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "acc_acc_type");
                } catch (Exception e) {

                }
                PgsOperateUtil.getInstance().bindPGS(userid, token, mAccountStr, "acc_acc_type");
            }
            // Closes the whole hosting activity, not just this dialog.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    private void doRegist() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByEmailFragment", mBundle);
    }

    private void doTemporaryLogin() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLookTemporaryAccount", mBundle);
    }

    private void doForgetPassword() {
        // Passes the account as it is typed now, normalised the same way as in checkET.
        mBundle.putInt("content_type", 1001);
        mBundle.putString("login_name", edtUserName.getText().toString().toLowerCase().trim());
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", mBundle);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose request and result codes both equal 10861 carries the verification
        // ticket and rand and triggers a new login. Any other result code for that request just
        // hides the HUD.
        if (requestCode == 10861) {
            try {
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    reDoLogin();//登录
                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
            } catch (Exception e) {
                // Exceptions here, for example from a null data intent, are caught and logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-reads the fields and uses the same isNetwork and timer guard as the login button, now
     * sending the verification values just stored.
     */
    private void reDoLogin() {

        {
            if (checkET())
                if (!isNetwork) {
                    isNetwork = true;
                    startTimer();
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                }
        }
    }

}
