/*
 * A started, unbound service that owns the single PopupManager, kept in a static field so other
 * code can reach it while the service lives. onCreate builds the manager, loads its stored
 * policies, and subscribes it to screen broadcasts (through ScreenStateMonitor) and to network
 * changes; onDestroy undoes both and clears the field. A fetch-now start runs two steps: offers
 * are fetched only after the policies have arrived and been applied. Both tasks report to one
 * callback that tells them apart by task id.
 */
package com.baidu.androidstore.ads.popupwindow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.androidstore.ads.popupwindow.task.OfferTask;
import com.baidu.androidstore.ads.popupwindow.task.PolicyTask;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.utils.UiUtils2;

/**
 * Keeps the popup ads' PopupManager alive: it is told of the screen going on and off and of the
 * network, and on a start with extra_fetch_now it fetches the policies (PolicyTask) and then the
 * offers (OfferTask).
 */
public class PopupWindowService extends Service {

    /**
     * Static so getPopupManager works without binding; set in onCreate and nulled in onDestroy.
     */
    private static PopupManager popupManager;

    private ScreenStateMonitor screenMonitor;
    /**
     * Only the latest task of each kind is kept. A new fetch replaces it, so a late result of an
     * older task matches neither id and is ignored.
     */
    private PolicyTask policyTask;
    private OfferTask offerTask;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            screenMonitor.handleIntent(intent);
        }
    };

    private final TaskCallback fetchCallback = new TaskCallback() {
        @Override
        public void onSuccess(int taskId) {
            // The service may have been destroyed while a task ran; the manager is then null and
            // the result is dropped.
            if (popupManager == null) {
                return;
            }
            // Policies are applied before offers are fetched, so a failed policy fetch never
            // starts an offer fetch.
            if (policyTask != null && taskId == policyTask.hashCode()) {
                popupManager.applyPolicies(policyTask.getPolicies());
                fetchOffers();
            } else if (offerTask != null && taskId == offerTask.hashCode()) {
                popupManager.loadOffers(offerTask.getOffers());
            }
        }

        // Failures are ignored: no retry, and the manager keeps what it had.
        @Override
        public void onFailed(int taskId, int errorCode) {
        }
    };

    public static void start(Context context, String action) {
        // No extras, so this start never triggers a fetch.
        startService(context, action, null);
    }

    public static void startService(Context context, String action, Bundle params) {
        Intent intent = new Intent(action);
        // The explicit class name keeps the intent inside this package whatever the action. Params
        // become extras, e.g. a Bundle with extra_fetch_now set to true triggers a fetch.
        intent.setClassName(context.getPackageName(), PopupWindowService.class.getName());
        if (params != null) {
            intent.putExtras(params);
        }
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // a background start may be refused; the next trigger tries again
            e.printStackTrace();
        }
    }

    /** Null while the service is not running. */
    public static PopupManager getPopupManager() {
        return popupManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager exists before the receiver and the network listener are registered, because
        // both deliver to it.
        popupManager = new PopupManager(this);
        // Stored policies are loaded at once, so the manager has rules before any fetch answers.
        popupManager.loadPolicies();
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.setListener(popupManager);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
        NetworkManager.getInstance(this).addListener(popupManager);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service with a null intent; then nothing is fetched.
        if (intent != null && intent.getBooleanExtra("extra_fetch_now", false)) {
            fetchPolicies();
        }
        // Asks the system to recreate the service after it is killed, which runs onCreate again
        // and rebuilds the manager.
        return START_STICKY;
    }

    private void fetchPolicies() {
        // Replaces any earlier policy task; that task's result will no longer match policyTask.
        policyTask = new PolicyTask(this);
        policyTask.setTaskId(policyTask.hashCode());
        policyTask.setListener(fetchCallback);
        policyTask.setHandler(UiUtils2.getMainHandler());
        HttpTaskManager.getInstance().execute(policyTask);
    }

    private void fetchOffers() {
        offerTask = new OfferTask(this);
        offerTask.setTaskId(offerTask.hashCode());
        offerTask.setListener(fetchCallback);
        offerTask.setHandler(UiUtils2.getMainHandler());
        HttpTaskManager.getInstance().execute(offerTask);
    }

    @Override
    public void onDestroy() {
        // Registered unconditionally in onCreate, so it is unregistered unconditionally here.
        unregisterReceiver(screenReceiver);
        if (popupManager != null) {
            NetworkManager.getInstance(this).removeListener(popupManager);
            popupManager.release();
            popupManager = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
