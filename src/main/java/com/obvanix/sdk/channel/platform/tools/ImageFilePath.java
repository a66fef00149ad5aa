/*
 * Lets the user pick an image through the system chooser and reports its local path, and saves an
 * image file into the device gallery. ShowFileChoose stores the request code and size limit in
 * static fields. onActivityResult then matches the code, copies a content uri to the cache with
 * getPath, optionally downscales it with scaleImage and reports through callBackImagePath.
 * checkStoragePermissionAndSave asks for storage permission below Android 10, then
 * saveToPhotoLibrary inserts the file into MediaStore and reports through
 * callBackDoSaveImageToPhotoLibrary. Only one pick can be pending at a time, because each
 * ShowFileChoose call overwrites both static fields.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * 图片选择 (getImagePath) 与保存到相册 (doSaveImageToPhotoLibrary)
 */
public class ImageFilePath {

    /**
     * Request code of the pending pick, or -1 for none; it is reset to -1 once a result is
     * handled, so a second delivery with the same code is ignored.
     */
    private static int mRequestCode = -1;
    /**
     * Longest-side pixel limit read later by scaleImage; 0 or less leaves images unscaled.
     */
    private static int mImgMaxSize = 0;

    /**
     * @return uri 对应的本地文件路径; content 类型的 uri 先复制到缓存目录
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already names a local path, so no copy is made.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            // Any other scheme, such as content, is read through the resolver and copied, since
            // its data may have no path the caller can open directly.
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // Each copy is named from the current time in milliseconds and placed in the app cache
            // directory.
            File file = new File(context.getCacheDir(), "pd_image_" + System.currentTimeMillis());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return null;
    }

    /**
     * 打开系统图片选择
     *
     * @param imgMaxSize 图片最长边的像素上限, 超出时缩小; 0 为不限制
     */
    public static void ShowFileChoose(Activity activity, int requestCode, int imgMaxSize) {
        mRequestCode = requestCode;
        mImgMaxSize = imgMaxSize;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results carrying other request codes belong to other callers and are left alone.
        if (requestCode != mRequestCode) {
            return;
        }
        mRequestCode = -1;
        String path = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // scaleImage passes a null path straight through, so a failed copy also ends as
            // FAILED.
            path = scaleImage(activity, getPath(activity, data.getData()));
        }
        if (path == null) {
            // Failure reports an empty string as the path rather than null.
            PlatformCallbackHandle.callBackImagePath(Result.FAILED, "");
        } else {
            PlatformCallbackHandle.callBackImagePath(Result.SUCCESS, path);
        }
    }

    private static String scaleImage(Context context, String path) {
        // A null path or a limit of 0 or less returns the input unchanged, without decoding the
        // file.
        if (path == null || mImgMaxSize <= 0) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A file that cannot be decoded as a bitmap counts as a failure, not as an image that
        // needs no scaling.
        if (bitmap == null) {
            return null;
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= mImgMaxSize) {
            return path;
        }
        // Both sides use one factor, so the aspect ratio is kept: limit 1000 on a 4000x3000 image
        // gives 0.25 and a 1000x750 result.
        float scale = (float) mImgMaxSize / max;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        File file = new File(context.getCacheDir(), "pd_image_scaled_" + System.currentTimeMillis() + ".png");
        try {
            OutputStream out = new FileOutputStream(file);
            // PNG is lossless and ignores the quality argument, so the scaled copy keeps any
            // transparency.
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return null;
    }

    /**
     * 检查存储权限 (Android 10 以下需要) 后把图片文件保存到相册
     */
    public static void checkStoragePermissionAndSave(final Activity activity, final String file) {
        // From Android 10 on, the MediaStore insert path needs no storage permission, so no
        // request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToPhotoLibrary(activity, file);
            return;
        }
        // ResourcesUtil.init must have run before this, since both prompt strings are looked up by
        // name.
        String tips = activity.getString(ResourcesUtil.getString("pd_sdk_permission_storage_tips"));
        String warning = activity.getString(ResourcesUtil.getString("pd_sdk_permission_storage_warning"));
        PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(tips, warning,
                PermissionCheckUtils.PLATFORM_STORAGE_PERMISSION_REQUEST_CODE, PermissionCheckUtils.PD_STORAGE_PERMISSIONS,
                new PermissionCheckUtils.CheckLoginPermissionCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        saveToPhotoLibrary(activity, file);
                    }

                    // Every outcome other than onSuccess reports FAILED without saving anything.
                    @Override
                    public void onPermissionSetting(String msg, String permission) {
                        PlatformCallbackHandle.callBackDoSaveImageToPhotoLibrary(Result.FAILED);
                    }

                    @Override
                    public void onPermissionSettingExit(String msg, String permission) {
                        PlatformCallbackHandle.callBackDoSaveImageToPhotoLibrary(Result.FAILED);
                    }

                    @Override
                    public void onFailed(String msg) {
                        PlatformCallbackHandle.callBackDoSaveImageToPhotoLibrary(Result.FAILED);
                    }
                });
    }

    private static void saveToPhotoLibrary(Activity activity, String file) {
        String url = null;
        try {
            // Mirrors the version check in the caller: Android 10 and later copy the bytes through
            // copyToPhotoLibrary, while older versions use the legacy MediaStore insertImage call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                url = copyToPhotoLibrary(activity, new File(file));
            } else {
                url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), file, new File(file).getName(), null);
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        PlatformLog.d("doSaveImageToPhotoLibrary url:" + url);
        // Any exception leaves url null, so success means a MediaStore uri string was obtained.
        PlatformCallbackHandle.callBackDoSaveImageToPhotoLibrary(url == null ? Result.FAILED : Result.SUCCESS);
    }

    /**
     * Android 10 以上: 图片文件按原格式复制到相册 (Pictures)
     */
    private static String copyToPhotoLibrary(Activity activity, File image) throws Exception {
        InputStream in = new FileInputStream(image);
        try {
            // The MIME type is guessed from the file extension; an unknown extension falls back to
            // image/jpeg.
            String mimeType = URLConnection.guessContentTypeFromName(image.getName());
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, image.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType == null ? "image/jpeg" : mimeType);
            // RELATIVE_PATH puts the entry under the shared Pictures directory; this column is
            // only available from Android 10, which matches the caller's check.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = activity.getContentResolver().openOutputStream(uri);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            // The returned uri string is what saveToPhotoLibrary treats as success.
            return uri.toString();
        } finally {
            // The finally closes the input even when the copy throws, and the exception still
            // propagates to saveToPhotoLibrary.
            in.close();
        }
    }
}
