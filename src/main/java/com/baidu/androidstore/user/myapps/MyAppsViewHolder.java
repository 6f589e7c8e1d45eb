/*
 * Looks up and keeps the views of one app row and fills them from an AppInfoOv on each bind. The
 * constructor hides the second action slot and sets the first to delete, so a row offers only
 * delete; it also casts the root to ActionMoreItemView, which the root must be. bind sets the name
 * and version line, the panel's open or closed look, and the tags the activity's click handler
 * reads.
 */
package com.baidu.androidstore.user.myapps;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.ActionMoreItemView;
import com.baidu.androidstore.widget.RoundProgressBar;
import com.nostra13.universalimageloader.view.RecyclingImageView;

final class MyAppsViewHolder {

    final MyAppsAdapter adapter;

    public RecyclingImageView icon;

    public TextView nameView;

    public TextView versionView;

    public ImageView indicator;

    public View moreLayout;

    public RelativeLayout moreFirstLayout;

    public FrameLayout installLayout;

    public RoundProgressBar progressBar;

    public TextView percentView;

    public Button installButton;

    private final ActionMoreItemView moreItemView;

    public MyAppsViewHolder(MyAppsAdapter adapter, View rootView) {
        this.adapter = adapter;
        icon = (RecyclingImageView) rootView.findViewById(R.id.app_icon);
        nameView = (TextView) rootView.findViewById(R.id.app_name);
        versionView = (TextView) rootView.findViewById(R.id.app_version_size);
        indicator = (ImageView) rootView.findViewById(R.id.action_more_indicator);
        moreLayout = rootView.findViewById(R.id.action_more_layout);
        moreFirstLayout = (RelativeLayout) rootView.findViewById(R.id.rl_action_more_first);
        RelativeLayout moreSecondLayout = (RelativeLayout) rootView.findViewById(R.id.rl_action_more_second);
        moreSecondLayout.setVisibility(View.GONE);

        moreItemView = (ActionMoreItemView) rootView;
        moreItemView.setFirstAction(R.drawable.btn_delete_action, R.string.my_apps_delete);

        installLayout = (FrameLayout) rootView.findViewById(R.id.fl_app_download_install);
        progressBar = (RoundProgressBar) rootView.findViewById(R.id.rpb_app_install);
        percentView = (TextView) rootView.findViewById(R.id.tv_app_percent);
        installButton = (Button) rootView.findViewById(R.id.btn_app_install);
    }

    public void bind(AppInfoOv appInfo, int position) {
        String iconUrl = appInfo.getIcon();
        // An empty url goes to the loader too, which drops the last load and clears the icon.
        icon.setImageUrl(iconUrl);
        nameView.setText(appInfo.getName());

        long size = appInfo.getSize();
        StringBuffer buffer = new StringBuffer();
        // The line reads V, the version name, a bar, then the size as formatted by UiUtils2.
        buffer.append("V").append(appInfo.getVersionName()).append(" | ").append(UiUtils2.formatSize(size));
        versionView.setText(buffer.toString());

        // The panel flag sets both the panel's visibility and the indicator arrow, so a redrawn
        // row matches the state left by the activity's open and close animations.
        if (appInfo.isAutoDownload()) {
            moreLayout.setVisibility(View.VISIBLE);
            indicator.setImageResource(R.drawable.action_more_indicator_up);
        } else {
            moreLayout.setVisibility(View.GONE);
            indicator.setImageResource(R.drawable.action_more_indicator_down);
        }

        moreFirstLayout.setOnClickListener(adapter.clickListener);
        // The delete action is tagged with the row index, which MyAppsActivity.onClick reads back
        // as an Integer.
        moreFirstLayout.setTag(Integer.valueOf(position));

        // The install area responds only when the app has a download address; it then carries the
        // position under a keyed tag and the app itself as its plain tag.
        if (!TextUtils.isEmpty(appInfo.getDownloadInner())) {
            installLayout.setClickable(true);
            installLayout.setOnClickListener(adapter.clickListener);
            installLayout.setTag(R.id.btn_app_install, position);
            installLayout.setTag(appInfo);
            UiUtils2.updateDownloadButtonWithText(appInfo, installButton, progressBar, percentView);
        } else {
            // Only clickability is reset here; a listener and tags from an earlier bind of this
            // recycled view are left in place.
            installLayout.setClickable(false);
        }
    }
}
