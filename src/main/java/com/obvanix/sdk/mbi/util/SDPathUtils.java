/*
 * Reports whether external storage is mounted by comparing the platform storage state with
 * MEDIA_MOUNTED.
 */
package com.obvanix.sdk.mbi.util;

import android.os.Environment;

public class SDPathUtils {

    /**
     * SD卡是否已挂载可用
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
