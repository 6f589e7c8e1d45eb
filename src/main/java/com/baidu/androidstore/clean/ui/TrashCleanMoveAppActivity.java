/*
 * Screen for moving installed apps between phone storage and the SD card. onCreate checks device
 * support first, then inflates either a not-supported layout or a tabbed pager; onResume reloads
 * storage figures and app lists through refresh. Clicking an app stores it in selectedApp, and on
 * the next onResume the app's new location is compared with the intended direction to log a
 * success action. The selected tab, tracked in moveTarget, decides that direction.
 */
package com.baidu.androidstore.clean.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.InstalledAppInfo;
import com.baidu.androidstore.clean.ui.fastclean.FastCleanManager;
import com.baidu.androidstore.data.NameComparator;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.StorageUtil;
import com.baidu.androidstore.widget.StorageProgressHeader;
import com.baidu.androidstore.widget.ViewPager;
import com.baidu.androidstore.widget.tab.TabPageIndicatorView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TrashCleanMoveAppActivity extends BaseNavigationActivity implements OnAppClickListener {
    private static final String TAG = "TrashCleanMoveAppActivity";

    private TabPageIndicatorView tabIndicator;
    private ViewPager viewPager;

    /**
     * Filled by setLoadingVisible: system apps and apps whose move state is neither 1 nor 2 go to
     * cantMoveApps, move state 1 to sdcardApps and move state 2 to phoneApps.
     */
    List<InstalledAppInfo> cantMoveApps = new ArrayList<InstalledAppInfo>();
    List<InstalledAppInfo> phoneApps = new ArrayList<InstalledAppInfo>();
    List<InstalledAppInfo> sdcardApps = new ArrayList<InstalledAppInfo>();

    private StorageProgressHeader listHeader;

    private InstalledAppInfo selectedApp;

    /**
     * Set by checkSdcardSupport in onCreate; when false the pager views and listHeader stay null,
     * so refresh cannot run.
     */
    private boolean canMoveToSdcard = true;
    /**
     * Direction of the last clicked move, read back by checkMoveResult.
     */
    private boolean toSdcard = false;
    private MoveAppPagerAdapter pagerAdapter;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen; startedBy travels
     * under start_by_who.
     */
    public static void start(Context context, int startedBy) {
        Bundle args = new Bundle();
        args.putInt("start_by_who", startedBy);
        IntentLauncher.startActivityWithBundleFlags(context,
                TrashCleanMoveAppActivity.class, args, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private void initViews() {
        if (!canMoveToSdcard) {
            addContentView(getLayoutInflater().inflate(R.layout.activity_cant_move_to_sd, null));
        } else {
            View contentView = getLayoutInflater().inflate(R.layout.activity_move_to_sdcard, null);
            addContentView(contentView);
            listHeader = new StorageProgressHeader(this, contentView
                    .findViewById(R.id.listview_install_header));
            viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
            tabIndicator = (TabPageIndicatorView) contentView.findViewById(R.id.tab_indicator);
            pagerAdapter = new MoveAppPagerAdapter(this, getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabIndicator.setViewPager(viewPager);
        }
    }

    private void refreshStorageInfo() {
        long dataAvailable = StorageUtil.getDataAvailable();
        long dataTotal = StorageUtil.getDataTotalBytes();
        // Used space is total minus free, e.g. 32 GB total with 8 GB free shows 24 GB used.
        listHeader.setPhoneStorage(dataTotal - dataAvailable, dataTotal);

        String[] storagePaths = StorageUtil.getStoragePaths(this);
        final long total, available;
        // The first reported storage path is taken as the SD card; otherwise mounted external
        // storage is used, and with neither the SD row is hidden.
        if (storagePaths != null && storagePaths.length != 0) {
            String path = storagePaths[0];
            total = StorageUtil.getTotalBytes(path);
            available = StorageUtil.getAvailableBytes(path);
            listHeader.setSdcardStorage(total - available, total);
        } else {
            if (StorageUtil.isExternalMounted()) {
                listHeader.setSdcardVisible(true);
                available = StorageUtil.getExternalAvailableBytes();
                total = StorageUtil.getExternalTotalBytes();
                listHeader.setSdcardStorage(total - available, total);
            } else {
                listHeader.setSdcardVisible(false);
            }
        }
    }

    @Override
    public void onAppClicked(InstalledAppInfo app) {
        Logger.d(TAG, "onMoveClicked:" + app.getPackageName());
        selectedApp = app;
        ActionDataManager.putInt(this, moveTarget == StorageLocation.PHONE ? 82331285
                : 82331289);
        // Tab 0 (moveTarget PHONE) marks the click as a move to the SD card; any other tab marks a
        // move to the phone.
        toSdcard = moveTarget == StorageLocation.PHONE;
    }

    public void checkMoveResult(String packageName) {
        boolean onSdcard = false;
        InstalledAppInfo info = AppInstallManager.getInstance(this)
                .getAppInstallByPackage(packageName);
        if (info != null) {
            // Move state 1 counts as located on the SD card, matching how setLoadingVisible sorts
            // apps.
            if (info.getMoveState() == 1) {
                onSdcard = true;
            }
        }

        // A package no longer found counts as not on the SD card and so passes as a move to the
        // phone; e.g. toSdcard true with state 1 succeeds, with state 2 fails.
        boolean moveSucess = toSdcard ? onSdcard : !onSdcard;
        Logger.d(TAG, "move sucess:" + moveSucess + " toSdcard:" + toSdcard);
        if (moveSucess) {
            ActionDataManager.putInt(this, toSdcard ? 82331286
                    : 82331290);
        }
    }

    /**
     * Rebuilds the three app lists from AppInstallManager; showLoading only decides whether the
     * pager adapter is notified. With no installed apps it returns right after clearing the lists,
     * before the tab indicator is touched.
     */
    public void setLoadingVisible(boolean showLoading) {
        sdcardApps.clear();
        cantMoveApps.clear();
        phoneApps.clear();

        ConcurrentHashMap<String, InstalledAppInfo> apps = AppInstallManager
                .getInstance(this).getInstalledApps();
        if (apps == null || apps.size() == 0) {
            return;
        }

        Collection<InstalledAppInfo> installedInfoCollection = apps.values();
        for (InstalledAppInfo installedInfo : installedInfoCollection) {
            // The app running this screen is left out of every list.
            if (installedInfo.getPackageName().equals(this.getPackageName())) {
                Logger.d(TAG, "loadApps ignore self");
                continue;
            }
            if (installedInfo.isSystemApp()) {
                this.cantMoveApps.add(installedInfo);
                continue;
            }
            if (installedInfo.getMoveState() == 1) {
                this.sdcardApps.add(installedInfo);
                continue;
            }
            if (installedInfo.getMoveState() == 2) {
                this.phoneApps.add(installedInfo);
                continue;
            }
            this.cantMoveApps.add(installedInfo);
        }
        Logger.d(TAG, "loadApps count:" + installedInfoCollection.size() + " phone can move:"
                + this.phoneApps.size() + " phone cant move:" + this.cantMoveApps.size()
                + " on sdcard:" + this.sdcardApps.size());
        NameComparator moveAppNameComparator = new NameComparator();
        Collections.sort(phoneApps, moveAppNameComparator);
        Collections.sort(cantMoveApps, moveAppNameComparator);
        Collections.sort(sdcardApps, moveAppNameComparator);

        tabIndicator.notifyDataSetChanged();
        // A new listener replaces the previous one on each reload, keeping moveTarget in step with
        // the selected page.
        tabIndicator.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (showLoading) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs the views from the SD-capable layout, since both steps use listHeader and
     * tabIndicator.
     */
    public void refresh(boolean showLoading) {
        refreshStorageInfo();
        setLoadingVisible(showLoading);
    }

    private StorageLocation moveTarget = StorageLocation.PHONE;

    public void onTabSelected(int position) {
        // Position 0 maps to PHONE, every other position to SD.
        moveTarget = position == 0 ? StorageLocation.PHONE : StorageLocation.SD;
        Logger.d(TAG, "onTabReseclected:" + moveTarget);
        ActionDataManager.putInt(this, moveTarget == StorageLocation.PHONE ? 82331287
                : 82331288);
    }

    @Override
    protected void restartActivity() {

    }

    /**
     * The phone count includes apps that cannot be moved.
     */
    public int getPhoneAppCount() {
        int count = 0;
        if (phoneApps != null) {
            count += phoneApps.size();
        }
        if (cantMoveApps != null) {
            count += cantMoveApps.size();
        }

        return count;
    }

    public int getSdcardAppCount() {
        if (sdcardApps == null) {
            return 0;
        }
        return sdcardApps.size();
    }

    public void checkSdcardSupport() {
        canMoveToSdcard = FastCleanManager.isDeviceSupportMoveAppToSD(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationMode(3);

        setNavigationTitle(getString(R.string.tab_title_move_app));
        // Must precede initViews, which chooses its layout from canMoveToSdcard.
        checkSdcardSupport();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning after a move click: lists are reloaded, the outcome is checked once, and
        // selectedApp is cleared so the same click is not checked again.
        if (selectedApp != null) {
            Logger.d(TAG, "refresh app status:" + selectedApp.getPackageName());
            refresh(true);
            checkMoveResult(selectedApp.getPackageName());
            selectedApp = null;
        } else {
            // Without SD support there are no lists or header to refresh.
            if (canMoveToSdcard) {
                refresh(true);
            }
        }
    }
}
