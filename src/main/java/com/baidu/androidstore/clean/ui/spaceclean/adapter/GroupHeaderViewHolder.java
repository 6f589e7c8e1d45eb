/*
 * Holds the views of a group header row and fills them from a TrashCategory. bindHeader colours
 * the first group's title and subtitle in deep orange and every other group in light orange, and
 * sets the category icon. It shows the expand indicator only when the group has children, pointing
 * up when the group is expanded and down when it is collapsed.
 */
package com.baidu.androidstore.clean.ui.spaceclean.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.TrashCategory;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class GroupHeaderViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public RecyclingImageView icon;
    public RecyclingImageView indicator;

    public GroupHeaderViewHolder(View convertView) {
        titleText = (TextView) convertView.findViewById(R.id.tv_group_title);
        subtitleText = (TextView) convertView.findViewById(R.id.tv_group_subtitle);
        icon = (RecyclingImageView) convertView.findViewById(R.id.iv_group_icon);
        indicator = (RecyclingImageView) convertView.findViewById(R.id.iv_group_indicator);
    }

    public void bindHeader(Context context, int groupPosition, boolean expandState, int childrenCount, TrashCategory group) {
        int lightColor = context.getResources().getColor(
                R.color.space_clean_trash_group_light_orange_color);
        int deepColor = context.getResources().getColor(
                R.color.space_clean_trash_group_deep_orange_color);
        // The colour depends only on position, so the deep colour follows whichever group is
        // first.
        int foreColor = groupPosition == 0 ? deepColor : lightColor;
        titleText.setText(group.getTitle());
        titleText.setTextColor(foreColor);
        subtitleText.setText(group.getSummary());
        subtitleText.setTextColor(foreColor);
        icon.setImageDrawable(group.getIcon());
        // With no children the indicator is set to GONE, so it takes no space in the layout.
        if (childrenCount > 0) {
            indicator.setVisibility(View.VISIBLE);
            if (expandState) {
                indicator.setImageResource(R.drawable.action_more_indicator_up);
            } else {
                indicator.setImageResource(R.drawable.action_more_indicator_down);
            }
        } else {
            indicator.setVisibility(View.GONE);
        }
    }
}
