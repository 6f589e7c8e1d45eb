/*
 * Downloads the file list from the upgrade location and accepts it only when its MD5 matches the
 * value in the upgrade info. It then builds the upgrade package from the file and calls copyFrom
 * with that upgrade info. The save path passed to the constructor is used as the package's source
 * name.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.util.Log;

import com.baidu.androidstore.http.DownloadTask;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.upgrade.UpgradeInfo;
import com.baidu.androidstore.utils.DeviceUtils;

import java.io.File;

public class UpgradeFileVerifyTask extends DownloadTask {

	private UpgradeInfo updateInfo;
	private UpgradeFileInfo upgradePackage;
	private String sourceName;

	public UpgradeFileVerifyTask(Context context, UpgradeInfo updateInfo,
			String savePath) {
		super(context);
		this.updateInfo = updateInfo;
		this.sourceName = savePath;
	}

	public UpgradeFileInfo getUpgradePackage() {
		return this.upgradePackage;
	}

	@Override
	protected boolean parseFile(File file) {
		boolean parsed = false;

		if (null != file) {
			try {
				String md5 = DeviceUtils.getFileMd5(file);
				// The expected value is compared with the computed digest plus a 0x prefix,
				// ignoring case, so digest ab12 matches 0xAB12. A null digest or a mismatch
				// returns false and leaves upgradePackage unset.
				if ((md5 != null)
						&& (("0x" + md5).equalsIgnoreCase(this.updateInfo.md5))) {
					upgradePackage = UpgradeFileInfo.parseUpgradeFile(file,
							sourceName);
					upgradePackage.copyFrom(updateInfo);
					parsed = true;
				}
			} catch (Exception e) {
				Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
			}

		}

		return parsed;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		// Fetches FileList.xml under the URL carried by the upgrade info.
		setUrl(updateInfo.url + "/FileList.xml");
	}
}
