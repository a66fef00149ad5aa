/*
 * Renders a guest account id and recovery code onto a drawable through Code and writes the result
 * as a JPEG under the app's external files folder. It then inserts the image into the system
 * gallery and asks the media scanner to index it. Every failure is logged and swallowed, so
 * callers get no result.
 */
package com.obvanix.utils.PDUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把游客帐号和找回码保存成图片, 放入相册
 */
public class PDGuestImageUtils {

    public static void onSaveGuestInfoToImage(Activity activity, String id, String recode) {
        try {
            Bitmap baseBitmap = ResourcesUtil.GetBitmapByName(activity, ResourcesUtil.getDrawable("pd_sdk_save_image"));
            // Returns quietly when the drawable cannot be found or decoded.
            if (baseBitmap == null) {
                return;
            }
            String gameName = activity.getString(ResourcesUtil.getString("app_name"));
            if (TextUtils.isEmpty(gameName)) {
                gameName = activity.getString(ResourcesUtil.getString("pd_sdk_obvanix_game"));
            }
            Bitmap bitmap = new Code().createBitmap(id, baseBitmap, recode, gameName);
            // createBitmap drew onto a copy, so the base image is no longer needed and is recycled
            // here.
            baseBitmap.recycle();
            File dir = activity.getExternalFilesDir("pd_cache");
            // getExternalFilesDir yields null when external storage is unavailable, and in that
            // case nothing is saved.
            if (dir == null) {
                return;
            }
            dir.mkdirs();
            // The millisecond timestamp gives each saved image its own name.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(dir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // The stream is closed before the gallery insert so that the file is complete when it
            // is read.
            fos.close();
            // 插入系统图库并通知更新
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), fileName, null);
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            PDLog.e(e);
        }
    }
}
