/*
 * Applies an update-settings push message. It sets silent WiFi auto-download and statistics upload
 * from the message's codes, then starts an update fetch if asked. applySettings runs the two
 * setting steps before the fetch.
 */
package com.baidu.androidstore.push;

import android.content.Context;
import android.content.Intent;

import com.baidu.androidstore.appmanager.UpdateService;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;

/**
 * 应用"更新设置消息"中的设置项
 */
public class UpdateSettingApplier {

	private Context context;
	private UpdateSettingPushMessage settings;

	public UpdateSettingApplier(Context context, UpdateSettingPushMessage msg) {
		this.context = context;
		this.settings = msg;
	}

	/**
	 * WiFi静默更新设置
	 */
	private void applySilentUpdateSetting() {
		boolean isEnable = false;
		AppConfig cfg = AppConfig.getInstance(context);

		// Code 1 turns auto-download off, 2 turns it on, and 3 restores the value from
		// isAutoWifiDownloadBak. Any other code leaves the config as it is, but the cancel action
		// is still broadcast because isEnable stays false.
		switch (settings.updateSilentSetting) {
		case 1:
			isEnable = false;
			cfg.setAutoWifiDownload(isEnable);
			break;
		case 3:
			isEnable = cfg.isAutoWifiDownloadBak();
			cfg.setAutoWifiDownload(isEnable);
			break;
		case 2:
			isEnable = true;
			cfg.setAutoWifiDownload(true);
			break;
		}
		// 开启/取消静默更新
		Intent intent = null;
		if (isEnable) {
			intent = new Intent("com.baidu.androidstore.UPDATE_CHECK_KEEP_SILENT");
			context.sendBroadcast(intent);
		} else {
			intent = new Intent("com.baidu.androidstore.UPDATE_AUTO_DOWNLOAD_CANCEL");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 上传数据设置
	 */
	private void applyStatisticsSetting() {
		// Codes other than 1 and 2 leave the upload setting unchanged.
		switch (settings.allowSendStatistics) {
		case 1:
			ActionDataManager.getInstance(context).setUploadEnabled(false);
			break;
		case 2:
			ActionDataManager.getInstance(context).setUploadEnabled(true);
			break;
		}
	}

	public void applySettings() {
		applySilentUpdateSetting();
		applyStatisticsSetting();

		// 立即拉取应用更新列表
		if (settings.updateFetchNow == 1) {
			UpdateService.startUpdateWithFlags(context, true, true);
		}
	}
}
