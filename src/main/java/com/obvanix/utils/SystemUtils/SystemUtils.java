/*
 * Resolves a persistent device ID and gathers other device and account data for the SDK.
 * getDeviceId looks in the "pd_deviceID" shared preferences first and then in a backup file
 * handled by SDCardUtils. Only when both are empty does it build a new ID from the build serial
 * and the Android ID. The preference and the file are kept in step, so either one can restore the
 * other. The class also reads MAC addresses from sysfs, reads asset properties, appends guest
 * account lines to a backup file, and caches the advertising ID in config preferences after a
 * background fetch.
 */
package com.obvanix.utils.SystemUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.SPUtils;

import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class SystemUtils {

    /**
     * Preferences file and key that hold the persisted device ID; the backup file name used with
     * SDCardUtils is "pd_deviceid".
     */
    private static final String SP_FILE_NAME = "pd_deviceID";
    private static final String SP_KEY_NAME = "deviceID";
    private static final String KEY = "cymgdeviceid";
    /**
     * Character with code 2, placed between the fields of a generated ID so that empty fields
     * still keep their positions.
     */
    private static final char SEPARATOR = 2;

    /**
     * Once an ID has been persisted, later calls return the stored value instead of generating a
     * new one.
     */
    public static String getDeviceId(Context context) {
        String id = getNewDeviceId(context);
        return  id;
    }

    /**
     * Looks the key up in assets/common.properties. It returns null when the file cannot be
     * opened, the key is absent or its value is empty, because every exception is caught here.
     */
    public static String getCommPro(Context context, String key) {
        Properties properties = new Properties();
        try {
            AssetManager assetManager = context.getAssets();
            InputStream stream = assetManager.open("common.properties");
            if (stream == null)
                return null;
            properties.load(stream);
            key = properties.getProperty(key);
            if (TextUtils.isEmpty(key))
                key = null;
            return key;
        } catch (Exception e) {}
        return null;
    }

    /**
     * A new ID is generated only when neither the preference nor the backup file holds one.
     * setDeviceIdToSystemSetting then writes it to both.
     */
    private static String getNewDeviceId(Context context){
        String deviceId = getDeviceIdFromSystemSetting(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdSB(context);
            setDeviceIdToSystemSetting(context, deviceId);
        }
        return deviceId;
    }

    /**
     * Preferences win. If they are empty, a non-empty backup file value is copied into them and
     * returned. If they already hold an ID and the file gives nothing, the ID is written to the
     * file only when the file does not exist. The result is null when the context is null or both
     * stores are empty.
     */
    private static String getDeviceIdFromSystemSetting(Context context) {
        String deviceID = null;
        if (context == null) {
            PDLog.e("getDeviceIdFromSystemSetting context ,deviceID is null");
            deviceID = null;
       }
        else {
            SharedPreferences juid =  context.getSharedPreferences(SP_FILE_NAME, 0);
            deviceID = juid.getString(SP_KEY_NAME, null);
            if(TextUtils.isEmpty(deviceID)){
                String sdCradID = getDeviceIdFromSD();
                if(!TextUtils.isEmpty(sdCradID)){
                    try {
                        juid.edit().putString(SP_KEY_NAME,sdCradID).apply();
                    } catch (Exception he){
                        PDLog.e(he);
                    }
                    deviceID = sdCradID;
                }
            } else {
                //将sp的id备份到sd卡
                String sdCradID = getDeviceIdFromSD();
                if(TextUtils.isEmpty(sdCradID)){
                    SDCardUtils sdcardUtils = new SDCardUtils("pd_deviceid");
                    if(!sdcardUtils.isFileExist()){
                        try {
                            sdcardUtils.createSDFile();
                            sdcardUtils.writeFile(deviceID);
                        }catch (Exception io){
                            PDLog.d(io);
                        }
                    }
                }
            }
        }
        return deviceID;
    }

    /**
     * Writes only when the preference is still empty, so a stored ID is never replaced here. The
     * backup file is created with the new ID, or rewritten when it already holds a different
     * value, so that it ends up matching the preference.
     */
    private static void setDeviceIdToSystemSetting(Context context, String newDeviceId) {
        if (context != null && newDeviceId != null) {
            SharedPreferences juid =  context.getSharedPreferences(SP_FILE_NAME, 0);
            String deviceId = juid.getString(SP_KEY_NAME, null);
            if(TextUtils.isEmpty(deviceId)){
                juid.edit().putString(SP_KEY_NAME,newDeviceId).apply();
                SDCardUtils sdcardUtils = new SDCardUtils("pd_deviceid");
                if(!sdcardUtils.isFileExist()){
                    try {
                        sdcardUtils.createSDFile();
                        sdcardUtils.writeFile(newDeviceId);
                    }catch (Exception io){
                        PDLog.d(io);
                    }
                } else {
                    //保存sd卡的设备id，跟新生成的设备id进行校验
                    String oldSD = sdcardUtils.readFile();
                    if(TextUtils.equals(oldSD,newDeviceId)){
                        PDLog.d("sd deviceID do not changed");
                    } else {
                        PDLog.e("sd deviceID  changed! sd[" + oldSD +"] newdevice [" + newDeviceId+ "]");
                        //重新备份sd卡
                        sdcardUtils.writeFile(newDeviceId);
                    }
                }
            }
        } else {
            PDLog.e("setDeviceIdToSystemSetting context ,deviceID is null");
        }
    }

    /**
     * Returns null when external storage is unavailable, the file is missing or empty, or reading
     * throws.
     */
    private static String getDeviceIdFromSD(){
        if (!SDCardUtils.isAvailable()) {
            PDLog.d("SD card can't use");
            return null;
        }
        SDCardUtils sdcardUtils = new SDCardUtils("pd_deviceid");

        try {
            if(sdcardUtils.isFileExist()){
                String sdDeviceID = sdcardUtils.readFile();
                if(!TextUtils.isEmpty(sdDeviceID)){
                    return sdDeviceID;
                }
            }
        } catch (Exception ex){
            PDLog.e("getDeviceIdFromSD readFile error ! ");
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Runs "cat" on the wlan0 address file and keeps the first output line, trimmed. If that gives
     * nothing, it falls back to the eth0 file, upper-cased and cut to 17 characters, the length of
     * "AA:BB:CC:DD:EE:FF". If the fallback also fails, the empty string is returned.
     */
    public static String get6MacAddress(Context context) {
        String str = "";
        String macSerial = "";
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Stops after the first non-null line, or at the end of the output when there is none.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (macSerial == null || "".equals(macSerial)) {
            try {
                return loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return macSerial;
    }

    public static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Reads in 4096-character chunks until read returns -1. For a 5000-character file that is 4096
     * characters, then 904, then -1.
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
     * Uses the address from WifiManager unless it equals the fixed value 02:00:00:00:00:00, in
     * which case it reads the address through get6MacAddress instead. An empty result or any
     * exception gives "".
     */
    private static String getWifiMAc(Context context) {
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            mac = wifi.getConnectionInfo().getMacAddress();
            if (!TextUtils.isEmpty(mac)) {
                if(mac.equals("02:00:00:00:00:00")){//动态获取 mac地址
                    String newMac = get6MacAddress(context);
                    if(!TextUtils.isEmpty(newMac)){
                        return newMac;
                    } else {
                        return "";
                    }
                }
                return mac;
            }

        } catch (Exception ex) {

        }
        return "";
    }

    private static String getSn(Context context) {
        String sn = Build.SERIAL;
        return sn;
    }

    /**
     * Gives "" when the Android ID setting is empty or the lookup throws.
     */
    private static String getAndroid(Context context) {
        String android = "";
        try {
            String node = Settings.Secure.getString(
                    context.getContentResolver(), "android_id");
            if (!TextUtils.isEmpty(node)) {
                android = node;
            }
        } catch (Exception ex) {

        }
        return android;
    }

    /**
     * Produces "", SEPARATOR, "", SEPARATOR, serial, SEPARATOR, Android ID. The two leading empty
     * fields put the serial third and the Android ID fourth. Because the separators are always
     * appended, the result is never empty, so getNewDeviceId always has a value to store.
     */
    @SuppressLint("NewApi")
    private static String getDeviceIdSB(Context context) {
        StringBuilder sb = new StringBuilder();
        try {

            sb.append("");
            sb.append(SEPARATOR);
            sb.append("");
            sb.append(SEPARATOR);
            sb.append(getSn(context));
            sb.append(SEPARATOR);
            sb.append(getAndroid(context));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }

    //写入账号缓存数据到sd卡
    public static void  writeGuestInfoToSd(String pduserid,String paduserpd,String pdsessionid,String ts,String gameuserid) {
        String sdFileName = "pd_guest_backup.txt";
        SDCardUtils sdcardUtils = new SDCardUtils(sdFileName);
        if (!SDCardUtils.isAvailable()) {
            PDLog.e("无法写入sd卡数据");
            return;
        }
        if(!(sdcardUtils.isFileExist(sdFileName))){
            try {
                sdcardUtils.createSDFile(sdFileName);
            }catch (Exception io){
                PDLog.d(io);
            }
        }
        String oldGuestString = sdcardUtils.readFile();
        // ts goes to timeStamp2Date with an empty format, so the "yyyy-MM-dd HH:mm:ss" pattern
        // applies.
        String newGuestString = String.format("%s||%s||%s||%s||%s||%s",PDAppInfoUtils.getInstance().getPDAppKey(),pduserid,paduserpd,pdsessionid, timeStamp2Date(ts, ""),gameuserid);
        if(!TextUtils.isEmpty(oldGuestString)){
            newGuestString = oldGuestString + "\r\n" + newGuestString;
        }
        sdcardUtils.writeFile(newGuestString);
    }

    /**
     * Returns "" for null, empty or "null" input. A non-numeric value throws
     * NumberFormatException. The number is passed to Date as milliseconds and formatted in the
     * device's default time zone, so "0" gives 1970-01-01 00:00:00 only on a UTC device.
     */
    public static String timeStamp2Date(String seconds,String format) {
        if(seconds == null || seconds.isEmpty() || seconds.equals("null")){
            return "";
        }
        if(format == null || format.isEmpty()){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(seconds)));
    }

    /**
     * Returns the whole backup file content, or "" when external storage is unavailable.
     */
    public static String readGuestInfoToSd() {
        String sdFileName = "pd_guest_backup.txt";
        SDCardUtils sdcardUtils = new SDCardUtils(sdFileName);
        if (!SDCardUtils.isAvailable()) {
            PDLog.e("无法写入sd卡数据");
            return "";
        }
        return sdcardUtils.readFile();
    }

    /**
     * Returns whatever is cached in config preferences right away. When that is empty, it starts a
     * background fetch, because getAdvertisingIdInfo has to run off the main thread. Callers
     * therefore get an empty value until a task has stored the ID.
     */
    public static String getGoolgeAdvertisingID(final Context context){
        class fetchAdTask extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... params) {
                String googleadid = "";
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null){
                        googleadid = adInfo.getId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return googleadid;
            }

            @Override
            protected void onPostExecute(String adid) {
                PDLog.d("Access googleid retrieved:"+adid);
                // Checks the preference again because several tasks can be started before one
                // finishes; only the first stored ID is kept.
                if(TextUtils.isEmpty(SPUtils.getConfigSP("google_adid_key"))){
                    PDLog.d("googleid  in sp is null");
                    SPUtils.setConfigSP("google_adid_key",adid);
                } else {
                    PDLog.d("googleid   already in sp is: " + adid);
                }
            }
        }
        String ggKey = SPUtils.getConfigSP("google_adid_key");
        if(TextUtils.isEmpty(ggKey)){
            new fetchAdTask().execute();
        }
        PDLog.d(" get googleid:" + ggKey);
        return ggKey;
    }

    /**
     * Reads "GUID" from the preferences file "file_name", returning "" when it is absent.
     */
    public static String getXDGUID(Context context) {
        SharedPreferences xdPreferences = context.getSharedPreferences("file_name", Context.MODE_PRIVATE);
        String GUID = xdPreferences.getString("GUID", "");
        return GUID;
    }
}
