package com.baidu.androidstore.clean.net;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the path segments of cloud queries with the cloud's RSA public key.
 */
public class RsaEncryptor {

    /**
     * Base64 (no line breaks) of text encrypted with the X.509 public key given in Base64. The
     * transformation is the one "RSA" names on Android, without padding, so the same segment always
     * gives the same text. Returns null for a null text or when encryption fails.
     */
    public static String encrypt(String text, String base64PublicKey) {
        if (text == null) {
            return null;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
