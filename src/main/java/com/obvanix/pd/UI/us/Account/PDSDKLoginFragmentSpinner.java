/*
 * Lets the user log back in with one of the accounts saved on the device, or sign in with
 * Facebook, Google, Twitter or as a guest. onCreateView calls initView, initData and initEvent in
 * that order. initData loads the saved accounts through getAccList(5), and if there are none it
 * switches the host activity to the main fragment. The index UserChecked selects an entry in the
 * shared list, and that entry drives the shown name, the photo and the account DoLogin sends. A
 * successful login is reported through PDReflectResult and finishes the activity. Verification
 * results that arrive in onActivityResult replay whichever login CLICK_LOGIN_POSITION recorded.
 */
package com.obvanix.pd.UI.us.Account;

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
 * Acts as three listeners: view clicks from this layout, row deletions from MyListViewAdapter, and
 * Google API connection failures.
 */
public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements View.OnClickListener, MyListViewAdapter.deleteLisenter, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Holds the fragment arguments from getArguments. Keys such as content_type, account_type,
     * userid and token are written into it before it is handed on at each fragment switch or
     * third-party login.
     */
    private Bundle bundle;                                //跳转时传递参数
    private Button commit, login;                                //登录和展示可切换账号信息按钮
    private ListView listView;                                    //可切换账号listview
    private Activity mActivity;                                    //activity
    private RelativeLayout relativeLayout;
    private TextView account;                                    //展示切换账号账号文本框
    private MyListViewAdapter adapter;                            //切换账号listview接口
    /**
     * Saved accounts read from the database. It is re-read after every delete and at the start of
     * DoLogin, so UserChecked and adapter positions always refer to the latest read.
     */
    private List<PdAccBean> list;
    private String mAccountStr;
    private View ret;
    private ImageView arrow,photo,imageTitle;
    /**
     * Drawable resource ids that setAccountPhoto chooses from, based on the selected account's
     * type string.
     */
    private int  phone,FB,GP,EM;
    private PDDBMaster pddbMaster;
    /**
     * Index into list for the account currently shown. It is reset to 0 or shifted down when rows
     * are removed, so it stays within range.
     */
    private int UserChecked = 0;
    private String type;                                    //账号类型
    /**
     * Whether the dropdown ListView is visible. The arrow icon is switched in step with it at
     * every toggle.
     */
    private boolean isShow = false;
    /**
     * Gate against repeated login taps: onClick sets it before DoLogin, and the task from
     * startTimer clears it after a delay.
     */
    private boolean isNetwork = false;

    private Button btnFacebook, btnGoogle, btnTwitter,btnGuest;
    private Button btnGuestCancel, btnGuestConfirm;//游客登录弹窗按钮
    private ImageView back;//游客登录弹窗
    private AlertDialog dialog;//游客登录弹窗
    /**
     * Filled from the verification activity's result in onActivityResult. It starts empty, so the
     * first guest registration sends empty strings.
     */
    private String vertifyTicket = "";//校验码
    private String vertifyRand = "";//校验随机码
    /**
     * Which login the last click started, read back by the switch in onActivityResult: -1 none, 0
     * Google, 1 Facebook, 2 guest, 3 saved-account login, 4 Twitter.
     */
    private int CLICK_LOGIN_POSITION = -1;//区别第三方登录类型

    @Override
    public void onDestroy() {
        // Drops the view and state references after the superclass has torn down. The list is
        // emptied rather than replaced.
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity supplies resource text, builds the dialogs and is cast to
        // PDSDKMainActivity for every fragment switch.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_spinner", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        // The order matters: initView fills the view fields that initData and initEvent
        // dereference.
        initView(view);                        //绑定控件
        initData();                            //界面数据初始化
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is set on every resume from two dimension resources, after
        // super.onResume so the dialog's window already exists.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }


    @Override
    protected void initView(View view) {
        // Keeps the database master that deleteAccount and the default failure branch of DoLogin
        // use to remove entries.
        pddbMaster = PDDBManager.getInstance().getmPddbMaster();
        commit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_login"));
        login = (Button) view.findViewById(ResourcesUtil.getId("pd_login_phone_spinner_button"));
        // The email/phone login button is removed from the layout when the SDK info disables email
        // display.
        if (!PDManager.getInstance().getPdInfo().isShowEmail()){
            login.setVisibility(View.GONE);
        }
        listView = (ListView) view.findViewById(ResourcesUtil.getId("pd_sdk_spinner_contants"));
        relativeLayout = (RelativeLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_user_RelativeLayout"));
        account = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_accoumt"));
        arrow = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_arrow"));
        photo = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_spinner_photo"));
        // These are resource ids looked up once here, not views; setAccountPhoto later passes them
        // to setImageResource.
        phone = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_account_up");
        FB = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_fb_up");
        GP = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_gp_up");
        EM = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_em_up");
        imageTitle = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_main_title_image"));
        btnFacebook = (Button) view.findViewById(ResourcesUtil.getId("pd_login_facebook"));
        btnGoogle = (Button) view.findViewById(ResourcesUtil.getId("pd_login_google"));
        btnGuest = (Button) view.findViewById(ResourcesUtil.getId("pd_login_guest"));
        btnTwitter = (Button)view.findViewById(ResourcesUtil.getId("pd_login_twitter"));
    }

    @Override
    protected void initEvent() {
        commit.setOnClickListener(this);
        // Only login and btnGuest are null-checked. The other buttons and the header are used
        // directly.
        if (login != null) {
            login.setOnClickListener(this);
        }
        btnFacebook.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        if(btnGuest!=null){
            btnGuest.setOnClickListener(this);
        }
        relativeLayout.setOnClickListener(this);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // BACK is consumed on both key down and key up, so the dialog never closes from
                // the back key. Only ACTION_DOWN opens the confirmation, which avoids showing it
                // twice per press.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming ends the whole process, not just this dialog.
                                        System.exit(0);
                                    }
                                }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {

        bundle = getArguments();

        // A database failure is treated like having no saved accounts, so the empty-list path
        // below still runs.
        try {
            list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        } catch (Exception e) {
            PDLog.e(e);
            list = new ArrayList<PdAccBean>();
        }
        PDLog.e("PDSDKLoginFragmentSpinner=" + list.size());
        // With no saved accounts, control moves to PDSDKMainFragment with content_type 1011 and
        // returns early. The adapter, the row listener and ThirdManager are then never set up for
        // this instance.
        if (list.size() == 0) {
            bundle.putInt("content_type", 1011);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
            return;
        }
        // UserChecked is still 0 here, so the first saved account is shown at first.
        account.setText(list.get(UserChecked).getmAcc());
        setAccountPhoto();
        adapter = new MyListViewAdapter(mActivity, list, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // UserChecked is updated before the empty check, so it always follows the tapped
                // row.
                UserChecked = position;
                if (list.isEmpty()) {
                    return;
                }
                account.setText(list.get(UserChecked).getmAcc());
                // Tapping a row toggles the dropdown. Rows can only be tapped while the list is
                // visible, so in practice a selection collapses it and flips the arrow down.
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
        // Registers this fragment with ThirdManager for the Facebook, Google and Twitter flows.
        // Their results come back through onActivityResult.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {
        // The position is reset on every click, so a verification result applies only to the login
        // the latest click started.
        CLICK_LOGIN_POSITION = -1;
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_spinner_login")) {
            PDLog.e("选择登录");
            // The saved-account login runs only when an account exists and no earlier tap is still
            // inside the timer window. Example: two quick taps give one DoLogin, because the
            // second sees isNetwork true.
            if (list.size() != 0 && !isNetwork) {
                isNetwork = true;
                try {
                    CLICK_LOGIN_POSITION = 3;
                    DoLogin();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                }
            }
        }
        // Each id is tested in its own if rather than else-if. Only one can match a given view,
        // though.
        if (v.getId() == ResourcesUtil.getId("pd_login_facebook")) {
            CLICK_LOGIN_POSITION = 1;
            doFaceBookLogin();
        }
        if (v.getId() == ResourcesUtil.getId("pd_login_google")) {
            CLICK_LOGIN_POSITION = 0;
            doGoogleLogin();
        }
        if (v.getId() == ResourcesUtil.getId("pd_login_twitter")) {
            CLICK_LOGIN_POSITION = 4;
            doTwitterLogin();
        }
        if (v.getId() == ResourcesUtil.getId("pd_login_guest")) {
            CLICK_LOGIN_POSITION = 2;
            onGuestLogin();
        }
        // Moves to the email/phone login fragment with content_type 1011, keeping the current
        // bundle contents.
        if (v.getId() == ResourcesUtil.getId("pd_login_phone_spinner_button")) {
            bundle.putInt("content_type", 1011);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_RelativeLayout")) {
            // Clicking the account header toggles the dropdown the same way a row tap does.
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
        // Runs for every click, not only the login button, so each click schedules its own reset
        // of isNetwork.
        startTimer();
    }

    /**
     * Schedules a one-shot task on a new java.util.Timer thread that clears isNetwork after
     * MyTimer.getTimer() milliseconds. Until then, onClick ignores the saved-account login button.
     */
    public void startTimer() {
        TimerTask task = new TimerTask() {
            public void run() {
                isNetwork = false;

            }
        };
        Timer timer = new Timer();
        timer.schedule(task, MyTimer.getTimer());

    }

    /**
     * The bundle given here is what initData reads back through getArguments and mutates
     * afterwards.
     */
    public static PDSDKLoginFragmentSpinner newInstance(Bundle args) {
        PDSDKLoginFragmentSpinner fragment = new PDSDKLoginFragmentSpinner();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }


    /**
     * 自动登录
     */
    private void DoLogin() {

        // The list is re-read so that UserChecked indexes the current database contents before the
        // token, user id, type and name are captured for the callbacks.
        list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        final String mToken = list.get(UserChecked).getmToken();
        final String mUserId = list.get(UserChecked).getmUserID();
        final String mAccountType = list.get(UserChecked).getAccountType();
        final String mAcc = list.get(UserChecked).getmAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        // The stored account type string is converted by BaseMethod for the request, while the raw
        // string is kept in type for DoLoginSuccess.
        String accounttype = BaseMethod.getAccounttype(mAccountType);
        type = mAccountType;
        bundle.putString("account_type", mAccountType);
        // Sends the saved token and user id as a token login. The four empty strings fill the
        // remaining parameters.
        PDLoginRequest.PDAutoLogin(
                null,
                mActivity,
                mToken,
                mUserId,
                "",
                "",
                "",
                "",
                accounttype,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onSuccess(int code, HttpMoudleBase result) {
                        PDLog.i("auto login success");
                        PDProgressHelper.getInstance().hideHud();
                        // The response data is handed on as a JSON string. Parsing errors are
                        // handled inside DoLoginSuccess.
                        DoLoginSuccess(result.getData().toString());
                    }

                    @Override
                    public void onFailed(int code, String errorMsg, Object res) {
                        PDLog.e("auto login failed  " + code + " " + errorMsg);

                        switch (code) {
                            // This code needs the accountid from the failure payload to open
                            // PDActivationFragment. If it cannot be parsed, the method returns and
                            // nothing is navigated.
                            case 10112409:
                                String accountid;
                                try {
                                    JSONObject obj = new JSONObject(res.toString());
                                    accountid = obj.getString("accountid");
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

                            // Both codes open PDSDKCertificationFragment with the saved
                            // credentials and a certification flag read from the failure payload,
                            // which is cast to JSONObject.
                            case 10112410:
                            case 10112411:
                                bundle.putInt("content_type", 1011);
                                bundle.putString("userid", mUserId);
                                bundle.putString("token", mToken);
                                bundle.putString("login_name", mAcc);
                                String certification_flag = BaseMethod.getCertificationFlag((JSONObject) res);
                                bundle.putString("certification_flag", certification_flag);
                                bundle.putString("account_type", mAccountType);
                                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                                break;
                            // On 404 only the progress indicator is hidden, and the saved account
                            // is kept.
                            case 404:
                                PDProgressHelper.getInstance().hideHud();
                                break;
                            // Any other failure deletes the selected saved account, reloads the
                            // list and selects index 0. If nothing remains, it moves to the main
                            // fragment and dismisses this dialog; otherwise the first remaining
                            // account is shown.
                            default:
                                try {
                                    pddbMaster.delete(list.get(UserChecked));
                                    list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                                    UserChecked = 0;
                                    adapter.setList(list);
                                    if (list.size() == 0) {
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
                        // Runs after every branch except the early return in the accountid parse
                        // failure.
                        PDProgressHelper.getInstance().hideHud();
                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    /**
     * 切换账号登录成功处理
     *
     * @param strdata 登录返回数据
     */
    private void DoLoginSuccess(String strdata) {

        try {
            // The name passed to the callback and the database is whatever the account text view
            // shows, which is the selected saved account's name.
            mAccountStr = account.getText().toString();
            JSONObject obj;
            obj = new JSONObject(strdata);
            Bundle b = new Bundle();

            // getString throws when token or userid is missing. The outer catch then reports
            // RESULT_CODE_FAIL with the placeholder token errorToken.
            String token = obj.getString("token");
            String userid = obj.getString("userid");
            b.putString("token", token);
            b.putString("userid", userid);
            b.putString("account_id", mAccountStr);
            b.putString("nickname", mAccountStr);

            // The host is told about success before the local database update and the PGS binding
            // run.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, b);
            PDLog.d("切换账号登录成功mAccountStr===" + mAccountStr);
            // Failures in recording the login or binding PGS are swallowed, so the activity still
            // finishes after a reported success.
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", type);
                }
                PgsOperateUtil.getInstance().bindPGS(userid, token, mAccountStr, type);
            } catch (Exception e) {

            }
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle b = new Bundle();
            b.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
        }

    }

    @Override
    public void deleteAccount(View v, int position) {
        // Only clicks on the row's delete view remove an account. Other views from the adapter are
        // ignored.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_spinner_delete")) {
            try {
                pddbMaster.delete(list.get(position));
                list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                // Deleting the last account closes the choice and moves to the main fragment, as
                // initData does with an empty list.
                if (list.size() == 0) {
                    account.setText(null);
                    bundle.putInt("content_type", 1011);
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
                } else {
                    // UserChecked is kept pointing at the same account. Example: selected 3,
                    // delete 1, and it becomes 2. Deleting the selected row itself falls back to
                    // index 0 and refreshes the photo.
                    if (UserChecked == position) {
                        account.setText(list.get(0).getmAcc());
                        UserChecked = 0;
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
     * Chooses the avatar from the selected account's type string: em, fb and gp types have their
     * own drawable, and a null or any other type uses the phone drawable. It needs a non-empty
     * list and a valid UserChecked.
     */
    private void setAccountPhoto () {
        if (list.get(UserChecked).getAccountType() != null) {
            if ("em_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(EM);
            } else if ("fb_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(FB);
            } else if ("gp_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(GP);
            } else {
                photo.setImageResource(phone);
            }
        } else {
            photo.setImageResource(phone);
        }
    }

    //游客登录弹窗
    public void onGuestLogin() {
        // 实例化布局
        LayoutInflater factory = LayoutInflater.from(mActivity);
        View view = factory.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
        // 设置弹窗
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
            dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
            btnGuestConfirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
            btnGuestCancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
            back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
            btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // For AlertDialog the content view is replaced after show(), because show() installs
            // the default layout. The window attributes are sized at that same point.
            dialog.show();
            WindowManager.LayoutParams regestParams = dialog.getWindow().getAttributes();
            regestParams.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
            regestParams.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
            dialog.getWindow().setAttributes(regestParams);
            dialog.getWindow().setContentView(view);
        } else {
            dialog = new AlertDialog.Builder(mActivity).create();
            btnGuestConfirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_ok"));
            btnGuestConfirm.setVisibility(View.VISIBLE);
            back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
            btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doGuestConfirm();
                    dialog.dismiss();
                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            WindowManager.LayoutParams regestParams = dialog.getWindow().getAttributes();
            regestParams.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
            regestParams.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
            dialog.getWindow().setAttributes(regestParams);
            dialog.getWindow().setContentView(view);
        }
        // Runs after either branch and sets the same inflated view again.
        dialog.getWindow().setContentView(view);
    }

    //游客登录确认
    private void doGuestConfirm() {
        // Registers a device-based account. The verification ticket and rand come from the last
        // verification result, or are empty if none has arrived yet.
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Marks the shared bundle as a guest login before the request starts.
        bundle.putString("account_type", "guest_acc_type");
        PDRegistRequestBean bean = new PDRegistRequestBean();
        bean.setVertifyTicket(vertifyTicket);
        bean.setVertifyRand(vertifyRand);
        PDRegisterRequest.RegistByDevice(
                mActivity,
                bean,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onSuccess(int code, HttpMoudleBase result) {
                        PDLog.i("guest login success");
                        PDProgressHelper.getInstance().hideHud();
                        doGuestLoginSuccess(result.getData().toString());

                    }

                    // A failed registration only hides the progress indicator; the user stays on
                    // this dialog.
                    @Override
                    public void onFailed(int code, String errorMsg, Object res) {
                        PDLog.e("guest login failed " + code + " " + errorMsg);
                        PDProgressHelper.getInstance().hideHud();

                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    /**
     * Expects id, recode, token and userid in the response. recode is read without being used, so
     * its absence still makes parsing fail and report RESULT_CODE_FAIL.
     */
    private void doGuestLoginSuccess(String strdata) {
        try {
            JSONObject obj;
            obj = new JSONObject(strdata);
            Bundle b = new Bundle();
            String id = obj.getString("id");
            obj.getString("recode");
            String token = obj.getString("token");
            String userid = obj.getString("userid");
            b.putString("token", token);
            b.putString("userid", userid);
            // The visible account name is built from the returned id; for example, id 42 becomes
            // Guest_42, and the same value goes to the database and to PGS.
            mAccountStr = "Guest_" + id;
            b.putString("account_id", mAccountStr);
            b.putString("nickname", mAccountStr);

            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, b);
            // Database and PGS errors are ignored here too, so the activity still finishes after
            // success is reported.
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + id, token, userid, "ACCOUNT", "guest_acc_type");
                }
                PgsOperateUtil.getInstance().bindPGS(userid, token, "Guest_" + id, "guest_acc_type");
            } catch (Exception e) {

            }
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle b = new Bundle();
            b.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
        }
    }

    /**
     * 谷歌登录
     */
    private void doGoogleLogin() {
        // Passes this fragment and the shared bundle to the Google singleton; its result returns
        // through onActivityResult and ThirdManager.
        GoogleApi.getInstance().Login(this, bundle);
    }

    /**
     * 推特登录
     */
    private void doTwitterLogin() {
        // Passes this fragment and the shared bundle to the Twitter singleton; its result returns
        // through onActivityResult and ThirdManager.
        TwiiterApi.getInstance().Login(this, bundle);
    }

    /**
     * faceBook登录
     */
    private void doFaceBookLogin() {
        // Passes this fragment and the shared bundle to the Facebook singleton; its result returns
        // through onActivityResult and ThirdManager.
        FacebookApi.getInstance().Login(this, bundle);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed Google API connection only hides the progress indicator that a pending login
        // may have shown.
        PDProgressHelper.getInstance().hideHud();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ThirdManager receives every result first. The verification handling below then runs for
        // request code 10861.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        if (requestCode == 10861) {//验证码返回
            try {
                // A matching result code stores the ticket and rand and repeats the login the last
                // click started. Any other result code just hides the progress indicator.
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    switch (CLICK_LOGIN_POSITION) {
                        case 0://谷歌登录
                            GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
                            break;
                        case 1://FB登录
                            FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);
                            break;
                        case 2://Guest登录
                            doGuestConfirm();
                            break;
                        // The saved-account login is not retried here. A position of -1 also
                        // matches no case and does nothing.
                        case 3://自动登录，不处理
                            break;
                        case 4://Twitter登录
                            TwiiterApi.getInstance().reDoFastLogin(mActivity,vertifyTicket,vertifyRand,false);
                            break;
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
     * Repeats the saved-account login under the same guard as the button, but sets neither
     * isNetwork nor CLICK_LOGIN_POSITION and starts no timer.
     */
    public  void reAutoLogin (){
        if (list.size() != 0 && !isNetwork) {
            try {
                DoLogin();
            } catch (Exception e) {
                PDLog.e("网络请求异常");
            }
        }
    }
}
