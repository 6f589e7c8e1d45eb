/*
 * Builds the store's own upgrade prompt, then follows the download with a progress dialog and, on
 * failure, a retry dialog. The constructor registers the instance when the activity is a
 * DialogRegistry, and tryShow asks that registry through allowedToShow before lazily building the
 * features dialog. The update button calls startUpdate, which logs statistics and either opens a
 * download or update activity or shows the progress dialog; that dialog follows AppStateManager
 * events for this package and version and calls tryShow again on finish. The three dialog fields
 * are shared state: dismissAll closes and nulls the open ones, and isShowing reports whether any
 * is open.
 */
package com.baidu.androidstore.ui.updatedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppStateChangeListener;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.DownloadResult;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.appmanager.ProgressListener;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDownloadActivity;
import com.baidu.androidstore.ui.AppUpdateActivity;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.upgrade.UpgradeManager;
import com.baidu.androidstore.utils.ExitCallback;
import com.baidu.androidstore.utils.ExitKeyListener;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.AdjustRecyclingImageView;
import com.baidu.androidstore.widget.StoreDialog;
import com.baidu.androidstore.widget.StoreDialogBuilder;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.DrawableLoadingListener;
import com.nostra13.universalimageloader.view.RecyclingDrawable;

import java.util.List;

public class UpgradeDialog implements ManagedDialog {
    protected Activity activity;
    protected UpgradeFileInfo upgradeInfo;
    /**
     * Built lazily by buildFeaturesDialog together with featuresView and featuresList, and rebuilt
     * whenever dialog has been cleared.
     */
    private StoreDialogBuilder featuresBuilder;
    private View featuresView;
    private ListView featuresList;
    Button skipButton;
    /**
     * Features dialog; dismissAll nulls it when it was showing, which makes the next tryShow
     * rebuild it.
     */
    StoreDialog dialog;
    /**
     * Each create call replaces the reference; dismissAll closes and nulls whichever of these is
     * showing.
     */
    protected Dialog progressDialog;
    protected Dialog failedDialog;
    /**
     * Set by the caller: it adds a separate statistic on show, update and later, hides the skip
     * button, and stops the later button from postponing the upgrade.
     */
    private boolean forceUpdate;

    public UpgradeDialog(Activity activity, UpgradeFileInfo upgradeInfo, boolean forceUpdate) {
        this.activity = activity;
        this.upgradeInfo = upgradeInfo;
        this.forceUpdate = forceUpdate;
        // Registration happens in the constructor, so from the start the instance counts in the
        // registry's canShow check, including checks made for itself.
        if (this.activity instanceof DialogRegistry) {
            ((DialogRegistry) this.activity).add(this);
        }
    }
    
    /**
     * Record statistics
     * 
     * @param passive {@code true} if triggered by pressing the skip button.
     */
    private void recordStatistics(boolean passive) {
        // The installed-app lookup only selects which statistic is logged; the passive path also
        // ignores the upgrade, and the active path postpones it unless forceUpdate is set.
        AppDownloadTask installedApp = UpgradeManager.getInstance(activity).getInstalledApp();
        if (passive) {
            if (installedApp != null) {
                ActionDataManager.putInt(activity, 82331141);
            } else {
                ActionDataManager.putInt(activity, 82331062);
            }
            // Skipping would ignore this upgrade even under forceUpdate, but the skip button is
            // hidden in that case.
            UpgradeManager.getInstance(activity).ignoreCurrentUpgrade();
        } else {
            if (installedApp != null) {
                ActionDataManager.putInt(activity, 82331140);
            } else {
                ActionDataManager.putInt(activity, 82331061);
            }
            if (!forceUpdate) {
                UpgradeManager.getInstance(activity).postponeCurrentUpgrade();
            }
        }
        if (forceUpdate) {
            ActionDataManager.putInt(activity, 82331180);
        }
    }

    /**
     * Inflates the features layout and header, wires the skip button, and sets the buttons
     * according to needUpdate; the result stays in fields until dialog is cleared.
     */
    private void buildFeaturesDialog() {
        featuresBuilder = new StoreDialogBuilder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        featuresView = inflater.inflate(R.layout.dialog_upgrade_features_layout, null);
        featuresList = (ListView) (featuresView.findViewById(R.id.upgrade_features_list));
        skipButton = (Button) (featuresView.findViewById(R.id.upgrade_skip_version));
        skipButton.setOnClickListener(skipListener);
        // An empty or null banner URL picks the plain header layout.
        String dialogBannerUrl = upgradeInfo.getDialogTitle(activity);
        FrameLayout header;
        if (TextUtils.isEmpty(dialogBannerUrl)) {
            // There's no dialog banner.
            header = (FrameLayout) inflater.inflate(R.layout.dialog_upgrade_default_header, null);
        } else {
            // There's a dialog banner.
            header = (FrameLayout) inflater.inflate(R.layout.dialog_upgrade_header, null);
            final View imageView = header.findViewById(R.id.dialog_op_banner_header);
            final View defaultView = header.findViewById(R.id.dialog_upgrade_default_header);
            // The default header stays visible until the banner image finishes loading; on failure
            // or cancel nothing changes, so the default header remains.
            defaultView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            
            AdjustRecyclingImageView adjustImageView = (AdjustRecyclingImageView) imageView;
            adjustImageView.setAdjustMode(2);
            DisplayOptions options = DisplayOptions.builder()
                    .context(activity).build();
            adjustImageView.setImageLoadingListener(new DrawableLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    
                }
                
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, RecyclingDrawable loadedImage) {
                    defaultView.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    
                }
            });
            adjustImageView.setImageUrl(dialogBannerUrl, options);
        }
        // Set the package version on the dialog.
        TextView versionTextView = (TextView) header.findViewById(R.id.app_version);
        if (versionTextView != null) {
            // For example, a version of 3.2.1 shows as V3.2.1; a header layout without app_version
            // skips this.
            versionTextView.setText("V" + upgradeInfo.version);
        }
        // Put in the footer view.
        featuresBuilder.setHeaderView(header);
        // Current version features.
        List<? extends CharSequence> features = upgradeInfo.getFeatures(activity);
        // A null feature list leaves the list view without an adapter and its height unadjusted.
        if (features != null) {
            // The list is copied into an array of its own size for ArrayAdapter.
            CharSequence[] featureArray = features.toArray(new CharSequence[features.size()]);
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activity,
                    R.layout.listview_dialog_feature_item, android.R.id.text1, featureArray);
            featuresList.setAdapter(adapter);
            // Adjust the height of the list view.
            int maxHeight = activity.getResources()
                    .getDimensionPixelSize(R.dimen.dialog_features_max_height);
            int minHeight = activity.getResources()
                    .getDimensionPixelSize(R.dimen.dialog_features_min_height);
            // The max and min heights come from dimension resources and are passed in that order.
            UiUtils2.fitListViewHeight(featuresList, maxHeight, minHeight);
        }
        // Any one of the three conditions hides skip; a needUpdate of 2 also takes the
        // non-cancelable branch below.
        if (forceUpdate || upgradeInfo.needUpdate == 2 || upgradeInfo.isSkipVersionHidden(activity)) {
            // Hide the skip button.
            skipButton.setVisibility(View.GONE);
        }
        featuresBuilder.setView(featuresView);
        // Skippable upgrade: update starts the download, and later logs and postpones through
        // recordStatistics(false) unless forceUpdate is set.
        if (upgradeInfo.needUpdate != 2) {
            CharSequence updateToText = upgradeInfo.getUpdateButtonText(activity);
            featuresBuilder.setPositiveButton(updateToText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startUpdate();
                }
            });
            CharSequence laterText = upgradeInfo.getLaterButtonText(activity);
            featuresBuilder.setNegativeButton(laterText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    recordStatistics(false);
                }
            });
        } else { // Force upgrade, the user can't cancel it.
            CharSequence updateToText = upgradeInfo.getUpdateButtonText(activity);
            // The handler is null here; tryShow() attaches the real one once the dialog is shown.
            // Because there is no negative button and the dialog cannot be cancelled, only this
            // button or the exit key gets the user out.
            featuresBuilder.setPositiveButton(updateToText, null);
            featuresBuilder.setCancelable(false);
            featuresBuilder.setOnKeyListener(new ExitKeyListener(activity, null));
        }
    }

    /**
     * Logs one statistic chosen by needUpdate and by whether an installed app is known, plus one
     * more when forceUpdate is set, then acts on the DownloadResult.
     */
    final void startUpdate() {
        AppDownloadTask installedApp = UpgradeManager.getInstance(activity).getInstalledApp();
        if (upgradeInfo.needUpdate == 2) { // force upgrade
            if (installedApp != null) {
                ActionDataManager.putInt(activity, 82331143);
            } else {
                ActionDataManager.putInt(activity, 82331137);
            }
        } else {
            if (installedApp != null) {
                ActionDataManager.putInt(activity, 82331139);
            } else {
                ActionDataManager.putInt(activity, 82331060);
            }
        }
        if (forceUpdate) {
            ActionDataManager.putInt(activity, 82331179);
        }
        // For example, DOWNLOADING opens AppDownloadActivity, UPDATING opens AppUpdateActivity,
        // and DOWNLOAD_MUST_STARTUP keeps the user here with a progress dialog; any other result
        // does nothing further.
        DownloadResult result = DownloadUtils.downloadOrInstallUpgrade(activity, upgradeInfo);
        switch (result) {
            case DOWNLOADING:
            case DOWNLOAD_OPT_STARTUP_BY_DOWNLOAD:
                AppDownloadActivity.start(activity, -1);
                break;
            case UPDATING:
            case DOWNLOAD_OPT_STARTUP_BY_UPDATE:
                AppUpdateActivity.start(activity, -1);
                break;
            case DOWNLOAD_MUST_STARTUP:
                // dismissAll runs first so the features dialog is gone before the progress dialog
                // appears, and isShowing then reflects only the progress dialog.
                dismissAll();
                progressDialog = createProgressDialog(activity, upgradeInfo);
                progressDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a non-cancelable progress dialog keyed by this package's name and the upgrade's
     * versionCode, registers progress and state listeners on AppStateManager right away, and
     * removes both on dismiss or on the exit key.
     */
    protected Dialog createProgressDialog(final Activity activity, final UpgradeFileInfo updateInfo) {
        final StoreDialogBuilder builder = new StoreDialogBuilder(activity);
        builder.setIcon(R.drawable.dialog_green_icon).setTitle(R.string.dialog_title_update);
        View view = LayoutInflater.from(activity).inflate(R.layout.progress_layout_in_dialog, null);
        TextView messageTV = (TextView) view.findViewById(R.id.message_text);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        final TextView percentageTV = (TextView) view.findViewById(R.id.progress_percentage);
        builder.setCancelable(false);
        builder.setView(view);
        // The dialog is created before the listeners so that their callbacks can dismiss it by
        // reference.
        final Dialog dialog = builder.create();
        final String packageName = activity.getPackageName();
        final int versionCode = updateInfo.versionCode;
        // Events for any other package key are ignored, so only this package at this version moves
        // the bar.
        final String packageKey = AppManagerUtils.buildPackageKey(packageName, versionCode);
        final ProgressListener pl = new ProgressListener() {

            @Override
            public void onProgress(String changedKey, int progress) {
                if (packageKey.equals(changedKey)) {
                    progressBar.setProgress(progress);
                    // For example, progress 45 sets the bar to 45 and the label to 45%.
                    percentageTV.setText(progress + "%");
                }
            }
        };
        final AppStateChangeListener sl = new AppStateChangeListener() {

            @Override
            public void onAppStateChanged(String changedKey, AppState state) {
                if (packageKey.equals(changedKey)) {
                    // States other than FINISH and FAILED leave the dialog open.
                    if (state == AppState.FINISH) {
                        // tryShow() dispatches to any override, so ForceUpgradeDialog reopens its own
                        // dialog here.
                        UpgradeDialog.this.tryShow();
                        // Dismissing this dialog also fires the dismiss listener below, which
                        // unregisters both listeners.
                        dialog.dismiss();
                    } else if (state == AppState.FAILED) {
                        // The retry dialog replaces failedDialog and is shown before this one
                        // closes.
                        failedDialog = createRetryDialog(activity, updateInfo);
                        failedDialog.show();
                        dialog.dismiss();
                    }
                }
            }
        };
        // The listeners start receiving events before the caller shows the dialog.
        final AppStateManager appStateManager = AppStateManager.getInstance(activity);
        appStateManager.addProgressListener(pl);
        appStateManager.addStateListener(sl);
        // Unregistering on dismiss keeps AppStateManager from holding listeners for a closed
        // dialog; the exit key path below does the same.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                appStateManager.removeProgressListener(pl);
                appStateManager.removeStateListener(sl);
            }
        });
        dialog.setOnKeyListener(new ExitKeyListener(activity, new ExitCallback() {

            @Override
            public void onExit() {
                appStateManager.removeProgressListener(pl);
                appStateManager.removeStateListener(sl);
            }
        }));
        return dialog;
    }

    /**
     * Only affects the features dialog, and only if it already exists; a dialog built later by
     * tryShow does not get this listener.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    @Override
    public boolean tryShow() {
        boolean showed = false;
        if (allowedToShow()) {
            dismissAll();
            // Because of this rebuild, a dialog that dismissAll closed is never reused, while one
            // that was created but not shown is reused.
            if (featuresBuilder == null || dialog == null) {
                buildFeaturesDialog();
            }
            if (dialog == null) {
                dialog = featuresBuilder.create();
            }
            final AppDownloadTask installedApp = UpgradeManager.getInstance(activity)
                    .getInstalledApp();
            // The show listener is set again on every call, replacing any earlier one.
            if (upgradeInfo.needUpdate == 2) {
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dlg) {
                        final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        positiveButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                startUpdate();
                            }
                        });
                    }
                });
                if (installedApp != null) {
                    ActionDataManager.putInt(activity, 82331142);
                } else {
                    ActionDataManager.putInt(activity, 82331136);
                }
            } else {
                if (installedApp != null) {
                    ActionDataManager.putInt(activity, 82331138);
                } else {
                    ActionDataManager.putInt(activity, 82331135);
                }
            }
            if (forceUpdate) {
                ActionDataManager.putInt(activity, 82331178);
            }
            // The statistics above are logged even when the activity is finishing and nothing is
            // shown.
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
                showed = true;
            }
        }
        return showed;
    }

    /**
     * Acts only while the features dialog is open; a click while it is closed logs nothing.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == skipButton) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    recordStatistics(true);
                }
            }
        }
    };

    /**
     * Retry rebuilds the package key the same way as the progress dialog, resumes that download
     * task, and opens a new progress dialog with fresh listeners.
     */
    protected Dialog createRetryDialog(Activity activity, final UpgradeFileInfo updateInfo) {
        StoreDialogBuilder builder = new StoreDialogBuilder(activity);
        //@formatter:off
        builder.setIcon(R.drawable.dialog_green_icon)
               .setTitle(R.string.dialog_title_update)
               .setMessage(R.string.dialog_msg_network_failed);
        //@formatter:on
        final AppDownloadManager downloadManager = AppDownloadManager.getInstance(activity);
        builder.setPositiveButton(R.string.dialog_button_retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String packageKey = AppManagerUtils.buildPackageKey(activity.getPackageName(),
                        updateInfo.versionCode);
                // The task is looked up at click time, so a task started after this dialog was
                // built is still found.
                AppDownloadTask task = downloadManager.getDownloadingTask(packageKey);
                downloadManager.resumeTask(task);
                progressDialog = createProgressDialog(activity, updateInfo);
                progressDialog.show();
            }
        });
        builder.setCancelable(false);
        builder.setOnKeyListener(new ExitKeyListener(activity, null));
        return builder.create();
    }

    /**
     * Each dialog is dismissed and nulled only if it is showing; one that was created but is
     * hidden keeps its reference.
     */
    protected void dismissAll() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (failedDialog != null && failedDialog.isShowing()) {
            failedDialog.dismiss();
            failedDialog = null;
        }
    }

    /**
     * Public alias that ForceUpgradeDialog calls before its registry check.
     */
    public void hideAll() {
        dismissAll();
    }

    /**
     * Activities that are not a DialogRegistry impose no limit.
     */
    public boolean allowedToShow() {
        if (activity instanceof DialogRegistry) {
            return ((DialogRegistry) activity).canShow(this);
        }
        return true;
    }

    @Override
    public void dismiss() {
        dismissAll();
    }

    @Override
    public boolean isShowing() {
        // True if any of the three dialogs is open, which is what DialogQueue.canShow checks for
        // every registered instance.
        return (dialog != null && dialog.isShowing())
                || (progressDialog != null && progressDialog.isShowing())
                || (failedDialog != null && failedDialog.isShowing());
    }
}
