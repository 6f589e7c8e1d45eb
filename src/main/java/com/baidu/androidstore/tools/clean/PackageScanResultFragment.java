/*
 * Shows scanned APK files in three groups (installed, residual and normal) in a pinned-section
 * list under a header that shows their total size, and hands the selected files to the host
 * through a Handler. setResults, setHandler and setHeaderBackground supply state before the view
 * exists: onCreateView applies the background, and onViewCreated pushes the lists to the adapter
 * and animates the total. While the fragment lives, it listens for installs and moves matching
 * normal entries into the installed group. Row expansion takes two steps: a click starts the
 * reveal and records pendingExpand, and the next click or install action first collapses that row
 * through applyPendingAction.
 */
package com.baidu.androidstore.tools.clean;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppStateChangeListener;
import com.baidu.androidstore.appmanager.AppStateFilter;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.adapter.AppListCallback;
import com.baidu.androidstore.ui.adapter.ItemChangeListener;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.widget.ActionMoreItemView;
import com.baidu.androidstore.widget.NumberImageView;
import com.baidu.androidstore.widget.PinnedSectionListView2;
import com.baidu.androidstore.widget.ScrollListener;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 显示扫描结果清理的页面<br>
 * <p/>
 *
 */
public class PackageScanResultFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, AppStateChangeListener,
        AppListCallback, ItemChangeListener {

    private static final String TAG = PackageScanResultFragment.class
            .getSimpleName();
    /**
     * The owning activity, set in onAttach; it is used for inflation, the adapter, the app state
     * manager and statistics.
     */
    private BaseNavigationActivity host;
    private PinnedSectionListView2 listView;
    private NumberImageView scanSizeNumbers;
    private TextView packageCountText;
    private ImageView scanSizeUnit;
    private Button cleanButton;
    private View titleBar;
    /**
     * Resource id from setHeaderBackground, applied to both the header and the title bar in
     * onCreateView, so it must be set before the view is created.
     */
    private int headerBackgroundRes;
    private ViewGroup rootView;
    private View headerBackground;
    private PackageListAdapter adapter;
    /** 已安装过的应用安装包 */
    private List<ApkFileInfo> installedList = new ArrayList<ApkFileInfo>();
    /** 普通文件 */
    private List<ApkFileInfo> normalList = new ArrayList<ApkFileInfo>();
    /** 残留文件 */
    private List<ApkFileInfo> residualList = new ArrayList<ApkFileInfo>();
    private View pinnedHeader;
    /** 扫描到的总大小 */
    private long totalSize;
    private AppStateManager appManager;
    /** 页面返回按钮 */
    private Button backButton;
    /**
     * Receives message 1001 with the selected files from startClean, and message 1003 from
     * refreshAdapter when the list has emptied.
     */
    private Handler handler;
    private TextView titleText;
    /**
     * The row whose reveal animation has started; applyPendingAction consumes it once.
     */
    ExpandRequest pendingExpand;

    private void initHeader() {
        // Inflated with host, so onAttach must already have run; onCreateView calls this before
        // setAdapter.
        LayoutInflater inflater = LayoutInflater.from(host);
        // header
        View headerLayout = inflater.inflate(
                R.layout.listview_packagemanager_header, null, false);
        // The header takes list position 0, which is why onItemClick reads adapter item position -
        // 1.
        listView.addHeaderView(headerLayout);
        headerBackground = headerLayout
                .findViewById(R.id.scan_size_header_bg);
        headerBackground.setBackgroundResource(headerBackgroundRes);
        scanSizeNumbers = (NumberImageView) headerLayout
                .findViewById(R.id.scan_size_numbers);
        scanSizeUnit = (ImageView) headerLayout
                .findViewById(R.id.scan_size_unit);
        packageCountText = (TextView) headerLayout
                .findViewById(R.id.scan_package_num);
        // 顶部
        View groupItem = inflater.inflate(
                R.layout.listview_packagemanager_group_item, listView, false);
        listView.setPinnedHeaderView(groupItem);
    }

    /**
     * 刷新数据.
     */
    private void refreshAdapter() {
        // Passes the current list objects, which onAppStateChanged may have replaced.
        adapter.setData(normalList, installedList, residualList);
        adapter.notifyDataSetChanged();
        // Only this path reports an emptied list; onViewCreated shows an empty list without
        // sending 1003.
        if (adapter.getCount() == 0) {
            handler.obtainMessage(1003).sendToTarget();
        }
    }

    /**
     * 开始执行清理.
     */
    private void startClean() {
        // Files are collected in the order installed, normal, residual, and statistics are
        // reported before the list is posted.
        ArrayList<TrashItem> selectFiles = new ArrayList<TrashItem>();
        collectSelected(selectFiles, installedList);
        collectSelected(selectFiles, normalList);
        collectSelected(selectFiles, residualList);
        reportStatistics(selectFiles);
        if (handler != null) {
            handler.obtainMessage(1001, selectFiles).sendToTarget();
        }
    }

    /**
     * 关闭页面.
     */
    private void closeActivity() {
        CleanActivity activity = (CleanActivity) host;
        // Finishes the host only once; a host that is already finishing is left alone.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 显示扫描到的总大小
     *
     * @param totalSize 总大小（字节）
     * @param animate   是否延迟显示动画
     */
    private void showTotalSize(long totalSize, boolean animate) {
        // Below 1 MB the header shows 1 MB, and from 1024^4 bytes up it shows a fixed 999.9 GB.
        if (totalSize < 1024 * 1024) {
            scanSizeNumbers.setNumber(1);
            scanSizeUnit.setImageResource(R.drawable.size_unit_mb);
        } else if (totalSize >= 1024L * 1024 * 1024 * 1024) {
            scanSizeNumbers.setNumber(999.9f);
            scanSizeUnit.setImageResource(R.drawable.size_unit_gb);
        } else {
            // Formatted with a space and the US locale so that split yields the number and the
            // unit with a dot decimal; for example, "5.2 MB" becomes 5.2 and the MB image.
            String formatSize = SizeFormatter.format(totalSize, " ",
                    Locale.US);
            Log.d(TAG, "onScanned formatSize " + formatSize);
            String[] sizeUnit = formatSize.split(" ");
            // A non-numeric first part leaves the previous number shown, and any unit other than
            // MB or GB leaves the unit image unchanged.
            try {
                float size = Float.parseFloat(sizeUnit[0]);
                scanSizeNumbers.setNumber(size);
            } catch (Exception e) {
            }
            if (sizeUnit.length > 1) {
                if ("MB".equals(sizeUnit[1])) {
                    scanSizeUnit.setImageResource(R.drawable.size_unit_mb);
                } else if ("GB".equals(sizeUnit[1])) {
                    scanSizeUnit.setImageResource(R.drawable.size_unit_gb);
                }
            }
        }
        headerBackground.setVisibility(View.VISIBLE);
        AlphaAnimation appearAnim = new AlphaAnimation(0.0f, 1.0f);
        // The fade-in lasts 400 ms and is delayed by 500 ms when animate is true, as it is from
        // onViewCreated.
        if (animate) {
            appearAnim.setStartOffset(500);
        }
        appearAnim.setDuration(400);
        headerBackground.startAnimation(appearAnim);
    }

    private void setupExpand(final View view, final ApkFileInfo apkInfo) {
        // Only ActionMoreItemView rows expand. expanded and pendingExpand are set when the reveal
        // starts, not when it ends.
        if (view instanceof ActionMoreItemView) {
            ((ActionMoreItemView) view).animateShow(
                    new ScrollListener() {
                        @Override
                        public void onScrollStart() {
                            apkInfo.expanded = true;
                            pendingExpand = new ExpandRequest(view, apkInfo);
                        }

                        @Override
                        public void onScrollEnd() {
                        }
                    });
        }
    }

    private void installApk(ApkFileInfo apkFileInfo) {
        if (apkFileInfo == null) {
            Logger.log(TAG, "onClickInstall error apkFileInfo is null");
            return;
        }
        // Uses the path inherited from TrashItem and the entry's appName.
        AppManagerUtils.installApkFile(host, apkFileInfo.path, apkFileInfo.appName);
    }

    /**
     * 将选中的文件加入到清理列表中
     *
     * @param apkInfos    清理列表
     * @param selectedApk 待检查的安装包列表
     */
    private void collectSelected(List<TrashItem> apkInfos,
                                 List<ApkFileInfo> selectedApk) {
        // Selection state lives on each ApkFileInfo, so rows scrolled off screen still count.
        for (ApkFileInfo info : selectedApk) {
            if (info.selected) {
                Logger.log(TAG, "addSelectApkFile apkFileInfo is "
                        + info.fileName);
                apkInfos.add(info);
            }
        }
    }

    private void setupCollapse(final View view, final ApkFileInfo apkInfo) {
        // The expanded flag is cleared only when the hide animation ends, so a click during the
        // animation still sees the row as expanded.
        if (view instanceof ActionMoreItemView) {
            ((ActionMoreItemView) view).animateHide(new ScrollListener() {
                @Override
                public void onScrollStart() {
                }

                @Override
                public void onScrollEnd() {
                    apkInfo.expanded = false;
                }
            });
        }
    }

    /**
     * 上报相关的统计信息
     *
     * @param selectFiles 选中要清理的文件
     */
    private void reportStatistics(List<TrashItem> selectFiles) {
        ActionDataManager.putInt(
                host,
                82331120);
        // The unselected counts come from installed and residual entries only, while normal
        // entries count the selected ones. The extra event below fires only when both counts are
        // zero.
        int notInstalledUnSelected = 0;
        int installedUnSelected = 0;
        int unSelected = 0;
        for (ApkFileInfo apkInfo : installedList) {
            if (!apkInfo.selected) {
                installedUnSelected++;
            }
        }
        for (ApkFileInfo apkInfo : residualList) {
            if (!apkInfo.selected) {
                notInstalledUnSelected++;
            }
        }
        unSelected = installedUnSelected + notInstalledUnSelected;
        if (unSelected > 0) //有取消选中的 附加次数统计
        {
            ActionDataManager.addInt(
                    host,
                    68131223,
                    unSelected);
        }

        int normalSelected = 0;
        for (ApkFileInfo apkInfo : normalList) {
            if (apkInfo.selected) {
                normalSelected++;
            }
        }
        if (normalSelected > 0) //普通安装包中有选中的
        {
            ActionDataManager
                    .addInt(host,
                            68131224,
                            normalSelected);
        }
        if (unSelected == 0 && normalSelected == 0) {
            ActionDataManager
                    .putInt(host,
                            82331350);
        }
        // A null list is reported as a count of zero.
        if (selectFiles != null) {
            ActionDataManager
                    .putIntPair(
                            host,
                            82331351,
                            selectFiles.size());
        } else {
            ActionDataManager
                    .putIntPair(
                            host,
                            82331351,
                            0);
        }
    }

    /**
     * Collapses the row recorded by setupExpand, using the view that adapter.expandItem returns
     * for that entry; when that call returns null, only the expanded flag is cleared.
     * pendingExpand is then cleared so each reveal is undone only once.
     */
    public void applyPendingAction() {
        if (pendingExpand != null) {
            pendingExpand.view = adapter.expandItem(pendingExpand.apkInfo,
                    pendingExpand.view);
            if (pendingExpand.view != null) {
                setupCollapse(pendingExpand.view, pendingExpand.apkInfo);
            } else {
                pendingExpand.apkInfo.expanded = false;
            }
            pendingExpand = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_scan_result, container, false);
        cleanButton = (Button) rootView.findViewById(R.id.clean_button);
        // Clicks on the clean button, the back button and the title all go to onClick.
        cleanButton.setOnClickListener(this);
        pinnedHeader = rootView.findViewById(R.id.pinner_header);
        listView = (PinnedSectionListView2) rootView
                .findViewById(R.id.scan_result_listview);
        initHeader();
        adapter = new PackageListAdapter(host, listView, pinnedHeader,
                this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        appManager = AppStateManager.getInstance(host);
        AppStateFilter filter = new AppStateFilter();
        // Only INSTALLED transitions are delivered to onAppStateChanged.
        filter.setFlags(new AppState[]{AppState.INSTALLED});
        appManager.addStateListener(this, filter);

        titleBar = rootView.findViewById(R.id.scan_result_title_bar_layout);
        titleBar.setBackgroundResource(headerBackgroundRes);
        backButton = (Button) rootView.findViewById(R.id.clean_title_bar_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) rootView
                .findViewById(R.id.clean_title_bar_title);
        titleText.setText(R.string.menu_package_manager);
        titleText.setOnClickListener(this);
        return rootView;
    }

    /**
     * 拿到正在运行的{@link BaseNavigationActivity}实例.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity is not a BaseNavigationActivity.
        host = (BaseNavigationActivity) activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onItemSelected(Object item, int position, boolean isSelected) {
    }

    @Override
    public void onItemAction(View itemView, int itemPosition,
                             int action, Object item) {

        // 1 表示安装操作
        if (action == 1) {
            // Any previously expanded row collapses before the install starts.
            applyPendingAction();
            installApk((ApkFileInfo) item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the lists from setResults and starts the delayed header fade-in.
        adapter.setData(normalList, installedList, residualList);
        adapter.notifyDataSetChanged();
        showTotalSize(totalSize, true);
    }

    @Override
    public void onAppStateChanged(String packageName, AppState state) {
        if (state == AppState.INSTALLED) {
            boolean update = false;
            // normalList is rebuilt without the entries whose package was just installed. A
            // matching entry whose file still exists is marked installed and moved to the front of
            // installedList; one whose file is gone is dropped. For example, normal [A, B, A2],
            // with A and A2 matching and present, gives installed [A2, A, ...] and normal [B].
            // residualList is not touched.
            List<ApkFileInfo> apkFileInfos = new ArrayList<ApkFileInfo>();
            for (int index = 0, len = normalList.size(); index < len; index++) {
                ApkFileInfo apkFileInfo = normalList.get(index);
                if (TextUtils.equals(packageName, apkFileInfo.packageName)) {
                    if (DeviceUtils.fileExists(apkFileInfo.path)) {
                        apkFileInfo.installed = true;
                        installedList.add(0, apkFileInfo);
                        update = true;
                    } else {
                        update = true;
                    }
                } else {
                    apkFileInfos.add(apkFileInfo);
                }
            }
            normalList = apkFileInfos;
            // The adapter refreshes only when at least one entry matched.
            if (update) {
                refreshAdapter();
            }
        }

    }

    /**
     * 设置清理数据.
     *
     * @param trashItems 扫描到的文件
     */
    public void setResults(List<TrashItem> trashItems) {
        // Replaces all three lists with new ones and recounts totalSize over every ApkFileInfo;
        // null items and other trash items are skipped.
        normalList = new ArrayList<ApkFileInfo>();
        installedList = new ArrayList<ApkFileInfo>();
        residualList = new ArrayList<ApkFileInfo>();
        this.totalSize = 0;
        for (TrashItem trashItem : trashItems) {
            if (trashItem == null || !(trashItem instanceof ApkFileInfo)) {
                continue;
            }
            ApkFileInfo apkFileInfo = (ApkFileInfo) trashItem;
            this.totalSize += trashItem.size;
            // installed wins over residual: an entry with both flags lands in installedList only.
            if (apkFileInfo.installed) {
                installedList.add(apkFileInfo);
            } else if (apkFileInfo.residual) {
                residualList.add(apkFileInfo);
            } else {
                normalList.add(apkFileInfo);
            }
        }
    }

    public void setHeaderBackground(int background) {
        this.headerBackgroundRes = background;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreateView.
        appManager.removeStateListener(this);
    }

    @Override
    public void onClick(View view) {
        Logger.log(TAG, "onClick");
        // View ids other than the three handled here are ignored.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.clean_button: {
                startClean();
                break;
            }
            case R.id.clean_title_bar_back:
            case R.id.clean_title_bar_title: {
                closeActivity();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Positions are shifted by the header at 0. With 3 items, rows sit at positions 1 to 3 and
        // map to items 0 to 2, which is why the bound includes getCount.
        if (0 <= position && position <= adapter.getCount()) {
            // The previously expanded row collapses first, and then the clicked row toggles
            // according to its own expanded flag.
            applyPendingAction();
            Object obj = adapter.getItem(position - 1);
            // Items that are not ApkFileInfo are ignored.
            if (obj instanceof ApkFileInfo) {
                ApkFileInfo apkFileInfos = (ApkFileInfo) obj;
                if (!apkFileInfos.expanded) {
                    setupExpand(view, apkFileInfos);
                } else {
                    setupCollapse(view, apkFileInfos);
                }
            }
        } else {
            Logger.log(TAG, "onItemClick error position = " + position
                    + " adapter count = " + adapter.getCount());
        }
    }
}
