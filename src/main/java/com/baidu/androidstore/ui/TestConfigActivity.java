/*
 * Builds a debug settings screen that reads and writes AppConfig and AppBuild values and runs
 * upkeep actions, such as cancelling unfinished downloads, clearing the HTTP cache and exporting
 * statistics ids. onCreate inflates the layout, fills each control from the stored settings and
 * registers this activity as click listener for the buttons. onClick then dispatches by view id,
 * while toggle changes go through onToggleClicked. The network engine choice and the monitor and
 * simcode toggles restart the app after saving. The settings field is set in onCreate, so every
 * handler needs onCreate to have run first.
 */
package com.baidu.androidstore.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.androidstore.AppBuild;
import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.db.model.UserEntity;
import com.baidu.androidstore.cache.ResponseCache;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.notification.NotificationHelper;
import com.baidu.androidstore.user.ui.ScoreWebViewActivity;
import com.baidu.androidstore.utils.ChannelUtil;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.ToastUtils;
import com.baidu.androidstore.utils.UiUtils2;

import java.io.File;

public class TestConfigActivity extends BaseNavigationActivity implements View.OnClickListener {

    private TextView versionCodeText;
    private EditText updateIntervalEdit;
    private EditText countryIdEdit;
    private EditText uuidEdit;
    private Button updateIntervalButton;
    private Button showUpdateNotifButton;
    private Button makeCrashButton;
    private Button clearDownloadButton;
    private Button clearHttpCacheButton;
    private Button dumpStatsIdButton;
    private Button ajaxProxyButton;
    private Button countryIdButton;
    private ToggleButton useMonitorToggle;
    private ToggleButton useSimcodeToggle;
    private ToggleButton webviewDebuggingToggle;

    /**
     * Its label mirrors AppBuild.getBuildTypeName and is refreshed after each change made in the
     * environment dialogs.
     */
    Button switchEnvironmentButton;
    private CheckBox useChinaSmsCheckBox;

    /**
     * AppConfig from the application context, assigned in onCreate and read by the refresh and
     * toggle handlers.
     */
    AppConfig settings;

    private TextView networkEngineText;

    private void makeCrash() {
        UserEntity.runSmokeTest();
    }

    private void clearDownloads() {
        // Cancels every download the download manager still holds as unfinished.
        AppDownloadManager.getInstance(this).cancelAllUnfinished();
    }

    private void clearHttpCache() {
        // The cache is cleared only when an SD card is reported available; otherwise a toast is
        // shown instead.
        if (DeviceUtils.isSdCardAvailable()) {
            ResponseCache.getInstance().clear();
        } else {
            UiUtils2.showToast(this, "没SD卡，找不到HttpCache目录", Toast.LENGTH_SHORT);
        }
    }


    private void dumpStatsId() {
        // exportStatsIds reports success as a boolean; false shows the failure toast.
        boolean ret = StatsId.exportStatsIds();
        if (ret) {
            UiUtils2.showToast(this, "找下/sdcard/example/AndroidStore/statsID", Toast.LENGTH_SHORT);
        } else {
            UiUtils2.showToast(this, "没SD卡，打印不出来", Toast.LENGTH_SHORT);
        }
    }

    private void openAjaxProxy() {
        // Opens the proxy test page in ScoreWebViewActivity only when a network is available;
        // otherwise a toast is shown.
        if (DeviceUtils.isNetworkAvailable(this)) {
            ScoreWebViewActivity.start(this, "http://dev-proxy.example:8081/", "ajaxProxy test!");
        } else {
            ToastUtils.show(this, "网络异常，请检查再试！", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Walks dir depth-first and deletes each entry last modified before time, returning how many
     * deletes succeeded, directories included. Subdirectories are handled first, so an old
     * directory is already emptied when its own delete is tried; File.delete fails on a non-empty
     * directory. A null or non-directory dir returns 0.
     */
    private int deleteFilesOlderThan(File dir, long time) {
        int deleted = 0;
        if (dir == null || !dir.isDirectory())
            return deleted;

        try {
            for (File child : dir.listFiles()) {
                if (child.isDirectory()) {
                    deleted += deleteFilesOlderThan(child, time);
                }

                // The test is strictly earlier than time, so an entry modified at exactly time is
                // kept.
                if (child.lastModified() < time) {
                    if (child.delete()) {
                        deleted++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deleted;

    }

    private void clearCacheDirectory() {
        // With now as the cutoff, every entry modified before now under the cache directory is
        // deleted. The cache directory itself is kept, since only its children are examined.
        deleteFilesOlderThan(getCacheDir(), System.currentTimeMillis());
    }


    /**
     * Shows the engine name for stored values -1 to 3; any other value leaves the text empty.
     */
    final void refreshNetworkEngineText() {
        String engineText = "";
        switch (settings.getNetWorkEngine()) {
            case -1:
                engineText = "Random";
                break;
            case 0:
                engineText = "HttpTaskEngine";
                break;
            case 1:
                engineText = "HttpTaskEngineOptimize";
                break;
            case 2:
                engineText = "AndroidAsyncHttp";
                break;
            case 3:
                engineText = "OkHttp";
                break;
        }

        networkEngineText.setText(engineText);
    }

    private void showNetworkEngineDialog() {
        final int engine = settings.getNetWorkEngine();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // list positions are shifted by one, since "Random" stands for engine -1
        builder.setSingleChoiceItems(new String[]{"Random", "HttpTaskEngine",
                        "HttpTaskEngineOptimize", "AndroidAsyncHttp", "OkHttp"},
                engine + 1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Maps the list position back to the engine id: position 4 (OkHttp) stores
                        // 3, and position 0 stores -1 for Random. The app restarts right after
                        // saving.
                        settings.setNetWorkEngine(which - 1);
                        refreshNetworkEngineText();

                        dialog.dismiss();
                        AppBuild.restartApp(getApplicationContext());
                    }
                });

        builder.create().show();
    }

    private void toggleUseChina() {
        // Reads the state the click already produced and saves it as the passport SMS country
        // flag. AccountManager is re-initialised only after that flag is stored.
        boolean isChecked = useChinaSmsCheckBox.isChecked();
        Logger.debug("debug2", "toggleUseChina :" + isChecked);
        useChinaSmsCheckBox.setChecked(isChecked);

        AppConfig.getInstance(this).setPassportSmsCountry(isChecked);
        AccountManager.getInstance().init();

    }

    private void handleCountryId() {
    }

    private void saveUpdateInterval() {
        String inv = updateIntervalEdit.getText().toString();
        try {
            // The field holds minutes; multiplying by 60000L in long arithmetic gives
            // milliseconds, so 30 becomes 1,800,000. Empty text, a non-number or a value beyond
            // int range makes parseInt throw. That clears the field, shows a toast and keeps the
            // screen open. Only a valid value closes it.
            long ms = Integer.parseInt(inv) * 60000L;
            AppConfig.getInstance(this).setCheckUpdateInterval(ms);
        } catch (Exception e) {
            updateIntervalEdit.setText("");
            UiUtils2.showToast(this, "请输入有效的数字", Toast.LENGTH_SHORT);
            return;
        }

        finish();
    }

    private void showUpdateNotification() {
        Log.d("Test", "clickShowUpdateNotif");
        NotificationHelper.notifyUpdatesIfDue(this, true);
    }

    @Override
    protected void restartActivity() {

    }

    /**
     * Offers AppBuild.buildTypes with the current build type preselected. Picking a type saves it
     * and relabels the environment button, while entry 4 opens the custom-value dialog instead.
     * The list dialog is dismissed in both cases.
     */
    public void setupMockPage() {
        int checkIndex = AppBuild.getBuildType();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(AppBuild.buildTypes, checkIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // entry 4 asks for a custom value instead
                        if (which == 4) {
                            showCustomEnvironmentDialog();

                        } else {
                            AppBuild.setBuildType(TestConfigActivity.this, which);
                            switchEnvironmentButton.setText(AppBuild.getBuildTypeName());

                        }
                        dialog.dismiss();

                    }
                });
        builder.create().show();
    }

    /**
     * Edits the channel in a text field filled with the current value. OK saves non-empty text
     * through AppBuild.setChannel and relabels the environment button. Empty text and Cancel
     * change nothing.
     */
    public void showCustomEnvironmentDialog() {

        final EditText text = new EditText(this);
        text.setText(AppBuild.getChannel(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(text);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String to = text.getText().toString();
                        if (!TextUtils.isEmpty(to)) {
                            AppBuild.setChannel(TestConfigActivity.this, to);
                            switchEnvironmentButton.setText(AppBuild.getBuildTypeName());
                        }
                    }
                }
        );

        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                }
        );
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The toggle buttons get no click listener in onCreate, and their
        // ids are handled in onToggleClicked instead.
        switch (v.getId()) {
            case R.id.btn_use_chinasms:
                toggleUseChina();
                break;
            case R.id.bt_update_invertal:
                saveUpdateInterval();
                break;
            case R.id.bt_country_id:
                handleCountryId();
                break;
            case R.id.bt_show_update_notification:
                showUpdateNotification();
                break;
            case R.id.btn_network_engine:
                showNetworkEngineDialog();
                break;

            case R.id.bt_make_crash:
                makeCrash();
                break;

            case R.id.btn_switch_environment:
                setupMockPage();
                break;

            case R.id.bt_clear_download:
                clearDownloads();
                break;

            case R.id.bt_clear_http_cache:
                clearHttpCache();
                break;

            case R.id.bt_dump_statsid:
                dumpStatsId();
                break;

            case R.id.btn_ajax_proxy:
                openAjaxProxy();
                break;

            default:
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated and added as content before any findViewById call, since every
        // control looked up below lives in it.
        View v = layoutInflater.inflate(R.layout.activity_test_config,
                null);

        setNavigationMode(0);
        addContentView(v);

        // Must be set before the controls are filled, as their initial states and
        // refreshNetworkEngineText read it.
        settings = AppConfig.getInstance(getApplicationContext());

        versionCodeText = (TextView) findViewById(R.id.tv_version_code);
        versionCodeText.setText("VersionCode: " + DeviceUtils.getVersionCode(this)
                + " CurChn: " + ChannelUtil.getChannel(this) + " OriChn: "
                + ChannelUtil.resolveChannel(this));

        updateIntervalEdit = (EditText) findViewById(R.id.et_update_invertal);
        countryIdEdit = (EditText) findViewById(R.id.et_country_id);

        uuidEdit = (EditText) findViewById(R.id.et_uuid);
        uuidEdit.setText(DeviceUtils.getUuid(this));

        updateIntervalButton = (Button) findViewById(R.id.bt_update_invertal);
        updateIntervalButton.setOnClickListener(this);
        showUpdateNotifButton = (Button) findViewById(R.id.bt_show_update_notification);
        showUpdateNotifButton.setOnClickListener(this);
        makeCrashButton = (Button) findViewById(R.id.bt_make_crash);
        makeCrashButton.setOnClickListener(this);

        clearDownloadButton = (Button) findViewById(R.id.bt_clear_download);
        clearDownloadButton.setOnClickListener(this);
        clearHttpCacheButton = (Button) findViewById(R.id.bt_clear_http_cache);
        clearHttpCacheButton.setOnClickListener(this);
        countryIdButton = (Button) findViewById(R.id.bt_country_id);
        countryIdButton.setOnClickListener(this);

        dumpStatsIdButton = (Button) findViewById(R.id.bt_dump_statsid);
        dumpStatsIdButton.setOnClickListener(this);

        ajaxProxyButton = (Button) findViewById(R.id.btn_ajax_proxy);
        ajaxProxyButton.setOnClickListener(this);
        long inv = settings.getCheckUpdateInterval();
        // Stored milliseconds are shown as whole minutes, truncated, so 90,000 ms shows as 1.
        updateIntervalEdit.setText(String.valueOf(inv / 60000L));

        switchEnvironmentButton = (Button) findViewById(R.id.btn_switch_environment);
        switchEnvironmentButton.setText(AppBuild.getBuildTypeName());
        switchEnvironmentButton.setOnClickListener(this);
        useMonitorToggle = (ToggleButton) findViewById(R.id.btn_use_monitor);
        useMonitorToggle.setChecked(settings.isUseMonitor());

        useSimcodeToggle = (ToggleButton) findViewById(R.id.btn_use_simcode);
        useSimcodeToggle.setChecked(settings.isUseSimcode());

        useChinaSmsCheckBox = (CheckBox) findViewById(R.id.btn_use_chinasms);
        useChinaSmsCheckBox.setOnClickListener(this);

        useChinaSmsCheckBox.setChecked(AppConfig.getInstance(this).isPassportSmsCountry());

        networkEngineText = (TextView) findViewById(R.id.txt_network_engine);
        findViewById(R.id.btn_network_engine).setOnClickListener(this);

        // The force-clear and preload toggles are only held in locals here; their later changes
        // are handled by onToggleClicked.
        ToggleButton forceClearButton = (ToggleButton) findViewById(R.id.btn_use_force_clear_cache);
        forceClearButton.setChecked(settings.isUseForceClearCache());

        webviewDebuggingToggle = (ToggleButton) findViewById(R.id.tb_webview_debugging);
        webviewDebuggingToggle.setChecked(settings.isWebviewDebugging());

        ToggleButton preloadDebuggingTB = (ToggleButton) findViewById(R.id.tb_web_preload_debugging);
        preloadDebuggingTB.setChecked(settings.isWebPreloadEnable());

        // Runs last, after networkEngineText has been looked up and settings assigned.
        refreshNetworkEngineText();
    }

    /**
     * The toggle's state is read after the click, so on is the new value. Monitor and simcode
     * changes restart the app after saving; the other toggles only save.
     */
    public void onToggleClicked(View view) {
        int id = view.getId();
        boolean on = ((ToggleButton) view).isChecked();

        switch (id) {
            case R.id.btn_use_monitor:
                settings.setUseMonitor(on);

                AppBuild.restartApp(this);
                break;
            case R.id.btn_use_simcode:
                settings.setUseSimcode(on);
                AppBuild.restartApp(this);
                break;

            case R.id.btn_use_force_clear_cache:
                settings.setUseForceClearCache(on);
                break;
            case R.id.tb_webview_debugging:
                settings.setWebviewDebugging(on);
                break;

            case R.id.tb_web_preload_debugging:
                settings.setWebPreloadEnable(on);
                // Turning preloading off deletes cached files modified before now; turning it on
                // zeroes the stored last preload time.
                if (!on) {
                    clearCacheDirectory();
                } else {
                    settings.setWebPreloadLastTime(0L);
                }
                break;
        }

    }

}
