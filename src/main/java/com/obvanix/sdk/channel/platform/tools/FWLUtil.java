/*
 * Computes identity values of the installed app and keeps the gateway HTTP key in static state.
 * initManger must run first to capture the application context; without it getApkMetaInfMd5
 * returns empty. startNativeThread then computes the META-INF digest in the background and caches
 * it for later callers such as getActivityInfo. getHttpKey stores the joined key that getFile
 * mixes into its MD5 values, and isKeySet reports whether that has happened.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 应用完整性信息 (签名、META-INF 摘要) 与网关下发的 HTTP key
 * <p>
 * 全部由应用自身的安装包计算, 不依赖 native 库。
 */
public class FWLUtil {

    private static Context mContext;
    /**
     * volatile, so a digest cached by the background thread is seen by other threads; two threads
     * may both compute it, and each gets the same result for the same package.
     */
    private static volatile String mApkMetaInfMd5;
    /**
     * Null until getHttpKey runs; isKeySet and getFile test for that.
     */
    private static String mHttpKey;
    private static char mKeyMode;

    public static void initManger(Activity activity) {
        // Keeps the application context rather than the activity, so the static field does not
        // hold the activity alive.
        mContext = activity.getApplicationContext();
    }

    /**
     * 在后台线程计算安装包 META-INF 摘要
     */
    public static void startNativeThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getApkMetaInfMd5();
            }
        }).start();
    }

    /**
     * @return 应用签名证书的 hashCode, 取不到时为 0
     */
    public static int getCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first signature is used; missing package info or an empty signature
                // list falls through to 0.
                return signatures[0].hashCode();
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return 0;
    }

    /**
     * @return 安装包 META-INF 下各文件 (按名称排序的 名称:CRC) 的 MD5, 取不到时为 ""
     */
    public static String getApkMetaInfMd5() {
        if (mApkMetaInfMd5 != null) {
            return mApkMetaInfMd5;
        }
        // Without a context the empty result is not cached, so a later call after initManger can
        // still succeed.
        if (mContext == null) {
            return "";
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(mContext.getPackageCodePath());
            List<String> items = new ArrayList<>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Only entries under META-INF/ count, each written as name:crc. For example, A.MF
                // and B.SF become "META-INF/A.MF:crc;META-INF/B.SF:crc;" after sorting, so the
                // digest does not depend on the order of entries in the zip.
                if (entry.getName().startsWith("META-INF/")) {
                    items.add(entry.getName() + ":" + entry.getCrc());
                }
            }
            Collections.sort(items);
            StringBuilder sb = new StringBuilder();
            for (String item : items) {
                sb.append(item).append(';');
            }
            mApkMetaInfMd5 = SignUtils.stringToMD5(sb.toString());
        } catch (Exception e) {
            PlatformLog.e("getApkMetaInfMd5 error: " + e.getMessage());
            // A read failure returns empty without caching, so the next call tries again.
            return "";
        } finally {
            try {
                if (zipFile != null)
                    zipFile.close();
            } catch (Exception e) {
            }
        }
        return mApkMetaInfMd5;
    }

    /**
     * @param value oid/token 的前 15 位 (没有时为 "0")
     * @return value 与 HTTP key 的 MD5 (游戏信息校验值)
     */
    public static String getFile(String value) {
        try {
            // A key not yet set counts as empty, so the result is then just the MD5 of value.
            return SignUtils.stringToMD5(value + (mHttpKey == null ? "" : mHttpKey));
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return "";
    }

    /**
     * 获取activity模块信息 (MBI gabriel 日志, mbi SystemUtils 反射调用)
     *
     * @param userid 玩家 id
     * @return 安装包 META-INF 摘要, 取不到时为 ""
     */
    public static String getActivityInfo(String userid) {
        // The userid argument does not affect the result.
        return getApkMetaInfMd5();
    }

    public static boolean isKeySet() {
        return mHttpKey != null;
    }

    /**
     * 保存网关下发的 HTTP key (四段 key 按字段名顺序拼接), mode 为应答 code 的首位数字
     */
    public static void getHttpKey(String key1, String key2, String key3, String key4, char mode) {
        // The parts are joined in argument order with no separator; by string concatenation a null
        // part becomes the text null.
        mHttpKey = key1 + key2 + key3 + key4;
        mKeyMode = mode;
        PlatformLog.d("http key set, mode " + mKeyMode);
    }
}
