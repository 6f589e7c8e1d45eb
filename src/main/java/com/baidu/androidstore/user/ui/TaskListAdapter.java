/*
 * Backs the task list. Each row shows a task's icon, name, points, optional step progress, VIP
 * flag, and an action button whose look depends on status and type. Clicking the button reads the
 * task from the button's tag into currentTask and dispatches on the task type, opening an
 * activity, a dialog, a share sheet, or a handler request. The upgrade dialog, share controller
 * and invite dialog are kept in fields so dismissDialogs can close them, and share results come
 * back through onShareResult.
 */
package com.baidu.androidstore.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.clean.ui.fastclean.FastCleanActivity;
import com.baidu.androidstore.share.ShareCallback;
import com.baidu.androidstore.share.ShareController;
import com.baidu.androidstore.share.ShareInfoBuilder;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.tools.qrcode.QrcodeActivity;
import com.baidu.androidstore.ui.AppDownloadActivity;
import com.baidu.androidstore.ui.AppListActivity;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.updatedialog.UpgradeDialog;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.upgrade.UpgradeManager;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskHandler;
import com.baidu.androidstore.user.model.TaskStatus;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends BaseAdapter implements ShareCallback {

    private LayoutInflater inflater;
    /**
     * Owning screen, used as the context for launches and for finish() and startLogin().
     */
    TaskListActivity activity;
    private List<UserTaskInfo> tasks;
    /**
     * Localized points suffix, read once in the constructor and appended to each row's points
     * count.
     */
    private String pointsText;
    private ShareController shareHelper;
    private UpgradeDialog upgradeDialog;
    private TaskInviteShare promptDialog;


    /**
     * Set by the click listener before dispatch. openAppList and share read their texts from it.
     */
    UserTaskInfo currentTask;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the row's action button is handled; its tag holds the UserTaskInfo bound in
            // bindTask.
            if (v.getId() == R.id.btn_task_doit) {
                currentTask = (UserTaskInfo) v.getTag();
                if (currentTask != null) {
                    // Every branch except sign-in records a fixed statistics id through
                    // ActionDataManager before acting. Unlisted types do nothing.
                    switch (currentTask.getType()) {
                        case 4:
                            ActionDataManager.putInt(activity, 82331360);
                            openMainAndFinish();
                            break;
                        case 11:
                            ActionDataManager.putInt(activity, 82331363);
                            openAppList();
                            break;

                        case 9:
                            //9:clean
                            ActionDataManager.putInt(activity, 82331357);
                            openFastClean();
                            break;
                        case 2:
                            //2: app update
                            ActionDataManager.putInt(activity, 82331359);
                            openUpgradeDialog();
                            break;
                        case 5:
                            //5: share with friends
                            ActionDataManager.putInt(activity, 82331361);
                            share();
                            break;
                        case 10:
                            ActionDataManager.putInt(activity, 82331347);
                            openMain();
                            break;
                        case 6:
                            //6: QR code
                            ActionDataManager.putInt(activity, 82331310);
                            QrcodeActivity.start(activity);
                            break;
                        case 3:
                            //3: sign in
                        {
                            // Asks the task handler for the sign-in text with argument 1.
                            UserTaskHandler.getInstance(activity).getSignInText(1);
                            break;
                        }
                        case 1:
                            ActionDataManager.putInt(activity, 82331358);
                            claimReward();
                            break;

                        case 8:
                            //8, download
                            ActionDataManager.putInt(activity, 82331362);
                            openDownloads();
                            break;

                        case 12:
                            //12: InviteInstall
                            ActionDataManager.putInt(activity, 82331386);
                            showPrompt();
                            break;


                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Installs an upgrade package already downloaded if its file is still on disk. Otherwise it
     * shows an UpgradeDialog for the current upgrade info and keeps it so dismissDialogs can hide
     * it.
     */
    final void openUpgradeDialog() {
        UpgradeManager manager = UpgradeManager.getInstance(activity);
        AppDownloadTask newDownload = manager.getInstalledApp();
        if (newDownload != null && newDownload.isSaveFileExists()) {
            AppManagerUtils.installDownloadedApp(activity, newDownload, true);
        } else {
            UpgradeFileInfo info = manager.getCurrentInfo();
            upgradeDialog = new UpgradeDialog(activity, info, false);
            upgradeDialog.tryShow();
        }
    }

    /**
     * Opens an app list from the current task's list id, name and description, passing 3 through
     * unchanged.
     */
    final void openAppList() {
        if (currentTask != null) {
            String title = currentTask.getTaskName();
            String desc = currentTask.getDesc();
            int listId = currentTask.getListId();
            AppListActivity.startWithTitle(activity, listId, title, desc, 3);
        }
    }

    final void openFastClean() {
        FastCleanActivity.start(activity);
    }

    final void openMain() {
        MainActivity.startAtTab(activity, 0);

    }

    /**
     * The controller and its texts are built only on the first call. Later calls reuse them even
     * if currentTask has changed since.
     */
    final void share() {
        if (null == shareHelper) {
            shareHelper = new ShareController(activity, 1);
            String twitterText = null;
            String facebookText = null;

            // Each text falls back to a fixed string when the task has no description of that
            // kind: the Twitter text uses the plain description, the Facebook text the Facebook
            // description.
            if (currentTask != null && !TextUtils.isEmpty(currentTask.getDesc())) {
                twitterText = currentTask.getDesc();
            } else {
                twitterText = "Download mobomarket to win a Samsung Note 4";
            }

            if (currentTask != null && !TextUtils.isEmpty(currentTask.getFbDesc())) {
                facebookText = currentTask.getFbDesc();
            } else {
                facebookText = "Download mobomarket to win a Samsung Note 4";
            }

            ShareInfoValues shareInfo = new ShareInfoBuilder()
                    .setFacebookShare(currentTask.getShareStyle(), facebookText, currentTask.getLinkImg(), currentTask.getLinkTitle(), currentTask.getLinkDesc(), currentTask.getLinkUrl(), false)
                    .setTwitterShare(twitterText, currentTask.getLinkUrl(), false).build();
            // Registering this adapter routes share results to onShareResult.
            shareHelper.setCallback(this);
            shareHelper.setShareInfo(shareInfo);
        }
        shareHelper.show();
    }

    /**
     * With finished downloads, opens the download screen preselecting the first sorted finished
     * task. With none, goes to the main screen's first tab and closes this screen.
     */
    final void openDownloads() {
        boolean hasFinishedTask = AppDownloadManager.getInstance(activity).hasFinishedTask();
        if (hasFinishedTask) {
            List<AppDownloadTask> taskList = AppDownloadManager.getInstance(activity).getSortedFinishedTasks();
            Intent intent = new Intent(activity, AppDownloadActivity.class);
            intent.putExtra("app_list_type", 0);
            // Guards get(0) in case the sorted list is empty.
            if (taskList.size() > 0) {
                intent.putExtra("selected_app_key", taskList.get(0).getAppId());
            }
            IntentLauncher.startIntent(activity, intent);
        } else {
            MainActivity.startAtTab(activity, 0);
            if (activity instanceof Activity) {
                activity.finish();
            }
        }
    }

    /**
     * Creates the invite dialog on first use and reuses it, so repeated clicks request share info
     * on the same dialog.
     */
    protected void showPrompt() {
        if (promptDialog == null && activity instanceof Activity) {
            promptDialog = new TaskInviteShare(activity);
        }
        if (promptDialog != null) {
            promptDialog.requestShareInfo();
        }
    }

    public TaskListAdapter(TaskListActivity activity) {
        this.activity = activity;
        this.tasks = new ArrayList<>();
        this.inflater = LayoutInflater.from(activity);
        Resources resources = activity.getResources();
        this.pointsText = resources.getString(R.string.points_txt);
    }

    /**
     * Replaces the backing list, which must not be null because getCount calls size() on it.
     */
    public void setTasks(List<UserTaskInfo> tasks) {
        this.tasks = tasks;
    }

    @Override
    public void onShareResult(boolean result, int actionType, String extra) {
        Logger.log("ShareResultListener", "TaskItemAdapter : onShareResult result = " + result + " shareType = " + actionType);
        // Only a successful share asks the handler for the share text with argument 1; a failure
        // is just logged.
        if (result) {
            UserTaskHandler.getInstance(activity).getShareText(1);
        }
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so an id follows the slot, not the task.
        return position;
    }

    /**
     * A logged-on user triggers the stage-1 text request with argument 1. Any other or unknown
     * state sends the user to login through the activity.
     */
    protected void claimReward() {
        UserLoginStatus uls = UserManager.getInstance().getUserState();
        if (uls != null && uls == UserLoginStatus.LOGGED_ON) {
            UserTaskHandler.getInstance(activity).getStage1Text(1);
        } else {
            activity.startLogin();
        }
    }

    /**
     * Same target as openMain, but it also closes the task list screen.
     */
    protected void openMainAndFinish() {
        MainActivity.startAtTab(activity, 0);
        activity.finish();
    }

    /**
     * Closes whichever of the three dialogs were created; any never opened are skipped.
     */
    public void dismissDialogs() {
        if (upgradeDialog != null) {
            upgradeDialog.hideAll();
        }
        if (shareHelper != null) {
            shareHelper.dismiss();
        }
        if (promptDialog != null) {
            promptDialog.cancel();
        }
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        TaskViewHolder holder;
        // Only new rows are inflated and get a holder; recycled rows reuse the holder stored in
        // their tag.
        if (contentView == null) {
            contentView = inflater
                    .inflate(R.layout.listview_task_item_view, parent, false);
            holder = new TaskViewHolder(this, contentView);
            contentView.setTag(holder);
        } else {
            holder = (TaskViewHolder) contentView.getTag();
        }
        UserTaskInfo taskInfo = tasks.get(position);
        bindTask(taskInfo, holder);
        // Alternates row colors: even positions white, odd gray, e.g. position 3 is gray.
        if (position % 2 == 0) {
            contentView.setBackgroundResource(R.color.white);
        } else {
            contentView.setBackgroundResource(R.color.color_gray);
        }
        return contentView;
    }

    private void bindTask(UserTaskInfo info, TaskViewHolder holder) {
        String icon = info.getIcon();
        // Without an icon URL, no image load is started.
        if (!TextUtils.isEmpty(icon)) {
            holder.logo.setImageUrlDiskCached(icon);
        }
        String name = info.getTaskName();
        holder.nameView.setText(name);
        int points = info.getPointsCom();
        // For example, 20 points gives "20" followed by the localized suffix.
        String pointsTxt = points + pointsText;
        holder.pointsView.setText(pointsTxt);

        int total = info.getTotalStep();
        // Tasks with one step or none hide the progress UI. For example, total 4 and cur 1 show a
        // bar at 1 of 4 and the text "1/4".
        if (total <= 1) {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
        } else {
            int cur = info.getCurStep();
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(total);
            holder.progressBar.setProgress(cur);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText(cur + "/" + total);
        }

        if (info.isVip()) {
            holder.vipDoubleFlag.setVisibility(View.VISIBLE);
        } else {
            holder.vipDoubleFlag.setVisibility(View.GONE);
        }

        TaskStatus status = info.getStatus();
        int type = info.getType();
        // The tag lets the shared click listener tell which task this row belongs to.
        holder.doButton.setOnClickListener(clickListener);
        holder.doButton.setTag(info);
        switch (status) {
            // Completed tasks of type 11 or 12 stay clickable with the done background. Other
            // completed tasks get a disabled done look.
            case COMPLETED:
                holder.doButton.setVisibility(View.VISIBLE);
                holder.doButton.setText("");
                if (type == 11
                        || type == 12) {
                    holder.doButton.setBackgroundResource(R.drawable.btn_task_done);
                    holder.doButton.setEnabled(true);
                } else {
                    holder.doButton
                            .setBackgroundResource(R.drawable.btn_task_done_disable);
                    holder.doButton.setEnabled(false);
                }

                break;

            case INCOMPLETED:
            case NOT_STARTED:
                // Unfinished type 7 tasks show no button. Other types get the enabled do-it button
                // with its text and background reset, since rows are reused.
                if (type == 7) {
                    holder.doButton.setVisibility(View.GONE);

                } else {
                    holder.doButton.setVisibility(View.VISIBLE);
                    holder.doButton.setBackgroundResource(R.drawable.btn_do_bg);
                    holder.doButton.setText(R.string.do_it_txt);
                    holder.doButton.setEnabled(true);
                }

            default:
                break;
        }
    }

}
