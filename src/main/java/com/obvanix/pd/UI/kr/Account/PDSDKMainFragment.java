/*
 * Shows the login-choice dialog: it inflates a layout of image buttons for Google, Facebook,
 * Naver, guest and, when `isShowEmail()` is true, email login. onCreateView calls initData,
 * initView and initEvent in that order, so the fragment is registered with ThirdManager before any
 * button can start a login. Each click stores a provider code in CLICK_LOGIN_POSITION; third-party
 * logins go to the provider singletons, while guest and email ask the host activity to swap
 * fragments. A later activity result with code 10861 re-runs the remembered provider's check using
 * a returned ticket and rand.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;

public class PDSDKMainFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    private Bundle bundle;


    private Activity mActivity;
    private String vertifyTicket = "";
    private String vertifyRand = "";
    /**
     * -1 means no provider. Set on each click and read in onActivityResult, so it must keep its
     * value until the result arrives.
     */
    private int CLICK_LOGIN_POSITION = -1;
    private String mAccountStr = null;
    private String isConfirmed;
    private ImageView back;
    private Button btnGuestCancel;
    private Button btnGuestConfirm;
    private AlertDialog dialog;
    private ImageView imageTitle;
    private boolean isOut = false;
    private boolean isNetwork = false;

    public PDSDKMainFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //依附父容器
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    //生成当前自定义Fragment布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initEvent dereferences the buttons found in initView, so that order must stay.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
        initData();
        initView(view);
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        // The dialog window is resized on every resume to the two dimension resources.
        getDialog().getWindow().setLayout(width, height);
    }



    private ImageView btnGooglePlus;
    private ImageView btnFaceBook;
    private ImageView btnNaverLogin;
    private ImageView btnGuestLogin;
    private ImageView btnEmailLogin;

    @Override
    protected void initView(View view) {
        btnGooglePlus = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_google_iv"));
        btnFaceBook = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_facebook_iv"));
        btnNaverLogin = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_naver_iv"));
        btnGuestLogin = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_iv"));
        // When email is hidden, btnEmailLogin stays null, so initEvent must test the same flag
        // before adding a listener.
        if (PDManager.getInstance().getPdInfo().isShowEmail()) {
            btnEmailLogin = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email_iv"));
        }
    }


    @Override
    protected void initEvent() {

        btnGuestLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        btnFaceBook.setOnClickListener(this);
        btnNaverLogin.setOnClickListener(this);
        if (PDManager.getInstance().getPdInfo().isShowEmail()) {
            btnEmailLogin.setOnClickListener(this);
        }
        // Back key handling is installed last, after all button listeners.
        onHandleSystemEvent();
    }

    public void onHandleSystemEvent() {
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Action 0 is ACTION_DOWN, so only the press opens the prompt, not the release
                    // as well.
                    if (event.getAction() == 0) {
                        new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg")).setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface localDialogInterface, int paramInt) {
                                // Confirming ends the whole process, not just this dialog.
                                System.exit(0);
                            }
                        }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
                    }
                    // Consuming both press and release keeps the back key from dismissing the
                    // dialog directly.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        bundle = getArguments();
        ThirdManager.getInstance().initThirdOnFragment(this);

    }


    @Override
    public void onClick(View v) {
        // Reset first so a click on an unmatched view leaves no stale provider from an earlier
        // click.
        CLICK_LOGIN_POSITION = -1;
        if (v.getId() == ResourcesUtil.getId("pd_sdk_login_google_iv")) {
            CLICK_LOGIN_POSITION = 0;
            onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_login_naver_iv")) {
            CLICK_LOGIN_POSITION = 7;
            onNaverLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_login_facebook_iv")) {
            CLICK_LOGIN_POSITION = 1;
            onFbLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_login_guest_iv")) {
            CLICK_LOGIN_POSITION = 2;
            onGuestLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_email_iv")) {
            CLICK_LOGIN_POSITION = 11;
            onAccountLogin();
        }
    }

    /**
     * The cast requires the host to be PDSDKMainActivity, otherwise it throws ClassCastException;
     * the original arguments bundle is passed on.
     */
    private void onGuestLogin() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKGuestConfirmFragment", bundle);
    }

    private void onAccountLogin() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ThirdManager sees every result, whatever its request code, before the check below.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        if (requestCode == 10861) {
            try {
                // For example, clicking Facebook sets position 1; a result with 10861 then calls
                // reDoFaceBookLoginCheck with the ticket and rand. Positions 2 and 11 fall through
                // with no call, and any other result code hides the progress HUD.
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    switch (CLICK_LOGIN_POSITION) {
                        case 0:
                            GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, false);
                            break;
                        case 1:
                            FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, false);
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                        case 7:
                            NaverApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, false);
                            break;
                        default:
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
     * The fragment itself is passed so the provider's result can come back through
     * onActivityResult.
     */
    public void onFbLogin() {
        FacebookApi.getInstance().Login(this, bundle);
    }

    public void onNaverLogin() {
        NaverApi.getInstance().Login(this, bundle);
    }


    public void onGoogleLogin() {
        GoogleApi.getInstance().Login(this, bundle);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Editor actions are never consumed and fall through to default handling.
        return false;
    }

    public static PDSDKMainFragment newInstance(Bundle bundle) {
        PDSDKMainFragment loadFragment = new PDSDKMainFragment();
        loadFragment.setArguments(bundle);
        // Style 0 is STYLE_NORMAL, combined with the SDK's dialog theme.
        loadFragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));

        return loadFragment;
    }
}
