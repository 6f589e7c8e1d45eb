/*
 * Runs the invite share for task 12 from an Activity. requestShareInfo shows a loading dialog and
 * asks ShareManager for share data. On success it copies the JSON fields into the task and calls
 * shareInviteMM, which builds Facebook and Twitter content and shows a share controller. cancel
 * sets a flag so a pending callback does nothing, closes the dialog and releases the controller.
 * The controller is created on first use and then reused.
 */
package com.baidu.androidstore.user.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.share.ShareController;
import com.baidu.androidstore.share.ShareInfoBuilder;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.ui.loading.LoadingDialog;
import com.baidu.androidstore.user.RequestCallback;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserRequest;
import com.baidu.androidstore.user.share.ShareManager;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONObject;

public class TaskInviteShare {
    /**
     * Dialog shown while share data is loading; it is null when no request is waiting.
     */
    LoadingDialog shareDialog;
    /**
     * Nothing in this class resets the flag, so after cancel the results of any later requests are
     * also ignored.
     */
    boolean cancelled;
    Activity activity;

    private ShareController shareController;

    public TaskInviteShare(Activity activity) {
        this.activity = activity;
    }

    final void shareInviteMM(UserTaskInfo taskInfo) {
        if (shareController == null) {
            // Created once on the first share and reused for later shares on this object.
            shareController = new ShareController(activity, 2);
        }
        String title = activity.getResources().getString(R.string.app_name);
        // Facebook gets the share style, Facebook text, link image, title, description and URL.
        // Twitter gets the task description and the link URL.
        ShareInfoValues values = new ShareInfoBuilder().setShareTitle(title).setFacebookShare(taskInfo.getShareStyle(), taskInfo.getFbDesc(), taskInfo.getLinkImg(), taskInfo.getLinkTitle(), taskInfo.getLinkDesc(),
                        taskInfo.getLinkUrl(), false).setTwitterShare(taskInfo.getDesc(), taskInfo.getLinkUrl(), false).build();

        Logger.debug("InviteInstallMM", "inviteInstallMM linkUrl = " + taskInfo.getLinkUrl() + " fbDesc = " + taskInfo.getFbDesc() + " linkImg = " + taskInfo.getLinkImg() + " link = "
                        + taskInfo.getLinkUrl() + " shareType = " + taskInfo.getShareStyle());
        // The share info must be set before show so the controller displays the new content.
        shareController.setShareInfo(values);
        shareController.show();
    }

    protected void requestShareInfo() {
        // When task 12 is not known, the method does nothing: no dialog and no request.
        final UserTaskInfo taskInfo = UserManager.getInstance().getTask(12);
        if (taskInfo != null) {
            // Any dialog left from an earlier request is closed before a new one replaces the
            // reference, so only one is open at a time.
            if (shareDialog != null) {
                shareDialog.dismiss();
            }

            shareDialog = new LoadingDialog(activity);
            shareDialog.setMessage(activity.getString(R.string.share_mm_processing));
            View rootView = activity.getLayoutInflater().inflate(R.layout.user_account_loading, null);
            shareDialog.bindView(rootView);
            shareDialog.startLoading();

            ShareManager.getInstance(activity).fetchShareApkUrl(new RequestCallback() {
                @Override
                public void onResult(UserRequest userRequest, boolean success, String error) {
                    // A result that arrives after cancel is dropped completely: the dialog is not
                    // touched, no share opens and no toast shows.
                    if (!cancelled) {
                        if (shareDialog != null) {
                            shareDialog.dismiss();
                        }
                        // The dialog is cleared on both success and failure, before either path
                        // continues.
                        shareDialog = null;

                        if (success) {
                            JSONObject obj = userRequest.getJsonObject();
                            // A successful request that has no JSON body just ends with the dialog
                            // closed, without a share or a toast.
                            if (obj != null) {
                                String desc = obj.optString("desc");
                                obj.optString("apk_url");
                                String linkUrl = obj.optString("linkUrl");
                                String fbText = obj.optString("fbtext");
                                String linkImg = obj.optString("linkImg");
                                String linkDesc = obj.optString("linkDesc");
                                String linkTitle = obj.optString("linkTitle");
                                // share_style falls back to -1 when the key is absent.
                                final int shareStyle = obj.optInt("share_style", -1);

                                // The description and link are joined by one space; "Try it" and
                                // "u" give "Try it u". This becomes the Twitter text through the
                                // task's setDesc.
                                String displayDesc = desc + " " + linkUrl;

                                // The task's apk URL is set from the same linkUrl value.
                                taskInfo.setApkUrl(linkUrl);
                                taskInfo.setDesc(displayDesc);
                                taskInfo.setFbDesc(fbText);
                                taskInfo.setLinkUrl(linkUrl);
                                taskInfo.setLinkDesc(linkDesc);
                                taskInfo.setLinkTitle(linkTitle);
                                taskInfo.setLinkImg(linkImg);
                                taskInfo.setShareStyle(shareStyle);
                                shareInviteMM(taskInfo);
                            }

                        } else {
                            // Failure shows a long toast while the activity reference is set.
                            if (activity != null) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.share_mm_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the flag first, so a callback arriving during or after cleanup already sees it.
     */
    public void cancel() {
        cancelled = true;
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }

        if (shareController != null) {
            shareController.release();
        }
    }
}
