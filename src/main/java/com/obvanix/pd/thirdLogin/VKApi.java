/*
 * Runs VK sign-in and account binding for the SDK, in the same shape as the Twitter flow. Each
 * entry point shows a loading HUD, asks ThirdManager for a VK authorization, and then talks to the
 * server. Login and FastLogin go through doViKiLoginCheck, which sends the VK token as the
 * open-login code, reports the server token and user id to the host, and records the account
 * locally and with PgsOperateUtil. Bind goes through doVKBindCheck, which ties the VK token to the
 * current logged-in account. The singleton keeps the last VK user info and a ticket/rand pair,
 * which reDoFastLogin uses to repeat the server check.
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

public class VKApi implements ThirdApiInterface {

    /**
     * Eager single instance shared by all callers, together with the user info and ticket/rand
     * fields.
     */
    private static final VKApi ourInstance = new VKApi();
    /**
     * Set only by a successful VK authorization in Login or FastLogin; reDoFastLogin depends on it
     * being non-null.
     */
    private PDThirdUserInfo mUserInfo;

    public static VKApi getInstance() {
        return ourInstance;
    }

    private VKApi() {
    }

    /**
     * Sent with each open-login request; empty until reDoFastLogin sets them, and they are never
     * reset afterwards.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

    @Override
    public void Login(final DialogFragment dialog, Bundle bundle) {

        // The dialog must be attached, since the activity is dereferenced right away to load the
        // HUD text.
        final Activity mActivity = dialog.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, ((String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_viki_tips"))));

        ThirdManager.getInstance().vkOnLogin(dialog, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                // Saved so reDoFastLogin can resend this identity.
                mUserInfo =  mPDThirdUserInfo;
                doViKiLoginCheck(mActivity, mPDThirdUserInfo, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    // A server rejection leaves the activity open in plain Login; FastLogin closes
                    // it.
                    @Override
                    public void onFailed() {
                    }
                });
            }

            @Override
            public void onFailed(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                // Authorization failure or cancel reports FAIL and hides the HUD without closing
                // the activity.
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

    private void doViKiLoginCheck(final Activity mActivity, final PDThirdUserInfo mPDThirdUserInfo, final OnLoginCheckCallback callback) {

        PDOpenLoginRequestBean bean = new PDOpenLoginRequestBean();
        bean.setOpenname("vk");
        // Unlike the Twitter flow, the code is the VK token alone, and no exdata or login type is
        // set.
        bean.setCode(mPDThirdUserInfo.getToken());
        bean.setVertifyTicket(vertifyTicket);
        bean.setVertifyRand(vertifyRand);

        PDLoginRequest.PDOpenLogin(mActivity, bean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int statusCode, HttpMoudleBase params) {
                PDProgressHelper.getInstance().hideHud();
                String accToken;
                String accUserid;
                String accountId;
                try {
                    // A missing "token" or "userid" key throws and jumps to the catch, so no
                    // success is reported in that case.
                    JSONObject data = new JSONObject(params.getData().toString());
                    accToken = data.getString("token");
                    accUserid = data.getString("userid");
                    Bundle bundle = new Bundle();
                    bundle.putString("token", accToken);
                    bundle.putString("userid", accUserid);
                    // Prefix "VK_" plus the open name, e.g. "ivan" gives "VK_ivan", is used as
                    // account id, nickname and local DB key.
                    accountId = "VK_" + mPDThirdUserInfo.getOpenName();
                    bundle.putString("account_id", accountId);
                    bundle.putString("nickname", accountId);
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                } catch (Exception e) {
                    // On a bad response the host gets FAIL, but callback.onSuccess still runs, so
                    // the caller finishes the activity.
                    e.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    callback.onSuccess();
                    return;
                }

                // Errors here are swallowed because success was already reported;
                // callback.onSuccess runs either way.
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(accountId, accToken, accUserid, "ACCOUNT", "vk_acc_type");
                    }
                    PgsOperateUtil.getInstance().bindPGS(accUserid, accToken, accountId, "vk_acc_type");
                } catch (Exception e) {
                }
                callback.onSuccess();
            }

            @Override
            public void onFailed(int statusCode, String content, Object params) {
                // Server failure reports FAIL and passes the close decision to callback.onFailed.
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
     * 绑定VK账号
     * @param dialog
     * @param bundle
     */
    @Override
    public void Bind(final DialogFragment dialog, final Bundle bundle) {
        final Activity mActivity = dialog.getActivity();
        // The current account, captured before authorization, supplies the token and user id for
        // the bind request; a null value makes doVKBindCheck's outer catch report FAIL.
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();

        PDProgressHelper.getInstance().showHud(mActivity, ((String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_viki_tips"))));
        ThirdManager.getInstance().vkOnLogin(dialog, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                // The HUD stays up here; doVKBindCheck hides it on each path.
                doVKBindCheck(mActivity, mPDThirdUserInfo, pdAccBean);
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
     * 开始绑定VK
     * @param mActivity
     * @param mPDThirdUserInfo
     * @param mPDLoginBean
     */
    private void doVKBindCheck(final Activity mActivity, final PDThirdUserInfo mPDThirdUserInfo, final PdAccBean mPDLoginBean) {

        try {
            Bundle bundle = new Bundle();
            // The bind request sends the VK token alone as openID, matching the login code.
            String code = mPDThirdUserInfo.getToken();
            bundle.putString("token", mPDLoginBean.getmToken());
            bundle.putString("userid", mPDLoginBean.getmUserID());
            bundle.putString("openname", "vk");
            bundle.putString("openID", code);
            PDBindGuestRequest.PDBindGuest(mActivity, bundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onSuccess(int statusCode, HttpMoudleBase params) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // The old local entry is dropped and rewritten below under the "vk_" key
                        // with the unchanged token and user id; the response data is not read.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String mToken = mPDLoginBean.getmToken();
                        String mUserid = mPDLoginBean.getmUserID();
                        Bundle bundle = new Bundle();
                        bundle.putString("token", mToken);
                        bundle.putString("userid", mUserid);
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);

                        try {
                            if (PDDBManager.getInstance() != null) {
                                // The bind record uses the lowercase prefix "vk_", e.g. "ivan"
                                // gives "vk_ivan".
                                PDDBManager.getInstance().login("vk_" + mPDThirdUserInfo.getOpenName(), mToken, mUserid, "ACCOUNT", "vk_acc_type");
                            }
                            PgsOperateUtil.getInstance().bindPGS(mUserid, mToken, "vk_" + mPDThirdUserInfo.getOpenName(), "vk_acc_type");
                        } catch (Exception e) {
                        }
                        // An exception earlier in this try is only logged, and the activity is
                        // then left open.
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
            // Covers failures while building the request, such as a null account bean; reports
            // FAIL and closes.
            PDProgressHelper.getInstance().hideHud();
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            mActivity.finish();
        }
    }

    /**
     * Follows Login, but every failure path closes the activity and authorization failure or
     * cancel also shows a login-failed message.
     */
    @Override
    public void FastLogin(final DialogFragment dialog, Bundle bundle) {

        final Activity mActivity = dialog.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, ((String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_viki_tips"))));

        ThirdManager.getInstance().vkOnLogin(dialog, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int loginType, PDThirdUserInfo mPDThirdUserInfo) {
                mUserInfo = mPDThirdUserInfo;
                doViKiLoginCheck(mActivity, mPDThirdUserInfo, new OnLoginCheckCallback() {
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
     * Needs user info from an earlier successful Login or FastLogin; if it is null the check
     * throws and the exception is swallowed silently. No HUD is shown here.
     */
    public void reDoFastLogin(final Activity mActivity, String ticket, String rand, final boolean fastlogin){
        try {
            // Stored on the singleton before the check reads them, and kept for later logins.
            this.vertifyTicket = ticket;
            this.vertifyRand = rand;
            doViKiLoginCheck(mActivity, mUserInfo, new OnLoginCheckCallback() {
                @Override
                public void onSuccess() {
                    mActivity.finish();
                }

                @Override
                public void onFailed() {
                    // fastlogin picks FastLogin's close-on-failure behaviour or Login's stay-open
                    // behaviour.
                    if(fastlogin)
                    mActivity.finish();
                }
            });
        }catch (Exception e){}

    }
}
