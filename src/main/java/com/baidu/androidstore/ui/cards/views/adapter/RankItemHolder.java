/*
 * Holds the rank badge and app card views of one ranked row, plus the app and 0-based position it
 * was last bound to, for click handling.
 */
package com.baidu.androidstore.ui.cards.views.adapter;

import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;

class RankItemHolder {

	/**
	 * 排名数字
	 */
	TextView rankNum;
	
	/**
	 * 应用信息
	 */
	AppCardView card;
	
	AppInfoOv app;
	int rank;
	
	RankItemHolder(View view) {
		this.rankNum = (TextView) view.findViewById(R.id.txt_rank_num);
		this.card = (AppCardView) view.findViewById(R.id.card_app);
	}
}
