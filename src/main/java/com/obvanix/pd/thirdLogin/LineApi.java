/*
 * Runs LINE sign-in for the SDK's login, quick-login and guest-binding flows. Each public entry
 * shows a loading overlay, asks ThirdManager to run the LINE sign-in, then sends the returned LINE
 * token to the backend through PDLoginRequest or PDBindGuestRequest. Outcomes are reported to the
 * host through PDReflectResult. Successful accounts are stored via PDDBManager and bindPGS under
 * an "L_"-prefixed account id. The singleton keeps the last LINE user and a verification
 * ticket/rand pair between calls, and reDoFastLogin relies on a user stored by an earlier
 * successful Login or FastLogin.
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

/**
 * Eagerly created singleton, so the user info and verification fields below are shared by every
 * caller of getInstance.
 */
public class LineApi implements ThirdApiInterface {
    private static final LineApi ourInstance = new LineApi();
    /**
     * Set only when LINE sign-in succeeds in Login or FastLogin (never in Bind), and read back by
     * reDoFastLogin to resend the same user.
     */
    private PDThirdUserInfo mUserInfo; //save third api login userInfo
    /**
     * Together with vertifyRand, starts empty and is overwritten only by reDoFastLogin. Neither
     * field is ever reset, so once set, every later doLineLoginCheck sends the stored pair.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    public static LineApi getInstance() {
        return ourInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private LineApi() {
    }

    @Override
    public void Login(DialogFragment dialogFragment, Bundle bundle) {
        final Activity mActivity = dialogFragment.getActivity();
        // The overlay stays up through LINE sign-in and is hidden either by the failure/cancel
        // branches below or by doLineLoginCheck once the server answers.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_line_tips")));
        ThirdManager.getInstance().lineOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int code, PDThirdUserInfo userInfo) {
                mUserInfo = userInfo;
                doLineLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // Closes the login screen only on success. The empty onFailed below leaves
                        // it open, because doLineLoginCheck has already reported the failure and
                        // hidden the overlay.
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo userInfo) {
                // Cancellation is reported to the host with the same failure code as an error, so
                // callers cannot tell the two apart.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Exchanges the LINE token for an SDK session. It builds an open-login request and posts it.
     * On success it parses token and userid from the response, reports them to the host, and then
     * saves the account and binds PGS. It signals the caller through onLoginCheckCallback in every
     * branch except onStart.
     */
    private void doLineLoginCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback) {
        //调用line 登录接口
        PDOpenLoginRequestBean pdOpenLoginRequestBean = new PDOpenLoginRequestBean();
        pdOpenLoginRequestBean.setOpenname("line");
        // The LINE access token goes into the request's code field.
        pdOpenLoginRequestBean.setCode(userInfo.getToken());
        pdOpenLoginRequestBean.setVertifyTicket(vertifyTicket);
        pdOpenLoginRequestBean.setVertifyRand(vertifyRand);

        PDLoginRequest.PDOpenLogin(mActivity, pdOpenLoginRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDProgressHelper.getInstance().hideHud();
                String token = null;
                String userid = null;
                String accountID = null;
                try {
                    // getString throws if "token" or "userid" is absent, which sends control to
                    // the catch block instead of reporting success.
                    JSONObject json = new JSONObject(result.getData().toString());
                    token = json.getString("token");
                    userid = json.getString("userid");
                    Bundle backData = new Bundle();
                    backData.putString("token", token);
                    backData.putString("userid", userid);
                    String loginID = userInfo.getOpenName();
                    // For an open name of "abc" this gives "L_abc". The same string is used as
                    // account_id, nickname and the stored account name.
                    accountID = "L_" + loginID;
                    backData.putString("account_id", accountID);
                    backData.putString("nickname", accountID);
                    //call login callback
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, backData);
                } catch (Exception e) {
                    e.printStackTrace();
                    //call login callback
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    // After a parse failure the host receives a failure code, yet the caller's
                    // onSuccess runs. Login and reDoFastLogin therefore close the activity, and
                    // nothing is saved to the database.
                    onLoginCheckCallback.onSuccess();
                    return;
                }
                //account logined
                try {
                    // Any storage or PGS exception is swallowed, so the host has already been told
                    // of success even if saving fails.
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(accountID, token, userid, "ACCOUNT", "li_acc_type");
                    }
                    PgsOperateUtil.getInstance().bindPGS(userid, token, accountID, "li_acc_type");
                } catch (Exception e) {
                }
                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                // The host is notified before the caller, so the caller only has to decide whether
                // to close the screen.
                onLoginCheckCallback.onFailed();
            }

            @Override
            public void onStart() {

            }
        });
    }

    @Override
    public void Bind(DialogFragment dialogFragment, Bundle bundle) {
        final Activity mActivity = dialogFragment.getActivity();
        // Captured before LINE sign-in starts; this is the guest account whose token and userid
        // identify it in the bind request. If it is null, the getmToken call in doLineBindCheck
        // throws and its outer catch reports failure.
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_line_tips")));
        //start Line login
        ThirdManager.getInstance().lineOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int code, PDThirdUserInfo userInfo) {
                //now start a third bind check
                doLineBindCheck(mActivity, userInfo, pdAccBean);
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    /**
     * Asks the backend to attach the LINE identity to the current guest account, then re-stores
     * that session under the LINE account name. Every branch except onStart and the inner catch
     * closes the activity.
     */
    private void doLineBindCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean) {
        //now start PD bind check
        try {
            final Bundle params = new Bundle();
            // The LINE token is sent as openID, unlike login, where it goes into the code field.
            String openID = userInfo.getToken();
            params.putString("token", mPDLoginBean.getmToken());
            params.putString("userid", mPDLoginBean.getmUserID());
            params.putString("openname", "line");
            params.putString("openID", openID);

            PDBindGuestRequest.PDBindGuest(mActivity, params, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // The guest row is deleted before the same token and userid are saved
                        // again as "L_" plus the LINE open name. The session is kept, but it is
                        // now recorded as a LINE account.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String token = mPDLoginBean.getmToken();
                        String userid = mPDLoginBean.getmUserID();
                        Bundle backData = new Bundle();
                        backData.putString("token", token);
                        backData.putString("userid", userid);
                        //call bind callback
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, backData);
                        //account logined
                        try {
                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login("L_" + userInfo.getOpenName(), token, userid, "ACCOUNT", "li_acc_type");
                            }
                            PgsOperateUtil.getInstance().bindPGS(userid, token, "L_" + userInfo.getOpenName(), "li_acc_type");
                        } catch (Exception e) {
                        }
                        mActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int statusCode, String content, Object res) {
                    PDProgressHelper.getInstance().hideHud();
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    mActivity.finish();
                }

                @Override
                public void onStart() {

                }
            });
        } catch (Exception e) {
            PDProgressHelper.getInstance().hideHud();
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            mActivity.finish();
        }
    }

    /**
     * Same flow as Login, but every outcome closes the activity, and the sign-in failure and
     * cancel branches also show a login-failed toast.
     */
    @Override
    public void FastLogin(DialogFragment dialogFragment, Bundle bundle) {
        final Activity mActivity = dialogFragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_line_tips")));

        ThirdManager.getInstance().lineOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int code, PDThirdUserInfo userInfo) {
                mUserInfo = userInfo;
                doLineLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        //针对快速登录, 设置成功, 取消当前Activity
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                        //针对快速登录, 设置失败, 取消当前Activity
                        mActivity.finish();
                    }
                });
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });
    }

    /**
     * Resends the open-login check for the user stored by the last successful Login or FastLogin,
     * now carrying the given ticket and rand. No overlay is shown here, although doLineLoginCheck
     * still hides one when the server answers. Success always closes the activity, while failure
     * closes it only when isFastLogin is true.
     */
    public void reDoFastLogin(final Activity mActivity, String ticket, String rand, final boolean isFastLogin) {
        try {
            // Stored in the shared fields rather than passed along, so they persist into every
            // later login check.
            vertifyTicket = ticket;
            vertifyRand = rand;
            doLineLoginCheck(mActivity, mUserInfo, new OnLoginCheckCallback() {
                @Override
                public void onSuccess() {
                    mActivity.finish();
                }

                @Override
                public void onFailed() {
                    //如果是快速登录切失败了，再把当前Activity 关闭
                    if (isFastLogin)
                        mActivity.finish();
                }
            });
        } catch (Exception e) {
        }
    }
}
