/*
 * Builds and updates the trash groups shown in a container and runs scan and clean jobs on
 * TaskExecutor. The constructor creates one group view per entry of the title and icon resource
 * arrays and keys each group by ViewType in groupMap. onItemScanned and onItemCleaned map a
 * TrashType to its group and post size and item changes to the main thread. playEnterAnimation
 * staggers the groups in; startExitAnimation collapses their lists and slides them out one by one
 * through animHandler.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.ProgressListener;
import com.baidu.androidstore.clean.cache.TrashCallback;
import com.baidu.androidstore.clean.cache.TrashManager;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.cache.ViewType;
import com.baidu.androidstore.clean.stat.TaskExecutor;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.format.SizeFormatter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FastScanCleanPresenter {
    Context context;
    ViewGroup container;

    private LayoutInflater inflater;
    /**
     * One entry per group, keyed by the ViewType from ViewType.fromGroup; scan and clean callbacks
     * find their group here.
     */
    private Map<ViewType, TrashGroupInfo> groupMap;
    /**
     * Index of the next container child to slide out; it only grows, so the exit chain runs once
     * per presenter.
     */
    private int animIndex = 0;


    public FastScanCleanPresenter(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;

        inflater = LayoutInflater.from(context);
        groupMap = new HashMap<>();
        // Groups and their views are created here, so the container is filled as soon as the
        // presenter exists.
        initGroups();
    }

    private FastScanCleanGroupView createGroupView(TrashGroupInfo groupInfo) {
        // Inflated without attaching; initGroups adds it to the container.
        FastScanCleanGroupView groupView = (FastScanCleanGroupView) inflater.inflate(R.layout.trash_list_group_view, container, false);
        groupView.setGroupIcon(groupInfo.icon);
        groupView.setGroupTitle(groupInfo.title);
        updateGroupSize(groupInfo);
        return groupView;
    }

    /**
     * Used for app memory and cache entries, where the path is kept whole as the name.
     */
    private TrashItemModel buildItem(String path, long size) {
        TrashItemModel item = new TrashItemModel();
        item.name = path;
        item.size = SizeFormatter.format(size);
        return item;
    }

    /**
     * Shows only the last path segment, e.g. /sdcard/tmp/a.log becomes a.log; a null path uses the
     * type's fallback label.
     */
    private TrashItemModel buildItemWithFallback(String path, long size, String fallbackName) {
        TrashItemModel item = new TrashItemModel();
        if (path != null) {
            item.name = new File(path).getName();
        } else {
            item.name = fallbackName;
        }
        item.size = SizeFormatter.format(size);
        return item;
    }

    private TrashItemModel buildBrokenApkItem(String name, long size) {
        TrashItemModel item = new TrashItemModel();
        // A null name falls back to the broken-APK label.
        if (name != null) {
            item.name = name;
        } else {
            item.name = context.getString(R.string.str_broken_apk);
        }
        item.size = SizeFormatter.format(size);
        return item;
    }

    final void updateGroupSize(TrashGroupInfo groupInfo) {
        if (groupInfo != null) {
            // Negative totals occur when cleaned bytes exceed scanned bytes: 5000 scanned and 6000
            // cleaned gives -1000, stored as 0, and 0 shows an empty label.
            if (groupInfo.size < 0) {
                groupInfo.size = 0;
            }
            if (groupInfo.groupView != null) {
                if (groupInfo.size != 0) {
                    String format = SizeFormatter.format(groupInfo.size);
                    groupInfo.groupView.setGroupSize(format);
                } else {
                    groupInfo.groupView.setGroupSize("");
                }
            }
        }
    }

    private void initGroups() {
        // Titles and icons are read by the same index, so the icon array needs at least as many
        // entries as titles. Views are added in array order, which is also the order both
        // animations use.
        String[] groupTitles = context.getResources().getStringArray(R.array.trash_clean_tab_titles);
        TypedArray groupIcons = context.getResources().obtainTypedArray(R.array.trash_clean_tab_icon);

        for (int i = 0; i < groupTitles.length; i++) {
            TrashGroupInfo groupInfo = new TrashGroupInfo();
            groupInfo.title = groupTitles[i];
            groupInfo.trashType = ViewType.fromGroup(i, true);
            groupInfo.icon = groupIcons.getDrawable(i);
            groupInfo.index = i;
            Logger.log(TAG, "initGroupFromResource index = " + i + " TrashType= " + groupInfo.trashType);
            FastScanCleanGroupView groupView = createGroupView(groupInfo);
            groupInfo.groupView = groupView;
            groupMap.put(groupInfo.trashType, groupInfo);
            container.addView(groupView);
        }
        // A TypedArray must be recycled after use.
        groupIcons.recycle();
    }

    private static final String TAG = "FastScanCleanPresenter";

    // slide out group animation
    final void animateNextGroup() {
        final Animation selfAnim = AnimationUtils.loadAnimation(context, R.anim.anim_trash_clean_scan_slide_out);
        // Keeps each group in its slid-out state after the animation ends.
        selfAnim.setFillAfter(true);

        final int childCount = container.getChildCount();
        if (animIndex < childCount) {
            container.getChildAt(animIndex).startAnimation(selfAnim);
            animIndex++;
            animHandler.sendEmptyMessageDelayed(1, 300);
        }
    }

    public void playEnterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_trash_clean_scan_slide_in);

        // A delay of 0.5 starts each child half an animation duration after the previous one, from
        // first child to last.
        LayoutAnimationController lac = new LayoutAnimationController(animation, 0.5f);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        container.setLayoutAnimation(lac);
    }


    public void startScanTask(final ProgressListener listener) {
        // Runs off the calling thread. With no scan result, nothing is cleaned and the listener
        // is told the clean finished at once.
        TaskExecutor.execute(new Runnable() {
            public void run() {
                TrashManager trashManager = TrashManager.getInstance(context);
                TrashScanHandler scanHandler = trashManager.getScanResult();
                if (scanHandler != null) {
                    scanHandler.cleanTrash(false, listener);
                } else {
                    // This runs on the executor thread, so onFinished is called off the UI thread
                    // here.
                    listener.onFinished(0, true);
                }
            }
        });
    }

    /**
     * Runs on an executor thread and starts a new scan that reports to the given callback.
     */
    public void startScan(final TrashCallback callback) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                TrashManager trashManager = TrashManager.getInstance(context);
                TrashScanHandler scanHandler = trashManager.getScanResult();
                if (scanHandler != null && scanHandler.isScanning(false)) {
                    // makes sure there is no other scan task going.
                    scanHandler.cancelTasks(false, false);
                }
                TrashManager.getInstance(context).startScan(callback, true, false, 1);
            }
        });
    }

    public void onItemScanned(final TrashType type, final String path, final long size) {
        ViewType tab = ViewType.fromTrashType(type, -1, true);
        // Types that map to no group or to the invalid view type are ignored.
        if (tab == null || tab == ViewType.VIEW_INVALID_TYPE) {
            return;
        }
        final TrashGroupInfo groupInfo = groupMap.get(tab);
        if (groupInfo == null || groupInfo.groupView == null) {
            return;
        }

        TrashItemModel entry = convertToItem(type, path, size);
        final TrashItemModel modelItem = entry;
        if (entry != null) {
            // The size sum and the view change run on the main thread, in the order posted.
            UiUtils2.getMainHandler().post(new Runnable() {
                public void run() {

                    // For example, a group at 0 that receives a 2048-byte item shows the
                    // SizeFormatter text for 2048.
                    groupInfo.size += size;
                    groupInfo.groupView.addItem(modelItem);

                    updateGroupSize(groupInfo);
                }
            });
        }
    }

    /**
     * Unlike onItemScanned, this needs no group view to adjust the size; a missing view only skips
     * the scroll request.
     */
    public void onItemCleaned(TrashType type, final long size) {
        ViewType tab = ViewType.fromTrashType(type, -1, true);
        if (tab == null || tab == ViewType.VIEW_INVALID_TYPE) {
            return;
        }
        final TrashGroupInfo groupInfo = groupMap.get(tab);
        if (groupInfo == null) {
            return;
        }

        UiUtils2.getMainHandler().post(new Runnable() {
            public void run() {
                groupInfo.size -= size;
                if (groupInfo.groupView != null) {
                    groupInfo.groupView.requestScroll();
                }
                updateGroupSize(groupInfo);
            }
        });
    }

    /**
     * A null type gives null, which onItemScanned skips. APK files keep the name or fall back to
     * the broken-APK label. The listed file types show the file name or their own label, and any
     * other type uses the video label.
     */
    public TrashItemModel convertToItem(TrashType type, String name, long size) {
        TrashItemModel item;
        if (type == null) {
            Logger.log(TAG, "convertItemModel error trashItem is null");
            item = null;
        }
        else if (type == TrashType.APP_MEM || type == TrashType.APP_CACHE) {
            item = buildItem(name, size);
        } else if (type == TrashType.APK_FILE) {
            item = buildBrokenApkItem(name, size);
        } else if (type == TrashType.EMPTY_FOLDER) {
            item = buildItemWithFallback(name, size, context.getResources().getString(R.string.trash_clean_system_child_empty_name));
        } else if (type == TrashType.LOG_FILE) {
            item = buildItemWithFallback(name, size, context.getResources().getString(R.string.trash_clean_system_child_log_name));
        } else if (type == TrashType.TEMP_FILE) {
            item = buildItemWithFallback(name, size, context.getResources().getString(R.string.trash_clean_system_child_temp_name));
        } else if (type == TrashType.THUMBNAIL) {
            item = buildItemWithFallback(name, size, context.getResources().getString(R.string.trash_clean_system_child_thumbnail_name));
        } else if (type == TrashType.UNINSTALLED_APP) {
            item = buildItemWithFallback(name, size, context.getResources().getString(R.string.trash_clean_system_child_residual_name));
        } else  if (type == TrashType.LARGE_FILE) {
            item = buildItemWithFallback(name, size, context.getResources().getString(R.string.trash_clean_system_child_large_name));
        } else  if (type == TrashType.VIDEO_FILE) {
            item = buildItemWithFallback(name, size, context.getResources().getString(R.string.trash_clean_system_child_video_name));
        } else {
            Logger.log(TAG, "convertItemModel default ");
            item = buildItemWithFallback(name, size, context.getResources().getString(R.string.trash_clean_system_child_video_name));
        }
        return item;
    }

    /**
     * Message 1 drives the slide-out chain; as a field initializer it uses the looper of the
     * thread constructing the presenter.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                animateNextGroup();
            }
        }
    };

    /**
     * Does nothing when there is no scan result; the fragment calls this from onDestroyView.
     */
    public void cancelCleaning() {
        TrashManager trashManager = TrashManager.getInstance(context);
        TrashScanHandler scanHandler = trashManager.getScanResult();
        if (scanHandler != null) {
            scanHandler.cancelTasks(false, false);
        }
    }

    public void finishGroupsScan() {
        final int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child is cast to FastScanCleanGroupView, so the container must hold only the
            // group views that initGroups adds.
            FastScanCleanGroupView groupView = (FastScanCleanGroupView) container.getChildAt(i);
            groupView.markExpanded();
        }
    }

    /**
     * Posted to the main thread: collapses every group's list, then starts the slide-out chain
     * from animIndex.
     */
    public void startExitAnimation () {
        UiUtils2.getMainHandler().post(new Runnable() {
            public void run() {
                int childCount = container.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    FastScanCleanGroupView groupView = (FastScanCleanGroupView) container.getChildAt(i);
                    groupView.hideList();
                }
                animateNextGroup();
            }
        });
    }
}
