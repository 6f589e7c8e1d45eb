/*
 * Runs an upgrade check as a chain of HTTP tasks and reports one outcome to an UpgradeListener.
 * startUpgradeInfoQuery must be called first, because it stores the package name and channel that
 * the later queries reuse. When the upgrade-info result needs an update, the patch query starts. A
 * successful patch query starts the ext and force queries together, and whichever of those two
 * finishes second hands patchInfo to the listener. Each task is identified by its hashCode, and
 * onSuccess and onFailed route each result by comparing against the stored ids.
 */
package com.baidu.androidstore.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.ForceUpdateConfigTask;
import com.baidu.androidstore.request.UpdateDescTask;
import com.baidu.androidstore.request.UpgradeFileVerifyTask;
import com.baidu.androidstore.request.UpgradeInfoTask;
import com.baidu.androidstore.utils.ChannelUtil;

public class UpgradeController implements TaskCallback {

    private Context context;
    /**
     * Only two values are tested: 1 marks the upgrade-info query as manual, and 0 makes
     * needsUpdate also require the server info to differ from the stored current info.
     */
    private int checkType;
    private UpgradeListener listener;
    /**
     * Bound to the main looper and handed to every task this class starts.
     */
    private Handler handler;

    private UpgradeInfoTask upgradeInfoTask;
    /**
     * Each task id field holds its task's hashCode and stays 0 until that task is created;
     * callbacks are routed by comparing against these ids.
     */
    private int upgradeInfoTaskId;

    private UpgradeFileVerifyTask patchInfoTask;
    private int patchInfoTaskId;

    private UpdateDescTask extInfoTask;
    private int extInfoTaskId;

    private ForceUpdateConfigTask forceInfoTask;
    private int forceInfoTaskId;

    private UpgradeInfo upgradeInfo;
    /**
     * Set when the patch task succeeds; the ext and force handlers attach their data to it and
     * pass it on, or report failure when it is null.
     */
    private UpgradeFileInfo patchInfo;
    private UpgradeExtInfo extInfo;
    private SparseArray<UpgradeForceInfo> forceInfos;

    /**
     * Set when the ext or force task ends, on success or failure alike; shouldNotifyListener waits
     * until both are true.
     */
    private boolean extInfoDone;
    private boolean forceInfoDone;

    private String packageName;
    /**
     * Stored for the patch query only; the upgrade-info query takes its channel from ChannelUtil
     * instead.
     */
    private String channel;

    public UpgradeController(Context context, int checkType, UpgradeListener listener) {
        this.context = context;
        this.checkType = checkType;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * @param upgradeInfo program info
     */
    private void startPatchInfoQuery(UpgradeInfo upgradeInfo) {
        patchInfoTask = new UpgradeFileVerifyTask(context, upgradeInfo, channel);
        patchInfoTaskId = patchInfoTask.hashCode();
        patchInfoTask.setTaskId(patchInfoTaskId);
        patchInfoTask.setHandler(handler);
        patchInfoTask.setTaskListener(this);
        HttpTaskManager.getInstance().execute(patchInfoTask);
    }

    // the ext and force info tasks notify only once both of them have finished
    private boolean shouldNotifyListener(int taskId) {
        // Any other task id passes. Example: ext ends while force is pending, so extInfoDone is
        // true, forceInfoDone is false and this returns false; when force then ends, both flags
        // are true and it returns true.
        boolean should = true;
        if ((taskId == extInfoTaskId || taskId == forceInfoTaskId) && (!extInfoDone || !forceInfoDone)) {
            should = false;
        }
        return should;
    }

    /**
     * @param upgradeInfo program info
     */
    private void startExtInfoQuery(UpgradeFileInfo upgradeInfo) {
        extInfoTask = new UpdateDescTask(context);
        extInfoTask.setOldVersion(packageName);
        extInfoTask.setNewVersion(upgradeInfo.version);
        extInfoTaskId = extInfoTask.hashCode();
        extInfoTask.setTaskId(extInfoTaskId);
        extInfoTask.setHandler(handler);
        extInfoTask.setListener(this);
        HttpTaskManager.getInstance().execute(extInfoTask);
    }

    /**
     * False for null info or needUpdate NONE. Otherwise, with checkType 0 the info is compared
     * through UpgradeInfo.equals (url, needUpdate, version, md5, signature, size) with
     * UpgradeManager's current info, so an identical answer gives false and a null current info
     * gives true; any other checkType gives true.
     */
    private boolean needsUpdate(UpgradeInfo upgradeInfo) {
        boolean result = false;
        if (upgradeInfo != null) {
            UpgradeFileInfo currFileInfo =
                    UpgradeManager.getInstance(context).getCurrentInfo();
            result = upgradeInfo.needUpdate != UpgradeInfo.UPDATE_TYPE_NONE
                    && (checkType != 0
                    || !upgradeInfo.equals(currFileInfo));
        }
        return result;
    }

    /**
     * Cancels the upgrade, verify, ext and force tasks if they were started.
     */
    public void cancelTasks() {
        if (upgradeInfoTask != null) {
            upgradeInfoTask.cancel();
        }
        if (patchInfoTask != null) {
            patchInfoTask.cancel();
        }
        if (extInfoTask != null) {
            extInfoTask.cancel();
        }
        if (forceInfoTask != null) {
            forceInfoTask.cancel();
        }
    }

    /**
     * @param upgradeInfo program info
     */
    public void startForceInfoQuery(UpgradeFileInfo upgradeInfo) {
        forceInfoTask = new ForceUpdateConfigTask(context);
        forceInfoTask.setOldVersion(packageName);
        forceInfoTask.setNewVersion(upgradeInfo.version);
        forceInfoTaskId = forceInfoTask.hashCode();
        forceInfoTask.setTaskId(forceInfoTaskId);
        forceInfoTask.setHandler(handler);
        forceInfoTask.setListener(this);
        HttpTaskManager.getInstance().execute(forceInfoTask);
    }

    /**
     * Start to request upgrade info.
     *
     * @param packageName app package name
     * @param sigatureMd5 signature md5 value
     * @param channel     app channel
     */
    public void startUpgradeInfoQuery(String packageName, String sigatureMd5,
                                      String channel) {
        // startExtInfoQuery and startForceInfoQuery pass this packageName as the old version, and
        // startPatchInfoQuery uses channel, so both are null if those run before this.
        this.packageName = packageName;
        this.channel = channel;
        upgradeInfoTask = new UpgradeInfoTask(context);
        upgradeInfoTask.setGuid(AppConfig.getInstance(context).getUuid());
        upgradeInfoTask.setProgramVersion(packageName);
        upgradeInfoTask.setSignMd5(sigatureMd5);
        upgradeInfoTask.setManual(checkType == 1);
        upgradeInfoTask.setChannel(ChannelUtil.getChannel(context));
        upgradeInfoTaskId = upgradeInfoTask.hashCode();
        upgradeInfoTask.setTaskId(upgradeInfoTaskId);
        upgradeInfoTask.setHandler(handler);
        upgradeInfoTask.setListener(this);
        HttpTaskManager.getInstance().execute(upgradeInfoTask);
    }

    @Override
    public void onFailed(int taskId, int status) {
        if (taskId == extInfoTaskId) {
            extInfoDone = true;
            if (patchInfo != null) {//if patch task has returned successfully
                if (listener != null && shouldNotifyListener(taskId)) {
                    listener.onUpgradeAvailable(true, patchInfo);
                }
            } else {
                if (listener != null && shouldNotifyListener(taskId)) {
                    listener.onCheckFailed();
                }
            }
        } else if (taskId == forceInfoTaskId) {
            forceInfoDone = true;
            if (patchInfo != null) {
                if (listener != null && shouldNotifyListener(taskId)) {
                    listener.onUpgradeAvailable(true, patchInfo);
                }
            } else {
                if (listener != null && shouldNotifyListener(taskId)) {
                    listener.onCheckFailed();
                }
            }
        } else {
            if (listener != null) {
                listener.onCheckFailed();
            }
        }
    }

    @Override
    public void onSuccess(int taskId) {
        if (taskId == upgradeInfoTaskId) {
            // A null result counts as a failed check.
            upgradeInfo = upgradeInfoTask.getUpdateInfo();
            if (upgradeInfo == null) {
                if (listener != null) {
                    listener.onCheckFailed();
                }
                return;
            }
            boolean hasNew = needsUpdate(upgradeInfo);
            if (hasNew) {
                startPatchInfoQuery(upgradeInfo);
            } else {
                // No update needed: the listener still receives a file info holding the four
                // copied fields, with hasApk false.
                UpgradeFileInfo oldFile = new UpgradeFileInfo();
                oldFile.copyFrom(upgradeInfo);
                if (listener != null) {
                    listener.onUpgradeAvailable(false, oldFile);
                }
            }
        } else if (taskId == patchInfoTaskId) {
            patchInfo = patchInfoTask.getUpgradePackage();
            if (patchInfo != null) {
                startExtInfoQuery(patchInfo);
                // Both start back to back and run independently; the listener is called only from
                // their callbacks.
                startForceInfoQuery(patchInfo);
            } else {
                if (listener != null) {
                    listener.onCheckFailed();
                }
            }
        } else if (taskId == extInfoTaskId) {
            // Whichever of the pair finishes second reports the outcome; a missing result of
            // either task is treated like its failure.
            extInfoDone = true;
            extInfo = extInfoTask.getExtInfo();
            if (patchInfo != null) {
                if (extInfo != null) {
                    patchInfo.extInfo = extInfo;
                }
                if (listener != null && shouldNotifyListener(taskId)) {
                    listener.onUpgradeAvailable(true, patchInfo);
                }
            } else {
                if (listener != null && shouldNotifyListener(taskId)) {
                    listener.onCheckFailed();
                }
            }
        } else if (taskId == forceInfoTaskId) {
            forceInfoDone = true;
            forceInfos = forceInfoTask.getForceInfos();
            if (patchInfo != null) {
                // A null result leaves any force data already on patchInfo in place, as the ext
                // branch does for extInfo.
                if (forceInfos != null) {
                    patchInfo.forceInfos = forceInfos;
                }
                if (listener != null && shouldNotifyListener(taskId)) {
                    listener.onUpgradeAvailable(true, patchInfo);
                }
            } else {
                if (listener != null && shouldNotifyListener(taskId)) {
                    listener.onCheckFailed();
                }
            }
        }
    }
}
