/*
 * Binds one trash item row inside a group, along with its nested list of child items. bind sets
 * the icon, title, size and checkbox, then bindChildren decides whether the row can expand. When
 * it has children, it builds a ChildItemAdapter whose all-selected result flows through
 * GroupCheckListener into this row's checkbox and then to the listener given at construction. The
 * item's hasChildren flag doubles as the row's expanded state; each row click flips it and
 * updateExpandState applies it.
 */
package com.baidu.androidstore.clean.ui.spaceclean.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.GenericTrashItem;
import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.ui.spaceclean.callback.ToggleListener;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.widget.ShowAllListView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

public class GroupViewHolder {
    private Context context;
    private TextView sizeText;
    /**
     * Package-visible so that GroupCheckListener can set it.
     */
    CheckBox checkBox;
    private TextView titleText;
    private ShowAllListView childList;
    private RecyclingImageView icon;
    private RelativeLayout rootLayout;
    public LinearLayout childContainer;
    private RecyclingImageView indicator;
    /**
     * Receives the group's selected state after GroupCheckListener has updated the row.
     */
    ToggleListener listener;

    public GroupViewHolder(View convertView, ToggleListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        sizeText = (TextView) convertView
                .findViewById(R.id.tv_child_size);
        checkBox = (CheckBox) convertView
                .findViewById(R.id.cb_child_chexkbox);
        titleText = (TextView) convertView
                .findViewById(R.id.tv_child_title);
        childList = (ShowAllListView) convertView
                .findViewById(R.id.listview_app_cache);
        icon = (RecyclingImageView) convertView
                .findViewById(R.id.iv_child_icon);
        rootLayout = (RelativeLayout) convertView
                .findViewById(R.id.rl_child_layout);
        childContainer = (LinearLayout) convertView.findViewById(R.id.ll_child_checkbox_layout);
        indicator = (RecyclingImageView) convertView.findViewById(R.id.iv_group_indicator);
        // Keeps the nested list from taking focus away from the row.
        childList.setFocusable(false);
    }

    /**
     * Position 0 uses the item's own icon and summary; other positions load an icon through
     * loadIcon and show the display name.
     */
    public void bind(Context context, final int pos, int groupPos, final TrashItem item) {
        if (pos == 0) {
            icon.setImageDrawable(item.icon);
        } else {
            loadIcon(icon, item);
        }

        if (pos == 0) {
            titleText.setText(item.summary);
        } else {
            titleText.setText(item.getDisplayName());
        }
        sizeText.setText(SizeFormatter.format(item.size));
        checkBox.setChecked(item.selected);
        bindChildren(context, item);

    }

    /**
     * Defaults to the unknown drawable. For a GenericTrashItem, itemType values 1 to 4 pick a type
     * drawable. Value 5 returns null, and the caller then loads the icon from the item. Other
     * values keep the default.
     */
    private Drawable getGroupIcon(TrashItem item) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.space_clean_unknow);
        if (item instanceof GenericTrashItem) {
            GenericTrashItem t = (GenericTrashItem) item;
            switch (t.itemType) {
                case 1:
                    drawable = context.getResources().getDrawable(R.drawable.space_clean_image);
                    break;
                case 2:
                    drawable = context.getResources().getDrawable(R.drawable.space_clean_music);
                    break;
                case 3:
                    drawable = context.getResources().getDrawable(R.drawable.space_clean_video);
                    break;
                case 4:
                    drawable = context.getResources().getDrawable(R.drawable.space_clean_document);
                    break;
                case 5:
                    // loaded by the caller from the item itself
                    drawable = null;
                    break;
            }
        }
        return drawable;
    }

    private void bindChildren(final Context context, final TrashItem item) {
        final List<MultiPathTrashItem> children = item.subItems;
        // With no children, the row is made unclickable and both the nested list and the indicator
        // are hidden.
        if (children == null || children.isEmpty()) {
            rootLayout.setClickable(false);
            childList.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            // A new adapter is built on each bind, so a recycled row never keeps another item's
            // children.
            ChildItemAdapter adapter = new ChildItemAdapter(context);
            // The selection listener is set before setItems, so updateAllChecked always has a
            // target.
            adapter.setSelectionListener(new GroupCheckListener(this, item));
            adapter.setItems(children);
            childList.setAdapter(adapter);
            updateExpandState(context, item);
            rootLayout.setClickable(true);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expanded state is stored on the item itself, so it survives row
                    // recycling; the event is recorded only when the row expands.
                    item.hasChildren = !item.hasChildren;
                    updateExpandState(context, item);
                    if (item.hasChildren) {
                        ActionDataManager.putInt(context, 82331589);
                    }
                }
            });
        }
    }

    /**
     * Chooses the icon source by trash type. App trash and uninstalled app items set an icon only
     * when they are a MultiPathTrashItem with flags 0; they use the package icon, or the unknown
     * drawable when there is no package name, and in every other case the icon is left as it was.
     * Large files use the type drawable from getGroupIcon, and when that is null they fall back to
     * the package icon or the apk icon. Special clean items use the package icon or the unknown
     * drawable. Any other type uses the package icon or the apk file's icon.
     */
    private void loadIcon(RecyclingImageView icon, final TrashItem item) {
        if (item.type == TrashType.APP_TRASH_FILE || item.type == TrashType.UNINSTALLED_APP) {
            if (item instanceof MultiPathTrashItem) {
                MultiPathTrashItem trashItem = (MultiPathTrashItem) item;
                int flag = trashItem.flags;
                if (flag == 0) {
                    if (TextUtils.isEmpty(item.pkgName)) {
                        icon.setImageDrawable(context.getResources().getDrawable(
                                R.drawable.space_clean_unknow));
                    } else {
                        icon.setPackageIcon(item.pkgName);
                    }
                }
            }
        } else if (item.type == TrashType.LARGE_FILE) {
            Drawable drawable = getGroupIcon(item);
            if (drawable == null) {
                if (TextUtils.isEmpty(item.pkgName)) {
                    icon.setApkIcon(item.filePath);
                } else {
                    icon.setPackageIcon(item.pkgName);
                }
            } else {
                icon.setImageDrawable(drawable);
            }
        } else if (item.type == TrashType.SPECIAL_CLEAN) {
            if (TextUtils.isEmpty(item.pkgName)) {
                icon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.space_clean_unknow));
            } else {
                icon.setPackageIcon(item.pkgName);
            }
        } else {
            if (TextUtils.isEmpty(item.pkgName)) {
                icon.setApkIcon(item.filePath);
            } else {
                icon.setPackageIcon(item.pkgName);
            }
        }
    }

    /**
     * Only item.hasChildren decides whether the nested list is visible and which way the indicator
     * points.
     */
    final void updateExpandState(Context context, TrashItem item) {
        if (item.hasChildren) {
            childList.setVisibility(View.VISIBLE);
            indicator.setImageResource(R.drawable.action_more_indicator_up);
        } else {
            childList.setVisibility(View.GONE);
            indicator.setImageResource(R.drawable.action_more_indicator_down);
        }
    }
}
