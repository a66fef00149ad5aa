/*
 * Shows a dialog where the user enters or pastes an activation code, checks that it is exactly
 * nine letters or digits, and sends it with the account ID from the fragment arguments through
 * PDActivationRequest. On success the host PDSDKMainActivity switches to the auto-login fragment;
 * the back button and back key return to a login fragment, chosen by whether the database holds
 * saved accounts. onCreateView runs initView, initData and initEvent in that order, and initData
 * stores the arguments bundle that later navigation edits and passes on. The canActivation flag
 * keeps one request in flight at a time.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDActivationRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.regex.Pattern;

public class PDActivationFragment extends BaseDialogFragment
                                  implements TextView.OnEditorActionListener,View.OnClickListener{

    /**
     * The incoming "content_type" value; HandleAutoLogin maps it to a login type.
     */
    private int fragment_type;
    private Button btn_paste;
    private EditText et_act_input;
    private Button btn_activation;
    private Button btn_get_key;
    private ImageView btn_back;
    private Activity mActivity;
    private Bundle mBundle;

    /**
     * Keeps the last pasted text between paste clicks.
     */
    private String resultString = "";
    private ClipboardManager mClipboard = null;
    private String mActivation_code;
    private String mActivation_accountid;

    private int mLogin_type;

    /**
     * Cleared when a submit starts and set again on a validation error, on success and on failure,
     * so taps while a request runs are ignored.
     */
    private boolean canActivation  = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        View view = inflater .inflate(ResourcesUtil.getLayout("pd_sdk_dialog_activation", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    // newInstance constructor for creating fragment with arguments
    public static PDActivationFragment newInstance(Bundle bundle) {
        PDActivationFragment fragment = new PDActivationFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the dialog window always takes the sizes from the dimension
        // resources.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }


    @Override
    protected void initView(View view) {
        btn_paste = (Button)view.findViewById(ResourcesUtil.getId("pd_sdk_btn_paste"));
        et_act_input = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_act_input"));
        btn_activation = (Button)view.findViewById(ResourcesUtil.getId("pd_sdk_btn_activation"));
        btn_get_key = (Button)view.findViewById(ResourcesUtil.getId("pd_sdk_btn_get_key"));
        btn_back = (ImageView)view.findViewById(ResourcesUtil.getId("pd_sdk_act_back"));
        et_act_input = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_act_input"));
    }


    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_activation.setOnClickListener(this);
        btn_get_key.setOnClickListener(this);
        btn_paste.setOnClickListener(this);

        // The back key is consumed and sent to the same login navigation as the back button, so
        // the dialog is not just closed.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBackToLogin();
                    return true;
                }
                return false;
            }
        });
    }

    //过渡到autotologin
    private void HandleAutoLogin() {
        // 1001 and 1010 give login type 0, 1002 and 1011 give 1; any other value keeps the
        // previous mLogin_type, which starts at 0.
        switch (fragment_type){
            case 1001:
                mLogin_type = 0;
                break;
            case 1002:
                mLogin_type = 1;
                break;
            case 1010:
                mLogin_type = 0;
                break;
            case 1011:
                mLogin_type = 1;
                break;
        }

        // The arguments bundle is edited in place and passed on, so the next fragment also sees
        // "accountid" and the other original keys.
        mBundle.putInt("login_type", mLogin_type);
        mBundle.putInt("content_type", 1013);
        ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to the default handling.
        return false;
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // getInt returns 0 when the key is absent, which matches no case below.
        fragment_type = mBundle.getInt("content_type");

        // Each listed type reads the same "accountid" key; for any other type the account ID stays
        // null.
        switch (fragment_type){
            case 1001:
                mActivation_accountid = mBundle.getString("accountid");
                break;
            case 1002:
                mActivation_accountid = mBundle.getString("accountid");
                break;
            case 1010:
                mActivation_accountid = mBundle.getString("accountid");
                break;
            case 1011:
                mActivation_accountid = mBundle.getString("accountid");

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_act_back"))
        {
            goBackToLogin();
        }
        else if (v.getId() == ResourcesUtil.getId("pd_sdk_btn_paste"))
        {
            pasteToResult();
        }
        else if (v.getId() == ResourcesUtil.getId("pd_sdk_btn_activation"))
        {
            // Checked and cleared before doActivation, so a second tap before the request ends
            // returns at once.
            if(canActivation)
            {canActivation = false;}
            else return;
            doActivation();
        }
    }

    private void doActivation() {
        //激活码是否为空
        mActivation_code = et_act_input.getText().toString();
        // Empty input and badly formed codes get the same error message; the flag is reset so the
        // user can try again.
        if (TextUtils.isEmpty(mActivation_code)||!isActivationCode(mActivation_code)) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_activation_activation_code_error")));
            PDLog.e("激活码格式错误");
            canActivation = true;
            return;
        }

        //——————————http request————————///
        PDActivationRequest.PDActivationRequest(mActivity, mActivation_accountid, mActivation_code, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(int code, HttpMoudleBase result) {
                // The flag is reset before navigating away, then this dialog closes with
                // dismissAllowingStateLoss, which does not throw when the activity state has
                // already been saved.
                canActivation = true;
                    //激活成功跳转到autologin
                    HandleAutoLogin();
                    PDActivationFragment.this.dismissAllowingStateLoss();
            }

            @Override
            public void onFailed(int code, String msg, Object result) {
                // Only the flag is reset; no message is shown here.
                canActivation = true;
            }
        });
    }

    private void goBackToLogin()
    { //判断类型 then 跳回登录界面
        // Reads up to five saved accounts straight from PDDBMaster: none opens the plain login
        // fragment, any opens the spinner variant, both with content type 1013.
        if (PDDBManager.getInstance().getmPddbMaster().getAccList(5).isEmpty())
        {
            mBundle.putInt("content_type", 1013);
            ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
        }
        else
        {
            mBundle.putInt("content_type", 1013);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
        }
    }

    private void pasteToResult() {
        // The clipboard service is fetched once and cached for later pastes.
        if(mClipboard == null) {
            mClipboard = (ClipboardManager) mActivity
                    .getSystemService(Activity.CLIPBOARD_SERVICE);
        }
        if (null != mClipboard) {
            // With no clip a toast is shown and the input is left as it was.
            if (!mClipboard.hasPrimaryClip()) {
                Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_Dialog_activation_paste_isempty"), Toast.LENGTH_SHORT).show();
            } else {
                // 获取系统剪贴板内容
                ClipData clipData = mClipboard.getPrimaryClip();
                int count = clipData.getItemCount();
                // Each item overwrites resultString, so the field ends up with the last item's
                // text; a clip with no items leaves the previous paste in place.
                for (int i = 0; i < count; ++i) {
                    ClipData.Item item = clipData.getItemAt(i);
                    CharSequence str = item.coerceToText(mActivity);
                    PDLog.i(" item :" + i + ":" + str);
                    resultString = str.toString();
                }

                et_act_input.setText(resultString);
            }
        }
    }
    public static boolean isActivationCode(String code)
    {
        // Pattern.matches needs the whole string to match, so only exactly nine ASCII letters or
        // digits pass: "AB12CD34E" matches, while "AB12CD34" (eight) and "AB12-CD34" fail.
        String pattern = "^[a-zA-Z0-9]{9}";
        boolean isMatch = Pattern.matches(pattern,code);
        if (!isMatch) {
            return false;
        }
        return true;
    }

}
