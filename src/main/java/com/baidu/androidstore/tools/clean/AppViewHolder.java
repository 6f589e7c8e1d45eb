/*
 * Holds the views of one package-manager row and fills them from an ApkFileInfo, including the
 * group header the row shows when it starts a section. PackageListAdapter creates one holder per
 * inflated row, keeps it in the view's tag, and calls bindData for every row, plus
 * setGroupTitleVisible and bindGroupTitle for the header part. Flipping a row's checkbox updates
 * the adapter's shared selectedApps map and tells its item listener. It then asks the adapter to
 * re-sync the pinned header checkbox and redraw. Group checkbox clicks go to the adapter's
 * groupCheckClickListener, which reads the GroupTitleTag this holder attaches.
 */
package com.baidu.androidstore.tools.clean;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.adapter.BaseViewHolder;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.ActionMoreItemView;
import com.baidu.androidstore.widget.CustomFrameLayout;
import com.nostra13.universalimageloader.view.RecyclingImageView;

class AppViewHolder extends BaseViewHolder {

    /**
     * Owning adapter, shared by every holder; the click callbacks reach its selection map,
     * listeners, context and action handler through it.
     */
    final PackageListAdapter adapter;

    public RecyclingImageView iconView;
    public TextView nameView;
    public TextView versionView;
    public TextView sizeView;
    public TrashCleanCustomCheckBox checkBox;
    public ImageView moreIndicator;
    private TextView moreFirstText;
    public RelativeLayout moreFirstLayout;
    public View moreLayout;
    private final ActionMoreItemView moreActionView;
    private View groupTitleView;
    private CustomFrameLayout groupTitleLayout;
    private TrashCleanCustomCheckBox groupCheckBox;
    public TextView groupTitleText;
    public TextView groupSummaryText;
    private View groupCheckLayout;

    @SuppressLint("NewApi")
    public AppViewHolder(final PackageListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        checkBox = (TrashCleanCustomCheckBox) view
                .findViewById(R.id.app_checked);
        iconView = (RecyclingImageView) view
                .findViewById(R.id.app_icon);
        nameView = (TextView) view.findViewById(R.id.app_name);
        versionView = (TextView) view.findViewById(R.id.app_version);
        sizeView = (TextView) view.findViewById(R.id.tv_app_size);
        moreIndicator = (ImageView) view
                .findViewById(R.id.action_more_indicator);
        moreFirstText = (TextView) view
                .findViewById(R.id.action_more_first);
        moreFirstLayout = (RelativeLayout) view
                .findViewById(R.id.rl_action_more_first);
        moreFirstLayout.setBackgroundResource(R.color.package_manager_action_more_bg);

        RelativeLayout second = (RelativeLayout) view
                .findViewById(R.id.rl_action_more_second);
        // Rows offer a single extra action, so the second action slot stays hidden.
        second.setVisibility(View.GONE);
        moreLayout = view.findViewById(R.id.action_more_layout);
        // itemView is the inflated root, which getItemView also casts to ActionMoreItemView before
        // creating the holder; any other root type would fail this cast.
        moreActionView = (ActionMoreItemView) itemView;
        moreActionView.setOneMoreAction(R.drawable.btn_installed_bg);

        groupTitleView = view.findViewById(R.id.group_title_view);
        groupTitleLayout = (CustomFrameLayout) view
                .findViewById(R.id.group_title_layout);
        // The row's group title layout hands its touch events to the adapter's two filters, and
        // both answer true for every event.
        groupTitleLayout.setOnInterceptTouchEventListener(adapter.interceptTouchListener);
        groupTitleLayout.setOnTouchEventListener(adapter.touchEventListener);

        groupCheckBox = (TrashCleanCustomCheckBox) view
                .findViewById(R.id.group_title_app_checked);

        // The checkbox and its surrounding layout share one listener; the adapter resolves a click
        // on the layout to the checkbox inside it, so either target toggles the group.
        groupCheckBox.setOnClickListener(adapter.groupCheckClickListener);

        groupTitleText = (TextView) view
                .findViewById(R.id.group_title_group_title);
        groupSummaryText = (TextView) view
                .findViewById(R.id.group_title_group_summery);
        groupCheckLayout = view
                .findViewById(R.id.group_title_app_checked_layout);
        groupCheckLayout.setOnClickListener(adapter.groupCheckClickListener);
    }

    /**
     * Flips one row's selection and keeps selectedApps in step, keyed by packageName, so two items
     * with the same package name share one map entry. The listener then gets the new selection
     * count. The pinned header is re-checked for this position's group, since one row change can
     * make a group fully selected or not, and the list redraws.
     */
    private void toggleSelection(ApkFileInfo item, int position) {
        item.selected = !item.selected;
        if (item.selected)
            adapter.selectedApps.put(item.packageName, item);
        else
            adapter.selectedApps.remove(item.packageName);
        adapter.itemListener.onItemSelected(item, adapter.selectedApps.size(), item.selected);
        adapter.refreshPinnedHeaderCheckBox(position);
        adapter.refresh();
    }
    
    /**
     * Residual entries get the built-in broken-package drawable through the image loader's
     * drawable scheme; all others have their icon read from the APK file at item.path.
     */
    private void loadIcon(ApkFileInfo item, RecyclingImageView iconView) {
        if (item.residual) {
            iconView.setImageUrl(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_package_broken)));
        } else {
            iconView.setApkIcon(item.path);
        }
    }

    /**
     * Called for every row on each bind, including recycled rows, so every view is set on every
     * call and nothing from a previous item is left behind.
     */
    @Override
    protected void bindData(Object data, final int position, boolean eventValue) {
        final ApkFileInfo apkInfo = (ApkFileInfo) data;
        // A null item leaves the row showing whatever it showed before.
        if (apkInfo == null) {
            Logger.d(PackageListAdapter.TAG, "setData error apkFileInfo is null");
            return;
        }
        // Residual or already installed APKs get the extra action disabled; all others enable it
        // again, which matters for recycled rows.
        if (apkInfo.residual || apkInfo.installed) {
            moreActionView.setEnabledMoreAction(false);
        }else {
            moreActionView.setEnabledMoreAction(true);
        }
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(apkInfo.selected);
        // The holder is reused across positions, so the listener is replaced on each bind to
        // capture the current apkInfo and position.
        checkBox.setOnClickListener(null);
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSelection(apkInfo, position);
            }
        });
        loadIcon(apkInfo, iconView);

        // An APK without a file name is labelled as broken rather than left blank.
        if (TextUtils.isEmpty(apkInfo.fileName)) {
            nameView.setText(R.string.str_broken_apk);
        } else {
            nameView.setText(apkInfo.fileName);
        }
        // An empty version clears the field instead of keeping a recycled row's old text.
        if (TextUtils.isEmpty(apkInfo.versionName)) {
            versionView.setText("");
        } else {
            versionView.setText(apkInfo.versionName);
        }
        String size = UiUtils2.formatSize(apkInfo.size);
        sizeView.setText(size);

        moreFirstText.setVisibility(View.VISIBLE);
        moreFirstText.setText(R.string.str_install);
        // The install icon is scaled to a fixed square size from resources before being placed
        // left of the text; setCompoundDrawables uses these bounds as given.
        Drawable drawable = adapter.context.getResources().getDrawable(R.drawable.btn_installed_bg);
        int installIconSize = adapter.context.getResources().getDimensionPixelSize(R.dimen.package_manager_install_icon_size);
        drawable.setBounds(0, 0, installIconSize, installIconSize);
        moreFirstText.setCompoundDrawables(drawable, null, null, null);
        moreFirstText.setTextColor(adapter.context.getResources().getColor(R.color.black));

        moreLayout.setEnabled(true);
        // Action code 1 is passed to the adapter's appManager together with the row view, position
        // and item.
        moreFirstLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.appManager.onItemAction(itemView, position, 1, apkInfo);
            }
        });

        // The expanded flag on the item decides whether the action area is open, and the indicator
        // arrow points up when open and down when closed.
        if (apkInfo.expanded) {
            moreLayout.setVisibility(View.VISIBLE);
            moreIndicator.setImageResource(R.drawable.action_more_indicator_up);
        } else {
            moreLayout.setVisibility(View.GONE);
            moreIndicator.setImageResource(R.drawable.action_more_indicator_down);
        }
    }

    /**
     * Binds the header part of a row that starts a section. The group checkbox's state comes from
     * whether every item in the group of this position is selected.
     */
    public void bindGroupTitle(String title, String summary, int position) {
        boolean isChecked = adapter.isGroupChecked(position);

        // The tag is reused across binds and carries the position, so a later click resolves to
        // the group now shown, not the one first bound.
        GroupTitleTag tag = (GroupTitleTag) groupCheckBox.getTag();
        if (tag == null) {
            tag = new GroupTitleTag(adapter, position, isChecked);
        } else {
            tag.checked = isChecked;
            tag.position = position;
        }

        groupCheckBox.setTag(tag);

        if (groupCheckBox != null) {
            groupCheckBox.setChecked(isChecked);
        }
        // Empty title or summary leaves the previous text in place.
        if (!TextUtils.isEmpty(title) && groupTitleText != null) {
            groupTitleText.setText(title);
        }
        if (!TextUtils.isEmpty(summary) && groupSummaryText != null) {
            groupSummaryText.setText(summary);
        }
    }

    public void setGroupTitleVisible(boolean visible) {
        if (groupTitleView == null) {
            return;
        }
        groupTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
