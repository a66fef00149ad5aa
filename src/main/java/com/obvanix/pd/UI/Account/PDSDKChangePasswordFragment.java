/*
 * Shows a dialog where a signed-in user changes their password. It is built through newInstance
 * with an argument Bundle. onCreateView inflates a layout looked up by name, then runs initView,
 * initData and initEvent. initData reads the token, account id and user id from the arguments. On
 * submit, the fragment checks that the new and confirmed passwords match, shows a progress HUD and
 * sends a change-password request. On success it asks the host PDSDKMainActivity to switch to the
 * user center fragment, handing over the same Bundle.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDUserCenterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

public class PDSDKChangePasswordFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * These three are filled only when the arguments carry content_type 1003; otherwise they stay
     * null and are passed to the request as they are.
     */
    private String mStrToken;
    private String mStrAccountId;
    private String mStrUserId;

    /**
     * Set in onAttach, which runs before onCreateView. Resource lookups, messages and navigation
     * casts all depend on it.
     */
    private Activity mActivity;

    private ImageButton btnImgaeBack;
    private TextView txtTips;
    private Button btnChangePassword,btnRetrieve;

    private EditText edtOldPassword, edtNewPassword, edtConfirmPassword;

    /**
     * Snapshots of the edit fields, taken at the moment the user taps the change button.
     */
    private String mStrOldPassword;
    private String mStrNewPassword;;
    private String mStrConfirmPassword;;

    /**
     * Kept so the same arguments can be forwarded unchanged to the next fragment after success or
     * retrieval.
     */
    private Bundle mBundle;

    @Override
    public void onDestroy() {
        super.onDestroy();
        btnImgaeBack = null;
        txtTips = null;
        btnChangePassword = null;
        btnRetrieve = null;
        edtOldPassword = null;
        edtConfirmPassword = null;
        mStrToken = null;
        mStrAccountId = null;
        mStrUserId = null;
        mStrOldPassword = null;
        mStrNewPassword = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        // The layout id is resolved by name through ResourcesUtil rather than a generated
        // constant, so the name must match a layout resource.
        view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_changepassword_password", mActivity), container, false);

        // This order is required: initData writes into txtTips and initEvent attaches listeners to
        // the buttons, and both need initView to have found the views first.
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

        // The dialog is resized on every resume because the window exists only once the dialog has
        // been created.
        getDialog().getWindow().setLayout(width, height);

    }

    @Override
    protected void initView(View view) {

        btnImgaeBack = (ImageButton) view.findViewById(ResourcesUtil.getId("pd_sdk_back_Button"));
        txtTips = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_tips_TextView"));
        btnChangePassword = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_changepassword_Button"));
        btnRetrieve = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_Retrieve_Password_Button"));
        edtOldPassword = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_now_password_EditText"));
        edtNewPassword = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_new_password_EditText"));
        edtConfirmPassword = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_confirm_password_EditText"));

    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        if (1003 == mBundle.getInt("content_type")){
            mStrToken = mBundle.getString("token");
            mStrAccountId = mBundle.getString("account_id");
            // The tip is the localized title followed directly by the account id, with no
            // separator. For example, a title "Account: " and id "12345" give "Account: 12345".
            txtTips.setText(mActivity.getString(ResourcesUtil.getString("pd_sdk_Dialog_ChangePassword_account_tips_title")) + mStrAccountId);

            mStrUserId = mBundle.getString("userid");
        }
    }

    @Override
    protected void initEvent() {
        btnImgaeBack.setOnClickListener(this);
        btnChangePassword.setOnClickListener(this);
        btnRetrieve.setOnClickListener(this);
        // The retrieve button gets a click listener but is hidden straight away, so it cannot be
        // tapped while it stays GONE.
        btnRetrieve.setVisibility(View.GONE);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key means the system back key never closes this dialog. This
                // check runs for both key-down and key-up events. The on-screen back button goes
                // through doBack instead.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //true if the listener has consumed the event,
                    // false otherwise
                    return true;
                }
                return false;
            }
        });
    }


    public static PDSDKChangePasswordFragment newInstance(Bundle b) {
        PDSDKChangePasswordFragment sdkChangePassword = new PDSDKChangePasswordFragment();
        sdkChangePassword.setArguments(b);
        // The style must be set before the dialog is shown, so it is applied here while the
        // fragment is built.
        sdkChangePassword.setStyle(BaseDialogFragment.STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return sdkChangePassword;
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by name on each click and compared with the id of the view that
        // was tapped.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_back_Button")) {
            doBack();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_close_Button")) {
            doClose();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_changepassword_Button")) {
            doChangePassword();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_Retrieve_Password_Button")) {
            doRetrievePassword();
        }
    }

    private void doBack() {
        // Closes only this dialog, whereas doClose finishes the whole host activity.
        this.dismiss();
    }

    private void doClose() {
        mActivity.finish();
    }

    private void doChangePassword() {

        mStrOldPassword = edtOldPassword.getText().toString();
        mStrNewPassword  = edtNewPassword.getText().toString();
        mStrConfirmPassword = edtConfirmPassword.getText().toString();

        // Matching new and confirmed passwords is the only local check. Two empty fields pass, and
        // the old password is sent without being checked.
        if (!mStrNewPassword.equals(mStrConfirmPassword)) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_password_not_same")));
            return;
        }

        // The HUD is hidden again in both onFailed and onSuccess, so each request outcome clears
        // it.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_changepasswording")));

        PDUserCenterRequest.PDChangePassword(mActivity, mStrOldPassword, mStrNewPassword, mStrToken, mStrUserId, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                // On failure the error is only logged. The dialog stays open with the entered text
                // still in place.
                PDLog.e( "change pass failed  " + statusCode + " " + content );
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase res) {

                PDLog.i( "change pass success" );

                PDProgressHelper.getInstance().hideHud();

                // After the success message, the host activity swaps in the user center fragment,
                // which receives the original arguments.
                PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_Dialog_ChangePassword_Password_success")));

                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKUserCenterFragment", mBundle);

            }
        });

    }

    /**
     * Hands the same Bundle to the password-retrieval fragment through the host activity.
     */
    private void doRetrievePassword() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", mBundle);

    }

}
