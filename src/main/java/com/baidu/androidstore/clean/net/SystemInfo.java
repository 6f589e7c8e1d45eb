/*
 * Gathers system facts: the package of the default input method, memory totals from /proc/meminfo,
 * and the per-process PSS. The memory readers return zeros rather than throwing when data cannot
 * be read.
 */
package com.baidu.androidstore.clean.net;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class SystemInfo {
	public static String getDefaultInputMethodPackage(Context context) {
		// The secure setting holds the id of the default input method, which is matched against
		// the ids of the enabled input methods.
		String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> enabledInputMethodList = null;
		// If the enabled list cannot be fetched, the loop runs zero times and "" is returned.
		try {
			enabledInputMethodList = imm.getEnabledInputMethodList();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		int n = enabledInputMethodList != null ? enabledInputMethodList.size() : 0;
		for (int i = 0; i < n; i++) {
			InputMethodInfo info = enabledInputMethodList.get(i);
			if (info != null && info.getId().equals(defaultInputMethod)) {
				return info.getPackageName();
			}
		}

		return "";
	}

	public static int[] readMemInfo() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			int count = 0;
			int freeMem = 0;
			int totalMem = 0;
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Matching is by substring, and the loop stops after the first three lines that
				// contain MemTotal, MemFree or Cached.
				if (line.contains("MemTotal")) {
					count++;
					totalMem = NumberUtils.parseInt(line, 0);
				} else if (line.contains("MemFree")) {
					count++;
					// The free figure is MemFree plus Cached, added up across the matched lines.
					freeMem += NumberUtils.parseInt(line, 0);
				} else if (line.contains("Cached")) {
					count++;
					freeMem += NumberUtils.parseInt(line, 0);
				}

				if (count == 3) {
					break;
				}
			}
			// If either total is zero, or any error occurs, the result is {0, 0}.
			if ((freeMem > 0) && (totalMem > 0)) {
				return new int[] { freeMem, totalMem };
			}
		} catch (Throwable e) {
		} finally {
			FileDeleter.closeQuietly(reader);
		}
		return new int[] { 0, 0 };
	}

	public static int[] getProcessPss(ActivityManager am, int[] pids) {
		Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(pids);
		int[] process_pss;
		if (memInfos == null) {
			process_pss = new int[0];
		} else {
			process_pss = new int[memInfos.length];
			for (int i = 0; i < memInfos.length; i++) {
				// The result is in the same order as the memory info returned for the pids; a null
				// answer gives an empty array.
				process_pss[i] = memInfos[i].getTotalPss();
			}
		}
		return process_pss;
	}

	public static int getMemUsagePercent() {
		int[] memInfo = readMemInfo();
		// This is the free figure as a percentage of the total: free 300000 of total 1000000 gives
		// 30. A {0, 0} reading divides by 1 and gives 0.
		return (int) (memInfo[0] * 1.0F / (memInfo[1] > 0 ? memInfo[1] : 1) * 100.0F);
	}
}
