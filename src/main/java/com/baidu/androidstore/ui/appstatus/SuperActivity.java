/*
 * Abstract FragmentActivity base shared by the store's screens. It reads start-source extras from
 * the launch intent and every new intent, records statistics for some sources, and enters tracking
 * pages in PagePathManager that onDestroy leaves again. A release registry and a dialog queue are
 * set up by onCreate, and network events arrive through NetworkManager. The started and paused
 * flags and the reporting sessions follow the lifecycle. A new intent with ACTION_RESTART_ACTIVITY
 * finishes the activity and starts a fresh instance marked ACTION_ACTIVITY_RESTARTED.
 */
package com.baidu.androidstore.ui.appstatus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import com.baidu.androidstore.appmanager.AppListener;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.push.NotifyActionReporter;
import com.baidu.androidstore.startup.NetworkListener;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.lifecycle.Registrar;
import com.baidu.androidstore.lifecycle.ReleaseManager;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.BasicDataManager;
import com.baidu.androidstore.statistics.FlurryReporter;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.pagepath.Page;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.ui.updatedialog.DialogQueue;
import com.baidu.androidstore.ui.updatedialog.DialogRegistry;
import com.baidu.androidstore.ui.updatedialog.ManagedDialog;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.NetworkUtils;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.crabsdk.CrabSDK;

public abstract class SuperActivity extends android.support.v4.app.FragmentActivity implements Registrar, NetworkListener, DialogRegistry {
    public LayoutInflater layoutInflater;

    /**
     * Created with the instance, so add and remove work even before onCreate; onDestroy calls its
     * release.
     */
    protected final ReleaseManager callbackRegistry = new ReleaseManager();

    protected boolean started;
    protected boolean paused;

    protected Handler mainHandler;

    /**
     * Null until onCreate, and the DialogRegistry methods use it directly, so they need onCreate
     * to have run.
     */
    protected DialogQueue eventDispatcher;

    /**
     * -1 when the intent lacks start_by_who, and 0 if no intent has been handled.
     */
    protected int startSource;
    protected String startResId;

    protected int superStartSource;
    protected String superStartResId;

    protected Intent newIntent;

    /**
     * Named by simple class name and hash code, so a class Foo with hash 42 gives Foo:42 and two
     * instances of one screen get distinct pages.
     */
    protected Page pageTracker = new Page(getClass().getSimpleName() + ":" + hashCode());
    /**
     * Set in onStop when reloadOnStart is on and the app has left the foreground; the next onStart
     * uses it up.
     */
    private boolean needsReload;
    private boolean reloadOnStart;

    protected boolean clearStateOnSave;

    /**
     * Extra tracking page entered for start sources 1002 and 28; at most one is held, and it is
     * left before a replacement is made or on destroy.
     */
    protected Page pushPage;

    @Override
    public void onNetworkChanged(int lastTypeId, int currentTypeId) {

    }

    @Override
    public void onNetworkConnected(int lastNetworkType) {

    }

    @Override
    public void onNetworkDisconnected(int lastNetworkType) {

    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            startSource = intent.getIntExtra("start_by_who", -1);
            startResId = intent.getStringExtra("start_by_res_id");
            superStartSource = intent.getIntExtra("super_start_by_who", -1);
            superStartResId = intent.getStringExtra("super_start_by_res_id");

            if (startSource == 1002
                    || startSource == 1001) {
                ActionDataManager.setString(this, 68131099,
                        NetworkUtils.getNetworkType(this));
            }

            if (startSource == 1002) {
                ActionDataManager.putInt(this, 82331174);

                ActionDataManager.putInt(this, 83851000
                        + StatsId.parseId(startResId));

                NotifyActionReporter.getInstance(this).reportAction(startResId,
                        2);
            }

            setupMockPage();
        }
    }

    /**
     * Finishes first, then starts a new instance with CLEAR_TOP and NEW_TASK, and
     * overridePendingTransition(0, 0) removes the switch animation; the action set here makes
     * isRestarted true in the new instance.
     */
    private void restartActivity() {
        if (this instanceof MainActivity) {
            /**
             * extra work for MainActivity
             */
            PagePathManager.release();
        }

        finish();
        Intent intent = new Intent(this, getClass());
        intent.setAction("com.baidu.androidstore.ACTION_ACTIVITY_RESTARTED");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
        Logger.log("SuperActivity", "restartActivity intent=" + intent);
    }

    private void setupMockPage() {
        // A page left over from an earlier 1002 or 28 start is left first, so repeated new intents
        // do not stack mock pages.
        if (pushPage != null && (startSource == 1002 || startSource == 28)) {
            PagePathManager.getInstance().onLeavePage(pushPage);
            PagePathManager.getInstance().reset();
            pushPage = null;
        }
        if (startSource == 1002) {
            pushPage = new Page("MockPageForPushNotif");
            pushPage.setInfo(new PageInfo("PushNotif", "local://pushNotifi?msgId="
                    + startResId, startResId));
            PagePathManager.getInstance().onIntoPage(pushPage);
        } else if (startSource == 28) {
            pushPage = new Page("MockPageForSplashScreen");
            pushPage.setInfo(new PageInfo("SplashScreen", "local://SplashScreen?listId=44125",
                    startResId));
            PagePathManager.getInstance().onIntoPage(pushPage);
        }
    }

    public ReleaseManager getCallbackRegistry() {
        return callbackRegistry;
    }

    public void setPageInfo(PageInfo info) {
        pageTracker.setInfo(info);
    }

    @Override
    public void add(Object itemToRelease) {
        if (callbackRegistry != null) {
            callbackRegistry.add(itemToRelease);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (UiUtils2.isConfigInitialized()) {
            super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Overloaded add and remove: ManagedDialog arguments go to the dialog queue, and any other
     * object goes to callbackRegistry.
     */
    @Override
    public void add(ManagedDialog dialog) {
        eventDispatcher.add(dialog);
    }

    @Override
    public void remove(Object itemToRelease) {
        if (callbackRegistry != null) {
            callbackRegistry.remove(itemToRelease);
        }
    }

    @Override
    public void remove(ManagedDialog dialog) {
        eventDispatcher.remove(dialog);
    }

    @Override
    public boolean canShow(ManagedDialog managedDialog) {
        return eventDispatcher.canShow(managedDialog);
    }

    protected void onResumeAfterStop() {
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    protected void setReloadOnStart(boolean reloadOnStart) {
        this.reloadOnStart = reloadOnStart;
    }

    public void setClearStateOnSave(boolean clearIt) {
        this.clearStateOnSave = clearIt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleManager.applyLocale(this);
        super.onCreate(savedInstanceState);

        layoutInflater = getLayoutInflater();
        // Handler for the thread running onCreate, which is the main thread; subclasses post to
        // it, as BaseAppActivity does for its delayed download.
        mainHandler = new Handler();

        handleIntent(getIntent());

        NetworkManager.getInstance(this)
                .addListener(this);

        BasicDataManager.getInstance(this).reportUpdate();
        // The page entered here is left in onDestroy, except in MainActivity, which releases the
        // whole PagePathManager instead.
        PagePathManager.getInstance().onIntoPage(pageTracker);
        PagePathManager.getInstance().reset();

        eventDispatcher = new DialogQueue();
        // Adding the dialog queue to callbackRegistry means the release in onDestroy covers it.
        callbackRegistry.add(eventDispatcher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the install notifier's reference only if it still points at this activity.
        PackageInstalledNotifier.releaseActivity(this);

        NetworkManager.getInstance(this).removeListener(this);

        if (this instanceof MainActivity) {
            // When a restart was requested, restartActivity already called release before starting
            // the replacement, so release is not called again here.
            if (!isRestartRequested()) {
                PagePathManager.release();
            }
        } else {
            PagePathManager.getInstance().onLeavePage(pageTracker);
            PagePathManager.getInstance().reset();
        }

        if (pushPage != null) {
            PagePathManager.getInstance().onLeavePage(pushPage);
            PagePathManager.getInstance().reset();

            pushPage = null;
        }

        if (callbackRegistry != null) {
            callbackRegistry.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntent = intent;

        // A restart request takes the place of normal intent handling, so the start-source fields
        // keep their previous values.
        if ("com.baidu.androidstore.ACTION_RESTART_ACTIVITY".equals(intent.getAction())) {
            restartActivity();
        } else {
            handleIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CrabSDK.onPause(this);
        paused = true;
    }

    @Override
    protected void onResume() {
        CrabSDK.onResume(this);
        super.onResume();
        paused = false;
        // Each resumed activity becomes the install notifier's target, replacing the one held
        // before.
        PackageInstalledNotifier.holdActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (clearStateOnSave) {
            // Clearing after super drops everything saved, including what the framework just
            // wrote, so a recreated activity gets nothing back from it.
            outState.clear();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        FlurryReporter.startSession(this);
        CrabSDK.doActivityStart(this);
        // The app listener is added on start and removed on stop, so it is registered only between
        // onStart and onStop.
        AppStateManager.getInstance(this).addAppListener(appListener);

        // needsReload is reset before the hook runs, so onResumeAfterStop fires once per return,
        // for example after pressing home and coming back to the app.
        if (needsReload) {
            needsReload = false;
            onResumeAfterStop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        FlurryReporter.endSession(this);
        CrabSDK.doActivityStop(this);
        AppStateManager.getInstance(this).removeAppListener(appListener);

        // needsReload becomes true only if the app is no longer in the foreground when this
        // activity stops; with reloadOnStart off, it keeps its last value.
        if (reloadOnStart) {
            needsReload = !DeviceUtils.isAppInForeground(this);
        }
    }

    /**
     * True in the instance started by restartActivity, while isRestartRequested checks the newest
     * intent delivered to the old instance.
     */
    public boolean isRestarted() {
        return getIntent() != null && "com.baidu.androidstore.ACTION_ACTIVITY_RESTARTED".equals(getIntent().getAction());
    }

    public boolean isRestartRequested() {
        return newIntent != null && "com.baidu.androidstore.ACTION_RESTART_ACTIVITY".equals(newIntent.getAction());
    }

    public int getStartSource() {
        return startSource;
    }

    public String getStartResId() {
        return startResId;
    }

    public int getSuperStartSource() {
        return superStartSource;
    }

    public String getSuperStartResId() {
        return superStartResId;
    }

    /**
     * Empty listener that overrides nothing; onStart adds it and onStop removes it.
     */
    private final AppListener appListener = new AppListener() {
    };

}
