/*
 * Runs Google sign-in for the SDK in three flows: login, fast login and binding a guest account.
 * Each flow shows a progress hud and starts ThirdManager's Google flow. On a Google success, the
 * login flows pass the Google token to checkGoogleLogin, which posts an open-login request,
 * reports through PDReflectResult.callBackLogin, then records and binds the account. The bind flow
 * sends the stored guest account's token and user id with the Google token, and deletes the guest
 * record on success. The singleton keeps the last Google user info and the verification values
 * between calls, and reCheckGoogleLogin reuses them to resend a login.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.bean.PDOpenLoginRequestBean;
import com.obvanix.pd.httpResquest.PDBindGuestRequest;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.CallBack.OnLoginCheckCallback;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class GoogleApi implements ThirdApiInterface {
    /**
     * Created eagerly, so every flow shares the same instance and the same fields below.
     */
    private static final GoogleApi ourInstance = new GoogleApi();
    /**
     * Starts empty and is replaced only by reCheckGoogleLogin; every later checkGoogleLogin sends
     * whatever value was set last, together with vertifyRand.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";
    /**
     * Set on each Google success in Login and FastLogin (not in Bind) and read again by
     * reCheckGoogleLogin.
     */
    private PDThirdUserInfo mUserInfo;

    public static GoogleApi getInstance() {
        return ourInstance;
    }

    private GoogleApi() {
    }

    @Override
    public void Login(DialogFragment fragment, Bundle bundle) {
        final Activity mActivity = fragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) (mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_google_tips"))));

        ThirdManager.getInstance().googleOnLogin(fragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int requstCode, PDThirdUserInfo userInfo) {
                mUserInfo = userInfo;
                checkGoogleLogin(mActivity, userInfo, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }

            @Override
            public void onFailed(int requstCode, PDThirdUserInfo userInfo) {
                // Code 3 alone adds the not-supported tip before the same failure report that
                // every other code gets.
                if (requstCode == 3) {
                    PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_tips_google_nosupport")));
                }
                Bundle l_bundle = new Bundle();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, l_bundle);
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int requstCode, PDThirdUserInfo userInfo) {
                Bundle l_bundle = new Bundle();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, l_bundle);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    @Override
    public void Bind(DialogFragment fragment, final Bundle bundle) {
        final Activity mActivity = fragment.getActivity();
        // The account is read before the Google flow starts, so the bind uses whichever account
        // was logged in at the moment Bind was called.
        final PdAccBean mPDLoginBean = PDDBManager.getInstance().getLoginAcc();

        PDProgressHelper.getInstance().showHud(mActivity, (String) (mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_google_tips"))));

        ThirdManager.getInstance().googleOnLogin(fragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int requstCode, PDThirdUserInfo userInfo) {
                // Unlike the login flows, this does not store userInfo in mUserInfo.
                checkGoogleBind(mActivity, userInfo, mPDLoginBean);
            }

            @Override
            public void onFailed(int requstCode, PDThirdUserInfo userInfo) {
                Bundle l_bundle = new Bundle();
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, l_bundle);
                PDProgressHelper.getInstance().hideHud();
                // Both Google failure and cancel close the activity here, unlike Login.
                mActivity.finish();
            }

            @Override
            public void onCancel(int requstCode, PDThirdUserInfo userInfo) {
                Bundle l_bundle = new Bundle();
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, l_bundle);
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    @Override
    public void FastLogin(DialogFragment fragment, final Bundle bundle) {
        final Activity mActivity = fragment.getActivity();

        PDProgressHelper.getInstance().showHud(mActivity, (String) (mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_google_tips"))));

        ThirdManager.getInstance().googleOnLogin(fragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int requstCode, PDThirdUserInfo userInfo) {
                mUserInfo = userInfo;
                checkGoogleLogin(mActivity, userInfo, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                        mActivity.finish();
                    }
                });
            }

            @Override
            public void onFailed(int requstCode, PDThirdUserInfo userInfo) {
                if (requstCode == 3) {
                    PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_tips_google_nosupport")));
                }
                Bundle l_bundle = new Bundle();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, l_bundle);
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int requstCode, PDThirdUserInfo userInfo) {
                Bundle l_bundle = new Bundle();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, l_bundle);
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });
    }

    private void checkGoogleBind(Activity mActivity, final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean) {
        // The request carries the guest account's token and user id, openname "google", and the
        // Google token under "openID".
        Bundle bindGuestData = new Bundle();
        bindGuestData.putString("token", mPDLoginBean.getmToken());
        bindGuestData.putString("userid", mPDLoginBean.getmUserID());
        bindGuestData.putString("openname", "google");
        bindGuestData.putString("openID", userInfo.getToken());

        final Activity finalActivity = mActivity;
        PDBindGuestRequest.PDBindGuest(mActivity, bindGuestData, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                // This hides the hud that Bind showed; the failure branch hides it too.
                PDProgressHelper.getInstance().hideHud();
                try {
                    //删除游客账号
                    PDDBManager.getInstance().deleteAcc(mPDLoginBean);

                    // The result reports the guest's own token and user id, the same values that
                    // were sent; nothing in the server result is read.
                    Bundle mBundle = new Bundle();
                    String token = mPDLoginBean.getmToken();
                    String userid = mPDLoginBean.getmUserID();
                    mBundle.putString("token", token);
                    mBundle.putString("userid", userid);
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, mBundle);

                    // Errors while recording or binding the account are swallowed so finish still
                    // runs; an exception earlier in the outer block skips finish and is only
                    // printed.
                    try {
                        if (PDDBManager.getInstance() != null) {
                            // The account name is "G_" plus the Google open name, e.g. open name
                            // "abc" gives "G_abc".
                            PDDBManager.getInstance().login("G_" + userInfo.getOpenName(), token, userid, "ACCOUNT", "gp_acc_type");
                        }

                        PgsOperateUtil.getInstance().bindPGS(userid, token, "G_" + userInfo.getOpenName(), "gp_acc_type");
                    } catch (Exception e) {
                    }
                    finalActivity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int statusCode, String erroString, Object object) {
                PDProgressHelper.getInstance().hideHud();

                Bundle mBundle = new Bundle();
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, mBundle);

                finalActivity.finish();
            }
        });
    }


    /**
     * The ticket and rand are stored before the call because checkGoogleLogin reads them from the
     * fields when building the request. On a failure the activity is closed only when isFastLogin
     * is true, matching how FastLogin and Login treat a failed check.
     */
    public void reCheckGoogleLogin(Activity mActivity, String vertifyTicket, String vertifyRand, final boolean isFastLogin) {
        try {
            this.vertifyTicket = vertifyTicket;
            this.vertifyRand = vertifyRand;
            final Activity finalActivity = mActivity;
            // Uses mUserInfo from the last Login or FastLogin success rather than starting a new
            // Google flow; any exception raised while starting the request is swallowed by the
            // surrounding catch.
            checkGoogleLogin(mActivity, mUserInfo, new OnLoginCheckCallback() {
                @Override
                public void onSuccess() {
                    finalActivity.finish();
                }

                @Override
                public void onFailed() {
                    if (isFastLogin) {
                        finalActivity.finish();
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    private void checkGoogleLogin(final Activity mActivity, final PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback) {
        // Replaces the Google loading text with the logging-in text while the request runs; every
        // response branch hides it.
        PDProgressHelper.getInstance().showHud(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_msg_logining")));

        PDOpenLoginRequestBean pdOpenLoginRequestBean = new PDOpenLoginRequestBean();
        pdOpenLoginRequestBean.setOpenname("google");
        pdOpenLoginRequestBean.setCode(userInfo.getToken());
        pdOpenLoginRequestBean.setVertifyTicket(vertifyTicket);
        pdOpenLoginRequestBean.setVertifyRand(vertifyRand);
        PDLoginRequest.PDOpenLogin(mActivity, pdOpenLoginRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDProgressHelper.getInstance().hideHud();
                String token;
                String userid;
                String accountName;
                try {
                    // The response data must be a JSON object holding both "token" and "userid";
                    // if either is missing, getString throws and control goes to the catch below.
                    JSONObject jsResopne = new JSONObject(result.getData().toString());
                    token = jsResopne.getString("token");
                    userid = jsResopne.getString("userid");

                    Bundle mBundle = new Bundle();
                    mBundle.putString("token", token);
                    mBundle.putString("userid", userid);
                    // account_id and nickname get the same "G_" plus open-name value, which is
                    // also the name recorded in the database below.
                    accountName = "G_" + userInfo.getOpenName();
                    mBundle.putString("account_id", accountName);
                    mBundle.putString("nickname", accountName);
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, mBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bad response is reported as a failure, but the caller's onSuccess still
                    // runs, so in every flow the activity is closed instead of being left open as
                    // a server failure leaves it.
                    Bundle l_bundle = new Bundle();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, l_bundle);
                    onLoginCheckCallback.onSuccess();
                    return;
                }

                //记录账户
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(accountName, token, userid, "ACCOUNT", "gp_acc_type");
                    }
                    PgsOperateUtil.getInstance().bindPGS(userid, token, accountName, "gp_acc_type");
                } catch (Exception e) {
                }
                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int statusCode, String erroString, Object object) {
                PDProgressHelper.getInstance().hideHud();
                Bundle l_bundle = new Bundle();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, l_bundle);
                // onFailed leaves the caller to decide whether to close the activity: Login keeps
                // it open, while FastLogin and a fast-login recheck close it.
                onLoginCheckCallback.onFailed();
            }
        });
    }


}
