/*
 * Signs a player in with Naver and turns the Naver token into an SDK account, or links a Naver
 * identity to the account that is logged in now. Login, FastLogin and Bind each show a loading
 * overlay and start Naver sign-in through ThirdManager. On success, Login and FastLogin send the
 * token to the server in doNaverLoginCheck, while Bind sends it in doNaverBindCheck. The results
 * go to the PDReflectResult callbacks, the local account store and PgsOperateUtil. The singleton
 * keeps the last Naver user and the ticket/rand pair as shared state, and reDoFastLogin repeats
 * the server check with that saved user.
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

public class NaverApi implements ThirdApiInterface {

    private static final NaverApi ourInstance = new NaverApi();
    /**
     * Sent with every later login check. Only reDoFastLogin changes it, and nothing here clears
     * it, so after one retry the same value keeps going out.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    public static NaverApi getInstance() {
        return ourInstance;
    }

    /**
     * Naver user saved by the last successful Login or FastLogin sign-in; reDoFastLogin reuses it
     * to check again without a new Naver sign-in.
     */
    private PDThirdUserInfo mUserInfo;

    private NaverApi() {
    }

    @Override
    public void Login(DialogFragment mFmg, Bundle mExBundle) {
        final Activity mActivity = mFmg.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_naver_tips")));

        // Every path out of this callback hides the overlay: the failure and cancel branches do it
        // here, and the success path does it inside doNaverLoginCheck once the server answers.
        ThirdManager.getInstance().naverOnLogin(mFmg, mExBundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int ntype, PDThirdUserInfo pdThirdUserInfo) {
                mUserInfo = pdThirdUserInfo;
                doNaverLoginCheck(mActivity, mUserInfo, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    // Nothing is done here, so after a server failure the activity stays open and
                    // the player can try again; FastLogin finishes it instead.
                    @Override
                    public void onFailed() {
                    }
                });
            }

            @Override
            public void onFailed(int ntype, PDThirdUserInfo pdThirdUserInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int ntype, PDThirdUserInfo pdThirdUserInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Posts the Naver token, with the saved ticket and rand, as an "naver" open login. It reports
     * the outcome through PDReflectResult.callBackLogin and then signals the caller through
     * callback, which decides whether the activity finishes.
     */
    private void doNaverLoginCheck(final Activity mActivity, final PDThirdUserInfo mUserInfo, final OnLoginCheckCallback callback) {
        PDOpenLoginRequestBean bean = new PDOpenLoginRequestBean();
        bean.setOpenname("naver");
        bean.setCode(mUserInfo.getToken());
        bean.setVertifyTicket(vertifyTicket);
        bean.setVertifyRand(vertifyRand);
        PDLoginRequest.PDOpenLogin(mActivity, bean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase res) {
                // The overlay is hidden before parsing, so it goes away whether or not the reply
                // is valid.
                PDProgressHelper.getInstance().hideHud();
                String mToken = "";
                String mUserID= "";
                String nickname = "";
                try {
                    JSONObject jsonObject = new JSONObject(res.getData().toString());
                    // getString throws if "token" or "userid" is missing, which sends control to
                    // the failure branch below.
                    mToken = jsonObject.getString("token");
                    mUserID = jsonObject.getString("userid");

                    Bundle data = new Bundle();
                    data.putString("token", mToken);
                    data.putString("userid", mUserID);
                    // The Naver open name gets an "N_" prefix and is used as both account_id and
                    // nickname; an open name "abc" becomes "N_abc".
                    nickname = "N_"+mUserInfo.getOpenName();
                    data.putString("account_id", nickname);
                    data.putString("nickname", nickname);
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    // The caller still gets onSuccess after failure has been reported, so Login
                    // and FastLogin finish the activity rather than leaving it waiting.
                    callback.onSuccess();
                    return;
                }

                // Errors while saving the account or linking it to PGS are ignored, so the caller
                // is always notified once the login result has gone out.
                try {
                    if (PDDBManager.getInstance() != null)
                        PDDBManager.getInstance().login(nickname, mToken,  mUserID,"ACCOUNT", "na_acc_type" );

                    PgsOperateUtil.getInstance().bindPGS(mUserID, mToken, nickname,"na_acc_type");

                } catch (Exception e) {
                }
                callback.onSuccess();
            }

            @Override
            public void onFailed(int statusCode, String errMsg, Object errResult) {
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                callback.onFailed();
            }
        });
    }

    @Override
    public void Bind(DialogFragment mFmg, final Bundle mExBundle) {
        final Activity mActivity = mFmg.getActivity();
        // The current account is read before Naver sign-in starts; its token and userid identify
        // which account the Naver identity is linked to.
        final PdAccBean mPDLoginBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_naver_tips")));

        ThirdManager.getInstance().naverOnLogin(mFmg, mExBundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int ntype, PDThirdUserInfo pdThirdUserInfo) {
                doNaverBindCheck(mActivity, pdThirdUserInfo, mPDLoginBean);
            }

            @Override
            public void onFailed(int ntype, PDThirdUserInfo pdThirdUserInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int ntype, PDThirdUserInfo pdThirdUserInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    /**
     * Sends the current account's token and userid with the Naver token as openID. On success it
     * replaces the local record with one keyed by the Naver name, and every outcome ends by
     * reporting callBackBindGuest.
     */
    private void doNaverBindCheck(final Activity mActivity, final PDThirdUserInfo mUserInfo, final PdAccBean mPDLoginBean) {
        try {
            Bundle bundle = new Bundle();
            String openToken = mUserInfo.getToken();
            bundle.putString("token", mPDLoginBean.getmToken());
            bundle.putString("userid", mPDLoginBean.getmUserID());
            bundle.putString("openname", "naver");
            bundle.putString("openID", openToken);

            PDBindGuestRequest.PDBindGuest(mActivity, bundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase res) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // The old local record is removed first, then saved again below under the
                        // "N_" account name with the same token and userid, so the store keeps one
                        // entry for this account.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String mToken = mPDLoginBean.getmToken();
                        String mUserID = mPDLoginBean.getmUserID();
                        String account_id = "";

                        Bundle data = new Bundle();
                        data.putString("token", mToken);
                        data.putString("userid", mUserID);
                        // Success is reported with the token and userid the account already had;
                        // binding does not change them.
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, data);

                        try {
                            account_id = "N_"+mUserInfo.getOpenName();
                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login(account_id, mToken, mUserID, "ACCOUNT", "na_acc_type");
                            }
                            PgsOperateUtil.getInstance().bindPGS(mUserID, mToken, account_id,"na_acc_type");
                        } catch (Exception e) {
                        }

                        // Runs only if the delete and the success report did not throw; the nested
                        // try keeps errors in saving or PGS linking from stopping it.
                        mActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int statusCode, String errMsg, Object errResult) {
                    PDProgressHelper.getInstance().hideHud();
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    mActivity.finish();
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
     * Works like Login, but on every failure path the activity is closed, and a Naver sign-in
     * failure or cancel also shows a login-failed message.
     */
    @Override
    public void FastLogin(DialogFragment mFmg, Bundle mExBundle) {
        final Activity mActivity = mFmg.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_naver_tips")));

        ThirdManager.getInstance().naverOnLogin(mFmg, mExBundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int ntype, PDThirdUserInfo pdThirdUserInfo) {
                mUserInfo = pdThirdUserInfo;
                doNaverLoginCheck(mActivity, mUserInfo, new OnLoginCheckCallback() {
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
            public void onFailed(int ntype, PDThirdUserInfo pdThirdUserInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int ntype, PDThirdUserInfo pdThirdUserInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });
    }

    /**
     * Repeats the server login check for the Naver user saved earlier, now with the ticket and
     * rand given here, which stay stored for later checks. isFastLogin decides whether a failed
     * check closes the activity, matching FastLogin when true and Login when false. Any exception,
     * such as when no user has been saved yet, is swallowed.
     */
    public void reDoFastLogin(final Activity mActivity, String vertifyTicket, String vertifyRand, final boolean isFastLogin){
        try {
            this.vertifyTicket = vertifyTicket;
            this.vertifyRand = vertifyRand;
            doNaverLoginCheck(mActivity, mUserInfo, new OnLoginCheckCallback() {
                @Override
                public void onSuccess() {
                    mActivity.finish();
                }

                @Override
                public void onFailed() {
                    if (isFastLogin)
                        mActivity.finish();
                }
            });
        }catch (Exception e) {
        }
    }
}
