/*
 * Caches the views of one special collection row, looked up once from the inflated layout so
 * SpecialAdapter.bindItem can refill them each time the row is recycled. bindItem fills the six
 * icon fields in order for icon indices 0 to 5, and shows or hides iconRow and divider together.
 * owner refers back to the adapter that created the holder.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.nostra13.universalimageloader.view.RecyclingImageView;

final class SpecialViewHolder {
    TextView nameView;
    TextView descView;
    /**
     * bindItem checks this one for null before loading the poster image.
     */
    RecyclingImageView posterView;
    RecyclingImageView appIcon1;
    RecyclingImageView appIcon2;
    RecyclingImageView appIcon3;
    RecyclingImageView appIcon4;
    RecyclingImageView appIcon5;
    RecyclingImageView appIcon6;
    /**
     * Container of the six icon views; bindItem toggles its visibility together with divider.
     */
    TableRow iconRow;
    View divider;
    final SpecialAdapter owner;

    public SpecialViewHolder(SpecialAdapter owner, View view) {
        this.owner = owner;
        nameView = (TextView) view.findViewById(R.id.tv_special_name);
        descView = (TextView) view.findViewById(R.id.tv_special_desc);
        posterView = (RecyclingImageView) view.findViewById(R.id.iv_special_poster);
        appIcon1 = (RecyclingImageView) view.findViewById(R.id.iv_special_app_icon_1);
        appIcon2 = (RecyclingImageView) view.findViewById(R.id.iv_special_app_icon_2);
        appIcon3 = (RecyclingImageView) view.findViewById(R.id.iv_special_app_icon_3);
        appIcon4 = (RecyclingImageView) view.findViewById(R.id.iv_special_app_icon_4);
        appIcon5 = (RecyclingImageView) view.findViewById(R.id.iv_special_app_icon_5);
        appIcon6 = (RecyclingImageView) view.findViewById(R.id.iv_special_app_icon_6);
        iconRow = (TableRow) view.findViewById(R.id.tr_special_app_icons);
        divider = view.findViewById(R.id.view_line);
    }
}
