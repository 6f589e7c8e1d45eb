/*
 * Binds one installed-app row in a list owned by InstalledAppsAdapter. The constructor looks up
 * the child views once and hides the second action slot; bindData then fills them from an
 * InstalledAppInfo each time the row is reused. The row's check box writes into the adapter's
 * shared selectedApps map and notifies its itemListener. The action area and the move entry pass
 * clicks to the adapter's appManager with a numeric action code. Whether uninstalling is offered,
 * and whether moving is enabled, are decided per item from the info and the adapter's rooted flag.
 */
package com.baidu.androidstore.ui.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.InstalledAppInfo;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.widget.ActionMoreItemView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

class AppItemViewHolder extends BaseViewHolder {
    public CheckBox checkBox;
    public RecyclingImageView iconView;
    public TextView nameView;
    TextView subtitleView;
    private TextView firstActionView;
    TextView extraView;
    public RelativeLayout firstActionLayout;
    TextView infoView;
    public TextView versionView;
    public TextView sizeView;
    TextView summaryView;
    public ImageView moreIndicator;
    public ImageButton actionButton;
    public TextView groupTitle;
    public TextView groupSummary;

    private final ActionMoreItemView actionMoreItem;
    public View actionMoreLayout;
    LinearLayout contentLayout;
    private View usageTipView;
    ViewStub rankedByStub;

    public TextView percentView;
    public LinearLayout actionLayout;

    /**
     * Owning adapter; it supplies the context, rooted flag, selection map, listeners and the
     * enabled check used during binding.
     */
    final InstalledAppsAdapter adapter;

    public AppItemViewHolder(InstalledAppsAdapter outerCls, View itemView) {
        super(itemView);
        adapter = outerCls;
        checkBox = (CheckBox) itemView.findViewById(R.id.app_checked);
        iconView = (RecyclingImageView) itemView.findViewById(R.id.app_icon);
        nameView = (TextView) itemView.findViewById(R.id.app_name);
        versionView = (TextView) itemView.findViewById(R.id.app_version);
        sizeView = (TextView) itemView.findViewById(R.id.app_size);
        moreIndicator = (ImageView) itemView.findViewById(R.id.action_more_indicator);
        actionButton = (ImageButton) itemView.findViewById(R.id.action_button);

        firstActionView = (TextView) itemView.findViewById(R.id.action_more_first);
        firstActionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_action_more_first);
        // Only the first extra action slot is used by this row, so the second one is hidden once
        // here and bindData never shows it again.
        itemView.findViewById(R.id.rl_action_more_second).setVisibility(View.GONE);

        groupTitle = (TextView) itemView.findViewById(R.id.install_group_title);
        // The listener does nothing, but setting it makes the title clickable, so taps on the
        // title are consumed there instead of reaching the surrounding row.
        groupTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        groupSummary = (TextView) itemView.findViewById(R.id.install_group_summary);

        actionMoreLayout = itemView.findViewById(R.id.action_more_layout);

        // Relies on the root view passed to the constructor being an ActionMoreItemView; any other
        // root type fails here with a ClassCastException.
        actionMoreItem = (ActionMoreItemView) this.itemView;
        actionMoreItem.setOneMoreAction(R.drawable.btn_delete_action);
        percentView = (TextView) itemView.findViewById(R.id.tv_app_percent);
        actionLayout = (LinearLayout) itemView.findViewById(R.id.action_layout);

        usageTipView = itemView.findViewById(R.id.txt_usage_tip);
        rankedByStub = (ViewStub) itemView.findViewById(R.id.vs_install_ranked_by);
    }

    @Override
    public void bindData(final Object item, final int position, boolean isFast) {
        final InstalledAppInfo info = (InstalledAppInfo) item;
        // False only for a system app on a non-rooted device; a system app with adapter.rooted
        // true, or any non-system app, still gets the check box and the uninstall action.
        final boolean showUninstall = !(info.isSystemApp() && !adapter.rooted);

        // Configures check box.
        if (!showUninstall) {
            checkBox.setVisibility(View.GONE);
            // The listener is cleared before setChecked so that restoring the state of a reused
            // row does not fire the previous item's listener and change selectedApps.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(info.isChecked());
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(info.isChecked());

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    info.setChecked(isChecked);
                    if (isChecked) {
                        // Selection is keyed by iconUrl, so the count reported below is the number
                        // of distinct keys, and two infos with the same iconUrl share one entry.
                        adapter.selectedApps.put(info.iconUrl, info);
                    } else {
                        adapter.selectedApps.remove(info.iconUrl);
                    }
                    adapter.itemListener.onItemSelected(info, adapter.selectedApps.size(),
                            isChecked);
                }
            });
        }

        // Configures the icon.
        if (!TextUtils.isEmpty(info.iconUrl) && !isFast) {
            // Skipped in fast mode or when iconUrl is empty; the reused view then keeps whatever
            // icon it showed before.
            iconView.setPackageIcon(info.iconUrl);
        }
        // Configures the app name.
        nameView.setText(info.name);
        // Configures the version.
        String appVersion = adapter.context.getResources().getString(
                R.string.app_version_text_new, info.getVersionName());
        versionView.setText(appVersion);
        // Configures the app size.
        String appSize = adapter.context.getResources().getString(
                R.string.app_size_text_new, SizeFormatter.format(info.getSize()));
        sizeView.setText(appSize);

        actionButton.setImageResource(showUninstall ? R.drawable.btn_uninstall_bg
                : R.drawable.btn_open_bg);
        percentView.setTextColor(adapter.context.getResources().getColor(R.color.color_textview_text_1));
        percentView.setText(showUninstall ? R.string.txt_download_uninstall : R.string.txt_download_open);
        actionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code follows the same showUninstall choice as the icon and label set above:
                // 4 goes with uninstall and 5 with open. Position and info are the values captured
                // at bind time.
                int action = showUninstall ? 4 : 5;
                adapter.appManager.onItemAction(itemView, position, action, info);
            }
        });

        firstActionView.setVisibility(View.VISIBLE);
        firstActionView.setText(adapter.context.getResources().getString(
                R.string.manager_action_move));
        // Moving is only possible for status 1 or 2.
        if (info.moveState == 1 || info.moveState == 2) {
            Drawable drawable = adapter.context.getResources().getDrawable(R.drawable.btn_move_app);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; if left unset, the bounds would be empty.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            firstActionView.setCompoundDrawables(drawable, null, null, null);
            firstActionView.setTextColor(adapter.context.getResources().getColor(
                    R.color.white));
            firstActionLayout.setEnabled(true);
        } else {
            Drawable drawable = adapter.context.getResources().getDrawable(
                    R.drawable.btn_move_app_disable);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            firstActionView.setCompoundDrawables(drawable, null, null, null);
            firstActionView.setTextColor(adapter.context.getResources().getColor(
                    R.color.transparent_30));
            firstActionLayout.setEnabled(false);
        }

        // moveState is read at click time, not bind time. State 1 sends action 10, state 2 sends
        // 9, and any other value sends nothing, which matches the disabled layout set above.
        firstActionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (info.moveState == 1) {
                    adapter.appManager.onItemAction(itemView, position,
                            10, info);
                } else if (info.moveState == 2) {
                    adapter.appManager.onItemAction(itemView, position,
                            9, info);
                }
            }

        });

        if (adapter.isEnabled(position)) {
            moreIndicator.setVisibility(View.VISIBLE);
        } else {
            moreIndicator.setVisibility(View.GONE);
        }

        // Expansion is stored on the info rather than on the view, so a reused row shows the
        // expanded state of the item it now holds. The arrow points up only while the action
        // layout is visible.
        if (info.isExpanded()) {
            actionMoreLayout.setVisibility(View.VISIBLE);
            moreIndicator.setImageResource(R.drawable.action_more_indicator_up);
        } else {
            actionMoreLayout.setVisibility(View.GONE);
            moreIndicator.setImageResource(R.drawable.action_more_indicator_down);
        }

        // Hide usage tip view always.
        usageTipView.setVisibility(View.GONE);

    }

}
