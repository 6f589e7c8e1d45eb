/*
 * Shows tool cards in a list or grid, each with an icon, a name and an optional count badge. Rows
 * are recycled through a ToolsViewHolder kept in the view tag. A card's image string is treated
 * either as a drawable resource id written in digits or as an image URL to load.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.CardEntry;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

public class ToolsAdapter extends BaseAdapter {
    private final List<CardEntry> tools;
    private LayoutInflater inflater;

    public ToolsAdapter(Context context, List<CardEntry> tools) {
        super();
        this.tools = tools;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return tools.size();
    }

    @Override
    public Object getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position outside the list skips all binding and returns convertView as it was passed
        // in.
        if (position < tools.size()) {
            ToolsViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ToolsViewHolder(this);
                // Inflated without a parent; the adapter view attaches it.
                convertView = inflater.inflate(R.layout.tools_item, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.iconView = (RecyclingImageView) convertView.findViewById(R.id.icon);
                viewHolder.msgView = (TextView) convertView.findViewById(R.id.msg);
                viewHolder.circleView = (ImageView) convertView.findViewById(R.id.circle_anim);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ToolsViewHolder) convertView.getTag();
            }
            CardEntry tool = tools.get(position);
            String icon = tool.getImageUrl();
            // An all-digit string is parsed as a resource id and set as the icon's background.
            if(!TextUtils.isEmpty(icon) && TextUtils.isDigitsOnly(icon)) {
               viewHolder.iconView.setBackgroundResource(Integer.parseInt(icon));
            } else {
                // Clears any background left by a recycled resource-id icon, using setBackground
                // on API 16 and above and setBackgroundDrawable on older versions.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                    viewHolder.iconView.setBackground(null);
                } else {
                    viewHolder.iconView.setBackgroundDrawable(null);
                }
                viewHolder.iconView.setImageUrl(icon);
            }
            viewHolder.nameView.setText(tool.getName());
            // The badge shows only when the redot value equals this marker; its text is the tool's
            // flags count.
            if ("must_show_reddot_num".equals(tool.getRedot())) {
                viewHolder.msgView.setVisibility(View.VISIBLE);
                viewHolder.msgView.setText("" + tool.getFlags());
            } else {
                viewHolder.msgView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
