/*
 * Shows a dialog that links the logged-in account to a third-party login provider. onCreateView
 * stores the host activity and then runs initData, which reads the arguments and registers this
 * fragment with ThirdManager. It then runs initEvent, which blocks the back key and, half a second
 * later on the main thread, starts doBindGuest. doBindGuest validates through checkBindInfo and
 * passes the token and user id to the provider named by "bind_guest_type". Activity results from
 * that provider come back through onActivityResult to ThirdManager, and any failed check shows a
 * message and finishes the host activity.
 */
package com.obvanix.pd.UI.jp.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.Timer;

public class PDSDKBindGuestFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set only in onCreateView, so it is null until the view is created; messages, cancel handling
     * and dismissBindGuest all read it.
     */
    private Activity mActivity;
    private Bundle mBundle;
    /**
     * Rebuilt on every doBindGuest call with the "token" and "userid" keys that each provider's
     * Bind receives.
     */
    private Bundle mBindGuestInfoBundle;
    private String mBind_type;
    private PdAccBean mThirdLoginInfo;
    private PdAccBean mPDLoginBean;
    private AnimationDrawable mAnim;
    private Timer mTimer;
    private static int TIME_OUT = 12;
    private int mT;
    private boolean isDismiss = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mAnim)
            mAnim = null;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mActivity is assigned inline here so that initData, initEvent and the delayed binding
        // can already use it.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_mailactivity_layout", mActivity = getActivity()), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // Registration here pairs with the forwarding in onActivityResult, so provider results
        // reach ThirdManager with this fragment.
        ThirdManager.getInstance().initThirdOnFragment(this);

    }

    @Override
    protected void initEvent() {
        // Returning true for KEYCODE_BACK consumes it, so the dialog cannot be closed by back
        // while binding runs; every other key returns false and is handled normally.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // The binding step is posted 500 ms after setup rather than run inside onCreateView.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doBindGuest();
            }
        }, 500);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void doBindGuest() {
        if (checkBindInfo()) {
            mBindGuestInfoBundle = new Bundle();
            mBindGuestInfoBundle.putString("token", mPDLoginBean.getmToken());
            mBindGuestInfoBundle.putString("userid", mPDLoginBean.getmUserID());

            // checkBindInfo has already rejected a null or empty type, so the switch never
            // receives null; an unrecognised type is only logged and the dialog stays open.
            switch (this.mBind_type) {
                case "bind_fb":
                    FacebookApi.getInstance().Bind(this, mBindGuestInfoBundle);
                    break;
                case "bind_google":
                    GoogleApi.getInstance().Bind(this, mBindGuestInfoBundle);
                    break;
                case "bind_twitter":
                    TwiiterApi.getInstance().Bind(this, mBindGuestInfoBundle);
                    break;
                case "bind_line":
                    LineApi.getInstance().Bind(this, mBindGuestInfoBundle);
                    break;
                case "bind_naver":
                    NaverApi.getInstance().Bind(this, mBindGuestInfoBundle);
                    break;
                default:
                    PDLog.d("未知的绑定类型");
                    break;
            }

        }
    }

    /**
     * 檢測綁定訊息
     *
     * @return 檢測結果
     */
    private boolean checkBindInfo() {
        // A missing or empty "bind_guest_type" ends the flow: the error message is shown and the
        // host activity finishes.
        mBind_type = mBundle.getString("bind_guest_type");
        if (TextUtils.isEmpty(mBind_type)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_bind_guest_bundle_error"));
            dismissBindGuest();
            return false;
        }

        // 判斷是否有登陸信息
        mPDLoginBean = PDDBManager.getInstance().getLoginAcc();
        if (null == mPDLoginBean) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_bind_guest_bundle_error"));
            dismissBindGuest();
            return false;
        }
        // 該應用只允許遊客帳號綁定
        if (PDManager.getInstance().getPdInfo().getAppKey().equals("YOUR_APP_KEY") && !mPDLoginBean.getAccountType().equalsIgnoreCase("guest_acc_type")) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_bind_guest_not_guest_error"));
            dismissBindGuest();
            return false;
        }

        return true;
    }

    /**
     * The bundle must carry "bind_guest_type"; the dialog style is applied here, before the
     * fragment is shown.
     */
    public static PDSDKBindGuestFragment newInstance(Bundle bundle) {
        PDSDKBindGuestFragment mPDSDKBindGuestFragment = new PDSDKBindGuestFragment();
        mPDSDKBindGuestFragment.setArguments(bundle);

        mPDSDKBindGuestFragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return mPDSDKBindGuestFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Inside PDSDKMainActivity only the dialog closes; elsewhere the host is cast to
        // FragmentActivity, and a back stack of 0 entries finishes the activity while 1 or more
        // pops one entry.
        if (mActivity instanceof PDSDKMainActivity) {
            dismiss();
        } else {
            FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0)
                mActivity.finish();
            else
                fm.popBackStack();
        }
    }

    /**
     * Finishes the whole host activity, not just this dialog; the null check covers calls made
     * before onCreateView has stored the activity.
     */
    public void dismissBindGuest() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without filtering, leaving request-code matching to
        // ThirdManager.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }
}
