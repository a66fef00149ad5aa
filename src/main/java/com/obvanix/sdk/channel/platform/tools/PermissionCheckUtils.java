/*
 * Runtime permission helper for an Android SDK: it turns type keywords such as "storage" or
 * "camera" into Android permission strings, checks them, and walks the user through a chain of
 * dialogs before reporting to a CheckLoginPermissionCallback. One shared instance keeps the
 * activity, the current callback and the current PermissionInfo in fields, and each new request
 * overwrites them. initPermissionUtils must run first. The host must forward
 * onRequestPermissionsResult and onActivityResult. A request goes from checkAndrequestPermission
 * to the tips dialog and then to the system prompt. The result handler then reports success,
 * offers the settings dialog, or shows the warning dialog to retry. Game-facing requests use
 * basePermissioncallback, which passes outcomes to PlatformCallbackHandle together with the stored
 * type keyword and custom params.
 */
package com.obvanix.sdk.channel.platform.tools;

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

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

import java.util.ArrayList;

public class PermissionCheckUtils
{
    /**
     * Eager singleton with a private constructor, so every caller shares the state in the fields
     * below.
     */
    private static final PermissionCheckUtils ourInstance = new PermissionCheckUtils();
    /**
     * Application context taken from the activity in initPermissionUtils; every
     * checkSelfPermission call in this class uses it.
     */
    private Context mContext;
    /**
     * Used for system requests, dialogs and the settings jump; while it is null,
     * checkAndrequestPermission reports onFailed and requestPermission only logs.
     */
    private Activity mActivity;
    private boolean isStorage = false;
    private boolean isRecord = false;
    /**
     * Caller's JSON string, handed back unchanged in PlatformCallbackHandle results; each Game*
     * call overwrites it.
     */
    private String mcustomParams;
    /**
     * Type keyword of the last Game* call, echoed back in its PlatformCallbackHandle result.
     */
    private String mPermission;
    /**
     * Callback of the flow in progress; all dialog buttons and result handlers report to it, and
     * each checkAndrequestPermission call replaces it.
     */
    private CheckLoginPermissionCallback mPermissionCallback;
    /**
     * The dialogs are kept in fields so their own button handlers can dismiss them.
     */
    private AlertDialog mSettingDialog;
    private AlertDialog mTipsDialog;
    private AlertDialog mWarningDialog;
    /**
     * Snapshot of the last checked request; the warning dialog re-requests from it and
     * basePermissioncallback rechecks it after a return from settings.
     */
    private PermissionInfo mPermissionInfo;
    private String mTips;
    private String mWarning;
    /**
     * Assigned only in the settings button handler, then read by the exit paths and
     * onActivityResult.
     */
    private String mSettingPermission;
    private String mCallbacktype;
    private String[] mPermissions;
    private boolean isNeedShowWarning = true;

    private ArrayList<PermissionInfo> mPermissionInfoList = new ArrayList<>();

    public static PermissionCheckUtils getInstance() {
        return ourInstance;
    }

    private PermissionCheckUtils() {
    }

    /**
     * Must be called before any check or request; calling it again with another activity replaces
     * both the context and the activity.
     */
    public void initPermissionUtils(Activity activity) {
        mContext = activity.getApplicationContext();
        mActivity = activity;
    }

    // ==========================================request code =============================================//
    public static final int PLATFORM_STORAGE_PERMISSION_REQUEST_CODE = 1987101401; // 存储
    /**
     * Distinct codes let onRequestPermissionsResult ignore requests that did not come from here;
     * the settings code is used only with startActivityForResult and is matched in
     * onActivityResult.
     */
    public static final int PLATFORM_RECORD_PERMISSION_REQUEST_CODE = 1987101402;     // 录音
    public static final int PLATFORM_ALL_PERMISSION_REQUEST_CODE = 1987101403;        // 全部
    public static final int PLATFORM_CAMERA_PERMISSION_REQUEST_CODE = 1987101404;     // 拍照

    public static final int PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE = 1987101405;  // 登录授权
    public static final int PLATFORM_NOTIFICATION_PERMISSION_REQUEST_CODE = 1987101301; // 通知
    public static final int PLATFORM_REQUESTPERMISSION_REQUEST_CODE = 1987101406;  // 游戏单独请求权限
    public static final int PLATFORM_SETTTING_PERMISSION_CODE = 1987101407;           // 跳转到设置页

    //============== type define==============//
    public static final String PD_STORAGE_PERMISSIONS = "storage";
    /**
     * Keywords accepted one at a time by the Game* methods and comma-separated by
     * checkAndrequestPermissionWithType.
     */
    public static final String PD_RECORD_PERMISSIONS = "record";
    public static final String PD_CAMERA_PERMISSIONS = "camera";
    public static final String PD_CALENDAR_PERMISSIONS = "calendar";
    public static final String PD_CONTACTS_PERMISSIONS = "contacts";
    public static final String PD_LOCATION_PERMISSIONS = "location";
    public static final String PD_PHONE_PERMISSIONS = "phone";
    public static final String PD_SENSORS_PERMISSIONS = "sensors";
    public static final String PD_SMS_PERMISSIONS = "sms";
    public static final String PD_NOTIFICATION_PERMISSIONS = "notification"; // 通知

    public static final String PD_NOTIFICATION_SP_NAME = "pdsdk_notication_flag";


    // ==========================================所有的权限组 =============================================//

    // 存储权限
    public static final String[] PLATFORM_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * From API 33 (TIRAMISU) storage is asked for as READ_MEDIA_IMAGES instead of
     * WRITE_EXTERNAL_STORAGE, picked by the SDK_INT checks below.
     */
    public static final String[] PLATFORM_STORAGE_PERMISSIONS_TARGET33 = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES
    };

    // 麦克风权限
    public static final String[] PLATFORM_RECORD_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    // 相机权限
    public static final String[] PLATFORM_CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };

    // 通知权限
    public static final String[] PLATFORM_NOTIFICATION_PERMISSIONS = new String[]{
            Manifest.permission.POST_NOTIFICATIONS
    };

    public static final String[] PLATFORM_ALL_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    public static final String[] PLATFORM_LOGIN_ALL_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] PLATFORM_LOGIN_ALL_PERMISSIONS__TARGET33 = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES
    };

    /*游戏请求权限的统一回调*/
    private CheckLoginPermissionCallback basePermissioncallback = new CheckLoginPermissionCallback()
    {
        // Reports with mPermission and mcustomParams from the last Game* call; the msg argument is
        // not passed on.
        @Override
        public void onSuccess(String msg)
        {
            PlatformCallbackHandle.callBackRequestPermission(Result.SUCCESS, mPermission, mcustomParams);
        }

        @Override
        public void onPermissionSettingExit(String msg, String params) {
            // The user declined to open the settings page, so the game gets FAILED.
            PlatformCallbackHandle.callBackRequestPermission(Result.FAILED, mPermission, mcustomParams);
        }

        @Override
        public void onPermissionSetting(String msg, String params) {
            // Returning from settings carries no grant result, so the stored permissions are
            // checked again; for example, after CAMERA is switched on in settings,
            // lacksPermissions returns false and SUCCESS is sent.
            if (mPermissionInfo != null && !lacksPermissions(mPermissionInfo.getPermissions())) {
                PlatformCallbackHandle.callBackRequestPermission(Result.SUCCESS, mPermission, mcustomParams);
            } else {
                PlatformCallbackHandle.callBackRequestPermission(Result.FAILED, mPermission, mcustomParams);
            }

        }

        @Override
        public void onFailed(String msg) {
            // Covers a refusal at the warning dialog and a missing activity.
            PlatformLog.e(("msg :" + msg));
            PlatformCallbackHandle.callBackRequestPermission(Result.FAILED, mPermission, mcustomParams);
        }
    };

    /**
     * Returns true at the first denied permission; with no arguments it returns false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    public boolean lacksPermission(String permission) {
        // Only PERMISSION_DENIED counts as lacking; any other result from checkSelfPermission
        // counts as held.
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * callbackcode comes back as requestCode in onRequestPermissionsResult, which handles only the
     * platform codes.
     */
    public void requestPermission(int callbackcode, String... permissions) {
        if (mActivity != null) {
            ActivityCompat.requestPermissions(mActivity, permissions, callbackcode);
        } else {
            PlatformLog.e("requestPermission activity is null");
        }
    }

    /**
     * 单独检查类型权限
     * 支持：PD_STORAGE_PERMISSIONS//SD卡读写 PD_RECORD_PERMISSIONS//录音 PD_CAMERA_PERMISSIONS//相机 PD_NOTIFICATION_PERMISSIONS//通知
     */
    public Boolean GamecheckPermissionWithType(Activity activity, String permissions, String jsonStr) {
        // Only checks and returns; it shows no dialog, sends no request and calls no callback,
        // though it still overwrites mcustomParams and mPermission.
        PlatformLog.d(String.format("game request permission[%s],cust[%s]", permissions, jsonStr));
        mcustomParams = jsonStr;
        mPermission = permissions;
        // An empty type keyword and an unknown type keyword both return false without checking
        // anything.
        if (TextUtils.isEmpty(permissions)) {
            PlatformLog.e("permissions is null");
            return false;
        }

        String permissionType = "";
        switch (permissions) {
            case PD_STORAGE_PERMISSIONS:
                permissionType = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                // For example, "storage" on an API 33 device checks READ_MEDIA_IMAGES, and on an
                // API 30 device it checks WRITE_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionType = Manifest.permission.READ_MEDIA_IMAGES;
                }
                break;
            case PD_RECORD_PERMISSIONS:
                permissionType = Manifest.permission.RECORD_AUDIO;
                break;
            case PD_CAMERA_PERMISSIONS:
                permissionType = Manifest.permission.CAMERA;
                break;
            case PD_NOTIFICATION_PERMISSIONS:
                permissionType = Manifest.permission.POST_NOTIFICATIONS;
                break;
            default:
                PlatformLog.e("未知的权限类型：" + permissions);
                return false;
        }

        // Anything not denied counts as granted, matching lacksPermission.
        boolean haspermission = (ContextCompat.checkSelfPermission(mContext, permissionType) != PackageManager.PERMISSION_DENIED);
        PlatformLog.d(String.format("check permission[%s] ，have[%b]", permissions, haspermission));
        return haspermission;
    }

    /**
     * 检查类型权限并自助授权
     * 支持：PD_STORAGE_PERMISSIONS//SD卡读写 PD_RECORD_PERMISSIONS//录音 PD_CAMERA_PERMISSIONS//相机 PD_NOTIFICATION_PERMISSIONS//通知
     */
    public Boolean GamecheckAndrequestPermissionWithType(Activity activity, String permissions,
                                                               String jsonStr) {
        // An empty or unknown type is reported twice, as FAILED through PlatformCallbackHandle and
        // as a false return. A known type loads its tips and warning text and starts the dialog
        // flow with basePermissioncallback, so the final outcome reaches the game later through
        // PlatformCallbackHandle.
        PlatformLog.d(String.format("game request permission[%s],cust[%s]", permissions, jsonStr));
        mcustomParams = jsonStr;
        mPermission = permissions;
        if (TextUtils.isEmpty(permissions)) {
            PlatformLog.e("permissions is null");
            PlatformCallbackHandle.callBackRequestPermission(Result.FAILED, permissions, jsonStr);
            return false;
        }

        // Stays empty only on the paths that return early.
        String[] permissionType = new String[]{};
        String tips = "";
        String warning = "";
        switch (permissions) {
            case PD_STORAGE_PERMISSIONS:
                permissionType = PLATFORM_STORAGE_PERMISSIONS;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionType = PLATFORM_STORAGE_PERMISSIONS_TARGET33;
                }
                // ResourcesUtil.getString yields a resource id, which is resolved here through the
                // passed activity's resources.
                tips = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_storage_tips"));
                warning = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_storage_warning"));
                break;
            case PD_RECORD_PERMISSIONS:
                permissionType = PLATFORM_RECORD_PERMISSIONS;
                tips = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_record_tips"));
                warning = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_record_warning"));
                break;
            case PD_CAMERA_PERMISSIONS:
                permissionType = PLATFORM_CAMERA_PERMISSIONS;
                tips = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_camera_tips"));
                warning = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_camera_warning"));
                break;
            case PD_NOTIFICATION_PERMISSIONS:
                permissionType = PLATFORM_NOTIFICATION_PERMISSIONS;
                tips = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_notification_tips"));
                warning = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_notification_warning"));
                break;
            default:
                PlatformLog.e("未知的权限类型：" + permissions);
                PlatformCallbackHandle.callBackRequestPermission(Result.FAILED, permissions, jsonStr);
                return false;
        }

        // True only when everything was already granted and the success callback has already run;
        // false means dialogs are now showing or the request failed.
        return checkAndrequestPermission(tips, warning, PLATFORM_REQUESTPERMISSION_REQUEST_CODE, permissionType,
                basePermissioncallback);
    }

    /**
     * 检查类型权限并自助授权
     * 支持：PD_CONTACTS_PERMISSIONS//通讯录 PD_STORAGE_PERMISSIONS//SD卡读写 PD_RECORD_PERMISSIONS//录音 PD_SENSORS_PERMISSIONS//传感器 PD_LOCATION_PERMISSIONS//位置 PD_PHONE_PERMISSIONS//电话状态 PD_CAMERA_PERMISSIONS//相机 PD_SMS_PERMISSIONS//短信 PD_CALENDAR_PERMISSIONS //日程表 PD_NOTIFICATION_PERMISSIONS//通知
     */
    public boolean checkAndrequestPermissionWithType(String tips, String warning, int callbackcode, String types, CheckLoginPermissionCallback callback) {
        // Splits types on commas without trimming, so "storage, camera" yields " camera", which
        // matches no case and is dropped. On API 30, "storage,camera" becomes
        // WRITE_EXTERNAL_STORAGE and CAMERA.
        String[] permissionType = new String[]{};
        ArrayList<String> permissionL = new ArrayList<>();
        try {
            String[] aself = types.split(",");
            for (String type : aself) {
                String permission = "";
                switch (type) {
                    case PD_STORAGE_PERMISSIONS:
                        permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            permission = Manifest.permission.READ_MEDIA_IMAGES;
                        }
                        break;
                    case PD_RECORD_PERMISSIONS:
                        permission = Manifest.permission.RECORD_AUDIO;
                        break;
                    case PD_CAMERA_PERMISSIONS:
                        permission = Manifest.permission.CAMERA;
                        break;
                    case PD_CALENDAR_PERMISSIONS:
                        permission = Manifest.permission.WRITE_CALENDAR;
                        break;
                    case PD_CONTACTS_PERMISSIONS:
                        permission = Manifest.permission.GET_ACCOUNTS;
                        break;
                    case PD_LOCATION_PERMISSIONS:
                        permission = Manifest.permission.ACCESS_FINE_LOCATION;
                        break;
                    case PD_PHONE_PERMISSIONS:
                        permission = Manifest.permission.READ_PHONE_STATE;
                        break;
                    case PD_SENSORS_PERMISSIONS:
                        permission = Manifest.permission.BODY_SENSORS;
                        break;
                    case PD_SMS_PERMISSIONS:
                        permission = Manifest.permission.SEND_SMS;
                        break;
                    case PD_NOTIFICATION_PERMISSIONS:
                        // 33以上才有
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            PlatformLog.d("api 33 以上才有这个推送权限！");
                        } else {
                            permission = Manifest.permission.POST_NOTIFICATIONS;
                        }
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(permission)) {
                    permissionL.add(permission);
                }
            }
            // When every type was unknown or skipped, success is reported and true returned
            // without any check.
            if (permissionL.size() == 0) {
                callback.onSuccess("列表为空，不用再授权");
                return true;
            }
            permissionType = permissionL.toArray(new String[permissionL.size()]);
        } catch (Exception e) {
            PlatformLog.e("转换type失败，使用默认去授权");
            return false;
        }
        return checkAndrequestPermission(tips, warning, callbackcode, permissionType, callback);
    }


    /**
     * 处理类型+提示 + 列表 + callback
     */
    public Boolean checkAndrequestPermission(String tips, String warning, int callbackcode, String[] permissions, CheckLoginPermissionCallback callback) {
        // The callback is stored first, so even the pre-M early exit reports through it.
        mPermissionCallback = callback;
        PlatformLog.d("检查权限开始 ");
        for (String permission :
                permissions) {
            PlatformLog.d("permission[ " + permission + "]");
        }

        // Below API 23 (M) permissions are granted at install time, so success is reported without
        // saving a PermissionInfo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PlatformLog.d("当前版本为 ：" + Build.VERSION.SDK_INT + " 不需要进行授权处理");
            mPermissionCallback.onSuccess("不需要进行授权处理");
            return true;
        }
        // 保存当前的状态，以便其他地方使用
        mPermissionInfo = new PermissionInfo();
        // Saved so the warning dialog, the result handler and basePermissioncallback all work on
        // this same set and request code.
        mPermissionInfo.setTips(tips);
        mPermissionInfo.setWarning(warning);
        mPermissionInfo.setCallBackCode(callbackcode);
        mPermissionInfo.setPermissions(permissions);

        boolean needRequest = false;
        // 检查权限列表，其中一个缺少，则需要申请
        for (String permission :
                permissions) {
            // The loop does not break early; its outcome equals lacksPermissions(permissions).
            if (lacksPermission(permission)) {
                needRequest = true;
            }
        }

        // The activity is checked after the permission check, so with no activity the call reports
        // onFailed even when everything is granted.
        if (mActivity != null) {
            if (needRequest) {
                // False here means the outcome is still pending and arrives through
                // onRequestPermissionsResult.
                showTipsDialog(mPermissionInfo);
                return false;
            } else {
                PlatformLog.d("权限检查全都通过,直接回调成功");
                mPermissionCallback.onSuccess("权限检查全都通过,直接回调成功");
                return true;
            }

        } else {
            PlatformLog.e("requestPermission activity is null");
            mPermissionCallback.onFailed("requestPermission activity is null");
            return false;
        }
    }

    public void showWarningDialog(final PermissionInfo permissionInfo) {
        // Shown after a denial that can still be asked again. Confirm re-requests the stored set
        // with its stored code. The cancel button and back both report onFailed.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_commit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Each confirm sends a new system request, so the warning dialog can come back
                // after every denial.
                requestPermission(permissionInfo.getCallBackCode(), permissionInfo.getPermissions());
                isNeedShowWarning = false;
                mWarningDialog.dismiss();
            }
        });
        builder.setNegativeButton(ResourcesUtil.getString("pd_sdk_permission_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mWarningDialog.dismiss();
                mPermissionCallback.onFailed("玩家拒绝了授权");
            }
        });
        // setCancelable(true) with setCanceledOnTouchOutside(false) means the back key dismisses
        // the dialog but an outside tap does not; back counts as a refusal.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mPermissionCallback.onFailed("玩家拒绝了授权");
            }
        });
        // The storage warning title is used for every type; only the message changes with the
        // request.
        builder.setTitle(ResourcesUtil.getString("pd_sdk_permission_storage_warning_title"));
        builder.setMessage(permissionInfo.getWarning());
        builder.setCancelable(true);
        mWarningDialog = builder.create();
        mWarningDialog.setCanceledOnTouchOutside(false);
        mWarningDialog.show();
    }

    /**
     * 提示，入口处
     *
     * @param permissionInfo
     */
    public void showTipsDialog(final PermissionInfo permissionInfo) {
        // Explains the request before the system prompt. It has only a confirm button, and back
        // also goes on to the request, so this dialog cannot decline.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_commit"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mTipsDialog.dismiss();
                        isNeedShowWarning = true;
                        requestPermission(permissionInfo.getCallBackCode(), permissionInfo.getPermissions());
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isNeedShowWarning = true;
                requestPermission(permissionInfo.getCallBackCode(), permissionInfo.getPermissions());
            }
        });
        // Like the warning dialog, this one uses the storage title for every type.
        builder.setTitle(ResourcesUtil.getString("pd_sdk_permission_storage_tips_title"));
        builder.setMessage(permissionInfo.getTips());
        builder.setCancelable(true);
        mTipsDialog = builder.create();
        mTipsDialog.setCanceledOnTouchOutside(false);
        mTipsDialog.show();
    }


    /**
     * 权限申请结果处理
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // 只处理 platform 的权限请求码
        if (requestCode == PLATFORM_STORAGE_PERMISSION_REQUEST_CODE
                || requestCode == PLATFORM_RECORD_PERMISSION_REQUEST_CODE
                || requestCode == PLATFORM_ALL_PERMISSION_REQUEST_CODE
                || requestCode == PLATFORM_CAMERA_PERMISSION_REQUEST_CODE
                || requestCode == PLATFORM_NOTIFICATION_PERMISSION_REQUEST_CODE
                || requestCode == PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE
                || requestCode == PLATFORM_REQUESTPERMISSION_REQUEST_CODE) {
            // Results under other request codes are only logged, so the host may forward every
            // result here; the settings code is not in the list.
            PlatformLog.d("acme sdk handle permission");
            // The per-code branches only log; every accepted code goes through the same handling
            // below.
            if (requestCode == PLATFORM_NOTIFICATION_PERMISSION_REQUEST_CODE){
                PlatformLog.d("收到通知回调");
            } else {
                switch (requestCode){
                    case PLATFORM_CAMERA_PERMISSION_REQUEST_CODE: {
                        PlatformLog.d("收到相机回调");
                        break;
                    }
                    case PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE:{
                        PlatformLog.d("收到登陆授权回调");
                        break;
                    }
                    case PLATFORM_ALL_PERMISSION_REQUEST_CODE: {
                        PlatformLog.d("开始全部授权的回调");
                        break;
                    }
                    default:{}
                }
            }

            boolean isAllPermissionGrant = true;
            boolean doWarning = true;
            for (int i = 0; i < permissions.length; i++) {
                // The non-short-circuit & evaluates every entry; any result that is not GRANTED
                // makes the flag false. Index i reads grantResults in step with permissions.
                isAllPermissionGrant = isAllPermissionGrant & grantResults[i] == PackageManager.PERMISSION_GRANTED;
                String permission = permissions[i];
                // 被拒绝且不再提示的权限，引导去设置页
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && Boolean.FALSE.equals(ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) && doWarning) {
                    showPermissionSettingDialog(permission);
                    // Clearing doWarning also suppresses the warning dialog below, so the user
                    // sees at most one follow-up dialog.
                    doWarning = false;
                }
            }

            if (isAllPermissionGrant == true) {
                PlatformLog.d("全部授权成功");
                mPermissionCallback.onSuccess("权限检查全都通过,直接回调成功");
            } else if (doWarning) {
                // Retries through mPermissionInfo, which holds the set from the last
                // checkAndrequestPermission call.
                showWarningDialog(mPermissionInfo);
            }
        } else {
            PlatformLog.d("acme sdk  don't handle permission");
        }

    }

    // ================================ 权限 设置页================================//
    private void showPermissionSettingDialog(final String permisson) {
        // The message comes from getSettingPermisTips for the denied permission. The settings
        // button opens the app-details screen, and the exit button or back reports
        // onPermissionSettingExit.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_setting"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mSettingDialog.dismiss();
                // Recorded before the jump so onActivityResult can report which permission sent
                // the user to settings.
                mSettingPermission = permisson;
                JumpToSettingApps();
            }
        });
        builder.setNegativeButton(ResourcesUtil.getString("pd_sdk_permission_Exit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mSettingDialog.dismiss();
                // If the settings button was never pressed in this process, mSettingPermission is
                // still null here; otherwise it holds the last permission sent to settings.
                PlatformLog.d("玩家没有去设置页进行设置权限:" + mSettingPermission);
                mPermissionCallback.onPermissionSettingExit("玩家没有去设置页进行设置权限", mSettingPermission);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                PlatformLog.d("玩家没有去设置页进行设置权限:" + mSettingPermission);
                mPermissionCallback.onPermissionSettingExit("玩家没有去设置页进行设置权限", mSettingPermission);
            }
        });
        builder.setTitle(ResourcesUtil.getString("pd_sdk_permission_setting_title"));
        builder.setMessage(getSettingPermisTips(permisson));
        builder.setCancelable(true);
        mSettingDialog = builder.create();
        mSettingDialog.setCanceledOnTouchOutside(false);
        mSettingDialog.show();
    }


    /**
     * 获取提示信息
     */
    private int getSettingPermisTips(String keyName) {
        // Maps a permission string to a string resource id; permissions not listed, such as
        // READ_MEDIA_IMAGES or ACCESS_FINE_LOCATION, fall to the default tips.
        int idReturn;
        switch (keyName) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                idReturn = ResourcesUtil.getString("pd_sdk_permission_setting_storage_tips");
                break;
            case Manifest.permission.RECORD_AUDIO:
                idReturn = ResourcesUtil.getString("pd_sdk_permission_setting_record_tips");
                break;
            case Manifest.permission.CAMERA:
                idReturn = ResourcesUtil.getString("pd_sdk_permission_setting_camera_tips");
                break;
            case Manifest.permission.WRITE_CALENDAR:
                idReturn = ResourcesUtil.getString("pd_sdk_permission_setting_calendar_tips");
                break;
            case Manifest.permission.GET_ACCOUNTS:
                idReturn = ResourcesUtil.getString("pd_sdk_permission_setting_contacts_tips");
                break;
            case Manifest.permission.READ_PHONE_STATE:
                idReturn = ResourcesUtil.getString("pd_sdk_permission_setting_phone_tips");
                break;
            case Manifest.permission.BODY_SENSORS:
                idReturn = ResourcesUtil.getString("pd_sdk_permission_setting_sensors_tips");
                break;
            case Manifest.permission.SEND_SMS:
                idReturn = ResourcesUtil.getString("pd_sdk_permission_setting_sms_tips");
                break;
            case Manifest.permission.POST_NOTIFICATIONS:
                // Notifications reuse the tips text from the request flow rather than a setting_
                // specific string.
                idReturn = ResourcesUtil.getString("pd_sdk_permission_notification_tips");
                break;
            default:
                idReturn = ResourcesUtil.getString("pd_sdk_permission_setting_default_tips");
                break;
        }
        return idReturn;
    }

    /**
     * 跳转到权限设置页
     */
    private void JumpToSettingApps() {
        // Opens the system app-details screen for this package, where the user can change
        // permissions by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
        intent.setData(uri);
        // Started for a result, so the host activity must forward onActivityResult for the flow to
        // finish.
        mActivity.startActivityForResult(intent, PLATFORM_SETTTING_PERMISSION_CODE);
    }

    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        // 从设置页回来，通知回调
        if (requestCode == PLATFORM_SETTTING_PERMISSION_CODE) {
            PlatformLog.d("从设置页回调到游戏了:" + mSettingPermission);
            mPermissionCallback.onPermissionSetting("从设置页回调到游戏了", mSettingPermission);
        }
    }

    /**
     * onSuccess means everything is held or nothing needed asking. onPermissionSetting means the
     * user is back from settings with no verdict. onPermissionSettingExit means the user declined
     * settings. onFailed covers a refused warning dialog or a missing activity.
     */
    public interface CheckLoginPermissionCallback {
        void onSuccess(String msg);

        void onPermissionSetting(String msg, String permission);
        // 没有去设置页
        void onPermissionSettingExit(String msg, String permission);

        void onFailed(String msg);
    }

    /**
     * Inner (non-static) holder for one request's tips, warning, request code and permission
     * array.
     */
    public class PermissionInfo {
        private int callBackCode;

        private String[] permissions;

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

        private String tips;

        private String warning;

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

    // 按系统版本返回存储权限
    public String[] getStoragePermissionByTargetVersion() {
        // Same API 33 switch as the type mapping, for callers that need the storage array
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PlatformLog.d("getStoragePermissionByTargetVersion()-33");
            return PLATFORM_STORAGE_PERMISSIONS_TARGET33;
        }
        PlatformLog.d("getStoragePermissionByTargetVersion()-33 下");
        return PLATFORM_STORAGE_PERMISSIONS;
    }
}
