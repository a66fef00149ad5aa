/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16 bytes as 32 lowercase hex characters.
 */
package com.obvanix.sdk.mbi.util;

import java.security.MessageDigest;

public class MD5Utils {

    /**
     * UTF-8字符串的MD5, 32位小写十六进制
     */
    public static String getMD5String(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // & 0xff maps each signed byte to 0–255, and %02x pads to two digits. For example,
                // -1 gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
