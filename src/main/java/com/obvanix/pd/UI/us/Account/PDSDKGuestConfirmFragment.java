/*
 * A dialog that registers a guest account for the device and can save an image of the guest
 * credentials. Both the save and the don't-save buttons call doRegisterGuest, which shows progress
 * and sends a device registration. On success, DoLoginSuccess reads id, recode, token and userid
 * from the JSON data, records the login in PDDBManager, reports success through PDReflectResult
 * and binds to PGS. It then either finishes the activity or asks for storage permission, draws the
 * credentials onto a bitmap and saves it to the gallery. onActivityResult stores a ticket and rand
 * pair and repeats the registration with the last chosen save flag.
 */
package com.obvanix.pd.UI.us.Account;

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

public class PDSDKGuestConfirmFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    private Button btnSave, btnCancel;
    private ImageView imBack;
    private Activity mActivity;
    /**
     * Holds the arguments bundle; doRegisterGuest writes account_type into it, so initData must
     * have run before any button click.
     */
    private Bundle bundle;
    private String guestUID;
    private String guestRecode;
    private int nPermissionCode = 43;
    private String certificate_flag;
    private String strSaveImagePermissionKey = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private boolean isCertification = false;    //是否需要防沉迷认证
    private boolean isShowCertification = false;   //是否显示防沉迷页面
    /**
     * Stores the last button choice so that onActivityResult can repeat the registration with the
     * same choice.
     */
    private boolean isSaveImage = false;   //是否保存二维码
    /**
     * Both stay empty until onActivityResult fills them, and each registration request carries
     * their current values.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        // initView has to come before initEvent, which sets listeners on the views it finds.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(w, h);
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
        Bundle bundle = getArguments();
        this.bundle = bundle;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Click handling compares the view against the stored references by identity rather than
        // by id.
        if (v == imBack) {
            dismissAllowingStateLoss();

        } else if (v == btnSave) {
            // 保存二维码
            isSaveImage = true;
            doRegisterGuest(true);

        } else if (v == btnCancel) {
            isSaveImage = false;
            doRegisterGuest(false);
        }
    }

    //注册游客账号
    private void doRegisterGuest(final boolean isSaveImage) {
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // account_type is written into the shared arguments bundle on every registration attempt.
        bundle.putString("account_type", "guest_acc_type");
        PDRegistRequestBean in = new PDRegistRequestBean();
        in.setVertifyTicket(vertifyTicket);
        in.setVertifyRand(vertifyRand);
        PDRegisterRequest.RegistByDevice(mActivity, in, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                // The response data is converted to a string and parsed as JSON in DoLoginSuccess.
                DoLoginSuccess(isSaveImage,  result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object result) {
                PDLog.e("guest login failed " + statusCode + " " + content );
                handleErrorCode(statusCode, content, result);
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Example: the data {"id":"123",...} gives the account "Guest_123", which is used as both
     * account_id and nickname. A missing key throws a JSONException, and the catch then reports a
     * failed login with the token "errorToken". The database login is recorded before the success
     * callback fires.
     */
    private void DoLoginSuccess(boolean isSaveImage, String strData) {
        try {
            JSONObject dataJson = new JSONObject(strData);
            String strToken, strAccount, strRecode, strUserId;
            Bundle mBundle = new Bundle();

            strAccount = dataJson.getString("id");
            strRecode = dataJson.getString("recode");
            strAccount = "Guest_" + strAccount;
            strToken = dataJson.getString("token");
            strUserId = dataJson.getString("userid");
            // 登陆成功记录账号和Token
            mBundle.putString("token", strToken);
            mBundle.putString("userid", strUserId);
            mBundle.putString("account_id", strAccount);
            mBundle.putString("nickname", strAccount);

            PDDBManager.getInstance().login(strAccount, strToken, strUserId, "ACCOUNT", "guest_acc_type");

            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, mBundle);

            //向PGS绑定
            PgsOperateUtil.getInstance().bindPGS(strUserId, strToken, strAccount, "guest_acc_type");
            // With saving chosen, the activity stays open until the permission flow succeeds;
            // otherwise it finishes right away.
            if (isSaveImage) {
                doShowSaveImageConfirm(strAccount, strRecode);
            } else {
                mActivity.finish();
            }

        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle mBundle = new Bundle();
            mBundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, mBundle);
        }
    }


    private void doShowSaveImageConfirm(String guestID, String recode) {
        // The ID and recode are kept in fields because saveGuestInfoToImage, called later from the
        // permission callback, reads them there.
        guestUID = guestID;
        guestRecode = recode;

        PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(mActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_storage_tips")), mActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_storage_warning")), 1401, "storage", new PermissionCheckUtils.CheckLoginPermissionCallback() {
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
            public void onPermissionSetting(String msg, String desc) {

            }

            @Override
            public void onPermissionSettingExit(String msg, String desc) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("", "");
        // Permission results are forwarded to PermissionCheckUtils, which is what triggers the
        // callbacks registered in doShowSaveImageConfirm.
        PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void saveGuestInfoToImage() {
        Bitmap basebitmap = ResourcesUtil.GetBitmapByName(mActivity, ResourcesUtil.getDrawable("pd_sdk_save_image"));
        // If the base drawable cannot be loaded, nothing is saved. The base bitmap is recycled
        // after Code has drawn the composite image from it.
        if (basebitmap != null) {
            Code code = new Code();
            String gameName = mActivity.getString(ResourcesUtil.getString("app_name"));
            // The game name comes from the app_name string and falls back to a generic SDK string
            // when that is empty.
            if (TextUtils.isEmpty(gameName)) {
                gameName = mActivity.getString(ResourcesUtil.getString("pd_sdk_obvanix_game"));

            }
            Bitmap endbitmap = code.createBitmap(guestUID, basebitmap, guestRecode, gameName);
            saveImageToGallery(mActivity, endbitmap);
            basebitmap.recycle();
        }
    }

    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = context.getExternalFilesDir("pd_cache");
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        // Files are named after the current millisecond time, for example <millis>.jpg, in the
        // app-specific external folder pd_cache. They are written as JPEG at quality 100.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);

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
            // Registration in MediaStore is attempted even if the file write above failed; the
            // write exceptions are only printed.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    private void handleErrorCode(int statusCode, String content, final Object result) {
        // Only this status code gets a specific log line; every other failure is handled by the
        // log line in onFailed alone.
        if (statusCode == 10111106) {
            PDLog.e("游戏需要激活,游客账号无法激活");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10861 with a matching result code stores the extras and repeats the
        // registration. Any other result code hides the HUD, and a null intent's exception is
        // printed.
        if (requestCode == 10861) {
            try{
                if (resultCode == 10861) {
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    doRegisterGuest(isSaveImage);
                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
