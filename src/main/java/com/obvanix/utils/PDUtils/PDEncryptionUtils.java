/*
 * Static string helpers: an MD5 digest as 32 lowercase hex characters of the UTF-8 bytes, Base64
 * encoding delegated to PDBase64Utils, and a 16-character middle slice of the digest.
 */
package com.obvanix.utils.PDUtils;

import java.security.MessageDigest;

public class PDEncryptionUtils {


	public static String getMd5Digest(String strBefore) {

		try {
			StringBuffer stringBuffer = new StringBuffer();
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(strBefore.getBytes("UTF-8"));
			byte[] bytes = messageDigest.digest();
			for (byte b : bytes) {
				int value = b & 0xff;
				// 'W' is 87, so nibbles 10..15 map to 'a'..'f'; for example, 0xAB becomes "ab".
				int first = value >>> 4;
				int second = value&15;
				stringBuffer.append(
						(char)(first >= 10 ? (first + 'W') : (first + '0'))
				);
				stringBuffer.append(
						(char)(second >= 10 ? (second + 'W') : (second + '0'))
				);
			}
			return stringBuffer.toString();
		} catch (Exception exception) {
			// Any failure, such as a missing MD5 provider, yields an empty string instead of an
			// exception.
			return "";
		}
	}

	/**
	 * base64编码
	 *
	 * @param str
	 * @return
	 */
	public static String encodeBase64(String str) {
		// Uses the platform default charset, unlike the MD5 digest, which uses UTF-8.
		return PDBase64Utils.encode(str.getBytes());
	}

	/**
	 * md5加密 取 8 - 24 位字符
	 *
	 * @param encryptStr
	 * @return
	 */
	public static String encrypt16(String encryptStr) {
		String md5Str = getMd5Digest(encryptStr);
		// This keeps hex characters 8 through 23 of the 32-character digest.
		return md5Str.substring(8, 24);
	}
}
