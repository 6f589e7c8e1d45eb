/*
 * Shows the installed apps in a list with a storage header and a pinned bar of three sort buttons,
 * and lets the user sort rows, open one row's action menu, select several rows and uninstall them.
 * The constructor starts an app scan and subscribes to install and uninstall events. It then calls
 * switchRank, which builds a data source for the chosen order and posts refreshList. refreshList
 * loads the adapter with apps from getUserApps (dataSource) and getSystemApps (secondDataSource)
 * and redraws the bottom action bar. Selection changes come back from the adapter through
 * onItemSelected into updateActionBar, which slides the uninstall panel in or out when the
 * selected count crosses zero. At most one expanded row is tracked in pendingItem, and it is
 * collapsed before another row opens or when the fragment is destroyed.
 */
package com.baidu.androidstore.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppStateChangeListener;
import com.baidu.androidstore.appmanager.AppStateFilter;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.InstalledAppInfo;
import com.baidu.androidstore.data.BaseDataList;
import com.baidu.androidstore.data.DataRequest;
import com.baidu.androidstore.data.DefaultDataSource;
import com.baidu.androidstore.data.FrequencyDataSource;
import com.baidu.androidstore.data.SizeDataSource;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.appuse.AppUseManager;
import com.baidu.androidstore.ui.adapter.AppListCallback;
import com.baidu.androidstore.ui.adapter.BaseAppAdapter;
import com.baidu.androidstore.ui.adapter.InstalledAppsAdapter;
import com.baidu.androidstore.ui.adapter.ItemChangeListener;
import com.baidu.androidstore.utils.StorageUtil;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.ActionMoreItemView;
import com.baidu.androidstore.widget.PinnedSectionListView2;
import com.baidu.androidstore.widget.ScrollListener;
import com.baidu.androidstore.widget.StorageProgressHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tab Fragment for installed apps
 */
public class InstalledAppFragment extends BaseListPanel implements AppListCallback, ItemChangeListener {

    /**
     * Longest press, in milliseconds, that onRankTouch still treats as a tap on a sort button; a
     * finger held for 150 ms or more switches nothing.
     */
    private static final int MINCLICK_INTERVALS = 150;

    private PinnedSectionListView2 pinnedListView;
    private StorageProgressHeader storageHeader;
    private final AppInstallManager appManager;
    private final AppStateManager appMonitor;
    final InstalledAppsAdapter installedAdapter;

    /**
     * The row whose action menu is currently open, set when the show animation starts and cleared
     * by commitPendingAction and cancelPendingAction.
     */
    AppItemHolder pendingItem;
    /**
     * Estimated pixel height of all list rows, computed by updateListHeight; a touch below this y
     * closes the open row menu, and 0 turns that check off.
     */
    int footerHeight = 0;
    /**
     * Whether selecting or uninstalling a system app shows a confirmation dialog first; once the
     * user confirms, it becomes false and later system apps in this fragment skip the prompt.
     */
    boolean confirmUninstall = true;
    private TextView rankByDefaultView;
    private TextView rankByFrequencyView;
    private TextView rankBySizeView;
    private TextView selectedRankView;
    /**
     * Current sort order: 1 uses DefaultDataSource, 2 FrequencyDataSource, 3 SizeDataSource, as
     * mapped in switchRank.
     */
    private int rankType = 1;
    /**
     * Time of the last ACTION_DOWN on a sort button, compared on ACTION_UP to tell a quick tap
     * from a long press.
     */
    private long touchDownTime = 0;

    /**
     * Rebuilt by every switchRank call for the current sort order; refreshList passes its items to
     * the adapter as the first list.
     */
    private BaseDataList<InstalledAppInfo> dataSource;
    /**
     * Built once in the constructor from getSystemApps and never re-sorted, so only dataSource
     * follows the chosen rank.
     */
    private BaseDataList<InstalledAppInfo> secondDataSource;

    CheckBox selectAllCheckBox;
    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Selected count from the previous updateActionBar call; comparing it with the new count
     * decides whether the panel slide animation plays.
     */
    private int selectedCount = 0;

    public InstalledAppFragment(Context context, ViewGroup parent, int rankType) {
        super(context, parent);
        this.rankType = rankType;
        if (adapter instanceof InstalledAppsAdapter) {
            ((InstalledAppsAdapter) adapter).setSortMode(this.rankType);
        }
        // switchRank and the other helpers use this typed field so they do not need to cast
        // adapter each time.
        installedAdapter = (InstalledAppsAdapter) adapter;
        // init application manager
        appManager = AppInstallManager.getInstance(context);
        // Kicks off the scan before any list is built, so that getUserAppCount and getAppInstall
        // have data when refreshList first runs.
        appManager.startScan();

        // listen to application changed
        appMonitor = AppStateManager.getInstance(context);
        AppStateFilter filter = new AppStateFilter();
        // Only install and uninstall events reach appChangeListener; other states are filtered out
        // here.
        filter.setFlags(AppState.INSTALLED, AppState.UNINSTALLED);
        appMonitor.addStateListener(appChangeListener, filter);

        // init views
        initViews();
        // The frequency rank (2) is the only order that needs launch counts, so getCachedApps
        // fills them in only in that case.
        DataRequest r = new DataRequest(getCachedApps(rankType == 2));
        secondDataSource = new DefaultDataSource(r);

        // switch default rank
        switchRank(this.rankType, true);
    }

    /**
     * Handles the select-all checkbox: checking selects every app and unchecking clears the
     * selection. Each branch records its own ActionDataManager code. refreshList(false) then
     * redraws the rows and the action bar without reloading data.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            InstalledAppsAdapter myAdapter = (InstalledAppsAdapter) adapter;
            if (isChecked) {
                ActionDataManager.putInt(context, 82331056);
                myAdapter.selectAll();
            } else {
                ActionDataManager.putInt(context, 82331057);
                myAdapter.clearSelection();
            }
            refreshList(false);
        }
    };

    private final View.OnClickListener selectAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Toggling the checkbox fires checkedListener, so tapping the label behaves exactly
            // like tapping the box.
            selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
        }
    };

    /**
     * Redraws the bottom bar for selectedCount out of installedCount. The panel animates only on a
     * transition: 0 to 2 plays showAnimation, 2 to 3 only changes the button text to the uninstall
     * label plus "(3)", and 3 to 0 plays hideAnimation.
     */
    private void updateActionBar(int selectedCount, int installedCount) {
        final int selectAllRes = R.string.tab_action_select_all;
        final int deSelectAllRes = R.string.tab_action_unselect_all;
        final Resources res = context.getResources();
        final String textUninstall = context.getString(R.string.tab_action_uninstall);

        if (selectedCount > 0) {
            // 如果点击了勾选框， 显示底部控制栏
            if (this.selectedCount == 0) {
                actionPanel.setAnimation(showAnimation);
                actionPanel.startAnimation(showAnimation);
            }
            StringBuilder textBuilder = new StringBuilder(textUninstall);
            textBuilder.append("(").append(selectedCount).append(")");
            actionButton.setText(textBuilder.toString());
            actionButton.setTextColor(res.getColor(R.color.color_textview_bule_text));
            actionButton.setEnabled(true);
        } else {
            // 如果未点击勾选框，隐藏底部控制栏
            if (this.selectedCount > 0) {
                actionPanel.setAnimation(hideAnimation);
                actionPanel.startAnimation(hideAnimation);
            }
            actionButton.setText(textUninstall);
            actionButton.setTextColor(res.getColor(R.color.color_textview_text));
            actionButton.setEnabled(false);
        }
        // Must be stored after the animation checks above, because they compare against the
        // previous value.
        this.selectedCount = selectedCount;
        // With 5 user apps and 5 selected, the label shows the unselect-all text and the box is
        // checked; with 4 selected it shows select-all and is unchecked.
        if (installedCount > 0) {
            infoText.setText(selectedCount >= installedCount ? deSelectAllRes : selectAllRes);
            infoText.setOnClickListener(selectAllClickListener);
            selectAllCheckBox.setEnabled(true);
            // The listener is detached around setChecked so that syncing the box to the count does
            // not call selectAll or clearSelection and loop back into refreshList.
            selectAllCheckBox.setOnCheckedChangeListener(null);
            selectAllCheckBox.setChecked(selectedCount >= installedCount);
            selectAllCheckBox.setOnCheckedChangeListener(checkedListener);
        } else {
            infoText.setText(R.string.tab_action_select_all);
            infoText.setOnClickListener(null);
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setEnabled(false);
        }
    }

    /**
     * switch rank
     * 
     * @param rank
     * @param isRefresh
     */
    private void switchRank(int rank, boolean isRefresh) {
        // Stores the new order, resets the previously highlighted button, builds a fresh data
        // source from the current user apps, highlights the matching button, and defers the list
        // reload.
        rankType = rank;
        installedAdapter.setSortMode(rankType);
        if (selectedRankView != null) {
            selectedRankView.setTextColor(android.graphics.Color.BLACK);
            selectedRankView.setBackgroundResource(R.drawable.rank_normal);
        }
        // The boolean argument mirrors the one given to getCachedApps, but getInstalledApps always
        // fills in launch counts.
        DataRequest r = new DataRequest(getInstalledApps(rankType == 2));
        switch (rank) {
            case 1:
                dataSource = new DefaultDataSource(r);
                selectedRankView = rankByDefaultView;
                break;
            case 2:
                dataSource = new FrequencyDataSource(r);
                selectedRankView = rankByFrequencyView;
                break;
            case 3:
                dataSource = new SizeDataSource(r);
                selectedRankView = rankBySizeView;
                break;
            default:
                break;
        }
        selectedRankView.setTextColor(context.getResources().getColor(R.color.color_orange_text_color));
        selectedRankView.setBackgroundResource(R.drawable.rank_selected);
        // refresh listview
        pinnedListView.post(new Runnable() {

            @Override
            public void run() {
                refreshList(isRefresh);
            }
        });
    }

    /**
     * quickly click
     * 
     * @param v
     * @param event
     */
    private void onRankTouch(View v, MotionEvent event) {
        // Only a press and release on the same button within MINCLICK_INTERVALS switches rank.
        // Down at 1000 ms and up at 1120 ms gives 120 < 150 and switches; up at 1200 ms gives 200
        // and is ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                if (System.currentTimeMillis() - touchDownTime < MINCLICK_INTERVALS) {
                    int vID = v.getId();
                    // Tapping the button of the order already active does nothing, which avoids a
                    // needless reload.
                    if (vID == R.id.tv_rank_by_default && rankType != 1) {
                        switchRank(1, true);
                    } else if (vID == R.id.tv_rank_by_frequency && rankType != 2) {
                        switchRank(2, true);
                    } else if (vID == R.id.tv_rank_by_size && rankType != 3) {
                        switchRank(3, true);
                    }
                }
                break;
        }
    }

    /**
     * 显示操作按钮栏
     */
    private void showActionMore(final View view, final InstalledAppInfo appInfo) {
        // Slides the row's action menu open. The row only becomes pendingItem when the slide
        // starts, so it can later be collapsed by commitPendingAction.
        if (view instanceof ActionMoreItemView) {
            ActionMoreItemView moreView = (ActionMoreItemView) view;
            moreView.animateShow(new ScrollListener() {

                @Override
                public void onScrollStart() {
                    appInfo.setExpanded(true);
                    pendingItem = new AppItemHolder(view, appInfo);
                }

                @Override
                public void onScrollEnd() {
                }
            });
        }
    }

    /**
     * 隐藏操作按钮栏
     * 
     * @param view
     * @param info
     */
    final void hideActionMore(final View view, final InstalledAppInfo info) {
        // The expanded flag is cleared only when the slide-out finishes, so isExpanded stays true
        // during the animation.
        if (view instanceof ActionMoreItemView) {
            ActionMoreItemView moreView = (ActionMoreItemView) view;
            moreView.animateHide(new ScrollListener() {

                @Override
                public void onScrollStart() {
                }

                @Override
                public void onScrollEnd() {
                    info.setExpanded(false);
                }
            });
        }
    }

    /**
     * refresh listview and actionBar info
     * 
     * @param loadData
     */
    final void refreshList(boolean loadData) {
        // With loadData true, re-queries both sources, hands their items to the adapter, prunes
        // stale selections and re-measures the rows. In every case it then recomputes the action
        // bar from the adapter's selection size and redraws the list.
        InstalledAppsAdapter myAdapter = (InstalledAppsAdapter) adapter;
        if (loadData) {
            dataSource.refresh();
            secondDataSource.refresh();
            myAdapter.setApps(dataSource.getItems(), secondDataSource.getItems());

            HashMap<String, InstalledAppInfo> apps = myAdapter.getSelectedApps();
            Collection<InstalledAppInfo> infos = apps.values();
            // Keys are collected first and removed afterwards, because removing entries while
            // iterating values() of a HashMap throws ConcurrentModificationException. This drops
            // selected apps that are no longer installed (the selection is keyed by package).
            ArrayList<String> keys = new ArrayList<String>();
            for (InstalledAppInfo appInfo : infos) {
                String key = appInfo.key;
                // An entry counts as gone when getAppInstall returns null for its key.
                if (appManager.getAppInstall(key) == null) {
                    keys.add(appInfo.packageName);
                }
            }
            for (String key : keys) {
                apps.remove(key);
            }
            // Row count may have changed after a reload, so the touch threshold in footerHeight is
            // recomputed.
            updateListHeight();
        }
        updateActionBar(myAdapter.getSelectedApps().size(), appManager.getUserAppCount());
        myAdapter.notifyDataSetChanged();
    }

    /**
     * init view
     */
    private void initViews() {
        // Select-all box, label and action panel start hidden, and the spacer starts at zero
        // height until a selection shows the panel.
        selectAllCheckBox = (CheckBox) container.findViewById(R.id.action_all_checked);
        selectAllCheckBox.setVisibility(View.GONE);
        selectAllCheckBox.setOnCheckedChangeListener(checkedListener);
        infoText.setVisibility(View.GONE);
        infoText.setOnClickListener(selectAllClickListener);
        actionPanel.setVisibility(View.GONE);
        android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
        spacerView.setLayoutParams(param);

        // The same dimension is the slide distance of both animations and the spacer height used
        // while the panel is shown.
        int height = context.getResources().getDimensionPixelSize(R.dimen.app_list_tab_footer_spacer_height);
        // animation to show the action panel
        showAnimation = new TranslateAnimation(0, 0, height, 0);
        showAnimation.setDuration(300);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel becomes VISIBLE only after the slide-in ends, and the spacer grows to
                // the panel height to reserve that space below the list.
                actionPanel.setVisibility(View.VISIBLE);
                int viewHeight = context.getResources().getDimensionPixelSize(R.dimen.app_list_tab_footer_spacer_height);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, viewHeight);
                spacerView.setLayoutParams(param);
            }
        });

        // animation to hide the action panel
        hideAnimation = new TranslateAnimation(0, 0, 0, height);
        hideAnimation.setDuration(300);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After sliding out, the panel is GONE and the spacer shrinks back to zero.
                actionPanel.setVisibility(View.GONE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
                spacerView.setLayoutParams(param);
            }
        });
        actionButton.setText(R.string.tab_action_uninstall);
        // Returning false leaves normal scrolling and clicks intact; a touch whose y is past the
        // estimated rows (for example y = 900 with footerHeight 840) closes any open row menu.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("UseValueOf")
            public boolean onTouch(View v, MotionEvent event) {
                if (footerHeight > 0) {
                    int y = (int) event.getY();
                    if (footerHeight < y) {
                        commitPendingAction();
                    }
                }
                return false;
            }
        });
    }

    /**
     * update storage info on the header of listview
     */
    final void updateStorage() {
        // Used phone storage is total minus available; 16 GB total with 4 GB free shows 12 GB
        // used.
        long dataAvail = StorageUtil.getDataAvailable();
        long dataTotal = StorageUtil.getDataTotalBytes();
        storageHeader.setPhoneStorage(dataTotal - dataAvail, dataTotal);

        String[] paths = StorageUtil.getStoragePaths(context);
        // With no reported storage paths, falls back to the external storage checks and hides the
        // card section when nothing is mounted; otherwise the first path's figures are shown.
        if (paths == null || paths.length == 0) {
            if (StorageUtil.isExternalMounted()) {
                storageHeader.setSdcardVisible(true);
                dataAvail = StorageUtil.getExternalAvailableBytes();
                dataTotal = StorageUtil.getExternalTotalBytes();
                storageHeader.setSdcardStorage(dataTotal - dataAvail, dataTotal);
            } else {
                storageHeader.setSdcardVisible(false);
            }
        } else {
            String path = paths[0];
            long total = StorageUtil.getTotalBytes(path);
            long avail = StorageUtil.getAvailableBytes(path);
            storageHeader.setSdcardStorage(total - avail, total);
        }
    }

    /**
     * update the height of listview
     */
    private void updateListHeight() {
        // Estimates the height of all rows as count times the measured height of the last row plus
        // 40 px. For example, 10 rows of 80 px give 840.
        int count = adapter.getCount();
        if (count > 0) {
            View view = adapter.getView(count - 1, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so getMeasuredHeight returns
            // the row's natural height.
            view.measure(0, 0);
            footerHeight = (count * view.getMeasuredHeight()) + 40;
        }
    }

    /**
     * A pending row counts only if it has a non-empty key and getAppInstall still returns an entry
     * for it, so an uninstalled app's row is not animated.
     */
    private boolean hasPendingAction() {
        if (pendingItem != null) {
            final String packageName = pendingItem.item.key;
            if (!TextUtils.isEmpty(packageName)) {
                if (appManager.getAppInstall(packageName) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 卸载选中的应用程序
     */
    private void uninstallSelected() {
        // Starts an uninstall for each selected app and joins their package names with ", " (for
        // example "a.b, c.d") for ActionDataManager, together with the number of apps.
        StringBuilder sb = new StringBuilder();
        HashMap<String, InstalledAppInfo> infos = ((InstalledAppsAdapter) adapter).getSelectedApps();
        for (InstalledAppInfo appInfo : infos.values()) {
            AppManagerUtils.uninstallApp(context, appInfo);
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(appInfo.packageName);
        }
        ActionDataManager.putIntPair(context, 82331058, infos.size());
        ActionDataManager.setString(context, 68131033, sb.toString());
    }

    // 获取所有已安装应用列表
    public ConcurrentHashMap<String, InstalledAppInfo> getInstalledApps(boolean isLoadData) {
        // Returns the map from getUserApps itself, with each entry's launch count updated from
        // AppUseManager, using usage key and argument 7. The isLoadData argument is not read.
        ConcurrentHashMap<String, InstalledAppInfo> installedApps = appManager.getUserApps();
        if (installedApps != null && installedApps.size() > 0) {
            for (InstalledAppInfo appInfo : installedApps.values()) {
                int launchCount = AppUseManager.getInstance(context).getLaunchCount(appInfo.getUsageKey(),
                        7);
                appInfo.setLaunchCount(launchCount);
            }
        }
        return installedApps;
    }

    // 执行操作
    public void commitPendingAction() {
        // Finds the row's current view, since rows may have been recycled, then animates the menu
        // closed; if the row is no longer on screen, only the expanded flag is cleared.
        // pendingItem is cleared either way.
        if (hasPendingAction()) {
            pendingItem.view = installedAdapter.findViewByTag(pendingItem.item, pendingItem.view);
            if (pendingItem.view != null) {
                hideActionMore(pendingItem.view, pendingItem.item);
            } else {
                pendingItem.item.setExpanded(false);
            }
        }
        pendingItem = null;
    }

    @Override
    public void onActionClick(View view) {
        ActionDataManager.putInt(context, 82331059);
        uninstallSelected();
    }

    @Override
    public void onItemAction(View view, int position, int type, Object arg) {
        // type selects the row action: 4 uninstall, 5 app settings, 9 and 10 open the app, 14 to
        // 16 switch to rank 1, 2 or 3.
        final InstalledAppInfo appInfo = (InstalledAppInfo) arg;
        switch (type) {
            case 4:
                // Each rank reports uninstall statistics differently. Under the frequency rank an
                // extra code is sent when the app has never been launched.
                if (rankType == 1) {
                    ActionDataManager.putInt(context, 82331058);
                    ActionDataManager.setString(context, 68131033, appInfo.packageName);
                } else if (rankType == 2) {
                    if (appInfo.getLaunchCount() == 0) {
                        ActionDataManager.setString(context, 68131202,
                                appInfo.getUsageKey());
                    }
                    ActionDataManager.setString(context, 68131203, appInfo.getUsageKey());
                }
                // A system app gets a confirmation dialog while confirmUninstall holds. Only the
                // positive button uninstalls, and it turns the prompt off for later system apps.
                if (appInfo.isSystemApp() && confirmUninstall) {
                    Dialog alertDialog = UiUtils2.createUninstallSystemAppDialog(context,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            confirmUninstall = false;
                                            AppManagerUtils.uninstallApp(context, appInfo);
                                            break;
                                    }
                                }
                            });
                    alertDialog.show();
                } else {
                    AppManagerUtils.uninstallApp(context, appInfo);
                }
                break;
            case 5:
                AppManagerUtils.openAppSettings(context, appInfo.packageName);
                break;
            case 9:
                ActionDataManager.putInt(context, 82331055);
                AppManagerUtils.openInstalledApp(context, appInfo.packageName);
                break;
            case 14:
                switchRank(1, true);
                break;
            case 15:
                switchRank(2, true);
                break;
            case 16:
                switchRank(3, true);
                break;
            case 10:
                ActionDataManager.putInt(context, 82331055);
                AppManagerUtils.openInstalledApp(context, appInfo.packageName);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(Object item, int selectedCount, boolean checked) {
        // Checking a system app while confirmUninstall holds asks first: the negative button
        // deselects it again and redraws, and the positive button stops future prompts.
        final InstalledAppInfo appInfo = (InstalledAppInfo) item;
        if (appInfo.isSystemApp() && checked && confirmUninstall) {
            Dialog alertDialog = UiUtils2.createUninstallSystemAppDialog(context,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    installedAdapter.deselectApp(appInfo);
                                    refreshList(false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    confirmUninstall = false;
                                    break;
                            }
                        }
                    });
            alertDialog.show();
        }
        // Runs right away with the adapter's count, before the dialog is answered; a later
        // deselect reaches the bar through refreshList.
        updateActionBar(selectedCount, appManager.getUserAppCount());
    }

    public ConcurrentHashMap<String, InstalledAppInfo> getCachedApps(boolean isLoadData) {
        // Returns the map from getSystemApps, adding launch counts only when isLoadData is true,
        // as needed for the frequency rank.
        ConcurrentHashMap<String, InstalledAppInfo> cacheApps = appManager.getSystemApps();
        if (isLoadData) {
            if (cacheApps != null && cacheApps.size() > 0) {
                for (InstalledAppInfo appInfo : cacheApps.values()) {
                    int launchCount = AppUseManager.getInstance(context).getLaunchCount(appInfo.getUsageKey(),
                            7);
                    appInfo.setLaunchCount(launchCount);
                }
            }
        }
        return cacheApps;
    }

    // 取消操作
    public void cancelPendingAction() {
        // Unlike commitPendingAction, this hides the menu at once, without animation, and clears
        // the expanded flag directly; it suits teardown in onDestroy.
        if (hasPendingAction()) {
            pendingItem.view = installedAdapter.findViewByTag(pendingItem.item, pendingItem.view);
            View view = pendingItem.view;
            if (view instanceof ActionMoreItemView) {
                ActionMoreItemView moreView = (ActionMoreItemView) view;
                moreView.hide();
            }
            pendingItem.item.setExpanded(false);
        }
        pendingItem = null;
    }

    /**
     * app state change callback
     */
    private final AppStateChangeListener appChangeListener = new AppStateChangeListener() {

        @Override
        public void onAppStateChanged(String packageName, AppState state) {
            // If the app being removed has its menu open, that menu is closed first so the later
            // reload does not leave a stale expanded row.
            if (state == AppState.UNINSTALLED) {
                if (pendingItem != null && packageName.equals(pendingItem.item.key)) {
                    hideActionMore(pendingItem.view, pendingItem.item);
                }
            }

            switch (state) {
                case INSTALLED:
                case UNINSTALLED:
                    // reload datas
                    refreshList(true);
                    updateStorage();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPrepare() {
        // Adds the storage header to the list and sets up the three sort buttons as the pinned
        // header. Each button only reports touches to onRankTouch and returns false, so the usual
        // touch handling still runs.
        View headerView = LayoutInflater.from(context).inflate(R.layout.listview_install_header, null, false);
        listView.addHeaderView(headerView);
        storageHeader = new StorageProgressHeader(context, headerView);
        pinnedListView = (PinnedSectionListView2) listView;
        View rankView = LayoutInflater.from(context).inflate(R.layout.listview_install_group_rank_item, pinnedListView,
                false);
        rankByDefaultView = (TextView) rankView.findViewById(R.id.tv_rank_by_default);
        rankByFrequencyView = (TextView) rankView.findViewById(R.id.tv_rank_by_frequency);
        rankBySizeView = (TextView) rankView.findViewById(R.id.tv_rank_by_size);

        rankByDefaultView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onRankTouch(v, event);
                return false;
            }
        });

        rankByFrequencyView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onRankTouch(v, event);
                return false;
            }
        });

        rankBySizeView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onRankTouch(v, event);
                return false;
            }
        });

        pinnedListView.setPinnedHeaderView(rankView);
    }

    @Override
    public BaseAppAdapter createAdapter() {
        // Passes this fragment as both the list callback and the item change listener, so row
        // actions and selections come back to onItemAction and onItemSelected.
        return new InstalledAppsAdapter(context, listView, this, this, rankType);
    }

    @Override
    public void onShow() {
        // update storage info
        updateStorage();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Clears selections and, under the frequency rank, reports the adapter's max position plus
     * one. It then unsubscribes from app events and collapses any open row without animation.
     */
    @Override
    public void onDestroy() {
        // cancel all selection
        installedAdapter.clearSelection();
        if (rankType == 2) {
            int maxRank = installedAdapter.getMaxPosition() + 1;
            ActionDataManager.putIntPair(context, 82331282, maxRank);
        }
        appMonitor.removeStateListener(appChangeListener);
        cancelPendingAction();
    }

    /**
     * Closes any other open menu first so at most one row is expanded, then toggles the tapped
     * row's menu. Header positions return non-InstalledAppInfo objects and are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 首次点击某Item时，将之前显示的操作菜单隐藏
        commitPendingAction();
        // 获取当前点击项，并将其设置为选中状态，调出操作菜单
        Object object = listView.getItemAtPosition(position);
        if (object instanceof InstalledAppInfo) {
            InstalledAppInfo appInfo = (InstalledAppInfo) object;
            // 当前项是否处于选中状态
            if (appInfo.isExpanded()) {
                hideActionMore(view, appInfo);
            } else {
                showActionMore(view, appInfo);
            }
        }
    }
}
