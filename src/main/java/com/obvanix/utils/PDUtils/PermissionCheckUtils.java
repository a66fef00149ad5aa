/*
 * Checks and requests Android runtime permissions through one shared instance, turning the short
 * type names "storage", "record" and "camera" into manifest permissions. initPermissionUtils must
 * run first, because the checks read mContext and the dialogs and requests need mActivity. A
 * request flow starts in checkAndrequestPermission, which shows a tips dialog before the system
 * prompt and reports every outcome to the callback stored by that call. The host activity must
 * forward onRequestPermissionsResult and onActivityResult here. After a denial the flow either
 * shows a warning dialog that asks again or, when the system will no longer prompt, a dialog that
 * opens the app settings page. The flow state lives in instance fields, so only the latest flow is
 * tracked.
 */
package com.obvanix.utils.PDUtils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;

public class PermissionCheckUtils {
    /**
     * Created eagerly, so every caller of getInstance shares the same context, activity, callback
     * and dialog fields.
     */
    private static final PermissionCheckUtils ourInstance = new PermissionCheckUtils();

    /**
     * Request codes for the system permission prompt; checkAndrequestPermission actually uses the
     * callbacktype value its caller passes as the request code.
     */
    public  static final  int PLATFORM_STORAGE_PERMISSION_REQUEST_CODE = 1401;
    public static  final  int PLATFORM_RECORD_PERMISSION_REQUEST_CODE = 402;
    public static  final  int PLATFORM_ALL_PERMISSION_REQUEST_CODE = 1403;
    public  static final  int PLATFORM_CAMERA_PERMISSION_REQUEST_CODE = 1404;
    public  static final  int PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE = 1405;
    public  static final  int PLATFORM_REQUESTPERMISSION_REQUEST_CODE = 1406;
    /**
     * Used only for the settings page started by JumpToSettingApps, and matched in
     * onActivityResult to detect the return from settings.
     */
    public  static final  int PLATFORM_SETTTING_PERMISSION_CODE = 1987101406;
    /**
     * Type names accepted by GamecheckPermissionWithType and by the comma-separated list of
     * checkAndrequestPermissionWithType; each maps to exactly one manifest permission.
     */
    public   static  final  String PD_STORAGE_PERMISSIONS = "storage";
    public   static  final  String PD_RECORD_PERMISSIONS = "record";
    public   static  final  String PD_CAMERA_PERMISSIONS ="camera";
    /**
     * Ready-made permission arrays a caller can pass to checkAndrequestPermission or
     * requestPermission.
     */
    public  static final  String[] PLATFORM_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };

    public  static final  String[] PLATFORM_RECORD_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
    };

    public  static final  String[] PLATFORM_CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
    };

    public  static final  String[] PLATFORM_ALL_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,

    };
    public  static final  String[] PLATFORM_LOGIN_ALL_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Application context, so permission checks do not hold on to the activity; it stays null
     * until initPermissionUtils.
     */
    private Context mContext ;//上下文
    /**
     * Hosts every dialog and the system request; null until initPermissionUtils.
     */
    private  Activity mActivity;//SDK接口调用界面
    private boolean isStorage = false;//是否需要读取存储器权限
    private boolean isRecord = false;//是否需要录音权限
    /**
     * Set to true when the tips dialog leads to a request, and to false when the warning dialog
     * asks again.
     */
    private boolean isNeedShowWarning = true;
    private String mPermission;
    private  String  mcustomParams;

    /**
     * Set only when the player presses the settings button, then reported to onPermissionSetting
     * or onPermissionSettingExit.
     */
    private  String  mSettingPermission;
    private String[] mPermissions;
    private String mTips;
    private String mWarning;
    /**
     * The request in flight, kept so the warning dialog can send the same permissions with the
     * same code again.
     */
    private PermissionInfo mPermissionInfo;
    private  String mCallbacktype;
    public  static  PermissionCheckUtils getInstance(){
        return ourInstance;
    }
    private ArrayList<PermissionInfo> mPermissionInfoList = new ArrayList<>();
    /**
     * Replaced on each checkAndrequestPermission call; every dialog and result handler reports to
     * it, so it is null until the first such call.
     */
    private CheckLoginPermissionCallback mPermissionCallback;
    private AlertDialog mWarningDialog;
    private AlertDialog mTipsDialog;
    private AlertDialog mSettingDialog;
    private PermissionCheckUtils() {
    }

    /**
     * Must be called before any check or request; a later call replaces the activity used by all
     * future dialogs.
     */
    public void initPermissionUtils(Activity activity){
        mContext= activity.getApplicationContext();
        mActivity=activity;
    }

    /**
     * Returns true at the first missing permission; with no arguments it returns false.
     */
    public  boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only PERMISSION_DENIED counts as missing.
     */
    public boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }


    /**
     * The answer reaches the host activity's onRequestPermissionsResult with this same
     * requestCode, and that method must pass it on here.
     */
    public void requestPermission(int requestCode, String... permissions){
        if (mActivity == null){
            PDLog.e("requestPermission activity is null");
            return;
        }
        ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
    }

    /**
     * check SDK中封装的权限
     * @param customParams：自定义参数（resume参数）
     */

    public Boolean GamecheckPermissionWithType(Activity activity, String permissions, String customParams){
        // Only checks and never requests; it stores the type and customParams in fields first,
        // then returns false for an empty or unknown type. For example, "record" checks
        // RECORD_AUDIO and returns true if it is granted.
        PDLog.d(String.format("game request permission[%s],cust[%s]",permissions,customParams));
        mcustomParams=customParams;
        mPermission=permissions;
        Boolean haspermission = false;
        if(TextUtils.isEmpty(permissions)){
            PDLog.e("permissions is null");
            return  haspermission;
        }

        String checkPermission="";
        switch (permissions){
            case PD_STORAGE_PERMISSIONS:
                checkPermission= Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case PD_RECORD_PERMISSIONS:
                checkPermission=Manifest.permission.RECORD_AUDIO;
                break;
            case PD_CAMERA_PERMISSIONS:
                checkPermission=Manifest.permission.CAMERA;
                break;
            default:
                PDLog.e("未知的权限类型："+permissions);
                return  haspermission;
        }
        // Compares against PERMISSION_DENIED, so any other result counts as held.
        haspermission = ContextCompat.checkSelfPermission(mContext, checkPermission) != PackageManager.PERMISSION_DENIED;
        PDLog.d(String.format("check permission[%s] ，have[%b]",permissions,haspermission));
        return haspermission;

    }

    /**
     * check SDK中封装的权限
     * @param permissions 以逗号分隔的权限类型
     */

    public boolean checkAndrequestPermissionWithType(String tips, String warning, int  callbacktype, String permissions,CheckLoginPermissionCallback checkLoginPermissionCallback){

        // Splits the types on commas with no trimming, so "storage,camera,foo" gives
        // WRITE_EXTERNAL_STORAGE and CAMERA, while the token " camera" in "storage, camera"
        // matches no case and is dropped.
        ArrayList<String> permissionlist =new ArrayList<>();
        String[] mergePermissions;
        try
        {

            String[] permissionStr =permissions.split(",");
            for (String s : permissionStr) {
                String permissionItem = "";
                switch (s) {
                    case PD_STORAGE_PERMISSIONS:
                        permissionItem = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        break;
                    case PD_RECORD_PERMISSIONS:
                        permissionItem = Manifest.permission.RECORD_AUDIO;
                        break;
                    case PD_CAMERA_PERMISSIONS:
                        permissionItem = Manifest.permission.CAMERA;
                        break;
                }
                if(!TextUtils.isEmpty(permissionItem)){
                    permissionlist.add(permissionItem);
                }
            }
            // If no token matched, the callback gets onSuccess at once and no prompt is shown.
            if(permissionlist.size()==0){
                checkLoginPermissionCallback.onSuccess("列表为空，不用再授权");
                return  true;
            }
            mergePermissions= permissionlist.toArray(new String[permissionlist.size()]);

        }catch (Exception parse){
            PDLog.e("转换type失败，使用默认去授权");
            return false;
        }
        // Passes callbacktype on as the system request code.
        return  checkAndrequestPermission(tips,warning,callbacktype,mergePermissions,checkLoginPermissionCallback);

    }

    /**
     * 检查并且申请权限
     * @param permissions 权限的Array
     * @param tips  当前申请权限的Tips
     * @param warning 当前申请权限被驳回后的warning
     * @return 是否回调成功
     */
    public  Boolean checkAndrequestPermission(String tips, String warning,int  callbacktype, String[] permissions,CheckLoginPermissionCallback checkLoginPermissionCallback){
        // Stored before any branch, so the version shortcut, the null-activity failure and all
        // later dialogs report to this callback.
        mPermissionCallback=checkLoginPermissionCallback;
        Boolean ischeckAndrequest= false;
        PDLog.d("检查权限开始 ");
        for (String permission: permissions) {
            PDLog.d("permission[ "+permission+"]");
        }
        //检查当前版本
        if(Build.VERSION.SDK_INT < 23){
            PDLog.d("当前版本为 ："+Build.VERSION.SDK_INT+" 不需要进行授权处理");
            mPermissionCallback.onSuccess("不需要进行授权处理");
            return true;

        }

        // Saved in a field so the warning dialog and onRequestPermissionsResult can reuse the same
        // tips, warning, code and permission set.
        mPermissionInfo = new PermissionInfo();
        mPermissionInfo.setTips(tips);
        mPermissionInfo.setWarning(warning);
        mPermissionInfo.setCallBackCode(callbacktype);
        mPermissionInfo.setPermissions(permissions);



        //检查当前是否有权限
        boolean needQuest = false;
        // The loop does not stop early, and one missing permission is enough to request the whole
        // set, including permissions already granted.
        for (String Permission: permissions) {
            if(lacksPermission(Permission)){
                needQuest = true;
            }
        }
        if (mActivity == null){
            PDLog.e("requestPermission activity is null");
            mPermissionCallback.onFailed("requestPermission activity is null");
            return  ischeckAndrequest;
        }
        // When the tips dialog is shown the method returns false, and the real result arrives
        // later through the callback; true means the flow already succeeded.
        if(needQuest){
            showTipsDialog(mPermissionInfo);
        }
        else{
            ischeckAndrequest=true;
            PDLog.d("权限检查全都通过,直接回调成功");
            mPermissionCallback.onSuccess("权限检查全都通过,直接回调成功");
        }
        return  ischeckAndrequest;
    }



    /**
     * Shown after a denial that the system will still prompt for again; confirm asks again for the
     * same set, while the cancel button or back reports onFailed.
     */
    public void showWarningDialog(final PermissionInfo permissionInfo){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setPositiveButton(
                ResourcesUtil.getString("pd_sdk_permission_commit"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission(permissionInfo.getCallBackCode(), permissionInfo.getPermissions());
                        isNeedShowWarning=false;
                        mWarningDialog.dismiss();
                    }
                }
        );
        builder.setNegativeButton(
                ResourcesUtil.getString("pd_sdk_permission_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss() does not fire the cancel listener, so onFailed is reported
                        // once on this path.
                        mWarningDialog.dismiss();
                        mPermissionCallback.onFailed("玩家拒绝了授权");
                    }
                }
        );
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPermissionCallback.onFailed("玩家拒绝了授权");
            }
        });
        builder.setTitle(ResourcesUtil.getString("pd_sdk_permission_storage_warning_title"));
        builder.setMessage(permissionInfo.getWarning());
        builder.setCancelable(true);
        mWarningDialog = builder.create();
        // Touching outside does not close the dialog, so only a button or back ends it.
        mWarningDialog.setCanceledOnTouchOutside(false);
        mWarningDialog.show();
    }
    /**
     * Has no negative button, so both confirm and back lead to the system prompt; the player can
     * only decline there.
     */
    public void showTipsDialog(final PermissionInfo permissionInfo){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setPositiveButton(
                ResourcesUtil.getString("pd_sdk_permission_commit"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTipsDialog.dismiss();
                        isNeedShowWarning=true;
                        requestPermission(permissionInfo.getCallBackCode(), permissionInfo.getPermissions());
                    }
                }
        );
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isNeedShowWarning=true;
                requestPermission(permissionInfo.getCallBackCode(), permissionInfo.getPermissions());
            }
        });

        builder.setTitle(ResourcesUtil.getString("pd_sdk_permission_storage_tips_title"));
        builder.setMessage(permissionInfo.getTips());
        builder.setCancelable(true);
        mTipsDialog = builder.create();
        mTipsDialog.setCanceledOnTouchOutside(false);
        mTipsDialog.show();
    }

    /** 权限回调*/

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the return from the settings page is handled, and it does not say whether the
        // permission was granted, so the receiver must check again.
        switch (requestCode) {   //比较requestCode，得到Intent的返回值
            case PLATFORM_SETTTING_PERMISSION_CODE:  //系统授权界面result
                PDLog.d("从设置页回调到游戏了:"+mSettingPermission);
                mPermissionCallback.onPermissionSetting("从设置页回调到游戏了",mSettingPermission);

                break;
        }
    }

    /**
     * The outcome does not depend on requestCode; the switch only logs. PERMISSION_GRANTED is 0
     * and PERMISSION_DENIED is -1, so the sum is 0 only if all were granted; for example, [0, -1]
     * sums to -1 and is not a success.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //系统返回的requestCode的值，等于请求该授权时传过去的requestCode
       switch(requestCode){
            case PLATFORM_ALL_PERMISSION_REQUEST_CODE:
                PDLog.d("开始全部授权的回调");
                break;
           case PLATFORM_CAMERA_PERMISSION_REQUEST_CODE:
               PDLog.d("收到相机回调");
                break;

           case PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE:
               PDLog.d("收到登陆授权回调");
               break;
        }
       //判断SDKCheck里面是否全过

        int allpermission = 0; //用来判断回调结果是否全授权成功
        boolean iscallBack = true;
        // Assumes grantResults has at least as many entries as permissions.
        for (int i = 0; i < permissions.length; i++){
            allpermission = allpermission+grantResults[i];
            String permission = permissions[i];
            if(grantResults[i]==-1){
                // After a denial, a false rationale means the system will not prompt again, so
                // only the first such permission gets the settings dialog, and iscallBack then
                // stops the warning dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission) && iscallBack){
                    showPermissionSettingDialog(permission);
                    iscallBack=false;
                }
            }
        }

        //权限请求失败，但未选中“不再提示”选项

        if(allpermission == 0 && grantResults.length > 0){
            PDLog.d("全部授权成功");
            mPermissionCallback.onSuccess("权限检查全都通过,直接回调成功");
        }else  if(iscallBack){
            showWarningDialog(mPermissionInfo);
        }
    }

    /**
     * Offers the settings page for a permission the system will no longer prompt for; exit or back
     * reports onPermissionSettingExit.
     */
    private void showPermissionSettingDialog(final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setPositiveButton(
                ResourcesUtil.getString("pd_sdk_permission_setting"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSettingDialog.dismiss();
                        // Recorded before leaving so onActivityResult can report which permission
                        // was sent to settings.
                        mSettingPermission= permission;

                        JumpToSettingApps();
                    }
                }
        );
        builder.setNegativeButton(
                ResourcesUtil.getString("pd_sdk_permission_Exit"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSettingDialog.dismiss();
                        PDLog.d("玩家没有去设置页进行设置权限:"+mSettingPermission);
                        mPermissionCallback.onPermissionSettingExit("玩家没有去设置页进行设置权限",mSettingPermission);
                    }
                }
        );
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PDLog.d("玩家没有去设置页进行设置权限:"+mSettingPermission);
                mPermissionCallback.onPermissionSettingExit("玩家没有去设置页进行设置权限",mSettingPermission);
            }
        });

        builder.setTitle(ResourcesUtil.getString("pd_sdk_permission_setting_title"));
        builder.setMessage(getSettingPermisTips(permission));
        builder.setCancelable(true);
        mSettingDialog = builder.create();
        mSettingDialog.setCanceledOnTouchOutside(false);
        mSettingDialog.show();
    }
    /**
     * Maps a manifest permission to its message resource; any other permission gets the default
     * message.
     */
    private  int getSettingPermisTips(String permission){
        int resid;
        switch (permission){
            case Manifest.permission.RECORD_AUDIO:
                resid = ResourcesUtil.getString("pd_sdk_permission_setting_record_tips");
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                resid = ResourcesUtil.getString("pd_sdk_permission_setting_storage_tips");
                break;
            case Manifest.permission.CAMERA:
                resid = ResourcesUtil.getString("pd_sdk_permission_setting_camera_tips");
                break;
            default:
                resid = ResourcesUtil.getString("pd_sdk_permission_setting_default_tips");
                break;
        }
        return resid;
    }
    /**
     * Opens this package's app details page; the return reaches the host activity's
     * onActivityResult with PLATFORM_SETTTING_PERMISSION_CODE and must be passed on here.
     */
    private void JumpToSettingApps(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivityForResult(intent, PLATFORM_SETTTING_PERMISSION_CODE);
    }


    /**
     * onSuccess means everything is held or nothing was needed; onFailed means a refusal or a
     * missing activity; the two setting methods report a return from settings or a refusal to go
     * there.
     */
    public   interface CheckLoginPermissionCallback{
        void onSuccess(String msg);
        void onFailed(String msg);
        void onPermissionSetting(String msg,String permission);
        void onPermissionSettingExit(String msg,String permission);

    }


    /**
     * A non-static inner class, so instances are made by the enclosing singleton; each holds the
     * data of one request flow.
     */
    public class  PermissionInfo{
        private String tips;
        private String warning;
        private String[] permissions;
        private  int callBackCode;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getWarning() {
            return warning;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public void setPermissions(String[] permissions) {
            this.permissions = permissions;
        }

        public int getCallBackCode() {
            return callBackCode;
        }

        public void setCallBackCode(int callBackCode) {
            this.callBackCode = callBackCode;
        }
    }
}
