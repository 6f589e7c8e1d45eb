/*
 * Returns true only when ro.miui.ui.version.name in build.prop contains V5 or V6. A missing key,
 * any other value or an IOException gives false.
 */
package com.baidu.androidstore.upgrade.compat;

import java.io.IOException;

public class MiuiDetector {

	public static boolean isMiui() {
		try {
			BuildPropReader reader = BuildPropReader.open();
			String uiVersionName = reader.getProperty(
					"ro.miui.ui.version.name", null);
			if (uiVersionName == null) {
				return false;
			} else if (uiVersionName.contains("V5")
					|| uiVersionName.contains("V6")) {
				return true;
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}
}
