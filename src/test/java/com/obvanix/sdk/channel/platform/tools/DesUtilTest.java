package com.obvanix.sdk.channel.platform.tools;

import static org.junit.Assert.*;

import org.junit.Test;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** J7/J8 rest on the "Pdxv" encoding of gateway bodies: what the SDK sends, the server can read, and back. */
public class DesUtilTest {

    @Test
    public void pdxvRoundTripFollowsTheDocumentedScheme() throws Exception {
        String body = "{\"user_id\":\"10001\",\"role_name\":\"勇者\"}";
        String sent = DesUtil.getPdxvSendString(body);
        assertTrue(sent.startsWith("Pdxv"));
        assertFalse(sent.contains("user_id"));
        assertEquals(body, DesUtil.getPdxvReceiveString(sent));

        // the server side of the scheme: DES/ECB/PKCS5Padding, key "PdxvKey8", lowercase hex after "Pdxv"
        String hex = sent.substring(4);
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("PdxvKey8".getBytes("UTF-8"), "DES"));
        assertEquals(body, new String(cipher.doFinal(data), "UTF-8"));
        assertEquals(hex, new DesUtil().encrypt(body));

        // a reply that is not encoded is handed on as it is
        assertEquals("{\"code\":\"0\"}", DesUtil.getPdxvReceiveString("{\"code\":\"0\"}"));
    }
}
