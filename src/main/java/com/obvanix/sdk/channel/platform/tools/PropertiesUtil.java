/*
 * Reads single values from property files in the app's assets. Each call opens, parses and closes
 * the file again, so nothing is cached between calls. getCommPro reads from common.properties, and
 * getInteger builds on getString.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets 下的配置文件 (common.properties)
 */
public class PropertiesUtil {

    private static final String COMMON_FILE = "common.properties";

    /**
     * @return 配置值, 文件或字段不存在(或为空)时返回 null
     */
    public static String getCommPro(Context context, String key) {
        return getString(context, COMMON_FILE, key);
    }

    public static String getString(Context context, String fileName, String key) {
        Properties properties = new Properties();
        InputStream stream = null;
        try {
            // A missing asset file throws here, which is logged and turns into null.
            stream = context.getAssets().open(fileName);
            properties.load(stream);
            String value = properties.getProperty(key);
            if (TextUtils.isEmpty(value))
                return null;
            // Only a missing or zero-length value is rejected above, so a value of "  " passes
            // that check and comes back here as an empty string after trimming.
            return value.trim();
        } catch (Exception e) {
            PlatformLog.e("read " + fileName + " error: " + e.getMessage());
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * @return 整数配置值, 不存在或不是数字时返回 0
     */
    public static int getInteger(Context context, String fileName, String key) {
        String value = getString(context, fileName, key);
        try {
            // For example "12" gives 12, "abc" gives 0 with a log line, and a missing key gives 0
            // with no log line from this method.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            PlatformLog.e(key + " is not a number: " + value);
            return 0;
        }
    }
}
