/*
 * Holds the child views of one app cell in a grid, found once from the cell root in the
 * constructor. The install button, round progress bar and download container are public, so code
 * outside this package can switch a cell's download state. The other views stay package-private.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.widget.RoundProgressBar;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * GridView中应用项的视图持有者。
 */
public final class AppGridViewHolder {
    RecyclingImageView icon;
    public Button installButton;
    public RoundProgressBar progressBar;
    TextView nameText;
    TextView sizeText;
    public View downloadContainer;
    TableRow levelRow;

    /**
     * The constructor is package-private, so only classes in this package create holders.
     */
    AppGridViewHolder(View root) {
        icon = (RecyclingImageView) root.findViewById(R.id.iv_gv_app_icon);
        installButton = (Button) root.findViewById(R.id.btn_app_install);
        progressBar = (RoundProgressBar) root.findViewById(R.id.rpb_app_install);
        nameText = (TextView) root.findViewById(R.id.tv_gv_app_name);
        sizeText = (TextView) root.findViewById(R.id.tv_gv_app_size);
        downloadContainer = root.findViewById(R.id.fl_app_download_install);
        levelRow = (TableRow) root.findViewById(R.id.tr_app_level);
    }
}
