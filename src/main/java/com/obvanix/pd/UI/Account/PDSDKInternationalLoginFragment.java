/*
 * Shows a loading animation and, once the view exists, starts the login method named by the
 * international_login argument. Guest and guest-reset are handled here through device
 * registration. Google, Facebook, Twitter and Line are handed to their API singletons along with
 * this fragment and the arguments. onActivityResult forwards to ThirdManager first; for request
 * 10861 it then stores the returned ticket and rand and retries the chosen method with them, or
 * reports failure. Guest success publishes and records the account and finishes the host. Failures
 * report errorToken and finish it, except one status, which opens the certification dialog
 * instead.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDGuestImageUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/*
 *   按类型登录(content 1013): international_login 0 登录界面, 1 游客, 2 Google, 3 Facebook, 4 Twitter, 5 Line, 7 重置游客
 * */
public class PDSDKInternationalLoginFragment extends BaseDialogFragment {

    /**
     * These are the values of the international_login argument. Any value without a constant, 0
     * included, falls to the default branch, which opens the login screen.
     */
    public static final int TYPE_GUEST = 1;
    public static final int TYPE_GOOGLE = 2;
    public static final int TYPE_FACEBOOK = 3;
    public static final int TYPE_TWITTER = 4;
    public static final int TYPE_LINE = 5;
    public static final int TYPE_RESET_GUEST = 7;

    private Activity mActivity;
    private Bundle mBundle;
    private int mType;
    private TextView mTipsTv;
    private ImageView mLoadingImg;
    /**
     * The verification ticket and rand start empty and are filled only by a 10861 result; after
     * that, each guest retry sends them.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_loading", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    protected void initView(View view) {
        mLoadingImg = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_loading_ImageView"));
        mTipsTv = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_loading_TextView"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        mType = mBundle.getInt("international_login");
        // Registers this fragment with ThirdManager before any third-party login starts in
        // onViewCreated.
        ThirdManager.getInstance().initThirdOnFragment(this);
        // The background must be an AnimationDrawable for the cast on the next line to succeed.
        mLoadingImg.setBackgroundResource(ResourcesUtil.getAnim("pd_sdk_dialog_loading_anim"));
        ((AnimationDrawable) mLoadingImg.getBackground()).start();
        mTipsTv.setText(ResourcesUtil.getString("pd_sdk_msg_logining"));
    }

    @Override
    protected void initEvent() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Login starts in onViewCreated, after initData in onCreateView has read mType.
        loginWithType();
    }

    private void loginWithType() {
        PDLog.d("loginWithType:" + mType);
        switch (mType) {
            case TYPE_GUEST:
            case TYPE_RESET_GUEST:
                doGuestLogin();
                break;
            case TYPE_GOOGLE:
                GoogleApi.getInstance().FastLogin(this, mBundle);
                break;
            case TYPE_FACEBOOK:
                FacebookApi.getInstance().FastLogin(this, mBundle);
                break;
            case TYPE_TWITTER:
                TwiiterApi.getInstance().FastLogin(this, mBundle);
                break;
            case TYPE_LINE:
                LineApi.getInstance().FastLogin(this, mBundle);
                break;
            default://登录界面
                // Any other value dismisses this dialog and asks the host, which must be
                // PDSDKMainActivity, to show its login screen.
                dismissAllowingStateLoss();
                ((PDSDKMainActivity) mActivity).DoLogin();
                break;
        }
    }

    /**
     * 游客登录; 重置游客时为本设备新建游客帐号
     */
    private void doGuestLogin() {
        // account_type is put into the shared arguments Bundle, so a certification dialog opened
        // from here receives it.
        mBundle.putString("account_type", "guest_acc_type");
        PDHttpBase.OnRequestListener<HttpMoudleBase> listener = new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                doGuestLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                PDLog.e("guest login failed " + statusCode + " " + content);
                // Status 10111107 does not end the login. It reroutes to
                // PDSDKCertificationFragment with the same Bundle and content_type 1000, which
                // that dialog handles as guest. The certification flag is taken from result only
                // when result is a JSONObject.
                if (statusCode == 10111107) {
                    mBundle.putInt("content_type", 1000);
                    mBundle.putString("certification_flag", BaseMethod.getCertificationFlag(result instanceof JSONObject ? (JSONObject) result : null));
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                    dismissAllowingStateLoss();
                } else {
                    doLoginFailed();
                }
            }
        };
        // Reset creates a new device account through CreateByDevice. A normal guest login uses
        // RegistByDevice with a bean carrying the same ticket and rand.
        if (mType == TYPE_RESET_GUEST) {
            PDRegisterRequest.CreateByDevice(mActivity, vertifyTicket, vertifyRand, listener);
        } else {
            PDRegistRequestBean bean = new PDRegistRequestBean();
            bean.setVertifyTicket(vertifyTicket);
            bean.setVertifyRand(vertifyRand);
            PDRegisterRequest.RegistByDevice(mActivity, bean, listener);
        }
    }

    private void doGuestLoginSuccess(String strdata) {
        try {
            JSONObject result = new JSONObject(strdata);
            String id = result.getString("id");
            String reCode = result.getString("recode");
            // The guest id and recode are saved to an image unless the domain area is kr; a null
            // area also saves, because equals is called on the literal.
            if (!"kr".equals(PDAppInfoUtils.getInstance().getPDDoMainArea())) {
                PDGuestImageUtils.onSaveGuestInfoToImage(mActivity, id, reCode);
            }
            String token = result.getString("token");
            String userId = result.getString("userid");
            // The account name is Guest_ plus id, so id 42 gives Guest_42, which is used for
            // account_id, nickname and the local record.
            String account = "Guest_" + id;
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            bundle.putString("userid", userId);
            bundle.putString("account_id", account);
            bundle.putString("nickname", account);
            PDManager.getInstance().setmLoginBundle(bundle);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login(account, token, userId, "ACCOUNT", "guest_acc_type");
                }
                PgsOperateUtil.getInstance().bindPGS(userId, token, account, "guest_acc_type");
            } catch (Exception e) {
                // 本地记录失败不影响登录结果
            }
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // Bad JSON, or a missing id, recode, token or userid, reports failure and finishes the
            // activity.
            doLoginFailed();
        }
    }

    /**
     * Shared failure path: reports failure with the placeholder token errorToken, then finishes
     * the host activity.
     */
    private void doLoginFailed() {
        Bundle bundle = new Bundle();
        bundle.putString("token", "errorToken");
        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        mActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ThirdManager receives every result before the 10861 check, so it also sees other request
        // codes.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        if (requestCode != 10861) {
            return;
        }
        // For request 10861, any result code other than 10861 ends the login as failed.
        if (resultCode != 10861) {//验证未通过
            doLoginFailed();
            return;
        }
        // The ticket and rand are stored in fields because doGuestLogin reads them from there, not
        // from parameters.
        vertifyTicket = data.getStringExtra("vertify_ticket");
        vertifyRand = data.getStringExtra("vertify_rand");
        switch (mType) {
            case TYPE_GUEST:
            case TYPE_RESET_GUEST:
                doGuestLogin();
                break;
            case TYPE_GOOGLE:
                GoogleApi.getInstance().reCheckGoogleLogin(mActivity, vertifyTicket, vertifyRand, true);
                break;
            case TYPE_FACEBOOK:
                FacebookApi.getInstance().reDoFaceBookLoginCheck(mActivity, vertifyTicket, vertifyRand, true);
                break;
            case TYPE_TWITTER:
                TwiiterApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, true);
                break;
            case TYPE_LINE:
                LineApi.getInstance().reDoFastLogin(mActivity, vertifyTicket, vertifyRand, true);
                break;
            default:
                break;
        }
    }
}
