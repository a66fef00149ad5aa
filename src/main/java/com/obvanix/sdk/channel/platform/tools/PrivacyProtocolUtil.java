/*
 * Gates the host on privacy consent: checkPolicy reads a stored flag through PlatformPropertySP
 * and either reports success at once or shows a custom policy dialog. Confirming stores the flag
 * and reports success. Cancel or the back key opens a second alert, where confirming closes both
 * dialogs and reports failure. The singleton keeps the activity and callback in fields that the
 * click listeners read later, so checkPolicy must run before either dialog method.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.interfaces.BasePluginCallback;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

public class PrivacyProtocolUtil {

    /**
     * Eagerly created singleton whose fields are overwritten on every checkPolicy call, so a
     * second call before the user answers sends the pending dialog's result to the newer callback.
     */
    private static final PrivacyProtocolUtil ourInstance = new PrivacyProtocolUtil();

    private Activity mActivity;
    /**
     * Cached policy dialog, rebuilt only when it is null or its owner activity differs from the
     * current mActivity.
     */
    private Dialog mPolicyDialog;
    /**
     * Replaced by a fresh alert each time showExitTips runs.
     */
    private AlertDialog mAlertDialog;
    private BasePluginCallback mBasePluginCallback;
    public static final String PRIVACY_PROTOCOL_CONFIRM_FLAG = "privacy_protocol_confirm_flag";

    private PrivacyProtocolUtil() {
    }

    public static PrivacyProtocolUtil getInstance() {
        return ourInstance;
    }

    /**
     * 展示隐私条例并且获取是否确定用户的确定选项
     *
     * @param activity
     */
    public void checkPolicy(Activity activity, BasePluginCallback basePluginCallback) {
        mActivity = activity;
        mBasePluginCallback = basePluginCallback;
        String privacy_protocol_confirm_flag;
        try {
            // The value is cast to String; any exception, including a failed cast, is treated as
            // an empty flag and so leads to the dialog being shown.
            privacy_protocol_confirm_flag = (String) PlatformPropertySP.GetValueFormSP(activity, PRIVACY_PROTOCOL_CONFIRM_FLAG, "1");
        } catch (Exception e) {
            PlatformLog.d("没有privacy_protocol_confirm_flag,默认赋值为空");
            privacy_protocol_confirm_flag = "";
        }
        //如果为空，则展示dialog
        if (TextUtils.isEmpty(privacy_protocol_confirm_flag)) {
            PlatformLog.d("用户还没有确认过隐私协议,弹出确认框");
            showPolicyDialog();
        } else {
            PlatformLog.d("玩家已经确认过隐私条例");
            // Code 2 means already confirmed, as opposed to 0 (accepted in this dialog) and -1
            // (declined), so the caller can tell the three outcomes apart.
            basePluginCallback.onSuccess("玩家已经确认过隐私条例", 2);
        }
    }


    private void showPolicyDialog() {
        // Calling checkPolicy twice with the same activity reshows the cached dialog, and its
        // listeners still read the current field values.
        if (mPolicyDialog == null || mPolicyDialog.getOwnerActivity() != mActivity) {
            mPolicyDialog = new Dialog(mActivity);
            mPolicyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mPolicyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Both sizes are looked up by resource name through ResourcesUtil and applied at the
            // setLayout call after setContentView.
            int mCustomDialogLayoutWidth = mActivity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_privacy_dialog_layout_w"));
            int mCustomDialogLayoutHeight = mActivity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_privacy_dialog_layout_h"));
            View view = View.inflate(mActivity, ResourcesUtil.getLayout("pd_platform_sdk_privacy_protocol_dialog"), null);
            TextView msgTextView = view.findViewById(ResourcesUtil.getId("pd_sdk_policy_msg_tv"));
            // The message joins, in order, a left quote string, the application name, a right
            // quote string, a usage phrase and the main policy text.
            String msg = new StringBuffer().append(mActivity.getString(ResourcesUtil.getString("pd_sdk_privacy_protocol_msg_left_quotes")))
                    .append(SystemUtils.getApplicationName(mActivity))
                    .append(mActivity.getString(ResourcesUtil.getString("pd_sdk_privacy_protocol_msg_right_quotes")))
                    .append(mActivity.getString(ResourcesUtil.getString("pd_sdk_privacy_protocol_msg_use")))
                    .append(mActivity.getString(ResourcesUtil.getString("pd_sdk_privacy_protocol_msg"))).toString();
            PlatformLog.d(msg);
            msgTextView.setText(msg);
            ImageView policy_imag_left = view.findViewById(ResourcesUtil.getId("pd_sdk_policy_img_left"));
            ImageView policy_imag_right = view.findViewById(ResourcesUtil.getId("pd_sdk_policy_img_right"));
            //打开用户协议
            policy_imag_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlatformLog.d("打开通用webvierw用户协议");
                    PlatformChannel.callWebView(mActivity, "", 1, 3, "agreement", "cust");
                }
            });
            //打开隐私政策
            policy_imag_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlatformLog.d("打开通用webvierw隐私保护指引");
                    PlatformChannel.callWebView(mActivity, "", 1, 3, "privacy", "cust");
                }
            });
            Button kiCancel = view.findViewById(ResourcesUtil.getId("pd_sdk_btn_cancel"));
            Button kiCommit = view.findViewById(ResourcesUtil.getId("pd_sdk_btn_commit"));
            // Commit dismisses the dialog, stores "1" so later checkPolicy calls skip the dialog,
            // then reports success with code 0.
            kiCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPolicyDialog.dismiss();
                    PlatformPropertySP.SetValueFormSP(mActivity, PRIVACY_PROTOCOL_CONFIRM_FLAG, "1");
                    mBasePluginCallback.onSuccess("玩家允许隐私条例", 0);
                }
            });
            kiCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitTips();
                }
            });

            mPolicyDialog.setContentView(view);
            mPolicyDialog.getWindow().setLayout(mCustomDialogLayoutWidth, mCustomDialogLayoutHeight);
            // The dialog is cancelable, but the key listener below consumes the back key, so back
            // opens the exit tips instead of closing it, and outside touches are ignored.
            mPolicyDialog.setCancelable(true);
            mPolicyDialog.setCanceledOnTouchOutside(false);
            SystemUtils.hideDialogBottomBar(mPolicyDialog);
            mPolicyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Reacting only to ACTION_DOWN keeps a single back press from opening two
                    // alerts, one for key down and one for key up.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        showExitTips();
                        return true;
                    }
                    return false;
                }
            });

        }
        if (mPolicyDialog != null) {
            mPolicyDialog.show();
        }

    }

    private void showExitTips() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        String msg = mActivity.getString(ResourcesUtil.getString("pd_sdk_privacy_protocol_tips_msg"));
        PlatformLog.d("提示的msg ：" + msg);
        builder.setMessage(msg);

        // Confirming here closes the alert and the policy dialog and reports -1; the flag is not
        // stored, so the next checkPolicy shows the policy dialog again.
        builder.setPositiveButton(ResourcesUtil.getString("pd_sdk_privacy_protocol_tips_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mPolicyDialog != null) {
                    mPolicyDialog.dismiss();
                    PlatformLog.d("玩家不允许隐私条例!");
                    mBasePluginCallback.onFailed("玩家不允许隐私条例!", -1);
                }
            }
        });
        // Only the alert closes, leaving the policy dialog open underneath for another choice.
        builder.setNegativeButton(ResourcesUtil.getString("pd_sdk_privacy_protocol_tips_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back dismisses just the alert, with the same effect as the negative button; outside
        // touches are disabled below.
        builder.setCancelable(true);
        mAlertDialog = builder.create();

        mAlertDialog.setCanceledOnTouchOutside(false);
        if (mAlertDialog != null) {
            mAlertDialog.show();
        }
    }
}
