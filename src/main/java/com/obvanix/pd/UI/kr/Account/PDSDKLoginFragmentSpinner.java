/*
 * Shows a dialog of locally saved accounts and logs in with the selected one's stored token, or
 * starts a Facebook, Google, Naver or guest login instead. initData loads the account list, and a
 * tap on the login button runs DoLogin, which calls PDLoginRequest.PDAutoLogin. A successful reply
 * goes to DoLoginSuccess, which reports the result through PDReflectResult, records the login and
 * finishes the activity. A failed reply is routed by status code to the activation or
 * certification fragment, or the account is deleted. The list, the UserChecked index and the
 * argument bundle are shared by every path, and CLICK_LOGIN_POSITION lets onActivityResult retry
 * whichever method the last click started once a verification result comes back.
 */
package com.obvanix.pd.UI.kr.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PDDBMaster;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.adapter.MyListViewAdapter;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own click listener, as the adapter's row-delete callback, and as the Google API
 * client's connection-failure listener.
 */
public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements View.OnClickListener,
        MyListViewAdapter.deleteLisenter, GoogleApiClient.OnConnectionFailedListener {

    private MyListViewAdapter adapter;

    /**
     * Accounts read from the database; it is reloaded after every delete and before every
     * auto-login, so any index into it must be checked against the fresh size.
     */
    private List<PdAccBean> list;
    private PDDBMaster pddbMaster;
    private Button commit;
    /**
     * Index into list of the account shown and used for login; it starts at 0, so the first saved
     * account is selected when the dialog opens.
     */
    private int UserChecked = 0;
    private Button login;
    private ListView listView;
    private RelativeLayout relativeLayout;
    private TextView account;
    private ImageView arrow;
    /**
     * Whether the account dropdown is expanded; every toggle updates it together with the listView
     * visibility and the arrow image.
     */
    private boolean isShow = false;
    /**
     * The fragment's arguments; branches write keys such as content_type, account_type and userid
     * into it and hand it to the next fragment.
     */
    private Bundle bundle;
    private Activity mActivity;
    /**
     * Click guard for the saved-account login: set true when a login starts and set back to false
     * by the task that startTimer schedules.
     */
    private boolean isNetwork = false;

    /**
     * Drawable resource ids resolved in initView; setAccountPhoto chooses one of them from the
     * selected account's type.
     */
    private int phone;
    private int EM;
    private int FB;
    private int GP;
    private int NV;
    private ImageView imageTitle;
    private Button btnFacebook;
    private Button btnGoogle;
    private Button btnGuest;
    private Button btnNaver;
    private Button btnGuestConfirm;
    private Button btnGuestCancel;
    private ImageView back;
    private AlertDialog dialog;
    private String mAccountStr;
    /**
     * Empty until a verification result arrives in onActivityResult; doGuestConfirm sends both
     * values with the guest registration request.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";
    /**
     * Which login path the last click started: 0 Google, 1 Facebook, 2 guest, 3 saved account, 7
     * Naver, -1 none; onActivityResult reads it to choose the retry.
     */
    private int CLICK_LOGIN_POSITION = -1;
    private ImageView photo;
    /**
     * Account type of the last auto-login; DoLoginSuccess stores it with the login record and the
     * PGS binding.
     */
    private String type;
    private View ret;

    @SuppressWarnings("deprecation")
	@Override
    public void onDestroy() {
        // Drops view references and empties the account list once the fragment is destroyed.
        super.onDestroy();
        commit = null;
        login = null;
        list.clear();
        listView = null;
        relativeLayout = null;
        account = null;
        adapter = null;
        mAccountStr = null;
        ret = null;
        arrow = null;
        photo = null;
        type = null;
        imageTitle = null;
    }

    /**
     * mActivity must be set here before onCreateView, because layout lookup, the dialogs, the HUD
     * and the requests all use it.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * Runs initView, then initData, then initEvent: initData needs the views found by initView,
     * and initEvent needs the dialog that exists by now.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                ResourcesUtil.getLayout("pd_sdk_dialog_user_login_spinner", mActivity),
                container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        initView(view);
        initData();
        initEvent();
        return view;
    }

    public void onResume() {
        super.onResume();
        // Resizes the dialog window from dimension resources on every resume, which overrides the
        // size the theme would give it.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        // Kept so that deletes from both the error path and the row callback go through the same
        // database master.
        pddbMaster = PDDBManager.getInstance().getmPddbMaster();

        commit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_login"));
        login = (Button) view.findViewById(ResourcesUtil.getId("pd_login_phone_spinner_button"));
        // The email login button is hidden when the SDK info says email is not shown, but
        // initEvent still gives it a click listener.
        boolean isEmailShow = PDManager.getInstance().getPdInfo().isShowEmail();
        if (!isEmailShow) {
            login.setVisibility(View.GONE);
        }
        listView = (ListView) view.findViewById(ResourcesUtil.getId("pd_sdk_spinner_contants"));
        relativeLayout = (RelativeLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_user_RelativeLayout"));
        account = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_accoumt"));
        arrow = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_arrow"));
        photo = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_spinner_photo"));

        // Drawable ids are looked up by name once here, not on every photo change.
        phone = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_account_up");
        FB = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_fb_up");
        GP = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_gp_up");
        EM = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_em_up");
        NV = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_naver_up");

        imageTitle = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_main_title_image"));
        btnFacebook = (Button) view.findViewById(ResourcesUtil.getId("pd_login_facebook"));
        btnGoogle = (Button) view.findViewById(ResourcesUtil.getId("pd_login_google"));
        btnGuest = (Button) view.findViewById(ResourcesUtil.getId("pd_login_guest"));
        btnNaver = (Button) view.findViewById(ResourcesUtil.getId("pd_login_naver"));
    }

    @Override
    protected void initEvent() {
        commit.setOnClickListener(this);
        if (login != null) {
            login.setOnClickListener(this);
        }
        btnFacebook.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);
        btnNaver.setOnClickListener(this);
        // btnGuest and login get listeners only when findViewById returned a view.
        if (btnGuest != null) {
            btnGuest.setOnClickListener(this);
        }
        relativeLayout.setOnClickListener(this);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A back press asks for confirmation instead of closing the dialog; OK ends the
                // whole process with System.exit(0), and Cancel only closes the prompt.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only ACTION_DOWN opens the prompt, so one press gives one dialog and not a
                    // second one on key-up; the ACTION_UP event is still consumed by the return
                    // below.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(
                                        ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                System.exit(0);
                                            }
                                        })
                                .setNegativeButton(
                                        ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"),
                                        null).show(); // 显示dialog
                    }
                    return true;// 如果不返回true，BACK事件还会传递到父窗口被消费掉
                }
                return false;
            }
        });

    }

    @Override
    protected void initData() {
        // Later branches call put methods on this bundle, so the fragment must have been created
        // with non-null arguments, as newInstance passes them.
        bundle = getArguments();

        try {
            // Any database error leaves an empty list, which then takes the redirect branch below.
            list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);// 读取数据库
        } catch (Exception e) {
            PDLog.e(e);
            list = new ArrayList<PdAccBean>();// 为空
        }
        PDLog.e("PDSDKLoginFragmentSpinner=" + list.size());
        // When there are no accounts, nothing else is set up here: no adapter, no item listener
        // and no third-party init.
        if (list.size() == 0) {// 当数据库为空时，直接跳转到注册界面
            bundle.putInt("content_type", 1011);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
        } else {
            // Shows the first saved account, since UserChecked starts at 0.
            account.setText(list.get(UserChecked).getmAcc());// 通过数据动态设置账户信息
            setAccountPhoto();
            adapter = new MyListViewAdapter(mActivity, list, this);
            listView.setAdapter(adapter);
            // Picking a row selects that account, shows its name and icon, and flips the dropdown,
            // so a pick made while the list is open also closes it.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserChecked = position;
                    if (list.isEmpty()) {
                        return;
                    }
                    account.setText(list.get(UserChecked).getmAcc());
                    if (isShow) {
                        isShow = false;
                        listView.setVisibility(View.GONE);
                        arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_down"));
                    } else {
                        isShow = true;
                        listView.setVisibility(View.VISIBLE);
                        arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_up"));
                    }
                    setAccountPhoto();
                }
            });
            // Third-party login is initialised only when saved accounts exist, because the empty
            // case has already switched to another fragment.
            ThirdManager.getInstance().initThirdOnFragment(PDSDKLoginFragmentSpinner.this);// 三方登录的初始化
        }

    }

    public void onClick(View v) {
        // Reset first, so that a click on the dropdown or the email button leaves no stale method
        // for onActivityResult to retry.
        CLICK_LOGIN_POSITION = -1;
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_spinner_login")) {
            PDLog.e("选择登录");
            // Nothing happens when there are no accounts or a login started within the current
            // timer window; otherwise isNetwork is raised before the request so a second tap is
            // ignored.
            if (list.size() == 0 | isNetwork) {

            } else {
                isNetwork = true;
                try {
                    // Recorded as 3 so that a later verification result matches case 3 in
                    // onActivityResult, which takes no retry action.
                    CLICK_LOGIN_POSITION = 3;
                    DoLogin();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                }
            }
        }
        if (v.getId() == ResourcesUtil.getId("pd_login_facebook")) {
            CLICK_LOGIN_POSITION = 1;
            doFaceBookLogin();
        }
        if (v.getId() == ResourcesUtil.getId("pd_login_google")) {
            CLICK_LOGIN_POSITION = 0;
            doGoogleLogin();
        }
        if (v.getId() == ResourcesUtil.getId("pd_login_naver")) {
            CLICK_LOGIN_POSITION = 7;
            doNaverLogin();
        }
        if (v.getId() == ResourcesUtil.getId("pd_login_guest")) {
            CLICK_LOGIN_POSITION = 2;
            onGuestLogin();
        }
        // Email login opens PDSDKLoginFragment with content_type 1011 and the same argument
        // bundle.
        if (v.getId() == ResourcesUtil.getId("pd_login_phone_spinner_button")) {
            bundle.putInt("content_type", 1011);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_RelativeLayout")) {
            if (isShow) {
                listView.setVisibility(View.GONE);
                arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_down"));
                isShow = false;
            } else {
                listView.setVisibility(View.VISIBLE);
                arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_up"));
                isShow = true;
            }
        }
        // Runs after every click, not only the login click, so each click schedules its own reset
        // of isNetwork.
        startTimer();
    }

    /**
     * Each call makes a new Timer whose task sets isNetwork back to false after MyTimer.getTimer()
     * milliseconds; for example, tap login, isNetwork becomes true, and when the task fires the
     * button works again. The task runs on the timer thread, not on the UI thread.
     */
    public void startTimer() {
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                isNetwork = false;
            }
        };
        new Timer().schedule(task, MyTimer.getTimer());
    }

    /**
     * Attaches args as the fragment arguments and applies style 0 (STYLE_NORMAL) with the
     * pd_sdk_main_dialog theme; the Bundle must be non-null for the later put calls.
     */
    public static PDSDKLoginFragmentSpinner newInstance(Bundle args) {
        PDSDKLoginFragmentSpinner loginFragment = new PDSDKLoginFragmentSpinner();
        loginFragment.setArguments(args);
        loginFragment.setStyle(0,
                ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return loginFragment;
    }

    private void DoLogin() {
        // Reloads the account list and then reads the token, user id, type and name of the entry
        // at UserChecked; the index must still be in range after the reload.
        list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);// 读取数据库
        final String strToken = list.get(UserChecked).getmToken();// 登录的token
        final String strUserID = list.get(UserChecked).getmUserID();
        final String strAccountType = list.get(UserChecked).getAccountType();
        final String accountName = list.get(UserChecked).getmAcc();
        PDProgressHelper.getInstance().showHud(mActivity,
                (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        // The stored type string is converted by BaseMethod.getAccounttype before it is sent,
        // while the raw string is what goes into type and the bundle.
        String nAccountType = BaseMethod.getAccounttype(strAccountType);

        type = strAccountType;
        bundle.putString("account_type", strAccountType);
        // Logs in with the saved token and user id; the first argument is null and four string
        // parameters are passed as empty strings.
        PDLoginRequest.PDAutoLogin(null, mActivity, strToken, strUserID, "", "", "", "", nAccountType,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

                    @Override
                    public void onSuccess(int statusCode, HttpMoudleBase model) {

                        PDLog.i("auto login success");
                        PDProgressHelper.getInstance().hideHud();

                        // The data part of the reply is passed on as text and parsed as JSON in
                        // DoLoginSuccess.
                        String strData = model.getData().toString();
                        DoLoginSuccess(strData);
                    }

                    @Override
                    public void onFailed(int statusCode, String errorMsg, Object res) {
                        PDLog.e("auto login failed  " + statusCode + " " + errorMsg);
                        // Branches on the server status code; each branch decides whether the
                        // account is kept, moved to another screen or deleted.
                        switch (statusCode) {
                            // A 404 only hides the progress HUD; the account stays saved and
                            // selected.
                            case 404:
                                PDProgressHelper.getInstance().hideHud();
                                break;

                            case 10112409:// 进入激活页
                                String accountId = null;
                                try {
                                    JSONObject json = new JSONObject(res.toString());
                                    // The account id is read from res parsed as JSON; if parsing
                                    // fails, the return leaves before the bundle is filled and
                                    // before the fragment switch.
                                    accountId = json.getString("accountid");// 为activationfragment的激活id精心准备
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    PDLog.e("解析激活用的accountid失败");
                                    return;
                                }
                                // The activation fragment gets the same credentials and login name
                                // that were used for this attempt.
                                bundle.putString("userid", strUserID);
                                bundle.putString("token", strToken);
                                bundle.putString("login_name", accountName);
                                bundle.putInt("content_type", 1011);
                                bundle.putString("accountid", accountId);
                                PDProgressHelper.getInstance().hideHud();
                                ((PDSDKMainActivity) mActivity).changeDialogFragment(
                                        "PDActivationFragment", bundle);
                                break;

                            case 10112410:
                            // Both codes open certification; here res is cast straight to
                            // JSONObject, while the activation branch parses res.toString().
                            case 10112411:// 进入实名认证页面
                                bundle.putInt("content_type", 1011);
                                bundle.putString("userid", strUserID);
                                bundle.putString("token", strToken);
                                bundle.putString("login_name", accountName);
                                String certificationFlag = BaseMethod
                                        .getCertificationFlag((JSONObject) res);
                                bundle.putString("certification_flag", certificationFlag);
                                bundle.putString("account_type", strAccountType);
                                ((PDSDKMainActivity) mActivity).changeDialogFragment(
                                        "PDSDKCertificationFragment", bundle);
                                break;

                            // After the delete the list is reloaded and UserChecked goes back to
                            // 0. If no accounts remain, the dialog redirects to the main fragment
                            // and dismisses itself; otherwise it shows the new first account.
                            default:// 其它错误删除该账号

                                try {
                                    pddbMaster.delete(list.get(UserChecked));
                                    list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);// 读取数据库
                                    UserChecked = 0;
                                    adapter.setList(list);
                                    if (list.size() == 0) {// 当数据库为空时，直接跳转到注册界面
                                        account.setText(null);
                                        bundle.putInt("content_type",
                                                1011);
                                        ((PDSDKMainActivity) mActivity).changeDialogFragment(
                                                "PDSDKMainFragment", bundle);
                                        // dismissAllowingStateLoss lets the dismiss run even if
                                        // this callback arrives after the activity has saved its
                                        // state.
                                        PDSDKLoginFragmentSpinner.this.dismissAllowingStateLoss();
                                    } else {
                                        account.setText(list.get(0).getmAcc());
                                        setAccountPhoto();
                                        adapter.setList(list);
                                    }
                                } catch (Exception e) {
                                    PDLog.e(e);
                                }
                                break;
                        }
                        // Runs after the switch for every case that reaches its break, so every
                        // branch except the early return ends with the HUD hidden.
                        PDProgressHelper.getInstance().hideHud();
                    }

                    @Override
                    public void onStart() {

                    }

                });

    }

    private void DoLoginSuccess(String strData) {
        try {
            // The reported account name is whatever the account TextView currently shows, and the
            // token and user id come from the reply.
            mAccountStr = account.getText().toString();
            JSONObject jsonObject = new JSONObject(strData);
            // A local Bundle shadows the field, so the callback data never reaches the fragment
            // arguments.
            Bundle bundle = new Bundle();
            String token = jsonObject.getString("token");
            String userid = jsonObject.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            // Success is reported before the database and PGS calls, and their errors are caught
            // by the inner try, so they cannot turn this into a failure callback.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            PDLog.d("切换账号登录成功mAccountStr===" + mAccountStr);
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login(mAccountStr, token, userid,
                            "ACCOUNT", type);
                }

                PgsOperateUtil.getInstance().bindPGS(userid, token, mAccountStr, type);

            } catch (Exception e) {// 数据库异常
            }
            // Closes the hosting activity once login has been reported.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    @Override
    public void deleteAccount(View view, int position) {
        // The adapter calls this for clicks in a row; only the delete view's id removes the
        // account.
        if (view.getId() == ResourcesUtil.getId("pd_sdk_user_spinner_delete")) {
            try {
                pddbMaster.delete(list.get(position));
                list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);// 读取数据库
                // When the last account is deleted, this switches to the main fragment but, unlike
                // the error path in DoLogin, does not dismiss this dialog.
                if (list.size() == 0) {// 当数据库为空时，直接跳转到注册界面
                    account.setText(null);
                    bundle.putInt("content_type", 1011);
                    ((PDSDKMainActivity) mActivity).changeDialogFragment(
                            "PDSDKMainFragment", bundle);
                } else {
                    // Keeps the selection pointing at the same account: deleting the selected row
                    // picks row 0, and deleting an earlier row shifts the index down. For example,
                    // with UserChecked 2, deleting row 0 makes it 1; deleting a later row leaves
                    // it at 2.
                    if (UserChecked == position) {
                        UserChecked = 0;
                        account.setText(list.get(0).getmAcc());
                        setAccountPhoto();
                    } else if (UserChecked > position) {
                        UserChecked--;
                    }
                    adapter.setList(list);
                }
            } catch (Exception e) {
                PDLog.e("删除登录帐号失败");
                PDLog.e(e);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setAccountPhoto() {
        if (list.get(UserChecked).getAccountType() != null) {
            if ("em_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(EM);
            } else if ("fb_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(FB);
            } else if ("gp_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(GP);
            } else if ("na_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(NV);
            } else {
                photo.setImageResource(phone);
            }
        } else {
            photo.setImageResource(phone);
        }
    }

    /**
     * Builds the guest confirmation dialog from its own layout. The kr domain area gets the themed
     * builder, confirm and cancel buttons and the guest-confirm size; other areas get the default
     * theme, an ok button and the main dialog size.
     */
    public void onGuestLogin() {
        View view = LayoutInflater.from(mActivity).inflate(
                ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {

            dialog = new AlertDialog.Builder(mActivity,
                    ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
            btnGuestConfirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
            btnGuestCancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
            back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
            // Confirm starts the registration and closes the prompt right away; the reply arrives
            // later through the request listener.
            btnGuestConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    /* 游客登录 */
                    doGuestConfirm();
                    dialog.dismiss();
                }
            });
            btnGuestCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Size and content are set after show(), so the inflated view replaces the layout the
            // AlertDialog installs when first shown.
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = getResources().getDimensionPixelSize(
                    ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
            params.height = getResources().getDimensionPixelSize(
                    ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setContentView(view);
        } else {
            dialog = new AlertDialog.Builder(mActivity).create();
            btnGuestConfirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_ok"));
            back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
            btnGuestConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    /* 游客登录 */
                    doGuestConfirm();
                    dialog.dismiss();
                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = getResources().getDimensionPixelSize(
                    ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
            params.height = getResources().getDimensionPixelSize(
                    ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setContentView(view);
        }
        dialog.getWindow().setContentView(view);
    }

    private void doGuestConfirm() {
        // Registers a guest account bound to the device; the ticket and rand are empty on the
        // first try and are filled after a verification result in onActivityResult.
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity,
                (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Marks the shared bundle as a guest login before the request, whatever the outcome.
        bundle.putString("account_type", "guest_acc_type");
        // 封装请求所需的对象
        PDRegistRequestBean pdRegistRequestBean = new PDRegistRequestBean();
        pdRegistRequestBean.setVertifyTicket(vertifyTicket);
        pdRegistRequestBean.setVertifyRand(vertifyRand);
        PDRegisterRequest.RegistByDevice(mActivity, pdRegistRequestBean,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onSuccess(int statusCode, HttpMoudleBase model) {
                        PDLog.i("guest login success");
                        PDProgressHelper.getInstance().hideHud();
                        doGuestLoginSuccess(model.getData().toString());
                    }

                    // A failed guest registration only logs and hides the HUD; the user stays on
                    // this dialog.
                    @Override
                    public void onFailed(int statusCode, String errorMsg, Object res) {
                        PDLog.e("guest login failed " + statusCode + " " + errorMsg);
                        PDProgressHelper.getInstance().hideHud();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    /**
     * The reply must hold id, recode, token and userid, because getString throws on a missing key
     * and the catch then reports RESULT_CODE_FAIL.
     */
    private void doGuestLoginSuccess(String strData) {
        try {
            JSONObject jsonObject = new JSONObject(strData);
            Bundle bundle = new Bundle();
            String id = jsonObject.getString("id");
            String recode = jsonObject.getString("recode");
            String token = jsonObject.getString("token");
            String userid = jsonObject.getString("userid");

            bundle.putString("token", token);
            bundle.putString("userid", userid);

            // The guest account name is built from the server id, for example id 123 gives
            // Guest_123, and is used as both account_id and nickname.
            mAccountStr = "Guest_" + id;

            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            // Database or PGS errors are swallowed here so the success already reported stands and
            // the activity still finishes.
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + id, token,
                            userid, "ACCOUNT", "guest_acc_type");
                }

                PgsOperateUtil.getInstance().bindPGS(userid, token,
                        "Guest_" + id, "guest_acc_type");

            } catch (Exception e) {// 数据库异常
            }
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    /**
     * Each provider method passes this fragment and the shared bundle to the provider's Login.
     */
    private void doGoogleLogin() {
        GoogleApi.getInstance().Login(this, bundle);
    }

    private void doTwitterLogin() {
        TwiiterApi.getInstance().Login(this, bundle);
    }

    private void doNaverLogin() {
        NaverApi.getInstance().Login(this, bundle);
    }

    private void doFaceBookLogin() {
        FacebookApi.getInstance().Login(this, bundle);
    }

    /**
     * Only hides the HUD when the Google client cannot connect; no callback is sent.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        PDProgressHelper.getInstance().hideHud();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to ThirdManager before the verification check, so provider sign-in results
        // reach the providers whatever their request code.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        // This request code marks a verification screen whose result carries vertify_ticket and
        // vertify_rand extras.
        if (requestCode == 10861) {
            try {
                if (resultCode == 10861) {// 验证成功，再次请求登录
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    // Retries the login the last click started, now with the ticket and rand;
                    // saved-account login (3) and no recorded click (-1) do nothing.
                    switch (CLICK_LOGIN_POSITION) {
                        case 3:
                            break;

                        case 7:
                            NaverApi.getInstance().reDoFastLogin(mActivity, vertifyTicket,
                                    vertifyRand, false);
                            break;
                        case 0:
                            GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket,
                                    vertifyRand, false);
                            break;
                        case 1:
                            FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity,
                                    vertifyTicket, vertifyRand, false);
                            break;
                        case 2:
                            /* 游客登录 */
                            doGuestConfirm();
                            break;

                        default:
                            break;
                    }
                } else {// 失败则关闭Loading
                    PDProgressHelper.getInstance().hideHud();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reAutoLogin() {
        // Same guard as the saved-account button: nothing happens when the list is empty or
        // isNetwork is set, and this path leaves isNetwork and CLICK_LOGIN_POSITION unchanged.
        if (list.size() == 0 | isNetwork) {

        } else {
            try {
                DoLogin();
            } catch (Exception e) {
                PDLog.e("网络请求异常");
            }
        }
    }
}
