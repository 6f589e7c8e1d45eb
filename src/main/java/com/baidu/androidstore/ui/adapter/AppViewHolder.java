/*
 * Looks up each widget of an app row once, when the row view is created, so adapters can rebind
 * recycled rows by reading fields instead of searching the view tree each time. Adapters store the
 * holder as the row view's tag and read it back in getView and updateDownloadProgress. The row
 * layouts used differ, so a widget the layout lacks leaves its field null, and
 * BaseAppListAdapter.bindView checks the optional ones such as percentView, sizeView and briefView
 * before use.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.widget.RotateTextView;
import com.baidu.androidstore.widget.RoundProgressBar;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class AppViewHolder {

    RecyclingImageView logoView;

    TextView nameView;

    TableRow levelRow;

    TextView downloadedView;

    Button installButton;

    TextView downloadNumView;

    View sizeDownloadLayout;

    TextView sizeView;

    ImageView sizeLineView;

    View zeroArrowView;

    TextView zeroSizeView;

    RoundProgressBar installProgress;

    TextView percentView;

    View downloadInstallLayout;

    RotateTextView hotView;

    TextView ext2View;

    TextView briefView;
    
    View underWifiLayout;

    public AppViewHolder(View item) {
        logoView = (RecyclingImageView) item.findViewById(R.id.iv_app_logo);
        nameView = (TextView) item.findViewById(R.id.tv_app_name);
        levelRow = (TableRow) item.findViewById(R.id.tr_app_level);
        downloadedView = (TextView) item.findViewById(R.id.tv_app_downloaded);
        installButton = (Button) item.findViewById(R.id.btn_app_install);
        downloadNumView = (TextView) item.findViewById(R.id.tv_app_size_download_num);
        sizeDownloadLayout = item.findViewById(R.id.ll_app_size_download_num);
        sizeView = (TextView) item.findViewById(R.id.tv_app_size);
        sizeLineView = (ImageView) item.findViewById(R.id.iv_app_size_line);
        zeroArrowView = item.findViewById(R.id.tv_app_zero_arrow);
        zeroSizeView = (TextView) item.findViewById(R.id.tv_app_zero_size);
        installProgress = (RoundProgressBar) item.findViewById(R.id.rpb_app_install);
        percentView = (TextView) item.findViewById(R.id.tv_app_percent);
        downloadInstallLayout = item.findViewById(R.id.fl_app_download_install);
        hotView = (RotateTextView) item.findViewById(R.id.iv_app_hot);
        // The badge is tilted once, at creation; its text and color are set per row during
        // binding.
        if (hotView != null) {
            hotView.setDegrees(315);
        }
        ext2View = (TextView) item.findViewById(R.id.iv_app_ext2);
        briefView = (TextView) item.findViewById(R.id.tv_app_brief);
        // Shown in place of the size and download-count line when the app waits for Wi-Fi before
        // downloading.
        underWifiLayout = item.findViewById(R.id.ll_app_download_under_wifi_layout);
    }
}
