/*
 * Shared helper that shows at most one non-cancelable progress dialog at a time.
 */
package com.obvanix.utils.ProgressUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 模态加载提示
 */
public class PDProgressHelper {

    private static PDProgressHelper mInstance;
    private ProgressDialog mDialog;

    public static synchronized PDProgressHelper getInstance() {
        if (mInstance == null) {
            mInstance = new PDProgressHelper();
        }
        return mInstance;
    }

    public void showHud(Context context, String msg) {
        // Any earlier dialog is closed first, so repeated calls never stack dialogs.
        hideHud();
        // No dialog is created for an Activity that is already finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(msg);
        // The back key cannot dismiss the dialog, so every showHud needs a matching hideHud.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public void hideHud() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            // 所在页面已关闭
        }
        // The reference is dropped even if dismiss failed.
        mDialog = null;
    }
}
