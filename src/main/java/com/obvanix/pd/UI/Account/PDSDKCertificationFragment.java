/*
 * Collects a real name, a document type and a document number, then repeats the login the caller
 * was attempting with those values attached. The caller's arguments Bundle drives the flow:
 * initData reads the account name and type, and doCertification reads content_type, login_type,
 * token, userid and login_password to choose guest registration, token login or account-password
 * login. All three requests share one listener. On success it parses the returned data, publishes
 * the login Bundle, reports success, records the account locally and finishes the host activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDLoginRequestBean;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/*
 *   实名认证: 服务器要求认证时填写姓名、证件类型、证件号, 带上它们重新登录
 *   content_type 1000 游客; 1001 帐密; 1011 token; 1002 按 login_type (0 帐密, 1 token)
 * */
public class PDSDKCertificationFragment extends BaseDialogFragment implements View.OnClickListener {

    private ImageView btnBack;
    private EditText edtName, edtIdno;
    private Spinner spIdtype;
    private Button btnCommit;
    private Activity mActivity;
    private Bundle mBundle;
    /**
     * Name, document type and number are refilled by checkET on each commit; account and account
     * type come from initData and may be replaced in doCertification, and the latest values are
     * what the request and local record use.
     */
    private String mName, mIdtype, mIdno, mAcc, mAccountType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_certification", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        // The dialog is sized from dimension resources in onResume, when its window exists.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        btnBack = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_back"));
        edtName = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_name"));
        spIdtype = (Spinner) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_idtype"));
        edtIdno = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_idno"));
        btnCommit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_commit"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // The fragment needs an arguments Bundle; login_name and account_type may be absent and
        // then stay null.
        mAcc = mBundle.getString("login_name");
        mAccountType = mBundle.getString("account_type");
    }

    @Override
    protected void initEvent() {
        btnBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_certification_back")) {
            // Back closes only this dialog and sends no login callback.
            dismissAllowingStateLoss();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_certification_commit")) {
            if (checkET()) {
                doCertification();
            }
        }
    }

    private boolean checkET() {
        mName = edtName.getText().toString().trim();
        mIdno = edtIdno.getText().toString().trim();
        // The document type sent is the spinner's zero-based position as a string, so the first
        // entry is sent as "0".
        mIdtype = String.valueOf(spIdtype.getSelectedItemPosition());
        // The name is checked before the number, so with both blank only the name message shows.
        // Values are trimmed, so whitespace-only input counts as empty.
        if (TextUtils.isEmpty(mName)) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_certification_error_name")));
            return false;
        }
        if (TextUtils.isEmpty(mIdno)) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_certification_error_idno")));
            return false;
        }
        return true;
    }

    private void doCertification() {
        // The progress overlay is shown before the request and hidden in both onSuccess and
        // onFailed.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        PDHttpBase.OnRequestListener<HttpMoudleBase> listener = new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("certification login success");
                PDProgressHelper.getInstance().hideHud();
                DoLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                PDLog.e("certification login failed " + statusCode + " " + content);
                // On failure only the overlay is hidden and the error logged; the dialog stays
                // open, and a further commit sends a new request.
                PDProgressHelper.getInstance().hideHud();
            }
        };
        // content_type selects the request. For example, 1002 with login_type 1 takes the token
        // branch, while 1002 with login_type 0 falls through to account-password.
        int contentType = mBundle.getInt("content_type");
        if (contentType == 1000) {//游客
            mAccountType = "guest_acc_type";
            // Guest registration sends the certification fields with the device request; the
            // account type is set to guest_acc_type beforehand so the local record uses it.
            PDRegisterRequest.RegistByDevice(mActivity, mIdno, mIdtype, mName, listener);
        } else if (contentType == 1011 || (contentType == 1002 && mBundle.getInt("login_type") == 1)) {//token
            // The token path resends the saved token and userid with the certification fields, and
            // maps the argument's account type through BaseMethod.getAccounttype.
            PDLoginRequest.PDAutoLogin(null, mActivity, mBundle.getString("token"), mBundle.getString("userid"),
                    mIdno, mIdtype, mName, "", BaseMethod.getAccounttype(mAccountType), listener);
        } else {//帐密
            // The account type is inferred from the account text: an email form gives em_acc_type,
            // otherwise isCustom gives cu_acc_type, otherwise acc_acc_type. This value is what the
            // local record stores.
            mAccountType = PDStringUtils.isEmail(mAcc) ? "em_acc_type" : PDStringUtils.isCustom(mAcc) ? "cu_acc_type" : "acc_acc_type";
            PDLoginRequestBean bean = new PDLoginRequestBean();
            bean.setAccount(mAcc);
            bean.setPassword(mBundle.getString("login_password"));
            bean.setIdno(mIdno);
            bean.setIdtype(mIdtype);
            bean.setName(mName);
            PDLoginRequest.PDLogin(null, mActivity, bean, listener);
        }
    }

    private void DoLoginSuccess(String strdata) {
        try {
            JSONObject json = new JSONObject(strdata);
            String token = json.getString("token");
            String userid = json.getString("userid");
            // A response carrying id is treated as a guest. The account name becomes Guest_ plus
            // that id, so id 123 gives Guest_123, which is used as both account_id and nickname.
            if (json.has("id")) {//游客
                mAcc = "Guest_" + json.getString("id");
            }
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", mAcc);
            bundle.putString("nickname", mAcc);
            PDManager.getInstance().setmLoginBundle(bundle);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            // Local storage and binding have their own try, so if they fail the activity still
            // finishes after success has been reported.
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login(mAcc, token, userid, "ACCOUNT", mAccountType);
                }
                PgsOperateUtil.getInstance().bindPGS(userid, token, mAcc, mAccountType);
            } catch (Exception e) {
                // 本地记录失败不影响登录结果
            }
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // Bad JSON or a missing token or userid reports failure with the placeholder token
            // errorToken; the activity is not finished on this path.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }
}
