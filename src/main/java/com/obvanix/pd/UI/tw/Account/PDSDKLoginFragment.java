/*
 * Runs the account login dialog. onCreateView inflates a layout found by resource name, binds the
 * widgets, pre-fills them from the fragment arguments and routes clicks to onClick. A login press
 * checks the input in checkET, then doLogin sends a PDLoginRequest with the account, password and
 * verification fields. DoLoginSuccess stores and reports the returned token and finishes the host
 * activity, while some failure codes pass mBundle, updated with the typed credentials, to another
 * fragment through PDSDKMainActivity. The isNetwork flag, cleared by a timer, blocks repeat
 * presses of the login button.
 */
package com.obvanix.pd.UI.tw.Account;

import android.app.Activity;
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
 * 功能描述: 包含sdk样式的用户登录Fragment
 */
public class PDSDKLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener,View.OnClickListener {

    /**
     * Arguments bundle that is read in initData and then changed and passed on whenever the host
     * activity switches fragments, so keys written here, such as content_type, login_name and
     * login_password, reach the next screen.
     */
    private Bundle mBundle;
    /**
     * Pre-filled from the arguments, then replaced in checkET by the lowercased, trimmed input; on
     * success it is sent as both account_id and nickname and used as the local DB key.
     */
    private String mAccountStr;
    private String mPasswordStr;
    private ImageView btnImageBack;
    private EditText edtUserName;
    private EditText edtPassword;
    private CheckBox ckbtnShowPwd;
    private Button btnRegist;
    private Button btnLogin;
    private Button btnForgetPwd;
    private Button btnLookAcconut;
    private Activity mActivity;
    /**
     * Set to "acc_acc_type" before each login attempt from the keyboard or the login button.
     */
    private String type;

    private Button switcher;

    /**
     * Set when a login button press starts a request and cleared only by the startTimer task, not
     * when the request completes; while it is true, further presses return early.
     */
    private boolean isNetwork = false;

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
        btnLookAcconut = null;
        mAccountStr = null;
        type = null;
    }

    /**
     * Keeps the host activity, which the rest of the class uses for resources, messages and
     * finishing, and casts to PDSDKMainActivity for navigation.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * initView must run before initData, because initData writes into the EditTexts and may hide
     * the back button; initEvent then attaches the click listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    /**
     * Sizes the dialog window from two dimension resources on every resume, so the size also
     * applies after the dialog returns from the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * View ids are resolved by name through ResourcesUtil instead of generated R constants.
     */
    @Override
    protected void initView(View view) {
        btnImageBack = view.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
        edtUserName = view.findViewById(ResourcesUtil.getId("pd_sdk_username"));
        edtPassword = view.findViewById(ResourcesUtil.getId("pd_sdk_user_password"));
        ckbtnShowPwd = view.findViewById(ResourcesUtil.getId("pd_sdk_showpassword"));
        btnRegist = view.findViewById(ResourcesUtil.getId("pd_sdk_user_regist"));
        btnLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
        btnForgetPwd = view.findViewById(ResourcesUtil.getId("pd_sdk_user_forget_pwd"));
        btnLookAcconut = view.findViewById(ResourcesUtil.getId("pd_sdk_user_lookfor_account"));
    }

    @Override
    protected void initEvent() {
        btnImageBack.setOnClickListener(this);
        ckbtnShowPwd.setOnClickListener(this);
        btnRegist.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnForgetPwd.setOnClickListener(this);
        btnLookAcconut.setOnClickListener(this);
    }

    /**
     * Expects the arguments that newInstance sets; if getArguments returned null, the switch would
     * throw. Content types 1000, 1011 and 1003 blank login_name so later screens get no stale
     * name, 1013 hides the back button, 1007 pre-fills both fields, and 1009 and 1002 pre-fill
     * only the name. Any other value leaves both strings null, which shows empty fields.
     */
    @Override
    protected void initData() {
        mBundle = getArguments();
        switch (mBundle.getInt("content_type")) {
            case 1000:
                mBundle.putString("login_name", "");
                break;
            case 1013:
                btnImageBack.setVisibility(View.GONE);
                break;
            case 1007:
                mAccountStr = mBundle.getString("login_name");
                mPasswordStr = mBundle.getString("login_password");
                break;
            case 1011:
                mBundle.putString("login_name", "");
                break;
            case 1003:
                mBundle.putString("login_name", "");
                break;
            case 1009:
                mAccountStr = mBundle.getString("login_name");
                break;
            case 1002:
                // For type 1002 account_type must be present, since calling equals on a missing
                // value throws; any other account_type leaves the name field empty.
                if (mBundle.getString("account_type").equals("acc_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                } else if (mBundle.getString("account_type").equals("gp_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                } else if (mBundle.getString("account_type").equals("fb_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                }
                break;
        }

        edtUserName.setText(mAccountStr);
        edtPassword.setText(mPasswordStr);
    }

    /**
     * NEXT moves focus to the password field. GO validates and logs in directly, without the
     * isNetwork check or the timer. The method returns true for every action, so the editor treats
     * each one as handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                edtPassword.requestFocus();
                break;
            case EditorInfo.IME_ACTION_GO:
                type = "acc_acc_type";
                if (checkET()) {
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Each id is tested by a separate if after resolving it by name. On the login path, checkET
     * runs first, then the isNetwork check, and the timer starts before the request, so a failed
     * validation never sets the flag.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
            dismissAllowingStateLoss();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
            type = "acc_acc_type";
            if (checkET()) {
                if (isNetwork)
                    return;
                isNetwork = true;
                startTimer();
                try {
                    doLogin();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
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

    /**
     * Picks the next screen from the size of the account list the local DB returns for argument 5:
     * with no stored accounts it opens PDSDKMainFragment, otherwise the spinner fragment. Both get
     * the shared bundle.
     */
    private void doSwitchUser() {
        int size = PDDBManager.getInstance().getmPddbMaster().getAccList(5).size();
        if (size==0){
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
        }else {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
        }

    }

    // 计时结束后才允许再次发起登录请求
    public void startTimer() {
        // Each call makes a new Timer whose delay comes from MyTimer.getTimer(). The task clears
        // isNetwork on the timer's own thread, so another login press is accepted only after that
        // delay.
        TimerTask task = new TimerTask() {
            public void run() {
                isNetwork = false;
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, MyTimer.getTimer());
    }

    /**
     * Stores the input in mAccountStr and mPasswordStr, which doLogin reads, so it must run first.
     * The account is lowercased and then trimmed, so "  User@X " becomes "user@x". Checks run in
     * order: empty account, password format via PDStringUtils.isPassword, then connectivity. The
     * first failure shows a message and returns false.
     */
    private boolean checkET() {
        mAccountStr = edtUserName.getText().toString().toLowerCase().trim(); // 去除首尾空格
        mPasswordStr = edtPassword.getText().toString(); //密码不做去空格校验

        if (TextUtils.isEmpty(mAccountStr)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_account"));
            return false;
        } else if (!PDStringUtils.isPassword(mPasswordStr)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return false;
        } else if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_connect_net"));
            return false;
        }
        return true;
    }

    /**
     * Attaches the bundle that initData later reads and applies the pd_sdk_main_dialog style
     * before the dialog is created.
     */
    public static PDSDKLoginFragment newInstance(Bundle bundle) {
        PDSDKLoginFragment pdsdkUserLoginFragment = new PDSDKLoginFragment();
        pdsdkUserLoginFragment.setArguments(bundle);
        pdsdkUserLoginFragment.setStyle(STYLE_NORMAL,
                ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return pdsdkUserLoginFragment;
    }

    /**
     * A checked box shows the password as plain text, and an unchecked box masks it again.
     */
    private void doChangeShowPassword() {
        if (ckbtnShowPwd.isChecked()) {
            edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Shows the progress HUD first; both onSuccess and onFailed hide it. The identity fields
     * default to "", "0" and "", and the ticket and rand come from onActivityResult when a
     * verification round has completed.
     */
    private void doLogin() {

        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

        PDLoginRequestBean bean = new PDLoginRequestBean();
        bean.setAccount(mAccountStr);
        bean.setPassword(mPasswordStr);

        bean.setIdno(id);
        bean.setIdtype(idtype);
        bean.setName(name);
        bean.setVertifyTicket(vertifyTicket);
        bean.setVertifyRand(vertifyRand);
         PDLoginRequest.PDLogin(null, mActivity, bean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("btnLogin success");
                PDProgressHelper.getInstance().hideHud();
                // The response data object is turned back into JSON text for DoLoginSuccess to
                // parse.
                DoLoginSuccess (result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                PDLog.e("btnLogin failed  " + statusCode + " " + content);
                PDProgressHelper.getInstance().hideHud();
                switch (statusCode) {
                    // For these two codes the account id is parsed from result.toString(); if
                    // parsing fails, the break leaves the dialog as it is. Otherwise content_type
                    // 1001 and the typed credentials are stored and the activation fragment opens.
                    // Any code not listed only hides the HUD and logs.
                    case 10112110:
                    case 10112208:
                        String accountid;
                        try {
                            accountid = new JSONObject(result.toString()).getString("accountid");
                        } catch (Exception e) {
                            e.printStackTrace();
                            PDLog.e("解析激活用的accountid失败");
                            break;
                        }
                        mBundle.putString("accountid", accountid);
                        mBundle.putInt("content_type", 1001);
                        mBundle.putString("login_password", mPasswordStr);
                        mBundle.putString("login_name", mAccountStr);
                        //跳到激活界面去
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
                        break;
                    // Here result is cast straight to JSONObject for
                    // BaseMethod.getCertificationFlag, and the flag goes into the bundle for the
                    // certification screen along with the credentials and account type.
                    case 10112111:
                    case 10112209:
                        mBundle.putInt("content_type", 1001);
                        mBundle.putString("login_password", mPasswordStr);
                        mBundle.putString("login_name", mAccountStr);
                        mBundle.putString("account_type", "acc_acc_type");
                        String certification_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                        mBundle.putString("certification_flag", certification_flag);
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                        break;
                }
            }
        });
    }

    /**
     * Needs token and userid in the data; an exception anywhere in the outer try, including a
     * missing key, leads to a RESULT_CODE_FAIL callback with the token "errorToken".
     */
    private void DoLoginSuccess(String strdata) {
        try {
            JSONObject dataJson = new JSONObject(strdata);

            Bundle bundle = new Bundle();
            String token = dataJson.getString("token");
            String userid = dataJson.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            PDManager.getInstance().setmLoginBundle(bundle);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            // The stored account type is picked in order: cu_acc_type if isCustom matches, else
            // em_acc_type if isEmail matches, else acc_acc_type. DB errors are swallowed, so
            // bindPGS still runs.
            if (PDStringUtils.isCustom(mAccountStr)) {
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "cu_acc_type");
                    }
                } catch (Exception e) {
                }
                PgsOperateUtil.getInstance().bindPGS(userid, token, mAccountStr, "cu_acc_type");

            } else if (PDStringUtils.isEmail(mAccountStr)) {
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "em_acc_type");
                    }
                } catch (Exception e) {
                }
                //登录成功，绑定账号
                PgsOperateUtil.getInstance().bindPGS(userid, token, mAccountStr, "em_acc_type");
            } else {
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "acc_acc_type");
                    }
                } catch (Exception e) {
                }
                PgsOperateUtil.getInstance().bindPGS(userid, token, mAccountStr, "acc_acc_type");
            }

            // Finishing the host activity closes the whole login flow once the result has been
            // reported.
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

    /**
     * Passes the currently typed name, lowercased and trimmed as in checkET, together with
     * content_type 1001 to the password recovery screen.
     */
    private void doForgetPassword() {
        mBundle.putInt("content_type", 1001);
        mBundle.putString("login_name", edtUserName.getText().toString().toLowerCase().trim());
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", mBundle);
    }

    /**
     * Only request code 10861 is handled. A matching result code stores the returned ticket and
     * rand, then retries the login; any other result only hides the HUD. Exceptions, for example
     * from null data, are printed and ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10861) {
            try {

                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    reDoLogin();
                } else {
                    PDProgressHelper.getInstance().hideHud();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sent with every login request; within this class only vertifyTicket and vertifyRand change,
     * and they are set in onActivityResult.
     */
    private String id = "";
    private String idtype = "0";
    private String name = "";
    private String vertifyTicket = "";
    private String vertifyRand = "";

    /**
     * Repeats the guarded login-button path. It runs checkET again, so the current field text is
     * sent together with the new verification values.
     */
    private void reDoLogin() {

        if (checkET()) {

            if (isNetwork)
                return;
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
