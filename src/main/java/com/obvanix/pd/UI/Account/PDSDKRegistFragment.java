/*
 * Shows an account registration form with account and password fields, a back button and a close
 * button. The register button runs checkET, which checks the input and the network and shows a
 * PDPopMsg for the first problem found. RegistFromPDServer is called only when every check passes.
 * Back dismisses just this dialog, while close finishes the host activity.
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
import android.widget.ImageButton;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.NetWorkUtils;

public class PDSDKRegistFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private ImageButton mBackBtn;
    private ImageButton mCloseBtn;
    private EditText mAccountET;
    private EditText mPasswordET;
    private Button mRegistBtn;
    private String mAccountStr;
    private String mPasswordStr;
    private Bundle mBundle;

    /**
     * Minimum lengths, compared with <, so exactly 6 account characters or 8 password characters
     * pass.
     */
    private static final int ACC_MIN = 6;
    private static final int PSWD_MIN = 8;

    public PDSDKRegistFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears view and input references once the fragment is destroyed.
        mBackBtn = null;
        mCloseBtn = null;
        mAccountET = null;
        mPasswordET = null;
        mRegistBtn = null;
        mAccountStr = null;
        mPasswordStr = null;
    }

    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_regist", mActivity), container, false);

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
        getDialog().getWindow().setLayout(width, height);
    }

	@Override
	protected void initView(View view) {
        mBackBtn = (ImageButton)view.findViewById(ResourcesUtil.getId("pd_sdk_login_back_ImageButton"));
        mCloseBtn = (ImageButton)view.findViewById(ResourcesUtil.getId("pd_sdk_login_close_ImageButton"));
        mAccountET = (EditText)view.findViewById(ResourcesUtil.getId("pd_sdk_login_acc_EditText"));
        mPasswordET = (EditText)view.findViewById(ResourcesUtil.getId("pd_sdk_login_pwd_EditText"));
        mRegistBtn = (Button)view.findViewById(ResourcesUtil.getId("pd_sdk_regist_Button"));
	}

	@Override
	protected void initData() {
		mBundle = this.getArguments();
	}

	@Override
	protected void initEvent() {
        mBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mRegistBtn.setOnClickListener(this);
	}

	/**
	 * Style 0 is DialogFragment.STYLE_NORMAL, with the theme from the pd_sdk_main_dialog style
	 * resource.
	 */
	public static PDSDKRegistFragment newInewInstance(final Bundle bundle) {
		PDSDKRegistFragment mUserRegistDialog = new PDSDKRegistFragment();
		mUserRegistDialog.setArguments(bundle);
		mUserRegistDialog.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return mUserRegistDialog;
    }

	@Override
	public void onClick(View v) {
        // Back closes only this dialog and leaves the host running; close finishes the host
        // activity.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_login_back_ImageButton")) {
            this.dismiss();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_login_close_ImageButton")) {
        	mActivity.finish();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_regist_Button")) {
        	// The registration step runs only after checkET returns true.
        	if (this.checkET()) {
                this.RegistFromPDServer();
            }
        }
	}

    private void RegistFromPDServer() {
    }

    /**
     * 验证用户输入
     */
    private boolean checkET() {
        // The account is lowercased and then trimmed, so "  AbcDe1 " becomes "abcde1" (6
        // characters, passes); the password is taken as typed, without trimming.
        mAccountStr = mAccountET.getText().toString().toLowerCase().trim();
        mPasswordStr = mPasswordET.getText().toString();

        // Example: "Abc12" has 5 characters and fails here, showing the account error.
        if (TextUtils.isEmpty(mAccountStr) || mAccountStr.length() < ACC_MIN) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_account")));
            return false;
        }

        if (TextUtils.isEmpty(mPasswordStr) || mPasswordStr.length() < PSWD_MIN) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_Password")));
            return false;
        }

        // Spaces are checked after length, so "pass word" (9 characters) passes the length check
        // and fails here. Leading or trailing spaces count too, since the password is not trimmed.
        if(mPasswordStr.contains(" ")) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_space")));
        	return false;
        }
        
        // The network is checked last, so input errors are reported even when offline.
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_common_net")));
            return false;
        }

        return true;
    }


}
