/*
 * Holds one process-wide copy of the user's task list, extra info and sign-in list, keeps them in
 * step with the passport account, and hands every result to registered listeners on the main
 * thread. Refresh and commit methods start UserSyncService with an action code (0 to fetch, 1 to
 * commit) and an empty or filled BaseInfo. Results passed to dispatchResult are checked against
 * the account and login state, then merged or swapped into the held data, saved through
 * UserInfoDao under getUserId, and posted as events. Passport and upgrade callbacks trigger
 * reloads and re-merge the upgrade task. startSession loads cached data directly and sets
 * skipNextSync so that the next onLoaded callback does not refetch.
 */
package com.baidu.androidstore.user;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.cache.userinfo.DaoListener;
import com.baidu.androidstore.cache.userinfo.UserInfoDao;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.passport.AccountListener;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.passport.LoginType;
import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.ui.StartPage;
import com.baidu.androidstore.passport.ui.UserLoginActivity;
import com.baidu.androidstore.ui.notification.NotificationHelper;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.upgrade.UpgradeChangeListener;
import com.baidu.androidstore.upgrade.UpgradeManager;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.RequestType;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.model.BaseInfo;
import com.baidu.androidstore.user.model.TaskAppInfo;
import com.baidu.androidstore.user.model.TaskStatus;
import com.baidu.androidstore.user.model.UserExtInfo;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.user.model.UserPointInfo;
import com.baidu.androidstore.user.model.UserSignInInfo;
import com.baidu.androidstore.user.model.UserSignInList;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.user.model.UserTaskList;
import com.baidu.androidstore.user.ui.LoginListenerRegistry;
import com.baidu.androidstore.user.ui.PointsToast;
import com.baidu.androidstore.user.ui.ScoreWebViewActivity;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.PrefUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserManager implements DaoListener {
    private static final String TAG = "UserManager";

    /**
     * Codes compared with LocaleManager.getCountryCode in isSupportedCountry. For any other code
     * getTask returns null, so every task lookup, the upgrade-task updates and the reuse step in
     * getAppsForTask are skipped.
     */
    private static String[] SUPPORTED_COUNTRIES = {"id", "in", "th", "eg"};
    /**
     * Codes for which login goes straight to Facebook login instead of UserLoginActivity. As the
     * trailing note says, each one is also listed in SUPPORTED_COUNTRIES.
     */
    private static String[] SPECIAL_COUNTRIES = {"th", "in", "eg"};// SPECIAL_COUNTRIES ⊆
    // SUPPORTED_COUNTRIES

    private static volatile UserManager instance;

    /**
     * Application context taken by getInstance from StoreApplication. It is used for preferences,
     * the sync service, toasts and notifications for the whole life of the singleton.
     */
    Context context;

    private UpgradeManager upgradeManager;

    /**
     * Each flagged callback, and onUpgradeFound, re-runs mergeTaskInfo on task 2 with no update.
     * That makes the task's visibility, tag and old version follow
     * UpgradeManager.shouldNotifyUpgrade, and the whole task list is then saved under the current
     * user id.
     */
    private UpgradeChangeListener upgradeListener = new UpgradeChangeListener() {

        @Override
        public void onUpgradeFound(UpgradeFileInfo upgradeFileInfo) {
            UserTaskInfo upgrade = getTask(2);
            if (upgrade != null) {
                mergeTaskInfo(upgrade, null);
                dataSyncer.saveAsync(getUserId(), null, taskList, null, null);
            }
            // Only onUpgradeFound requests the stage 2 text, and it does so even when getTask
            // returned null.
            UserTaskHandler.getInstance(context).getStage2Text(1);
        }

        @Override
        public void onUpgradeChanged(UpgradeFileInfo upgradeFileInfo) {
            // do nothing
        }

        @Override
        public void onUpgradeFoundFlagged(UpgradeFileInfo upgradeFileInfo, boolean yes) {
            UserTaskInfo upgrade = getTask(2);
            if (upgrade != null) {
                mergeTaskInfo(upgrade, null);
                dataSyncer.saveAsync(getUserId(), null, taskList, null, null);
            }
        }

        @Override
        public void onUpgradeChangedFlagged(UpgradeFileInfo upgradeFileInfo, boolean yes) {
            UserTaskInfo upgrade = getTask(2);
            if (upgrade != null) {
                mergeTaskInfo(upgrade, null);
                dataSyncer.saveAsync(getUserId(), null, taskList, null, null);
            }
        }

    };

    AccountManager passportManager;

    /**
     * A successful login callback sets loginChanged and loginPending and reloads data.
     * handleLoginResult consumes loginPending on the next task-list result, and notifyLoginChange
     * consumes loginChanged.
     */
    private AccountListener loginListener = new AccountListener() {

        @Override
        public void onError(ErrorCode errorCode) {

        }

        @Override
        public void onLoginSuccess(ErrorCode errorCode, AccountInfo account) {

        }

        @Override
        public void onLoginSuccessWithType(ErrorCode errorCode, AccountInfo account,
                                           LoginType loginType) {
            if (errorCode.isSuccess() && account != null) {
                loginChanged = true;
                loginPending = true;
                // Passing false keeps the cached records of the previous id. onLoginWithType and
                // onAccountReset pass true, so the cache is deleted first.
                reloadUserData(false);
            }

        }

        @Override
        public void onAccountExpired(boolean expired) {

        }

        @Override
        public void onMessage(ErrorCode errorCode, String message) {
            if (errorCode.isSuccess()) {
                // Copies only the portrait from the account AccountManager now holds into the held
                // account. Nothing changes when no account is held.
                if (passportAccount != null) {
                    passportAccount.setPortrait(passportManager.getAccount().getPortrait());
                }
            }

        }

        @Override
        public void onAccountReset() {
            reloadUserData(true);

        }

        @Override
        public void onFacebookLogin(ErrorCode errorCode, AccountInfo account) {
            if (errorCode.isSuccess() && account != null) {
                loginChanged = true;
                loginPending = true;
                reloadUserData(false);
            }
        }

        @Override
        public void onLoginWithType(ErrorCode errorCode, AccountInfo account, LoginType loginType) {
            if (errorCode.isSuccess() && account != null) {
                loginChanged = true;
                loginPending = true;
                reloadUserData(true);
            }
        }

    };

    /**
     * Registered listeners. Adding, removing and every posted dispatch loop all synchronize on
     * this list, so a dispatch on the main thread cannot overlap an add or remove from another
     * thread.
     */
    final LinkedList<UserTaskListener> listeners;

    /**
     * Also carries the point info read by getPointInfo, isVip and getPoints. It is replaced as a
     * whole by initUserData and by each successful task-list result.
     */
    UserTaskList taskList;

    private UserLoginStatus userState;

    private UserExtInfo extInfo;

    private UserSignInList signInList;

    UserInfoDao dataSyncer;

    AccountInfo passportAccount;

    /**
     * Set by successful login callbacks and cleared by handleLoginResult. While it is set,
     * checkLoginState does not reset the passport's expired flag.
     */
    boolean loginPending;

    /**
     * Set together with loginPending. notifyLoginChange reads it once, clears it and requests the
     * stage 1 text.
     */
    boolean loginChanged;

    /**
     * Set by startSession so that the next onLoaded callback is consumed without reloading state
     * or refetching. onLoaded clears it again.
     */
    private volatile boolean skipNextSync;

    private Handler mainHandler;

    /**
     * Registration with UpgradeManager and AccountManager comes last, after dataSyncer and the
     * listener list exist, because the callbacks use both. initUserData runs first with the
     * account's bduss, or null when there is no account.
     */
    private UserManager(Context context) {
        this.context = context;
        this.upgradeManager = UpgradeManager.getInstance(this.context);
        this.passportManager = AccountManager.getInstance();
        this.passportAccount = passportManager.getAccount();
        String uid = (this.passportAccount != null) ? this.passportAccount.getBduss() : null;

        initUserData(uid);

        this.mainHandler = new Handler(Looper.getMainLooper());
        this.listeners = new LinkedList<UserTaskListener>();
        this.dataSyncer = new UserInfoDao(this.context, this);
        this.upgradeManager.addListener(upgradeListener);
        this.passportManager.addListener(loginListener);
    }

    /**
     * Double-checked locking on the volatile field. Only the first call builds the instance, and
     * every later call returns that same object.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(StoreApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * One-shot: the flag is cleared before the text request, so repeated task-list results after a
     * single login request the text only once.
     */
    private void notifyLoginChange() {
        if (loginChanged) {
            loginChanged = false;
            UserTaskHandler.getInstance(context).getStage1Text(1);
        }
    }

    /**
     * Walks listed, visible tasks in map order and skips completed ones. An unfinished type 7 task
     * becomes the candidate, while any other unfinished task clears the candidate and stops the
     * scan. The all-done text is therefore requested only when at least one unfinished task is
     * type 7 and no unfinished task of another type appears. For example, [completed type 3,
     * unfinished type 7] requests it, but [unfinished type 7, unfinished type 4] does not.
     */
    private void notifyTaskCompleted() {
        // 只有类型7的可见任务未完成时才提示
        UserTaskInfo candidate = null;
        if (taskList.getTasksByName() != null && taskList.getTasksByName().size() > 0) {
            for (UserTaskInfo task : taskList.getTasksByName().values()) {
                if (!UserTaskHandler.isUnlisted(task)) {
                    if (task.isVisible()) {
                        if (task.getStatus() == TaskStatus.COMPLETED) {
                            continue;
                        }

                        int type = task.getType();
                        if (type == 7) {
                            candidate = task;
                            continue;
                        }

                        candidate = null;
                        break;
                    }
                }
            }
        }

        if (candidate != null) {
            UserTaskHandler.getInstance(context).getAllDoneText(1);
        }
    }

    /**
     * When the compat_91mm_for_user config flag is set, clears it and marks task 2 visible, using
     * the app's version name as the tag and the fixed literal as the old version. Both values are
     * stored in AppConfig as well. The flag is cleared even if task 2 is missing, and the boolean
     * result is not read by dispatchResult.
     */
    private boolean handle91MMUpgrade() {
        AppConfig appConfig = AppConfig.getInstance(context);
        if (appConfig.getBooleanOrFalse("compat_91mm_for_user")) {
            appConfig.putBoolean("compat_91mm_for_user", false);
            Logger.log(TAG, "isJustUpgradeFrom91MM, commit upgrade MM task");

            UserTaskInfo upgrade = getTask(2);
            if (upgrade != null) {
                String newVer = DeviceUtils.getVersionName(context);
                String oldver = "91.91.91.91";
                upgrade.setTag(newVer);
                upgrade.setVisible(true);
                upgrade.setOldVer(oldver);

                appConfig.setUpgradeTaskVersion(newVer);
                appConfig.setUpgradeTaskOldVersion(oldver);
                UserTaskHandler.getInstance(context).getStage2Text(1);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The action extra selects the operation: refresh methods pass 0 and commit methods pass 1.
     * The BaseInfo travels as the info_data extra.
     */
    private void startSyncService(int action, BaseInfo data) {
        Intent intent = new Intent(context, UserSyncService.class);
        intent.putExtra("action", action);
        intent.putExtra("info_data", data);
        context.startService(intent);
    }

    /**
     * Static, so it can be called without a held instance. A negative reqCode starts
     * UserLoginActivity without a request code.
     */
    public static void login(Activity activity, StartPage page, int reqCode) {

        if (UserManager.getInstance().isSpecialCountry()) {
            AccountManager.getInstance().loginWithFacebook(activity, true);
        } else {
            if (reqCode >= 0) {
                UserLoginActivity.start(activity, page, reqCode);
            } else {
                UserLoginActivity.start(activity, page);
            }
        }
    }

    /**
     * Copies the update into current when one is given, then applies visibility rules by type. For
     * type 2: while an upgrade should be notified, the task is shown with the new and current
     * versions, which are also saved. Otherwise an unfinished task is hidden and gets back any
     * saved versions, and a completed task is shown and the saved versions are cleared. A type 9
     * task is hidden when there is no update. A type 11 task stays visible only until all its apps
     * are installed.
     */
    private void mergeTaskInfo(UserTaskInfo current, UserTaskInfo update) {
        if (current == null)
            return;
        if (update != null) {
            current.copyFrom(update);
        }

        if (current.getType() == 2) {
            UpgradeManager upgradeManager = UpgradeManager.getInstance(context);
            AppConfig appConfig = AppConfig.getInstance(context);
            if (upgradeManager.shouldNotifyUpgrade()) {
                String newVer = upgradeManager.getCurrentInfoVersion();
                String oldVer = upgradeManager.getCurrentVersion();
                current.setTag(newVer);
                current.setVisible(true);
                current.setOldVer(oldVer);

                appConfig.setUpgradeTaskVersion(newVer);
                appConfig.setUpgradeTaskOldVersion(oldVer);
            } else if (current.getStatus() != TaskStatus.COMPLETED) {
                current.setVisible(false);
                String newVer = appConfig.getUpgradeTaskVersion();
                if (!TextUtils.isEmpty(newVer)) {
                    current.setTag(newVer);
                }

                String oldVer = appConfig.getUpgradeTaskOldVersion();
                if (!TextUtils.isEmpty(oldVer)) {
                    current.setOldVer(oldVer);
                }
            } else {
                current.setVisible(true);
                appConfig.setUpgradeTaskVersion(null);
                appConfig.setUpgradeTaskOldVersion(null);
            }
        } else if (current.getType() == 9) {
            // 旧列表中没有该任务时不显示
            if (update == null) {
                current.setVisible(false);
            }
        } else if (current.getType() == 11) {
            current.setVisible(!current.isAllAppsInstalled());
        }
    }

    /**
     * Each task in current is matched to a task in update through getTaskById, using the current
     * task's type as the id. dispatchResult passes the newly fetched list as current and the
     * earlier held list as update. Each fetched task therefore receives copyFrom from its earlier
     * counterpart, and a task with no counterpart is merged with null.
     */
    private void mergeTaskList(UserTaskList current, UserTaskList update) {
        if (current.getTasksByName() != null && current.getTasksByName().size() > 0) {
            for (UserTaskInfo curTask : current.getTasksByName().values()) {
                UserTaskInfo updTask = null;
                if (update != null) {
                    updTask = update.getTaskById(curTask.getType());
                }
                mergeTaskInfo(curTask, updTask);
            }
        }

        // 保留旧列表中的定向任务
        if (update != null && current != null) {
            // A type 13 task exists only in the earlier list, because getAppsForTask creates it
            // locally, so it is carried into the fetched list here.
            UserTaskInfo specific = update.getTaskById(13);
            if (specific != null) {
                current.addTask(specific);
            }
        }
    }

    /**
     * Replaces all three holders with empty ones named by uid and resets the state to UNKNOWN.
     * Because of that reset, the next refresh call takes the full-fetch branch.
     */
    private void initUserData(String uid) {
        this.extInfo = new UserExtInfo(uid);
        this.signInList = new UserSignInList(uid);
        this.taskList = new UserTaskList(uid);
        this.userState = UserLoginStatus.UNKNOWN;
    }

    /**
     * Only warns and logs each entry once the list grows past 20; it never refuses a listener.
     */
    private void warnIfLeakedListeners(List<?> list) {
        if (list != null && list.size() > 20) {
            Log.w(TAG, "There may be some leaked listener, attention please!");
            for (Object listener : list) {
                Log.w(TAG, "listener=" + listener);
            }
        }
    }

    /**
     * Compares the info's name with the held bduss. Two empty values count as a match, for example
     * null and "", which TextUtils.equals alone would reject.
     */
    private boolean isSameAccount(BaseInfo info) {
        String oldid = null;
        if (info != null) {
            oldid = info.getName();
        }

        String newid = null;
        if (this.passportAccount != null) {
            newid = this.passportAccount.getBduss();
        }

        return (TextUtils.isEmpty(oldid) && TextUtils.isEmpty(newid)) ? true : TextUtils.equals(
                oldid, newid);
    }

    /**
     * deleteOld deletes under getUserId before the account is re-read, so it removes the previous
     * account's cache. The holders are then rebuilt empty and filled asynchronously for the new
     * id.
     */
    private void reloadUserData(boolean deleteOld) {
        if (deleteOld) {
            dataSyncer.deleteAsync(getUserId());
        }

        passportAccount = passportManager.getAccount();
        String uid = (passportAccount != null) ? passportAccount.getBduss() : null;

        initUserData(uid);
        dataSyncer.loadAsync(getUserId(), taskList, extInfo, signInList);
    }

    /**
     * Stores the info's state. Leaving a logged-in state for UNCERTAIN or LOGGED_OUT switches
     * through enterUncertainState or logout and returns false; logout posts its own event.
     * Otherwise a state change is posted, and the method returns whether the new state is logged
     * in.
     */
    private boolean updateUserState(BaseInfo info) {
        UserLoginStatus previous = userState;
        UserLoginStatus updated = info.getState();
        this.userState = updated;

        boolean isUserLoggedIn = updated.isLoggedIn();
        if (previous.isLoggedIn()) {
            if (updated == UserLoginStatus.UNCERTAIN) {
                enterUncertainState();
                // Runs after enterUncertainState has dropped the account and started loading
                // device-id data.
                passportManager.setAccountExpired(false);
                return false;
            } else if (updated == UserLoginStatus.LOGGED_OUT) {
                logout();
                return false;
            }
        }

        if (previous != updated) {
            postStateChange(userState);
        }

        return isUserLoggedIn;
    }

    /**
     * The toast shows one step's share of the points, using integer division. For example, 30
     * points over 3 steps gives 10, while 10 points over 3 steps gives 3. No toast appears when
     * the share is 0.
     */
    private void showTaskReward(UserTaskInfo task) {
        if (task != null) {
            Logger.log(TAG, task.toString());
        }

        if (task != null) {
            int points = task.getPoints();
            if (task.getTotalStep() > 1) {
                points = points / task.getTotalStep();
            }

            if (points > 0) {
                PointsToast toast = new PointsToast(context, task.getTaskName(), points);
                toast.show();
            }
        }
    }

    /**
     * Acts only while a login is pending. It forces result.success to true, marks the passport
     * account expired when the status is not SUCCESS, and otherwise schedules the account-login
     * notification. Clearing the flag limits this to the first task-list result after a login.
     */
    private void handleLoginResult(FetchResult result) {
        if (loginPending) {
            loginPending = false;
            result.success = true;

            if (result.status != ResultCode.SUCCESS) {
                passportManager.setAccountExpired(true);
            } else {
                LoginListenerRegistry.getInstance(context).notifyLater(
                        LoginListenerRegistry.accountLoginKey);
            }
        }
    }

    /**
     * Uses the account uid only while the account reports logged in, and falls back to the device
     * id otherwise. Every DAO load, save and delete is keyed by this value.
     */
    final String getUserId() {
        String userId = null;
        if (passportAccount != null && passportAccount.isLoggedIn()) {
            userId = passportAccount.getUid();
        }

        if (userId == null) {
            userId = DeviceUtils.getDeviceId(context);
        }

        return userId;
    }

    private void logout() {
        // Must run before passportAccount is cleared, because getUserId reads it. Afterwards the
        // id would already be the device id.
        dataSyncer.deleteAsync(getUserId());

        passportAccount = null;
        initUserData(null);
        userState = UserLoginStatus.LOGGED_OUT;

        postStateChange(userState);

        AppConfig appConfig = AppConfig.getInstance(context);
        // Resets the stored last fetch time to 0.
        appConfig.setLastUserFetchTime(0);
    }

    /**
     * Same clearing as logout, but the state becomes UNCERTAIN with no event posted. Cached data
     * is then reloaded under the device id, which getUserId would also return now that the account
     * is null.
     */
    private void enterUncertainState() {
        dataSyncer.deleteAsync(getUserId());

        passportAccount = null;
        initUserData(null);
        userState = UserLoginStatus.UNCERTAIN;
        dataSyncer.loadAsync(DeviceUtils.getDeviceId(context), taskList, extInfo, signInList);
    }

    /**
     * Callers' null checks cover both a missing task and an unsupported country.
     */
    public UserTaskInfo getTask(int taskId) {
        if (isSupportedCountry()) {
            return taskList.getTaskById(taskId);
        } else {
            return null;
        }
    }

    /**
     * 为定向任务挑选最多3个应用：优先未安装的，不足时用已安装的补足；
     * 已有同一列表的任务且匹配满3个时沿用旧任务
     */
    public List<AppInfoOv> getAppsForTask(String deepUrl, String deepName, String channelCode,
                                          List<AppInfoOv> source) {
        // Both a name and a channel code are required, and only a logged-in user with a source
        // list gets a task.
        if (TextUtils.isEmpty(deepName) || TextUtils.isEmpty(channelCode)) {
            return null;
        }
        if (source == null || !isLoggedIn()) {
            return null;
        }

        List<AppInfoOv> oldestApps = new ArrayList<AppInfoOv>();
        UserTaskInfo curTask = getTask(13);
        // An existing type 13 task is reused only when its list id equals channelCode.hashCode().
        // Every source app whose cache key is in its app map is collected, in source order and
        // without a cap. With fewer than 3 matches the collection is discarded and a new task is
        // built.
        if (curTask != null && curTask.getListId() == channelCode.hashCode()) {
            Map<String, TaskAppInfo> tasks = curTask.getApps();
            if (tasks != null) {
                for (AppInfoOv app : source) {
                    if (tasks.get(app.getCacheKey()) != null) {
                        oldestApps.add(app);
                    }
                }
            }
            if (oldestApps.size() >= 3) {
                return oldestApps;
            } else {
                oldestApps.clear();
            }
        }

        // The new task replaces any earlier one once it is added. It uses deepUrl as its id and
        // the same visible value 2 that resetTask sets.
        UserTaskInfo newestTask = new UserTaskInfo(taskList.getName());
        newestTask.setState(userState);
        newestTask.setId(deepUrl);
        newestTask.setType(13);
        newestTask.setTaskName(deepName);
        newestTask.setStatus(TaskStatus.INCOMPLETED);
        newestTask.setVisible(2);
        newestTask.setListId(channelCode.hashCode());

        List<AppInfoOv> installedApps = new ArrayList<AppInfoOv>();
        AppInstallManager manager = AppInstallManager.getInstance(context);
        // Uninstalled apps fill the task first, up to 3, and installed ones are set aside for
        // padding. For example, source [A installed, B, C installed, D] gives B and D here and
        // then A below, returning [B, D, A].
        for (AppInfoOv app : source) {
            if (manager.getAppInstall(app.getCacheKey()) != null) {
                installedApps.add(app);
                continue;
            }
            TaskAppInfo task = new TaskAppInfo();
            task.packageId = app.getPackageId();
            task.packageName = app.getPackageName();
            task.versionCode = app.getVersionCode();
            newestTask.addApp(task);
            oldestApps.add(app);
            if (oldestApps.size() >= 3) {
                break;
            }
        }

        // When every source app is installed, the result is null and nothing is saved, even though
        // installed apps could have filled the task.
        if (oldestApps.size() == 0) {
            return null;
        }

        if (oldestApps.size() < 3 && installedApps.size() > 0) {
            for (AppInfoOv app : installedApps) {
                TaskAppInfo task = new TaskAppInfo();
                task.packageId = app.getPackageId();
                task.packageName = app.getPackageName();
                task.versionCode = app.getVersionCode();
                newestTask.addApp(task);
                oldestApps.add(app);
                if (oldestApps.size() >= 3) {
                    break;
                }
            }
        }

        // The task is added and the list is saved before returning, so a later call with the same
        // channel code can reuse it.
        taskList.addTask(newestTask);
        dataSyncer.saveAsync(getUserId(), null, taskList, null, null);

        return oldestApps;
    }

    /**
     * Requires non-null result data. The concrete data type selects the branch, and each branch
     * posts its event whatever the status, while the merge and save happen only on SUCCESS.
     */
    public void dispatchResult(FetchResult result) {
        if (result == null) {
            return;
        }

        Object data = result.data;
        ResultCode status = result.status;

        if (data == null) {
            return;
        }

        // The do-while(false) lets break skip the second check. On failure the result's data is
        // nulled and its status rewritten, but the local data still holds the object, so the type
        // branch below still posts the event and skips only the success work.
        do {
            // 校验账号与登录状态
            if (data instanceof BaseInfo && status == ResultCode.SUCCESS) {
                BaseInfo info = (BaseInfo) data;
                if (!isSameAccount(info)) {
                    result.data = null;
                    result.status = ResultCode.ERROR_BDUSS;
                    status = result.status;
                    break;
                }
                if (!updateUserState(info)) {
                    result.data = null;
                    result.status = ResultCode.ERROR_LOGIN;
                    status = result.status;
                    break;
                }
            }
        } while (false);

        if (data instanceof UserPointInfo) {
            if (status == ResultCode.SUCCESS) {
                UserPointInfo pointInfo = (UserPointInfo) data;
                // Point info lives inside the task list, so the save below passes the task list.
                taskList.setPointInfo(pointInfo);
                notifyTaskCompleted();

                dataSyncer.saveAsync(getUserId(), userState, taskList, null, null);
                notifyVip(pointInfo.getVip());
            }
            postPointEvent(result);
        } else if (data instanceof UserTaskList) {
            if (status == ResultCode.SUCCESS) {
                // The local variable shadows the field. The save further down uses this fetched
                // list, which by then is also the held list.
                UserTaskList taskList = (UserTaskList) data;
                UserTaskList temp = this.taskList;
                this.taskList = taskList;

                mergeTaskList(this.taskList, temp);
                notifyLoginChange();
                notifyTaskCompleted();
                notifyVip(getPointInfo().getVip());
                // Runs after the merge so that its changes to task 2 are part of the list saved
                // next.
                handle91MMUpgrade();

                dataSyncer.saveAsync(getUserId(), userState, taskList, null, null);
            }
            handleLoginResult(result);
            postTaskListEvent(result);
        } else if (data instanceof UserTaskInfo) {
            if (status == ResultCode.SUCCESS) {
                UserTaskInfo task = (UserTaskInfo) data;
                // Only a task with an id is stored. The value addTask returns is passed to
                // mergeTaskInfo as the update for the new task, and the points are then refetched.
                if (task.getId() != null && this.taskList.getTasksByName() != null) {
                    UserTaskInfo temp = this.taskList.addTask(task);
                    mergeTaskInfo(task, temp);
                    showTaskReward(task);

                    refreshPointInfo();
                }

                dataSyncer.saveAsync(getUserId(), userState, this.taskList, null, null);
            }
            postTaskEvent(result);
        } else if (data instanceof UserExtInfo) {
            if (status == ResultCode.SUCCESS) {
                extInfo = (UserExtInfo) data;
                dataSyncer.saveAsync(getUserId(), userState, null, extInfo, null);
            }
            postExtEvent(result);
        } else if (data instanceof UserSignInInfo) {
            if (status == ResultCode.SUCCESS) {
                // A successful sign-in refetches the task list and the sign-in list instead of
                // using the returned info.
                refreshTaskList();
                refreshSignInList();
            }
            postSignInEvent(result);
        } else if (data instanceof UserSignInList) {
            if (status == ResultCode.SUCCESS) {
                UserSignInList signList = (UserSignInList) data;
                // A list without sign-in infos keeps the old list in place, but the event is still
                // posted.
                if (signList.getSignInInfos() != null) {
                    signInList = signList;
                    dataSyncer.saveAsync(getUserId(), userState, null, null, signInList);
                }
            }
            postSignInListEvent(result);
        }
    }

    public void addListener(UserTaskListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                // A listener that is already registered is ignored. The leak check looks at the
                // list before the new entry is added.
                if (!listeners.contains(listener)) {
                    warnIfLeakedListeners(listeners);
                    listeners.add(listener);
                }
            }
        }
    }

    /**
     * Null info never reaches the service; an ERROR_PARAMS result is posted to listeners instead.
     */
    public void commitExtInfo(UserExtInfo info) {
        if (info != null) {
            startSyncService(1, info);
        } else {
            postExtEvent(new FetchResult(RequestType.COMMIT, ResultCode.ERROR_PARAMS, null));
        }
    }

    /**
     * Only tasks already in the held list, found by id, are committed. Any other case posts
     * ERROR_PARAMS.
     */
    public void commitTask(UserTaskInfo task) {
        if (task != null && !TextUtils.isEmpty(task.getId())) {
            String taskId = task.getId();
            UserTaskInfo current = taskList.getTaskByName(taskId);

            if (current != null) {
                startSyncService(1, task);
            } else {
                postExtEvent(new FetchResult(RequestType.COMMIT, ResultCode.ERROR_PARAMS, null));
            }
        } else {
            postExtEvent(new FetchResult(RequestType.COMMIT, ResultCode.ERROR_PARAMS, null));
        }

    }

    /**
     * Each post captures its argument and runs on the main looper, so listeners are always called
     * on the main thread in posting order.
     */
    public void postStateChange(final UserLoginStatus userState) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (UserTaskListener l : listeners) {
                        l.onInfoChanged(userState);
                    }
                }
            }

        });
    }

    /**
     * A forced refresh, or an UNKNOWN state, fetches all three data sets. Otherwise only the task
     * list is fetched, and only when isIntervalPassed accepts the last fetch time against a
     * window of 3,600,000 ms (one hour).
     */
    public void refresh(boolean compulsive) {
        AppConfig config = AppConfig.getInstance(context);
        long lastFetch = config.getLastUserFetchTime();
        long now = System.currentTimeMillis();

        if (compulsive || userState == UserLoginStatus.UNKNOWN) {
            refreshTaskList();
            refreshExtInfo();
            refreshSignInList();

            // The forced path records the fetch time too, which starts a new one-hour window for
            // the unforced path.
            config.setLastUserFetchTime(now);
        } else {
            if (DeviceUtils.isIntervalPassed(lastFetch, now, 3600 * 1000L)) {
                refreshTaskList();
                config.setLastUserFetchTime(now);
            }
        }
    }

    /**
     * Only 2 and 5 notify, and each at most once, because a preference key marks that it was
     * shown. Any other value clears both keys. For example: 5 notifies and stores the key, a
     * second 5 does nothing, 4 clears the keys, and a later 5 notifies again.
     */
    public void notifyVip(int days) {
        if (days == 5 || days == 2) {
            String key = "key_vip_fifth_days";
            if (days == 2) {
                key = "key_vip_second_days";
            }
            if (!PrefUtils.hasValue(context, key)) {
                // The title string is formatted with the day count. The page URL carries the
                // current country code.
                String title = context.getResources().getString(R.string.txt_notify_title, days);
                String content = context.getResources().getString(R.string.txt_notify_msg);
                Intent intent = new Intent(context, ScoreWebViewActivity.class);
                Bundle bundle = new Bundle();
                String url = com.baidu.androidstore.utils.AppConfig.androidAppUrl
                        + "/Point/goToVip?_branch=" + LocaleManager.getCountryCode(context);
                bundle.putString("web_url", url);
                bundle.putString("title", title);
                intent.putExtras(bundle);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                // Uses a fixed notification id, so a later notice replaces an earlier one still on
                // screen.
                NotificationHelper.showBasicPushNotification(context, 619989, title, content, null,
                        null, pendingIntent, null);
                PrefUtils.putLong(context, key, days);
            }
        } else {
            PrefUtils.clearValue(context, "key_vip_fifth_days");
            PrefUtils.clearValue(context, "key_vip_second_days");
        }
    }

    public void postPointEvent(final FetchResult result) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (UserTaskListener l : listeners) {
                        l.onPointInfoFetched(result);
                    }
                }
            }

        });
    }

    public void removeListener(UserTaskListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Marks the task unfinished with visible value 2, stores it in the held list and saves the
     * list. The caller must pass a non-null task.
     */
    public void resetTask(UserTaskInfo task) {
        task.setStatus(TaskStatus.INCOMPLETED);
        task.setVisible(2);

        taskList.addTask(task);
        dataSyncer.saveAsync(getUserId(), null, taskList, null, null);
    }

    public void postTaskListEvent(final FetchResult result) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (UserTaskListener l : listeners) {
                        l.remove(result);
                    }
                }
            }

        });
    }

    /**
     * Loads cached data through loadUser, then reads the login status from the DAO and posts it.
     * The skip flag is set first so the next onLoaded is consumed.
     */
    public void startSession() {
        skipNextSync = true;

        dataSyncer.loadUser(getUserId(), taskList, extInfo, signInList);
        this.userState = dataSyncer.getLoginStatus();

        postStateChange(userState);
    }

    public void postTaskEvent(final FetchResult result) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (UserTaskListener l : listeners) {
                        l.canShow(result);
                    }
                }
            }

        });
    }

    public AccountInfo getPassportAccount() {
        return passportAccount;
    }

    public void postExtEvent(final FetchResult result) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (UserTaskListener l : listeners) {
                        l.onTaskRewarded(result);
                    }
                }
            }

        });
    }

    public String getPassportUid() {
        return (passportAccount != null) ? passportAccount.getBduss() : null;
    }

    public void postSignInEvent(final FetchResult result) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (UserTaskListener l : listeners) {
                        l.onTaskSkipped(result);
                    }
                }
            }

        });
    }

    public UserPointInfo getPointInfo() {
        return taskList.getPointInfo();
    }

    public void postSignInListEvent(final FetchResult result) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (UserTaskListener l : listeners) {
                        l.onTaskCompleted(result);
                    }
                }
            }

        });
    }

    /**
     * For each listed, visible, unfinished task, adds its remaining points and counts it. Hidden
     * tasks are still listed when completed and their visible value is not 2. Remaining points
     * divide before multiplying: 30 points, 3 steps, step 1 done gives 30/3*2 = 20. A total step
     * below 1 adds nothing but still counts the task.
     */
    public TaskListPage getTaskSummary() {
        int totalPoints = 0, countBase = 0;
        List<UserTaskInfo> tasks = new ArrayList<UserTaskInfo>();
        if (taskList.getTasksByName() != null && taskList.getTasksByName().size() > 0) {
            UserTaskHandler handler = UserTaskHandler.getInstance(context);
            for (UserTaskInfo task : taskList.getTasksByName().values()) {
                if (!UserTaskHandler.isUnlisted(task)) {
                    if (task.isVisible()) {
                        if (task.getStatus() != TaskStatus.COMPLETED) {
                            if (task.getTotalStep() == 1) {
                                totalPoints += task.getPoints();
                            } else if (task.getTotalStep() > 1) {
                                totalPoints += task.getPoints() / task.getTotalStep()
                                        * (task.getTotalStep() - task.getCurStep());
                            } else {
                                Log.e(TAG, "total step should not be " + task.getTotalStep());
                            }
                            countBase++;
                        }
                        tasks.add(task);
                    } else if (task.getStatus() == TaskStatus.COMPLETED && task.getVisible() != 2) {
                        tasks.add(task);
                    }
                }
            }
        }

        TaskListPage taskPage = new TaskListPage();
        taskPage.totalCount = countBase;
        taskPage.pageIndex = tasks.size();
        taskPage.pageSize = totalPoints;
        taskPage.pageCount = getPointInfo().getEarnedPoint();
        taskPage.tasks = tasks;
        return taskPage;
    }

    public UserExtInfo getExtInfo() {
        return extInfo;
    }

    public UserSignInList getSignInList() {
        return signInList;
    }

    /**
     * Unless skipped, takes the loaded login status, posts it, zeroes the last fetch time and
     * refetches all three data sets.
     */
    @Override
    public void onLoaded() {
        if (!skipNextSync) {
            this.userState = dataSyncer.getLoginStatus();
            postStateChange(userState);

            AppConfig config = AppConfig.getInstance(context);
            config.setLastUserFetchTime(0);

            refreshTaskList();
            refreshExtInfo();
            refreshSignInList();
        } else {
            skipNextSync = false;
        }
    }

    public UserLoginStatus getUserState() {
        // A null state is reported as UNKNOWN.
        return (userState == null) ? UserLoginStatus.UNKNOWN : userState;
    }

    @Override
    public void onChanged() {

    }

    public boolean isLoggedIn() {
        return (userState != null) ? userState.isLoggedIn() : false;
    }

    public boolean isVisitor() {
        return userState != null && userState == UserLoginStatus.VISITOR;
    }

    /**
     * Returns true only when the state is LOGGED_ON and the passport is also logged in. A
     * LOGGED_ON state without a passport login reloads data for the current account. In any other
     * state with a passport login and no pending login, the expired flag is cleared.
     */
    public boolean checkLoginState() {
        boolean isVisitor = false;
        if (userState == UserLoginStatus.LOGGED_ON) {
            if (passportManager.isLoggedIn()) {
                isVisitor = true;
            } else {
                reloadUserData(false);
            }
        } else {
            if (passportManager.isLoggedIn() && !loginPending) {
                passportManager.setAccountExpired(false);
            }
        }

        return isVisitor;
    }

    public void refreshPointInfo() {
        // Each refresh sends an empty holder named by the passport bduss, or null when there is no
        // account, with action 0.
        UserPointInfo pointInfo = new UserPointInfo(getPassportUid());
        startSyncService(0, pointInfo);
    }

    public void refreshTaskList() {
        UserTaskList taskList = new UserTaskList(getPassportUid());
        startSyncService(0, taskList);
    }

    public void refreshExtInfo() {
        UserExtInfo extInfo = new UserExtInfo(getPassportUid());
        startSyncService(0, extInfo);
    }

    public void refreshSignInList() {
        UserSignInList signList = new UserSignInList(getPassportUid());
        startSyncService(0, signList);
    }

    public void commitSignIn() {
        // Commits a sign-in with action 1. A successful result triggers the two refetches in
        // dispatchResult.
        UserSignInInfo signInfo = new UserSignInInfo(getPassportUid());
        startSyncService(1, signInfo);
    }

    /**
     * Linear match of the current country code against SPECIAL_COUNTRIES. A null code matches
     * nothing.
     */
    public boolean isSpecialCountry() {
        boolean isSupported = false;
        String countryCode = LocaleManager.getCountryCode(context);
        for (String code : SPECIAL_COUNTRIES) {
            if (code.equals(countryCode)) {
                isSupported = true;
                break;
            }
        }

        return isSupported;
    }

    public boolean isSupportedCountry() {
        boolean isSupported = false;
        String countryCode = LocaleManager.getCountryCode(context);
        for (String code : SUPPORTED_COUNTRIES) {
            if (code.equals(countryCode)) {
                isSupported = true;
                break;
            }
        }

        if (!isSupported) {
            // Logged on every call that fails the check, including each getTask call.
            Logger.log(TAG, "is not support current country: " + countryCode);
        }

        return isSupported;
    }

    public boolean isVip() {
        // Reads from the task list's point info, which initUserData replaces with an empty holder
        // on reload or logout.
        return taskList.getPointInfo().isVip();
    }

    public int getPoints() {
        return taskList.getPointInfo().getEarnedPoint();
    }
}
