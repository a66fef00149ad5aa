/*
 * Runs Twitter sign-in and account binding for the SDK. Each entry point shows a loading HUD, asks
 * ThirdManager to run the Twitter authorization, and then sends the returned token and open id to
 * the server. Login and FastLogin go through doTwitterLoginCheck, which posts an open-login
 * request, reports the server token and user id through PDReflectResult.callBackLogin, and records
 * the account locally and with PgsOperateUtil. Bind goes through doTwitterBindCheck, which
 * attaches the Twitter identity to the currently logged-in account and reports through
 * callBackBindGuest. The singleton keeps the last Twitter user info and a ticket/rand pair, so
 * reDoFastLogin can repeat the server check after an earlier Login or FastLogin succeeded.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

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

public class TwiiterApi implements ThirdApiInterface {

    /**
     * Eager single instance; the private constructor makes every caller share the user info and
     * ticket/rand fields below.
     */
    private static final TwiiterApi ourInstance = new TwiiterApi();
    /**
     * Set only by a successful Twitter authorization in Login or FastLogin; reDoFastLogin reads
     * it, and Bind leaves it untouched.
     */
    private PDThirdUserInfo mUserInfo;

    public static TwiiterApi getInstance() {
        return ourInstance;
    }

    private TwiiterApi() {
    }

    /**
     * Sent with every open-login request; empty until reDoFastLogin sets them, after which they
     * stay set for every later check on this singleton.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    @Override
    public void Login(final DialogFragment dialog, Bundle bundle) {

        // The dialog must be attached to an activity, because the next line dereferences the
        // result to load the HUD text.
        final Activity mActivity = dialog.getActivity();
        // The HUD stays up through both the Twitter authorization and the server request; the
        // server response handlers and the failure paths hide it.
        PDProgressHelper.getInstance().showHud(mActivity, ((String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_twitter_tips"))));

        ThirdManager.getInstance().twitterOnLogin(dialog, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                // Kept so reDoFastLogin can resend the same identity with a ticket and rand.
                mUserInfo = mPDThirdUserInfo;
                doTwitterLoginCheck(mActivity, mPDThirdUserInfo, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    // In plain Login a server rejection leaves the activity open, so the user
                    // stays on the login screen; FastLogin closes it instead.
                    @Override
                    public void onFailed() {
                    }
                });
            }

            @Override
            public void onFailed(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                // An authorization failure or cancel reports FAIL with an empty bundle, but the
                // activity is not finished here.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * 用tw的验证数据请求自动登录
     * @param mActivity
     * @param mPDThirdUserInfo
     * @param callback
     */
    private void doTwitterLoginCheck(final Activity mActivity, final PDThirdUserInfo mPDThirdUserInfo, final OnLoginCheckCallback callback) {

        // The server code joins token and open id with a comma, e.g. token "abc" and open id "123"
        // give "abc,123"; the bind request builds the same value.
        String code = mPDThirdUserInfo.getToken()+","+mPDThirdUserInfo.getOpenId();

        PDOpenLoginRequestBean bean = new PDOpenLoginRequestBean();
        // Open name "twitter_a" tells the server which provider the code belongs to;
        // doTwitterBindCheck sends the same name.
        bean.setOpenname("twitter_a");
        bean.setCode(code);
        bean.setVertifyTicket(vertifyTicket);
        bean.setVertifyRand(vertifyRand);
        bean.setExdata(mPDThirdUserInfo.getExdata());
        bean.setLoginType(mPDThirdUserInfo.getUserType());

        PDLoginRequest.PDOpenLogin(mActivity, bean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int statusCode, HttpMoudleBase params) {
                PDProgressHelper.getInstance().hideHud();
                String accToken;
                String accUserid;
                String accountId;
                try {
                    // getString throws if "token" or "userid" is missing, which sends control to
                    // the catch below before any success is reported.
                    JSONObject data = new JSONObject(params.getData().toString());
                    accToken = data.getString("token");
                    accUserid = data.getString("userid");
                    Bundle bundle = new Bundle();
                    bundle.putString("token", accToken);
                    bundle.putString("userid", accUserid);
                    // The open name prefixed with "T_", e.g. "alice" gives "T_alice", serves as
                    // account id, nickname and the key of the local DB record.
                    accountId = "T_" + mPDThirdUserInfo.getOpenName();
                    bundle.putString("account_id", accountId);
                    bundle.putString("nickname", accountId);
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                } catch (Exception e) {
                    // A bad response reports FAIL to the host, yet calls callback.onSuccess so the
                    // caller closes the activity in both Login and FastLogin.
                    e.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    callback.onSuccess();
                    return;
                }

                // Success has already been reported to the host, so errors in local recording or
                // the PGS binding are swallowed and do not change the outcome.
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(accountId, accToken, accUserid, "ACCOUNT", "tw_acc_type");
                    }
                    PgsOperateUtil.getInstance().bindPGS(accUserid, accToken, accountId, "tw_acc_type");
                } catch (Exception e) {
                }
                callback.onSuccess();
            }

            @Override
            public void onFailed(int statusCode, String content, Object params) {
                // A request failure hides the HUD and reports FAIL, then leaves closing the
                // activity to the callback.
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                callback.onFailed();
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 绑定tw
     * @param dialog
     * @param bundle
     */
    @Override
    public void Bind(final DialogFragment dialog, final Bundle bundle) {
        final Activity mActivity = dialog.getActivity();
        // Read before authorization starts: this is the account whose existing token and user id
        // go in the bind request. If it is null, doTwitterBindCheck throws inside its outer try
        // and reports FAIL.
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();

        PDProgressHelper.getInstance().showHud(mActivity, ((String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_twitter_tips"))));
        ThirdManager.getInstance().twitterOnLogin(dialog, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                // The HUD is not hidden here; doTwitterBindCheck hides it on each of its paths.
                doTwitterBindCheck(mActivity, mPDThirdUserInfo, pdAccBean);
            }

            @Override
            public void onFailed(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    /**
     * 开始绑定tw
     * @param mActivity
     * @param mPDThirdUserInfo
     * @param mPDLoginBean
     */
    private void doTwitterBindCheck(final Activity mActivity, final PDThirdUserInfo mPDThirdUserInfo, final PdAccBean mPDLoginBean) {

        try {
            Bundle bundle = new Bundle();
            String code = mPDThirdUserInfo.getToken()+","+mPDThirdUserInfo.getOpenId();
            bundle.putString("token", mPDLoginBean.getmToken());
            bundle.putString("userid", mPDLoginBean.getmUserID());
            bundle.putString("openname", "twitter_a");
            bundle.putString("openID", code);
            // Exdata from the Twitter step is sent as "key" together with login_type 4; when it is
            // empty, both fields are left out.
            if (!TextUtils.isEmpty(mPDThirdUserInfo.getExdata())) {
                bundle.putInt("login_type", 4);
                bundle.putString("key", mPDThirdUserInfo.getExdata());
            }
            PDBindGuestRequest.PDBindGuest(mActivity, bundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onSuccess(int statusCode, HttpMoudleBase params) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // The old local entry is removed and a "T_" entry is written below with
                        // the same token and user id, so the account keeps its server credentials;
                        // the response body itself is not read.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String mToken = mPDLoginBean.getmToken();
                        String mUserid = mPDLoginBean.getmUserID();
                        Bundle bundle = new Bundle();
                        bundle.putString("token", mToken);
                        bundle.putString("userid", mUserid);
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);

                        try {
                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login("T_" + mPDThirdUserInfo.getOpenName(), mToken, mUserid, "ACCOUNT", "tw_acc_type");
                            }
                            PgsOperateUtil.getInstance().bindPGS(mUserid, mToken, "T_" + mPDThirdUserInfo.getOpenName(), "tw_acc_type");
                        } catch (Exception e) {
                        }
                        // Any exception earlier in this try is only logged, so the activity then
                        // stays open.
                        mActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int statusCode, String content, Object params) {
                    PDProgressHelper.getInstance().hideHud();
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    mActivity.finish();
                }

                @Override
                public void onStart() {

                }
            });
        } catch (Exception e) {
            // Reached when building the request throws, e.g. on a null account bean; reports FAIL
            // and closes the activity.
            PDProgressHelper.getInstance().hideHud();
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            mActivity.finish();
        }
    }

    /**
     * Same flow as Login, except that every failure path closes the activity and authorization
     * failure or cancel also shows a login-failed message.
     */
    @Override
    public void FastLogin(final DialogFragment dialog, Bundle bundle) {

        final Activity mActivity = dialog.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, ((String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_twitter_tips"))));

        ThirdManager.getInstance().twitterOnLogin(dialog, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                // Stored for reDoFastLogin, as in Login.
                mUserInfo = mPDThirdUserInfo;
                doTwitterLoginCheck(mActivity, mPDThirdUserInfo, new OnLoginCheckCallback() {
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
            public void onFailed(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });
    }

    /**
     * Requires an earlier successful Login or FastLogin to have set the user info; with it still
     * null, the check throws before any request and the catch swallows it with nothing reported.
     * No HUD is shown on this path.
     */
    public void reDoFastLogin(final Activity mActivity, String ticket, String rand, final boolean fastlogin){
        try {
            // The ticket and rand are saved on the singleton before the check, which reads them,
            // and they stay set for later logins.
            this.vertifyTicket = ticket;
            this.vertifyRand = rand;
            doTwitterLoginCheck(mActivity, mUserInfo, new OnLoginCheckCallback() {
                @Override
                public void onSuccess() {
                    mActivity.finish();
                }

                @Override
                public void onFailed() {
                    // fastlogin chooses FastLogin's behaviour, closing on server failure, or
                    // Login's, staying open.
                    if(fastlogin)
                    mActivity.finish();
                }
            });
        }catch (Exception e){}

    }

}
