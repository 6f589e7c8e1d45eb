/*
 * Plain holder for the package name, version, label and optional icon read from an APK.
 */
package com.baidu.androidstore.clean.net;

import android.graphics.drawable.Drawable;

public class AppInfo
{
	public String packageName;
	public String versionName;
	public int versionCode;
	public String appName;
	public Drawable icon;
}
