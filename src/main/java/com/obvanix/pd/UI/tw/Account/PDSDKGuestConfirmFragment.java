/*
 * Registers a guest account for this device and, on success, records the login locally, reports it
 * to the SDK login callback, binds the account through PgsOperateUtil, and can render the guest's
 * id and recode onto an image saved to the gallery. Control runs from onClick to doRegisterGuest,
 * whose network callback passes the response JSON to DoLoginSuccess. If saving was chosen,
 * doShowSaveImageConfirm stores the id and recode in fields and requests storage permission, and
 * saveGuestInfoToImage reads those fields once permission is granted. onActivityResult can rerun
 * registration with a verification ticket and rand, reusing the isSaveImage choice kept from the
 * last click.
 */
package com.obvanix.pd.UI.tw.Account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.tools.PgsOperateUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.Code;
import com.obvanix.utils.PDUtils.PermissionCheckUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class PDSDKGuestConfirmFragment extends BaseDialogFragment
        implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Set in onAttach and used for resources, the progress HUD and finishing the host activity, so
     * it must be attached before onCreateView runs.
     */
    private Activity mActivity;
    private Button
            btnSave,
            btnCancel;
    private ImageView
            imBack;

    /**
     * Filled from getArguments in initData; doRegisterGuest writes into it, so the fragment is
     * expected to be created with arguments.
     */
    private Bundle bundle;

    private int nPermissionCode = 43;
    private String strSaveImagePermissionKey = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * guestUID and guestRecode are filled by doShowSaveImageConfirm before the permission request,
     * because the later permission callback reaches saveGuestInfoToImage, which takes no
     * parameters.
     */
    private String
            guestUID,
            guestRecode,
            certificate_flag;

    /**
     * isSaveImage keeps the last button choice so that a retry from onActivityResult saves, or
     * skips, the image in the same way.
     */
    private boolean
            isCertification = false,
            isShowCertification = false,
            isSaveImage = false;

    /**
     * Start empty and are sent with every registration request; onActivityResult fills them from a
     * verification result before retrying.
     */
    private String
            vertifyTicket = "",
            vertifyRand = "";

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is looked up by resource name. The init steps run in this order so that views
        // exist before initEvent attaches listeners to them.
        View view = inflater
                .inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity),
                        container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resizes the dialog window to fixed dimensions read from dimen resources.
        int width = getResources()
                .getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));

        int height = getResources()
                .getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {

        imBack = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));

        btnSave = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_save"));
        btnCancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_not_save"));
    }

    @Override
    protected void initEvent() {
        imBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        bundle = getArguments();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Back closes the dialog without registering. Save and cancel both register and differ
        // only in whether the image is saved afterwards.
        if (v == imBack) {
            dismissAllowingStateLoss();
        } else if (v == btnSave) {
            isSaveImage = true;
            doRegisterGuest(true);
        } else if (v == btnCancel) {
            isSaveImage = false;
            doRegisterGuest(false);
        }
    }

    private void doRegisterGuest(final boolean isSaveImage) {
        // The HUD shown here is hidden in both request callbacks and also when verification is
        // abandoned in onActivityResult.
        PDProgressHelper.getInstance().showHud(mActivity,
                (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        bundle.putString("account_type", "guest_acc_type");
        PDRegistRequestBean pdRegistRequestBean = new PDRegistRequestBean();
        pdRegistRequestBean.setVertifyTicket(vertifyTicket);
        pdRegistRequestBean.setVertifyRand(vertifyRand);

        PDRegisterRequest.RegistByDevice(mActivity, pdRegistRequestBean,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statuscode, HttpMoudleBase data) {
                        PDLog.i("guest login success");
                        PDProgressHelper.getInstance().hideHud();
                        // The response payload is turned into a string and parsed as JSON by
                        // DoLoginSuccess.
                        DoLoginSuccess(isSaveImage, data.getData().toString());
                    }

                    @Override
                    public void onFailed(final int statuscode, String errorMessage, Object data) {
                        PDLog.e("guest login failed " + statuscode + " " + errorMessage);
                        // Only one error code gets extra handling, and that handling only logs it;
                        // every failure still hides the HUD.
                        handleErrorCode(statuscode, errorMessage, data);
                        PDProgressHelper.getInstance().hideHud();
                    }
                });

    }

    /**
     * Reads the keys id, recode, token and userid. A missing key throws and falls into the catch
     * below. For example, id "123" gives account_id "Guest_123", which is used both as the account
     * id and as the nickname.
     */
    private void DoLoginSuccess(boolean isSaveImage, String strData) {
        try {
            JSONObject jsonObject = new JSONObject(strData);
            Bundle _bundle = new Bundle();

            String id = jsonObject.getString("id");
            String recode = jsonObject.getString("recode");
            String account_id = "Guest_" + id;
            String token = jsonObject.getString("token");
            String userId = jsonObject.getString("userid");
            _bundle.putString("token", token);
            _bundle.putString("userid", userId);
            _bundle.putString("account_id", account_id);
            _bundle.putString("nickname", account_id);
            //write login data to local db
            PDDBManager.getInstance()
                    .login(account_id, token, userId, "ACCOUNT", "guest_acc_type");
            // The success callback fires after the local database write and before the binding
            // call.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, _bundle);

            //向PGS绑定账号
            PgsOperateUtil.getInstance()
                    .bindPGS(userId, token, account_id, "guest_acc_type");

            // On the saving path, finishing the activity is left to the permission callback, so
            // the activity stays open until the image is saved.
            if (isSaveImage) {
                doShowSaveImageConfirm(id, recode);
            } else {
                mActivity.finish();
            }
        } catch (Exception e) {
            // Any exception thrown in the try block ends here, and the login callback is told of
            // failure with a placeholder token.
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle _bundle = new Bundle();
            _bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, _bundle);
        }
    }

    /**
     * The values are kept in fields because the permission result arrives asynchronously through
     * the callback below.
     */
    private void doShowSaveImageConfirm(String id, String recode) {
        guestUID = id;
        guestRecode = recode;

        PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(
                mActivity.getResources()
                        .getString(ResourcesUtil.getString("pd_sdk_permission_storage_tips")),
                mActivity.getResources()
                        .getString(ResourcesUtil.getString("pd_sdk_permission_storage_warning")),
                1401,
                "storage",
                new PermissionCheckUtils.CheckLoginPermissionCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        PDLog.d("checkAndrequestPermission res:" + msg);
                        saveGuestInfoToImage();
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed(String msg) {
                        PDLog.d("checkAndrequestPermission res:" + msg);
                    }

                    @Override
                    public void onPermissionSetting(String msg, String key) {

                    }

                    @Override
                    public void onPermissionSettingExit(String msg, String key) {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        Log.e("", "");
        // Forwards the system result so PermissionCheckUtils can complete the pending check
        // started by doShowSaveImageConfirm.
        PermissionCheckUtils.getInstance()
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void saveGuestInfoToImage() {
        // If the template bitmap can't be loaded, nothing is drawn or saved, but the caller still
        // finishes the activity.
        Bitmap bit = ResourcesUtil.GetBitmapByName(mActivity, ResourcesUtil.getDrawable("pd_sdk_save_image"));  //取出要进行特殊编辑的图片
        if (bit != null) {
            Code code = new Code();
            String appName = mActivity.getString(ResourcesUtil.getString("app_name"));
            // Falls back to an SDK string when the host app's name resource is empty.
            if (TextUtils.isEmpty(appName)) {
                appName = mActivity.getString(ResourcesUtil.getString("pd_sdk_obvanix_game"));
            }
            // Code draws the guest id, recode and app name onto the template, producing a separate
            // bitmap.
            Bitmap codeBitmap = code
                    .createBitmap(guestUID, bit, guestRecode, appName);
            saveImageToGallery(mActivity, codeBitmap);
            // Only the template is recycled; the composed bitmap has already been written out.
            bit.recycle();    //因为bit已经不需要了，所以需要清除
        }
    }

    /**
     * 将bitmap保存到应用的外部文件目录，插入系统图库并通知图库更新
     *
     * @param context 上下文
     * @param bmp     要保存的bitmap
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = context.getExternalFilesDir("pd_cache");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The current time in milliseconds gives each save a distinct name, such as
        // "<millis>.jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG quality 100 keeps the drawn text sharp.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 其次把文件插入到系统图库
        try {
            // Copies the saved file into the shared MediaStore under fileName; a failure here is
            // only printed.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
                    fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 登录出现错误代码时，调用
     */

    private void handleErrorCode(int errCode, String errMsg, final Object data) {

        // Only this code is recognised; per the log text, it means the game needs activation,
        // which a guest account can't do.
        if (errCode == 10111106) {
            PDLog.e("游戏需要激活,游客账号无法激活");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10861 serves as both the request code and the success result code. On that result, the
        // ticket and rand extras are stored and registration is retried. Any other result hides
        // the HUD that the earlier attempt left showing. An exception, such as one from missing
        // data, is only printed.
        if (requestCode == 10861) {
            try {
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");

                    //认证成功，重新注册
                    doRegisterGuest(isSaveImage);
                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
