/*
 * The last three flags copy debugEnabled once at class initialization, not later changes.
 */
package com.baidu.androidstore.clean.stat;

public class DebugConfig {
	public static boolean debugEnabled = false ;
	public static boolean traceEnabled = debugEnabled;
	public static boolean netLogEnabled = debugEnabled;
	public static boolean statEnabled = debugEnabled;
	
}
