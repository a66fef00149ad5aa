/*
 * Shows a dialog listing saved accounts fetched from the local database with getAccList(5), and
 * lets the user log in again with the chosen account's stored token, delete entries, or switch to
 * Facebook, Google, Huawei, guest or phone login. onCreateView runs initView, initData and
 * initEvent in that order, so views and drawable ids exist before the list is loaded and listeners
 * are bound. The index UserChecked picks the entry in list that drives the label, the photo and
 * DoLogin; deletes and failed logins reload list and shift or reset that index.
 * CLICK_LOGIN_POSITION remembers the last login button so onActivityResult can resume that flow
 * after verification. Success paths report through PDReflectResult, save the account and finish
 * the host activity.
 */
package com.obvanix.pd.UI.Account;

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
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.adapter.MyListViewAdapter;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.HuaweiApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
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
 * 切换账号界面
 *
 */

public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements
        View.OnClickListener, MyListViewAdapter.deleteLisenter, GoogleApiClient.OnConnectionFailedListener {

    private View ret;
    /**
     * Index into list of the selected account, starting at 0, which initData shows first;
     * setAccountPhoto and DoLogin index with it unchecked, so it must stay below list.size().
     */
    private int UserChecked = 0;
    private MyListViewAdapter adapter;
    private Button commit, login,btnFacebook,btnGoogle,btnGuest,btnHuawei;
    private ListView listView;
    /**
     * Whether the account dropdown is expanded; both the header tap and an item tap flip it, and
     * the arrow image follows it.
     */
    private boolean isShow = false;
    /**
     * Set true when a saved-account login starts, blocking another login click and reAutoLogin; it
     * is cleared only by the task scheduled in startTimer, not by the request finishing.
     */
    private boolean isNetwork = false;
    private PDDBMaster pddbMaster;// 数据库操作类
    private List<PdAccBean> list;
    private RelativeLayout relativeLayout;
    private TextView account;
    private ImageView arrow;
    private ImageView photo;
    private Activity mActivity;// 上下文
    private Bundle bundle;
    private String mAccountStr;
    private String type;
    /**
     * Drawable resource ids resolved in initView and used by setAccountPhoto; phone is the
     * fallback icon for null or unknown account types.
     */
    private int phone;
    private int FB;
    private int GP,HW,EM;
    private ImageView imageTitle;

    /**
     * Empty until onActivityResult receives request and result code 10861; then sent with guest
     * registration and passed to the third-party recheck calls.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";
    /**
     * Reset to -1 on every click, then set by the pressed button: 0 Google, 1 Facebook, 2 guest, 3
     * saved account, 12 Huawei; onActivityResult switches on it.
     */
    private int CLICK_LOGIN_POSITION = -1;

    /**
     * Guest confirmation dialog, created anew on each onGuestLogin call; its button handlers
     * dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Bound in onGuestLogin; the cancel button is looked up only in the "kr" branch.
     */
    private Button btnGuestCancel, btnGuestConfirm;
    private ImageView back;

    /**
     * Releases view and adapter references and empties the account list after the framework
     * teardown.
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
        ret = null;
        arrow = null;
        photo = null;
        type = null;
        imageTitle = null;
    }

    /**
     * Keeps the activity for resources, dialogs and the cast to PDSDKMainActivity; it is set
     * before onCreateView, which needs it to inflate.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layouts, ids, drawables and strings are looked up by name through ResourcesUtil rather
        // than generated R constants.
        ret = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_spinner", mActivity), container, false);
        initView(ret);
        initData();
        initEvent();
        return ret;
    }

    /**
     * Sizes the dialog window from two dimension resources on each resume, once the dialog window
     * exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 设置窗口宽高
        int w = getResources().getDimensionPixelSize(ResourcesUtil
                .getDimen("pd_sdk_dialog_layout_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil
                .getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(w, h);
    }

    /**
     * Besides finding views, resolves the account-type icon drawables into int ids. The phone,
     * guest and Huawei buttons may be absent from the layout, which initEvent checks; the login,
     * Facebook and Google buttons and the header layout are assumed present.
     */
    @Override
    protected void initView(View view) {
        pddbMaster = PDDBManager.getInstance().getmPddbMaster();
        commit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_login"));
        login = (Button) view.findViewById(ResourcesUtil.getId("pd_login_phone_spinner_button"));
        listView = (ListView) view.findViewById(ResourcesUtil.getId("pd_sdk_spinner_contants"));
        relativeLayout = (RelativeLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_user_RelativeLayout"));
        account = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_accoumt"));
        arrow=(ImageView)view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_arrow"));
        photo=(ImageView)view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_spinner_photo"));
        phone=ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_account_up");
        FB=ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_fb_up");
        GP=ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_gp_up");
        HW=ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_hw_up");
        EM=ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_em_up");

        btnFacebook = (Button) view.findViewById(ResourcesUtil.getId("pd_login_facebook"));
        btnGoogle = (Button) view.findViewById(ResourcesUtil.getId("pd_login_google"));
        btnHuawei = (Button) view.findViewById(ResourcesUtil.getId("pd_login_hw"));
        btnGuest = (Button) view.findViewById(ResourcesUtil.getId("pd_login_guest"));
    }

    @Override
    protected void initEvent() {
        commit.setOnClickListener(this);
        if (login != null) {
            login.setOnClickListener(this);
        }

        btnFacebook.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);
        if(btnGuest!=null){
            btnGuest.setOnClickListener(this);
        }
        if(btnHuawei!=null){
            btnHuawei.setOnClickListener(this);
        }

        relativeLayout.setOnClickListener(this);

        // 设置返回键监听
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                System.exit(0);
                                            }
                                        })
                                .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Expects arguments to be set, as newInstance does; this same bundle is later mutated and
     * handed to every fragment this dialog switches to.
     */
    @Override
    protected void initData() {
        bundle = getArguments();

        // A database failure falls back to an empty list, which the branch below then treats as
        // having no saved accounts.
        try {
            list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        } catch (Exception e) {
            PDLog.e(e);
            list = new ArrayList<PdAccBean>();
        }

        PDLog.e("PDSDKLoginFragmentSpinner="+list.size());

        // With no saved accounts it switches to the main fragment with content_type 1011 and
        // returns before the adapter and item listener are set, so the list.get(0) reads below
        // only run on a non-empty list.
        if (list.size() == 0) {
            bundle.putInt("content_type", 1011);
            ((PDSDKMainActivity) mActivity).changeDialogFragment(
                    "PDSDKMainFragment", bundle);
            return;
        }
        account.setText(list.get(UserChecked).getmAcc());
        setAccountPhoto();
        adapter = new MyListViewAdapter(mActivity, list, this);
        listView.setAdapter(adapter);
        // A tap selects that row, shows its account name and photo and flips the dropdown state;
        // since rows are only tappable while the list is visible, this normally collapses it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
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
        // Registers this fragment with ThirdManager so third-party login results can be routed
        // back through onActivityResult.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    /**
     * Each known view id is tested in turn; ids are distinct, so at most one branch runs. The
     * phone button and the header leave CLICK_LOGIN_POSITION at -1, which onActivityResult
     * ignores.
     */
    @Override
    public void onClick(View v) {
        CLICK_LOGIN_POSITION = -1;
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_spinner_login")) {
            PDLog.e("选择登录");
            // Saved-account login runs only with a non-empty list and no login within the timer
            // window; isNetwork is set before the call so quick double taps are ignored, and an
            // exception from DoLogin is only logged, leaving the flag set until the timer clears
            // it.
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

        if (v.getId() == ResourcesUtil.getId("pd_login_facebook")) {
            CLICK_LOGIN_POSITION = 1;
            doFaceBookLogin();
        }

        if (v.getId() == ResourcesUtil.getId("pd_login_google")) {
            CLICK_LOGIN_POSITION = 0;
            doGoogleLogin();
        }

        if (v.getId() == ResourcesUtil.getId("pd_login_guest")) {
            CLICK_LOGIN_POSITION = 2;
            onGuestLogin();
        }

        if (v.getId() == ResourcesUtil.getId("pd_login_hw")) {
            CLICK_LOGIN_POSITION = 12;
            onHuaweiLogin();
        }

        // The phone button opens PDSDKLoginFragment with the shared bundle, tagged content_type
        // 1011.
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
        // Runs after every click, not only login clicks, so each click schedules another reset of
        // isNetwork.
        startTimer();

    }

    private void onHuaweiLogin() {
        HuaweiApi.getInstance().Login(this,bundle);
    }

    // 控制按钮点击
    public void startTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, MyTimer.getTimer());
    }

    /**
     * Preferred way to create this dialog: it sets the arguments initData relies on and applies
     * the SDK dialog style.
     */
    public static PDSDKLoginFragmentSpinner newInstance(Bundle bundle) {
        PDSDKLoginFragmentSpinner fragment = new PDSDKLoginFragmentSpinner();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL,
                ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Reloads list from the database before reading the selected entry, so UserChecked is applied
     * to the current rows. getAccounttype converts the stored type for the request, while
     * this.type keeps the raw stored type for DoLoginSuccess.
     */
    private void DoLogin() {
        list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
         final String token = list.get(UserChecked).getmToken();
         final String userid = list.get(UserChecked).getmUserID();
         final String accountType =
         list.get(UserChecked).getAccountType();//获取登录账号的类型
         final String mAcc=list.get(UserChecked).getmAcc();
         //token 自动登录
         PDProgressHelper.getInstance().showHud(mActivity,(String)mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
         String type = BaseMethod.getAccounttype(accountType);
         this.type=accountType;
         // Stored in the shared bundle so fragments opened from the failure branches also receive
         // the account type.
         bundle.putString("account_type", accountType);
         PDLoginRequest.PDAutoLogin(null,mActivity, token, userid, "",
                "", "", "", type,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {

                    }
                    @Override
                    public void onSuccess(int code,HttpMoudleBase o) {
                        PDLog.i("auto login success");
                        PDProgressHelper.getInstance().hideHud();
                        DoLoginSuccess((o.getData()).toString());
                    }

                    @Override
                    public void onFailed(int code, String message, Object o) {
                        PDLog.e("auto login failed  "+code+" "+message);
                        if (code != 404) {
                            switch (code) {
                                case 10112409:
                                    String accountid;
                                    try {
                                        JSONObject mJsonObject = new JSONObject((o.toString()));
                                        accountid = mJsonObject.getString("accountid");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PDLog.e("解析激活用的accountid失败");
                                        return;
                                    }
                                    bundle.putString("userid", userid);
                                    bundle.putString("token", token);
                                    bundle.putString("login_name", mAcc);
                                    bundle.putInt("content_type", 1011);
                                    bundle.putString("accountid", accountid);
                                    PDProgressHelper.getInstance().hideHud();
                                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment",bundle);
                                    break;
                                // For these two codes the failure object is cast straight to
                                // JSONObject instead of parsed; its certification flag is read and
                                // PDSDKCertificationFragment opens with the saved credentials and
                                // account type.
                                case 10112410:
                                case 10112411:
                                    bundle.putInt("content_type", 1011);
                                    bundle.putString("userid", userid);
                                    bundle.putString("token", token);
                                    bundle.putString("login_name", mAcc);
                                    JSONObject json = (JSONObject) o;
                                    String accountFlag = BaseMethod.getCertificationFlag(json);
                                    bundle.putString("certification_flag", accountFlag);
                                    bundle.putString("account_type", accountType);
                                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                                    break;
                                // Any other failure code deletes the selected account from the
                                // database, reloads the list and resets the selection to 0. If no
                                // account remains it moves to the main fragment and dismisses this
                                // dialog; otherwise the label and photo show the first account.
                                // Errors are only logged.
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
                                            //    去掉对象的AlertDialog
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
                        } else {
                            PDProgressHelper.getInstance().hideHud();
                        }
                        // Reached after every failure branch except a failed accountid parse, so
                        // the hud is hidden for the 404 case as well.
                        PDProgressHelper.getInstance().hideHud();
                    }
                });
    }

    /**
     * Parses token and userid from the response and reports success before saving the account.
     * Errors from the database save and PGS binding are swallowed so the activity still finishes;
     * a JSON error instead reports failure with token "errorToken" and leaves the activity open.
     * The local bundle shadows the shared field.
     */
    private void DoLoginSuccess(String strdata) {
        try {
            // 保存token到本地缓存
            mAccountStr = account.getText().toString();
            JSONObject json = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            String token = json.getString("token");
            String userId = json.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", userId);
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);

            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,bundle);
            PDLog.d("切换账号登录成功mAccountStr===" + mAccountStr);
            try {
                if (PDDBManager.getInstance() != null) {
                    // Saved with login kind "ACCOUNT" and the raw account type that DoLogin stored
                    // in this.type.
                    PDDBManager.getInstance().login(mAccountStr, token, userId, "ACCOUNT", type);
                }
                PgsOperateUtil.getInstance().bindPGS(userId,token,mAccountStr,type);
            }catch (Exception e){
            }
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,bundle);
        }
    }


    /**
     * 删除单个用户账号 点击事件回调函数
     */
    @Override
    public void deleteAccount(View view, int position) {
        if (view.getId() == ResourcesUtil
                .getId("pd_sdk_user_spinner_delete")) {
            try {
                pddbMaster.delete(list.get(position));
                list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                if (list.size() == 0) {
                    account.setText(null);
                    bundle.putInt("content_type", 1011);
                    ((PDSDKMainActivity) mActivity)
                            .changeDialogFragment("PDSDKMainFragment", bundle);
                } else {
                    if (UserChecked == position) {
                        UserChecked = 0;
                        account.setText(list.get(0).getmAcc());
                        setAccountPhoto();
                    } else if (position < UserChecked) {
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
     * Picks the icon by account-type string, for example "fb_acc_type" gives FB; a null or
     * unrecognized type shows the phone icon.
     */
    private void setAccountPhoto(){
        if(list.get(UserChecked).getAccountType()!=null){
            if("em_acc_type".equals(list.get(UserChecked).getAccountType())){
                photo.setImageResource(EM);
            }else if("fb_acc_type".equals(list.get(UserChecked).getAccountType())){
                photo.setImageResource(FB);
            }else if("gp_acc_type".equals(list.get(UserChecked).getAccountType())){
                photo.setImageResource(GP);
            }else if("hw_acc_type".equals(list.get(UserChecked).getAccountType())){
                photo.setImageResource(HW);
            }else{
                photo.setImageResource(phone);
            }
        }else{
            photo.setImageResource(phone);
        }
    }

    /**
     * Builds the guest confirmation dialog from its own layout. When the domain area is "kr" it
     * uses the styled dialog with confirm, cancel and back controls sized from the guest
     * dimensions; otherwise a plain dialog with the ok button made visible and a back control,
     * sized like the main dialog. Confirm runs doGuestConfirm; every control dismisses the dialog.
     */
    public void onGuestLogin() {
        LayoutInflater inflaterDl = LayoutInflater.from(mActivity);
        View view = inflaterDl.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
            dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
            //获取控件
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //对话框
            dialog.show();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = getResources().getDimensionPixelSize(ResourcesUtil
                    .getDimen("pd_sdk_dialog_guest_comfirm_w"));
            layoutParams.height = getResources().getDimensionPixelSize(ResourcesUtil
                    .getDimen("pd_sdk_dialog_guest_comfirm_h"));
            dialog.getWindow().setAttributes(layoutParams);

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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //对话框
            dialog.show();
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
            attributes.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
            dialog.getWindow().setAttributes(attributes);
            dialog.getWindow().setContentView(view);
        }
        dialog.getWindow().setContentView(view);
    }

    /**
     * Registers a device-based guest account, sending the verification ticket and rand, which stay
     * empty until onActivityResult fills them. Success goes to doGuestLoginSuccess; failure only
     * hides the hud. onActivityResult calls this again to retry with the ticket.
     */
    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Marks the shared bundle as a guest login before the request.
        bundle.putString("account_type", "guest_acc_type");
        PDRegistRequestBean mPDRegistRequestBean = new PDRegistRequestBean();
        mPDRegistRequestBean.setVertifyTicket(vertifyTicket);
        mPDRegistRequestBean.setVertifyRand(vertifyRand);
        PDRegisterRequest.RegistByDevice(mActivity, mPDRegistRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase response) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                doGuestLoginSuccess((response.getData()).toString());
            }

            @Override
            public void onFailed(int statusCode, String error_msg, Object errorObj) {
                PDLog.e("guest login failed " + statusCode + " " + error_msg);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Builds the account name from the returned id, for example id 42 gives "Guest_42", and saves
     * and reports it like DoLoginSuccess, with type "guest_acc_type".
     */
    private void doGuestLoginSuccess(String strdata) {
        try {
            JSONObject json = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            String guest_id = json.getString("id");
            // The value is discarded; the read only makes a response without "recode" throw and
            // take the failure path.
            json.getString("recode");
            String token = json.getString("token");
            String userid = json.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", mAccountStr = "Guest_" + guest_id);
            bundle.putString("nickname", mAccountStr);

            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,bundle);
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + guest_id, token, userid, "ACCOUNT", "guest_acc_type");
                }
                PgsOperateUtil.getInstance().bindPGS(userid,token,"Guest_" + guest_id,"guest_acc_type");
            }catch (Exception e){
            }
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,bundle);
        }
    }

    private void doGoogleLogin(){
        GoogleApi.getInstance().Login(this,bundle);
    }

    private void doFaceBookLogin(){
        FacebookApi.getInstance().Login(this,bundle);
    }

    /**
     * Only hides the progress hud when the Google API client fails to connect.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        PDProgressHelper.getInstance().hideHud();
    }

    /**
     * Every result goes to ThirdManager first. Only request 10861 with result 10861 stores the
     * ticket and rand and resumes the flow chosen by CLICK_LOGIN_POSITION; a saved-account login
     * (3) or -1 does nothing, and any other result code for that request hides the hud.
     * Exceptions, such as missing intent data, are only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ThirdManager.getInstance().onFragmentResult(this, requestCode,resultCode,data);
        if (requestCode == 10861) {
            try {
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    switch (CLICK_LOGIN_POSITION) {
                        case 1://Facebook
                            FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand,false);
                            break;
                        case 0://Google
                            GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand,false);
                            break;
                        case 2://Guest
                            doGuestConfirm();
                            break;
                        case 12://huawei
                            HuaweiApi.getInstance().reCheckHuaweiLogin(mActivity, vertifyTicket, vertifyRand,false);
                            break;
                        case 3://已保存账号登录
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
     * Public entry to retry the saved-account login. It skips an empty list or a login still
     * inside the timer window, but it neither sets isNetwork nor starts the timer itself.
     */
    public void reAutoLogin() {
        if (list.size() == 0) {
            return;
        }
        if (isNetwork) {
            return;
        }
        try {
            DoLogin();
        } catch (Exception e) {
            PDLog.e("网络请求异常");
        }
    }
}
