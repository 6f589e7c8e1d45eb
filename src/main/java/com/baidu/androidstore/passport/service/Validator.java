/*
 * Static guards, each throwing ValidationException with the caller's ErrorCode when the input
 * fails its test.
 */
package com.baidu.androidstore.passport.service;

import android.text.TextUtils;

import com.baidu.androidstore.passport.LoginType;
import com.baidu.androidstore.passport.model.ErrorCode;

import java.util.regex.Pattern;

public class Validator {
	/**
	 * Fails only on LoginType.Other. A null loginType passes.
	 */
	public static void checkNotOther(LoginType loginType, ErrorCode error) {
		if (loginType == LoginType.Other) {
			throw new ValidationException(error);
		}
	}

	public static void checkNotNull(Object target, ErrorCode error) {
		if (target == null) {
			throw new ValidationException(error);
		}
	}

	/**
	 * Bounds are inclusive: with 6 and 14, "abc" (length 3) fails and "abcdef" passes. A null
	 * value throws NullPointerException, not ValidationException, so check for empty first.
	 */
	public static void checkLength(String value, int minLen, int maxLen, ErrorCode error) {
		if (value.length() < minLen || value.length() > maxLen) {
			throw new ValidationException(error);
		}
	}

	public static void checkNotEmpty(String value, ErrorCode error) {
		if (TextUtils.isEmpty(value)) {
			throw new ValidationException(error);
		}
	}

	/**
	 * Pattern.matches requires the whole input to match: "\\d+" fails on "12a". A null input
	 * throws NullPointerException.
	 */
	public static void checkMatches(String input, String pattern, ErrorCode error) {
		if (!Pattern.matches(pattern, input)) {
			throw new ValidationException(error);
		}
	}
}
