/*
 * Renders a chart list of three row kinds chosen by each group's refreshState: a title row, a
 * "more" row, and an app row. Each kind has its own layout and view holder, and getItemViewType
 * returns a matching type, so a recycled view always carries the right holder. The mode field, set
 * through setSelectedPosition, switches both title and app rows between a ranking style and a
 * topic style. In the ranking style, the group's limit picks the title colour and which size and
 * download details an app row shows.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.AppInfoGroupOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.List;

public class TopChartsAdapter extends BaseAppListAdapter {

    private boolean hideDivider;
    /**
     * This class's own mode starts at -1, the ranking style, whatever mode the constructor passes
     * to the superclass; only setSelectedPosition changes it.
     */
    private int mode = -1;

    public TopChartsAdapter(Context context, List<AppInfoOv> data, int mode, View.OnClickListener listener) {
        super(context, data, mode, listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfoGroupOv app = (AppInfoGroupOv) appList.get(position);
        // State 1 is a title, state 2 is "more", and anything else is an app row, matching the
        // types from getItemViewType.
        int type = app.refreshState();
        if (type == 1) {
            TitleViewHolder holder = null;
            if (convertView != null) {
                holder = (TitleViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listview_top_charts_title_item_view, parent, false);
                holder = new TitleViewHolder(this, convertView);
                convertView.setTag(holder);
            }
            bindTitleItem(holder, app);
        } else if (type == 2) {
            MoreViewHolder holder = null;
            if (convertView != null) {
                holder = (MoreViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listview_more_item_view, parent, false);
                holder = new MoreViewHolder(this, convertView);
                convertView.setTag(holder);
            }
            bindMoreItem(holder, app);
        } else {
            TopChartsAppViewHolder holder = null;
            if (convertView != null) {
                holder = (TopChartsAppViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listview_top_charts_app_item_view, parent, false);
                holder = new TopChartsAppViewHolder(this, convertView);
                convertView.setTag(holder);
            }
            bindAppItem(app, holder, position);
        }
        return convertView;
    }

    private void bindTitleItem(TitleViewHolder holder, AppInfoGroupOv app) {
        if (mode != -1) {//专题

            holder.frame1.setVisibility(View.VISIBLE);
            holder.frame.setVisibility(View.GONE);
            holder.nameView1.setText(app.getGroupName());
            holder.bgView.setImageUrl(app.getIcon());

        } else {//普通排行榜
            holder.frame1.setVisibility(View.GONE);
            holder.frame.setVisibility(View.VISIBLE);
            holder.nameView.setText(app.getGroupName());
            // The padding is saved and then restored, because setting a background resource can
            // replace the view's padding with the drawable's padding.
            int paddingBottom = holder.nameView.getPaddingBottom();
            int paddingTop = holder.nameView.getPaddingTop();
            int paddingRight = holder.nameView.getPaddingRight();
            int paddingLeft = holder.nameView.getPaddingLeft();
            int limit = app.getLimit();
            // Limit 1 gives a red title, 2 a yellow one, and 0 or any other value the blue one.
            if (limit == 0) {
                holder.nameView.setBackgroundResource(R.drawable.card_bg_collection_title_bule);
            } else if (limit == 1) {
                holder.nameView.setBackgroundResource(R.drawable.card_bg_collection_title_red);
            } else if (limit == 2) {
                holder.nameView.setBackgroundResource(R.drawable.card_bg_collection_title_yellow);
            } else {
                holder.nameView.setBackgroundResource(R.drawable.card_bg_collection_title_bule);
            }
            holder.nameView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    private void bindMoreItem(MoreViewHolder holder, AppInfoGroupOv app) {
        holder.moreLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSelectedPosition(int mode) {
        this.mode = mode;
    }

    /**
     * Lets the superclass bind the common fields first, then adjusts the ranking and topic details
     * on top of them.
     */
    protected void bindAppItem(AppInfoGroupOv app, TopChartsAppViewHolder holder, int position) {
        super.bindView(app, holder, position);
        if (mode != -1) {//专题
            holder.sortView.setVisibility(View.GONE);

            String desc = app.getBrief();
            if (!TextUtils.isEmpty(desc)) {
                holder.specialDescView.setVisibility(View.VISIBLE);
                holder.specialDescView.setText(Html.fromHtml(desc));
            } else {
                holder.specialDescView.setVisibility(View.GONE);
            }
        } else {//普通排行榜
            // getEnd is treated as the zero-based rank; for example, 4 shows "5" in black on no
            // background, while rank 0 shows the first-place badge instead of a number.
            int index = app.getEnd();
            holder.sortView.setText(String.valueOf(index + 1));
            if (index == 0) {//第一个
                holder.no1View.setVisibility(View.VISIBLE);
                holder.sortView.setVisibility(View.GONE);
            } else {
                holder.no1View.setVisibility(View.GONE);
                holder.sortView.setVisibility(View.VISIBLE);
                if (index == 1) {//第二个
                    holder.sortView.setBackgroundResource(R.drawable.bg_no2);
                    holder.sortView.setTextColor(Color.WHITE);
                } else if (index == 2) {//第三个
                    holder.sortView.setBackgroundResource(R.drawable.bg_no3);
                    holder.sortView.setTextColor(Color.WHITE);
                } else {
                    holder.sortView.setBackgroundDrawable(null);
                    holder.sortView.setTextColor(Color.BLACK);
                }
            }

            // With limit 1 the rating row and the size-only text are hidden; with limit 2 only the
            // formatted size is shown; any other limit shows the download count with the size.
            int limit = app.getLimit();
            if (limit == 1) {
                holder.levelRow.setVisibility(View.GONE);
                holder.sizeView2.setVisibility(View.GONE);
                holder.sizeView.setVisibility(View.VISIBLE);
            } else {
                holder.levelRow.setVisibility(View.VISIBLE);
            }
            long size = app.getSize();
            if (limit == 2) {//只是大小
                holder.sizeView.setVisibility(View.GONE);
                holder.sizeDownloadLayout.setVisibility(View.GONE);
                holder.levelRow.setVisibility(View.VISIBLE);
                holder.sizeView2.setVisibility(View.VISIBLE);
                holder.sizeView2.setText(UiUtils2.formatSize(size));
            } else {
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.sizeDownloadLayout.setVisibility(View.VISIBLE);
                holder.downloadNumView.setText(UiUtils2.formatCountAndSize(app.getAllDownload(), size));
                holder.sizeView2.setVisibility(View.GONE);
            }

            // When the app is set to download later over Wi-Fi, the size, download and rating
            // views are all hidden and the Wi-Fi layout is shown instead.
            if (UiUtils2.isLaterDownloadByWifi(app, context)) {
                holder.sizeView.setVisibility(View.GONE);
                holder.sizeDownloadLayout.setVisibility(View.GONE);
                holder.levelRow.setVisibility(View.GONE);
                holder.sizeView2.setVisibility(View.GONE);
                holder.underWifiLayout.setVisibility(View.VISIBLE);
            }
        }
        // Applied in both styles, so a recycled row always follows the current hideDivider
        // setting.
        holder.numberContainer.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
    }

    public void setHideDivider(boolean hide) {
        hideDivider = hide;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getView's branching and stay below getViewTypeCount: 0 for app rows, 1
        // for titles, 2 for "more".
        AppInfoGroupOv app = (AppInfoGroupOv) getItem(position);
        int state = app.refreshState();
        if (state == 1) {
            return 1;
        } else if (state == 2) {
            return 2;
        } else {
            return 0;
        }
    }
}
