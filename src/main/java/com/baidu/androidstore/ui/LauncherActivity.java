/*
 * Acts as the launch screen: onCreate records startup and traffic stats, calls AppStore.start,
 * inflates the launcher layout and hands it to a SplashScreenController. It then queues config
 * loading and usage reporting as idle tasks, schedules a delayed splash preload and initialises
 * AdManager. AppStore.stop pairs with that start and runs whenever the window gains focus. The
 * controller created in onCreate is shared by the key, restart and destroy callbacks, and BACK
 * reaches the two-press exit logic only while the must-have screen is showing.
 */
package com.baidu.androidstore.ui;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.androidstore.AppStore;
import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.config.AppPrefs;
import com.baidu.androidstore.entrance.splashscreen.SplashScreenController;
import com.baidu.androidstore.entrance.splashscreen.SplashScreenManager;
import com.baidu.androidstore.feedback.NewFeedbackManager;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.request.ObtainGuidTabTask;
import com.baidu.androidstore.settings.CacheConfigReader;
import com.baidu.androidstore.startup.task.BaseTask;
import com.baidu.androidstore.startup.task.SyncTask;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.BasicDataManager;
import com.baidu.androidstore.statistics.performance.NetworkTrafficStat;
import com.baidu.androidstore.statistics.performance.StartupStat;
import com.baidu.androidstore.ui.appstatus.AdManager;
import com.baidu.androidstore.ui.dialog.OperationDialogManager;
import com.baidu.androidstore.utils.NetworkUtils;
import com.baidu.androidstore.utils.StartupInitializer;
import com.baidu.androidstore.utils.UiUtils2;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LauncherActivity extends FragmentActivity {
    static final String className = LauncherActivity.class.getSimpleName();
    // Time of the last back press that showed the exit toast; it starts at 0, so the first press
    // always shows the toast.
    private long lastBackPressTime;
    private SplashScreenController splashScreen;
    private long startTime = 0L;

    // Runs the splash data preload in the background, after 20 times the default delay
    // reported by AppStore.getDefaultDelay(). For example, a default delay of 900 ms gives 18 s and
    // one of 1600 ms gives 32 s.
    private static void scheduleSplashFetch(final Context context) {
        AppStore.postBackgroundTaskDelayed(new BaseTask("fetchSplashScreenData") {
            @Override
            public void execute() {
                SplashScreenManager.getInstance(context).startPreload();
            }
        }
                , AppStore.getDefaultDelay() * 20L);
    }

    // Queues one idle task that reports update data, stores the current network type as an action
    // value, bumps the launch counter, disables unused receivers, refreshes operation dialogs and
    // starts the startup initializer, in that order.
    private void reportEffectiveStats() {
        AppStore.postIdleTask(new SyncTask("reportEffective") {
            @Override
            public void execute() {
                Context appContext = StoreApplication.getAppContext();
                BasicDataManager.getInstance(appContext).reportUpdate();
                ActionDataManager.setString(appContext, 68131098, NetworkUtils.getNetworkType(appContext));
                incrementLaunchCount();
                ((StoreApplication) LauncherActivity.this.getApplication()).disableUnusedReceivers();
                OperationDialogManager.getInstance(appContext).refresh();
                StartupInitializer.getInstance(appContext).start();
            }
        });
    }

    // Counts launches up to a cap of 11: a stored 10 becomes 11, while a stored 11 computes 12 and
    // writes nothing, so the count stays at 11. The first-entry time is written only while it is
    // still 0, and only while the count is under the cap.
    final void incrementLaunchCount() {
        AppPrefs prefs = AppPrefs.getInstance(getApplicationContext());
        int i = prefs.getIntoAppTimes() + 1;
        if (i <= 11) {
            prefs.setIntoAppTimes(i);
            if (prefs.getFirstIntoTime() == 0L) {
                prefs.setFirstIntoTime(System.currentTimeMillis());
            }
        }
    }

    final void openFeedback() {
        NewFeedbackManager.getInstance().register(this);
    }

    // Runs before onCreate; the Calligraphy wrapper is applied only once UiUtils2 reports its
    // config initialised, otherwise the unwrapped context is used.
    @Override
    protected void attachBaseContext(Context newBase) {
        if (UiUtils2.isConfigInitialized()) {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    // Queues an idle task that starts the cached config request through HttpTaskManager, then
    // registers this activity for feedback and preloads guide tab data.
    public void requestConfig() {
        AppStore.postIdleTask(new SyncTask("requestConfig") {
            @Override
            public void execute() {
                Context appContext = StoreApplication.getAppContext();
                CacheConfigReader configReader = new CacheConfigReader(appContext);
                // The no-argument Handler binds to the Looper of whichever thread runs this task.
                configReader.setHandler(new Handler());
                configReader.setListener(new ConfigRequestListener());
                HttpTaskManager.getInstance().execute(configReader);
                openFeedback();

                ObtainGuidTabTask.preload(appContext);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit: a press at 10,000 ms shows the toast and stores the
        // time, a press at 11,500 ms marks the must-have popup shown and finishes, while a press
        // 2,600 ms after the stored time would show the toast again.
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
            Toast.makeText(this, getString(R.string.str_exit_app_txt), Toast.LENGTH_SHORT).show();
            this.lastBackPressTime = System.currentTimeMillis();
            return;
        }
        AppConfig.getInstance(this).markMustHavePopupShown();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stats, AppStore.start and the window style run ahead of super.onCreate; the controller
        // must exist before onKeyDown or onRestart use it, and the remaining work is queued rather
        // than run here.
        StartupStat.onLauncherCreate();
        NetworkTrafficStat.recordLaunch();
        AppStore.start();
        UiUtils2.applyWindowStyle(this, 1);
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_launcher, null);
        setContentView(contentView);
        this.splashScreen = new SplashScreenController(this, contentView);
        this.splashScreen.bindViews();
        requestConfig();
        reportEffectiveStats();
        scheduleSplashFetch(getApplicationContext());
        AdManager.init(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Releases the controller only if onCreate got far enough to create it.
        super.onDestroy();
        if (this.splashScreen != null) {
            this.splashScreen.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed here unless the must-have screen is showing, and only
        // then does it reach onBackPressed. splashScreen is always set in onCreate before this can
        // run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (!this.splashScreen.isMustHaveShowing())) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // On return after a stop, asks the splash controller to finish or skip.
        super.onRestart();
        if (this.splashScreen != null) {
            this.splashScreen.finishOrSkip();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, not just the first, so AppStore.stop can be called more than
        // once after one start.
        if (hasFocus) {
            AppStore.stop();
        }
    }
}
