package com.nostra13.universalimageloader.utils;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 日志打印工具，默认打开除调试以外的日志以及异常，如需要调试可以通过
 * {@link #writeDebugLogs(boolean)} 打开相关日志记录
 * 
 */
public final class ImageLoaderLog {
	/** 是否记录调试日志开关 */
	private static volatile boolean debugLogsEnabled = false;
	/**
	 * Gates all output, errors included, while debugLogsEnabled gates only debug logs.
	 */
	private static volatile boolean logsEnabled = true;

	/**
	 * 记录日志
	 * 
	 * @param priority
	 *            日志级别，详见 {@link Log}
	 * @param t
	 *            异常
	 * @param format
	 *            格式化字符串
	 * @param args
	 *            格式化参数
	 */
	private static void log(int priority, Throwable t, String format, Object... args) {
		if (logsEnabled) {
			String message;
			// Formats only when arguments are given, so text containing % with no args is logged
			// verbatim.
			if (args.length > 0)
				message = String.format(format, args);
			else
				message = format;

			if (t != null) {
				// With no message, the throwable's own message is used, and the stack trace
				// follows on a new line.
				if (message == null)
					message = t.getMessage();
				message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(t));
			}

			Log.println(priority, ImageLoader.TAG, message);
		}
	}

	/**
	 * 简单记录调试日志
	 * 
	 * @param format
	 *            格式化字符串
	 * @param args
	 *            格式化参数
	 */
	public static void d(String format, Object... args) {
		// 判断开关
		if (debugLogsEnabled)
			log(Log.DEBUG, null, format, args);
	}

	/**
	 * 简单记录警告信息
	 * 
	 * @param format
	 *            格式化字符串
	 * @param args
	 *            格式化参数
	 */
	public static void w(String format, Object... args) {
		log(Log.WARN, null, format, args);
	}

	/**
	 * 简单记录错误信息
	 * 
	 * @param format
	 *            格式化字符串
	 * @param args
	 *            格式化参数
	 */
	public static void e(String format, Object... args) {
		log(Log.ERROR, null, format, args);
	}

	/**
	 * 简单记录提示信息
	 * 
	 * @param format
	 *            格式化字符串
	 * @param args
	 *            格式化参数
	 */
	public static void i(String format, Object... args) {
		log(Log.INFO, null, format, args);
	}

	/**
	 * 写入异常日志
	 * 
	 * @param t
	 *            异常
	 */
	public static void e(Throwable t) {
		// Passes no args, so format is null and the throwable supplies the text.
		log(Log.ERROR, t, null);
	}

	/**
	 * 设置调试日志记录开关
	 * 
	 * @param enabled
	 *            开关
	 */
	public static void writeDebugLogs(boolean enabled) {
		debugLogsEnabled = enabled;
	}
}
