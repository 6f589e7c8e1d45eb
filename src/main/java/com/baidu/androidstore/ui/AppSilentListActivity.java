/*
 * Displays the apps from SilentDownloadManager as cards in a ListView. The list sits between a
 * header image holding an action button and a footer image, and these use a locale theme when one
 * is usable. onCreate runs initTheme before initViews because the views read hasTheme and theme,
 * then loads the data and registers serviceListener, which onDestroy removes. loadData and
 * onStateChanged both fetch the list from the manager, rebuild every card through loadAppCards and
 * restyle the button through updateStatus. Progress and most state callbacks only patch the
 * matching card in cardList.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppTaskManager;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.navigation.ActivityLauncher;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ov.ThemeInfo;
import com.baidu.androidstore.appmanager.SilentDownloadManager;
import com.baidu.androidstore.appmanager.SilentTaskListener;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.theme.ThemeGroup;
import com.baidu.androidstore.ui.theme.manager.ThemeManager;
import com.baidu.androidstore.ui.cards.adapter.CardAdapter;
import com.baidu.androidstore.ui.cards.data.CardList;
import com.baidu.androidstore.ui.cards.views.AppCard;
import com.baidu.androidstore.ui.cards.views.AppCardListener;
import com.baidu.androidstore.ui.cards.views.CardBinder2;
import com.baidu.androidstore.ui.page.PageEntry;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskReporter;
import com.baidu.androidstore.user.model.TaskStatus;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.user.ui.ScoreWebViewActivity;
import com.baidu.androidstore.utils.BranchHelper;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.widget.AdjustRecyclingImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Shows the apps from SilentDownloadManager as cards between a header image with an action button and a
 * footer image. It keeps the cards and the button text in step with download and install state
 * changes.
 */
public class AppSilentListActivity extends AppStateActivity {

    /**
     * Guards the statistic in updateStatus so it is recorded once per activity instance, however
     * many times the list is reloaded.
     */
    private boolean statReported = false;

    ListView listView;
    private CardList cardList;
    private CardAdapter listAdapter;

    private FrameLayout headerLayout;
    /**
     * Package-private so the global layout listener in initViews can read it and change its
     * height.
     */
    FrameLayout footerLayout;

    private AdjustRecyclingImageView headerImage;
    private AdjustRecyclingImageView footerImage;
    private TextView actionButton;

    private ThemeInfo theme;
    private ThemeManager themeManager;

    /**
     * Set by initTheme. It is true only when the chosen theme is non-null and valid, and it
     * decides whether initViews loads remote images and the theme color or falls back to bundled
     * drawables and colors.
     */
    private boolean hasTheme;

    public static void start(Context c) {
        ActivityLauncher.launch(c, AppSilentListActivity.class);
    }

    /**
     * Reloads and rebuilds the whole list whenever SilentDownloadManager reports a silent task. It
     * is registered in onCreate and removed in onDestroy.
     */
    private SilentTaskListener serviceListener = new SilentTaskListener() {
        @Override
        public void onSilentTask() {
            loadData();
        }
    };
    private AppCardListener cardListener = new AppCardListener() {
        @Override
        public boolean onInstallClick(AppInfoOv app, int position) {
            // The statistic and the install task are recorded only when AppEligibility.canInstall
            // allows the app. The method returns false either way.
            if (AppEligibility.canInstall(app)) {
                ActionDataManager.setString(StoreApplication.getAppContext(), 68131284, app.getStatId());
                AppTaskManager.getInstance().addTask(app.getPackageName(), 120000L, new AppInstallCallback(), app);
            }
            return false;
        }

        @Override
        public boolean onCardClick(AppInfoOv app, int position) {
            return false;
        }
    };

    /**
     * Applies color, size and style spans across the full length of the text, then wires the
     * button. When enabled, clicks go to this activity's onClick and the active background is
     * used. When disabled, the listener is removed and the inactive background is used, so taps do
     * nothing. For example, enable true gives the go-button color and false gives white.
     */
    private void updateButton(String text, boolean enable) {
        Resources res = getResources();
        SpannableString buttonText = new SpannableString(text);
        int textLength = buttonText.length();
        int color = enable ?
                res.getColor(R.color.app_silent_list_go_btn_color) :
                res.getColor(R.color.white);
        int textSize =
                res.getDimensionPixelSize(R.dimen.app_silent_list_button_text_size);
        buttonText.setSpan(new ForegroundColorSpan(color), 0, textLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buttonText.setSpan(new AbsoluteSizeSpan(textSize), 0, textLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bold italic.
        buttonText.setSpan(new StyleSpan(3), 0, textLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionButton.setText(buttonText);

        if (enable) {
            actionButton.setOnClickListener(this);
            actionButton.setBackgroundResource(
                    com.baidu.androidstore.R.drawable.btn_app_silent_list_active);
        } else {
            actionButton.setOnClickListener(null);
            actionButton.setBackgroundResource(
                    com.baidu.androidstore.R.drawable.btn_app_silent_list_inactive);
        }
    }

    /**
     * Rebuilds the cards from scratch. It clears the list and adds one card per app without
     * notifying, then calls notifyChanged once at the end so the adapter redraws a single time. A
     * null or empty list passes false to finishLoading and leaves no cards.
     */
    private void loadAppCards(List<AppInfoOv> list) {
        startLoading();
        // Clear cards.
        cardList.clear(false);

        if (list != null && list.size() > 0) {
            for (int i = 0, size = list.size(); i < size; i++) {
                AppInfoOv app = list.get(i);
                app.checked = false;

                AppCard card = new AppCard();
                card.setAppInfo(app);
                card.setListener(cardListener);
                // Binds with the same local URI that loadData sets as the page entry.
                CardBinder2.bind(card, null, "local://appSilentList");
                cardList.addCard(card, false, false);
            }
            finishLoading(true);
        } else {
            finishLoading(false);
        }

        cardList.notifyChanged();
    }

    /**
     * Treats a null theme as unusable; otherwise the theme's own isValid decides.
     */
    private boolean isThemeUsable(ThemeInfo themeInfo) {
        return themeInfo == null ? false : themeInfo.isValid();
    }

    /**
     * When every app is installed, the button shows the go text and is enabled. Otherwise it shows
     * the task text with installed/total and is disabled. For example, with 5 apps of which 2 are
     * not installed, installedCount is 3, the text ends in "3/5", and the first call records 2. A
     * null or empty list leaves the button and the statistic untouched.
     */
    private void updateStatus(List<AppInfoOv> list) {
        if (list != null && list.size() > 0) {

            List<AppInfoOv> notInstalledList =
                    AppInstallManager.getInstance(this).getNotInstalled(list);
            int installedCount = list.size() - notInstalledList.size();
            int totalCount = list.size();
            if (notInstalledList == null || notInstalledList.isEmpty()) {
                updateButton(getString(R.string.str_go), true);
            } else {
                updateButton(getString(R.string.my_task_list_txt) + " "
                        + installedCount + "/" + totalCount, false);
            }
            // 68131286
            if (!statReported) {
                ActionDataManager.addInt(this, 68131286, (totalCount - installedCount));
                statReported = true;
            }
        }
    }

    /**
     * Initialize theme data.
     */
    private void initTheme() {
        // Initialize theme manager.
        themeManager =
                ThemeManager.getInstance(getApplicationContext());
        // Themes come from config 1 and are keyed by locale strings such as "en_US".
        Map<String, ThemeGroup> groups = themeManager.getThemeConfig(1).localeThemes;
        String locale = BranchHelper.getLocaleKey(getApplicationContext());
        ThemeInfo theme = null;

        if (groups.containsKey(locale)) {
            theme = groups.get(locale).themeInfo;
        }

        // Falls back to the "en_US" entry when the device locale has no entry or its theme is not
        // valid.
        if (!isThemeUsable(theme)) {
            theme = groups.get("en_US").themeInfo;
        }

        // hasTheme is true only if whichever theme was finally chosen, locale or "en_US", passes
        // isThemeUsable.
        boolean hasTheme = theme != null && isThemeUsable(theme);

        this.hasTheme = hasTheme;
        this.theme = theme;
    }

    /**
     * Builds the header and footer in code around the list and attaches the adapter. It must run
     * after initTheme and after the content view is set, because it reads the theme fields and
     * uses findViewById.
     */
    private void initViews() {
        // Find list view.
        listView = (ListView) findViewById(R.id.lv_apps);
        // Set empty view.
        View empty = findViewById(R.id.ll_empty);
        // The same view serves as the loading indicator and as the list's empty view.
        initLoading(empty);
        listView.setEmptyView(empty);

        // Create header layout.
        headerLayout = new FrameLayout(this);
        AbsListView.LayoutParams frameLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(frameLayoutParams);
        // Whether has a theme.
        if (hasTheme) {
            listView.setBackgroundColor(theme.getBackgroundColor());
        } else {
            listView.setBackgroundColor(
                    getResources().getColor(R.color.app_silent_list_background));
        }

        headerImage = new AdjustRecyclingImageView(this);
        headerImage.setAdjustMode(2);
        FrameLayout.LayoutParams headerImageLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        if (hasTheme) {
            ImageLoader.getInstance().displayImage(theme.getHeaderImageUrl(),
                    headerImage);
        } else {
            headerImage.setImageResource(
                    R.drawable.app_silent_list_header);
        }

        headerLayout.addView(headerImage, headerImageLayoutParams);

        actionButton = new TextView(this);

        // The button starts enabled with the go text until updateStatus restyles it from the
        // loaded list.
        updateButton(getString(R.string.str_go), true);

        actionButton.setGravity(Gravity.CENTER);
        actionButton.setClickable(true);
        actionButton.setOnClickListener(this);
        Resources res = getResources();
        FrameLayout.LayoutParams actionButtonLayoutParams = new FrameLayout.LayoutParams(
                res.getDimensionPixelSize(R.dimen.app_silent_list_button_width),
                res.getDimensionPixelSize(R.dimen.app_silent_list_button_height));
        actionButtonLayoutParams.topMargin = AppConfig.startIndex / 2
                - UiUtils2.dpToPx(3.0f);
        actionButtonLayoutParams.gravity = Gravity.RIGHT;
        actionButtonLayoutParams.rightMargin = UiUtils2.dpToPx(34);

        headerLayout.addView(actionButton, actionButtonLayoutParams);

        // Passing false for isSelectable keeps the header from acting as a selectable list item;
        // the footer is added the same way below.
        listView.addHeaderView(headerLayout, null, false);

        footerLayout = new FrameLayout(this);
        AbsListView.LayoutParams frameFooterLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        footerLayout.setLayoutParams(frameFooterLayoutParams);

        footerImage = new AdjustRecyclingImageView(this);
        footerImage.setAdjustMode(2);
        FrameLayout.LayoutParams footerImageLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        footerImageLayoutParams.topMargin = UiUtils2.dpToPx(18);
        if (hasTheme) {
            ImageLoader.getInstance().displayImage(
                    theme.getFooterImageUrl(),
                    footerImage);
        } else {
            footerImage.setImageResource(
                    R.drawable.app_silent_list_footer);
        }
        footerLayout.addView(footerImage, footerImageLayoutParams);

        listView.addFooterView(footerLayout, null, false);

        // Create card list.
        cardList = new CardList();
        // Create list adapter.
        listAdapter = new CardAdapter(this, listView);
        listAdapter.setCardList(cardList);
        listAdapter.setActionHandler(actionHandler);

        listView.setAdapter(listAdapter);

        // The parent is captured once so the layout listener can compare its height against the
        // list's height on each pass.
        final ViewGroup parent = (ViewGroup) listView.getParent();

        // Stretch the footer so the list fills its parent.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    // When the list is shorter than its parent, the footer grows by the gap so the
                    // footer fills the rest of the parent. For example, parent 1000, list 800 and
                    // footer 200 give a footer of 400. Zero heights mean layout has not happened
                    // yet, so that pass is skipped. Once the list matches the parent's height, the
                    // condition fails and nothing more changes.
                    @Override
                    public void onGlobalLayout() {
                        int parentHeight = parent.getHeight();
                        int listHeight = listView.getHeight();
                        if (parentHeight > 0 && listHeight > 0) {
                            if (listHeight < parentHeight) {
                                ViewGroup.LayoutParams layoutParams = footerLayout.getLayoutParams();
                                layoutParams.height = parentHeight - listHeight + footerLayout.getHeight();
                                footerLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                });
    }

    @Override
    public void onAppProgress(String packageName, int progress) {
        // Guards against callbacks arriving before initViews has created cardList.
        if (cardList != null) {
            cardList.updateProgress(packageName, progress);
        }

    }

    @Override
    public void onStateChanged(String packageName, AppState state) {
        if (cardList != null) {
            cardList.updateState(packageName, state);
        }
        SilentDownloadManager service = SilentDownloadManager.getInstance(this);

        // Only INSTALLED, UNINSTALLED, or FINISH for a package the manager tracks triggers a full
        // rebuild and a button refresh. Other states only update the matching card above.
        if (AppState.INSTALLED == state
                || AppState.UNINSTALLED == state
                || (AppState.FINISH == state && service.contains(packageName))) {
            List<AppInfoOv> appList = SilentDownloadManager
                    .getInstance(this).getAppList();

            Logger.debug("silent_tag",
                    "onStateChanged appList=" + appList + " size="
                            + (appList != null ? appList.size() : 0));
            loadAppCards(appList);
            updateStatus(appList);

        }

    }

    /**
     * Rebuilds the cards and the button from the manager's current list. It then reports progress
     * 1 with the first app's package name, but only when the list is non-empty, the manager's task
     * is active, and user task 20 exists and is not completed. Finally it sets the page entry that
     * matches the URI bound to each card.
     */
    @Override
    protected void loadData() {
        List<AppInfoOv> appList = SilentDownloadManager
                .getInstance(this).getAppList();

        Logger.debug("silent_tag", "loadData appList=" + appList + " size="
                + (appList != null ? appList.size() : 0));

        loadAppCards(appList);

        updateStatus(appList);

        if (appList != null && appList.size() > 0) {
            if (SilentDownloadManager.getInstance(this).isTaskActive()) {
                UserTaskInfo desiredTask = UserManager.getInstance().getTaskInfo(20);
                if (desiredTask != null) {
                    if (desiredTask.getStatus() != TaskStatus.COMPLETED) {
                        UserTaskReporter.getInstance(this).reportProgress(
                                1, appList.get(0).getPackageName());
                    }
                }
            }
        }

        setPageEntry(new PageEntry("appSilentList", "local://appSilentList", ""));
    }

    @Override
    public void onClick(View v) {
        // The action button opens ScoreWebViewActivity and records a statistic. Every click, this
        // one included, then goes on to the superclass handler.
        if (v == actionButton) {
            ScoreWebViewActivity.start(this);
            ActionDataManager.putInt(this, 82331454);
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // The content view is inflated and set before initViews, because its findViewById calls
        // need the layout in place.
        setNavigationMode(1);
        setTitleRes(Integer.valueOf(com.baidu.androidstore.R.string.str_win_iphone));
        // Set content view
        View contentView = inflater.inflate(R.layout.activity_app_silent_list, null, false);
        setContentLayout(contentView);
        // Initialize theme data
        initTheme();
        // Initialize views
        initViews();
        loadData();
        // Register service listener.
        SilentDownloadManager.getInstance(this).addListener(serviceListener);
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops the manager from calling loadData on this destroyed
        // activity.
        super.onDestroy();
        // Unregister service listener.
        SilentDownloadManager.getInstance(this).removeListener(serviceListener);
    }
}
