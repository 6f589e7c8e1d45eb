/*
 * Reads the locale from the resource configuration of the given Context.
 */
package com.baidu.androidstore.clean.config;

import android.content.Context;

import java.util.Locale;

/**
 * 获得Context对应的Locale
 */
public class ContextLocale {

	public static Locale getLocale(Context context) {
		return context.getResources().getConfiguration().locale;
	}
}
