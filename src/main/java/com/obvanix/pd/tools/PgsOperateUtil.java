/*
 * Holds the PGS player id and binds the current login account to it on the server. The player id
 * must be set through setPgsPlayerId, and init supplies the context passed to the request, before
 * bindPGS can send anything. bindPGS returns silently when the PGS login-status check is off in
 * the PD config, when the player id is empty, or when the user id is empty. On a successful
 * response it records the bound user id and token.
 */
package com.obvanix.pd.tools;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.PDBindRequestBean;
import com.obvanix.pd.httpResquest.PDBindGuestRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

public class PgsOperateUtil {

    private static PgsOperateUtil instance = new PgsOperateUtil();
    /**
     * Starts empty, so bindPGS does nothing until an id is set.
     */
    private String pgsPlayerId = "";
    private String psgBindUserId = "";
    private String pgsBindUserToken = "";
    /**
     * Set only by init; it is the context handed to the bind request.
     */
    private Context mContext;

    private PgsOperateUtil() {
    }

    public static PgsOperateUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public String getPgsBindUserToken() {
        return pgsBindUserToken;
    }

    public void setPgsBindUserToken(String pgsBindUserToken) {
        this.pgsBindUserToken = pgsBindUserToken;
    }

    public void setPsgBindUserId(String psgBindUserId) {
        this.psgBindUserId = psgBindUserId;
    }

    public void setPgsPlayerId(String pgsPlayerId) {
        this.pgsPlayerId = pgsPlayerId;
    }

    public void bindPGS(final String currentLoginUserId, final String currentLoginToken, String currentLoginName, String loginType) {
        PDLog.d("bindPGS()===" + currentLoginName + "===" + loginType);
        // 只有开启PGS登录状态检测时才绑定账号
        if (!PDManager.getInstance().getPdInfo().isCheckPGSLoginStatus()) {
            return;
        }
        if (TextUtils.isEmpty(pgsPlayerId)) {
            // 当前没有获取到PGS的Id
            PDLog.d("bind pgs pgsPlayerId is empty");
            return;
        }
        if (TextUtils.isEmpty(currentLoginUserId)) {
            PDLog.d("bind pgs currentLoginUserId is empty");
            return;
        }

        PDLog.d("bindPGS pgsPlayerId:" + pgsPlayerId);

        // 将当前登录账号与PGS的Id绑定
        PDBindRequestBean pdBindRequestBean = new PDBindRequestBean();
        pdBindRequestBean.setUserid(currentLoginUserId);
        pdBindRequestBean.setOpenID(pgsPlayerId);
        // The token and name are sent as given; only the user id and player id are checked for
        // emptiness.
        pdBindRequestBean.setToken(currentLoginToken);
        pdBindRequestBean.setOpenname(currentLoginName);
        pdBindRequestBean.setLoginType(loginType);
        PDBindGuestRequest.PDPGSBindAccount(mContext, pdBindRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                // 绑定成功
                PgsOperateUtil.this.setPsgBindUserId(currentLoginUserId);
                PgsOperateUtil.this.setPgsBindUserToken(currentLoginToken);
                PDLog.i("bind pgs success");
            }

            @Override
            public void onFailed(int statusCode, String content, final Object res) {
                PDLog.d("bind pgs pgsPlayerId onFailed:");
            }

            @Override
            public void onStart() {

            }
        });
    }


}
