/*
 * Runs a Facebook sign-in for three entry points and turns its result into either a server login
 * or a guest-account bind. Login and FastLogin both call ThirdManager's Facebook sign-in and then
 * doFaceBookLoginCheck. That method sends the Facebook token to the server, reports the result
 * through PDReflectResult.callBackLogin and stores the account locally. The two entry points
 * differ in when the activity closes and whether a failure message is shown. Bind instead passes
 * the currently logged-in account to doFaceBookBindCheck, which reports through callBackBindGuest.
 * The single shared instance holds the last Facebook user and a verification ticket and rand,
 * which reDoFaceBookLoginCheck sets before retrying the check.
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

public class FacebookApi implements ThirdApiInterface{
    /**
     * Created eagerly, so every caller of getInstance shares this one object and with it the
     * fields below.
     */
    private static final FacebookApi ourInstance = new FacebookApi();
    /**
     * Set when the Facebook sign-in in Login or FastLogin succeeds; reDoFaceBookLoginCheck reuses
     * it to repeat the server check without signing in again.
     */
    private PDThirdUserInfo mUserInfo;
    /**
     * Empty until reDoFaceBookLoginCheck stores values here; doFaceBookLoginCheck copies them into
     * every later request, and nothing in this class clears them.
     */
    private String vertifyTicket = "", vertifyRand = "";

    public static FacebookApi getInstance() {
        return ourInstance;
    }

    private FacebookApi() {
    }

    @Override
    public void Login(DialogFragment mActivity, Bundle bundle) {
        Activity act = mActivity.getActivity();
        // Every callback path below hides this HUD, either directly or through
        // doFaceBookLoginCheck.
        PDProgressHelper.getInstance().showHud(act, (String) act.getText(ResourcesUtil.getString("pd_sdk_loading_facebook_tips")));
        ThirdManager.getInstance().facebookOnLogin(mActivity, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int code, final PDThirdUserInfo event) {
                //FB登陆成功，执行登陆请求
                mUserInfo = event;
                // The server check reports the login result itself; this callback only decides
                // whether the screen closes.
                doFaceBookLoginCheck(act, event, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        act.finish();
                    }

                    // On a failed check the activity is left open, unlike FastLogin, which closes
                    // it.
                    @Override
                    public void onFailed() {

                    }
                });
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo event) {
                //执行登陆回调失败
                Bundle mBundle = new Bundle();
                // The failure is reported with an empty bundle, and the activity is not finished
                // here, so the user stays on the screen.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo event) {
                //执行登陆回调失败
                Bundle mBundle = new Bundle();
                // Cancelling is reported with the same failure code as an error.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    @Override
    public void Bind(DialogFragment mActivity, final Bundle bundle) {
        Activity act = mActivity.getActivity();
        // The logged-in account is read before the Facebook sign-in starts, so its token and user
        // id are what the bind request sends.
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(act, (String) act.getText(ResourcesUtil.getString("pd_sdk_loading_facebook_tips")));
        ThirdManager.getInstance().facebookOnLogin(mActivity, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int code, PDThirdUserInfo event) {
                //fb登陆成功，执行绑定游客账号请求
                doFaceBookBindCheck(act, event, pdAccBean);
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo event) {
                //执行绑定回调失败
                Bundle mBundle = new Bundle();
                // Both failure and cancellation report a failed bind and close the activity.
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, mBundle);

                PDProgressHelper.getInstance().hideHud();
                act.finish();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo event) {
                //执行绑定回调失败
                Bundle mBundle = new Bundle();
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, mBundle);

                PDProgressHelper.getInstance().hideHud();
                act.finish();
            }
        });
    }

    @Override
    public void FastLogin(DialogFragment mActivity, Bundle bundle) {

        Activity act = mActivity.getActivity();
        PDProgressHelper.getInstance().showHud(act, (String) act.getText(ResourcesUtil.getString("pd_sdk_loading_facebook_tips")));
        //执行fb登陆
        ThirdManager.getInstance().facebookOnLogin(mActivity, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int code, PDThirdUserInfo event) {
                //FB登陆成功，执行登陆请求

                mUserInfo = event;

                // Unlike Login, both outcomes of the server check close the activity.
                doFaceBookLoginCheck(act, event, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        act.finish();
                    }

                    @Override
                    public void onFailed() {
                        act.finish();
                    }
                });
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo event) {
                //执行登陆回调失败
                Bundle mBundle = new Bundle();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);

                PDProgressHelper.getInstance().hideHud();
                // Unlike Login, a failure here also shows a login-failed message and closes the
                // activity.
                PDPopMsg.showMsg(act, act.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                act.finish();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo event) {
                //执行登陆回调失败
                Bundle mBundle = new Bundle();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);

                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(act, act.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                act.finish();
            }
        });
    }

    /**
     * 绑定游客账号
     *
     * @param mActivity
     * @param userInfo
     * @param mPDLoginBean
     */
    private void doFaceBookBindCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean) {
        // Anything thrown while building or sending the request, such as getmToken failing on a
        // null account, is reported as a failed bind and closes the activity.
        try {
            Bundle mBundle = new Bundle();
            mBundle.putString("token", mPDLoginBean.getmToken());
            mBundle.putString("userid", mPDLoginBean.getmUserID());
            mBundle.putString("openname", "facebook");
            // The Facebook token from the sign-in is sent as the open ID.
            mBundle.putString("openID", userInfo.getToken());

            PDBindGuestRequest.PDBindGuest(mActivity, mBundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        //执行绑定回调成功
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);

                        // Success is reported with the guest's own token and user id; the bind
                        // response itself is not read.
                        String token = mPDLoginBean.getmToken();
                        String userid = mPDLoginBean.getmUserID();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("token", token);
                        mBundle.putString("userid", userid);
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, mBundle);

                        // Errors from local storage and PGS binding are swallowed, so the activity
                        // still closes after a successful bind.
                        try {
                            if (PDDBManager.getInstance() != null)
                                PDDBManager.getInstance().login("fb_" + userInfo.getOpenName(), token, userid, "ACCOUNT", "fb_acc_type");
                            PgsOperateUtil.getInstance().bindPGS(userid, token, "fb_" + userInfo.getOpenName(), "fb_acc_type");
                        } catch (Exception e1) {
                        }
                        mActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int statusCode, String content, Object result) {
                    PDProgressHelper.getInstance().hideHud();
                    //执行绑定失败回调
                    Bundle mBundle = new Bundle();
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, mBundle);
                    mActivity.finish();
                }

                @Override
                public void onStart() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            //执行绑定失败回调
            Bundle mBundle = new Bundle();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, mBundle);
            mActivity.finish();
        }
    }

    /**
     * Repeats the server check for the user held in mUserInfo, this time sending the given ticket
     * and rand. It needs a prior successful Login or FastLogin: with mUserInfo null, getToken
     * throws inside doFaceBookLoginCheck and only the HUD is hidden. isFastLogin selects the
     * FastLogin behaviour of closing the activity on failure; otherwise the activity stays open,
     * as in Login.
     */
    public void reDoFaceBookLoginCheck(Activity mActivity, String vertifyTicket, String vertifyRand, boolean isFastLogin) {
        try {

            // Stored in fields rather than passed along, so they also go with any later login
            // request.
            this.vertifyTicket = vertifyTicket;
            this.vertifyRand = vertifyRand;

            doFaceBookLoginCheck(mActivity, mUserInfo, new OnLoginCheckCallback() {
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
        } catch (Exception e) {

        }

    }

    /**
     * 登陆请求
     *
     * @param mActivity
     * @param userInfo
     */
    private void doFaceBookLoginCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback) {

        try {

            PDOpenLoginRequestBean bean = new PDOpenLoginRequestBean();

            bean.setOpenname("facebook");
            // The Facebook token is sent as the code the server verifies.
            bean.setCode(userInfo.getToken());
            //第一次未成功带过来的  再带回去验证
            bean.setVertifyTicket(vertifyTicket);
            bean.setVertifyRand(vertifyRand);

            PDLoginRequest.PDOpenLogin(mActivity, bean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // The response data is parsed as a JSON object; a missing token or userid
                        // key makes getString throw, which turns the result into a failure report.
                        JSONObject jsonObject = new JSONObject(result.getData().toString());
                        String token = jsonObject.getString("token");
                        String userid = jsonObject.getString("userid");
                        Bundle mBundle = new Bundle();
                        mBundle.putString("token", token);
                        mBundle.putString("userid", userid);
                        // The local account name is built from the Facebook open name, e.g. open
                        // name 123 gives fb_123, and serves as both account id and nickname.
                        String account = "fb_" + userInfo.getOpenName();
                        mBundle.putString("account_id", account);
                        mBundle.putString("nickname", account);
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, mBundle);
                        // Local saving and PGS binding run after the success report, and their
                        // errors are swallowed so they cannot turn it into a failure.
                        try {
                            if (PDDBManager.getInstance() != null)
                                PDDBManager.getInstance().login(account, token, userid, "ACCOUNT", "fb_acc_type");
                            PgsOperateUtil.getInstance().bindPGS(userid, token, account, "fb_acc_type");
                        } catch (Exception e1) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Bundle mBundle = new Bundle();
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                    } finally {
                        // Runs even when parsing failed, so callers close the activity after both
                        // a success report and a failure report from this branch.
                        onLoginCheckCallback.onSuccess();
                    }
                }

                @Override
                public void onFailed(int statusCode, String content, Object result) {
                    PDProgressHelper.getInstance().hideHud();
                    Bundle mBundle = new Bundle();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
                    // Only this network-failure path calls onFailed, which lets the caller choose
                    // whether to close the screen.
                    onLoginCheckCallback.onFailed();
                }


            });
        } catch (Exception e) {
            // A throw while building or sending the request only hides the HUD; no login result is
            // reported and the callback is not invoked.
            e.printStackTrace();
            PDProgressHelper.getInstance().hideHud();
        }
    }

}
