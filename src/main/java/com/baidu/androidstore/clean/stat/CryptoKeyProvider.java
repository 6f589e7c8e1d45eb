package com.baidu.androidstore.clean.stat;

import android.content.Context;

public class CryptoKeyProvider {

	/**
	 * 获取token，目前固定返回空token占位值
	 */
	public static String getToken(Context context) {
		// A fixed placeholder, so "tk" is never empty and always appears in the common parameters.
		return "trash_clean_sdk_empty_tk";
	}

	/**
	 * Key of the cloud's encrypted answers (see CipherUtils), a fixed placeholder like the token.
	 */
	public static String getKey(Context context) {
		return "trash_clean_sdk_empty_key";
	}

}
