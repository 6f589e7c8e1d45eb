/*
 * Looks up user tasks from UserManager by numeric type and, at stage 1, commits them and returns
 * the task id so callers know a commit happened. Each public text method picks a fixed type, and
 * they all funnel into handleTask. Some also require the package to appear in the task's app map
 * and stamp a caller tag on the task first. A static table of listed type numbers backs isUnlisted
 * and isUnlistedId. The instance is a lazily created singleton holding the application context.
 */
package com.baidu.androidstore.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.user.model.TaskAppInfo;
import com.baidu.androidstore.user.model.TaskStatus;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.util.Map;

public class UserTaskHandler {

    private Context context;
    private final String tag = "UserTaskHandler";
    private final boolean enabled = false;

    private UserManager taskManager;

    private static UserTaskHandler instance;

    private UserTaskHandler(Context context) {
        this.context = context;
        taskManager = UserManager.getInstance();
    }

    /**
     * Synchronized so concurrent first calls create one instance. The application context is
     * stored so no activity is retained, and later calls ignore their context argument.
     */
    public static synchronized UserTaskHandler getInstance(Context context) {
        if (instance == null) {
            instance = new UserTaskHandler(context.getApplicationContext());
        }
        return instance;
    }

    public String getStage1Text(int stage) {
        return getTextForTask(1, stage);
    }

    /**
     * Returns null when UserManager has no task of this type.
     */
    public String getTextForTask(int type, int stage) {
        UserTaskInfo task = taskManager.getTask(type);
        return task != null ? handleTask(task, stage) : null;
    }

    /**
     * Tags the type 8 task with the caller's tag before handling it; the tag stays on that task
     * object afterward.
     */
    public String getRingtoneText(int stage, String tag) {
        UserTaskInfo task = taskManager.getTask(8);
        if (task != null) {
            task.setTag(tag);
            return handleTask(task, stage);
        }
        return null;
    }

    /**
     * Handles the type 11 task only when pkg is a key in its app map; otherwise it returns null
     * without setting the tag.
     */
    public String getInstallRecommendText(int stage, String pkg, String tag) {
        UserTaskInfo task = taskManager.getTask(11);
        if (task != null) {
            Map<String, TaskAppInfo> map = task.getApps();
            if (map != null && map.get(pkg) != null) {
                task.setTag(tag);
                return handleTask(task, stage);
            }
        }
        return null;
    }

    /**
     * Records the tag with ActionDataManager only when hasCondition finds pkg in the type 11
     * task's app map.
     */
    public void reportInstallRecommend(String pkg, String tag) {
        if (hasCondition(pkg)) {
            ActionDataManager.setString(context, 68131225, tag);
        }
    }

    public String getStage2Text(int stage) {
        return getTextForTask(2, stage);
    }

    public String getInstallAdsText(int stage, String pkg, String tag) {
        UserTaskInfo task = taskManager.getTask(13);
        if (task != null) {
            Map<String, TaskAppInfo> map = task.getApps();
            if (map != null && map.get(pkg) != null) {
                task.setTag(tag);
                return handleTask(task, stage);
            }
        }
        return null;
    }

    /**
     * Makes the same check as getInstallAdsText but does not touch the task's tag; a missing task
     * records nothing.
     */
    public void reportInstallAds(String pkg, String tag) {
        UserTaskInfo task = taskManager.getTask(13);
        Map<String, TaskAppInfo> map = task != null ? task.getApps() : null;
        if (map != null && map.get(pkg) != null) {
            ActionDataManager.setString(context, 68131226, tag);
        }
    }

    public String getShareText(int stage) {
        return getTextForTask(5, stage);
    }

    public String getQrcodeText(int stage) {
        return getTextForTask(6, stage);
    }

    public String getAllDoneText(int stage) {
        return getTextForTask(7, stage);
    }

    public String getSignInText(int stage) {
        return getTextForTask(3, stage);
    }

    public String getShareAppText(int stage) {
        return getTextForTask(10, stage);
    }

    public String getCleanText(int stage) {
        return getTextForTask(9, stage);
    }

    /**
     * Filled by the static block further down, which runs after this initializer because static
     * initializers execute in textual order.
     */
    private static SparseArray<String> taskNames = new SparseArray<String>();

    private boolean hasCondition(String pkg) {
        UserTaskInfo task = taskManager.getTask(11);
        if (task != null) {
            Map<String, TaskAppInfo> map = task.getApps();
            if (map != null && map.get(pkg) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the task id only when stage is 1 and a commit was issued; every other case returns
     * null. The task needs a non-empty id, a status other than UNKNOWN or COMPLETED, and curStep
     * no greater than totalStep, so step 3 of 3 is still handled while step 4 of 3 is not.
     */
    private String handleTask(UserTaskInfo task, int stage) {
        if (task == null || TextUtils.isEmpty(task.getId())) {
            return null;
        }
        String result = null;
        TaskStatus status = task.getStatus();
        if (status != TaskStatus.UNKNOWN && status != TaskStatus.COMPLETED
                && task.getCurStep() <= task.getTotalStep()) {
            switch (stage) {
                case 1:
                    boolean commited = false;
                    // Type 3 goes through commitSignIn instead of commitTask.
                    if (task.getType() == 3) {
                        taskManager.commitSignIn();
                        commited = true;
                    } else if (task.getType() == 2) {
                        // only committed when the task tag matches the device's value
                        Logger.debug(tag, "task to commit");
                        // The device value is the app version name; on a mismatch commited stays
                        // false and null is returned.
                        String deviceTag = DeviceUtils.getVersionName(context);
                        if (TextUtils.equals(task.getTag(), deviceTag)) {
                            commited = true;
                            taskManager.commitTask(task);
                        }
                    } else {
                        Logger.debug(tag, "task to commit");
                        commited = true;
                        taskManager.commitTask(task);
                    }
                    if (commited) {
                        result = task.getId();
                    }
                    break;
                default:
                    break;
            }

        }
        return result;
    }

    static {
        taskNames.append(1, "account-regis");
        taskNames.append(2, "upgrade_mm");
        taskNames.append(3, "sign_in");
        taskNames.append(5, "share_mm");
        taskNames.append(6, "use_qrcode");
        taskNames.append(7, "all_task_done");
        taskNames.append(8, "ringtone");
        taskNames.append(9, "clean");
        taskNames.append(10, "share_app");
        taskNames.append(11, "install_recommend_app");
        taskNames.append(12, "recommend_install_mm");
        taskNames.append(13, "install_ads_app");
        taskNames.append(17, "lucky_scratcher_poins");
    }

    /**
     * A null task counts as unlisted; otherwise the result depends only on whether its type has an
     * entry in taskNames.
     */
    public static boolean isUnlisted(UserTaskInfo task) {
        if (task != null) {
            int type = task.getType();
            if (taskNames.get(type) != null) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUnlistedId(int type) {
        return taskNames.get(type) == null;
    }
}
