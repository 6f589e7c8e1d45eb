/*
 * Runs the settings screen. Each preference row flips a ToggleButton, saves the new value (to
 * AppConfig, or to ActionDataManager for usage statistics) and records the change through
 * ActionDataManager; the menu rows start an upgrade check or open the language picker, feedback, a
 * user manual web page, a follow-us dialog or the about screen. onCreate inflates the layout,
 * wires the views in initViews and then loads saved values in initSettingsState, and onResume
 * decides whether the root auto-install row is shown. NewFeedbackManager callbacks add or remove
 * one message in a NotificationDotManager, whose FeedbackDotListener shows or hides the feedback
 * dot. onDestroy undoes the receiver, upgrade helper and listener registrations made during
 * creation.
 */
package com.baidu.androidstore.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.service.AutoInstallService;
import com.baidu.androidstore.appmanager.AppManagerReceiver;
import com.baidu.androidstore.appmanager.UpdateService;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.feedback.NewFeedbackListener;
import com.baidu.androidstore.feedback.NewFeedbackManager;
import com.baidu.androidstore.feedback.ui.FeedbackMainActivity;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.fragment.LanguageDialog;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.notification.NotificationHelper;
import com.baidu.androidstore.webview.WebViewActivity;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.LanguageUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.RootChecker;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.NetworkUtils;
import com.baidu.androidstore.utils.UiHandler;
import com.baidu.androidstore.widget.DotListener;
import com.baidu.androidstore.widget.MarqueeTextView;
import com.baidu.androidstore.widget.NotificationDotManager;
import com.baidu.androidstore.widget.NotificationMessage;
import com.baidu.androidstore.widget.StoreDialog;
import com.baidu.androidstore.widget.StoreDialogBuilder;

/**
 * SettingsActivity class used to manage user settings
 */
public class SettingsActivity extends BaseNavigationActivity
        implements View.OnClickListener, NewFeedbackListener {
    /**
     * Assigned in initSettingsState; every setter that saves a preference writes through it, so
     * those setters must not run before that method.
     */
    AppConfig settings;
    private RelativeLayout wifiOnlyDownloadLayout;
    private ToggleButton wifiOnlyDownloadToggle;
    private RelativeLayout wifiAutoDownloadLayout;
    private ToggleButton wifiAutoDownloadToggle;
    private RelativeLayout autoDeleteLayout;
    private ToggleButton autoDeleteToggle;
    private RelativeLayout upgradeTipsLayout;
    private ToggleButton upgradeTipsToggle;
    private RelativeLayout rootAutoInstallLayout;
    ToggleButton rootAutoInstallToggle;
    private View rootAutoInstallLine;
    private RelativeLayout usageStatisticsLayout;
    private ToggleButton usageStatisticsToggle;
    private RelativeLayout sexSearchSwitchLayout;
    private ToggleButton sexSearchSwitchToggle;
    private MarqueeTextView sexSearchSwitchText;

    private View upgradeMenu;
    private View languageMenu;
    private View feedbackMenu;
    private View followUsMenu;
    private View userManualMenu;
    private View aboutMenu;

    private UpgradeMenuHelper upgradeMenuHelper;
    private NotificationDotManager feedbackDotController;
    /**
     * Handle of the message currently added to feedbackDotController, or null when there is none;
     * the null checks in refreshFeedbackDot, onShow and onDismiss keep at most one message
     * registered through them.
     */
    private NotificationMessage feedbackDot;

    // image for language selection
    private ImageView languageIcon;

    /**
     * Default constructor.
     */
    public SettingsActivity() {
    }

    /**
     * Looks up every view once and registers this activity as the click listener, so onClick can
     * dispatch on view ids; it must run after the layout is added in onCreate, because
     * findViewById would return null before that.
     */
    private void initViews() {
        // init Wi-Fi only download or not
        wifiOnlyDownloadLayout = (RelativeLayout) findViewById(R.id.rl_setting_wifi_only_download);
        // The whole row, not the toggle, gets the click listener; the toggle only shows the state
        // that onClick passes to the matching setter.
        wifiOnlyDownloadLayout.setOnClickListener(this);
        wifiOnlyDownloadToggle = (ToggleButton) findViewById(R.id.btn_setting_wifi_only_download);
        // init automatically download on Wi-Fi or not
        wifiAutoDownloadLayout = (RelativeLayout) findViewById(R.id.rl_setting_wifi_auto_download);
        wifiAutoDownloadLayout.setOnClickListener(this);
        wifiAutoDownloadToggle = (ToggleButton) findViewById(R.id.btn_setting_wifi_auto_download);
        // init auto-delete or not
        autoDeleteLayout = (RelativeLayout) findViewById(R.id.rl_setting_auto_delete);
        autoDeleteLayout.setOnClickListener(this);
        autoDeleteToggle = (ToggleButton) findViewById(R.id.btn_setting_auto_delete);
        // init show upgrade tips dialog or not
        upgradeTipsLayout = (RelativeLayout) findViewById(R.id.rl_setting_upgrade_tips);
        upgradeTipsLayout.setOnClickListener(this);
        upgradeTipsToggle = (ToggleButton) findViewById(R.id.btn_setting_upgrade_tips);
        // init root auto-install or not
        rootAutoInstallLayout = (RelativeLayout) findViewById(R.id.rl_setting_root_auto_install);
        rootAutoInstallLayout.setOnClickListener(this);
        rootAutoInstallToggle =
                (ToggleButton) findViewById(R.id.btn_setting_root_auto_install);
        // The divider below the root auto-install row is kept so onResume can hide or show it
        // together with the row.
        rootAutoInstallLine =
                findViewById(R.id.v_setting_root_auto_install_line);
        // init sending usage statistics or not
        usageStatisticsLayout = (RelativeLayout) findViewById(R.id.rl_setting_send_usage_statistics);
        usageStatisticsLayout.setOnClickListener(this);
        usageStatisticsToggle = (ToggleButton) findViewById(R.id.btn_setting_send_usage_statistics);

        // init sex search filter toggle button and text
        sexSearchSwitchLayout = (RelativeLayout) findViewById(R.id.rl_setting_sex_search_switch);
        sexSearchSwitchLayout.setOnClickListener(this);
        sexSearchSwitchToggle = (ToggleButton) findViewById(R.id.btn_setting_sex_search_switch);
        sexSearchSwitchText = (MarqueeTextView) findViewById(R.id.tv_setting_sex_search_switch_text_content);

        upgradeMenu = findViewById(R.id.menu_upgrade);
        upgradeMenu.setOnClickListener(this);
        // The helper is given the upgrade menu view and is cancelled and released in onDestroy.
        upgradeMenuHelper = new UpgradeMenuHelper(this, upgradeMenu);

        languageMenu = findViewById(R.id.menu_language);
        languageMenu.setOnClickListener(this);
        languageIcon = (ImageView) findViewById(R.id.iv_menu_language);

        feedbackMenu = findViewById(R.id.menu_feedback);
        feedbackMenu.setOnClickListener(this);

        followUsMenu = findViewById(R.id.menu_follow_us);
        followUsMenu.setOnClickListener(this);

        userManualMenu = findViewById(R.id.menu_user_manual);
        userManualMenu.setOnClickListener(this);

        aboutMenu = findViewById(R.id.menu_user_about);
        aboutMenu.setOnClickListener(this);

        // The dot controller must exist before refreshFeedbackDot, which adds a message to it; the
        // listener registered next is removed again in onDestroy.
        feedbackDotController = new NotificationDotManager(new FeedbackDotListener(this));
        refreshFeedbackDot();
        NewFeedbackManager.getInstance().addListener(this);
    }

    /**
     * Adds the dot message only when none is held and NewFeedbackManager reports new feedback, so
     * calling it again while a dot is shown adds nothing.
     */
    private void refreshFeedbackDot() {
        if (null == feedbackDot) {
            if (NewFeedbackManager.getInstance().getHasNew()) {
                feedbackDot = feedbackDotController.addMessage(false, "new feedback");
            }
        }
    }

    /**
     * Feedback callback: adds the dot message unless one is already held, without checking
     * getHasNew.
     */
    @Override
    public void onShow() {
        if (null == feedbackDot) {
            feedbackDot = feedbackDotController.addMessage(false, "new feedback");
        }
    }

    /**
     * Feedback callback: removes the held message and clears the handle so a later onShow or
     * refreshFeedbackDot can add a new one.
     */
    @Override
    public void onDismiss() {
        if (null != feedbackDot) {
            feedbackDotController.removeMessage(feedbackDot);
            feedbackDot = null;
        }
    }

    /**
     * Each preference setter follows the same order: record the change with ActionDataManager,
     * update the toggle, then persist the value.
     */
    public void setWifiOnlyDownload(boolean isChecked) {
        // The value recorded is the opposite of the new state, so turning the option on records
        // false.
        ActionDataManager.putBoolean(this, 38231001, !isChecked);
        // update view and save config
        wifiOnlyDownloadToggle.setChecked(isChecked);
        settings.setWifiOnlyDownload(isChecked);
    }

    /**
     * Besides saving the option, this notifies AppManagerReceiver: a silent update check when
     * turned on, a cancel of automatic update downloads when turned off.
     */
    public void setWifiAutoDownload(boolean isChecked) {
        ActionDataManager.putBoolean(this, 38231002, !isChecked);
        // update view and save config
        wifiAutoDownloadToggle.setChecked(isChecked);
        settings.setAutoWifiDownload(isChecked);
        // The same value is also written to the backup setting so both always match after a change
        // made here.
        settings.setAutoWifiDownloadBak(isChecked);
        if (isChecked) {
            // ask AppManagerReceiver for a silent update check
            Intent i = new Intent("com.baidu.androidstore.UPDATE_CHECK_KEEP_SILENT");
            // setClassName makes the intent explicit, so the broadcast goes only to
            // AppManagerReceiver inside this package.
            i.setClassName(getPackageName(), AppManagerReceiver.class.getName());
            sendBroadcast(i);
        } else {
            // cancel automatic update downloads
            Intent i = new Intent("com.baidu.androidstore.UPDATE_AUTO_DOWNLOAD_CANCEL");
            i.setClassName(getPackageName(), AppManagerReceiver.class.getName());
            sendBroadcast(i);
        }

    }

    public void setAutoDelete(boolean isChecked) {
        ActionDataManager.putBoolean(this, 38231003, !isChecked);
        // update view and save config
        autoDeleteToggle.setChecked(isChecked);
        settings.setInstallDelete(isChecked);
    }

    /**
     * Loads AppConfig and copies each saved value into its toggle; called from onCreate after
     * initViews, since it uses the toggles found there.
     */
    protected void initSettingsState() {
        settings = AppConfig.getInstance(getApplicationContext());
        // init states
        if (settings.isWifiOnlyDownload()) {
            wifiOnlyDownloadToggle.setChecked(true);
        } else {
            wifiOnlyDownloadToggle.setChecked(false);
        }
        if (settings.isAutoWifiDownload()) {
            wifiAutoDownloadToggle.setChecked(true);
        } else {
            wifiAutoDownloadToggle.setChecked(false);
        }
        if (settings.isInstallDelete()) {
            autoDeleteToggle.setChecked(true);
        } else {
            autoDeleteToggle.setChecked(false);
        }
        if (settings.isUpgradeTips()) {
            upgradeTipsToggle.setChecked(true);
        } else {
            upgradeTipsToggle.setChecked(false);
        }
        if (settings.isRootAutoInstall()) {
            rootAutoInstallToggle.setChecked(true);
        } else {
            rootAutoInstallToggle.setChecked(false);
        }
        // Unlike the other toggles, the usage statistics state is read from ActionDataManager, not
        // from AppSettings.
        if (ActionDataManager.getInstance(this).isEnabled()) {
            usageStatisticsToggle.setChecked(true);
        } else {
            usageStatisticsToggle.setChecked(false);
        }
        // The sex search hint text is set from the same flag, so the text and the toggle start in
        // agreement.
        if (settings.isSexSearchSwitchOn()) {
            sexSearchSwitchToggle.setChecked(true);
            sexSearchSwitchText.setText(R.string.str_sex_switch_on_text);
        } else {
            sexSearchSwitchToggle.setChecked(false);
            sexSearchSwitchText.setText(R.string.str_sex_switch_off_text);
        }

        // The language icon is refreshed here because this runs on every creation, including the
        // restart after a language switch.
        updateLanguageIcon();
    }

    /**
     * Turning tips on schedules an update start on the UI handler after 3000 ms; turning them off
     * cancels the update notification at once.
     */
    public void setUpgradeTips(boolean isChecked) {
        ActionDataManager.putBoolean(this, 38231004, !isChecked);
        // update view and save config
        upgradeTipsToggle.setChecked(isChecked);
        settings.setUpgradeTips(isChecked);
        if (isChecked) {
            UiHandler.postDelayed(delayedUpdateTask, 3000L);
        } else {
            NotificationHelper.cancelUpdateNotification(this);
        }
    }

    /**
     * A single Runnable held by the activity, so each call to setUpgradeTips posts the same
     * StartUpdateTask instance.
     */
    private final Runnable delayedUpdateTask = new StartUpdateTask(this);

    /**
     * Turning the option on starts installing right away, by requesting root access when
     * RootChecker reports it granted and otherwise by starting AutoInstallService with false;
     * turning it off only saves the value.
     */
    public void setRootAutoInstall(boolean isChecked) {
        ActionDataManager.putBoolean(this, 38231013, !isChecked);
        // update view and save config
        rootAutoInstallToggle.setChecked(isChecked);
        settings.setRootAutoInstall(isChecked);
        if (isChecked) {
            // start auto install, through root when it is available
            if (RootChecker.isRootGranted(this)) {
                AppManagerUtils.requestRootAccess(this);
            } else {
                AutoInstallService.start(this, false);
            }
        }
    }

    /**
     * The usage statistics state lives in ActionDataManager rather than AppConfig, matching how
     * initSettingsState reads it.
     */
    public void setUsageStatistics(boolean isChecked) {
        usageStatisticsToggle.setChecked(isChecked);
        // The order differs by branch so the putBoolean record is always made while the manager is
        // enabled: after enabling it, or before disabling it.
        if (isChecked) {
            ActionDataManager.getInstance(this).setEnabled(true);
            ActionDataManager.putBoolean(this, 38231016, !isChecked);
        } else {
            ActionDataManager.putBoolean(this, 38231016, !isChecked);
            ActionDataManager.getInstance(this).setEnabled(false);
        }
    }

    /**
     * Saves the sex search switch and swaps the hint text to match; for example, turning it on
     * stores true and shows the on text.
     */
    public void setSexSearchSwitch(boolean isChecked) {
        Logger.d("clickSexSearchSwitch", "clickSexSearchSwitch isChecked = " + isChecked);
        ActionDataManager.putBoolean(this, 38231019, !isChecked);
        sexSearchSwitchToggle.setChecked(isChecked);
        // save the sex search switch state
        settings.setSexSearchSwitch(isChecked);
        // update the hint text to the new switch state
        sexSearchSwitchText.setText(isChecked ? R.string.str_sex_switch_on_text : R.string.str_sex_switch_off_text);
    }

    /**
     * Toggle rows pass the opposite of the toggle's current state to their setter; for example, a
     * checked auto-delete toggle leads to setAutoDelete(false).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_store_image:
                startActivity(new Intent(this, TestConfigActivity.class));
                break;

            case R.id.rl_setting_wifi_only_download:
                setWifiOnlyDownload(!wifiOnlyDownloadToggle.isChecked());
                break;
            case R.id.rl_setting_wifi_auto_download:
                setWifiAutoDownload(!wifiAutoDownloadToggle.isChecked());
                break;
            case R.id.rl_setting_auto_delete:
                setAutoDelete(!autoDeleteToggle.isChecked());
                break;
            case R.id.rl_setting_upgrade_tips:
                setUpgradeTips(!upgradeTipsToggle.isChecked());
                break;
            case R.id.rl_setting_root_auto_install:
                setRootAutoInstall(!rootAutoInstallToggle.isChecked());
                break;
            case R.id.rl_setting_send_usage_statistics:
                setUsageStatistics(!usageStatisticsToggle.isChecked());
                break;
            case R.id.rl_setting_sex_search_switch:
                setSexSearchSwitch(!sexSearchSwitchToggle.isChecked());
                break;
            // Menu rows delegate to helper methods, most of which record a numeric action with
            // ActionDataManager before opening their screen or dialog.
            case R.id.menu_upgrade:
                upgradeMenuHelper.checkUpgrade();
                break;
            case R.id.menu_language:
                showLanguageDialog();
                break;
            case R.id.menu_feedback:
                openFeedback();
                break;

            case R.id.menu_follow_us:
                openFollowUs();
                break;

            case R.id.menu_user_manual:
                openUserManual();
                break;

            case R.id.menu_user_about:
                openAbout();
                break;

            default:
                break;
        }

    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the null check there covers a destroy
     * before registration.
     */
    private AppSilentResultReceiver appSilentResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and handed to the base class through
        // addContentView rather than setContentView.
        View v = layoutInflater.inflate(R.layout.activity_settings, null);
        setNavigationMode(3);
        setNavigationTitle(R.string.settings_title);
        addContentView(v);
        // initViews must come before initSettingsState, which sets the toggles that initViews
        // looks up.
        initViews();
        initSettingsState();

        // listen for results of silent app actions
        appSilentResultReceiver = new AppSilentResultReceiver(this);
        // Listens for the silent app action result broadcast for as long as the activity lives.
        registerReceiver(appSilentResultReceiver, new IntentFilter("com.baidu.androidstore.APP_SILENT_ACTION_RESULT"));
    }

    /**
     * Releases everything taken in onCreate and initViews: the broadcast receiver, the upgrade
     * helper (cancel before release) and the feedback listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != appSilentResultReceiver) {
            unregisterReceiver(appSilentResultReceiver);
        }
        if (null != upgradeMenuHelper) {
            upgradeMenuHelper.cancel();
            upgradeMenuHelper.release();
        }
        NewFeedbackManager.getInstance().removeListener(this);
    }

    /**
     * Left empty, so the base class's restart hook does nothing for this screen.
     */
    @Override
    protected void restartActivity() {
    }

    /**
     * A restart_switch_lang intent replaces this instance with a fresh SettingsActivity, so all
     * texts are reloaded; any other action is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("restart_switch_lang".equals(action)) {
                finish();
                startActivity(new Intent(this, SettingsActivity.class));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root auto-install row, its toggle and its divider are shown only on Wi-Fi when
        // AppManagerUtils reports no system app installed, and hidden otherwise; the check is
        // repeated on every resume.
        try {

            if (NetworkUtils.isWifi(this)
                    && !AppManagerUtils.isSystemAppInstalled(this)) {
                rootAutoInstallLayout.setVisibility(View.VISIBLE);
                rootAutoInstallToggle.setVisibility(View.VISIBLE);
                rootAutoInstallLine.setVisibility(View.VISIBLE);
            } else {
                rootAutoInstallLayout.setVisibility(View.GONE);
                rootAutoInstallToggle.setVisibility(View.GONE);
                rootAutoInstallLine.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the action, then builds a new language dialog on each call rather than reusing one.
     */
    private void showLanguageDialog() {
        ActionDataManager.putInt(this, 82331224);
        createLanguageDialog().show();
    }

    private void updateLanguageIcon() {
        languageIcon.setImageResource(LanguageUtils.getLanguageIconRes());
    }

    /**
     * The negative button has a null listener, so it only closes the dialog.
     */
    private Dialog createLanguageDialog() {
        StoreDialogBuilder builder = new StoreDialogBuilder(this);
        builder.setTitle(R.string.str_language);
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.setCancelable(true);

        final LanguageDialog languageAdapter = new LanguageDialog(this);
        builder.setView(languageAdapter.getView());

        StoreDialog dialog = builder.create();
        // The LanguageDialog content receives the dialog only after builder.create(), because the
        // dialog does not exist before that call.
        languageAdapter.setDialog(dialog);
        return dialog;
    }

    /**
     * Sends the immediate-refresh broadcast before opening FeedbackMainActivity.
     */
    private void openFeedback() {
        ActionDataManager.putInt(this, 82331225);
        sendBroadcast(new Intent("com.baidu.androidstore.feedback.refresh_immediately"));
        IntentLauncher.startActivity(this, FeedbackMainActivity.class);
    }

    private final String localeIdCode = "in_ID";
    private final String localeBrCode = "pt_BR";

    /**
     * Builds the manual page address by appending the current locale code as the lang parameter;
     * for example, a code of pt_BR gives a URL ending in lang=pt_BR.
     */
    private void openUserManual() {
        ActionDataManager.putInt(this, 82331227);
        String title = getResources().getString(R.string.str_user_manual);
        String localeCode = LocaleManager.getLocaleCode(this);
        String url = "http://appstore.example/faq_transfer.html?lang=" + localeCode;
        WebViewActivity.startWithUrl(this, url, title, 0);
    }

    private void openFollowUs() {
        ActionDataManager.putInt(this, 82331226);
        UiUtils2.createFollowUsDialog(this).show();
    }

    private void openAbout() {
        IntentLauncher.startActivity(this, AboutActivity.class);
    }

    /**
     * Maps the dot state to the visibility of the has_new_feedback_dot view: VISIBLE when a dot is
     * present, GONE otherwise.
     */
    private static class FeedbackDotListener implements DotListener
    {	
        final SettingsActivity activity;

        FeedbackDotListener(	SettingsActivity settingsactivity)
        {
            super();
            activity = settingsactivity;
        }

        @Override
        public void onDotChanged(boolean hasDot)
        {
            int visibility;
            if (hasDot)
                visibility = View.VISIBLE;
            else
                visibility = View.GONE;
            // Looks the view up on every change instead of caching it.
            activity.findViewById(R.id.has_new_feedback_dot).setVisibility(visibility);
        }
    }

    /**
     * Runnable posted by setUpgradeTips; it holds the activity so it can start UpdateService with
     * that context when it runs 3000 ms later.
     */
    private static class StartUpdateTask implements Runnable
    {
        final SettingsActivity activity;

        StartUpdateTask(final SettingsActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void run() {
            UpdateService.startUpdateWithFlags(this.activity, true, true);
        }
    }
}
