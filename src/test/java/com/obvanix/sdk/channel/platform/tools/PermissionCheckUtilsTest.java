package com.obvanix.sdk.channel.platform.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** J19 (and the init/login permission step): a type is asked for after the tips dialog, then granted or denied. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckUtilsTest {

    private final List<String> results = new ArrayList<>();

    private final PermissionCheckUtils.CheckLoginPermissionCallback callback = new PermissionCheckUtils.CheckLoginPermissionCallback() {
        public void onSuccess(String msg) { results.add("success"); }
        public void onPermissionSetting(String msg, String permission) { results.add("setting"); }
        public void onPermissionSettingExit(String msg, String permission) { results.add("settingExit"); }
        public void onFailed(String msg) { results.add("failed"); }
    };

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void grantsAndDeniesAType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourcesUtil.init(activity);
        PermissionCheckUtils utils = PermissionCheckUtils.getInstance();
        utils.initPermissionUtils(activity);
        int code = PermissionCheckUtils.PLATFORM_CAMERA_PERMISSION_REQUEST_CODE;
        String[] camera = {Manifest.permission.CAMERA};

        // missing: the tips dialog, then Android is asked
        assertFalse(utils.checkAndrequestPermissionWithType("tips", "warning", code, "camera", callback));
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(camera, request.requestedPermissions);

        // denied once: the warning dialog; Cancel fails the request
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        utils.onRequestPermissionsResult(code, camera, new int[]{PackageManager.PERMISSION_DENIED});
        click(DialogInterface.BUTTON_NEGATIVE);
        // denied for good: the settings dialog; Exit ends the request
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        utils.onRequestPermissionsResult(code, camera, new int[]{PackageManager.PERMISSION_DENIED});
        click(DialogInterface.BUTTON_NEGATIVE);
        // granted
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        utils.onRequestPermissionsResult(code, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // already held: success at once, no dialog
        assertTrue(utils.checkAndrequestPermissionWithType("tips", "warning", code, "camera", callback));

        assertEquals(List.of("failed", "settingExit", "success", "success"), results);
    }
}
