/*
 * Binds one AppDownloadTask into a download-list row. This covers the icon, name, progress bar,
 * size or percent text, status line, main button, and the expandable area with two extra actions.
 * The holder relies on its DownloadListAdapter for the Context, for state text and state codes,
 * for button styling, and for appManager, which receives every click. When a waiting task has a
 * network connection, a short animation cycles the connecting text with growing dots in the
 * downloadSize view. bindData does nothing on a single tap.
 */
package com.baidu.androidstore.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.entrance.warnbar.UnopenedAppsWarnBar;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.statistics.appuse.AppUseManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.ColorfulProgressBar;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

class DownloadItemHolder extends BaseViewHolder {

    public RecyclingImageView appIcon;
    public TextView appName;
    public TextView statusInfo;
    public TextView downloadSize;
    public ColorfulProgressBar progressBar;
    public View actionMoreLayout;
    public View wifiLayout;
    public ImageView moreIndicator;
    public ImageButton actionButton;
    public RelativeLayout firstAction;
    public RelativeLayout secondAction;
    public TextView percentText;
    public LinearLayout actionLayout;

    /**
     * Builds the four connecting frames: the base text, then with one, two and three dots. The
     * last frame is held for 500 and the others for 100.
     */
    public DownloadItemHolder(final DownloadListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        connectingFrames = new ArrayList<RotateText>();
        connectingAnimator = new TextRotator();
        String connecting = itemView.getContext()
                .getString(R.string.download_connecting);
        connectingFrames.add(new RotateText(connecting, 100));
        connectingFrames.add(new RotateText(connecting + " .", 100));
        connectingFrames.add(new RotateText(connecting + " ..", 100));
        connectingFrames.add(new RotateText(connecting + " ...", 500));
        connectingAnimator.setTexts(connectingFrames);

        actionMoreLayout = view.findViewById(R.id.action_more_layout);
        appIcon = (RecyclingImageView) view.findViewById(R.id.app_icon);
        appName = (TextView) view.findViewById(R.id.app_name);
        progressBar = (ColorfulProgressBar) view.findViewById(R.id.progress);
        downloadSize = (TextView) view.findViewById(R.id.download_size);
        statusInfo = (TextView) view.findViewById(R.id.status_info);
        moreIndicator = (ImageView) view.findViewById(R.id.action_more_indicator);
        actionButton = (ImageButton) view.findViewById(R.id.action_button);
        firstAction = (RelativeLayout) view.findViewById(R.id.rl_action_more_first);
        secondAction = (RelativeLayout) view.findViewById(R.id.rl_action_more_second);
        percentText = (TextView) view.findViewById(R.id.tv_app_percent);
        actionLayout = (LinearLayout) view.findViewById(R.id.action_layout);
        wifiLayout = view.findViewById(R.id.ll_app_download_under_wifi_layout);
    }

    public void startConnecting() {
        // Checks first so that rebinding a row does not restart an animation already in progress.
        if (!connectingAnimator.isRunning()) {
            connectingAnimator.start(downloadSize);
        }
    }

    /**
     * A WAITING task shows either the no-network message or the connecting animation, both in
     * downloadSize, and hides the status line. Any other state shows the adapter's status text and
     * stops the animation so it cannot overwrite downloadSize.
     */
    void updateStatus(AppDownloadTask downloadInfo) {
        if (downloadInfo.getState() == AppState.WAITING) {
            final NetworkManager networkMon = NetworkManager
                    .getInstance(adapter.context);
            if (!networkMon.isNetworkConnected()) {
                stopConnecting();
                downloadSize.setText(R.string.download_waiting_for_network);

            } else {
                startConnecting();
            }
            statusInfo.setVisibility(View.GONE);

        } else {
            statusInfo.setVisibility(View.VISIBLE);
            statusInfo.setText(adapter.getStateText(downloadInfo));
            stopConnecting();
        }
    }

    /**
     * Only INSTALLED is handled. The button becomes the green Open style when the download flag
     * from UnopenedAppsWarnBar is set and the app has been launched zero times. In every other
     * case the button stays as updateButton left it.
     */
    protected void updateOpenButton(AppDownloadTask predownInfo, ImageButton button, TextView percent) {
        AppState state = predownInfo.getState();
        switch (state) {
            case INSTALLED:
                AppUseManager manager = AppUseManager.getInstance(adapter.context);
                int count = manager.getLaunchTimes(predownInfo.getPackageName());
                if(UnopenedAppsWarnBar.isDownloadClicked() && count == 0){
                    button.setImageResource(R.drawable.btn_open_bg_green);
                    percent.setText(R.string.txt_download_open);
                }
                break;
        }
    }

    @Override
    protected void bindData(Object obj, int position, boolean singleTap) {
        if (singleTap) {
            return;
        }
        final AppDownloadTask downloadInfo = (AppDownloadTask) obj;
        // Made visible on each bind because a recycled row may have hidden it for a different
        // task.
        firstAction.setVisibility(View.VISIBLE);

        // Tasks marked with this fixed app id get a generic icon and no first action.
        if ("normal_url_download".equals(downloadInfo.getAppId())) {
            appIcon.setImageResource(R.drawable.ic_download_from_other_app);
            firstAction.setVisibility(View.GONE);
        } else {
            // A task for this app's own package uses the package icon taken from sourceKey, and
            // its first action is hidden.
            if (adapter.context.getPackageName().equals(downloadInfo.packageName)) {
                if (!singleTap) {
                    appIcon.setPackageIcon(downloadInfo.sourceKey);
                }
                firstAction.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(downloadInfo.iconUrl)) {
                appIcon.setImageUrl(downloadInfo.iconUrl);
            }
        }
        appName.setText(downloadInfo.signMd5);
        if (downloadInfo.isNormalDownloading()) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(downloadInfo.progress);
            // A hidden task that is paused shows only the Wi-Fi box, with no size text or status
            // line.
            if (downloadInfo.isHidden() && downloadInfo.getState() == AppState.PAUSED) {
                //如果是隐藏任务，并且暂停了，就只显示Wifi框
                downloadSize.setVisibility(View.GONE);
                wifiLayout.setVisibility(View.VISIBLE);
                hideStatus();
            } else {
                downloadSize.setVisibility(View.VISIBLE);
                // Shows the percent, so a progress of 42 reads "42%".
                downloadSize.setText(downloadInfo.progress + "%");
                updateStatus(downloadInfo);
                wifiLayout.setVisibility(View.GONE);
            }

        } else {
            // Tasks that are not downloading normally show their total size instead of a progress
            // bar.
            progressBar.setVisibility(View.GONE);
            downloadSize.setVisibility(View.VISIBLE);
            downloadSize.setText(UiUtils2.formatSize(downloadInfo.totalBytes));
            hideStatus();
            wifiLayout.setVisibility(View.GONE);
        }
        // The order matters: updateOpenButton runs second so its Open style can replace what
        // updateButton set.
        adapter.updateButton(downloadInfo, actionButton, percentText);
        updateOpenButton(downloadInfo, actionButton, percentText);
        ColorfulProgressBar pb = (ColorfulProgressBar) itemView
                .findViewById(R.id.progress);
        // A state code of 0 starts the bar's loading animation, and any other code stops it.
        if (adapter.getStateCode(downloadInfo, downloadInfo.getState()) == 0) {
            Logger.log("pbLoading anim start");
            pb.startLoading();

        } else {
            Logger.log("pbLoading anim stop");
            pb.stopLoading();
        }

        // Listeners are rebuilt on each bind so that they capture this row's current position and
        // task. The main click sends the task's state code, the first action sends 7, and the
        // second sends 8.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.appManager.onItemAction(itemView, position, adapter.getStateCode(downloadInfo, downloadInfo.getState()), downloadInfo);
            }
        });
        firstAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.appManager.onItemAction(itemView, position, 7, downloadInfo);
            }
        });
        secondAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.appManager.onItemAction(itemView, position, 8, downloadInfo);
            }
        });
        // Started tasks show the extra actions expanded with an up arrow. Other tasks collapse
        // them with a down arrow.
        if (downloadInfo.isStarted()) {
            actionMoreLayout.setVisibility(View.VISIBLE);
            moreIndicator.setImageResource(R.drawable.action_more_indicator_up);

        } else {
            actionMoreLayout.setVisibility(View.GONE);
            moreIndicator.setImageResource(R.drawable.action_more_indicator_down);
        }
    }

    /**
     * Frames and animator used for the connecting text, both created in the constructor.
     */
    private List<RotateText> connectingFrames;
    private TextRotator connectingAnimator;
    final DownloadListAdapter adapter;

    public void stopConnecting() {
        connectingAnimator.stop();
    }

    /**
     * Stops the animation too, so it cannot keep writing into downloadSize after the status is
     * hidden.
     */
    void hideStatus() {
        stopConnecting();
        statusInfo.setVisibility(View.GONE);
    }

}
