package com.baidu.androidstore.clean.net;

/**
 * Reads numbers out of text lines such as the ones of /proc/meminfo.
 */
public class NumberUtils {
	/**
	 * Parses the first run of digits in text, so "MemTotal:   2048000 kB" gives 2048000. Returns
	 * defValue when text is null, holds no digits or the number does not fit an int.
	 */
	public static int parseInt(String text, int defValue) {
		if (text == null) {
			return defValue;
		}
		int start = 0;
		while (start < text.length() && !Character.isDigit(text.charAt(start))) {
			start++;
		}
		int end = start;
		while (end < text.length() && Character.isDigit(text.charAt(end))) {
			end++;
		}
		if (start == end) {
			return defValue;
		}
		try {
			return Integer.parseInt(text.substring(start, end));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
}
