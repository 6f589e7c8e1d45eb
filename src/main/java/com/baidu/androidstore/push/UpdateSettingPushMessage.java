/*
 * Push message holding three integer setting codes, which handling passes to UpdateSettingApplier.
 * isEnabled always allows it, with no network, screen or expiry check.
 */
package com.baidu.androidstore.push;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新设置消息
 */
public class UpdateSettingPushMessage extends PushMessage {
	public int updateSilentSetting; // 主程序静默下载的设置：1为关闭；2为开启；3为保持现状
	public int updateFetchNow; // 是否立即拉取升级信息：1为立即拉取
	public int allowSendStatistics; // 允许主动上传统计数据信息：1为关闭；2为开启


	@Override
	public void handle(Context context) {
		new UpdateSettingApplier(context, this).applySettings();
	}

	@Override
	public void parseJson(String json) throws JSONException {
		parseJson(new JSONObject(json));
	}

	@Override
	public void parseJson(JSONObject content) {
		updateSilentSetting = content.optInt("update_silent_setting");
		// Missing keys read as 0, and a fetch or statistics code of 0 changes nothing in the
		// applier.
		updateFetchNow = content.optInt("update_fecth_now");
		allowSendStatistics = content.optInt("allow_send_statistics"); 
	}

	@Override
	public boolean isEnabled(Context context) {
		return true;
	}
}
