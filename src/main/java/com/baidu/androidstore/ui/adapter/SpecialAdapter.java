/*
 * Lists special collections, each with a name, an optional description, a poster image and, on
 * devices not flagged low-end, a row of six app icons. getView recycles rows through a
 * SpecialViewHolder kept in the view tag and hands each row to bindItem. bindItem writes the
 * activity's fields into the holder's views through UiUtils setters. It hides the description, or
 * the icon row and its divider, when their data is missing.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.UiUtils;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

public class SpecialAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ActivityOv> activities;

    public SpecialAdapter(Context context, List<ActivityOv> activities) {
        inflater = LayoutInflater.from(context);
        this.activities = activities;
    }

    /**
     * Runs on every getView, so each field is either set or hidden here to overwrite what a
     * recycled row showed before.
     */
    private void bindItem(ActivityOv item, SpecialViewHolder holder) {
        UiUtils.setTextSafe(holder.nameView, item.getName());
        final String desc = item.getDescription();
        if (!TextUtils.isEmpty(desc)) {
            UiUtils.setTextSafe(holder.descView, desc);
            UiUtils.setVisibilitySafe(holder.descView, View.VISIBLE);
        }else{
            UiUtils.setVisibilitySafe(holder.descView, View.GONE);
        }
        // The poster view may be absent from the inflated layout; it is loaded through the
        // disk-cached image path only when found.
        if (holder.posterView != null) {
            holder.posterView.setImageUrlDiskCached(item.getThemeImage());
        }
        // On low-end devices the whole icon block is skipped, leaving iconRow and divider as the
        // layout or a previous bind left them.
        if (!DeviceUtils.isLowEndDevice()) {
            String[] icons = item.getIcons();
            // The icon row appears only with at least six icon URLs. For example, 5 icons hide the
            // row and divider, and 8 icons show the first six.
            if (icons != null && icons.length >= 6) {
                UiUtils.setVisibilitySafe(holder.iconRow, View.VISIBLE);
                UiUtils.setVisibilitySafe(holder.divider, View.VISIBLE);
                // Caps the count at 6; because the branch needs at least six icons, len is always
                // 6 here.
                int len = icons.length <= 6 ? icons.length : 6;
                for (int i = 0; i < len; i++) {
                    RecyclingImageView image = holder.appIcon1;
                    // Maps icon index 0..5 to the matching holder field. The appIcon1 initial
                    // value is only a placeholder, since i never leaves that range.
                    switch (i) {
                        case 0:
                            image = holder.appIcon1;
                            break;
                        case 1:
                            image = holder.appIcon2;
                            break;
                        case 2:
                            image = holder.appIcon3;
                            break;
                        case 3:
                            image = holder.appIcon4;
                            break;
                        case 4:
                            image = holder.appIcon5;
                            break;
                        case 5:
                            image = holder.appIcon6;
                            break;
                    }
                    UiUtils.setImageSafe(image, icons[i]);
                }
            } else {
                UiUtils.setVisibilitySafe(holder.iconRow, View.GONE);
                UiUtils.setVisibilitySafe(holder.divider, View.GONE);
            }
        }
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int i) {
        return activities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SpecialViewHolder holder = null;
        if (convertView == null) {
            // Inflated against the list for layout params but not attached, as getView's contract
            // requires.
            convertView = inflater.inflate(R.layout.listview_special_collections_item_view, viewGroup, false);
            holder = new SpecialViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (SpecialViewHolder) convertView.getTag();
        }
        bindItem(activities.get(i), holder);
        return convertView;
    }

}
