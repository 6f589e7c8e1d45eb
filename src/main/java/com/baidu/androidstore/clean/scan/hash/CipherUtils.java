package com.baidu.androidstore.clean.scan.hash;

import com.baidu.androidstore.clean.net.DesCipher;

/**
 * Decrypts the cleaner cloud's answers: Base64 text of DES-encrypted UTF-8, the format DesCipher
 * reads.
 */
public class CipherUtils {

    /**
     * An empty array when the text cannot be decrypted with key.
     */
    public static char[] decrypt(String text, String key) {
        return DesCipher.decrypt(text, key).toCharArray();
    }
}
