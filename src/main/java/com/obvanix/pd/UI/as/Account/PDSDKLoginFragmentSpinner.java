/*
 * Shows a dialog for logging in again with one of the accounts saved in the local database, using
 * its stored token, or for starting a Facebook, Google, Twitter or Line login through the buttons
 * it wires up. initData loads the saved accounts into a drop-down ListView. If there are none, it
 * hands the host PDSDKMainActivity over to the main fragment. onClick records which login path was
 * taken in CLICK_LOGIN_POSITION, so that onActivityResult can repeat that path once an identity
 * verification screen returns a ticket. Server replies either report success through
 * PDReflectResult and finish the activity, or switch to another fragment, passing along the shared
 * arguments bundle.
 */
package com.obvanix.pd.UI.as.Account;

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
 * 自动登录Fragment
 */
public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements TextView.OnEditorActionListener,
        View.OnClickListener, MyListViewAdapter.deleteLisenter, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Host activity stored in onAttach. It is cast to PDSDKMainActivity wherever the code switches
     * fragments, so it must be that type.
     */
    private Activity mActivity;
    /**
     * The fragment's arguments bundle. Methods keep adding keys to it (content_type, account_type,
     * userid, token and others) and pass the same object on to the next fragment, so keys set
     * earlier are carried forward.
     */
    private Bundle bundle;

    private boolean isOut = false;

    private ImageView photo;
    private TextView account;
    private ImageView arrow;
    private ImageView back;
    private Button commit;
    private Button btnFacebook;
    private Button btnGoogle;
    private Button btnTwitter;
    private Button btnLine;
    private ListView listView;
    private AlertDialog dialog;
    private MyListViewAdapter adapter;
    private Button login;

    private RelativeLayout relativeLayout;
    /**
     * Index into list of the account currently shown. Every read of list.get(UserChecked) depends
     * on it staying within the list's size.
     */
    private int UserChecked = 0;
    /**
     * Tracks whether the drop-down ListView is open, so toggles can flip the list's visibility and
     * the arrow icon together.
     */
    private boolean isShow = false;

    /**
     * Drawable ids resolved in initView. setAccountPhoto picks one of them for the selected
     * account's type.
     */
    private int phone;
    private int FB;
    private int GP;
    private int EM;
    private int LineIcon;
    private int TwitterIcon;
    private ImageView imageTitle;
    private Button loginToMain;

    /**
     * Drops references to views, the adapter and the selected data once the fragment is destroyed.
     * list is cleared rather than nulled, and initData always leaves it non-null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        commit = null;
        login = null;
        list.clear();
        listView = null;
        relativeLayout = null;
        account = null;
        adapter = null;
        mAccountStr = null;
        arrow = null;
        photo = null;
        type = null;
        imageTitle = null;
        loginToMain = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_spinner", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();

        // The order matters: initEvent attaches listeners to views that initView finds. initData
        // may switch fragments and return early, but initEvent still runs after it.
        initView(view);
        initData();
        initEvent();
        return view;
    }


    /**
     * Sizes the dialog window from two dimension resources on every resume, so the fixed size
     * survives configuration changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * 初始化基础控件
     *
     * @param view 基础布局
     */
    @Override
    protected void initView(View view) {
        PDLog.d("PDSDKLoginFragmentSpinner initview()");
        pddbMaster = PDDBManager.getInstance().getmPddbMaster();
        imageTitle = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_main_title_image"));

        photo = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_spinner_photo"));
        account = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_accoumt"));
        relativeLayout = (RelativeLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_user_RelativeLayout"));
        arrow = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_arrow"));
        commit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_login"));
        btnFacebook = (Button) view.findViewById(ResourcesUtil.getId("pd_login_facebook"));// Facebook 登陆按钮
        btnGoogle = (Button) view.findViewById(ResourcesUtil.getId("pd_login_google"));///GooGle 登陆按钮
        btnTwitter = (Button) view.findViewById(ResourcesUtil.getId("pd_login_twitter"));
        btnLine = (Button) view.findViewById(ResourcesUtil.getId("pd_login_line"));
        listView = (ListView) view.findViewById(ResourcesUtil.getId("pd_sdk_spinner_contants"));
        login = (Button) view.findViewById(ResourcesUtil.getId("pd_login_phone_spinner_button"));

        loginToMain = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_other"));


        // The phone/email login button is hidden when the SDK info disables email. The null check
        // covers layouts that lack this button.
        if (!PDManager.getInstance().getPdInfo().isShowEmail() && login != null) {
            login.setVisibility(View.GONE);
        }

        phone = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_account_up");
        FB = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_fb_up");
        GP = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_gp_up");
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
        btnFacebook.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnLine.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        loginToMain.setOnClickListener(this);

        //监听返回键
        onHandleSystemEvent();
    }

    //监听返回
    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every back-key event, both down and up, is consumed by returning true, so the
                // dialog never closes on back. Only ACTION_DOWN acts, which gives one action per
                // press.
                if (keyCode == KeyEvent.KEYCODE_BACK) { //只监听back键
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        //东南亚启源女神专用
                        if (PDAppInfoUtils.getInstance().getPDAppKey().equals("YOUR_PD_APP_KEY")) {
                            PDLog.d("东南亚启源女神点击物理回退键直接关闭登陆");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,
                                    new Bundle());
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                    .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Confirming ends the whole process, not just this
                                            // dialog. Cancel only closes the prompt.
                                            System.exit(0);

                                        }
                                    }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    /**
     * Saved accounts shown in the drop-down. It is reloaded from the database after each delete
     * and before each stored-token login.
     */
    private List<PdAccBean> list;
    /**
     * Database handle set in initView and used to delete saved accounts.
     */
    private PDDBMaster pddbMaster;

    @Override
    protected void initData() {
        bundle = getArguments();

        try {
            // A database error is logged and treated as an empty list, which leads to the
            // no-account branch below.
            list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        } catch (Exception e) {
            PDLog.e(e);
            list = new ArrayList<>();
        }
        PDLog.e("PDSDKLoginFragmentSpinner=" + list.size());
        // With no saved accounts, this sets content_type 1011 and switches to the main fragment.
        // The return skips the adapter, the item listener and the third-party setup, so adapter
        // stays null in this case.
        if (list.size() == 0) {
            bundle.putInt("content_type", 1011);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
            return;
        } else {
            // The first account (UserChecked starts at 0) is shown by default.
            account.setText(list.get(UserChecked).getmAcc());
            setAccountPhoto();
        }
        adapter = new MyListViewAdapter(mActivity, list, this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Picking a row makes it the selected account. The next login click, DoLogin, uses
                // this index.
                UserChecked = position;

                if (list.isEmpty()) {
                    return;
                }
                account.setText(list.get(UserChecked).getmAcc());

                // Picking a row also flips the drop-down. Since rows can only be tapped while it
                // is open, this normally closes it.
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

        //初始化三方
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    /**
     * Chooses the avatar from the selected account's type string. For example, "fb_acc_type" shows
     * FB and "li_acc_type" shows LineIcon. A null or unrecognised type falls back to the phone
     * icon.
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
     * Name of the account that logged in. It is passed to the login callback and the database as
     * both account_id and nickname.
     */
    private String mAccountStr;//账号名字

    //事件监听
    @Override
    public void onClick(View v) {

        // Reset on every click, so a click that is not a login path leaves no stale provider
        // behind. For example, opening the drop-down after a Facebook attempt sets -1, and a later
        // verification result then re-runs nothing.
        CLICK_LOGIN_POSITION = -1;

        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {//游客登陆
            CLICK_LOGIN_POSITION = 2;
            onGuestLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_login_twitter")) {//twitter登陆
            CLICK_LOGIN_POSITION = 4;
            onTwitterLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_login_facebook")) {//Facebook 登陆逻辑
            CLICK_LOGIN_POSITION = 1;
            onFbLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_login_google")) {///GooGle 登陆逻辑
            CLICK_LOGIN_POSITION = 0;
            onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_login_line")) {///Line 登陆逻辑
            CLICK_LOGIN_POSITION = 5;
            onLineLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")) {///VTC 登陆逻辑
            CLICK_LOGIN_POSITION = 6;
            onVtcLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_login_phone_spinner_button")) {
            // Switches to the phone/email login fragment, passing content_type 1011.
            bundle.putInt("content_type", 1011);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_user_RelativeLayout")) {
            // The header row toggles the drop-down and swaps the arrow between the down and up
            // drawables.
            if (isShow) {
                listView.setVisibility(View.GONE);
                arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_down"));
                isShow = false;
            } else {
                listView.setVisibility(View.VISIBLE);
                arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_up"));
                isShow = true;
            }

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_spinner_login")) {
            PDLog.e("选择登录");
            // A stored-token login needs at least one saved account and no request already in
            // flight. isNetwork is cleared by the timer started below, not by the server reply.
            if (list.size() != 0) {
                if (!isNetwork) {
                    isNetwork = true;
                    try {
                        // 3 marks the stored-account path. onActivityResult has no branch for it.
                        CLICK_LOGIN_POSITION = 3;
                        DoLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                }
            }

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_spinner_other")) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
        }
        // Runs after every click, including toggles and fragment switches, and schedules isNetwork
        // to be cleared after a delay.
        startTimer();
    }

    /**
     * Guards against repeated login clicks. It is set true in onClick and set back to false only
     * by the TimerTask in startTimer.
     */
    private boolean isNetwork = false;//判断是否在处理网络请求
    /**
     * Account type of the stored account being logged in. DoLoginSuccess records it in the
     * database and passes it to bindPGS.
     */
    private String type;

    public void startTimer() {
        //延时后重新允许发起登录请求
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
            }
        };

        // Each call creates a new Timer with its own background thread. The task fires once after
        // MyTimer.getTimer() milliseconds.
        Timer timer = new Timer();
        timer.schedule(timerTask, MyTimer.getTimer());
    }

    /**
     * 登陆的逻辑
     */
    private void DoLogin() {//登陆

        // The list is reloaded so the index refers to the current database contents. If it now has
        // fewer rows than UserChecked, list.get throws, and onClick and reAutoLogin catch and log
        // that.
        list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        final String mToken = list.get(UserChecked).getmToken();
        final String mUserId = list.get(UserChecked).getmUserID();
        final String accountType = list.get(UserChecked).getAccountType();
        final String mAcc = list.get(UserChecked).getmAcc();

        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

        // The stored type string is converted for the request, while the raw value goes into type
        // and the bundle for later fragments.
        String strAccType = BaseMethod.getAccounttype(accountType);
        type = accountType;
        bundle.putString("account_type", accountType);
        PDLoginRequest.PDAutoLogin(null, mActivity, mToken, mUserId, "", "", "", "", strAccType,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

                    @Override
                    public void onStart() {
                    }

                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onSuccess(int statusCode, HttpMoudleBase result) {
                        PDLog.i("auto login success");
                        PDProgressHelper.getInstance().hideHud();
                        //执行授权登录成功事件
                        DoLoginSuccess(result.getData().toString());
                    }

                    @Override
                    public void onFailed(int statusCode, String content, Object result) {
                        PDLog.e("auto login failed  " + statusCode + " " + content);

                        // 10112410 and 10112411 open certification, 10112409 opens activation, and
                        // 404 only hides the progress HUD. Any other code deletes the selected
                        // saved account.
                        switch (statusCode) {
                            case 10112410:
                            case 10112411:
                                bundle.putString("userid", mUserId);
                                bundle.putString("token", mToken);
                                bundle.putString("login_name", mAcc);
                                bundle.putInt("content_type", 1011);
                                // certification_flag is read from the failure payload, which must
                                // be a JSONObject for the cast to succeed.
                                String certificationFlag = BaseMethod.getCertificationFlag((JSONObject) result);
                                bundle.putString("certification_flag", certificationFlag);
                                bundle.putString("account_type", accountType);
                                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                                break;
                            case 10112409:
                                String accountid = "";
                                try {
                                    // The payload is re-parsed from its string form to read
                                    // accountid. A parse failure returns before navigating, which
                                    // also skips the hideHud call at the end.
                                    JSONObject jsonObject = new JSONObject(result.toString());
                                    accountid = jsonObject.getString("accountid");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    PDLog.e("解析激活用的accountid失败");
                                    return;
                                }
                                bundle.putString("userid", mUserId);
                                bundle.putString("token", mToken);
                                bundle.putString("login_name", mAcc);
                                bundle.putInt("content_type", 1011);
                                bundle.putString("accountid", accountid);
                                PDProgressHelper.getInstance().hideHud();
                                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", bundle);
                                break;
                            case 404:
                                PDProgressHelper.getInstance().hideHud();
                                break;
                            default:
                                try {
                                    // The selected saved account is removed, the list is reloaded
                                    // and the selection is reset to 0. For example, if a failed
                                    // account had two siblings, the first remaining sibling
                                    // becomes shown.
                                    pddbMaster.delete(list.get(UserChecked));

                                    list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                                    UserChecked = 0;
                                    adapter.setList(list);
                                    // After removing the last saved account, the dialog switches
                                    // to the main fragment with content_type 1011 and is
                                    // dismissed. The AllowingStateLoss variant tolerates running
                                    // after state has been saved.
                                    if (list.size() == 0) {
                                        account.setText(null);
                                        bundle.putInt("content_type", 1011);
                                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
                                        dismissAllowingStateLoss();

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
                        PDProgressHelper.getInstance().hideHud();
                    }
                });
    }

    private void DoLoginSuccess(String strdata) {
        try {
            // The account name is taken from the displayed text, which initData, onItemClick and
            // the delete paths keep in step with UserChecked.
            mAccountStr = account.getText().toString();
            JSONObject json = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            // The response data must contain token and userid. getString throws when either is
            // missing, which sends control to the failure branch.
            String token = json.getString("token");
            String uid = json.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", uid);
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            //执行授权登录成功事件
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            PDLog.d("切换账号登录成功mAccountStr===" + mAccountStr);
            // Errors while recording the login locally or binding PGS are ignored, so the success
            // callback already sent stands and the activity still finishes.
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login(mAccountStr, token, uid, "ACCOUNT", type);
                }
                PgsOperateUtil.getInstance().bindPGS(uid, token, mAccountStr, type);
            } catch (Exception e) {
            }
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // A parse failure reports RESULT_CODE_FAIL with token "errorToken" and leaves the
            // activity open.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }


    /**
     * 监听三方返回事件
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to ThirdManager first so the third-party SDKs can handle their own
        // request codes. After that, only 10861 is handled here.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        if (requestCode == 10861) {
            try {
                // A result code of 10861 means verification returned a ticket and rand. Any other
                // result code only hides the progress HUD.
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    //验证完检测实名验证后重新调用接口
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
                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last login path chosen: 0 Google, 1 Facebook, 2 guest, 3 stored account, 4 Twitter, 5 Line,
     * 6 VTC, and -1 for none.
     */
    private int CLICK_LOGIN_POSITION = -1;
    /**
     * These values start empty and are filled only by onActivityResult. doGuestConfirm sends
     * whatever values they hold at that moment.
     */
    private String vertifyTicket = "";//实名验证的Ticket
    private String vertifyRand = "";//拓展验证的随机字符

    public void onGuestLogin() {//游客登陆
        doGuestConfirm();
    }

    public void onFbLogin() {
        // Each provider login receives this fragment, so results come back through
        // onActivityResult. It also receives the shared bundle.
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

    private void onVtcLogin() {
        VTCApi.getInstance().Login(this, bundle);
    }

    public static PDSDKMainFragment newInstance(Bundle agrs) {
        PDSDKMainFragment fragment = new PDSDKMainFragment();
        fragment.setArguments(agrs);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // account_type is set before the request so that a certification fragment opened from
        // handleErrorCode receives it.
        bundle.putString("account_type", "guest_acc_type");
        PDRegistRequestBean bean = new PDRegistRequestBean();
        bean.setVertifyTicket(vertifyTicket);
        bean.setVertifyRand(vertifyRand);
        PDRegisterRequest.RegistByDevice(mActivity, bean, new PDHttpBase
                .OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                // The response data is parsed by doGuestLoginSuccess, which finishes the activity
                // on success.
                doGuestLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDLog.e("guest login failed " + statusCode + " " + content);

                handleErrorCode(statusCode, content, res);
                PDProgressHelper.getInstance().hideHud();

            }
        });
    }

    /**
     * 10111107 opens certification with content_type 1000 and the flag from the payload. 10111104
     * and 10111105 hide the HUD, and 10111106 only logs. Any other code does nothing here, and the
     * caller hides the HUD afterwards in every case.
     */
    private void handleErrorCode(int statusCode, String content, Object result) {
        String certificationFlag;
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
            case 10111107://游客还未实名验证
                bundle.putInt("content_type", 1000);
                certificationFlag = BaseMethod.getCertificationFlag((JSONObject) result);
                bundle.putString("certification_flag", certificationFlag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;

        }
    }

    //游客登录
    private void doGuestLoginSuccess(String strdata) {
        try {
            JSONObject json = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            // id, recode, token and userid must all be present. recode is read only for this
            // check, since getString throws when a key is missing.
            String id = json.getString("id");
            json.getString("recode");
            String token = json.getString("token");
            String uid = json.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", uid);
            // The guest name is built as "Guest_" plus the id and kept in mAccountStr. For
            // example, id "42" becomes "Guest_42".
            bundle.putString("account_id", (mAccountStr = "Guest_" + id));
            bundle.putString("nickname", mAccountStr);
            //执行授权登录成功事件
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            // Failures while saving the guest login locally or binding PGS are ignored. Success
            // has already been reported by then.
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + id, token, uid, "ACCOUNT", "guest_acc_type");
                }
                PgsOperateUtil.getInstance().bindPGS(uid, token, mAccountStr, "guest_acc_type");
            } catch (Exception e) {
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
     * Returning false leaves editor actions to the default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * A failed Google API connection only hides the progress HUD.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        PDProgressHelper.getInstance().hideHud();
    }

    @Override
    public void deleteAccount(View view, int position) {

        // Only the delete icon inside a row triggers removal. Other views passed by the adapter
        // are ignored.
        if (view.getId() == ResourcesUtil.getId("pd_sdk_user_spinner_delete")) {
            try {
                pddbMaster.delete(list.get(position));
                //重新查看
                list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                if (list.size() == 0) {//删除的是该列表中最后一个账号则关闭登录框
                    account.setText(null);
                    bundle.putInt("content_type", 1011);
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
                } else {
                    // The selection is kept pointing at the same account after removal. For
                    // example, with UserChecked 3 and position 1, it becomes 2. If the shown
                    // account itself is deleted, the first remaining account is selected and
                    // displayed.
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

    /**
     * 自动登录
     */
    public void reAutoLogin() {
        // Re-runs the stored-token login when accounts exist and no request is in flight. Unlike
        // onClick, it does not set isNetwork or CLICK_LOGIN_POSITION.
        if (list.size() != 0) {
            if (!isNetwork) {
                try {
                    DoLogin();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                }
            }
        }
    }
}
