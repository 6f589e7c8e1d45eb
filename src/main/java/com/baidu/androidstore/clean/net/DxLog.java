/*
 * Writes errors, with their full stack traces, to the Android log at warning level under one fixed
 * tag, with the caller's tag put in brackets inside the message.
 */
package com.baidu.androidstore.clean.net;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DxLog
{
	private static String stackTraceToString(Throwable e)
	{
		// Renders the full printed stack trace, including causes, into a string.
		StringWriter sw = new StringWriter(1024);
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.close();
		return sw.toString();
	}

	public static void debug(String tag, String message)
	{
	}

	public static void logError(String tag, String message, Throwable e)
	{
		message = message + " Exception: " + stackTraceToString(e);
		Log.w("DX-Optimizer", formatMessage(tag, message));
	}

	private static String formatMessage(String tag, String message)
	{
		return "[" + tag + "] " + message;
	}
}
