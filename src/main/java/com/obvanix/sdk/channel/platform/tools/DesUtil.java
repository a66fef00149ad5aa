/*
 * Encrypts and decrypts gateway payloads with DES, writing ciphertext as lowercase hex and marking
 * gateway bodies with a fixed prefix. The static helpers build a new DesUtil for each call. When
 * encryption or decryption throws, they log the error and return their input unchanged.
 */
package com.obvanix.sdk.channel.platform.tools;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 网关数据的 DES 加解密 ("Pdxv" 编码)
 * <p>
 * 算法: DES/ECB/PKCS5Padding, 密钥为 KEY 的 UTF-8 字节 (8 字节), 明文按 UTF-8 编码,
 * 密文写成小写十六进制 (每字节两位)。
 * <ul>
 * <li>{@link #encrypt(String)}: 十六进制密文, 不带前缀 (登录 validateInfo)</li>
 * <li>{@link #getPdxvSendString(String)}: "Pdxv" + 十六进制密文 (网关请求体)</li>
 * <li>{@link #getPdxvReceiveString(String)}: 以 "Pdxv" 开头时去掉前缀并解密; 其它内容原样返回
 *     (未加密的应答, 例如出错信息)</li>
 * </ul>
 * 服务端用同一密钥做相反的处理。
 */
public class DesUtil {

    public static final String PDXV_PREFIX = "Pdxv";
    private static final String KEY = "PdxvKey8";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Cipher encryptCipher;
    private final Cipher decryptCipher;

    /**
     * Each instance owns two ciphers, one per direction. Cipher objects hold state between calls,
     * so one instance should not be used by several threads at once.
     */
    public DesUtil() throws Exception {
        SecretKeySpec key = new SecretKeySpec(KEY.getBytes(UTF8), "DES");
        encryptCipher = Cipher.getInstance(TRANSFORMATION);
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        decryptCipher = Cipher.getInstance(TRANSFORMATION);
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    public String encrypt(String strIn) throws Exception {
        byte[] data = encryptCipher.doFinal(strIn.getBytes(UTF8));
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The masks keep each nibble unsigned, giving two hex digits per byte: byte 0x0a
            // becomes 0a, and byte -1 (0xff) becomes ff.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public String decrypt(String hex) throws Exception {
        // Reads two hex digits per byte; an odd-length input drops its last digit, and non-hex
        // text throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // For example, ff parses to 255, and the cast stores it as byte -1.
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(decryptCipher.doFinal(data), UTF8);
    }

    /**
     * 加密网关请求体
     */
    public static String getPdxvSendString(String body) {
        try {
            // A null body throws inside encrypt, and the catch returns it as null.
            return PDXV_PREFIX + new DesUtil().encrypt(body);
        } catch (Exception e) {
            PlatformLog.e(e);
            return body;
        }
    }

    /**
     * 解密网关应答
     */
    public static String getPdxvReceiveString(String result) {
        if (result == null || !result.startsWith(PDXV_PREFIX)) {
            return result;
        }
        try {
            // A prefixed reply that is not valid hex or DES ciphertext is logged and returned with
            // its prefix intact.
            return new DesUtil().decrypt(result.substring(PDXV_PREFIX.length()));
        } catch (Exception e) {
            PlatformLog.e(e);
            return result;
        }
    }
}
