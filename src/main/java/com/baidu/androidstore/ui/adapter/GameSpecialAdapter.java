/*
 * Lists game special-topic entries with a name, an optional description and a poster. getView
 * reuses rows through GameViewHolder tags, and bindItem picks the row state from the entry's end
 * time. Zero shows the pay layout; a future time starts a per-row GameCountDownTimer; a past time
 * shows an expired timer with the stale image. A holder owns at most one timer, cancelled before a
 * new one replaces it, so a recycled row does not get two timers writing to its text.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.ResourceInfo;
import com.baidu.androidstore.utils.UiUtils;

import java.util.List;

/**
 * 游戏专题列表适配器。
 */
public class GameSpecialAdapter extends BaseAdapter {
    private final List<ResourceInfo> items;
    private final LayoutInflater inflater;

    public GameSpecialAdapter(Context context, List<ResourceInfo> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    private void bindItem(ResourceInfo appInfo, GameViewHolder holder) {
        UiUtils.setTextSafe(holder.nameText, appInfo.getName());

        String desc = appInfo.getDesc();
        if (!TextUtils.isEmpty(desc)) {
            UiUtils.setTextSafe(holder.descText, desc);
            UiUtils.setVisibilitySafe(holder.descText, View.VISIBLE);
        } else {
            // The view is hidden rather than blanked, so an empty description takes no space.
            UiUtils.setVisibilitySafe(holder.descText, View.GONE);
        }

        // 有截止时间时显示倒计时
        long endTime = appInfo.getEndTime();
        // An end time of 0 means there is no deadline, so no countdown is shown.
        if (endTime == 0) {
            holder.payLayout.setVisibility(View.VISIBLE);
            holder.endTimeText.setVisibility(View.GONE);
            holder.poster.setImageUrlDiskCached(appInfo.getImage());
        } else {
            holder.payLayout.setVisibility(View.GONE);
            holder.endTimeText.setVisibility(View.VISIBLE);
            holder.endTimeText.setBackgroundResource(R.drawable.btn_app_detail_free);
            if (endTime > System.currentTimeMillis()) {
                // A recycled row may still run a timer for its previous item. Cancelling first
                // stops that timer from writing into the reused text view.
                if (holder.timer != null) {
                    holder.timer.cancel();
                    holder.timer = null;
                }
                // The remaining time is end minus a fresh clock read. For example, an end 10,000
                // ms ahead gives a 10-second countdown that ticks every 1000 ms.
                long total = endTime - System.currentTimeMillis();
                holder.timer = new GameCountDownTimer(this, total, 1000);
                holder.timer.timerText = holder.endTimeText;
                holder.timer.posterImage = holder.poster;
                holder.timer.posterUrl = appInfo.getStaleImage();
                holder.timer.start();
                holder.poster.setImageUrlDiskCached(appInfo.getImage());
            } else {
                // Already expired: the finished state is set directly, matching what
                // GameCountDownTimer.onFinish shows.
                holder.endTimeText.setText("00:00:00");
                holder.endTimeText.setBackgroundResource(R.drawable.btn_refresh_normal);
                holder.poster.setImageUrlDiskCachedWhenSized(appInfo.getStaleImage());
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_h5_game_item_view, parent, false);
            holder = new GameViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GameViewHolder) convertView.getTag();
        }
        bindItem(items.get(position), holder);
        return convertView;
    }
}
