/*
 * Builds one row per scan category from resource arrays and keeps each row's trash size updated
 * while a background scan runs. startScan runs TrashManager's scan on TaskExecutor with
 * scanCallback. Each onDetail adds the found size to its category row and to a running total,
 * which is passed to the SpaceScanCallback. Sizes are added on the calling thread, while row text
 * changes are posted to the main thread. The listener learns the scan has ended through onCancel.
 * cancelScan cancels the current result's tasks.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.StorageUtils;
import com.baidu.androidstore.clean.cache.TrashCallback;
import com.baidu.androidstore.clean.cache.TrashManager;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.cache.ViewType;
import com.baidu.androidstore.clean.stat.TaskExecutor;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.format.SizeFormatter;

import java.util.HashMap;
import java.util.Map;

public class SpaceScanPresenter {
    private LinearLayout groupLayout;
    private LayoutInflater inflater;
    /**
     * Keyed by each category's view type; addScannedTrash looks rows up here.
     */
    private Map<ViewType, ScanGroup> groups;
    SpaceScanCallback listener;
    /**
     * Sum of all onDetail sizes since this presenter was made; it is never reset, so a second scan
     * keeps adding to it.
     */
    long scannedSize;
    Context context;

    TrashCallback scanCallback = new TrashCallback() {
        @Override
        public void onStart() {
            Log.d("SpaceScanPresenter", "onScanStart");
        }

        @Override
        public void onTypeFound(TrashType type) {
            Log.d("SpaceScanPresenter", "onScanTypeStart TrashType:" + type);
        }

        @Override
        public void onResult(boolean isDeep) {
            Log.d("SpaceScanPresenter", "onScanStart isDeep：" + isDeep);
        }

        @Override
        public void onItem(boolean isDeep, TrashType type, long size) {
            Logger.d("SpaceScanPresenter", "onScanTypeFinish isDeep：" + isDeep
                    + ";TrashType=" + type + ";size=" + size);
        }

        @Override
        public void onEntry(boolean isDeep, String path, int groupCode, long scanedSize) {
            Logger.d("SpaceScanPresenter", "onProgressUpdate isDeep=" + isDeep
                    + " desc=" + path + " size=" + scanedSize);
        }

        @Override
        public void onDetail(boolean isDeep, String path, long trashSize,
                             TrashType type, int groupCode) {
            // The per-category size and the overall total grow together, and the listener gets the
            // total, not this entry's size.
            addScannedTrash(trashSize, type, groupCode);
            scannedSize += trashSize;
            if (listener != null) {
                listener.onScanItem(path, scannedSize);
            }
        }

        @Override
        public void onEnd() {
            Log.d("SpaceScanPresenter", "onScanFinish");
        }

        @Override
        public void onCancel(boolean isDeep) {
            Logger.d("SpaceScanPresenter", "onScanFinish isDeep：" + isDeep);
            TrashScanHandler handler = TrashManager.getInstance(context).getScanResult();
            if (handler != null && listener != null) {
                // With no usable storage path the scan ends on any cancel; otherwise only the deep
                // pass's cancel ends it. Nothing is reported if there is no scan result or no
                // listener.
                if (!StorageUtils.isAnyPathUsable(handler.getPaths())) {
                    Logger.d("SpaceScanPresenter", "onScanFinish not hasSdcard");
                    listener.onScanFinished();
                } else {
                    if (isDeep) {
                        listener.onScanFinished();
                    }
                }
            }
        }

        @Override
        public void onPause(boolean isDeep) {
        }
    };

    public SpaceScanPresenter(Context context, ViewGroup rootView) {
        this.context = context;
        this.groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group_layout);
        this.inflater = LayoutInflater.from(context);
        groups = new HashMap<ViewType, ScanGroup>();
        initGroups();
    }

    private SpaceScanGroupView createGroupView(ScanGroup group) {
        SpaceScanGroupView groupView = (SpaceScanGroupView) inflater.inflate(
                R.layout.trash_space_scan_group_view, groupLayout, false);
        groupView.setGroupIcon(group.icon);
        groupView.setGroupTitle(group.title);
        refreshGroupSize(group);
        return groupView;
    }

    /**
     * add extra size for specified trash type.
     */
    final void addScannedTrash(long size, TrashType trashType, int index) {
        Logger.d("SpaceScanPresenter", "addScannedTrash trashType=" + trashType + " size=" + size);
        // Trash type plus group code pick the view type, and null, invalid or unknown types are
        // ignored.
        ViewType viewType = ViewType.fromTrashType(trashType, index, false);
        if (viewType != null && viewType != ViewType.VIEW_INVALID_TYPE) {
            final ScanGroup group = groups.get(viewType);
            if (group != null && group.groupView != null) {
                // The size is added right away on the caller's thread, and only the text refresh
                // is posted to the main thread, because it touches views.
                group.trashSize += size;
                UiUtils2.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshGroupSize(group);
                    }
                });
            }
        }
    }

    /**
     * refresh specified group size.
     */
    final void refreshGroupSize(ScanGroup group) {
        if (group != null) {
            // Negative totals are clamped to 0, and a zero total shows empty size text rather than
            // a formatted zero.
            if (group.trashSize < 0) {
                group.trashSize = 0;
            }
            if (group.groupView != null) {
                Logger.d("SpaceScanPresenter", "group.trashSize="
                        + group.trashSize);
                if (group.trashSize != 0) {
                    String size = SizeFormatter.format(group.trashSize);
                    group.groupView.setGroupSize(size);
                } else {
                    group.groupView.setGroupSize("");
                }
            }
        }
    }

    private void initGroups() {
        String[] groupTitles = context.getResources().getStringArray(
                R.array.space_clean_scanning_group_titles);
        TypedArray groupIcons = context.getResources().obtainTypedArray(
                R.array.space_clean_scanning_group_icons);
        // Titles and icons are parallel arrays read at the same index i.
        for (int i = 0; i < groupTitles.length; i++) {
            ScanGroup group = new ScanGroup();
            group.icon = groupIcons.getDrawable(i);
            group.title = groupTitles[i];
            group.index = i;
            group.trashType = ViewType.fromGroup(i, false);
            Logger.d("SpaceScanPresenter", "initGroupFromResource index = " + i
                    + " TrashType= " + group.trashType);
            SpaceScanGroupView groupView = createGroupView(group);
            group.groupView = groupView;
            // If two indices map to the same view type, the later group replaces the earlier one
            // in the map while both rows stay in the layout.
            groups.put(group.trashType, group);
            groupLayout.addView(groupView);
        }
        // recycle returns the TypedArray for reuse, so it must not be read after this.
        groupIcons.recycle();
    }

    /**
     * start slide in animation.
     */
    public void startSlideInAnimation() {
        Animation slideInAnim = AnimationUtils.loadAnimation(context,
                R.anim.anim_trash_clean_scan_slide_in);
        // Each child starts its slide-in half an animation duration after the one before it, top
        // row first; the controller takes effect on the layout's next layout pass.
        LayoutAnimationController lac = new LayoutAnimationController(slideInAnim, 0.5f);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        groupLayout.setLayoutAnimation(lac);
    }

    public void setListener(SpaceScanCallback listener) {
        this.listener = listener;
    }

    public void startScan() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, and results arrive through scanCallback, which is why
                // row refreshes are posted back in addScannedTrash.
                TrashManager.getInstance(context).startScan(scanCallback,
                        true, false, -1);
            }
        };
        TaskExecutor.execute(r);
    }

    public void cancelScan() {
        TrashScanHandler handler;
        handler = TrashManager.getInstance(context).getScanResult();
        if (handler != null) {
            // Cancels the current result's tasks twice, with the first flag false and then true;
            // with no scan result nothing happens.
            handler.cancelTasks(false, false);
            handler.cancelTasks(true, false);
        }
    }

    public void clearListener() {
        listener = null;
    }

}
