/*
 * Holds MBI constants. SDK_VER is a mutable version string. DIR holds the log and device-id cache
 * paths, built once from external storage and the app's files directory. TARGETURL reads the
 * upload URL from properties on each call.
 */
package com.obvanix.sdk.mbi.constant;

import android.content.Context;
import android.os.Environment;

import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.SDPathUtils;

public class MBIConstant {

    /**
     * MBI版本, 由MBIServiceManager.setSdkVersion设置
     */
    public static String SDK_VER = "";

    /**
     * 日志与deviceId缓存目录; 取不到SD卡或应用目录时为空
     */
    public static class DIR {

        public static final String SDCARD_DIR = SDPathUtils.isAvailable()
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";

        /**
         * DIR's fields are set when DIR is first used, so MBIServiceManager's context must exist
         * by then. A null context gives "" here, and the paths below become, for example,
         * "/cmbi/gamelog".
         */
        public static final String MEMORY_DIR = getMemoryDir();

        public static final String SDCARD_CMBI_GAME_LOG_DIR = SDCARD_DIR + "/cmbi/gamelog";

        public static final String MEMORY_CMBI_GAME_LOG_DIR = MEMORY_DIR + "/cmbi/gamelog";

        public static final String SDCARD_CMBI_MBICACHE_DEVICEID_DIR = SDCARD_DIR + "/cmbi/mbicache/deviceid";

        public static final String MEMORY_CMBI_MBICACHE_DEVICEID_DIR = MEMORY_DIR + "/cmbi/mbicache/deviceid";

        private static String getMemoryDir() {
            Context context = MBIServiceManager.getContext();
            return context == null ? "" : context.getFilesDir().getAbsolutePath();
        }
    }

    /**
     * 上传地址: common.properties的pd_mbi_upload_url
     */
    public static class TARGETURL {

        public static String getHttpUploadDomain() {
            // Not cached: reads common.properties through the current context on every call.
            return PropertiesUtil.getString(MBIServiceManager.getContext(), "common.properties", "pd_mbi_upload_url");
        }
    }
}
