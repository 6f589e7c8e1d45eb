/*
 * Caches the views of one task row, looked up once when the row is inflated. TaskListAdapter can
 * then refill recycled rows without repeated findViewById calls. It also keeps the owning adapter.
 */
package com.baidu.androidstore.user.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.widget.FixedSelectorButton;
import com.nostra13.universalimageloader.view.RecyclingImageView;

final class TaskViewHolder {

    RecyclingImageView logo;
    TextView nameView;
    TextView pointsView;
    ProgressBar progressBar;
    /**
     * Its tag carries the row's UserTaskInfo, set in bindTask and read by the adapter's click
     * listener.
     */
    FixedSelectorButton doButton;
    final TaskListAdapter adapter;
    /**
     * Shows cur/total steps. It is hidden along with the progress bar when a task has one step or
     * none.
     */
    TextView progressText;
    TextView vipDoubleFlag;

    public TaskViewHolder(TaskListAdapter adapter, View root) {
        this.adapter = adapter;
        this.logo = (RecyclingImageView) root.findViewById(R.id.iv_task_logo);
        this.nameView = (TextView) root.findViewById(R.id.tv_task_name);
        this.pointsView = (TextView) root.findViewById(R.id.tv_task_points);
        this.progressBar = (ProgressBar) root
                .findViewById(R.id.pb_task_progress);
        this.doButton = (FixedSelectorButton) root
                .findViewById(R.id.btn_task_doit);
        this.progressText = (TextView) root.findViewById(R.id.tv_task_progress_num);
        this.vipDoubleFlag = (TextView) root.findViewById(R.id.tv_task_vip_double_flag);
    }



}
