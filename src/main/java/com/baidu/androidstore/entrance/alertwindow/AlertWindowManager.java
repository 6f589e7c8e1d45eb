package com.baidu.androidstore.entrance.alertwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.clean.process.control.AppControlManager;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.Arrays;
import java.util.List;

/**
 * Drives the floating alert bubble (FloatingAlertWindow). start() fetches the alerts
 * (ObtainAlertWindowTask, sorted by rank); then PeriodicRunner checks every 3 s: the first alert
 * not yet clicked shows as the bubble while the home screen is in front (where the app in front
 * cannot be known: while the store itself is not), and the bubble hides otherwise. A clicked
 * alert is kept in AppConfig's alert_window_showed and not shown again. Nothing shows while the
 * "open_alert_window" setting is off.
 */
public class AlertWindowManager implements TaskCallback {

    private static AlertWindowManager instance;

    private final Context context;
    private final AlertWindowList alerts = new AlertWindowList();
    private ObtainAlertWindowTask task;
    private PeriodicRunner runner;
    private FloatingAlertWindow window;
    private boolean started;

    private AlertWindowManager(Context context) {
        this.context = context;
    }

    public static synchronized AlertWindowManager getInstance() {
        if (instance == null) {
            instance = new AlertWindowManager(StoreApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Fetches the alerts; the checks start when they arrive. Call on the main thread.
     */
    public void start() {
        if (!AppConfig.getInstance(context).isOpenAlertWindow()) {
            return;
        }
        started = true;
        task = new ObtainAlertWindowTask(context);
        task.setListener(this);
        task.setHandler(UiUtils2.getMainHandler());
        HttpTaskManager.getInstance().execute(task);
    }

    public void stop() {
        started = false;
        if (task != null) {
            HttpTaskManager.getInstance().cancelTask(task);
        }
        if (runner != null) {
            runner.stop();
        }
        if (window != null) {
            window.hide();
        }
    }

    @Override
    public void onSuccess(int taskId) {
        if (!started) {
            return;
        }
        alerts.copyFrom(task.getAlertWindow());
        if (runner == null) {
            runner = new PeriodicRunner(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
        runner.start();
    }

    @Override
    public void onFailed(int taskId, int errorCode) {
    }

    final void refresh() {
        AlertWindowInfo next = nextAlert();
        if (next == null || !AppConfig.getInstance(context).isOpenAlertWindow()) {
            stop();
            return;
        }
        if (isHomeInFront()) {
            if (window == null) {
                window = new FloatingAlertWindow(context);
            }
            if (!window.isShowing()) {
                window.showInfo(next);
            }
        } else if (window != null) {
            window.hide();
        }
    }

    private AlertWindowInfo nextAlert() {
        List<AlertWindowInfo> items = alerts.getItems();
        if (items == null) {
            return null;
        }
        List<String> clicked = Arrays.asList(AppConfig.getInstance(context).getAlertWindowShowed().split("\\|"));
        for (AlertWindowInfo info : items) {
            if (!clicked.contains(info.resourceId)) {
                return info;
            }
        }
        return null;
    }

    private boolean isHomeInFront() {
        if (AppManagerUtils.isRunningAppSupported()) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return AppControlManager.getLauncherPackages().contains(AppManagerUtils.getForegroundPackage(am)[0]);
        }
        return !DeviceUtils.isAppInForeground(context);
    }

    /**
     * The bubble of this alert was tapped: it is not shown again, and the bubble moves on to the
     * next alert.
     */
    public void recordClick(String resourceId, int type) {
        AppConfig config = AppConfig.getInstance(context);
        String clicked = config.getAlertWindowShowed();
        config.setAlertWindowShowed(TextUtils.isEmpty(clicked) ? resourceId : clicked + "|" + resourceId);
    }
}
