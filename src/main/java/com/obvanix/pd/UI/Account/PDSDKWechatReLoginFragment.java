/*
 * Shows a tip followed by the login name from the arguments, and offers two choices: log in with
 * WeChat again or switch account. Re-login hands this fragment and the arguments to WechatApi.
 * Switching sets content_type 1002 and asks the host, which must be PDSDKMainActivity, to open
 * PDSDKMainFragment. Activity results go to ThirdManager; a 10861 request with a 10861 result then
 * retries the WeChat login with the returned ticket and rand.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.WechatApi;
import com.obvanix.utils.PDUtils.ResourcesUtil;

/*
 *   微信授权过期(自动登录失败): 重新用微信登录, 或切换帐号
 * */
public class PDSDKWechatReLoginFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView mTipsTv;
    private Button mReLoginBtn, mSwitchBtn;
    private Activity mActivity;
    private Bundle mBundle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_wechat_relogin", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the small dialog width with the standard dialog height, applied in onResume when
        // the window exists.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_small_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        mTipsTv = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_wechat_relogin_tips"));
        mReLoginBtn = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_wechat_relogin_button"));
        mSwitchBtn = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_wechat_relogin_switch"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // Registers the fragment with ThirdManager before either button can start a login.
        ThirdManager.getInstance().initThirdOnFragment(this);
        // If login_name is missing, the tip shows followed by a single space.
        mTipsTv.setText(mActivity.getString(ResourcesUtil.getString("pd_sdk_wechat_relogin_tips")) + " " + mBundle.getString("login_name", ""));
    }

    @Override
    protected void initEvent() {
        mReLoginBtn.setOnClickListener(this);
        mSwitchBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_wechat_relogin_button")) {
            WechatApi.getInstance().Login(this, mBundle);
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_wechat_relogin_switch")) {
            // The arguments Bundle is changed in place and passed on, so the next dialog keeps
            // every other key.
            mBundle.putInt("content_type", 1002);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
            // The next fragment is requested before this dialog is dismissed.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        // Only a 10861 request with result 10861 triggers a retry, passing false as the last flag;
        // any other result leaves the dialog open.
        if (requestCode == 10861 && resultCode == 10861) {
            WechatApi.getInstance().reDoFastLogin(mActivity, data.getStringExtra("vertify_ticket"), data.getStringExtra("vertify_rand"), false);
        }
    }
}
