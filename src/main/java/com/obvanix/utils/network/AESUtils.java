/*
 * Provides the pieces of a hybrid encryption scheme. getRandomKey makes a session key from letters
 * and digits. encrypt and decrypt run AES over UTF-8 text, with unwrapped Base64 as the wire form.
 * encryptKeyByRsa wraps the session key with an RSA public key. The key string's UTF-8 bytes are
 * used directly as the AES key, so it must be 16, 24 or 32 characters long, or cipher.init throws
 * InvalidKeyException.
 */
package com.obvanix.utils.network;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 协议加密: 随机AES密钥加密数据, RSA公钥加密AES密钥
 */
public class AESUtils {

    private static final String AES_MODE = "AES/ECB/PKCS5Padding";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    /**
     * 62 single-byte characters, so a key of n characters gives exactly n key bytes;
     * getRandomKey(16) yields an AES-128 key.
     */
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成指定长度的随机密钥
     */
    public static String getRandomKey(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks an index 0..61, so each character is drawn uniformly from
            // KEY_CHARS.
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * AES加密, 返回Base64
     */
    public static String encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * AES解密Base64数据
     */
    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // The input must be the Base64 text produced by encrypt with the same key string;
        // malformed Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * 用RSA公钥(Base64 X.509)加密AES密钥, 返回Base64
     */
    public static String encryptKeyByRsa(String key, String rsaPublicKey) throws Exception {
        // rsaPublicKey must be Base64 of an X.509 SubjectPublicKeyInfo encoding; other encodings
        // fail with InvalidKeySpecException.
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(rsaPublicKey, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding caps the input at the modulus size minus 11 bytes, e.g. 245 bytes
        // for a 2048-bit key, which a 16 to 32 byte AES key fits easily.
        return Base64.encodeToString(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
