/*
 * Dialog fragment that links the currently logged-in guest account to a third-party platform.
 * Shortly after the dialog appears, it reads the bind type from its arguments and loads the login
 * account from the local database. It puts that account's token and user id into a bundle and
 * passes it to the matching platform helper's Bind method. The fragment is registered with
 * ThirdManager in initData, and activity results are forwarded there so the platform flow can
 * finish. The back key is swallowed, and a missing bind type or login account shows a message and
 * finishes the host activity.
 */
package com.obvanix.pd.UI.Account;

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
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.HuaweiApi;
import com.obvanix.pd.thirdLogin.InsApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VKApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.pd.thirdLogin.WechatApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.Timer;

public class PDSDKBindGuestFragment extends BaseDialogFragment implements View.OnClickListener {

    private Activity mActivity;
    /**
     * Fragment arguments, captured in initData; checkBindInfo reads the "bind_guest_type" key from
     * them.
     */
    private Bundle mBundle;
    /**
     * Carries "token" and "userid" from the login account to whichever platform helper is chosen.
     */
    private Bundle mBindGuestInfoBundle;
    private Timer mTimer;
    private int mT;
    private PdAccBean mThirdLoginInfo;

    private PdAccBean mPDLoginBean;
    private String mBind_type;
    private static int TIME_OUT = 12;

    private boolean isDismiss = false;


    private AnimationDrawable mAnim;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the animation reference when the fragment is destroyed.
        mAnim = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must be set before onCreateView, because the layout lookup and the messages in
        // checkBindInfo use this activity.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view;
        // The layout id is found by resource name at runtime through ResourcesUtil rather than by
        // a generated R constant.
        view = inflater.inflate(ResourcesUtil.getLayout("pd_mailactivity_layout", mActivity), container, false);

        initView(view);
        // initData must run before the bind is posted in initEvent, so that mBundle is filled when
        // doBindGuest runs.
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

        ThirdManager.getInstance().initThirdOnFragment(this);




    }

    @Override
    protected void initEvent() {

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //true if the listener has consumed the event,
                    // false otherwise
                    return true;
                }
                return false;
            }
        });

        // start the bind shortly after the dialog is shown
        final Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main thread after a 500 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doBindGuest();
            }
        },500);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    private void doBindGuest() {

        // checkBindInfo also fills mBind_type and mPDLoginBean, which every later line in this
        // method relies on.
        if (!checkBindInfo()) return;

        mBindGuestInfoBundle = new Bundle();
        mBindGuestInfoBundle.putString("token",mPDLoginBean.getmToken());
        mBindGuestInfoBundle.putString("userid",mPDLoginBean.getmUserID());


        
        // The check above guarantees a non-empty type, so the String switch cannot get null. For
        // example, "bind_google" routes to GoogleApi.
        switch (mBind_type){
            case "bind_fb":
                FacebookApi.getInstance().Bind(this, mBindGuestInfoBundle);
                break;
            case "bind_google":
                GoogleApi.getInstance().Bind(this, mBindGuestInfoBundle);
                break;
            case "bind_wechat":
                WechatApi.getInstance().Bind(this, mBindGuestInfoBundle);
                break;
            case "bind_viki":
                VKApi.getInstance().Bind(this, mBindGuestInfoBundle);
                break;
            case "bind_line":
                LineApi.getInstance().Bind(this, mBindGuestInfoBundle);
                break;
            case "bind_ins":
                InsApi.getInstance().Bind(this, mBindGuestInfoBundle);
                break;
            case "bind_twitter":
                TwiiterApi.getInstance().Bind(this, mBindGuestInfoBundle);
                break;
            case "bind_vtc":
                VTCApi.getInstance().Bind(this, mBindGuestInfoBundle);
                break;
            case "bind_naver":
                NaverApi.getInstance().Bind(this, mBindGuestInfoBundle);
                break;
            case "bind_huawei":
                HuaweiApi.getInstance().Bind(this, mBindGuestInfoBundle);
                break;
            default:
                // An unrecognised type is only logged, and the dialog stays open without finishing
                // the activity.
                PDLog.d("未知的绑定类型");
                break;


        }



    }

    private boolean checkBindInfo() {

        // getString returns null when the key is absent; TextUtils.isEmpty treats null and ""
        // alike as failure.
        mBind_type = (String) mBundle.getString("bind_guest_type");

        if (TextUtils.isEmpty(mBind_type)){

            PDPopMsg.showMsg(mActivity,ResourcesUtil.getString("pd_sdk_bind_guest_bundle_error"));
            dismissBindGuest();
            return false;
        }
        // Both failures show the same message and end the host activity, not just this dialog.
        mPDLoginBean = PDDBManager.getInstance().getLoginAcc();
        if (mPDLoginBean == null){
            PDPopMsg.showMsg(mActivity,ResourcesUtil.getString("pd_sdk_bind_guest_bundle_error"));
            dismissBindGuest();
            return false;
        }


        return true;
    }


    /**
     * Callers must put "bind_guest_type" in the bundle. The dialog style is resolved by resource
     * name.
     */
    public static PDSDKBindGuestFragment newInstance(Bundle b) {
        PDSDKBindGuestFragment sdkLinking = new PDSDKBindGuestFragment();
        sdkLinking.setArguments(b);
        sdkLinking.setStyle(BaseDialogFragment.STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return sdkLinking;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {

        // In PDSDKMainActivity only the dialog closes. Any other host is cast to FragmentActivity,
        // so it must be one.
        if(this.mActivity instanceof PDSDKMainActivity){
            //退出当前Fragment
            this.dismiss();
        }else {
            FragmentManager frman = ((FragmentActivity) mActivity).getSupportFragmentManager();
            // With nothing on the back stack, finishing the activity is the only way to leave.
            // Otherwise, popping returns to the previous fragment.
            if(frman.getBackStackEntryCount() == 0){
                mActivity.finish();
            }else {
                frman.popBackStack();
            }
        }

    }

    public void dismissBindGuest(){

        // Finishes the whole host activity. The null check covers calls made before attach or
        // after the activity reference is gone.
        if(mActivity != null){
            mActivity.finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Platform sign-in screens started by Bind report back here, and ThirdManager routes the
        // result to the active platform helper.
        ThirdManager.getInstance().onFragmentResult(this,requestCode, resultCode, data);
    }

}
