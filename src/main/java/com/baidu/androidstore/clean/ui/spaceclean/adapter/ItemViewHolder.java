/*
 * Holds the icon, title and size views of one selected-item row and fills them from a
 * SpaceCleanItem, choosing the icon source by the item's type code. Types 3 and 4 prefer the
 * installed package's icon. Type 2 prefers a supplied drawable and otherwise loads from the
 * package or file path, and type 1 uses the drawable as given.
 */
package com.baidu.androidstore.clean.ui.spaceclean.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * 空间清理已选项列表视图holder
 */
class ItemViewHolder {
    // 图标
    RecyclingImageView iconView;
    // 标题,包名
    TextView titleView;
    // 大小
    TextView sizeView;

    ItemViewHolder(View view) {
        iconView = (RecyclingImageView) view.findViewById(R.id.iv_child_icon);
        titleView = (TextView) view.findViewById(R.id.tv_child_title);
        sizeView = (TextView) view.findViewById(R.id.tv_child_size);
    }

    public void bind(SpaceCleanItem item) {
        // A null item, which the converter returns for unknown types, leaves the views showing
        // what they had before.
        if (item == null) {
            return;
        }
        switch (item.type) {
            case 1:
                iconView.setImageDrawable(item.icon);
                break;
            case 2:
                if (item.icon == null) {
                    if (TextUtils.isEmpty(item.packageName)) {
                        iconView.setApkIcon(item.path);
                    } else {
                        iconView.setPackageIcon(item.packageName);
                    }
                } else {
                    iconView.setImageDrawable(item.icon);
                }
                break;
            case 3:
                if (TextUtils.isEmpty(item.packageName)) {
                    iconView.setImageDrawable(item.icon);
                } else {
                    iconView.setPackageIcon(item.packageName);
                }
                break;
            case 4:
                if (TextUtils.isEmpty(item.packageName)) {
                    iconView.setImageDrawable(item.icon);
                } else {
                    iconView.setPackageIcon(item.packageName);
                }
                break;
            // Any other code, such as the 5 used for video and image entries, loads from the
            // package name when one is present and otherwise from the file path.
            default:
                if (TextUtils.isEmpty(item.packageName)) {
                    iconView.setApkIcon(item.path);
                } else {
                    iconView.setPackageIcon(item.packageName);
                }
                break;
        }
        titleView.setText(item.title);
        sizeView.setText(item.size);
    }
}
