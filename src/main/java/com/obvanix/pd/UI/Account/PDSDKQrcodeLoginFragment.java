/*
 * Asks the user to confirm a QR code login: the dialog shows the stored nickname and offers
 * confirm and cancel. Confirm hands off to PdQrcode.PdhandleqrcodeLogin, and cancel reports
 * RESULT_CODE_CANCEL through PDReflectResult. Both then close the dialog and finish the host
 * activity. The back key is consumed, so the two buttons are the only way out.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.qrcode.PdQrcode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;

public class PDSDKQrcodeLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Saved in onAttach and finished after either button is pressed.
     */
    private Activity mActivity;
    private boolean isNetwork = false;
    private Button confirm, cancel;
    private String Name;
    private Bundle mBundle ;
    private TextView userName_tv;

    private LinearLayout login;
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    	View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_qrcode_login_confirm", mActivity), container, false);

        // Views are found first and listeners are attached last, so initEvent relies on initView
        // having set confirm and cancel.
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
        userName_tv=(TextView)view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_username_tv"));
        // Read from the user info stored through SPUtils and shown exactly as stored.
        Name= SPUtils.getUserInfoSP("nickname");
        userName_tv.setText(Name);
        confirm=(Button)view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_ok")) ;
        cancel=(Button)view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_canel")) ;
	}

	protected void initEvent() {
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // True for both the down and the up event of back, so the back key can't cancel
                // this dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;

            }
        });
	}

	@Override
	protected void initData() {
		mBundle = this.getArguments();
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in initView. Confirm sends no
		// callback here itself, unlike cancel.
		if(v==confirm){
		    PdQrcode.PdhandleqrcodeLogin();
            // dismissAllowingStateLoss avoids an exception if the fragment state was already saved
            // when the click arrives.
            dismissAllowingStateLoss();
            mActivity.finish();
            }
		if(v==cancel){
            PDLog.d("user cancel qrcode confirm");
            // The cancel code is sent with an empty bundle.
            PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_CANCEL, new Bundle());
            dismissAllowingStateLoss();
            mActivity.finish();
            }
	}

	/**
	 * Style 0 is DialogFragment.STYLE_NORMAL, with the theme from the pd_sdk_main_dialog style
	 * resource.
	 */
	public static PDSDKQrcodeLoginFragment newInstance(final Bundle bundle) {
        PDSDKQrcodeLoginFragment mUserLoginDiloag = new PDSDKQrcodeLoginFragment();
        mUserLoginDiloag.setArguments(bundle);
        mUserLoginDiloag.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return mUserLoginDiloag;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }


}
