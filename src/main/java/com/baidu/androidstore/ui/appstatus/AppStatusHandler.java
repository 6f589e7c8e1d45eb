/*
 * Turns taps on app entries into download, install, update, pause, resume or open actions, and
 * records usage statistics for each tap. handleClick and handleDetailClick are the entry points,
 * and the ContentTypeProvider variants forward to them. handleClick reads the app's AppState and
 * dispatches on it. Each branch first records statistics through the private report methods, which
 * decode an int status code, and then acts through the download manager, the update manager,
 * dialogs or the listener. The download and resume paths first check the size limit through
 * AppInstallChecker and show a limit dialog when a download is not allowed.
 */
package com.baidu.androidstore.ui.appstatus;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppInstallChecker;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.clean.ui.CleanCompleteAdsStat;
import com.baidu.androidstore.downloads.DownloadStatus;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.statistics.download.DownloadStatsCounter;
import com.baidu.androidstore.statistics.download.DownloadStatsHelper;
import com.baidu.androidstore.ui.fragment.CardStatReporter;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.upgrade.UpgradeHelper;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.StoreDialogBuilder;

/**
 * used for processing app status, like uninstalled, installed etc
 */
public class AppStatusHandler {
	/**
	 * Used for stats, dialogs and manager lookups in the private paths; the public resume and
	 * start methods take their own context parameter, and their dialogs and stats use that
	 * instead.
	 */
	final Context context;
	/**
	 * Holds ordinary download tasks: it looks up downloading and finished tasks by package key and
	 * pauses, resumes or removes them.
	 */
	final AppDownloadManager appManager;
	/**
	 * Holds update records looked up by the same package key, and pauses, resumes and starts their
	 * downloads.
	 */
	final AppManager taskManager;
	/**
	 * May be null; every call on it in this class is guarded by a null check.
	 */
	final AppInfoActionListener listener;

	/**
	 * Both managers come from getInstance lookups, so handlers built on the same context see the
	 * same task state.
	 */
	public AppStatusHandler(Context context, AppInfoActionListener listener) {
		this.context = context;
		this.listener = listener;
		this.appManager = AppDownloadManager.getInstance(context);
		this.taskManager = AppManager.getInstance(context);
	}

	/**
	 * Always records the package name under one id, and for three exact status values also under a
	 * second id; unlike the other report methods it compares the whole status, so 458752 matches
	 * but 458753 does not.
	 */
	private void reportStatus(int status, String packageName) {
		int nameId = 68131191;
		ActionDataManager.setString(context, nameId, packageName);
		int googleAdPosId = 0;
		switch (status) {
		case 458752:
			googleAdPosId = 68131201;
			break;
		case 1441792:
			googleAdPosId = 68131200;
			break;
		case 1507328:
			googleAdPosId = 68131199;
			break;
		}
		if (googleAdPosId != 0) {
			ActionDataManager.setString(context, googleAdPosId, packageName);
		}
	}

	/**
	 * Only source value 65536 produces output, a counter plus the package name; every other status
	 * reports nothing here.
	 */
	private void reportDownloadStat(int status, String packageName, int pos) {
		int nameId = 0;
		switch (status & ~0xffff) {
		case 65536:
			ActionDataManager.putInt(context, 82331068);
			nameId = 68131040;
			break;
		}
		if (nameId != 0) {
			ActionDataManager.setString(context, nameId, packageName);
		}
	}

	// the high 16 bits of status select the source, the low 16 bits carry a category offset
	private void reportActionStat(int status, String packageName, int pos, String logInfo) {
		// idClick of 0 means the shared tail at the end reports nothing; nameId or posId of -1
		// skips only the name or the position record.
		int nameId = 0, posId = -1, idClick = 0;
		// Masking keeps only the high half: status 196613 gives 196608, and status & 0xffff gives
		// 5.
		switch (status & ~0xffff) {

		case 65536:
			ActionDataManager.putInt(context, 82331016);
			ActionDataManager.setString(context, 68131039, packageName);
			return;

		case 131072:
			Log.d("AppStatusHandler", "statsDownloadClick");
			return;

		// With status 196613 the category is 5, giving click id 82971005, name id 68831005 and
		// position id 68851005.
		case 196608:
			int category = (status & 0xffff);
			idClick = 82971000 + category;
			nameId = 68831000 + category;
			posId = 68851000 + category;
			break;

		// Ids come from logInfo rather than from the low bits, so the result depends on what
		// StatsId.parseId returns for the app's extra string.
		case 262144:
			idClick = StatsId.parseId(logInfo) + 83271000;
			nameId = 68871000 + StatsId.parseId(logInfo);
			break;

		case 327680:
			idClick = 82331075;
			nameId = 68131046;
			posId = 68131019;
			break;

		case 393216:
			idClick = 82331079;
			nameId = 68131050;
			posId = 68131023;
			break;

		// nameId -1 makes this source report the click and the position but not the package name.
		case 458752:
			posId = 68131036;
			idClick = 82331063;
			nameId = -1;
			break;

		case 524288:
			idClick = 82331067;
			nameId = 68131038;
			posId = 68131008;
			break;

		case 589824:
			category = (status & 0xffff);
			idClick = 84251000 + category;
			nameId = 68671000 + category;
			posId = 68651000 + category;
			break;

		case 655360:
			idClick = 82331096;
			nameId = 68131067;
			break;

		case 720896:
			category = (status & 0xffff);
			idClick = 82851000 + category;
			nameId = 68711000 + category;
			posId = 68751000 + category;
			break;

		case 786432:
			Logger.d("AppStatusHandler", "stat apps today best download nameId:" + 68131131);
			idClick = 82331071;
			nameId = 68131131;
			break;

		case 851968:
			Logger.d("AppStatusHandler", "stat games today best download nameId:" + 68131132);
			idClick = 82331071;
			nameId = 68131132;
			break;

		// Records a single counter offset by the low bits and returns before the shared tail.
		case 917504:
			ActionDataManager.putInt(context, (status & 0xffff) + 83171000);
			return;

		case 983040:
			ActionDataManager.putInt(context, (status & 0xffff) + 83191000);
			return;

        case 1048576:
            category = (status & 0xffff);
            nameId = 68971000 + category;
            Log.d("AppStatusHandler", "stat top list direct dld nameId:" + nameId + " cateId:" + category + " name:" + packageName);
            idClick = 83471000 + category;
            break;
        case 1114112:
            category = (status & 0xffff);
            nameId = 69071000 + category;
            Log.d("AppStatusHandler", "stat top list 2 direct dld nameId:" + nameId + " cateId:" + category + " name:" + packageName);
            idClick = 83591000 + category;
            break;
        case 1179648:
            category = (status & 0xffff);
            idClick = 83631000 + category;
            nameId = 69091000 + category;
            break;
        case 1245184:
            idClick = 82331185;
            nameId = 68131102;
            break;
        // Records only the package name; idClick stays 0, so the tail below is skipped.
        case 1638400:
            ActionDataManager.setString(context, 68131209, packageName);
            break;
		}
		// Shared tail for cases that break instead of returning: the click counter, then the
		// optional name and the optional position.
		if (idClick != 0) {
			ActionDataManager.putInt(context, idClick);
			if (nameId != -1) {
				ActionDataManager.setString(context, nameId, packageName);
			}
			if (posId != -1) {
				ActionDataManager.addInt(context, posId, pos);
			}
		}
	}

	/**
	 * Hides the app info through the listener before the SDK check, so it is hidden even when the
	 * download is refused.
	 */
	private void downloadApp(AppInfoOv app, View button) {
		if (listener != null) {
			listener.onAppInfoHide(context, app, button);
		}

		Logger.d("AppStatusHandler", "downloadTask getMinSdk=" + app.getMinSdk());
		// An app with minSdk 26 on a device at level 24 records "pkg|26|24" and shows the
		// unsupported dialog, and nothing is downloaded.
		if (app.getMinSdk() > Build.VERSION.SDK_INT) {
			String projectDetail = app.getPackageName() + "|" + app.getMinSdk() + "|" + Build.VERSION.SDK_INT;
			ActionDataManager.setString(context, 68131183, projectDetail);
			UiUtils2.createUnsupportedSdkDialog(context).show();
		} else {
			startDownloadWithCheck(context, app, button);
		}
	}

	/**
	 * Used for apps flagged as ignored: it sends the user out of the store instead of downloading.
	 */
	private void openApp(final AppInfoOv app, View button, int status) {
		if (ObtainDataUtils.isGooglePlayInstalled(context)) {
			try {
				// Flag value 2 opens the app's jump URL and skips reportStatus; any other value
				// reports and opens Google Play with the summary.
				if (app.getFlags() != 2) {
					reportStatus(status, app.getPackageName());
					IntentLauncher.openGooglePlay(app.getSummary(), context);
				} else {
					IntentLauncher.openAdUrl(context, app.getJumpUrl(), app.getSummary());
				}
			} catch (ActivityNotFoundException e) {
				showGooglePlayDialog(app, button);
			}
		} else {
			showGooglePlayDialog(app, button);
		}
	}

	/**
	 * True for exactly five states, those from which a tap starts or restarts a download or
	 * update; all other states return false.
	 */
	public static boolean canOperate(AppState status) {
		boolean canOperate = false;
		switch (status) {
		case UNINSTALLED:
		case UNDOWNLOAD:
		case DELETE:
		case UPDATABLE:
		case UPDATETO:
			canOperate = true;
			break;
		default:
			break;
		}
		return canOperate;
	}

	/**
	 * Counters for taps on a finished app; only two source values report, and for 589824 the low
	 * bits are added to the base.
	 */
	private void reportDetailStat(int status, String packageName, int pos) {
		switch (status & ~0xffff) {

		case 589824:
			ActionDataManager.putInt(context, 84251000 + (status & 0xffff));
			break;

		case 1310720:
			ActionDataManager.putInt(context, 82331193);
			break;

		}
	}

	/**
	 * Same decoding and shared tail as reportActionStat, but with separate id bases, for taps that
	 * open an app's detail rather than act on it.
	 */
	private void reportDetailActionStat(int status, String packageName, int pos, String logInfo) {
		int nameId = 0;
		int idClick = 0;
		int posId = -1;
		switch (status & ~0xffff) {

		case 131072:
			return;

		case 196608:
			int category = (status & 0xffff);
			idClick = 82951000 + category;
			nameId = 68811000 + category;
			posId = 68851000 + category;
			break;
		case 262144:
			idClick = StatsId.parseId(logInfo) + 83291000;
			nameId = 68891000 + StatsId.parseId(logInfo);
			break;
		case 327680:
			idClick = 82331074;
			nameId = 68131045;
			posId = 68131019;
			break;
		case 393216:
			idClick = 82331078;
			nameId = 68131049;
			posId = 68131023;
			break;
		// Unlike the download version of this source, the detail version records all three of
		// click, name and position.
		case 458752:
			idClick = 82331064;
			nameId = 68131034;
			posId = 68131036;
			break;
		// nameId -1 means only the click and the position are recorded.
		case 524288:
			posId = 68131008;
			idClick = 82331066;
			nameId = -1;
			break;
		case 589824:
			category = (status & 0xffff);
			idClick = 82831000 + category;
			nameId = 68691000 + category;
			posId = 68651000 + category;
			break;
		case 655360:
			idClick = 82331095;
			nameId = 68131066;
			break;
		case 720896:
			category = (status & 0xffff);
			idClick = 82871000 + category;
			nameId = 68731000 + category;
			posId = 68751000 + category;
			break;
		// Records only the package name and returns, so no click counter is counted for this
		// source.
		case 786432:
			Logger.d("AppStatusHandler", "stat today best apps go detail app:" + packageName);
			ActionDataManager.setString(context, 68131135, packageName);
			return;
		case 851968:
			Logger.d("AppStatusHandler", "stat today best games go detail click:" + packageName);
			ActionDataManager.setString(context, 68131136, packageName);
			return;

		case 917504:
			ActionDataManager.putInt(context, 83151000 + (status & 0xffff));
			return;

        // Here the low bits are kept as cateId; with status 1048579, nameId is 68991003 and
        // idClick is 83491003.
        case 1048576:
            int cateId = (status & 0xffff);
            nameId = 68991000 + cateId;
            Logger.d("AppStatusHandler", "stat top list detail nameId:" + nameId + " cateId:" + cateId + " name:" + packageName);
            idClick = 83491000 + cateId;
            break;

        case 1114112:
            category = (status & 0xffff);
            idClick = 83551000 + category;
            nameId = 69031000 + category;
            break;

        case 1179648:
            category = (status & 0xffff);
            idClick = 83651000 + category;
            nameId = 69111000 + category;
            break;
		}
		if (idClick != 0) {
			ActionDataManager.putInt(context, idClick);
			if (nameId != -1) {
				ActionDataManager.setString(context, nameId, packageName);
			}
			if (posId != -1) {
				ActionDataManager.addInt(context, posId, pos);
			}
		}
	}

	/**
	 * Choosing yes calls downloadApp directly, which does not check for Google Play again, so the
	 * dialog cannot reopen itself; choosing no only closes it.
	 */
	private void showGooglePlayDialog(final AppInfoOv app, final View button) {
		new StoreDialogBuilder(context).setIcon(R.drawable.dialog_orange_icon).setTitle(R.string.alert_dialog_title)
				.setMessage(R.string.message_goto_googleplay).setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApp(app, button);
					}
				}).setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/**
	 * Silently ignores a null app; every other path begins with the upgrade-hint check, then the
	 * per-state statistics, then dispatch on the app's AppState.
	 */
	public void handleClick(final int status, final View button, final AppInfoOv app, final int pos) {
		if (app == null) {
			return;
		}
		
		// If an upgrade hint is shown, the tap is consumed and no statistic or action follows.
		if (!app.isUpgradeCheckSkipped() && UpgradeHelper.tryShowUpgradeHint(context, 0)) {
			return;
		}
		
		// These two statistics run before the switch, so they are recorded even when a later
		// branch shows a dialog.
		if (app.getState() == AppState.UNDOWNLOAD || app.getState() == AppState.DELETE) {
		    CardStatReporter.reportDetailInstall(app, pos);
		}
		
		if (app.getState() == AppState.UNDOWNLOAD) {
			CleanCompleteAdsStat.statDirectDownloadApp(app);
		}
		
		AppState state = app.getState();
		// Package name plus version code forms the key used by both managers, so both lookups must
		// use this same key.
		final String key = AppManagerUtils.buildPackageKey(app.getPackageName(), app.getVersionCode());
	    // Position is stored on the app before dispatch, so downstream code that reads the app
	    // sees where it was tapped.
	    app.setPosition(pos);
		switch (state) {
		case UNDOWNLOAD:
		case DELETE:
			reportActionStat(status, app.getPackageName(), pos, app.getExtra());
			DownloadStatsHelper.reportOvClick(context, app);
			if (app.isIgnored()) {
				openApp(app, button, status);
			} else {
				downloadApp(app, button);
			}
			break;
		case UPDATABLE:
		case UPDATETO:
			reportDownloadStat(status, app.getPackageName(), pos);
			// If no update record exists for the key, only reportDownloadStat has run and the tap
			// does nothing else.
			final AppUpdateInfo updateInfo = taskManager.getUpdateInfo(key);
			if (updateInfo != null) {
			    DownloadStatsHelper.reportClick(context, updateInfo);
			    // An installable file needs both the downloaded flag and the saved file on disk;
			    // otherwise the update is downloaded again.
			    if (updateInfo.isDownloaded() && updateInfo.isSaveFileExists()) {
			        if (updateInfo.isImportUpdate()) {
			            ActionDataManager.setString(context, 68131324, updateInfo.getAppName());
			        } else {
			            ActionDataManager.setString(context, 68131214, updateInfo.getAppName());
			        }
					// When the record reports isUpgrade, a package-broken dialog replaces
					// installation, and confirming it starts a fresh download.
					if (!updateInfo.isUpgrade()) {
						// An ignored update shows a sign-conflict dialog whose confirm action
						// uninstalls the current app and registers the saved file for redirect.
						if (!updateInfo.isIgnored()) {
							AppManagerUtils.installDownloadedApp(context, updateInfo, true);
						} else {
							UiUtils2.createSignConflictDialog(context, updateInfo, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									AppManagerUtils.startUninstallIntent(context, updateInfo.packageName);
									AppInstallManager.getInstance(context).putRedirect(updateInfo.packageName, updateInfo.savePath);
									// As in OfflineUpdateFragment's same dialog: a silently downloaded
									// update counts its click.
									if (updateInfo.isBackgroundDownloaded()) {
									    DownloadStatsCounter.getInstance(context).recordClickPid(updateInfo);
									}
								}
							}).show();
						}
					} else {
						Dialog dialog = UiUtils2.createPackageBrokenDialog(context, updateInfo,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {									 
										cancelDownloadTask(context, updateInfo, app, button);
									}
								});
						dialog.show();
					}
				} else {
					ActionDataManager.setString(context, 68131213, updateInfo.getAppName());
					// An update whose minSdk is above the device level shows the unsupported
					// dialog instead of downloading.
					if (updateInfo.getMinSdk() > Build.VERSION.SDK_INT) {
						UiUtils2.createUnsupportedSdkDialog(context).show();
					} else {
						cancelDownloadTask(context, updateInfo, app, button);
					}
				}
			}
			break;
		case FINISH:
			reportDetailStat(status, app.getPackageName(), pos);
			// Falls back to a checked new download when the finished task is missing or its file
			// has been deleted.
			final AppDownloadTask task = appManager.getFinishedTask(key);
			if (task != null && task.isSaveFileExists()) {
				if (!task.isUpgrade()) {
					AppManagerUtils.installDownloadedApp(context, task, true);
				} else {
					// Confirming removes the stale task and its files before restarting, so the
					// new download does not reuse the broken record.
					UiUtils2.createPackageBrokenDialog(context, task, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							appManager.removeFinishedTaskAndFiles(key);
							startDownloadWithCheck(context, app, button);
						}
					}).show();
				}
			} else {
				startDownloadWithCheck(context, app, button);
			}
			break;
		case PAUSED:
		case FAILED:
			// Paused and failed entries resume whichever kind of task exists for the key.
			handleAppOperation(context, app, key);
			break;
		case STARTUP:
		case WAITING:
		case DOWNLOADING:
		case RESUME:
			// Active states act as a pause toggle: a download task is looked up first, and the
			// update record only if none is found; both are unhidden before pausing.
			AppDownloadTask downloadTask = appManager.getDownloadingTask(key);
			if (downloadTask != null) {
				downloadTask.setHidden(false);
				appManager.pauseTask(downloadTask);
			} else {
				AppUpdateInfo updateTask = taskManager.getUpdateInfo(key);
				if (updateTask != null) {
					updateTask.setHidden(false);
					taskManager.pauseUpdate(updateTask);
				}
			}
			break;
		case INSTALLED:
			// Installed apps are simply opened; no statistic is recorded.
			AppManagerUtils.openInstalledApp(context, app.getPackageName());
			break;
		// Same flow as UNDOWNLOAD and DELETE, apart from the two pre-switch statistics, which do
		// not run for this state.
		case UNINSTALLED:
			reportActionStat(status, app.getPackageName(), pos, app.getExtra());
			DownloadStatsHelper.reportOvClick(context, app);
			if (app.isIgnored()) {
				openApp(app, button, status);
			} else {
				downloadApp(app, button);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing for a null task; otherwise it resumes at once, or only after the user confirms
	 * the size-limit dialog.
	 */
	public void resumeAppTask(final Context context, 
	        final AppDownloadTask task, final AppInfoOv app) {
        if (task != null) {
            long downloadSize = app.getSize();
            // The limit dialog is skipped for PAUSED apps, so only tasks in other states, for
            // example failed ones, can be held back by the limit.
            if (!AppInstallChecker.isDownloadAllowed(context, downloadSize, app.hasDownloadLimit()) && app.getState() != AppState.PAUSED) {
                Dialog dialog = UiUtils2.createDownloadLimitDialog(context,
                        AppInstallChecker.getDownloadLimit(context), true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                appManager.resumeTask(task);
                                Logger.d("AppStatusHandler", "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340_"
                                        + app.getPackageName());
                                ActionDataManager.setString(context, 68131340, app.getPackageName());
                            }
                        });
                dialog.show();
            } else {
                appManager.resumeTask(task);
            }
        }
	}
	
	/**
	 * Same pattern for update records, but the skip test reads the record's own DownloadStatus
	 * rather than the app's state, and the limit check takes hasInstallFlag.
	 */
	public void resumeDownloadTask(final Context context, 
	        final AppUpdateInfo updateInfo) {
        if (updateInfo != null) {
            long size = updateInfo.getSize();
            if (!AppInstallChecker.isDownloadAllowed(context, size, updateInfo.hasInstallFlag())
                    && updateInfo.getStatus() != DownloadStatus.PAUSE) {
                Dialog dialog = UiUtils2.createDownloadLimitDialog(
                        context, AppInstallChecker.getDownloadLimit(context), true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                taskManager.resumeUpdate(updateInfo);
                                Logger.d("AppStatusHandler", "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340_"
                                        + updateInfo.getPackageName());
                                ActionDataManager.setString(context, 68131340, updateInfo.getPackageName());
                            }
                        });
                dialog.show();
            } else {
                taskManager.resumeUpdate(updateInfo);
            }
        }
	}
	
	/**
	 * Starts the update download through taskManager.startDownload and then dismisses the app
	 * info; updateInfo and app are dereferenced, so both must be non-null.
	 */
	public void cancelDownloadTask(final Context context, 
	        final AppUpdateInfo updateInfo, final AppInfoOv app, final View button) {
	    long size = updateInfo.getSize();
        if (!AppInstallChecker.isDownloadAllowed(context, size, updateInfo.hasInstallFlag())
                && app.getState() != AppState.PAUSED) {
            Dialog dialog = UiUtils2.createDownloadLimitDialog(context,
                    AppInstallChecker.getDownloadLimit(context), true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Called with the handler's own context, not the parameter, before the
                            // download starts.
                            UiUtils2.noOp(AppStatusHandler.this.context);
                            taskManager.startDownload(updateInfo);
                            if (listener != null) {
                                listener.onAppInfoDismiss(context, app, button);
                            }
                            Logger.d("AppStatusHandler", "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340_"
                                    + updateInfo.getPackageName());
                            ActionDataManager.setString(context, 68131340, updateInfo.getPackageName());
                        }
                    });
            dialog.show();
        } else {
            UiUtils2.noOp(this.context);
            taskManager.startDownload(updateInfo);
            if (listener != null) {
                listener.onAppInfoDismiss(context, app, button);
            }
        }
	}
	
	/**
	 * Proceeds by calling listener.onAppInfoShow; with a null listener, neither branch starts
	 * anything.
	 */
	public void startDownloadWithCheck(final Context context, 
	        final AppInfoOv app, final View button) {
	    long downloadSize = app.getSize();
        if (!AppInstallChecker.isDownloadAllowed(context, downloadSize, app.hasDownloadLimit()) 
                && app.getState() != AppState.PAUSED) {
            Dialog dialog = UiUtils2.createDownloadLimitDialog(context,
                    AppInstallChecker.getDownloadLimit(context), true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onAppInfoShow(context, app, button);
                            }
                            Logger.d("AppStatusHandler", "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340_"
                                    + app.getPackageName());
                            ActionDataManager.setString(context, 68131340, app.getPackageName());
                        }
                    });
            dialog.show();
        } else if (listener != null) {
            listener.onAppInfoShow(context, app, button);
        }
	}
	
	/**
	 * Prefers a downloading task for the key; otherwise it passes the update record, which may be
	 * null, and resumeDownloadTask then does nothing.
	 */
	public void handleAppOperation(
			final Context context, final AppInfoOv app, final String key) {
		AppDownloadTask task = appManager.getDownloadingTask(key);
		if (task != null) {
		    resumeAppTask(context, task, app);
		} else {
		    resumeDownloadTask(context, taskManager.getUpdateInfo(key));
	    }
	}

    /**
     * The provider's content type is used as the status code for statistics; a null provider makes
     * the tap a no-op.
     */
    public void handleItemClick(ContentTypeProvider contentTypeProvider, View button, AppInfoOv app, int pos) {
        if (contentTypeProvider != null) {
            handleClick(contentTypeProvider.getContentType(), button, app, pos);
        }
    }

    /**
     * Only stores the position and records detail statistics; the app's state is neither read nor
     * changed here.
     */
    public void handleDetailClick(int status, View button, AppInfoOv app, int pos) {
		if (app == null) {
			return;
		}

        app.setPosition(pos);
        reportDetailActionStat(status, app.getPackageName(), pos, app.getExtra());
    }
    
    /**
     * Forwards to handleDetailClick with the provider's content type; a null provider does
     * nothing.
     */
    public void handleItemDetailClick(ContentTypeProvider contentTypeProvider,
            View button, AppInfoOv app, int pos) {
        if (contentTypeProvider != null) {
            handleDetailClick(contentTypeProvider.getContentType(), button, app, pos);
        }
    }
}
