/*
 * Gets a PGS player id through ThirdManager sign-in and a server call, and stores it in
 * PgsOperateUtil. The ThirdApiInterface methods do no work here, and the flow is started through
 * loginPGS. loginPGS saves the signed-in user and passes it to getUserId, which reports to the
 * caller's callback.
 */
package com.obvanix.pd.thirdLogin;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.bean.PDOpenLoginRequestBean;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.CallBack.OnGetLoginUserCallback;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PgsApi implements ThirdApiInterface{

    private static final PgsApi ourInstance = new PgsApi();

    public static PgsApi getInstance() {
        return ourInstance;
    }

    private PDThirdUserInfo mUserInfo;
    private PgsApi() {
    }

    /**
     * Only reads the fragment's activity and starts no sign-in.
     */
    @Override
    public void Login(DialogFragment mFmg, Bundle mExBundle) {
        mFmg.getActivity();
    }

    @Override
    public void Bind(DialogFragment mFmg, final Bundle mExBundle) {

    }

    @Override
    public void FastLogin(DialogFragment mFmg, Bundle mExBundle) {

    }

    /**
     * Shows a loading overlay and starts PGS sign-in with no fragment. Failure and cancel hide the
     * overlay and report the sign-in type with an empty message. Success continues in getUserId,
     * which hides the overlay when the server answers.
     */
    public void loginPGS(final Context mContext, Bundle mExBundle, final OnGetLoginUserCallback callback){
        PDProgressHelper.getInstance().showHud(mContext, (String) mContext.getText(ResourcesUtil.getString("pd_sdk_pgs_msg_logining")));

        ThirdManager.getInstance().pgsOnLogin(null, mExBundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int ntype, PDThirdUserInfo pdThirdUserInfo) {
                mUserInfo = pdThirdUserInfo;
                getUserId(mContext, mUserInfo, callback);
            }

            @Override
            public void onFailed(int ntype, PDThirdUserInfo pdThirdUserInfo) {
                PDProgressHelper.getInstance().hideHud();
                callback.onFailed(ntype, "");
            }

            @Override
            public void onCancel(int ntype, PDThirdUserInfo pdThirdUserInfo) {
                PDProgressHelper.getInstance().hideHud();
                callback.onFailed(ntype, "");
            }
        });
    }

    /**
     * Posts the PGS token to the server and stores the returned player_id. The raw reply data is
     * passed to the callback even when player_id is missing, and the error is only printed.
     */
    private void getUserId(final Context mContext, final PDThirdUserInfo mUserInfo, final OnGetLoginUserCallback callback){
        PDOpenLoginRequestBean bean = new PDOpenLoginRequestBean();
        bean.setCode(mUserInfo.getToken());
        PDLoginRequest.PDPgsLogin(mContext, bean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, final HttpMoudleBase res) {
                PDProgressHelper.getInstance().hideHud();
                try {
                    JSONObject jsonObject = new JSONObject(res.getData().toString());
                    String mGoogleID = jsonObject.getString("player_id");
                    PgsOperateUtil.getInstance().setPgsPlayerId(mGoogleID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onSuccess(statusCode, res.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String errMsg, Object errResult) {
                PDProgressHelper.getInstance().hideHud();
                callback.onFailed(statusCode, "");
            }
        });

    }
}
