/*
 * Caches one game row's views, plus its running countdown timer if any, for GameSpecialAdapter.
 * The constructor finds the views once from the row.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.nostra13.universalimageloader.view.RecyclingImageView;

final class GameViewHolder {
    RecyclingImageView poster;
    TextView nameText;
    TextView descText;
    LinearLayout payLayout;
    TextView endTimeText;
    /**
     * Null until bindItem starts a countdown. Keeping it here lets a rebind of the recycled row
     * cancel the old timer.
     */
    GameCountDownTimer timer;
    final GameSpecialAdapter adapter;

    public GameViewHolder(GameSpecialAdapter adapter, View convertView) {
        this.adapter = adapter;
        nameText = (TextView) convertView.findViewById(R.id.tv_special_name);
        descText = (TextView) convertView.findViewById(R.id.tv_special_desc);
        poster = (RecyclingImageView) convertView.findViewById(R.id.iv_special_poster);
        payLayout = (LinearLayout) convertView.findViewById(R.id.ll_icon_pay);
        endTimeText = (TextView) convertView.findViewById(R.id.tv_game_end_time);
    }
}
