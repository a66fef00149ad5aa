/*
 * Shows the SDK's login-choice dialog and runs the login the player picks: guest, one of the
 * third-party helpers, email, or an entry from the expandable "more" grid. Every entry point first
 * requires both consent toggles to be selected. Each third-party or guest choice records a
 * position code in CLICK_LOGIN_POSITION. When the verification screen returns with request and
 * result code 10861, onActivityResult uses that code to rerun the same login with the returned
 * ticket and rand. Guest login registers the device, reports the result through
 * PDReflectResult.callBackLogin, stores the account in PDDBManager and finishes the host activity.
 */
package com.obvanix.pd.UI.us.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.UserDefinedWebviewBaseImpl;
import com.obvanix.pd.adapter.MyGridViewAdapter;
import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.InsApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VKApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.pd.thirdLogin.WechatApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.UI.base.PDSpannableString;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Dialog fragment for the main login screen. onAttach must supply the activity before onCreateView
 * runs initView, initData and initEvent in that order. Other screens are reached by casting the
 * host to PDSDKMainActivity, so the fragment only works inside that activity.
 */
public class PDSDKMainFragment extends BaseDialogFragment implements
        TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Arguments read in initData. The same object is handed to every login helper and is written
     * to by doGuestConfirm and handleErrorCode before it is passed on to another fragment.
     */
    private Bundle bundle;
    /**
     * Set in onAttach and used for resource lookups, dialogs, toasts and screen switches, so no
     * view code may run before attachment.
     */
    private Activity mActivity;

    private Button btnGuestLogin;
    private Button btnWechatLogin;
    private Button btnFacebookLogin;
    private Button btnEmailLogin;
    private Button btnGooglePlus;
    private Button btnTwitterLogin;
    private Button btnMoreLogin;

    /**
     * Guest confirmation dialog; a new one is built each time showGuestComfirmDialog runs, and its
     * buttons dismiss it.
     */
    private AlertDialog dialog;
    private Button btnGuestConfirm;
    private Button btnGuestCancel;

    private ImageButton privacy_ib; //隐私说明的选中按钮
    private TextView privacy_tv; //隐私说明TextView

    private ImageButton useragreement_ib; //用户同意协议的选中按钮

    private TextView useragreement_tv; //用户协议TextView

    private ImageView back;
    private ImageView imageTitle;
    private boolean isOut = false;
    private boolean isNetwork = false;

    /**
     * Texts read by resource name in initView, then paired in PDSpannableString to build the two
     * consent labels.
     */
    private String privacy_tips,agreement_tips,privacy_hint,agreement_hint;

    private LinearLayout mMoreLoginLL;
    private GridView mMoreLoginGridview;
    private ImageView mMoreLoginBack_iv;
    /**
     * Replaced in initMoreGridView by ThirdManager's list, which the grid adapter also holds; item
     * clicks index into this field by grid position, so both must stay the same list.
     */
    private ArrayList<PDMoreLoginBeans> mPDMoreLoginBeansArrayList = new ArrayList<>();

    /**
     * Debounce flag for openweb: false for one second after a page is opened.
     */
    private boolean canShowWeb = true;

    //以下为验证码
    private String vertifyTicket = "";
    /**
     * Ticket and rand from the verification screen. They stay empty until onActivityResult fills
     * them, and are then kept and sent with every later guest registration.
     */
    private String vertifyRand = "";

    /**
     * Last guest account string, "Guest_" plus the server id, built in doGuestLoginSuccess.
     */
    private String mAccountStr;

    private LinearLayout mEmailLogin_ll;

    //记录点击的登陆方式，弹出验证码后用于重新登陆
    private int CLICK_LOGIN_POSITION = -1;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps the activity reference that onCreateView and every later step depend on.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is resolved by name through ResourcesUtil instead of through a generated R
        // constant.
        View rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();

        // initView must come first because initEvent attaches listeners to the views it finds.
        // initData sets bundle before any click can read it.
        initView(rootView);
        initData();
        initEvent();

        return rootView;
    }

    /**
     * The dialog window is resized from two dimension resources on every resume, so size changes
     * belong in those dimens rather than in the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        int layoutWidth = getResources()
                .getDimensionPixelSize(
                        ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int layoutHeight = getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(layoutWidth, layoutHeight);
    }

    @Override
    protected void initView(View rootView) {

        btnGuestLogin = (Button) rootView
                .findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
        btnWechatLogin = (Button) rootView
                .findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_wechat"));
        btnFacebookLogin = (Button) rootView
                .findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
        btnGooglePlus = (Button) rootView
                .findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        btnEmailLogin = (Button) rootView
              .findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email"));

        mEmailLogin_ll = (LinearLayout) rootView
                .findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email_ll"));

        // The email block is hidden when the SDK config turns email off. The null check allows
        // layouts that omit the block.
        if(!PDManager.getInstance().getPdInfo().isShowEmail()){
            if(mEmailLogin_ll !=null){
                mEmailLogin_ll.setVisibility(View.GONE);
            }
        }

        // A layout may lack the Twitter button; initEvent null-checks it before wiring it.
        btnTwitterLogin = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_twitter"));
        btnMoreLogin = (Button) rootView
                .findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more_bt"));

        //更多登陆的layout 和 GridView 和 返回 imageView
        mMoreLoginLL = (LinearLayout) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more"));
        mMoreLoginGridview = (GridView) rootView.findViewById(ResourcesUtil.getId("pd_sdk_moreLogin_gridview"));
        mMoreLoginBack_iv = (ImageView) rootView.findViewById(ResourcesUtil.getId("pd_more_close_iv"));

        privacy_ib = (ImageButton)rootView.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib"));
        privacy_tv = (TextView)rootView.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv"));

        useragreement_ib = (ImageButton)rootView.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib"));
        useragreement_tv = (TextView)rootView.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv"));

        //从string文件中读取数据
        privacy_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips","string",mActivity.getPackageName()));
        privacy_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint","string",mActivity.getPackageName()));
        agreement_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips","string",mActivity.getPackageName()));
        agreement_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint","string",mActivity.getPackageName()));

        //默认为选中
        privacy_ib.setSelected(true);
        useragreement_ib.setSelected(true);

        initMoreGridView();

    }

    //初始化更多登陆 GridView
    private void initMoreGridView(){
        // Whatever order ThirdManager gives here is the order of the grid cells, and positions in
        // onItemClick follow that order.
        mPDMoreLoginBeansArrayList = ThirdManager.getInstance().getMoreLoginBeansList();
        MyGridViewAdapter adapter = new MyGridViewAdapter(mActivity,mPDMoreLoginBeansArrayList);
        mMoreLoginGridview.setAdapter(adapter);

    }


    @Override
    protected void initEvent() {
        btnGuestLogin.setOnClickListener(this);
        btnWechatLogin.setOnClickListener(this);
        btnFacebookLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        // Guarded because the Twitter button may be missing from the layout.
        if(btnTwitterLogin != null){
            btnTwitterLogin.setOnClickListener(this);
        }

        btnEmailLogin.setOnClickListener(this);
        btnMoreLogin.setOnClickListener(this);

        // Flips the selected state. isUserConfirmed reads that state, so it acts as the consent
        // checkbox.
        privacy_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(privacy_ib.isSelected()){
                    privacy_ib.setSelected(false);
                }else{
                    privacy_ib.setSelected(true);
                }
            }
        });

        useragreement_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(useragreement_ib.isSelected()){
                    useragreement_ib.setSelected(false);
                }else{
                    useragreement_ib.setSelected(true);
                }
            }
        });

        //拦截GridView的滑动事件
        mMoreLoginGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_MOVE){
                    return true;
                }else {
                    return false;
                }
            }
        });

        mMoreLoginGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String loginName = mPDMoreLoginBeansArrayList.get(position).getLoginName();
                // Reset before the consent check, so a refused or unknown choice cannot leave an
                // older code for onActivityResult to replay.
                CLICK_LOGIN_POSITION = -1;
                PDLog.d("点击了登陆方式 ："+loginName);
                if(isUserConfirmed()){
                    // Each name sets the same code onClick uses for that helper (facebook 1,
                    // google 0, twitter 4, wechat 8). For example, "line" sets 5, and a
                    // verification result with code 10861 then calls LineApi.reDoFastLogin.
                    switch (loginName){

                        case "facebook":
                            CLICK_LOGIN_POSITION = 1;
                            FacebookApi.getInstance().Login(PDSDKMainFragment.this,bundle);
                            break;
                        case "wechat":
                            CLICK_LOGIN_POSITION = 8;
                            WechatApi.getInstance().Login(PDSDKMainFragment.this,bundle);
                            break;
                        case "google":
                            CLICK_LOGIN_POSITION = 0;
                            GoogleApi.getInstance().Login(PDSDKMainFragment.this,bundle);
                            break;
                        case "viki":
                            CLICK_LOGIN_POSITION = 10;
                            VKApi.getInstance().Login(PDSDKMainFragment.this,bundle);
                            break;
                        case "line":
                            CLICK_LOGIN_POSITION = 5;
                            LineApi.getInstance().Login(PDSDKMainFragment.this,bundle);
                            break;
                        case "twitter":
                            CLICK_LOGIN_POSITION = 4;
                            TwiiterApi.getInstance().Login(PDSDKMainFragment.this,bundle);
                            break;
                        case "naver":
                            CLICK_LOGIN_POSITION = 7;
                            NaverApi.getInstance().Login(PDSDKMainFragment.this,bundle);
                            break;
                        case "ins":
                            CLICK_LOGIN_POSITION = 9;
                            InsApi.getInstance().Login(PDSDKMainFragment.this,bundle);
                            break;
                        // An unrecognised name leaves the code at -1, which matches no replay
                        // branch in onActivityResult.
                        default:
                            PDLog.e("未找到的登陆类型,请查看");
                            break;
                    }
                }
            }
        });

        mMoreLoginBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only hides the panel; onMoreLogin shows it again.
                if(mMoreLoginLL.getVisibility() == View.VISIBLE){
                    mMoreLoginLL.setVisibility(View.GONE);
                }
            }
        });

        // The span listener opens the page for the key "privacy" through openweb, which handles
        // repeated taps.
        privacy_tv.setText(new PDSpannableString(privacy_tips,  privacy_hint, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDLog.d("玩家点击隐私说明");
                openweb("privacy");
            }
        }));

        // LinkMovementMethod is required for clickable spans in a TextView to receive taps.
        privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());

        useragreement_tv.setText(new PDSpannableString(agreement_tips,agreement_hint, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDLog.d("玩家同意说明");
                openweb("agreement");
            }
        }));

        useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());

        // Installed here because it needs the fragment's dialog, which must already exist when
        // onCreateView runs.
        onHandleSystemEvent();
    }

    //判断用户是否勾选了隐私协议
    private boolean isUserConfirmed() {
        if (privacy_ib.isSelected() && useragreement_ib.isSelected()) {
            PDLog.d("玩家勾选了协议");
            return true;
        }else{
            Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    //打开网页，1秒内不重复打开
    private void openweb(String weburl){
        if(canShowWeb){
            UserDefinedWebviewBaseImpl userDefinedWebviewBase = new UserDefinedWebviewBaseImpl(mActivity,weburl,"");
            PDUCPaymentActivity.CreateWebView(mActivity,userDefinedWebviewBase);
            canShowWeb = false;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canShowWeb = true;
                }
            },1000);

        }
    }


    /**
     * Overrides the back key on the dialog. On ACTION_DOWN it asks for confirmation, and the
     * positive button ends the whole process with System.exit(0). Returning true for both down and
     * up keeps back from dismissing the login dialog. All other keys return false and get default
     * handling.
     */
    public void onHandleSystemEvent() {
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            new AlertDialog.Builder(mActivity)
                                    .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                    .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                System.exit(0);
                                            }
                                        })
                                    .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                                    .show();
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

        // Registers this fragment with ThirdManager before any click can call a login helper.
        // ThirdManager also receives every activity result in onActivityResult.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    /**
     * Position codes: google 0, facebook 1, guest 2, twitter 4, wechat 8. Email and "more" set
     * none, so the code stays -1 for them.
     */
    @Override
    public void onClick(View v) {

        /**
         * 游客、微信、Facebook、Google、邮箱、更多、Twitter登陆按钮的点击事件
         */

        CLICK_LOGIN_POSITION = -1;
        if(v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")){
            CLICK_LOGIN_POSITION = 2;
            onGuestLogin();
        }else if(v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_wechat")){
            CLICK_LOGIN_POSITION = 8;
            onWechatLogin();
        }else if(v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")){
            CLICK_LOGIN_POSITION = 1;
            onFbLogin();

        }else if(v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")){
            CLICK_LOGIN_POSITION = 0;
            onGoogleLogin();
        }else if(v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_email")){
            onEmailLogin();
        }else if(v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_more_bt")){
            onMoreLogin();
        }else if(v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_twitter")){
            CLICK_LOGIN_POSITION = 4;
            onTwitterLogin();
        }
    }



    //Twitter 登陆的点击事件
    private void onTwitterLogin(){
        if(isUserConfirmed()){
            TwiiterApi.getInstance().Login(PDSDKMainFragment.this,bundle);
        }
    }
    

    //点击更多登陆按键
    private void onMoreLogin(){

        if(isUserConfirmed()){
            if(mMoreLoginLL.getVisibility() == View.VISIBLE){
                mMoreLoginLL.setVisibility(View.GONE);

            }else{
                mMoreLoginLL.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Always returns false, so editor actions keep their default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    //验证码返回后按之前点击的登陆方式重新登陆
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        // ThirdManager gets every result first, whatever the request code, so helper flows still
        // complete when the result is not a verification result.
        ThirdManager.getInstance().onFragmentResult(this,requestCode,resultCode,data);
        // Only request 10861 is handled here. A result code of 10861 carries the ticket and rand;
        // any other result just hides the progress HUD.
        if(requestCode == 10861){
            try{
                if (resultCode == 10861){
                    // Stored in fields so that doGuestConfirm's register request carries them too.
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");

                    // Code 3 returns without replaying. Code -1 (email, "more", unknown name)
                    // falls through every branch below.
                    if(CLICK_LOGIN_POSITION == 3){
                        return;
                    }else{
                        if(CLICK_LOGIN_POSITION == 2){
                            // The guest flow replays by registering again, now with the new ticket
                            // and rand. For example, code 2 leads to doGuestConfirm.
                            doGuestConfirm();
                        }else if(CLICK_LOGIN_POSITION == 4){
                            // Each helper is called with the ticket, rand and false, matching the
                            // code recorded at click time.
                            TwiiterApi.getInstance().reDoFastLogin(mActivity,vertifyTicket, vertifyRand, false);
                        }else if(CLICK_LOGIN_POSITION == 1){
                            FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity,vertifyTicket, vertifyRand, false);
                        }else if(CLICK_LOGIN_POSITION == 0){
                            GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
                        }else if(CLICK_LOGIN_POSITION == 8){
                            WechatApi.getInstance().reDoFastLogin(mActivity,vertifyTicket, vertifyRand, false);
                        }else if(CLICK_LOGIN_POSITION == 5){
                            LineApi.getInstance().reDoFastLogin(mActivity,vertifyTicket, vertifyRand, false);
                        }else if(CLICK_LOGIN_POSITION == 6){
                            VTCApi.getInstance().reDoFastLogin(mActivity,vertifyTicket, vertifyRand, false);
                        }else if(CLICK_LOGIN_POSITION == 7){
                            NaverApi.getInstance().reDoFastLogin(mActivity,vertifyTicket, vertifyRand, false);
                        }else if(CLICK_LOGIN_POSITION == 9){
                            InsApi.getInstance().reDoFastLogin(mActivity,vertifyTicket, vertifyRand, false);
                        }else if(CLICK_LOGIN_POSITION == 10){
                            VKApi.getInstance().reDoFastLogin(mActivity,vertifyTicket, vertifyRand, false);
                        }

                    }

                }else{
                    PDProgressHelper.getInstance().hideHud();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a fresh confirmation dialog with the SDK style on each call; the custom view is laid
     * over the AlertDialog's window.
     */
    public void showGuestComfirmDialog() {
        View view = LayoutInflater.from(mActivity).inflate(
                ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);

        dialog = new AlertDialog.Builder(mActivity,ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();

        btnGuestConfirm = (Button) view
                .findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
        btnGuestCancel = (Button) view
                .findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
        back = (ImageView) view
                .findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
        btnGuestConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Persists "1". onGuestLogin treats any non-empty value as confirmed, so the
                // dialog is skipped from then on.
                SPUtils.setConfigSP("pdsdk_logininfo_guest_comfirmed_state", "1");
                doGuestConfirm();
                dialog.dismiss();
            }
        });

        btnGuestCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel and back only close the dialog; no registration starts.
                dialog.dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Outside taps cannot dismiss it; one of its three buttons must be used.
        dialog.setCanceledOnTouchOutside(false);

        // Shown before sizing and content are set, because AlertDialog installs its own content on
        // first show, which would replace a view set earlier.
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = (int) getResources()
                .getDimensionPixelSize(
                        ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
        params.height = (int) getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
    }

    /**
     * Guest login after consent. The first time, the stored state is empty and the confirmation
     * dialog appears; after a confirm, registration starts at once.
     */
    public void onGuestLogin() {
        if(isUserConfirmed()){
            if (!TextUtils.isEmpty(SPUtils
                    .getConfigSP("pdsdk_logininfo_guest_comfirmed_state"))) {
                doGuestConfirm();
            } else {
                showGuestComfirmDialog();
            }
        }
    }

    /**
     * Hands the fragment and bundle to the helper, which runs the external login.
     */
    public void onFbLogin() {
        if (isUserConfirmed()){
            FacebookApi.getInstance().Login(PDSDKMainFragment.this,bundle);
        }

    }

    public void onWechatLogin() {
        if (isUserConfirmed()){
            WechatApi.getInstance().Login(PDSDKMainFragment.this,bundle);
        }

    }

    public void onGoogleLogin() {
        if (isUserConfirmed()){
            GoogleApi.getInstance().Login(PDSDKMainFragment.this,bundle);
        }

    }

    /**
     * Switches the host to PDSDKLoginFragment, passing the same bundle. This needs
     * PDSDKMainActivity as host because of the cast.
     */
    private void onEmailLogin() {
        if(isUserConfirmed()){
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
        }

    }


    /**
     * Attaches the arguments and the SDK dialog style before the fragment is shown; initData later
     * reads these arguments as bundle.
     */
    public static PDSDKMainFragment newInstance(Bundle args) {
        PDSDKMainFragment frag = new PDSDKMainFragment();
        frag.setArguments(args);

        frag.setStyle(
                STYLE_NORMAL,
                ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return frag;
    }



    /**
     * Registers the device as a guest. The HUD is shown first. The bean carries the ticket and
     * rand, which are empty unless a verification result arrived. Success goes to
     * doGuestLoginSuccess and failure goes to handleErrorCode.
     */
    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Written into the shared bundle, so it travels with the bundle to any fragment opened
        // afterwards, such as the certification screen.
        bundle.putString("account_type", "guest_acc_type");

        PDRegistRequestBean pdRegistRequestBean = new PDRegistRequestBean();
        pdRegistRequestBean.setVertifyTicket(vertifyTicket);
        pdRegistRequestBean.setVertifyRand(vertifyRand);

        PDRegisterRequest.RegistByDevice(mActivity, pdRegistRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int httpCode, HttpMoudleBase result) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                // The response data is turned into text and parsed as JSON in doGuestLoginSuccess.
                doGuestLoginSuccess(result.getData().toString());

            }

            @Override
            public void onFailed(int httpCode, String content, Object res) {
                PDLog.e("guest login failed "+ httpCode+ " "+ content);
                // handleErrorCode runs before the HUD is hidden, so the HUD is gone even for codes
                // that handleErrorCode does not handle.
                handleErrorCode(httpCode,content,res);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Only four server codes have handling; any other code gets nothing beyond the caller's HUD
     * hide.
     */
    private void handleErrorCode(int httpcode, String content, Object info) {
        switch (httpcode) {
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

                // Expects info to be a JSONObject. The flag read from it and content_type 1000 go
                // into bundle before the host switches to PDSDKCertificationFragment.
                String certification_flag = BaseMethod.getCertificationFlag((JSONObject) info);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", certification_flag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
        }
    }

    /**
     * Parses the guest register response. Each getString throws if its key is missing; "recode" is
     * read only so that its absence fails the parse. For example, id "123" gives account_id and
     * nickname "Guest_123".
     */
    private void doGuestLoginSuccess(String strdata){
        try {
            JSONObject json = new JSONObject(strdata);
            Bundle params = new Bundle();
            String accountId = json.getString("id");
            json.getString("recode");
            String token = json.getString("token");
            String userId = json.getString("userid");

            params.putString("token", token);
            params.putString("userid", userId);
            mAccountStr = "Guest_" + accountId;
            params.putString("account_id", mAccountStr);
            params.putString("nickname", mAccountStr);

            // The success callback fires before the local save, so a failing save below does not
            // change what the caller was told.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,params);
            try {
                // Errors from the local save are swallowed, and the host is still finished.
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + accountId, token, userId, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {

            }
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // On a parse error, a fail callback is sent with the token "errorToken", and the
            // activity stays open.
            Bundle params = new Bundle();
            params.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,params);
        }
    }
}
