/*
 * Gates login behind a one-time consent dialog held by a process-wide singleton.
 * checkAppUserConfirm reports success to the callback at once when the flag is off or the stored
 * "isConfirmed" config value is non-empty. Otherwise it builds and shows a non-cancelable dialog
 * with two checkboxes, two link images and a confirm button. Confirming with both boxes ticked
 * stores "1" under "isConfirmed", calls the callback saved in mCallback and dismisses the dialog,
 * so later checks skip it. The back key opens an alert whose positive button ends the process, and
 * no path reports a refusal to the callback.
 */
package com.obvanix.pd.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDUserConfirmCallback;
import com.obvanix.pd.UI.Base.ZlBaseWebViewImpl;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;

public class AppUserConfirmUtil {
    private PDUserConfirmCallback mCallback;
    private ImageView btnServiceUrl, btnPolicyUrl;
    private CheckBox checkBoxService, checkBoxPolicy;
    private Button btnConfirm;
    private Dialog appConfirmDialog;
    /**
     * Created eagerly and shared. Each call overwrites mCallback and the view fields, and the
     * dialog's listeners read those fields at click time, so they refer to the most recently built
     * dialog.
     */
    private static AppUserConfirmUtil instance = new AppUserConfirmUtil();

    private AppUserConfirmUtil() {
    }

    public static AppUserConfirmUtil getInstance() {
        return instance;
    }

    /**
     * 检测是否需要玩家授权
     * @param appUserConfirmFlag 是否开启用户授权
     */
    public void checkAppUserConfirm(final Context context, boolean appUserConfirmFlag, PDUserConfirmCallback callback) {
        // Stored before branching because the confirm button listener reads mCallback later, after
        // this method has returned; the immediate-success branches use the parameter directly.
        mCallback = callback;

        //判断是否开启用户授权
        if (appUserConfirmFlag) {
            String isConfirmed = SPUtils.getConfigSP("isConfirmed"); //没授权值为空,已授权值为1
            PDLog.d("isConfirmed type :" + isConfirmed);
            //判断值是否为空
            if (TextUtils.isEmpty(isConfirmed)) {
                //弹窗
                PDLog.d("玩家还没有授权，弹出授权框");
                showAppUserConfirmDialog(context);
            } else {
                // (不用弹出授权框)直接调用登陆
                PDLog.d("玩家已授权");
                callback.onSuccess("玩家已授权", "0");
            }
        } else {
            //(不用弹窗)直接调用登陆
            PDLog.d("没有开启，直接调用登陆");
            callback.onSuccess("没有开启，直接调用登陆", "0");
        }
    }

    private void showAppUserConfirmDialog(final Context context) {
        //自定义dialog
        appConfirmDialog = new Dialog(context);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        appConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background means only the inflated layout draws, without the
        // default dialog frame.
        appConfirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Both sizes come from dimension resources converted to pixels and are applied with
        // setLayout after the content view is set.
        int width = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_forbidden_dialog_w"));

        int height = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_forbidden_dialog_h"));

        View view = View.inflate(context, ResourcesUtil.getLayout("pd_sdk_dialog_user_login_forbidden", context), null);


        checkBoxService = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_1"));
        checkBoxPolicy = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_2"));
        btnServiceUrl = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_imageView_1"));
        btnPolicyUrl = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_imageView_2"));
        btnConfirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_comfirm_iv"));

        //前往服务协议(用户协议)url界面
        btnServiceUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A zero id from ResourcesUtil is treated as a missing string resource: the user
                // sees a toast naming the key and no page opens.
                if (ResourcesUtil.getString("app_confirm_service_url") == 0) {
                    PDLog.e("没有发现app_confirm_service_url");
                    Toast.makeText(context, "没有发现app_confirm_service_url", Toast.LENGTH_LONG).show();
                } else {
                    String Url = context.getString(ResourcesUtil.getString("app_confirm_service_url"));
                    // Uses the clicked view's context, cast to Activity, rather than the context
                    // passed in, to host the web view.
                    goToWebviewShowUrl((Activity) view.getContext(), Url);
                }
            }
        });
        // 前往隐私保护 用户协议 url界面
        btnPolicyUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ResourcesUtil.getString("app_confirm_policy_url") == 0) {
                    PDLog.e("没有发现app_confirm_policy_url");
                    Toast.makeText(context, "没有发现app_confirm_policy_url", Toast.LENGTH_LONG).show();
                } else {
                    String Url = context.getString(ResourcesUtil.getString("app_confirm_policy_url"));
                    goToWebviewShowUrl((Activity) view.getContext(), Url);
                }
            }
        });

        //判断checkbox是是否勾选
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both boxes must be ticked; otherwise the dialog stays open and only a tip toast
                // is shown.
                if (checkBoxService.isChecked() && checkBoxPolicy.isChecked()) {
                    //两个checkbox如果都被勾选，则记录，这时候跳转到登陆页面
                    PDLog.d("授权成功，记录授权状态，跳转到登陆页面");
                    // checkAppUserConfirm counts any non-empty stored value as confirmed, so this
                    // write is what makes later calls skip the dialog.
                    SPUtils.setConfigSP("isConfirmed", "1");

                   if (mCallback != null) {
                       mCallback.onSuccess("玩家同意授权", "0");
                   }
                    //关闭dialog
                    appConfirmDialog.dismiss();
                } else {
                    Toast.makeText(context, ResourcesUtil.getString("pd_sdk_User_need_confirm__tips"), Toast.LENGTH_LONG).show();
                }
            }
        });


        //监听系统返回按键,如果点击了返回按键,弹出确认框,确认后退出游戏
        appConfirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Only the key-down shows the alert, so one press opens one alert;
                        // returning true for both down and up keeps the back key from reaching the
                        // dialog.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);

                            builder.setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                    .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            PDLog.d("关闭应用");
                                            System.exit(0);
                                        }
                                    });
                            builder.setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                                    .show();
                        }
                        return true;
                }
                return false;
            }
        });

        appConfirmDialog.setContentView(view);
        appConfirmDialog.getWindow().setLayout(width, height);
        //dialog不消失
        appConfirmDialog.setCanceledOnTouchOutside(false);
        // Together with the key listener, this leaves a successful confirm as the only way the
        // dialog closes.
        appConfirmDialog.setCancelable(false);
        appConfirmDialog.show();

    }

    private void goToWebviewShowUrl(Activity activity, String url) {
        //内置浏览个件（展示一下网页效果）
        PDUCPaymentActivity.CreateWebView(activity, new ZlBaseWebViewImpl(activity, url));
    }

}
