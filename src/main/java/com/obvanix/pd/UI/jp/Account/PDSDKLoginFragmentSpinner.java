/*
 * Shows a login dialog that lists the accounts stored on the device (loaded with
 * PDDBMaster.getAccList(5)) in a collapsible list. From it the user can sign in again with a
 * stored account's saved token, start a Google, Facebook, Line or Twitter sign-in, or switch to
 * another dialog fragment through PDSDKMainActivity.changeDialogFragment. The selected row is held
 * in UserChecked, an index into list that setAccountPhoto, DoLogin and deleteAccount all read, so
 * every reload of list must keep that index in range. A successful login is reported through
 * PDReflectResult.callBackLogin, saved in PDDBManager, bound with PgsOperateUtil, and then the
 * host activity is finished. When a second verification step finishes, it comes back through
 * onActivityResult, and CLICK_LOGIN_POSITION sends it on to the login path that started it.
 */
package com.obvanix.pd.UI.jp.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements TextView.OnEditorActionListener,
        View.OnClickListener, MyListViewAdapter.deleteLisenter, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Button that logs in with the stored account at UserChecked; onClick handles it under id
     * pd_sdk_dialog_spinner_login.
     */
    private Button commit;
    /**
     * May be null or hidden, because initView hides it when isShowEmail() is false; initEvent
     * checks it for null before wiring it.
     */
    private Button login;// 电话登录
    /**
     * Shows the name of the selected account; DoLoginSuccess reads its text back as the account
     * name it reports.
     */
    private TextView account;
    /**
     * Drop-down of stored accounts; a tap on relativeLayout or on a row shows or hides it, and
     * isShow tracks which.
     */
    private ListView listView;
    private RelativeLayout relativeLayout;
    /**
     * Host activity captured in onAttach; it is cast to PDSDKMainActivity to switch fragments, so
     * the host must be that class.
     */
    private Activity mActivity;
    /**
     * Account rows from the database. Reloads replace the whole list, and each reload should be
     * followed by checking UserChecked.
     */
    private List<PdAccBean> list;

    private MyListViewAdapter adapter;
    private ImageView arrow, photo;
    /**
     * Fragment arguments. Keys such as content_type and account_type are written into it before it
     * is handed to the next fragment or to a provider login.
     */
    private Bundle bundle;
    private PDDBMaster pddbMaster;
    /**
     * Account type of the last stored-account login attempt; DoLoginSuccess saves it with the
     * session.
     */
    private String type;
    /**
     * Guards the stored-account login: it is set true before DoLogin and set back to false by
     * startTimer's task, so repeat taps within that delay are ignored.
     */
    private boolean isNetwork = false;
    /**
     * Index of the selected row in list; it starts at 0, so the first stored account is shown
     * first.
     */
    private int UserChecked = 0;
    /**
     * True while listView is expanded; the arrow image switches between up and down with it.
     */
    private boolean isShow = false;

    private Button btnGoogle, btnFacebook, btnLine, btnTwitter;

    /**
     * Drawable resource ids cached in initView; setAccountPhoto picks one of them based on the
     * account type.
     */
    private int phone, GP, FB, LineIcon, EM, TwitterIcon;
    private String mAccountStr;
    /**
     * Empty until a verification result arrives in onActivityResult; the guest registration
     * request and the provider re-login calls then send these values.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    /**
     * Clears view references and empties list after super.onDestroy(). list is never null here
     * because initData falls back to an empty list when loading fails.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.commit = null;
        this.login = null;
        this.list.clear();
        this.listView = null;
        this.relativeLayout = null;
        this.account = null;
        this.adapter = null;
        this.arrow = null;
        this.photo = null;
        this.type = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_spinner", this.mActivity), container, false);
        this.mActivity.getWindowManager().getDefaultDisplay();
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        pddbMaster = PDDBManager.getInstance().getmPddbMaster();
        photo = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_spinner_photo"));
        account = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_accoumt"));
        relativeLayout = (RelativeLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_user_RelativeLayout"));
        arrow = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_arrow"));
        commit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_login"));

        btnGoogle = (Button) view.findViewById(ResourcesUtil.getId("pd_login_google"));
        btnFacebook = (Button) view.findViewById(ResourcesUtil.getId("pd_login_facebook"));
        login = (Button) view.findViewById(ResourcesUtil.getId("pd_login_phone_spinner_button"));
        btnLine = (Button) view.findViewById(ResourcesUtil.getId("pd_login_line"));
        btnTwitter = (Button) view.findViewById(ResourcesUtil.getId("pd_login_twitter"));

        listView = (ListView) view.findViewById(ResourcesUtil.getId("pd_sdk_spinner_contants"));

        // When the SDK configuration turns off email display, the phone/email login button is
        // removed from the layout.
        if (!PDManager.getInstance().getPdInfo().isShowEmail() && login != null) {
            login.setVisibility(View.GONE);
        }

        phone = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_account_up");
        GP = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_gp_up");
        FB = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_fb_up");
        EM = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_em_up");

        LineIcon = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_line_up");
        TwitterIcon = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_twitter_up");
    }

    @Override
    protected void initEvent() {
        commit.setOnClickListener(this);
        if (login != null) {
            login.setOnClickListener(this);
        }

        btnGoogle.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnLine.setOnClickListener(this);

        relativeLayout.setOnClickListener(this);

        // Registered last so the back-key handling also applies while this dialog is shown.
        onHandleSystemEvent();
    }

    /**
     * Takes over the back key for this dialog. On ACTION_DOWN it shows a confirmation prompt, and
     * its positive button ends the whole process with System.exit(0).
     */
    public void onHandleSystemEvent() {

        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                    .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            System.exit(0);
                                        }
                                    }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
                        }
                        // Returning true for both the down and the up event of back stops the
                        // dialog from being dismissed; only the down event opens the prompt, so
                        // one press gives one prompt.
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        this.bundle = this.getArguments();
        try {
            list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        } catch (Exception e) {
            PDLog.e(e);
            list = new ArrayList<PdAccBean>();
        }
        PDLog.e("PDSDKLoginFragmentSpinner=" + list.size());
        // With no stored account, content_type 1011 is set and PDSDKMainFragment is shown. The
        // early return skips building the adapter and initialising ThirdManager.
        if (0 == list.size()) {
            bundle.putInt("content_type", 1011);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
            return;
        }

        account.setText(list.get(UserChecked).getmAcc());
        setAccountPhoto();
        adapter = new MyListViewAdapter(mActivity, list, this);
        listView.setAdapter(adapter);
        // A row tap selects that account and then shows or hides the list in the same way as a tap
        // on relativeLayout.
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

        // Third-party login setup runs only when at least one stored account exists, because of
        // the early return above.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    /**
     * Chooses the avatar icon from the selected account's type string. For example, "li_acc_type"
     * gives LineIcon, and a null or unknown type gives the phone icon. UserChecked must be a valid
     * index into list.
     */
    private void setAccountPhoto() {
        if (list.get(UserChecked).getAccountType() != null) {
            if ("em_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(EM);
            } else if ("fb_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(FB);
            } else if ("gp_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(GP);
            } else if ("li_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(LineIcon);
            } else if ("tw_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(TwitterIcon);
            } else {
                photo.setImageResource(phone);
            }
        } else {
            photo.setImageResource(phone);
        }
    }

    /**
     * 按钮方法统一回调
     */
    private int CLICK_LOGIN_POSITION = -1;
    /**
     * Sets a code for the tapped control, which onActivityResult later uses to resume the right
     * login after verification: 0 Google, 1 Facebook, 2 guest, 3 stored account, 4 Twitter, 5
     * Line.
     */
    @Override
    public void onClick(View v) {
        // Reset first so that an old code does not route a later verification result to the wrong
        // provider.
        CLICK_LOGIN_POSITION = -1;

        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
            CLICK_LOGIN_POSITION = 2;
            this.onGuestLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_login_twitter")) {
            CLICK_LOGIN_POSITION = 4;
            this.onTwitterLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_login_google")) {
            CLICK_LOGIN_POSITION = 0;
            this.onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_login_facebook")) {
            CLICK_LOGIN_POSITION = 1;
            this.onFbLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_login_line")) {
            CLICK_LOGIN_POSITION = 5;
            this.onLineLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_login_phone_spinner_button")) {
            // Opens the separate account login dialog and passes along the same arguments.
            bundle.putInt("content_type", 1011);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_spinner_login")) {
            PDLog.e("选择登录");
            // The stored-account login runs only when accounts exist and no recent tap has already
            // set isNetwork.
            if (list.size() != 0) {
                if (!isNetwork) {
                    isNetwork = true;
                    try {
                        CLICK_LOGIN_POSITION = 3;
                        DoLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                }
            }
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_user_RelativeLayout")) {
            if (this.isShow) {
                listView.setVisibility(View.GONE);
                arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_down"));
                this.isShow = false;
            } else {
                listView.setVisibility(View.VISIBLE);
                arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_up"));
                this.isShow = true;
            }
        }
        // Runs after every click, including clicks that did not set isNetwork; a reset that is
        // already false changes nothing.
        startTimer();
    }

    /**
     * Schedules isNetwork to be cleared on a background Timer thread after MyTimer.getTimer()
     * milliseconds; each call creates a new Timer.
     */
    public void startTimer() {
        TimerTask timerTask = new TimerTask() {// 开启一个任务

            @Override
            public void run() {
                isNetwork = false;
            }
        };
        new Timer().schedule(timerTask, MyTimer.getTimer());// 定时器
    }

    /**
     * Reloads list before reading it, so the token, user id, type and name all come from the
     * current database row at UserChecked.
     */
    private void DoLogin() {

        list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        final String mToken = list.get(this.UserChecked).getmToken();
        final String mUserId = list.get(this.UserChecked).getmUserID();
        final String mAccountType = list.get(this.UserChecked).getAccountType();
        final String mAcc = list.get(this.UserChecked).getmAcc();

        // 显示加载进度条
        PDProgressHelper.getInstance().showHud(this.mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

        // The stored account type is converted by BaseMethod.getAccounttype before the request;
        // the raw type is kept in type and in the bundle for later steps.
        String accounttype = BaseMethod.getAccounttype(mAccountType);
        this.type = mAccountType;
        bundle.putString("account_type", mAccountType);
        // Auto-login with the saved token and user id; the other credential arguments are passed
        // as empty strings.
        PDLoginRequest.PDAutoLogin(null, mActivity, mToken, mUserId, "", "", "", "", accounttype, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("auto login success");
                PDProgressHelper.getInstance().hideHud();
                DoLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                PDLog.e("auto login failed  " + statusCode + " " + content);
                // Status 404 only hides the progress hud. Other failures branch by status code
                // below.
                if (statusCode != 404) {
                    switch (statusCode) {
                        // For 10112409, accountid is read from the result JSON and
                        // PDActivationFragment is opened with the account's details. If accountid
                        // cannot be read, it returns without switching fragments.
                        case 10112409:
                            String accountId = "";
                            try {
                                accountId = new JSONObject(result.toString()).getString("accountid");
                            } catch (Exception e) {
                                e.printStackTrace();
                                PDLog.e("解析激活用的accountid失败");
                                return;
                            }
                            bundle.putString("userid", mUserId);
                            bundle.putString("token", mToken);
                            bundle.putString("login_name", mAcc);
                            bundle.putInt("content_type", 1011);
                            bundle.putString("accountid", accountId);
                            PDProgressHelper.getInstance().hideHud();
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", bundle);
                            break;
                        // For 10112410 and 10112411, the certification flag is taken from result,
                        // which is cast to JSONObject, and PDSDKCertificationFragment is opened.
                        case 10112410:
                        case 10112411:
                            bundle.putInt("content_type", 1011);
                            bundle.putString("userid", mUserId);
                            bundle.putString("token", mToken);
                            bundle.putString("login_name", mAcc);

                            String certificationFlag = BaseMethod.getCertificationFlag((JSONObject) result);
                            bundle.putString("certification_flag", certificationFlag);
                            bundle.putString("account_type", mAccountType);
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                            break;
                        // For any other code, the selected account is deleted locally, the list is
                        // reloaded and the selection resets to 0. If nothing is left, it switches
                        // to PDSDKMainFragment and dismisses this dialog; otherwise it shows the
                        // first account.
                        default: // 其它情况，删除用户本地存储的帐号
                            try {
                                pddbMaster.delete(PDSDKLoginFragmentSpinner.this.list.get(UserChecked));
                                PDSDKLoginFragmentSpinner.this.list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                                UserChecked = 0;
                                adapter.setList(list);
                                if (0 == PDSDKLoginFragmentSpinner.this.list.size()) {
                                    account.setText(null);
                                    bundle.putInt("content_type", 1011);
                                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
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
                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
                // Hides the hud after every failure branch that does not return early.
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Takes token and userid from the response JSON and uses the displayed account name as both
     * account_id and nickname. A new local Bundle hides the field, so the callback receives only
     * these four keys.
     */
    private void DoLoginSuccess(String strdata) {

        try {
            mAccountStr = account.getText().toString();
            JSONObject jsonObject = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            String token = jsonObject.getString("token");
            String userId = jsonObject.getString("userid");

            bundle.putString("token", token);
            bundle.putString("userid", userId);
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);

            // Success is reported before the session is saved; a failure while saving or binding
            // is ignored, so the activity still finishes.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            PDLog.d("切换账号登录成功mAccountStr===" + mAccountStr);

            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login(mAccountStr, token, userId, "ACCOUNT", type);
                }
                PgsOperateUtil.getInstance().bindPGS(userId, token, mAccountStr, type);
            } catch (Exception e) {

            }
            mActivity.finish();

        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            final Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);

        if (requestCode == 10861) {
            try {
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");

                    // 二次认证回来
                    if (CLICK_LOGIN_POSITION != 3) {
                        if (CLICK_LOGIN_POSITION == 4) {
                            TwiiterApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                        } else if (CLICK_LOGIN_POSITION == 1) {
                            FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);
                        } else if (CLICK_LOGIN_POSITION == 2) {
                            doGuestConfirm();
                        } else if (CLICK_LOGIN_POSITION == 0) {
                            GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
                        } else if (CLICK_LOGIN_POSITION == 5) {
                            LineApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                        } else if (CLICK_LOGIN_POSITION == 6) {
                            VTCApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                        }
                    }
                } else {
                    // Any other result code for this request only hides the hud.
                    PDProgressHelper.getInstance().hideHud();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 回调登录
    public void onGuestLogin() {
        // Registers at once without a confirmation step; vertifyTicket and vertifyRand are
        // whatever the last verification left, and empty on a first try.
        doGuestConfirm(); // 直接调用快速注册
    }

    /**
     * Each provider login gets this fragment and the shared bundle; provider activity results come
     * back through onActivityResult and ThirdManager.onFragmentResult.
     */
    public void onFbLogin() {
        FacebookApi.getInstance().Login(this, bundle);
    }

    public void onTwitterLogin() {
        TwiiterApi.getInstance().Login(this, bundle);
    }

    public void onGoogleLogin() {
        GoogleApi.getInstance().Login(this, bundle);
    }

    private void onLineLogin() {
        LineApi.getInstance().Login(this, bundle);
    }

    /**
     * Follows the same pattern for VTCApi; CLICK_LOGIN_POSITION 6 sends verification retries to
     * VTCApi.
     */
    private void onVtcLogin() {
        VTCApi.getInstance().Login(this, bundle);
    }

    /**
     * Creates a PDSDKMainFragment with the given arguments and the pd_sdk_main_dialog style.
     */
    public static PDSDKMainFragment newInstance(Bundle arg) {
        PDSDKMainFragment fragment = new PDSDKMainFragment();
        fragment.setArguments(arg);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    // ******************************* guest as below **********************************//

    /**
     * 向服务器发起快速注册请求
     */
    private void doGuestConfirm() {
        // Sets account_type to guest_acc_type before the request, so later fragments see the guest
        // type. On success the response data is parsed; on failure handleErrorCode runs and then
        // the hud is hidden.
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(this.mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        bundle.putString("account_type", "guest_acc_type");
        PDRegistRequestBean request = new PDRegistRequestBean();
        request.setVertifyTicket(vertifyTicket);
        request.setVertifyRand(vertifyRand);
        PDRegisterRequest.RegistByDevice(this.mActivity, request, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                doGuestLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDLog.e("guest login failed " + statusCode + " " + content);
                handleErrorCode(statusCode, content, res);
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * 处理网络请求错误
     *
     * @param statusCode 状态码
     * @param content    错误返回内容
     * @param result     访问对象
     */
    private void handleErrorCode(int statusCode, String content, Object result) {
        // Codes 10111104 and 10111105 only hide the hud, 10111106 only logs, and 10111107 opens
        // certification with content_type 1000; every other code is ignored.
        switch (statusCode) {
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            case 10111107:
                String certificationFlag = BaseMethod.getCertificationFlag((JSONObject) result);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", certificationFlag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
            default:
                break;
        }
    }

    /**
     * 处理服务器返回的登录成功结果
     */
    private void doGuestLoginSuccess(String strdata) {

        // Builds the guest account name from the response id; for example, id 123 gives
        // "Guest_123", which is used as account_id, nickname and the stored name.
        try {

            JSONObject jsonObject = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            String id = jsonObject.getString("id");
            // The value is discarded, but getString throws when "recode" is missing, which sends
            // the response to the failure path below.
            jsonObject.getString("recode");

            String token = jsonObject.getString("token");
            String userId = jsonObject.getString("userid");

            bundle.putString("token", token);
            bundle.putString("userid", userId);
            mAccountStr = "Guest_" + id;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);

            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            try {
                if (PDDBManager.getInstance() != null) {
                    // The guest session is saved with account type guest_acc_type; errors while
                    // saving or binding are ignored before finish().
                    PDDBManager.getInstance().login("Guest_" + id, token, userId, "ACCOUNT", "guest_acc_type");
                }
                PgsOperateUtil.getInstance().bindPGS(userId, token, mAccountStr, "guest_acc_type");
            } catch (Exception e) {

            }

            mActivity.finish();

        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            final Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        PDProgressHelper.getInstance().hideHud();
    }

    @Override
    public void deleteAccount(View v, int position) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_spinner_delete")) {// 删除列表
            try {
                pddbMaster.delete(list.get(position));
                // The list is reloaded after the delete; if it is empty, the dialog switches to
                // PDSDKMainFragment.
                list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                if (list.size() == 0) {
                    account.setText(null);

                    bundle.putInt("content_type", 1011);
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
                } else {
                    // Keeps the same account selected after a delete. For example, with
                    // UserChecked 3 and row 1 deleted, the index becomes 2; deleting the selected
                    // row resets to 0 and shows the first account.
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

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

}
