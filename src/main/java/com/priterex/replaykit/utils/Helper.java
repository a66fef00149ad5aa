/*
 * Static, stateless helpers for a screen-recording library: working out where recordings are
 * stored, reading display size, density and orientation, checking and requesting runtime
 * permissions, copying and deleting files, keeping the media store in step, and sharing a finished
 * video. Each method takes what it needs as arguments, usually a Context, and keeps no state
 * between calls. The recordings folder name is built from getApplicationName, which goes through
 * getApplicationInfo. Sharing builds its content URI with getFileProviderAuthoityName.
 * Single-permission requests are wrapped in a list and handed to PermissionRequestFragment.
 */
package com.priterex.replaykit.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.priterex.replaykit.interfaces.IPermissionRequestCallback;
import com.priterex.replaykit.internal.PermissionRequestFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Helper {

    public static PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }

    /**
     * Broadcasts a scan request so the media scanner indexes the file and gallery apps can list
     * it.
     */
    public static void scanMedia(Context context, String filePath) {
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(scanFileIntent);
    }

    /**
     * With external support, the folder is named after the app label at the root of shared
     * storage; otherwise it is a ReplayKit folder inside app-private storage. The result has no
     * trailing slash.
     */
    public static String getRecordingsFolder(Context context, boolean externalStorageSupport) {
        String recordingPath = "";

        if(externalStorageSupport) {
            recordingPath = Environment.getExternalStorageDirectory() + "/" + getApplicationName(context);
        } else {
            recordingPath =  context.getFilesDir() + "/ReplayKit";
        }

        return recordingPath;
    }

    /**
     * getRealSize counts the full physical panel, including areas under system bars, unlike the
     * getSize call in getOrientation.
     */
    public static Point getRawScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    public static int getDensityDpi(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;
        return densityDpi;
    }

    public static boolean isLandscape(Context context) {
        return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Compares the app's usable width and height, so a square area counts as portrait. For
     * example, 2340x1080 gives landscape and 1080x2340 gives portrait.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public static int getOrientation(Context context) {
        int orientation;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if (size.x > size.y) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        return orientation;
    }

    /**
     * Below Android M, permissions are granted at install time, so the method returns true without
     * checking. It also returns true when context or permissions is null. For ["CAMERA",
     * "RECORD_AUDIO"] with audio denied, the loop stops at the second entry and returns false.
     */
    public static boolean hasPermissions(final Context context, final String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String perm : permissions) {
                if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Creates every missing parent directory of the given file path, so a file can then be written
     * there.
     */
    public static void makePathValid(String path) {
        File file = new File(path);
        File parentFile = file.getParentFile();
        parentFile.mkdirs();
    }

    public static String getPackageName(Context context){
        return context.getPackageName();
    }

    /**
     * FileProvider.getUriForFile in shareVideo needs this authority to match a provider declared
     * for the app.
     */
    public static String getFileProviderAuthoityName(Context context) {
        return getPackageName(context) + ".replaykit.fileprovider";
    }

    /**
     * Looks up the app's own package; on NameNotFoundException it logs and returns null.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = context.getPackageManager();
        
        try {
            applicationInfo = packageManager.getApplicationInfo(getPackageName(context), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(Helper.class.getSimpleName(), "Package name not found!");
        }

        return applicationInfo;
    }

     public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = getApplicationInfo(context);
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }

    /**
     * Deletes only the folder's direct children and then the folder itself. A nested subfolder is
     * removed only if it is already empty; otherwise its delete fails and so does the final one.
     */
    public static void deleteFolder(String filePath) {
        File folderToDelete = new File(filePath);
        if(folderToDelete.isDirectory()) {
            String[] children = folderToDelete.list();
            for (int i = 0; i < children.length; i++) {
                new File(folderToDelete, children[i]).delete();
            }         
        }
        folderToDelete.delete();
    }


    /**
     * Removes the file's row from the external media store by its DATA path so galleries stop
     * listing it.
     */
    public static void deleteFileFromMediaStore(Context context, File file) {
        final ContentResolver resolver = context.getContentResolver();
        String canonicalPath;
        try {
            // A path with symlinks or ".." may be stored in either form, so the canonical path is
            // tried first.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{canonicalPath});
        // Falls back to the absolute path only when nothing was deleted and the two forms differ.
        // If canonicalisation failed, both are equal and the retry is skipped.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    public static void requestPermission(final Context context, final String permission, final String rationale, final IPermissionRequestCallback callback) {
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(permission);
        requestPermissions(context, permissions, rationale, callback);
    } 

    public static void copyFile(File source, File destination) {
        try {
            // createNewFile returns false for an existing file, but the FileOutputStream below
            // truncates it anyway.
            destination.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(source);
            FileOutputStream fileOutputStream = new FileOutputStream(destination);
            int length;  
            byte[] buffer = new byte[1024];
      
            // read returns -1 at end of stream, which ends the loop. Bytes go out in chunks of up
            // to 1024.
            while ((length = fileInputStream.read(buffer)) > 0) {
              fileOutputStream.write(buffer, 0, length);
            }

             // Close the streams  
             fileInputStream.close();
             fileOutputStream.close();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void requestPermissions(Context context, final ArrayList<String> permissions, final String rationale, final IPermissionRequestCallback callback) {
        PermissionRequestFragment.requestPermissions(context, permissions, callback);
    }

    /**
     * An empty result array counts as not granted. [GRANTED, DENIED] returns false at the second
     * entry.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if(grantResults.length < 1) {
            return false;
        }

        for(int result : grantResults) {
            if(result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void shareVideo(final Context context, String filePath, String text, String subject){
        final File videoFile = new File(filePath);

        // A missing file makes the call do nothing, with no error reported.
        if(videoFile.exists()){
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");

            if(text != null){
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            }

            if(subject != null) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            Uri videoURI = FileProvider.getUriForFile(context, Helper.getFileProviderAuthoityName(context), videoFile);
            // These flags let the receiving app open the content URI without holding storage
            // permission itself.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            // The context must be an Activity, because the chooser is started from it; any other
            // Context throws ClassCastException.
            final Activity activity = (Activity) context;

            // Posting to the UI thread lets callers share from a background thread, such as after
            // encoding ends.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
            });
        }
    }
}
