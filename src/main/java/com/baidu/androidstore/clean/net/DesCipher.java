/*
 * Encrypts and decrypts strings with DES, moving between UTF-8 text and Base64 text. Both public
 * methods derive a key from the given string, run crypt in the matching mode, and return an empty
 * string on any failure instead of throwing.
 */
package com.baidu.androidstore.clean.net;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
	public static String encrypt(String message, String encyptKey) {
		String cryptStr = "";
		try {
			// The ciphertext is Base64-encoded without line breaks, so the result stays on one
			// line.
			byte[] cryptograph = crypt(message.getBytes("UTF8"), Cipher.ENCRYPT_MODE, encyptKey);
			cryptStr = Base64.encodeToString(cryptograph, Base64.NO_WRAP);	
		} catch (Exception e) {			
		}
		return cryptStr;
	}

	private static SecretKey createDesKey(String secretkey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		// DESKeySpec uses the first 8 bytes of the key string (in the platform charset) and throws
		// InvalidKeyException if there are fewer than 8.
		DESKeySpec keySpec = new DESKeySpec(secretkey.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		return keyFactory.generateSecret(keySpec);
	}

	private static byte[] crypt(byte[] cryptoData, int cryptType, String secretkey) {
		try {
			SecretKey key = createDesKey(secretkey);
			if (key != null) {
				Cipher desCipher;
				desCipher = Cipher.getInstance("DES");
				desCipher.init(cryptType == Cipher.ENCRYPT_MODE ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
				cryptoData = desCipher.doFinal(cryptoData);
			}
		} catch (Exception e) {
			// A null result signals failure to the callers, whose catch blocks then leave the
			// empty string in place.
			cryptoData = null;
		}
		return cryptoData;
	}

	public static String decrypt(String encryptedString, String dencyptKey) {
		String cryptStr = "";
		try {
			byte[] ret = crypt(Base64.decode(encryptedString.getBytes(), Base64.DEFAULT),
					Cipher.DECRYPT_MODE, dencyptKey);
			// If crypt failed, ret is null and this constructor throws, so decrypt also returns
			// the empty string.
			cryptStr = new String(ret, "UTF8");
		} catch (Exception e) {			
		}
		return cryptStr;
	}

}
