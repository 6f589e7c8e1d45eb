/*
 * Runs the store's home screen. It fills a horizontal tab pager from the guide-tab task's cached
 * tabs, or from a built-in fallback set when fewer than four arrive. It chooses the first tab from
 * intent extras or saved state and starts startup work such as upgrade checks, update fetches,
 * stats, user info and warn bars, mostly through a TaskScheduler. tabList is the one list shared
 * by the pager adapter, the list-id lookup and the index mapping, and it holds display order,
 * reversed for right-to-left locales. The pending tab fields are filled in onCreate before
 * initTabDataTasks, so they are ready when onCacheSuccess applies the tabs. Listeners added during
 * creation are removed again in onDestroy.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.CacheListener;
import com.baidu.androidstore.appmanager.UpdateService;
import com.baidu.androidstore.clean.cache.TrashManager;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.content.previewer.ArticlePreviewFragment;
import com.baidu.androidstore.content.wallpaper.WallpaperFragment;
import com.baidu.androidstore.entrance.warnbar.NetworkWarnBar;
import com.baidu.androidstore.entrance.warnbar.NoOpWarnBar;
import com.baidu.androidstore.entrance.warnbar.UnopenedAppsWarnBar;
import com.baidu.androidstore.entrance.warnbar.WarnBarManager;
import com.baidu.androidstore.feedback.NewFeedbackListener;
import com.baidu.androidstore.feedback.NewFeedbackManager;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.cache.ResponseCache;
import com.baidu.androidstore.model.HorizontalTabInfoOv;
import com.baidu.androidstore.passport.AccountListener;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.passport.LoginType;
import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.player.MediaPlayerWrapper;
import com.baidu.androidstore.plugin.PluginManager;
import com.baidu.androidstore.request.ObtainGuidTabTask;
import com.baidu.androidstore.request.StatisticsTask;
import com.baidu.androidstore.runtimestats.RuntimeStats;
import com.baidu.androidstore.runtimestats.StatsInitializer;
import com.baidu.androidstore.startup.DistributionChecker;
import com.baidu.androidstore.startup.task.SyncTask;
import com.baidu.androidstore.startup.task.TaskScheduler;
import com.baidu.androidstore.cache.userinfo.BaseDao;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.AppsFlyerTracker;
import com.baidu.androidstore.statistics.BasicDataManager;
import com.baidu.androidstore.statistics.FlurryReporter;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.tools.action.ToolMessageManager;
import com.baidu.androidstore.ui.adapter.HorizontalTabAdapter;
import com.baidu.androidstore.ui.adapter.OfflinePopupManager;
import com.baidu.androidstore.ui.appstatus.SuperActivity;
import com.baidu.androidstore.ui.updatedialog.UpgradeDialog;
import com.baidu.androidstore.ui.dialog.DialogLauncher;
import com.baidu.androidstore.ui.dialog.OperationDialogInfo;
import com.baidu.androidstore.ui.dialog.OperationDialogManager;
import com.baidu.androidstore.ui.fragment.CommunityMainFragment;
import com.baidu.androidstore.ui.fragment.HomeCardListFragment;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.pagepath.Page;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.upgrade.UpgradeHelper;
import com.baidu.androidstore.upgrade.UpgradeChangeListener;
import com.baidu.androidstore.upgrade.UpgradeManager;
import com.baidu.androidstore.upgrade.UpgradeService;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.share.ShareManager;
import com.baidu.androidstore.user.ui.SignInController;
import com.baidu.androidstore.user.ui.UserCenterActivity;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.DialogHolder;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.LocationStats;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.PrefUtils;
import com.baidu.androidstore.utils.ReflectUtil;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.DotListener;
import com.baidu.androidstore.widget.HorizontalNavView;
import com.baidu.androidstore.widget.MarketNavigationBar;
import com.baidu.androidstore.widget.NotificationDotManager;
import com.baidu.androidstore.widget.OnItemActionListener;
import com.baidu.androidstore.widget.ViewPager;
import com.baidu.androidstore.widget.WarnBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Application home page.
 */
public class MainActivity extends SuperActivity implements
        CacheTaskCallback, ViewMatcher, OnItemActionListener {

    /**
     * Preference key for the tips code the user last acknowledged by opening the user center.
     * refreshNavHeadDot compares the current code against it with PrefUtils.isNewer, and
     * onItemAction action 5 overwrites it.
     */
    private static final String PREF_KEY_NAVI_HEAD_PORTRAIT = "navi_head_protrait";

    /**
     * Static holder of the live instance: set first thing in onCreate, removed at the end of
     * onDestroy, and read by handleIntent and isRunning.
     */
    protected static DialogHolder<MainActivity> currentInstance = new DialogHolder<MainActivity>();

    /**
     * Tabs in display order, already reversed in RTL locales, so an index here equals a pager
     * position. Capacity 8 covers the at most seven fallback tabs.
     */
    private final ArrayList<HorizontalTabInfoOv> tabList = new ArrayList<HorizontalTabInfoOv>(
            8);
    protected MarketNavigationBar navigationBar;
    SignInController userInfoHelper;
    private HorizontalNavView horizontalNav;
    private HorizontalTabAdapter tabPagerController;
    private ViewPager tabViewPager;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Created in onCreate on the BaseDao executor, paused briefly there, resumed on window focus
     * and cancelled in onDestroy.
     */
    private TaskScheduler taskScheduler;
    private OfflinePopupManager offlineController;
    private ObtainGuidTabTask guideTabTask;
    private AppStateManager appStateMonitor;
    private UpgradeManager upgradeManager;
    private DialogLauncher tipCardController;
    /**
     * Logical tab index (before RTL mirroring) to select once tabs arrive. It is set from the
     * intent or from saved state.
     */
    private int pendingTabIndex = 0;
    /**
     * Tab list id to select once tabs arrive. 0 means none, because findTabPositionByListId
     * ignores ids of 0 or less.
     */
    private int pendingTabListId = 0;
    /**
     * Backup list id, tried by resolveTabPosition only when pendingTabListId matches no tab.
     */
    private int pendingBackupListId = 0;
    private NotificationDotManager backButtonDot;
    /**
     * Tips code last read from the guide-tab task. It is written to preferences when the user
     * opens the user center, so the dot stays hidden until the code changes.
     */
    private String headPortraitUrl;
    private VisibilityTracker visibilityTracker = new VisibilityTracker();
    private ImageView tabGuideImage;

    /**
     * The upgrade dialog shown most recently, replaced each time a non-forced upgrade is found.
     */
    UpgradeDialog upgradeDialog;

    /**
     * The listener to upgrade event.
     */

    private final UpgradeChangeListener upgradeListener = new UpgradeChangeListener() {

        @Override
        public void onUpgradeChanged(UpgradeFileInfo upgradeInfo) {
        }

        @Override
        public void onUpgradeChangedFlagged(UpgradeFileInfo upgradeInfo,
                                            boolean isForced) {
            // A forced change leaves the current dialog on screen. A non-forced one hides whatever
            // dialog is showing.
            if (!isForced && upgradeDialog != null) {
                upgradeDialog.hideAll();
            }
        }

        @Override
        public void onUpgradeFound(UpgradeFileInfo upgradeInfo) {
        }

        @Override
        public void onUpgradeFoundFlagged(UpgradeFileInfo upgradeInfo,
                                          boolean isForced) {
            // Only non-forced finds are handled here. Any older dialog is hidden before the new
            // one is built, so at most one dialog from this listener is visible.
            if (!isForced) {
                if (upgradeDialog != null) {
                    upgradeDialog.hideAll();
                }
                // The entry count is bumped once per onCreate, so a count of 1 or less keeps the
                // prompt away on the earliest entry.
                if (AppConfig.getInstance(MainActivity.this).getEnterMainTimes() > 1) {
                    upgradeDialog = new UpgradeDialog(MainActivity.this,
                            upgradeInfo, false);
                    upgradeDialog.tryShow();
                }
            }
        }

    };

    /**
     * Does nothing while the network is available. The popup manager is created lazily on the
     * first offline check and reused after that.
     */
    private void showOfflinePage() {
        if (!DeviceUtils.isNetworkAvailable(this)) {
            if (offlineController == null) {
                offlineController = new OfflinePopupManager(this, this,
                        (ViewGroup) findViewById(R.id.main_activity_content),
                        (ViewStub) (findViewById(R.id.offline_stub)));
            }
            offlineController.checkShowOffline();
        }
    }

    /**
     * Builds the hard-coded tab set used when the server supplies too few tabs. There are six
     * tabs, or seven when the country code is "id", which adds the community tab as the fourth.
     * The order is then reversed for RTL before the initial position is chosen.
     */
    private void fillFallbackTabData() {
        tabList.clear();
        HorizontalTabInfoOv tabInfo = new HorizontalTabInfoOv();
        tabInfo.setDisplayStyle(0);
        tabInfo.setTabId(44974);
        tabInfo.setType(1001);
        tabInfo.setName("DISCOVER");
        tabInfo.setFragmentClassName(HomeCardListFragment.class.getName());
        tabInfo.setContentUrl("/Home/getHomeAppInfo?group_name=44974");
        tabList.add(tabInfo);

        HorizontalTabInfoOv appsTabInfo = new HorizontalTabInfoOv();
        appsTabInfo.setDisplayStyle(1);
        appsTabInfo.setTabId(44975);
        appsTabInfo.setType(1001);
        appsTabInfo.setName("APPS");
        appsTabInfo
                .setFragmentClassName(HomeCardListFragment.class.getName());
        appsTabInfo.setContentUrl("/Home/getHomeAppInfo?group_name=44975&app_type=2");
        tabList.add(appsTabInfo);

        HorizontalTabInfoOv gameTabInfo = new HorizontalTabInfoOv();
        gameTabInfo.setDisplayStyle(2);
        gameTabInfo.setTabId(44976);
        gameTabInfo.setType(1001);
        gameTabInfo.setName("GAMES");
        gameTabInfo
                .setFragmentClassName(HomeCardListFragment.class.getName());
        gameTabInfo.setContentUrl("/Home/getHomeAppInfo?group_name=44976&app_type=1");
        tabList.add(gameTabInfo);

        // Adding the community tab shifts WALLPAPER, EXCLUSIVE and APP PREVIEW one position right,
        // so index-based starts land on different tabs by country.
        if (LocaleManager.getCountryCode(this).equals("id")) {
            HorizontalTabInfoOv communutyTabInfo = new HorizontalTabInfoOv();
            communutyTabInfo.setDisplayStyle(3);
            communutyTabInfo.setTabId(5);
            communutyTabInfo.setType(1003);
            communutyTabInfo.setName("COMMUMITY");
            communutyTabInfo.setFragmentClassName(CommunityMainFragment.class.getName());
            tabList.add(communutyTabInfo);
        }

        HorizontalTabInfoOv picTabInfo = new HorizontalTabInfoOv();
        picTabInfo.setDisplayStyle(4);
        picTabInfo.setTabId(4);
        picTabInfo.setType(1005);
        picTabInfo.setName("WALLPAPER");
        picTabInfo
                .setFragmentClassName(WallpaperFragment.class.getName());
        tabList.add(picTabInfo);

        HorizontalTabInfoOv exclusiveTabInfo = new HorizontalTabInfoOv();
        exclusiveTabInfo
                .setDisplayStyle(5);
        exclusiveTabInfo
                .setTabId(45091);
        exclusiveTabInfo.setType(1001);
        exclusiveTabInfo.setName("EXCLUSIVE");
        exclusiveTabInfo
                .setFragmentClassName(HomeCardListFragment.class.getName());
        exclusiveTabInfo
                .setContentUrl("/Home/getHomeAppInfo?group_name=45091&app_type=1");
        tabList.add(exclusiveTabInfo);

        HorizontalTabInfoOv previewTabInfo = new HorizontalTabInfoOv();
        previewTabInfo.setDisplayStyle(6);
        previewTabInfo.setTabId(54987);
        previewTabInfo.setType(1008);
        previewTabInfo.setName("APP PREVIEW");
        previewTabInfo
                .setFragmentClassName(ArticlePreviewFragment.class.getName());
        tabList.add(previewTabInfo);

        // The reversal must come before resolveTabPosition. findTabPositionByListId returns
        // positions in this reversed list directly, while toDisplayIndex mirrors only the index.
        // Example: RTL, six tabs, pendingTabIndex 0 gives position 5, which now holds DISCOVER.
        reverseTabsIfRtl(tabList);
        final int index = resolveTabPosition(pendingTabListId,
                pendingTabIndex);
        tabPagerController.setTabs(tabList, index);
    }

    /**
     * Server tabs are used only when the task exists and returned at least four. A null task or 0
     * to 3 tabs falls back to the built-in set, for example three cached tabs give the fallback
     * list.
     */
    private void applyCachedTabData() {
        if (guideTabTask == null || guideTabTask.getTabs().size() < 4) {
            Logger.log("ObtainGetGuidTabData",
                    "onCacheSuccess is less than 5, fillFallbackTabData");
            fillFallbackTabData();
        } else {
            // The list is cleared before copying, so a second cache callback replaces the tabs
            // rather than appending to them.
            tabList.clear();
            tabList.addAll(guideTabTask.getTabs());
            Logger.log("ObtainGetGuidTabData", "onCacheSuccess size:"
                    + tabList.size());
            reverseTabsIfRtl(tabList);
            final int index = resolveTabPosition(pendingTabListId,
                    pendingTabIndex);
            tabPagerController.setTabs(tabList, index);
        }
        // Runs after either branch, because the tips code comes from the same task even when the
        // fallback tabs were used.
        refreshNavHeadDot();
    }

    /**
     * Leaves the dot alone until both the task and the navigation bar exist.
     */
    private void refreshNavHeadDot() {
        if (guideTabTask == null || navigationBar == null) {
            return;
        }
        headPortraitUrl = guideTabTask.getTipsCode();
        // The dot is wanted only when the task's tips code is newer than the stored one and the
        // user's country is supported.
        final boolean needShowDot = PrefUtils.isNewer(this,
                PREF_KEY_NAVI_HEAD_PORTRAIT, headPortraitUrl)
                && UserManager.getInstance().isSupportedCountry();

        // backButtonDot is null after setupMockPage, so dot handling stops once the activity is
        // torn down. When the dot is not wanted, it is cleared only if one is currently showing.
        if (backButtonDot != null) {
            if (needShowDot) {
                backButtonDot.addMessage(true, "user_tips_dot");
            } else if (backButtonDot.hasDot(false)) {
                backButtonDot.clearAll();
            }
        }
    }

    /**
     * Gets the number of items in tools button dot.
     *
     */

    final int getToolsDotCount() {
        // Starts from the pending app update count. With no updates and a trash level of 5 or less
        // it reports 1, so the tools dot still shows one item. Examples: 0 updates at level 3
        // gives 1, 0 updates at level 7 gives 0, and 4 updates gives 4.
        int count = AppManager.getInstance(this).getUpdateCount();
        if (count <= 0
                && TrashManager.getInstance(this).getLevel() <= 5) {
            count = 1;
        }
        return count;
    }

    /**
     * Maps a logical tab index to a pager position by clamping into range and then mirroring in
     * RTL. Because mirroring twice restores the value, onSaveInstanceState also uses it in
     * reverse. Example: five tabs, index 9 clamps to 4, and in RTL becomes 5 - 1 - 4 = 0.
     */
    private int toDisplayIndex(List<HorizontalTabInfoOv> tabList, int index) {
        // With a null or empty list the index comes back unchanged, even -1 or out of range.
        if (tabList == null || tabList.size() <= 0) {
            return index;
        }
        // 容错处理
        if (index < 0) {
            index = 0;
        } else if (index >= tabList.size()) {
            index = tabList.size() - 1; // 最后一个
        }
        if (LocaleManager.isRightToLeft(this)) {
            index = tabList.size() - 1 - index;
        }
        return index;
    }

    /**
     * Starts main page.
     *
     * @param context
     *            Context
     */
    public static void start(Context context) {
        // Tab 0 is a logical index, so in RTL it still opens the first logical tab at the far end.
        startAtTab(context, 0);
    }

    /**
     * Starts main page.
     *
     * @param context
     *            Context
     * @param tabIndex
     *            the index of tab
     */
    public static void startAtTab(Context context, int tabIndex) {
        // The tab index travels as a logical index. applyTabFromIntent converts it with
        // toDisplayIndex, or stores it as pendingTabIndex at creation.
        Bundle bundle = new Bundle();
        bundle.putInt("key_set_current_tab", tabIndex);
        IntentLauncher.startActivityWithBundle(context, MainActivity.class,
                bundle);
    }

    /**
     * Both extras are set, but applyTabFromIntent consults the list id only when the tab index is
     * -1. So any tabIndex other than -1 overrides listId.
     */
    public static void startAtTabWithListId(Context context, int tabIndex,
                                            int listId) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_set_current_tab", tabIndex);
        bundle.putInt("key_current_tab_list_id", listId);
        IntentLauncher.startActivityWithBundle(context, MainActivity.class,
                bundle);
    }

    /**
     * Starts main page at the tab with the given list id, falling back to the
     * backup list id when no tab has the first one.
     */
    public static void startByListId(Context context, int listId,
                                        int backupListId) {
        // No tab index extra is written, so applyTabFromIntent reads the default -1 and takes the
        // list-id path with its backup.
        Bundle bundle = new Bundle();
        bundle.putInt("key_current_tab_list_id", listId);
        bundle.putInt("key_current_tab_list_id_backup", backupListId);
        IntentLauncher.startActivityWithBundle(context, MainActivity.class,
                bundle);
    }

    /**
     * -1 is the default for both extras and means the extra is absent.
     */
    private void applyTabFromIntent(Intent intent, boolean isFromOnNewIntent) {
        int tabIndex = intent.getIntExtra("key_set_current_tab", -1);
        int curtabListId = intent.getIntExtra("key_current_tab_list_id",
                -1);
        // From onNewIntent the tabs already exist, so the pager moves at once. The tab index wins
        // over the list id, and list-id lookups already return display positions, needing no
        // mirroring.
        if (isFromOnNewIntent) {
            if (tabIndex != -1) {
                int index = toDisplayIndex(tabList, tabIndex);
                tabViewPager.setCurrentItem(index);
            } else if (curtabListId != -1) {
                int index = findTabPositionByListId(curtabListId);
                // A backup of -1, or a missing one, also yields -1, and then the pager stays where
                // it is.
                if (index == -1) {
                    index = findTabPositionByListId(intent.getIntExtra(
                            "key_current_tab_list_id_backup", -1));
                }
                if (index != -1) {
                    tabViewPager.setCurrentItem(index);
                }
            }
        } else {
            // At creation the primary and backup list ids are kept, and the backup is tried when
            // the primary matches no tab.
            if (tabIndex != -1) {
                pendingTabIndex = tabIndex;
            } else if (curtabListId != -1) {
                pendingTabListId = curtabListId;
                pendingBackupListId = intent.getIntExtra(
                        "key_current_tab_list_id_backup", -1);
            }
        }
    }

    /**
     * Runs after handleIntentExtras in onCreate, so a saved index replaces any intent selection.
     * Clearing both list ids sends resolveTabPosition straight to the index. Example: saved index
     * 2 with an intent list id of 45091 shows logical tab 2.
     */
    private void restoreTabIndex(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int tabIndex = savedInstanceState.getInt("tab_index",
                    -1);
            if (tabIndex > -1) {
                pendingTabIndex = tabIndex;
                pendingTabListId = 0;
                pendingBackupListId = 0;
            }
        }
    }

    /**
     * Reverses in place, so the caller's list itself is changed. Null, empty or left-to-right
     * lists are left untouched.
     */
    private void reverseTabsIfRtl(List<HorizontalTabInfoOv> tabs) {
        if (tabs != null && !tabs.isEmpty() && LocaleManager.isRightToLeft(this)) {
            Collections.reverse(tabs);
        }
    }

    /**
     * Does some convert on intent.
     *
     * @param intent
     *            the original intent from outside
     * @return if this function handle the intent
     */
    public static boolean handleIntent(Intent intent) {
        // Relays the intent through the live home activity's startActivity. It returns false when
        // no instance is registered, and the caller must then start it some other way.
        MainActivity activity = currentInstance.get();
        if (activity != null) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * A list id, or else the pending backup list id, wins when it matches a tab. Otherwise the
     * index is clamped and mirrored for RTL.
     * The default list id 0 never matches, because findTabPositionByListId ignores ids of 0 or
     * less.
     */
    private int resolveTabPosition(int listId, int tabIndex) {
        // Example, left-to-right fallback tabs: list id 44976 matches GAMES at position 2. List id
        // 999 with backup 0 matches nothing, so pendingTabIndex is clamped and used instead.
        int tabPosition = findTabPositionByListId(listId);
        if (tabPosition == -1) {
            tabPosition = findTabPositionByListId(pendingBackupListId);
        }
        if (tabPosition == -1) {
            tabPosition = toDisplayIndex(tabList, tabIndex);
        }
        return tabPosition;
    }

    /**
     * Location data statics.
     *
     */
    private void scheduleLocationStats(final Context context) {
        // Runs only while the entry count is 1 or less, and is delayed by 10000 ms on the
        // scheduler so location reporting stays off the creation path.
        if (AppConfig.getInstance(context).getEnterMainTimes() <= 1) {
            taskScheduler.postDelayed(new SyncTask("staticsLocation") {

                @Override
                public void execute() {
                    LocationStats.report(context);
                }
            }, 10000L);
        }
    }

    /**
     * Sets an extra data from intent.
     *
     * @param intent
     *            The original intent from outside
     */
    private void handleIntentExtras(Intent intent) {
        // At creation the tab extras are only stored as pending values, because the tabs are not
        // loaded yet. A notification flag in the intent also records an action stat.
        if (intent != null) {
            applyTabFromIntent(intent, false);
            if (intent.getBooleanExtra("from_per_notify", false)) {
                ActionDataManager.putInt(this, 82331448);
            }
        }
    }

    /**
     * Starts a monitor to check runtime state.
     *
     */
    private void reportMonitorStats(boolean exit) {
        // nextInt(5) yields 0 to 4, and rand % 3 is 0 for 0 and 3. So stats run on 2 of 5 draws,
        // 40 percent. Each call draws again, so the exit report from onDestroy is sampled
        // separately.
        boolean canStats = false;
        Random random = new Random();
        int rand = random.nextInt(5);
        if ((rand % 3) == 0) {
            canStats = true;
        }
        if (!canStats) {
            Logger.log("Runtime: don't need to stats monitor info rand-" + rand);
        } else {
            Logger.log("Runtime: stats monitor info rand-" + rand);

            // Stats initialization happens only on the creation call. The exit call reports with
            // whatever was initialized before.
            if (!exit) {
                StatsInitializer.initStats();
            }
            RuntimeStats.getInstance().performStats(this, exit);
        }
    }

    /**
     * Linear scan returning the position of the first tab whose id matches. Ids of 0 or less, and
     * a null list, give -1 without scanning.
     */
    private int findTabPositionByListId(int listId) {
        int position = -1;
        if (listId > 0) {
            int count = tabList != null ? tabList.size() : 0;
            for (int index = 0; index < count; index++) {
                if (listId == tabList.get(index).getTabId()) {
                    return index;
                }
            }
        }
        return position;
    }

    private void checkUpgrade(final Context context) {
        // Posted to the scheduler and given the application context, so the service start runs
        // with the other startup tasks and does not reference the activity.
        taskScheduler.post(new SyncTask("fetchUpgradeInfo") {

            @Override
            public void execute() {
                Intent intent = new Intent(context, UpgradeService.class);
                intent.putExtra("check_interval",
                        3600000L);
                context.startService(intent);
            }
        });
    }

    /**
     * Optionally brings up the home screen, then finishes this activity and asks the VM for a GC.
     * Any exception is printed and swallowed, so exiting never throws. onBackPressed passes false,
     * which means only finish.
     */
    private void exitApp(boolean isLaunchHome) {
        try {
            if (isLaunchHome) {
                // 如果满足条件，将依然运行的app移动到background
                Intent intentLaunchHome = new Intent(Intent.ACTION_MAIN);
                intentLaunchHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentLaunchHome.addCategory(Intent.CATEGORY_HOME);
                startActivity(intentLaunchHome);
            }
            // 删除当前activity
            finish();
            // 通知JAVA gc in msg queue
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 15s 后发送UPDATE_CHECK_KEEP_SILENT广播
     *
     */

    private void scheduleSilentUpdateCheck(final Context context) {
        // The broadcast is sent from the scheduler with the application context passed in, after a
        // 15000 ms delay.
        taskScheduler.postDelayed(new SyncTask("checkKeepUpdateSilent") {
            @Override
            public void execute() {

                Intent intent = new Intent("com.baidu.androidstore.UPDATE_CHECK_KEEP_SILENT");
                context.sendBroadcast(intent);
            }
        }, 15000);
    }

    private void fetchAppUpdates(final Context context) {
        taskScheduler.post(new SyncTask("fetchAppUpdateList") {

            @Override
            public void execute() {
                // Posted without delay, so the update fetch starts as soon as the scheduler runs
                // its tasks.
                UpdateService.startUpdate(context);
            }
        });
    }

    /**
     * The task is given the application context rather than the activity.
     */
    private void scheduleDelayedTasks(final Context context) {
        // 延时2分钟初始化这些组件.
        taskScheduler.postDelayed(new DelayedStartupTask(context), 120000);
    }

    /**
     * Checks this activity is created.
     *
     */
    public static boolean isRunning() {
        // True from the start of onCreate until the end of onDestroy, while an instance is
        // registered.
        return currentInstance.get() == null ? false : true;
    }

    private void reportStartup() {
        ActionDataManager.putInt(this, 82331134);
        // flurry
        FlurryReporter.reportEvent("main_activity_startup");
    }

    /**
     * userInfoHelper must already exist, which is why initViews runs before this in onCreate.
     * Registration and refresh happen only for supported countries, and onDestroy removes the same
     * listener.
     */
    private void fetchUserInfo() {
        taskScheduler.post(new SyncTask("fetchUserInfoByLanguage") {

            @Override
            public void execute() {
                UserManager userManager = UserManager.getInstance();
                if (userManager.isSupportedCountry()) {
                    userManager.addListener(userInfoHelper.getListener());
                    userManager.refresh(false);
                }
            }
        });
    }

    /**
     * Task id 1001 routes the callbacks: onCacheSuccess builds the tabs, while onSuccess and
     * onFailed only log.
     */
    private void initTabDataTasks() {
        guideTabTask = new ObtainGuidTabTask(this);
        guideTabTask.setListener(this);
        guideTabTask.setHandler(mainHandler);
        guideTabTask.setTaskId(1001);
        // A preload that already ran leaves the static preLoading flag set, so this task reads
        // only the cache. Resetting the flag makes the next creation fetch normally.
        if (ObtainGuidTabTask.preLoading) {
            guideTabTask.setOnlyLoadCache(true);
        } else {
            guideTabTask.setOnlyLoadCache(false);
        }
        ObtainGuidTabTask.preLoading = false;
        HttpTaskManager.getInstance().execute(guideTabTask);

        // The install report task uses id 1002. onSuccess clears the config flag, so the report is
        // retried on each creation until one succeeds.
        if (AppConfig.getInstance(this).isS2sInstallReport()) { // 统计s2s安装上报
            final StatisticsTask installDataTask = new StatisticsTask(this);
            installDataTask.setListener(this);
            installDataTask.setHandler(mainHandler);
            installDataTask.setTaskId(1002);
            getCallbackRegistry().add(installDataTask);
            taskScheduler.post(new SyncTask("ObtainInstallDataTask") {

                @Override
                public void execute() {
                    HttpTaskManager.getInstance().execute(installDataTask);
                }
            });
        }
    }

    /**
     * In supported countries the back button shows a circular default avatar, replaced by the
     * account portrait URL when there is one, and the login listener is registered for later
     * changes. Elsewhere it shows a plain icon and no listener is added.
     */
    private void updateBackButtonAvatar() {
        if (navigationBar == null) {
            return;
        }
        if (UserManager.getInstance().isSupportedCountry()) {
            navigationBar.setBackButtonDrawCircleImage(true);
            navigationBar.setBackButtonImage(R.drawable.default_head_portrait);
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();
            if (accountInfo != null
                    && !TextUtils.isEmpty(accountInfo.getPortrait())) {
                navigationBar.setBackButtonImage(accountInfo.getPortrait());
            }
            AccountManager.getInstance().addListener(loginListener);
        } else {
            navigationBar.setBackButtonDrawCircleImage(false);
            navigationBar.setBackButtonImage(R.drawable.notification_large_icon);
        }
    }

    /**
     * Unlike updateBackButtonAvatar, this applies no country check and registers nothing. The
     * login listener calls it after account changes, falling back to the default avatar when no
     * portrait exists.
     */
    final void refreshBackButtonAvatar() {
        if (navigationBar == null) {
            return;
        }
        navigationBar.setBackButtonDrawCircleImage(true);
        AccountInfo accountInfo = AccountManager.getInstance().getAccount();
        if (accountInfo != null
                && !TextUtils.isEmpty(accountInfo.getPortrait())) {
            navigationBar.setBackButtonImage(accountInfo.getPortrait());
        } else {
            navigationBar.setBackButtonImage(R.drawable.default_head_portrait);
        }
    }

    /**
     * Order matters: navigationBar must exist before updateBackButtonAvatar uses it, and
     * tabPagerController must exist before initTabDataTasks can deliver tabs. backButtonDot may
     * arrive later because refreshNavHeadDot checks it for null.
     */
    private void initViews() {
        navigationBar = (MarketNavigationBar) findViewById(R.id.ll_navigation_bar);
        navigationBar.setBarType(2, null);
        navigationBar.setActionListener(this);
        updateBackButtonAvatar();
        backButtonDot = new NotificationDotManager(new DotListener() {

            @Override
            public void onDotChanged(boolean hasDots) {
                // The dot manager drives only the back button's dot visibility.
                navigationBar.setBackButtonDotVisible(hasDots);
            }
        });
        horizontalNav = (HorizontalNavView) findViewById(R.id.hnv_tabs);
        tabViewPager = (ViewPager) findViewById(R.id.tab_viewpager);
        tabGuideImage = (ImageView) findViewById(R.id.iv_tab_guide);
        tabPagerController = new HorizontalTabAdapter(this, tabViewPager, horizontalNav, tabGuideImage);
        // Tab clicks go through matches first, which may intercept them to show an upgrade hint.
        horizontalNav.setClickInterceptor(this);
        // add offline layout
        WarnBar warnBar = (WarnBar) findViewById(R.id.warn_bar);
        // Offline check runs once during view setup, using the content container and stub found
        // above.
        showOfflinePage();
        userInfoHelper = new SignInController(this);

        final Context applicationContext = getApplicationContext();
        // Bars are cleared before this activity's fragments and the task below register theirs,
        // so a recreated activity does not stack a second set.
        WarnBarManager.getInstance().clearAll();
        // The three bars are shown on the scheduler with the application context and the warn bar
        // view found above.
        taskScheduler.post(new SyncTask("initMustHaveWarnBar") {
            @Override
            public void execute() {
                UnopenedAppsWarnBar.show(applicationContext, warnBar);
                NetworkWarnBar.show(applicationContext, warnBar);
                NoOpWarnBar.show(applicationContext, warnBar);
            }
        });
    }

    /**
     * Inits statistics of invoking activity from outside.
     *
     */
    private void initStatistics() {
        // Tracking uses the application context.
        AppsFlyerTracker.sendTracking(getApplicationContext());
    }

    /**
     * Incremented once per onCreate, before initUpgradeCheck, scheduleLocationStats and the
     * upgrade listener read the count.
     */
    private void incrementLaunchCount() {
        AppConfig config = AppConfig.getInstance(this);
        config.setEnterMainTimes(config.getEnterMainTimes() + 1);
    }

    /**
     * Inits upgrade remind.
     *
     */
    private void initUpgradeCheck() {
        // The count already includes this entry because incrementLaunchCount ran earlier in
        // onCreate.
        int enterMainTimes = AppConfig.getInstance(this).getEnterMainTimes();
        upgradeManager = UpgradeManager.getInstance(this);
        // 安装完成后第一次进入不弹更新提示
        if (!isRestarted() && upgradeManager.isUpgradeNeeded()) {
            UpgradeFileInfo info = upgradeManager.getCurrentInfo();
            if (enterMainTimes > 1) {
                upgradeDialog = new UpgradeDialog(this, info, false);
                upgradeDialog.tryShow();
            }
        }
        // Added whether or not a dialog was shown, so later finds still reach upgradeListener.
        // onDestroy removes it.
        upgradeManager.addListener(upgradeListener);
    }

    /**
     * Runs on every onStart. One DialogLauncher is created lazily and fed each pending dialog info
     * in turn, and a null list does nothing.
     */
    private void showPendingCards() {
        List<OperationDialogInfo> dialogInfos = OperationDialogManager
                .getInstance(this).getDialogs();
        if (dialogInfos != null) {
            if (tipCardController == null) {
                tipCardController = new DialogLauncher(this);
            }
            for (OperationDialogInfo dialogInfo : dialogInfos) {
                tipCardController.setInfo(dialogInfo);
                tipCardController.tryShow();
            }
        }
    }

    /**
     * The unique entrance all outside actiion arrives at.
     *
     * @param actionId
     *            the id (type) of action
     * @param data
     *            the data carried by the action
     */

    @Override
    public boolean onItemAction(int actionId, Object data) {
        // Action 5 is consumed in every country, although work is done only in supported ones.
        // Action 3 is consumed only when the current pager position maps to a non-null tab. Any
        // other action id returns false.
        boolean consumed = false;
        if (actionId == 5) {
            if (UserManager.getInstance().isSupportedCountry()) {
                // If an upgrade hint is shown, the tap ends there: no stat, no user center and no
                // dot change.
                if (UpgradeHelper.tryShowUpgradeHint(this,
                        2)) {
                    return true;
                }
                ActionDataManager
                        .putInt(this, 82331414);
                UserCenterActivity.start(this);
                if (backButtonDot != null) {
                    backButtonDot.onDotClicked();
                }
                // 状态保存.
                if (headPortraitUrl != null) {
                    // Saving the current tips code makes isNewer false in later refreshNavHeadDot
                    // calls until the server sends a different code.
                    PrefUtils.putString(this, PREF_KEY_NAVI_HEAD_PORTRAIT,
                            headPortraitUrl);
                }
            }
            consumed = true;
        } else if (actionId == 3) {
            // The pager position indexes tabList directly because both use display order.
            // Out-of-range positions are not consumed.
            int index = tabViewPager.getCurrentItem();
            if (index >= tabList.size() || index < 0) {
                consumed = false;
            } else {
                HorizontalTabInfoOv tabViewInfo = tabList.get(index);
                if (tabViewInfo == null) {
                    consumed = false;
                } else {
                    int tabId = tabViewInfo.getTabId();
                    int stateId = 84131000;
                    ActionDataManager
                            .putInt(this, StatsId.normalizeId(tabId) + stateId);
                    String tabName = tabViewInfo.getName();
                    // The page info names the current tab, so the search bar's page path records
                    // which tab it was opened from.
                    PageInfo pageInfo = new PageInfo("apps-searchbar", "local://" + tabName + "/searchbar", "");
                    Page currentPage = PagePathManager.getInstance().getCurrentPage();
                    if (currentPage != null) {
                        currentPage.setInfo(pageInfo);
                    }
                    consumed = true;
                }
            }
        }
        return consumed;
    }

    /**
     * The unique entrance all view click action arrives at and returns whether
     * need use system default action, if true, the default action will
     * interrupt.
     *
     * @return true if has intercepted this action, otherwise false
     */
    @Override
    public boolean matches(View view) {
        // Tab views carry their HorizontalTabInfoOv under view_tag. Returning true intercepts the
        // click when an upgrade hint was shown for that tab's type, and other views are never
        // intercepted.
        Object tag = view.getTag(com.baidu.androidstore.R.id.view_tag);
        if (tag != null && tag instanceof HorizontalTabInfoOv) {
            return UpgradeHelper.tryShowUpgradeHint(this,
                    UpgradeHelper.getTabType(tag));
        }

        return false;
    }

    @Override
    public void onCacheSuccess(int taskId) {
        Logger.log("ObtainGetGuidTabData", "onCacheSuccess taskId：" + taskId);
        // Only the guide-tab task rebuilds the tabs. Cache results from other tasks are logged and
        // ignored.
        if (taskId == 1001) {
            applyCachedTabData();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first back release is handled here. An expanded offline panel is collapsed
        // first, then the tab adapter may consume the press, and otherwise the default dispatch
        // leads to onBackPressed.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)
                && (event.getRepeatCount() == 0)) {
            // 如果Offline处于打开状态，则先关闭
            if (offlineController != null && offlineController.isExpanded()) {
                offlineController.collapsePanel();
                return true;
            }

            if (tabPagerController != null && tabPagerController.handleBack()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sets some event listeners to monitor asset state changing.
     *
     */
    private final CacheListener appChangeListener = new CacheListener() {

        @Override
        public void onCacheChanged(int count) {
            // Shows the same count that onResume shows, recomputed whenever the app cache changes
            // while the listener is registered.
            navigationBar.setToolsButtonDotMessage(getToolsDotCount());
        }
    };

    @Override
    protected void onResumeAfterStop() {
        // Refreshes user info when the activity returns from a stopped state, but only for
        // supported countries.
        if (UserManager.getInstance().isSupportedCountry()) {
            UserManager.getInstance().refresh(false);
        }
    }

    @Override
    public void finish() {
        // Cleanup runs after super.finish. It unregisters the language broadcast registered in
        // onCreate and reflectively tells the input method manager that this window's token was
        // dismissed. Any Throwable from the reflective call is printed and swallowed.
        super.finish();
        Logger.log("MainActivity", "finish");
        PluginManager.getInstance().unregisterLanguageBroadcast(
                getApplicationContext());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            ReflectUtil.invoke(imm, "windowDismissed", new Class[]{
                    IBinder.class}, new Object[]{getWindow().getDecorView()
                    .getWindowToken()});
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Clears and releases the back button dot.
     *
     */
    public void setupMockPage() {
        // With backButtonDot null, refreshNavHeadDot and onItemAction skip all dot handling from
        // here on.
        backButtonDot.clearAll();
        backButtonDot = null;
    }

    /**
     * Send stat of cache hit by other typical page.
     *
     */
    public void reportCacheHitStats() {
        ResponseCache cache = ResponseCache.getInstance();
        if (cache == null) {
            Logger.log("MainActivity", "statCacheHit cache null");
            return;
        }
        // Reads the hit count, reports it as a stat, and then resets it to 0 so the next report
        // counts only new hits.
        int count = cache.hitCount;
        Logger.log("MainActivity", "statCacheHit count:" + count);
        ActionDataManager
                .putIntPair(this, 82331261, count);
        cache.hitCount = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("MainActivity", "onActivityResult requestCode:" + requestCode);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Example: a press at t shows the toast, a press at
        // t+1500 calls exitApp, and a press at t+2500 instead shows the toast again and restarts
        // the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this,
                    getString(R.string.str_exit_app_txt), Toast.LENGTH_SHORT)
                    .show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            exitApp(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so isRunning and handleIntent already see this instance
        // during creation.
        currentInstance.set(this);
        super.onCreate(savedInstanceState);

        this.setReloadOnStart(true);

        final Context applicationContext = getApplicationContext();
        taskScheduler = new TaskScheduler(BaseDao.getExecutor());
        // Paused here and resumed in onWindowFocusChanged when the window gains focus, so tasks
        // posted during creation are held until then.
        taskScheduler.pauseBriefly();
        incrementLaunchCount();

        UiUtils2.applyWindowStyle(this, 1);
        setContentView(R.layout.activity_main_horizontal_nav);
        // Intent extras are read before the saved state so that restoreTabIndex can override them,
        // and both run before initTabDataTasks consumes the pending fields.
        handleIntentExtras(getIntent());
        restoreTabIndex(savedInstanceState);

        // Views come first because the tab task's callbacks use tabPagerController and
        // navigationBar.
        initViews();
        initTabDataTasks();
        appStateMonitor = AppStateManager.getInstance(this);
        // Paired with removeCacheListener in onDestroy.
        appStateMonitor.addCacheListener(appChangeListener);
        initUpgradeCheck();
        initStatistics();
        reportStartup();
        fetchUserInfo();
        reportMonitorStats(false);
        scheduleLocationStats(applicationContext);
        checkUpgrade(applicationContext);
        fetchAppUpdates(applicationContext);
        scheduleSilentUpdateCheck(applicationContext);

        // The feedback listener toggles warn bar 1 and is removed in onDestroy.
        NewFeedbackManager.getInstance().addListener(feedbackListener);
        ToolMessageManager.getInstance().start(this);
        DistributionChecker.getInstance().check(this);
        FlurryReporter.reportGift(getApplicationContext());
        ShareManager.getInstance(this).postCode();

        // Unregistered in finish.
        PluginManager.getInstance().registerLanguageBroadcast(getApplicationContext());
        scheduleDelayedTasks(applicationContext);
    }

    @Override
    protected void onDestroy() {
        // Teardown undoes the registrations from onCreate and initViews, each guarded against
        // fields that were never set.
        super.onDestroy();

        Logger.log("MainActivity", "onDestroy:" + this.hashCode());
        if (tabPagerController != null) {
            tabPagerController.release();
        }
        if (appStateMonitor != null) {
            appStateMonitor.removeCacheListener(appChangeListener);
        }
        if (upgradeManager != null) {
            upgradeManager.removeListener(upgradeListener);
        }
        // Removes the user-info listener added by fetchUserInfo and drops the helper.
        if (userInfoHelper != null && UserManager.getInstance() != null) {
            UserManager.getInstance().removeListener(userInfoHelper.getListener());
            userInfoHelper = null;
        }

        if (offlineController != null) {
            offlineController.onDestroy();
        }
        // Removed even when it was never added, which is the case in unsupported countries.
        if (loginListener != null) {
            AccountManager.getInstance().removeListener(loginListener);
        }

        UiUtils2.setEnabled(false);
        AppManagerUtils.setSilentInstallMode(false);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        reportCacheHitStats();
        BasicDataManager.getInstance(this).postUploadDelayed();
        ActionDataManager.getInstance(this).postCheckDelayed();

        // The exit report is attempted only when runtime stats are initialized, and
        // reportMonitorStats still applies its own random sampling.
        if (RuntimeStats.getInstance().isInitialized()) {
            reportMonitorStats(true);
        }
        WarnBarManager.getInstance().removeBar(2);
        // Clears and nulls the back button dot so late callbacks skip it.
        setupMockPage();
        // Cancels the scheduler and the guide-tab task so no queued startup work or tab callback
        // runs after destruction.
        taskScheduler.cancel();
        NewFeedbackManager.getInstance().removeListener(feedbackListener);
        if (guideTabTask != null) {
            guideTabTask.cancel();
        }
        currentInstance.remove(this);
        MediaPlayerWrapper.releaseInstance();
    }

    @Override
    public void onFailed(int taskId, int errorType) {
        // Failures are only logged, so on a failed load the tabs come from whatever cache callback
        // arrived, or stay unset.
        if (taskId == 1001) {
            Logger.log("ObtainGetGuidTabData", "onFailed");
        } else if (taskId == 1002) {
            Logger.log("ObtainReportInstallData", "onFailed");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is already set up here, so applyTabFromIntent moves the pager directly
        // instead of storing pending values.
        applyTabFromIntent(intent, true);
        if (intent.getBooleanExtra("from_per_notify", false)) {
            ActionDataManager.putInt(this,
                    82331448);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // visibilityTracker is paused and resumed with the activity's own pause and resume.
        visibilityTracker.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the tools dot on every resume, using the same count as the cache listener.
        navigationBar.setToolsButtonDotMessage(getToolsDotCount());
        visibilityTracker.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Everything the base class saved is dropped. Only the tab index (the pager position,
        // unmirrored for RTL) under tab_index survives, and restoreTabIndex reads it back as the
        // pending index.
        outState.clear();
        outState.putInt("tab_index",
                toDisplayIndex(tabList, tabViewPager.getCurrentItem()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pending operation dialogs are offered again each time the activity becomes visible.
        showPendingCards();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSuccess(int taskId) {
        if (taskId == 1001) {
            Logger.log("ObtainGetGuidTabData", "onSuccess");
        } else if (taskId == 1002) {
            Logger.log("ObtainInstallData", "onSuccess");
            // Clearing the flag stops initTabDataTasks from sending the install report on later
            // creations.
            AppConfig.getInstance(this).setS2sInstallReport(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The first gain of focus releases the scheduler paused in onCreate. The suggestion
            // cycle runs only while the window has focus.
            taskScheduler.resume();
            navigationBar.startSuggestCycle();
        } else {
            navigationBar.stopSuggestCycle();
        }
    }

    /**
     * Registered by updateBackButtonAvatar and removed in onDestroy. Account reset, expiry and
     * successful messages or logins all redraw the back button avatar.
     */
    AccountListener loginListener = new AccountListener() {

        @Override
        public void onAccountReset() {
            refreshBackButtonAvatar();
        }

        @Override
        public void onAccountExpired(boolean fromForeground) {
            refreshBackButtonAvatar();
        }

        @Override
        public void onError(ErrorCode errorCode) {
        }

        @Override
        public void onMessage(ErrorCode errCode, String message) {
            // Only a non-null, successful error code triggers a redraw.
            if (errCode != null && errCode.isSuccess()) {
                refreshBackButtonAvatar();
            }
        }

        @Override
        public void onLoginSuccess(ErrorCode errCode, AccountInfo accountInfo) {
            if (errCode != null && errCode.isSuccess()) {
                refreshBackButtonAvatar();
            }
        }

        @Override
        public void onLoginSuccessWithType(ErrorCode errCode,
                                           AccountInfo accountInfo, LoginType loginType) {
            if (errCode != null && errCode.isSuccess()) {
                refreshBackButtonAvatar();
            }
        }

        @Override
        public void onLoginWithType(ErrorCode errCode, AccountInfo accountInfo,
                                    LoginType loginType) {

        }

        @Override
        public void onFacebookLogin(ErrorCode errCode, AccountInfo accountInfo) {
            if (errCode != null && errCode.isSuccess()) {
                refreshBackButtonAvatar();
            }
        }

    };

    /**
     * The listener for new feedback activities.
     */
    private NewFeedbackListener feedbackListener = new NewFeedbackListener() {

        @Override
        public void onDismiss() {
            // The bar change is posted with runOnUiThread, so it runs on the main thread whichever
            // thread reports the dismissal.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    WarnBarManager.getInstance().hideBar(
                            1);
                }
            });
        }

        @Override
        public void onShow() {
            // The bar is shown only while the network is available, whereas hiding it in onDismiss
            // is unconditional.
            if (DeviceUtils.isNetworkAvailable(MainActivity.this)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        WarnBarManager.getInstance().showBar(
                                1);
                    }
                });
            }
        }
    };

}
