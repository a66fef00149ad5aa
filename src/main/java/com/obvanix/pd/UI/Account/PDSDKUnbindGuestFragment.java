/*
 * Shows a progress dialog that, half a second after its view is built, unbinds the logged-in
 * non-guest account on the server and switches the device to the guest account the server returns.
 * Control runs from initEvent through doUnbindGuest, checkUserInfo and the PDUnBindGuest request
 * into change2Guest and SystemUtils.writeGuestInfoToSd. Each outcome of doUnbindGuest reports
 * through PDReflectResult.callBackUnbindGuest, hides the HUD and finishes the host activity.
 * mActivity and mPDLoginBean are the shared state every step depends on, so onCreateView and
 * checkUserInfo must run first.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDBindGuestRequest;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;

import org.json.JSONObject;

public class PDSDKUnbindGuestFragment extends BaseDialogFragment implements View.OnClickListener{

    private static int TIME_OUT = 12;
    private Activity mActivity;
    private boolean isDismiss = false;

    private Bundle mBindGuestInfoBundle;
    private PdAccBean mPDLoginBean;
    private Bundle mBundle;
    private PdAccBean mThirdLoginInfo;
    private String mBind_type;
    private Timer mTimer;
    private int mT;
    private AnimationDrawable mAnim;
    private String vertifyTicket = "";
    private String vertifyRand = "";

    public PDSDKUnbindGuestFragment() {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mAnim = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is assigned inside the inflate call, so it is already set when initView,
        // initData and initEvent run and when the delayed unbind reads it.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_mailactivity_layout",mActivity = getActivity()), container, false);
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
        this.mBundle = getArguments();
    }


    @Override
    protected void initEvent() {
        // Returning true for the back key consumes it, so the user cannot close the dialog while
        // the unbind is in flight; every other key falls through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }});

        // The unbind is posted on the main looper 500 ms after view creation instead of being run
        // inline, so it starts after onCreateView has returned and the dialog is in place.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doUnbindGuest();
            }
        }, 500);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {


    }

    private void doUnbindGuest() {
        // The HUD goes up before any check, which is why every branch below, including the early
        // return, calls hideHud.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_unbind_guest_loading_tips")));
        // checkUserInfo has already shown a message and finished the activity on failure; this
        // branch still has to send the fail callback and hide the HUD.
        if (!checkUserInfo()) {
            PDReflectResult.callBackUnbindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            PDProgressHelper.getInstance().hideHud();
            mActivity.finish();
            return;
        }

        // The request identifies the account being unbound by the token and user id of the
        // currently logged-in account.
        Bundle body = new Bundle();
        body.putString("token", mPDLoginBean.getmToken());
        body.putString("userid", mPDLoginBean.getmUserID());

        PDBindGuestRequest.PDUnBindGuest(mActivity, body, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                try {
                    // The response data must be a JSON object holding all five string keys; any
                    // missing key throws JSONException, which the catch below turns into a fail
                    // callback.
                    JSONObject json = new JSONObject(result.getData().toString());
                    String id = json.getString("id");
                    String recode = json.getString("recode");
                    String token = json.getString("token");
                    String millsec = json.getString("millsec");
                    String userid = json.getString("userid");

                    // The local switch happens before the guest data is written to storage and
                    // before success is reported; change2Guest swallows its own exceptions, so its
                    // errors never reach the catch here.
                    change2Guest(id, recode, token, millsec, userid);

                    SystemUtils.writeGuestInfoToSd(id, recode, token, millsec, userid);
                    PDReflectResult.callBackUnbindGuest(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
                } catch (Exception e) {
                    PDLog.e("解析解绑数据返回的格式错误");
                    e.printStackTrace();
                    PDReflectResult.callBackUnbindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                }  finally {
                    PDProgressHelper.getInstance().hideHud();
                    mActivity.finish();
                }
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                // String.valueOf keeps a null content from breaking the log message.
                PDLog.e("解绑失败===" + String.valueOf(content) + "===code===" + statusCode);
                PDReflectResult.callBackUnbindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    /**
     * 解绑后，将账号切换为游客账号
     */
    private void change2Guest(String id, String recode, String token, String millsec, String userid) {
        // The current account is deleted first, then the guest account is logged in under "Guest_"
        // plus the server id, so id "42" becomes "Guest_42"; the inner catch keeps a login or
        // report error from undoing or skipping the deletion.
        try {
            //删除当前登录的账号
            PDDBManager.getInstance().deleteAcc(mPDLoginBean);

            //切换登陆游客账号
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            try {
                PDDBManager pddbManager = PDDBManager.getInstance();
                // The PGS report below still runs when the manager is null; only the local login
                // is skipped.
                if(pddbManager != null){
                    PDDBManager.getInstance().login("Guest_"+id, token, userid, "ACCOUNT", "guest_acc_type");
                }
                //上报
                PgsOperateUtil.getInstance().bindPGS(userid, token, ("Guest_" + id), "guest_acc_type");
            }catch (Exception e1){
            }
            // Finishes the activity here as well; the caller's finally block finishes it again
            // afterwards.
            mActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the logged-in account into mPDLoginBean, which doUnbindGuest and change2Guest use
     * later. Returns false when there is no logged-in account or its type already equals
     * "guest_acc_type" ignoring case, after showing a message and finishing the activity.
     */
    private boolean checkUserInfo() {
        mPDLoginBean = PDDBManager.getInstance().getLoginAcc();
        if(mPDLoginBean == null){
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_unbind_guest_bundle_error"));
            dismissBindGuest();
            return false;
        }

        if (mPDLoginBean.getAccountType().equalsIgnoreCase("guest_acc_type")) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_unbind_guest_check_error"));
            dismissBindGuest();
            return false;
        }

        return true;
    }


    /**
     * Stores the bundle as fragment arguments, which initData later reads into mBundle, and
     * applies the SDK dialog style by resource name.
     */
    public static PDSDKUnbindGuestFragment newInstance(Bundle bundle) {
        PDSDKUnbindGuestFragment fragment = new PDSDKUnbindGuestFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));

        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Inside PDSDKMainActivity only the dialog closes; any other host must be a
        // FragmentActivity and is finished when its back stack is empty, otherwise its top entry
        // is popped.
        if (mActivity instanceof PDSDKMainActivity) {
            dismiss();
        } else {
            FragmentManager fragmentManager = ((FragmentActivity) mActivity).getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                mActivity.finish();
            } else {
                fragmentManager.popBackStack();
            }
        }
    }


    public void dismissBindGuest() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose request code and result code both equal this same value is read; an
        // exception while reading the extras, such as a null data intent, is printed and the
        // fields keep their old values.
        if (requestCode == 10861 && resultCode == 10861) {
            try {
                vertifyTicket = data.getStringExtra("vertify_ticket");
                vertifyRand = data.getStringExtra("vertify_rand");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
