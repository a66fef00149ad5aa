/*
 * Opens the QR scanner only once camera permission is held. callQrcodeReader checks the permission
 * and, if it is present, starts QrcodeLoginCaptureActivity with the caller's callback. Otherwise
 * it asks PermissionCheckUtils to request the permission with localized tip and warning texts,
 * then reacts to the outcome. A grant re-enters callQrcodeReader, while each refusal path reports
 * its own negative code through onFailed.
 */
package com.obvanix.plugin.qrcode;

import android.app.Activity;

import com.obvanix.plugin.qrcode.ui.QrcodeLoginCaptureActivity;
import com.obvanix.sdk.channel.platform.interfaces.QrcodeCallback;
import com.obvanix.sdk.channel.platform.tools.PermissionCheckUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

public class QrcodeAccessImpl {

    public static void callQrcodeReader(final Activity activity, final QrcodeCallback qrcodeReaderCallback) {
        // lacksPermissions answers true when a camera permission is missing, hence the negated
        // test below.
        boolean perlack = PermissionCheckUtils.getInstance().lacksPermissions(PermissionCheckUtils.PLATFORM_CAMERA_PERMISSIONS);
        if (!perlack) {
            // A null callback is passed through unchanged; the capture activity then finishes
            // itself in onCreate.
            QrcodeLoginCaptureActivity.CreateCapture(activity,qrcodeReaderCallback);
        } else {
            // Both texts are resolved by resource name through ResourcesUtil before the request is
            // made.
            String tip = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_camera_tips"));
            String warn = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_camera_warning"));
            PermissionCheckUtils.getInstance().checkAndrequestPermission(tip, warn, 1987101404,
                    PermissionCheckUtils.PLATFORM_CAMERA_PERMISSIONS,
                    new PermissionCheckUtils.CheckLoginPermissionCallback() {

                        @Override
                        public void onSuccess(String msg) {
                            PlatformLog.d("扫码 onSuccess : " + msg);
                            // Re-entering instead of launching directly repeats the permission
                            // check. If a permission is still missing, another request follows
                            // rather than a camera start.
                            callQrcodeReader(activity, qrcodeReaderCallback);
                        }

                        @Override
                        public void onFailed(String msg) {
                            PlatformLog.d("扫码 onFailed : " + msg);
                            // The codes -1, -2 and -3 separate a plain refusal, a return from the
                            // permission settings page, and not going to that page. They are
                            // distinct from the 0–4 result codes in Contants.
                            if(qrcodeReaderCallback != null) {
                                qrcodeReaderCallback.onFailed("授权失败", -1);
                            }
                        }

                        @Override
                        public void onPermissionSetting(String msg, String permission) {
                            if(qrcodeReaderCallback != null) {
                                qrcodeReaderCallback.onFailed("授权失败,从授权页回到游戏", -2);
                            }
                        }

                        @Override
                        public void onPermissionSettingExit(String msg, String permission) {
                            if(qrcodeReaderCallback != null) {
                                qrcodeReaderCallback.onFailed("没有前往授权页", -3);
                            }
                        }
                    });

        }
    }
}
