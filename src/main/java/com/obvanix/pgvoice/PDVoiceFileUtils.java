/*
 * Builds and manages voice recording file paths under the app's internal files directory. A
 * "PGVoice" folder holds uploads and the recording, and "PGVoice/download" inside it holds
 * downloads. The folder getters create their folder on first use and return its path; the
 * file-path getters append a name to that folder and return an empty string when the folder cannot
 * be had. The rename helpers keep a file in its folder, and deleteFile removes a file or a whole
 * tree.
 */
package com.obvanix.pgvoice;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.io.File;

public class PDVoiceFileUtils {

    public static String DOWNLOAD_FILEPATH = "download";

    public static String getMemoryFilesPath(Context context) {
        if ( context == null){
            Log.e("PDVoice File", "context is null");
            // Callers concatenate onto this, so with a null context the voice folder path becomes
            // "/PGVoice".
            return "";
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getSDcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isSDCardAvailable() {
        String status = Environment.getExternalStorageState();
        // Only the fully mounted state counts; read-only media returns false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static boolean isExistDir(String dirPath) {
        File f = new File(dirPath);
        if (!f.exists()) {
            return false;
        }
        // An existing plain file at the path also yields false.
        return f.isDirectory();
    }

    public static String getVoiceDir(Activity activity) {
        String sPath = getMemoryFilesPath(activity) + File.separator + "PGVoice";
        if (isExistDir(sPath)) {
            return sPath;
        } else {
            File appDir = new File(sPath);
            if (appDir.mkdirs()) {
                return sPath;
            }
        }
        // Returns null here, unlike getDownLoadPath, which returns an empty string; the file-path
        // getters check for both.
        return null;
    }

    public static String getUploadFilepath(Activity activity,String filename) {
        String path = getVoiceDir(activity);
        if ( path!= null && path.length() > 0){
            return path + File.separatorChar + filename;
        }
        return "";
    }

    public static String getRecordPath(Activity activity) {
        String path = getVoiceDir(activity);
        if ( path!= null && path.length() > 0){
            // For example, a files dir of /data/x/files gives
            // /data/x/files/PGVoice/pdRecording.dat.
            return path + File.separatorChar + "pdRecording.dat";
        }
        return "";
    }

    public static String getDownFilePath(Activity activity,String filename) {
        String str = getDownLoadPath(activity);
        if (str!= null && str.length() > 0){
            return str + File.separatorChar + filename;
        }
        return "";
    }


    public static String getDownLoadPath(Activity activity) {
        String sPath = getMemoryFilesPath(activity) + File.separator + "PGVoice"+ File.separator +DOWNLOAD_FILEPATH;
        if (isExistDir(sPath)) {
            return sPath;
        } else {
            File appDir = new File(sPath);
            if (appDir.mkdirs()) {
                return sPath;
            }
        }
        return "";
    }

    static public Boolean changeFileName(String oldPath,String newName){
        if (oldPath == null || newName == null ){
            return false;
        }
        File oldfile = new File(oldPath);
        if (!oldfile.exists()){
            return false;
        }
        String filename=oldfile.getName();
        String filefolder = oldfile.getParent();
        // For example, oldPath /a/b/x.dat with newName y.dat gives /a/b/y.dat.
        String newPath = filefolder+"/"+newName;
        File newfile = new File(newPath);
        // Registers the target for deletion when the VM exits, then returns the rename result as
        // is.
        newfile.deleteOnExit();
        return oldfile.renameTo(newfile);
    }

    /**
     获取新的文件路径
     */
    static public String getChangeFilePath(String oldPath , String newName){
        if (oldPath == null || newName == null ){
            return null;
        }
        File oldfile = new File(oldPath);
        String filename=oldfile.getName();
        String filefolder = oldfile.getParent();
        String newPath = filefolder+"/"+newName;
        return newPath;
    }


    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            deleteFile(file);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
    }

    private static void deleteFile(File file) {
        // Children are removed depth first so each folder is empty when its own delete runs;
        // delete results are not checked.
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int index = 0; index < files.length; index++) {
                deleteFile(files[index]);
            }
            file.delete();
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

}
