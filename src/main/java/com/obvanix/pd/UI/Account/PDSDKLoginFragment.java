/*
 * Shows a username and password login dialog inside PDSDKMainActivity's dialog flow, filling its
 * fields from the argument Bundle and sending a login request. The layout and view ids are looked
 * up by resource name through ResourcesUtil. The shared Bundle mBundle carries state to the next
 * screens. A failed request rewrites it and asks the activity to swap in a certification or
 * activation fragment, while register, forgot-password and account lookup pass it on. On success
 * the token and user id are stored on PDManager, reported through PDReflectResult and recorded via
 * PDDBManager, and then the activity finishes.
 */
package com.obvanix.pd.UI.Account;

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
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDLoginRequestBean;
import com.obvanix.pd.httpResquest.PDLoginRequest;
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
 * Implements both listener interfaces itself, so a single onClick serves every bound view and
 * tells them apart by comparing view ids resolved by name.
 */
public class PDSDKLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    private ImageView btnImageBack;
    private EditText edtUserName, edtPassword, id_et, name_et;
    private CheckBox ckbtnShowPwd;
    private Button btnRegist, btnLogin, btnForgetPwd, btnLookAcconut, submit, switcher;
    /**
     * Filled from the bundle in initData and overwritten from the text fields by checkET. doLogin
     * and both response handlers then read these values.
     */
    private String mAccountStr, mPasswordStr, type;
    /**
     * Set in onAttach, which runs before onCreateView, so the layout lookup there can use it. It
     * is also cast to PDSDKMainActivity whenever the fragment navigates.
     */
    private Activity mActivity;
    /**
     * This is the same object that getArguments returns, so every put below changes the fragment's
     * own arguments, and the changed bundle is what gets handed to the next fragment.
     */
    private Bundle mBundle;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops view and text references once the fragment is destroyed.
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout id is resolved from its resource name at runtime rather than through a
        // generated R constant.
        int layout = ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity);

        View rootView = inflater.inflate(layout, container, false);
        // initView must run first because initData and initEvent both dereference the view fields
        // it assigns. For example, case 1013 in initData hides btnImageBack.
        initView(rootView);
        initData();
        initEvent();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume resizes the dialog window to the fixed width and height read from the
        // dimension resources.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View rootView) {
        btnImageBack = (ImageView) rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
        edtUserName = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_username"));
        edtPassword = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_password"));
        ckbtnShowPwd = (CheckBox) rootView.findViewById(ResourcesUtil.getId("pd_sdk_showpassword"));
        btnRegist = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_regist"));
        btnLogin = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
        btnForgetPwd = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_forget_pwd"));
        btnLookAcconut = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_lookfor_account"));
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

    @Override
    protected void initData() {
        mBundle = getArguments();
        // getInt returns 0 when the key is absent, which falls to the default branch and leaves
        // both fields empty.
        int contenttype = mBundle.getInt("content_type");
        switch (contenttype) {
            case 1000:
                // Cases 1000, 1011 and 1003 clear login_name in the shared bundle, so later
                // screens receive an empty name. mAccountStr stays null here.
                mBundle.putString("login_name", "");
                break;

            case 1007:
                // Case 1007 is the only case that restores the password as well as the name.
                mAccountStr = mBundle.getString("login_name");
                mPasswordStr = mBundle.getString("login_password");
                break;

            case 1009:
                mAccountStr = mBundle.getString("login_name");
                break;

            case 1011:
                mBundle.putString("login_name", "");
                break;

            case 1003:
                mBundle.putString("login_name", "");
                break;

            case 1002:
                // Each of the three listed account types copies login_name into the field. Any
                // other type leaves the field empty.
                if (mBundle.getString("account_type").equals("acc_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                } else if (mBundle.getString("account_type").equals("gp_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                } else if (mBundle.getString("account_type").equals("fb_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                }
                break;

            case 1013:
                btnImageBack.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // Setting a null text shows an empty field, so cases that assign nothing display blank
        // inputs.
        edtUserName.setText(mAccountStr);
        edtPassword.setText(mPasswordStr);
    }

    /**
     * 文本框输入监听
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {

            // The Next action moves focus to the password field. The Go action validates the form
            // and calls doLogin directly.
            case EditorInfo.IME_ACTION_NEXT:
                edtPassword.requestFocus();
                break;

            case EditorInfo.IME_ACTION_GO:

                //登录
                type = "acc_acc_type";
                if (checkET()) {
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                }

                break;
            default:
                break;
        }
        // Returning true consumes every editor action, so the keyboard's default handling never
        // runs for this listener.
        return true;
    }

    /**
     * Set true when the login button fires and cleared only by startTimer's task. While it is
     * true, further login taps are ignored; for example, a double tap sends a single request.
     */
    private boolean isNetwork = false;

    /**
     * These values are sent unchanged in every login request, with idtype defaulting to "0".
     */
    private String id = "";
    private String idtype = "0";
    private String name = "";

    @Override
    public void onClick(View v) {
        // 返回键
        if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
            // Dismissing the dialog allows state loss, so it works even after the activity has
            // saved its state.
            dismissAllowingStateLoss();
        }
        // 登录
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
            type = "acc_acc_type";
            // checkET is evaluated before the flag, so an invalid form still shows its message
            // while an earlier request is pending.
            if (checkET() && !isNetwork) {
                // The flag is raised before the timer starts, so the timer always clears a flag
                // that is already set.
                isNetwork = true;
                startTimer();

                try {
                    doLogin();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                }
            }
        }

        // 注册
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_regist")) {
            doRegist();
        }

        // 忘记密码
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_forget_pwd")) {
            doForgetPassword();
        }

        // 查找帐号
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_lookfor_account")) {
            doTemporaryLogin();
        }

        //是否可见密码
        if (v.getId() == ResourcesUtil.getId("pd_sdk_showpassword")) {
            doChangeShowPassword();
        }


        //切换
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_switch_user")) {
            doSwitchUser();
        }
    }

    private void doSwitchUser() {
        // If the account list returned for argument 5 is empty, the main fragment is opened.
        // Otherwise the spinner variant is opened, and both receive the same bundle.
        if (PDDBManager.getInstance().getmPddbMaster().getAccList(5).size() == 0) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
        } else {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
        }
    }

    public void startTimer() {
        // The task runs on the Timer's own background thread, and each call creates a new Timer.
        TimerTask task = new TimerTask() {
            public void run() {
                isNetwork = false;
            }
        };
        Timer timer = new Timer();
        // Timer.schedule takes its delay in milliseconds, so MyTimer.getTimer() sets how long
        // repeated login taps stay blocked.
        timer.schedule(task, MyTimer.getTimer());
    }

    // -------------------------------------------------------登录逻辑-----------------------------------------------------------------------------------------------

    /**
     * 检查输入框内容是否符合要求
     */
    private boolean checkET() {

        // The account is lowercased and trimmed, so "  Alice " becomes "alice". The password is
        // taken verbatim, so spaces and case count.
        mAccountStr = edtUserName.getText().toString().toLowerCase().trim();
        mPasswordStr = edtPassword.getText().toString();

        // Checks run in a fixed order: empty account, then password format, then connectivity. The
        // first check that fails shows its message and returns false.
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

    public static PDSDKLoginFragment newInstance(Bundle bundle) {
        PDSDKLoginFragment fragment = new PDSDKLoginFragment();
        // setArguments must happen here, because initData reads the bundle back through
        // getArguments and needs a non-null value.
        fragment.setArguments(bundle);
        int style = ResourcesUtil.getStyle("pd_sdk_main_dialog");
        fragment.setStyle(STYLE_NORMAL, style);
        return fragment;
    }

    /**
     * 设置是否显示密码
     */
    private void doChangeShowPassword() {
        // A checked box shows the password as plain text, and an unchecked box masks it again.
        if (ckbtnShowPwd.isChecked()) {
            edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }


    /**
     * 账号密码登录
     */
    private void doLogin() {

        // The progress overlay is shown before the request, and the success and failure callbacks
        // both hide it.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

        final PDLoginRequestBean bean = new PDLoginRequestBean();
        bean.setAccount(mAccountStr);
        bean.setPassword(mPasswordStr);
        bean.setIdno(id);
        bean.setIdtype(idtype);
        bean.setName(name);
        // Both verification values stay empty strings until onActivityResult fills them for a
        // retry.
        bean.setVertifyTicket(vertifyTicket);
        bean.setVertifyRand(vertifyRand);
        PDLoginRequest.PDLogin(null, mActivity, bean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(final int HttpStatusCode, final HttpMoudleBase data) {
                PDLog.i("btnLogin success");
                PDProgressHelper.getInstance().hideHud();
                // The response's data object is passed on as JSON text for DoLoginSuccess to
                // parse.
                DoLoginSuccess(data.getData().toString());
            }

            @Override
            public void onFailed(final int error, final String msg, final Object result) {
                PDLog.e("btnLogin failed  " + error + " " + msg);
                PDProgressHelper.getInstance().hideHud();
                // Error codes not listed below are only logged, and the dialog stays open with its
                // input intact.
                switch (error) {
                    // These two codes are handled the same way: the credentials, account type and
                    // a certification flag read from the result are stored in the bundle before
                    // the certification fragment opens.
                    case 10112111:
                        mBundle.putInt("content_type", 1001);
                        mBundle.putString("login_password", mPasswordStr);
                        mBundle.putString("login_name", mAccountStr);
                        mBundle.putString("account_type", "acc_acc_type");
                        String cFlag = BaseMethod.getCertificationFlag((JSONObject) result);
                        mBundle.putString("certification_flag", cFlag);
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                        break;
                    case 10112209:
                        mBundle.putInt("content_type", 1001);
                        mBundle.putString("login_password", mPasswordStr);
                        mBundle.putString("login_name", mAccountStr);
                        mBundle.putString("account_type", "acc_acc_type");
                        String cFlag2 = BaseMethod.getCertificationFlag((JSONObject) result);
                        mBundle.putString("certification_flag", cFlag2);
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                        break;
                    // Both codes need an accountid parsed from the result. If parsing fails, the
                    // break skips the navigation entirely, so the activation fragment never opens
                    // without an id.
                    case 10112110:
                    case 10112208:
                        String accountid = "";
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
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * 登录成功
     */
    private void DoLoginSuccess(String strdata) {
        try {
            // A missing token or userid throws inside this try, which sends control to the catch
            // below and reports a failed login.
            JSONObject json = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            String token = json.getString("token");
            String userid = json.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", mAccountStr);
            // The typed account doubles as the nickname.
            bundle.putString("nickname", mAccountStr);
            // The bundle is stored on PDManager before the login callback fires, so code reacting
            // to the callback can already read it.
            PDManager.getInstance().setmLoginBundle(bundle);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            // The local account type is chosen in order: custom, then email, then plain. For
            // example, an address for which isCustom is false and isEmail is true is recorded as
            // em_acc_type.
            if (PDStringUtils.isCustom(mAccountStr)) {//如果是自定义帐号
                try {
                    // Database errors are swallowed in both branches, so a successful login still
                    // reaches finish() below.
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "cu_acc_type");
                    }
                } catch (Exception e) {
                    // 本地记录失败不影响登录结果
                }
            } else {
                boolean isEmail = PDStringUtils.isEmail(mAccountStr);
                try {
                    if (isEmail) {//如果是邮箱
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "em_acc_type");
                        }
                    } else {// 如果是普通帐号
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "acc_acc_type");
                        }
                    }
                } catch (Exception e) {
                    // 本地记录失败不影响登录结果
                }
            }
            // The activity finishes only on this success path, and only after the login has been
            // reported.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);

            // On a parse failure the callback receives a bundle holding only a placeholder token.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    // ------------------------------------------------------------按钮点击------------------------------------------------------------------------------------------

    /**
     * 注册
     */
    private void doRegist() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByEmailFragment", mBundle);
    }

    /**
     * 查找账号
     */
    private void doTemporaryLogin() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLookTemporaryAccount", mBundle);
    }

    /**
     * 忘记密码
     */
    private void doForgetPassword() {
        // The bundle is rewritten before navigating, and the name is taken from the current field
        // text with the same lowercase and trim as checkET, not from mAccountStr.
        mBundle.putInt("content_type", 1001);
        String username = edtUserName.getText().toString().toLowerCase().trim();
        mBundle.putString("login_name", username);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", mBundle);
    }

    private String vertifyTicket = "";
    private String vertifyRand = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the matching request code is handled. A result code of 10861 stores the returned
        // values and retries, and any other result hides the overlay left from the earlier
        // attempt.
        if (requestCode == 10861) {
            try {
                if (resultCode == 10861) {
                    this.vertifyTicket = intent.getStringExtra("vertify_ticket");
                    this.vertifyRand = intent.getStringExtra("vertify_rand");
                    // The retry reuses the typed credentials together with the newly stored
                    // verification values.
                    reDoLogin();
                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reDoLogin() {
        // Mirrors the login button path, with the same validation, in-flight flag and timer, so
        // the retry cannot overlap a pending request.
        if (checkET() && !isNetwork) {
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
