/*
 * Gathers device and app facts: version, model, screen size, a root check, installed non-system
 * packages, CPU and memory load read from /proc, and MAC, serial, Android ID and advertising ID.
 * The central path is getDeviceId. It checks the SharedPreferences file pd_deviceID, then an
 * external-storage file, then two legacy cache files, and generates a new ID from serial and
 * Android ID only when all of them are empty. setDeviceIdToSystemSetting stores the result in
 * preferences and mirrors it to external storage, and getDeviceIdFromSystemSetting reads that copy
 * back if preferences are empty. Advertising-ID lookups return a cached value at once and fill the
 * cache in the background.
 */
package com.obvanix.sdk.mbi.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obvanix.sdk.mbi.callback.GoogleIdCallBack;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.utils.SystemUtils.SDCardUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SystemUtils {

    /**
     * Shared logger instance; most failure paths here log through it or print a stack trace, then
     * return a fallback value instead of throwing.
     */
    private static MBILog log = MBILog.getInstance();
    /**
     * With SP_KEY_NAME, names the SharedPreferences file and key that the device-ID methods below
     * read and write.
     */
    private static final String SP_FILE_NAME = "pd_deviceID";
    /**
     * These are control characters with code points 1 and 2, not the digits; getDeviceIdSB joins
     * its parts with SEPARATOR and strips every BASE_SEPARATOR from the result.
     */
    private static final char BASE_SEPARATOR = 1;
    private static final char SEPARATOR = 2;
    private final static String KEY = "cymgdeviceid";
    private static final String SP_KEY_NAME = "deviceID";

    /**
     * Returns the calling package's versionName, or an empty string when context is null, the name
     * is missing or empty, or the lookup throws.
     */
    public static String getAppVersionName(Context context) {
        if (context == null) {
            log.e("context is null");
            return "";
        }
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            log.e(e);
        }
        return versionName;
    }

    /**
     * Falls back to the literal "NAN" when the build model is null; getProduct, by contrast,
     * returns the manufacturer unchanged.
     */
    public static String getModel() {
        return Build.MODEL == null ? "NAN" : Build.MODEL;
    }

    public static String getProduct() {
        return Build.MANUFACTURER;
    }

    /**
     * 系统版本
     *
     * @return
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Region code of the JVM default locale, such as "US" for en-US; empty when the locale has no
     * region or the lookup throws.
     */
    public static String getSystemCountry() {
        String strCountry = "";
        try {
            Locale locale = Locale.getDefault();
            strCountry = locale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
            log.e("getSystemCountry error");
        }
        return strCountry;
    }

    /**
     * Screen width in pixels of the default display, or 0 for a null context.
     */
    public static int getScreenWidthSize(Context context) {
        if (context == null) {
            log.e("context is null");
            return 0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        // DisplayMetrics are filled and used only when the direct getter yields 0.
        if (width != 0)
            return width;

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Same two-step lookup as getScreenWidthSize, applied to height.
     */
    public static int getScreenHeightSize(Context context) {
        if (context == null) {
            log.e("context is null");
            return 0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = windowManager.getDefaultDisplay().getHeight();
        if (height != 0)
            return height;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 是否存在su文件（是否root）
     *
     * @return
     */
    public static boolean getRootAhth() {
        // True if an su binary exists in either of two system paths; any exception, such as a
        // SecurityException from exists, leaves the result false.
        boolean valide = false;
        try {
            valide = (new File("/system/bin/su").exists()
                    || new File("/system/xbin/su").exists());

        } catch (Exception e) {

        }
        return valide;
    }

    /**
     * Absolute path of the app's internal files directory; empty for a null context.
     */
    public static String getMemoryFilesPath(Context context) {
        if (context == null) {
            log.e("context is null");
            return "";
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * @param context
     * @return
     * @Description: 获取已安装的第三方应用
     */
    public static List<PackageInfo> getAllApps(Context context) {
        // Keeps each installed package whose ApplicationInfo lacks FLAG_SYSTEM; returns null for a
        // null context and an empty list when every package is a system one.
        if (context == null) {
            log.e("context is null");
            return null;
        }
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = (PackageInfo) paklist.get(i);
            // FLAG_SYSTEM has the value 1, so the masked result is either 0 or 1, and <= 0 means
            // the flag is clear.
            if ((pak.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) <= 0) {
                apps.add(pak);
            }
        }
        return apps;
    }

    /**
     * This package's own info, fetched with no extra flags; null for a null context or when the
     * name lookup fails.
     */
    public static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            log.e("context is null");
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * True only if a running process named exactly like the package reports IMPORTANCE_FOREGROUND;
     * a null process list counts as background, and suffixed process names such as pkg:remote
     * never match.
     */
    public static boolean isAppOnForeground(Context context) {
        if (context == null) {
            log.e("context is null");
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(context.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return
     * @Description: 总Cpu使用率 所有进程的Cpu使用率
     */
    public static String getTotalCpuUsage() {
        // Measures load over a one-second window from two /proc/stat samples, as the share of
        // non-idle time between them. Example: total jiffies rising by 400 and idle by 300 give
        // 100*(400-300)/400 = 25, printed as "25.00%". The calling thread blocks for at least one
        // second.
        float cpuRatio = 0;
        try {
            float totalCpuTime1 = getTotalCpuTime();
            float processCpuTime1 = getIdleCpuTime();
            Thread.sleep(1000);
            float totalCpuTime2 = getTotalCpuTime();
            long processCpuTime2 = getIdleCpuTime();
            cpuRatio = 100
                    * ((totalCpuTime2 - totalCpuTime1) - (processCpuTime2 - processCpuTime1))
                    / (totalCpuTime2 - totalCpuTime1);
        } catch (Exception e) {
            log.e(e);
        }
        // The pattern has no required integer digit, so 0 (also the value left after any
        // exception) prints as ".00%" and 0.5 as ".50%".
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(cpuRatio) + "%";
    }

    /**
     * Sums user, nice, system, idle, iowait, irq and softirq from the aggregate cpu line of
     * /proc/stat. That line begins "cpu" followed by two spaces, so split(" ") yields an empty
     * token at index 1 and the counters start at index 2.
     */
    private static long getTotalCpuTime() {
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // If the read failed, cpuInfos is still null and indexing throws NullPointerException,
        // which getTotalCpuUsage catches.
        return Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3])
                + Long.parseLong(cpuInfos[4]) + Long.parseLong(cpuInfos[6])
                + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7])
                + Long.parseLong(cpuInfos[8]);
    }

    /**
     * Index 5 of the same split line is the idle counter, the fourth value after the label; the
     * file is read again so each call sees current counters.
     */
    private static long getIdleCpuTime() {
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return Long.parseLong(cpuInfos[5]);
    }

    /**
     * @return
     * @Description: CPU当前频率
     */
    public static int getCurCpuFreq() {
        // Reads only cpu0's current cpufreq value, which the kernel reports in kHz; returns 0 when
        // the file is missing or cannot be read.
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            br = new BufferedReader(fr);
            String text = br.readLine();
            return Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            log.e(e);
        } catch (IOException e) {
            log.e(e);
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Total RAM in MB, truncated: MemTotal 3891840 kB gives 3891840 / 1024 = 3800. The context
     * parameter is not used.
     */
    public static long getMemoryTotalMB(Context context) {
        long memoryTotalKB = getTotalMemoryKB();
        return memoryTotalKB / 1024;
    }

    /**
     * Parses the first line of /proc/meminfo, the label "MemTotal:" followed by a kB count;
     * splitting on runs of whitespace puts the number at index 1. Returns 0 when the read throws
     * an IOException.
     */
    private static long getTotalMemoryKB() {
        long ret = 0;
        String line = "";
        Long res = ret;
        FileReader localFileReader = null;
        try {
            localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            line = localBufferedReader.readLine();
            res = Long.valueOf(line.split("\\s+")[1]);
            localBufferedReader.close();
        } catch (IOException e) {
            log.e(e);
        }
        return res;
    }

    /**
     * Used RAM in MB, computed as total minus available. Example: MemTotal 3891840 kB and availMem
     * 1073741824 bytes (1048576 kB) give (3891840 - 1048576) / 1024 = 2776.
     */
    public static long getMemoryUsageMB(Context context) {
        long memoryTotalKB = getTotalMemoryKB();
        return (memoryTotalKB - getAvailMemoryKB(context)) / 1024;
    }

    private static long getAvailMemoryKB(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, so dividing by 1024 gives kB to match getTotalMemoryKB.
        return mi.availMem / 1024;
    }

    /**
     * 获取deviceId
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        //先从系统存储区读取
        String deviceID = getDeviceIdFromSystemSetting(context);
        // Preferences and the pd_deviceid external file both came up empty, so the legacy cache
        // files are tried next, then generation. Every branch ends in setDeviceIdToSystemSetting,
        // so later calls are answered from preferences.
        if (TextUtils.isEmpty(deviceID)) {
            // 这里再判断SD卡是不是可用
            if (SDPathUtils.isAvailable()) {
                //当storage没有，sd卡可用，从sd卡找是否已存deviceID
                //如果统计模块以前在SDCard中写入过deviceid，更新到系统存储区，且删除相关文件
                deviceID = getDeviceIdFromSDCard();
                // A legacy ID was found. Both legacy files are deleted so the migration happens
                // only once, and a value longer than 130 characters is replaced by a freshly
                // generated ID before it is stored.
                if (!TextUtils.isEmpty(deviceID)) {
                    File file = new File(MBIConstant.DIR.MEMORY_CMBI_MBICACHE_DEVICEID_DIR);
                    File sdcardFile = new File(MBIConstant.DIR.SDCARD_CMBI_MBICACHE_DEVICEID_DIR);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (sdcardFile.exists()) {
                        sdcardFile.delete();
                    }
                    if (deviceID.length() > 130) {
                        deviceID = getDeviceIdSB(context);
                    }
                    setDeviceIdToSystemSetting(context, deviceID);
                } else {
                    // No legacy ID exists, so one is built from serial and Android ID.
                    deviceID = getDeviceIdSB(context);
                    setDeviceIdToSystemSetting(context, deviceID);
                }
            } else {
                //从memory目录下找是否存在deviceID
                deviceID = getDeviceIdFromMemory();
                if (!TextUtils.isEmpty(deviceID)) {
                        File file = new File(MBIConstant.DIR.MEMORY_CMBI_MBICACHE_DEVICEID_DIR);
                        File sdcardFile = new File(MBIConstant.DIR.SDCARD_CMBI_MBICACHE_DEVICEID_DIR);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (sdcardFile.exists()) {
                            sdcardFile.delete();
                        }
                        if (deviceID.length() > 130) {
                            deviceID = getDeviceIdSB(context);
                        }
                        setDeviceIdToSystemSetting(context, deviceID);

                    } else {
                        deviceID = getDeviceIdSB(context);

                        setDeviceIdToSystemSetting(context, deviceID);
                    }
            }
        }
        // With a null context nothing is persisted to preferences, so each later call works the ID
        // out again.
        return deviceID;

    }

    /**
     * Reads the wlan0 hardware address by running cat in a child process and keeping the first
     * trimmed line. When that yields nothing, it reads eth0's address file directly, upper-cased
     * and cut to 17 characters, the length of six colon-separated hex pairs. Any failure leaves an
     * empty string, and the context parameter is not used.
     */
    public static String get6MacAddress(Context context) {

        String mactAdress = "";
        try {
            Process p = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    mactAdress = line.trim();// 去空格
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (mactAdress == null || "".equals(mactAdress)) {//wlan0无法获取时改用eth0获取
            try {
                // substring throws if the file holds fewer than 17 characters; the catch then
                // keeps the empty result.
                mactAdress = loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return mactAdress;
    }


    /**
     * Reads a whole file into a String; exceptions from opening or reading propagate to the
     * caller.
     */
    public static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Appends 4096-char chunks until read returns -1; a read of 0 characters appends nothing and
     * the loop continues. The reader is not closed here.
     */
    public static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    /**
     * 获取wifi Mac地址
     *
     * @param context
     * @return
     */
    private static String getWifiMAc(Context context) {
        // Uses the Wi-Fi manager's address unless it equals the fixed placeholder, in which case
        // get6MacAddress supplies one from the interface files; returns empty when nothing is
        // found or anything throws.
        String macAddress = "";

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            String wifiMac = info.getMacAddress();
            //系统返回默认地址时改用其他方式获取
            if (!TextUtils.isEmpty(wifiMac)) {
                if (wifiMac.equals("02:00:00:00:00:00")) {
                    String mac = get6MacAddress(context);
                    if (!TextUtils.isEmpty(mac)) {
                        macAddress = mac;
                    }
                } else {
                    macAddress = wifiMac;
                }
            }

        } catch (Exception ex) {
        }

        return macAddress;
    }

    /**
     * 获取设备序列号
     *
     * @param context
     * @return
     */
    private static String getSn(Context context) {
        // Returned unchanged; on newer Android releases this field can hold the placeholder
        // "unknown".
        String serial = Build.SERIAL;
        return serial;
    }

    /**
     * 获取ANDROID_ID
     *
     * @param context
     * @return
     */
    private static String getAndroid(Context context) {
        // Empty string rather than null when the setting is missing or the resolver call throws.
        String android = "";
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                android = androidId;
            }
        } catch (Exception ex) {
        }

        return android;
    }


    /**
     * 以SEPARATOR分割拼接deviceId，并删除BASE_SEPARATOR
     *
     * @param context
     * @return
     */
    private static String getDeviceIdSB(Context context) {

        String deviceID = "";
        StringBuilder sb = new StringBuilder();

        try {
            sb.append("")
                    .append(SEPARATOR)
                    .append("")
                    .append(SEPARATOR)
                    .append(getSn(context))
                    .append(SEPARATOR)
                    .append(getAndroid(context));

            // Removes every char with code 1 from the joined string, so the base separator never
            // appears in a generated ID.
            String temp = sb.toString().replaceAll("[" + BASE_SEPARATOR + "]", "");
            deviceID = temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceID;
    }


    /**
     * 设置设备id
     *
     * @param context
     * @param deviceID
     */
    private static void setDeviceIdToSystemSetting(Context context, String deviceID) {
        // Writes only when preferences hold no ID yet, so the first stored value wins; a null
        // context or ID returns without writing anything.
        if (context == null || deviceID == null) {
            log.e("setDeviceIdToSystemSetting context ,deviceID is null");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        String deviceIDinSP = sp.getString(SP_KEY_NAME, null);
        if (TextUtils.isEmpty(deviceIDinSP)) {
            // apply writes to disk asynchronously, while the in-memory preferences show the value
            // at once.
            sp.edit().putString(SP_KEY_NAME, deviceID).apply();

            // After the first preferences write, the ID is mirrored to the external file
            // pd_deviceid, which getDeviceIdFromSD reads back if preferences are empty. A missing
            // file is created and written; an existing one is rewritten only when its content
            // differs.
            SDCardUtils sdCardUtils = new SDCardUtils("pd_deviceid");
            if (!sdCardUtils.isFileExist()) {
                try {
                    sdCardUtils.createSDFile();
                    sdCardUtils.writeFile(deviceID);
                } catch (Exception e) {
                    log.d(e);
                }
            } else {
                //取出sd已有数据进行比较
                String deviceIDinSD = sdCardUtils.readFile();
                if (TextUtils.equals(deviceIDinSD, deviceID)) {
                    log.d("sd deviceID do not changed");
                } else {
                    log.e("sd deviceID  changed! sd[" + deviceIDinSD + "] newdevice [" + deviceID + "]");
                    sdCardUtils.writeFile(deviceID);
                }
            }
        }
    }

    /**
     * 从sp读取deviceId，sp中没有时从SD卡读取并保存到sp
     *
     * @param context
     * @return
     */
    private static String getDeviceIdFromSystemSetting(Context context) {
        // Returns the preference value first. On a miss, an ID from the external pd_deviceid file
        // is copied back into preferences and returned, and null means neither source has one.
        if (context == null) {
            log.e("getDeviceIdFromSystemSetting context ,deviceID is null");
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        String deviceIDinsp = sp.getString(SP_KEY_NAME, null);

        if (TextUtils.isEmpty(deviceIDinsp)) {
            String deviceIDinSD = getDeviceIdFromSD();
            if (!TextUtils.isEmpty(deviceIDinSD)) {
                try {
                    sp.edit().putString(SP_KEY_NAME, deviceIDinSD).apply();

                } catch (Exception e) {
                    log.e(e);
                }
                return deviceIDinSD;
            } else {
                return null;
            }
        }
        return deviceIDinsp;
    }


    /**
     * 从SD卡的pd_deviceid文件中获取deviceId
     *
     * @return
     */
    private static String getDeviceIdFromSD() {

        // Returns null when external storage is unusable or the file is absent or empty.
        if (!SDCardUtils.isAvailable()) {
            log.d("SD card can't use");
            return null;
        }

        SDCardUtils sdCardUtils = new SDCardUtils("pd_deviceid");
        if (sdCardUtils.isFileExist()) {
            String UUID = sdCardUtils.readFile();
            if (!TextUtils.isEmpty(UUID)) {
                return UUID;
            }
        }
        return null;
    }

    /**
     * 从/memory中读取deviceId
     *
     * @return
     */
    private static String getDeviceIdFromMemory() {
        // Legacy internal cache location; returns "" when the file is absent, otherwise whatever
        // FileUtils.read returns for it.
        File file = new File(MBIConstant.DIR.MEMORY_CMBI_MBICACHE_DEVICEID_DIR);
        if (file.exists()) {
            return FileUtils.read(MBIConstant.DIR.MEMORY_CMBI_MBICACHE_DEVICEID_DIR);
        }
        return "";
    }

    /**
     * 从sdcard中读取deviceId
     *
     * @return
     */
    private static String getDeviceIdFromSDCard() {
        // Legacy external cache location, handled the same way as the internal one.
        File sdcardFile = new File(MBIConstant.DIR.SDCARD_CMBI_MBICACHE_DEVICEID_DIR);
        if (sdcardFile.exists()) {
            return FileUtils.read(MBIConstant.DIR.SDCARD_CMBI_MBICACHE_DEVICEID_DIR);
        }
        return "";
    }


    /**
     * 获取activity模块信息
     *
     * @return
     */
    public static String getActivityInfo(String appid) {
        // The target class is looked up by name at run time and its static method is invoked
        // reflectively, so this module has no compile-time link to it. A missing class or method,
        // or an exception thrown inside the call, yields null.
        String classPath = "com.obvanix.sdk.channel.platform.tools.FWLUtil";
        String methodName = "getActivityInfo";
        try {
            Class<?> c = null;
            c = Class.forName(classPath);
            Object object = c.getDeclaredMethod(methodName, String.class).invoke(null, appid);
            if (object != null) {
                String adpUUID = (String) object;
                return adpUUID;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param context
     * @return String 获取AdvertisingID
     */
    public static String getGoolgeAdvertisingID(Context context) {
        // Returns the cached advertising ID at once. When the cache is empty it also starts a
        // background fetch and still returns the empty value; a later call sees the ID after
        // onPostExecute has stored it.
        final Context cxt = context;
        AsyncTask<Void, Void, String> sGoogleTask = new AsyncTask<Void, Void, String>() {
            // Runs on a worker thread, where the blocking AdvertisingIdClient lookup is done; any
            // failure yields an empty string.
            protected String doInBackground(Void... params) {
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(cxt);

                    if (idInfo == null)
                        return "";
                    String advId = idInfo.getId();

                    return advId;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            // Runs on the main thread and stores the fetched ID only if preferences are still
            // empty, so a value stored in the meantime is kept. Both branches log the fetched
            // value.
            protected void onPostExecute(String accessToken) {
                log.d("Access googleid retrieved:" + accessToken);

                if (TextUtils.isEmpty(SPUtils.getGoogleIDSP(cxt))) {
                    log.d("googleid  in sp is null");
                    SPUtils.setGoogleIDSP(cxt, accessToken);
                } else {
                    log.d("googleid   already in sp is: " + accessToken);
                }
            }
        };


        String gid = SPUtils.getGoogleIDSP(context);
        //如果没取得，开线程取
        if (TextUtils.isEmpty(gid)) {
            sGoogleTask.execute();
        }

        log.d(" get googleid:" + gid);
        return gid;
    }


    /**
     * @param context
     * @param googleIdCallBack
     * @return void
     * @Description: 获取AdvertisingID
     */
    public static void getGoolgeAdvertisingIDWithCallBack(Context context, final GoogleIdCallBack googleIdCallBack) {
        // Delivers the advertising ID through the callback once: synchronously when it is cached,
        // otherwise from onPostExecute after the background fetch.
        final Context cxt = context;
        AsyncTask<Void, Void, String> sGoogleTask = new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(cxt);

                    if (idInfo == null)
                        return "";
                    String advId = idInfo.getId();

                    return advId;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            protected void onPostExecute(String accessToken) {
                log.d("Access token retrieved:" + accessToken);

                if (TextUtils.isEmpty(SPUtils.getGoogleIDSP(cxt))) {
                    log.d("googleid  in sp is null");
                    SPUtils.setGoogleIDSP(cxt, accessToken);
                    // On first storage the fetched value, which may be empty after a failure, is
                    // posted; otherwise the callback receives the already stored value rather than
                    // the fresh one.
                    googleIdCallBack.postGoogleID(accessToken);

                } else {
                    log.d("googleid   already in sp is: " + accessToken);
                    googleIdCallBack.postGoogleID(SPUtils.getGoogleIDSP(cxt));
                }
            }
        };

        String gid = SPUtils.getGoogleIDSP(context);
        //如果没取得，开线程取
        if (TextUtils.isEmpty(gid)) {
            sGoogleTask.execute();
        } else {
            googleIdCallBack.postGoogleID(gid);
        }
    }

    /**
     * @param context
     * @return Boolean
     * @Description: 获取是否 为Google pc ，不是手机
     */
    public static Boolean isGooglePC(Context context) {
        // True when the package manager reports the named system feature; an exception, such as
        // from a null context, yields false.
        boolean isFEATURE_HPE_EXPERIENCE = false;
        try {
            isFEATURE_HPE_EXPERIENCE = context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");

            log.d("isGooglePC  :" + isFEATURE_HPE_EXPERIENCE);

            return isFEATURE_HPE_EXPERIENCE;

        } catch (Exception e) {
            e.printStackTrace();
            log.d("isGooglePC error");
        }

        return isFEATURE_HPE_EXPERIENCE;
    }

    /**
     * @param context
     * @return String
     * @Description:客户端产品名称"A-O-P" isGooglePC
     */
    public static String getGooglePCName(Context context) {
        // Non-empty only on devices that report that feature; every other device, including one
        // where the check throws, gets an empty string.
        return isGooglePC(context) ? "A-O-P" : "";
    }

}
