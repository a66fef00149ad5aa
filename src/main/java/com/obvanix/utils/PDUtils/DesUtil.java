/*
 * Wraps a pair of DES ciphers built from one string key. Strings are encrypted to lowercase hex,
 * and hex is decrypted back to strings. Each constructor turns the key into exactly 8 bytes
 * through getKey and initialises both ciphers before any encrypt or decrypt call; the no-argument
 * constructor uses the static default key.
 */
package com.obvanix.utils.PDUtils;


import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {

	private Cipher encryptCipher = null;

	private Cipher decryptCipher = null;
	
	private static String defaultKey = "YOUR_DES_KEY";

	/**
	 * Each byte becomes two lowercase hex digits, so byte -1 becomes 255 and then "ff", and byte
	 * 10 becomes "0a".
	 */
	public static String byteArr2HexStr(byte[] arrB) throws Exception {
		int iLen = arrB.length;
		// 每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍
		StringBuffer sb = new StringBuffer(iLen * 2);
		for (int i = 0; i < iLen; i++) {
			int intTmp = arrB[i];
			// 把负数转换为正数
			while (intTmp < 0) {
				// This runs at most once, mapping -128..-1 to 128..255.
				intTmp = intTmp + 256;
			}
			// 小于0F的数需要在前面补0
			if (intTmp < 16) {
				sb.append("0");
			}
			sb.append(Integer.toString(intTmp, 16));
		}
		return sb.toString();
	}

	/**
	 * 将表示16进制的字符串转换为字节数组
	 * 
	 * @param strIn
	 *            16进制表示的字符串
	 * @return byte[] 字节数组
	 * @throws Exception
	 */
	public static byte[] hexStr2ByteArr(String strIn) throws Exception {
		// Each hex digit is one ASCII byte, so for example "0aff" becomes {10, -1}: parseInt gives
		// 255, and the byte cast wraps it to -1. With an odd length, the last two-byte slice runs
		// past the array and throws.
		byte[] arrB = strIn.getBytes();
		int iLen = arrB.length;
		// 两个字符表示一个字节，所以字节数组长度是字符串长度除以2
		byte[] arrOut = new byte[iLen / 2];
		for (int i = 0; i < iLen; i = i + 2) {
			String strTmp = new String(arrB, i, 2);
			arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
		}
		return arrOut;
	}
	
	public DesUtil() throws Exception{
		this(defaultKey);
	}

	public DesUtil(String strKey) throws Exception {
		// The key string is turned into bytes with the platform default charset.
		Key key = getKey(strKey.getBytes());

		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);

		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public byte[] encrypt(byte[] arrB) throws Exception {
		return encryptCipher.doFinal(arrB);
	}

	public String encrypt(String strIn) throws Exception {
		// Encoding here and new String in decrypt both use the default charset, so a round trip
		// relies on the same charset at both ends.
		return byteArr2HexStr(encrypt(strIn.getBytes()));
	}

	/**
	 * 解密字节数组
	 * 
	 * @param arrB
	 *            需解密的字节数组
	 * @return 解密后的字节数组
	 * @throws Exception
	 */
	public byte[] decrypt(byte[] arrB) throws Exception {
		return decryptCipher.doFinal(arrB);
	}

	/**
	 * 解密字符串
	 * 
	 * @param strIn
	 *            需解密的字符串
	 * @return 解密后的字符串
	 * @throws Exception
	 */
	public String decrypt(String strIn) throws Exception {
		return new String(decrypt(hexStr2ByteArr(strIn)));
	}

	/**
	 * 从指定字符串生成密匙，密匙所需的字节数组长度为8位 不足8位时后面补0，超出8位只取前8位
	 * 
	 * @param arrBTmp
	 *            构成该字符串的字节数组
	 * @return 生成的密匙
	 * @throws Exception
	 */
	private Key getKey(byte[] arrBTmp) throws Exception {
		// 创建一个空的8位字节数组（默认值为0）
		byte[] arrB = new byte[8];

		// 将原始字节数组转换为8位
		for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
			// For example, key "abc" gives a, b, c followed by five zero bytes; only the first 8
			// bytes of a longer key are used.
			arrB[i] = arrBTmp[i];
		}

		// 生成密匙
		Key key = new SecretKeySpec(arrB, "DES");

		return key;
	}

	/**
	 * Demo: it decrypts with the default key, then encrypts an empty string and decrypts a hex
	 * string with another key.
	 */
	public static void main(String[] args) throws Exception {
		DesUtil des = new DesUtil();// 默认密钥
		{
			System.out.println(des.decrypt("757111a50a972f919d9d9697728cb6359c06ec2b39d90222c5e785a06ba822049e2e42f45fe4d523"));
		}
		DesUtil des1 = new DesUtil("dsds ");
		System.out.println(des1.encrypt(""));
		System.out.println(des1.decrypt("30075ed51d0a3bf0"));
	}
}
