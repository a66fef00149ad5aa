/*
 * Hashes text with MD5 into lowercase hex and turns a JSON object string into a flat map, all
 * through static helpers. createGatewaySign and stringToMD5 each build the hex digits by hand.
 * getMap returns null instead of throwing when the JSON cannot be parsed.
 */
package com.obvanix.sdk.channel.platform.tools;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUtils {

    /**
     * Hashes key followed by paySign, so swapping the arguments changes the result. Returns 16 of
     * the 32 hex digits.
     */
    public static String createGatewaySign(String key, String paySign) throws Exception {
        String data = key + paySign;

        StringBuffer authInfo = new StringBuffer();
        final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(data.getBytes("UTF-8"));
        final byte[] resultByte = messageDigest.digest();

        for (int i = 0; i < resultByte.length; i++) {
            int val = resultByte[i] & 0xFF;
            int fHex = val >>> 4;
            int nHex = val & 0xf;
            // Adding 87 maps nibbles 10–15 to 'a'–'f', and adding 48 maps 0–9 to '0'–'9'. For byte
            // 0xAB, val is 171, fHex 10 gives 'a' and nHex 11 gives 'b'.
            authInfo.append((char) ((fHex >= 0xa) ? (fHex + 87) : (fHex + 48)));
            authInfo.append((char) ((nHex >= 0xa) ? (nHex + 87) : (nHex + 48)));
        }

        String sign = authInfo.toString();
        // Characters 8 to 23 are the hex of digest bytes 4 through 11.
        return sign.substring(8, 24);
    }

    public static String stringToMD5(String plainText) throws Exception {
        byte[] secretBytes;
        secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));

        StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
        for (byte secretByte : secretBytes) {
            int i = secretByte & 0xff;
            // Integer.toHexString drops leading zeros, so 0x0A alone would give "a". The pad keeps
            // two digits per byte and a 32-character result.
            if (i < 0x10) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(i));
        }
        return md5code.toString();
    }

    /**
     * Copies only the top-level keys; nested objects and arrays stay as org.json values.
     */
    public static Map<String, Object> getMap(String jsonObjectStr) {
        Map<String, Object> valueMap = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonObjectStr);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            valueMap = new HashMap<>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, value);
            }
        } catch (JSONException e) {
            // Malformed JSON yields null, not an empty map, so callers must check for null.
            return null;
        }
        return valueMap;
    }


}
