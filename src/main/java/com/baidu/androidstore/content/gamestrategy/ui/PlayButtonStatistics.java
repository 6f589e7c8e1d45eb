/*
 * Holds a play button's page name, section and position, and reports a click as
 * "page_section_position", for example "home_2_5". Nothing is logged or sent when pageName is
 * empty.
 */
package com.baidu.androidstore.content.gamestrategy.ui;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;

class PlayButtonStatistics {
	public String pageName;
	public int section;
	public int position;

	public void reportPlayClick(Context context) {
		if (!TextUtils.isEmpty(pageName)) {
			String item = pageName + "_" + section + "_" + position;
			Logger.log(GameStrategyDetailActivity.TAG, "stat navigation bar play button click:" + item);
			ActionDataManager.setString(context, 68131404, item);
		}
	}
}
