/*
 * Runs WeChat sign-in and account binding for the SDK. Each public entry shows a loading HUD, asks
 * ThirdManager for a WeChat authorization, then sends the returned token to the server through
 * PDLoginRequest or PDBindGuestRequest. Outcomes reach the host through PDReflectResult, and on
 * success the account is saved through PDDBManager and passed to PgsOperateUtil.bindPGS. The
 * singleton keeps the last authorized PDThirdUserInfo and the verify ticket and rand between
 * calls, so reDoFastLogin can repeat a login check with new verify values, but only after Login or
 * FastLogin has stored a user.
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

//wechat login
public class WechatApi implements ThirdApiInterface {
    /**
     * Created eagerly, so every caller shares the fields below, including the verify values and
     * the last authorized user.
     */
    private static final WechatApi ourInstance = new WechatApi();

    public static WechatApi getInstance() {
        return ourInstance;
    }

    private WechatApi() {
    }

    /**
     * Both start empty and go into every open-login request; in this class only reDoFastLogin
     * changes them, and the new values stay in place for later Login and FastLogin checks too.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";
    /**
     * Set by Login and FastLogin when authorization succeeds and read back by reDoFastLogin; it
     * stays null until one of them has succeeded.
     */
    private PDThirdUserInfo mUserInfo;
    @Override
    public void Login(final DialogFragment dialogFragment, Bundle params) {
        // The HUD shown next stays up until authorization fails or is cancelled, or until the
        // server check answers, because doWechatLoginCheck hides it in its own listener.
        final Activity mActivity = dialogFragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_wechat_tips")));
        ThirdManager.getInstance().weChatOnLogin(dialogFragment, params, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int platformCode, PDThirdUserInfo userInfo) {
                mUserInfo = userInfo;
                // When the check succeeds the activity is closed. onFailed does nothing here
                // because the check has already hidden the HUD and reported failure, so on this
                // path the dialog stays open for another try.
                doWechatLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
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
            public void onFailed(int platformCode, PDThirdUserInfo userInfo) {
                // Failure and cancel are both reported as RESULT_CODE_FAIL with an empty bundle,
                // and Login leaves the activity open in both cases.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int platformCode, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Sends an open-login request with openname "weixin", the WeChat token as the code, and the
     * current verify ticket and rand. A usable reply must carry JSON data with "token" and
     * "userid".
     */
    private void doWechatLoginCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback) {

        //third login check
        PDOpenLoginRequestBean openLoginRequestBean = new PDOpenLoginRequestBean();
        openLoginRequestBean.setOpenname("weixin");
        openLoginRequestBean.setCode(userInfo.getToken());
        openLoginRequestBean.setVertifyTicket(vertifyTicket);
        openLoginRequestBean.setVertifyRand(vertifyRand);
        PDLoginRequest.PDOpenLogin(mActivity, openLoginRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase Response) {
                PDProgressHelper.getInstance().hideHud();
                String token = "";
                String userID = "";
                try {
                    // getString throws when either key is missing, so a reply without "token" or
                    // "userid" goes to the catch below.
                    JSONObject data = new JSONObject(Response.getData().toString());
                    token = data.getString("token");
                    userID = data.getString("userid");
                    Bundle bundle = new Bundle();
                    bundle.putString("token", token);
                    bundle.putString("userid", userID);
                    // For example, userid "12345" gives account_id and nickname "Wechat_12345".
                    String accountID = "Wechat_" + userID;
                    bundle.putString("account_id", accountID);
                    bundle.putString("nickname", accountID);
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

                } catch (Exception e) {
                    // A bad reply is reported to the host as failure, yet onSuccess is called so
                    // the caller still closes the activity; the return skips the local save.
                    e.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    onLoginCheckCallback.onSuccess();
                    return;
                }

                // The save runs after the host has already been told of success. Any exception
                // here is ignored, so onLoginCheckCallback.onSuccess below is still reached.
                try {
                    String account_id = "Wechat_" + userID;
                    //do DB save
                    if(PDDBManager.getInstance() != null){
                        PDDBManager.getInstance().login(account_id, token, userID, "ACCOUNT","wx_acc_type");
                    }
                    //do pgs Operate
                    PgsOperateUtil.getInstance().bindPGS(userID,token,account_id,"wx_acc_type");
                }
                catch (Exception e){

                }
                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int statusCode, String content, Object error) {
                // On a network or server failure the host gets RESULT_CODE_FAIL, and the caller's
                // onFailed decides whether the activity closes.
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                onLoginCheckCallback.onFailed();
            }
        });
    }

    /**
     * 绑定帐号
     *
     * @param fragment activity/fragment
     * @param params   第三方绑定所需要参数
     */
    @Override
    public void Bind(DialogFragment fragment, final Bundle params) {
        // The logged-in account is read before authorization starts; its token and userid name the
        // guest account that WeChat is bound to. Every outcome of Bind closes the activity.
        final Activity mActivity = fragment.getActivity();
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_wechat_tips")));
        ThirdManager.getInstance().weChatOnLogin(fragment, params, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int platformCode, PDThirdUserInfo userInfo) {
                doWechatBindCheck(mActivity, userInfo, pdAccBean);
            }

            @Override
            public void onFailed(int platformCode, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int platformCode, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    /**
     * The bind request carries the guest's token and userid together with the WeChat token under
     * "openID". The outer catch covers failures while building it, such as a null account or user,
     * and reports failure, hides the HUD and closes the activity.
     */
    private void doWechatBindCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean) {
        try {
            Bundle bundle = new Bundle();
            String weChatCode = userInfo.getToken();
            bundle.putString("token", mPDLoginBean.getmToken());
            bundle.putString("userid", mPDLoginBean.getmUserID());
            bundle.putString("openname", "weixin");
            bundle.putString("openID", weChatCode);
            PDBindGuestRequest.PDBindGuest(mActivity, bundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase Response) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // 先删除本地数据，
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String token = mPDLoginBean.getmToken();
                        String userID = mPDLoginBean.getmUserID();
                        Bundle bundle = new Bundle();
                        bundle.putString("token", token);
                        bundle.putString("userid", userID);
                        // The success bundle repeats the guest's own token and userid; the body of
                        // the bind reply is never read.
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);
                        try {
                            //do DB save
                            if(PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login("wechat_" + userID, token, userID, "ACCOUNT","wx_acc_type");
                            }
                            PgsOperateUtil.getInstance().bindPGS(userID,token,"wechat_" + userID,"wx_acc_type");
                        }
                        catch (Exception e){
                        }

                        // finish is guarded on its own so an error there is only logged, after the
                        // host has already been told of success.
                        try{
                            mActivity.finish();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int statusCode, String content, Object error) {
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
     * 一键登录
     *
     * @param fragment activity/fragment
     * @param params   第三方登录所需要参数
     */
    @Override
    public void FastLogin(final DialogFragment fragment, Bundle params) {
        // Unlike Login, every outcome here closes the activity, and a failed or cancelled
        // authorization also shows a login-failed message.
        final Activity mActivity = fragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_wechat_tips")));
        ThirdManager.getInstance().weChatOnLogin(fragment, params, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int platformCode, PDThirdUserInfo userInfo) {
                mUserInfo = userInfo;
                doWechatLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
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
            public void onFailed(int platformCode, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int platformCode, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });
    }

    /**
     * Stores the new verify values and repeats the login check with the user saved by the last
     * successful Login or FastLogin, without asking WeChat again. isFastLogin chooses whether a
     * failed check closes the activity: true acts like FastLogin and false like Login. Any
     * exception thrown here is ignored.
     */
    public void reDoFastLogin(final Activity mActivity, String vertifyTicket, String vertifyRand, final boolean isFastLogin) {
        try{
            this.vertifyTicket = vertifyTicket;
            this.vertifyRand = vertifyRand;

            doWechatLoginCheck(mActivity, mUserInfo, new OnLoginCheckCallback() {
                @Override
                public void onSuccess() {
                    mActivity.finish();
                }

                @Override
                public void onFailed() {
                    if(isFastLogin){
                        mActivity.finish();
                    }
                }
            });
        }
        catch (Exception e){

        }
    }
}
