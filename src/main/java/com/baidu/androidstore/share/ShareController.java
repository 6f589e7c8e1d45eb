/*
 * Runs one share session. show() checks the activity and the share info, then opens a share dialog
 * whose clicks map to strategy types looked up in the singleton ShareStrategyFactory. The
 * shareSource passed to the constructor fixes which dialog is built and whether the chosen target
 * is recorded through ActionDataManager. Call setShareInfo, and optionally setCallback, before
 * show(). The callback is registered with ShareReporter only when a share starts, and release()
 * unregisters it and releases the current strategy.
 */
package com.baidu.androidstore.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

/***
 * Function--------分享给FB/TW的工具类
 *               --分享的第三方提供Callback回调
 *               --分享的第三方分策略模式实现
 */
public class ShareController {

    private static final String TAG = ShareController.class.getSimpleName();

    /**
     * Fixed at construction: 4 selects the installed-apps dialog and turns on recording of the
     * chosen target, and 1, 3 or 4 make checkShareParams test getTwitterShareInfo().
     */
    private int shareSource;
    Activity activity;

    /**
     * This is the same instance the factory holds as current, since both come from
     * findShareByType.
     */
    private ShareStrategy currentShare;

    /***
     * @function--------朋友分享
     ***/
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_close:
                    break;
                case R.id.rl_share_facebook:
                    ActionDataManager.putInt(activity, 82331348);
                    shareByType(1);
                    break;
                case R.id.rl_share_twitter:
                    ActionDataManager.putInt(activity, 82331349);
                    shareByType(0);
                    break;
                case R.id.share_guide_view:
                    if (shareDialog != null) {
                        HorizontalScrollView scrollView = (HorizontalScrollView)
                                shareDialog.findViewById(R.id.hsview_content);
                        scrollView.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
                        view.setVisibility(View.GONE);
                    }
                    AppConfig.getInstance(activity).setShareInstalledGuideEnable(false);
                    // Returns instead of breaking, so the dialog stays open after the guide is
                    // hidden and the list is scrolled.
                    return;
                case R.id.rl_share_more:
                case 1006:
                    shareByType(2);
                    break;
                // Ids 1000 to 1004 pick a strategy type and pass the target package as params[0],
                // 1005 sends an SMS, and 1006 (above) opens the chooser.
                case 1000:
                    shareByType(1, "com.facebook.katana");
                    break;
                case 1002:
                    shareByType(3, "jp.naver.line.android");
                    break;
                case 1003:
                    shareByType(3, "com.whatsapp");
                    break;
                case 1001:
                    shareByType(3, "com.twitter.android");
                    break;
                case 1004:
                    shareByType(3, "com.bbm");
                    break;
                case 1005:
                    sendSms();
                    break;
                default:
                    // Unknown ids ask for type -1, which the factory has not registered, so
                    // shareByType only logs the failure.
                    shareByType(-1);
                    break;
            }
            // Every case that breaks closes the dialog, including btn_close, which has no other
            // action.
            dismiss();
        }
    };

    /**
     * Registers the callback with ShareReporter before calling share() so that results raised
     * during the share reach it, then passes shareInfo and params through unchanged; for example,
     * shareByType(3, pkg) hands pkg to AppShare as args[0].
     */
    private void shareByType(int type, Object... params) {
        currentShare = ShareStrategyFactory.getInstance().findShareByType(type);
        if (currentShare != null) {
            if (resultListener != null) {
                ShareReporter.getInstance().addListener(resultListener);
            }
            currentShare.share(activity, shareInfo, params);
            if(shareSource==4){
                if(params!=null&&params.length>0){
                    // For source 4, the first param, which is the target package, is recorded as
                    // the chosen target.
                    String target = params[0].toString();
                    ActionDataManager.setString(activity, 68131381, target);
                }
            }
        } else {
            DeviceUtils.logMessage("can't find share imp!  share type : " + type);
        }
    }

    /**
     * Opens an SMS composer with an empty recipient and the getTwitterShareInfo() message as the
     * body, without going through the strategy factory; source 4 records "sms" as the target.
     */
    final void sendSms() {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:"));
        smsIntent.putExtra("sms_body", shareInfo.getTwitterShareInfo().getMessage());
        if(shareSource==4){
            ActionDataManager.setString(activity, 68131381, "sms");
        }
        try{
            activity.startActivity(smsIntent);
        }catch (ActivityNotFoundException e){
        }

    }

    Dialog shareDialog;

    /***
     * @function--------展示分享的界面
     ***/
    private void showShareDialog() {
        Logger.debug(TAG, "show share ui");
        // The dialog is built once and reused on later show() calls; because shareSource never
        // changes, the cached dialog always matches it.
        if (shareDialog == null) {
            if(shareSource==4){
                ActionDataManager.putInt(activity, 82331537);
                shareDialog = UiUtils2.createInstalledShareDialog(activity, 0, clickListener, null, AppShare.filterInstalledApps(activity));
            }else{
                shareDialog = UiUtils2.createShareDialog(activity, 0, clickListener, null, shareSource);
            }
        }
        shareDialog.show();
    }

    public final void dismiss() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    private ShareInfoValues shareInfo;

    /***
     * @function--------检测分享参数的有效性
     ***/
    private boolean checkShareParams() {
        boolean valid = false;
        // The do/while(false) lets each failed check break out while valid is still false.
        do {
            if (activity.isFinishing()) {
                DeviceUtils.logMessage("activity is finishing, can't share");
                break;
            }
            if (shareInfo == null) {
                DeviceUtils.logMessage("mShareInfo is null,can't share");
                break;
            }

            // isFacebookRequired() is always true, so getFacebookShareInfo() is asserted on every
            // show.
            if (isFacebookRequired()) {
                DeviceUtils.assertNotNull(shareInfo.getFacebookShareInfo(), "facebook share info is null");
            }

            if (isTwitterRequired()) {
                DeviceUtils.assertNotNull(shareInfo.getTwitterShareInfo(), "twitter share info is null");
            }
            valid = true;
        } while (false);

        return valid;
    }

    private boolean isFacebookRequired() {
        return true;
    }

    private boolean isTwitterRequired() {
        return shareSource == 1 || shareSource == 3
                || shareSource == 4;
    }

    /***
     * @function--------分享对外的接口
     ***/
    public void show() {
        Logger.debug(TAG, "share!");
        if (checkShareParams()) {
            showShareDialog();
        }
    }

    /**
     * Registered with ShareReporter only in shareByType; addListener ignores repeats, so repeated
     * shares register it once.
     */
    private ShareCallback resultListener;

    public ShareController(Activity act, int source) {
        this.activity = act;
        this.shareSource = source;
    }

    public void setShareInfo(ShareInfoValues infos) {
        shareInfo = infos;
    }

    public void setCallback(ShareCallback listener) {
        // The old listener is unregistered first, so ShareReporter stops delivering to a callback
        // this controller no longer uses.
        if (resultListener != null) {
            ShareReporter.getInstance().removeListener(resultListener);
        }
        resultListener = listener;
    }

    public void release() {
        dismiss();
        // show() must not be called after this, because checkShareParams reads activity.
        activity = null;
        if (currentShare != null) {
            currentShare.release();
        }
        if (resultListener != null) {
            ShareReporter.getInstance().removeListener(resultListener);
        }
    }
}
