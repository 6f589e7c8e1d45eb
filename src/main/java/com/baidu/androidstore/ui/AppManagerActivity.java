/*
 * Shows the app-manager screen as one AppListTabFragment picked by appListType, and also accepts
 * VIEW intents that carry a download link. handleIntent runs first, on create and on each new
 * intent, and sets appListType, selectedAppKey and the inherited startSource from the intent
 * extras. setupUpdateTab and setupTabs then read those fields to style the bar and build the
 * fragment. When the screen was started with source 0 or 1 and MainActivity is not running, back
 * and nav action 1 open MainActivity instead of only leaving.
 */
package com.baidu.androidstore.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.DownloadParams;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.appmanager.UpdateService;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.fragment.AppListTabFragment;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.NetworkUtils;

public class AppManagerActivity extends BaseNavigationActivity {

	/**
	 * Index of the shown tab, used as an index into both tabTitles and tabTypes, so it must stay
	 * within the title array and within 0..3. It starts at 0 and changes only when an intent
	 * carries extras.
	 */
	private int appListType;
	public String[] tabTitles;
	public int[] tabTypes;
	private String selectedAppKey;

	private void setupTabs(View container) {
		tabTitles = getResources().getStringArray(R.array.download_manager_tab_titles);
		// tabTypes maps each index to itself, so tab_type and tab_index always end up equal, e.g.
		// 1 and 1 for list type 1.
		tabTypes = new int[] { 0, 1, 2, 3 };
		setNavigationTitle(tabTitles[appListType]);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment f = setupMockPage();
		// replace rather than add, so a rebuild from onNewIntent swaps out the earlier fragment
		// instead of stacking a second one on top.
		transaction.replace(R.id.fragment_container, f);
		transaction.commit();
	}

	private Fragment setupMockPage() {
		AppListTabFragment f = new AppListTabFragment();
		Bundle args = new Bundle();
		args.putInt("tab_type", tabTypes[appListType]);
		args.putInt("tab_index", appListType);
		// The key is put only when set, so the fragment finds no sel_app_key entry when none was
		// given.
		if (!TextUtils.isEmpty(selectedAppKey))
			args.putString("sel_app_key", selectedAppKey);
		f.setArguments(args);
		return f;
	}

	private void setupUpdateTab() {
		// List type 1 gets the custom bar with the ignore-update button background; onItemAction
		// answers its action 7.
		if (appListType == 1) {
			setNavigationEnabled(false);
			setCustomBarStyle(6,
					R.drawable.btn_ignore_update_bg);
		} else {
			setNavigationMode(3);
		}
	}

	protected void handleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			Logger.debug("AppManagerActivity", "action:" + action);

			// A VIEW intent asks for its data URI to be downloaded; with no data there is nothing
			// to do, so the activity closes.
			if (Intent.ACTION_VIEW.equals(action)) {
				String downloadApkUrl = intent.getDataString();
				Logger.debug("AppManagerActivity", "data:" + downloadApkUrl);
				if (TextUtils.isEmpty(downloadApkUrl)) {
					finish();
				} else {
					handleDownloadUrl(downloadApkUrl);
					Logger.debug("AppManagerActivity",
							"stat download from other apps");
					ActionDataManager.putInt(this,
							82331156);
				}
			} else {
				// Without extras the earlier appListType and selectedAppKey are kept, so
				// onNewIntent sees no change and does not rebuild.
				if (intent.getExtras() != null) {
					Bundle bundle = intent.getExtras();
					startSource = bundle.getInt("start_by_who",
							3);
					appListType = bundle.getInt("app_list_type",
							0);
					// Opening list type 1 also starts an update check through UpdateService.
					if (appListType == 1) {
						UpdateService.startUpdateWithFlags(this, true, false);
					}
					// For start source 1, the update_type extra picks which statistics id is
					// recorded. Types 1 and 2 also reset the notification cancel count to 0.
					if (startSource == 1) {
						int noticeFlag = bundle.getInt(
								"update_type", 0);
						if (noticeFlag == 1) {
							AppConfig.getInstance(this)
									.setUpdateNotifCancelCount(0);
							ActionDataManager.putInt(this,
									82331114);
						} else if (noticeFlag == 2) {
							AppConfig.getInstance(this)
									.setUpdateNotifCancelCount(0);
							ActionDataManager.putInt(this,
									82331167);
						} else if (noticeFlag == 3) {
							if ("com.baidu.androidstore.OPEN_APP_UPDATE_LIST"
									.equals(intent.getAction())) {
								ActionDataManager.putInt(this,
										82331503);
							} else if ("com.baidu.androidstore.INSTALL_APP_UPDATE"
									.equals(intent.getAction())) {
								ActionDataManager.putInt(this,
										82331273);
							}
						}
					}

					if (startSource == 0
							|| startSource == 1) {
						ActionDataManager.setString(this,
								68131099,
								NetworkUtils.getNetworkType(this));
					}

					if (startSource == 1002) {
						selectedAppKey = bundle
								.getString("update_notif_app_key");
					}

					// Start source 1 reads the app key and cancels the notification given in
					// notif_id, where -1 means none. For an INSTALL_APP_UPDATE action it installs
					// at once, but only when that app's update download is complete.
					if (startSource == 1) {
						selectedAppKey = bundle
								.getString("update_notif_app_key");
						if (!TextUtils.isEmpty(selectedAppKey)) {
							int notificationId = intent.getIntExtra("notif_id", -1);
							if (notificationId != -1) {
								NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
								notificationManager.cancel(notificationId);
							}
							if ("com.baidu.androidstore.INSTALL_APP_UPDATE".equals(intent.getAction())){
								AppUpdateInfo info = AppManager.getInstance(this).getUpdateInfo(selectedAppKey);
								if (info!=null && info.isDownloadComplete()){
									AppManagerUtils.installApp(this, info);
								}
							}
						}

					}

					if (intent.getBooleanExtra(
							"from_per_notify", false)) {
						ActionDataManager.putInt(this,
								82331450);
					}
				}
			}
		}
	}

	@Override
	public boolean onItemAction(int action, Object data) {
		boolean isHandled = true;
		if (action == 1) {
			if (startSource == 0
					|| startSource == 1) {
				if (!MainActivity.isRunning()) {
					IntentLauncher.startActivity(this, MainActivity.class);
					return false;
				}
			}
		} else if (action == 7 && appListType == 1) {
			ActionDataManager.putInt(getApplicationContext(),
					82331304);
			IntentLauncher
					.startActivity(this, AppUpdateIgnoreActivity.class);
			return isHandled;
		}
		isHandled = super.onItemAction(action, data);
		return isHandled;
	}

	/**
	 * Derives one name from the URL and reuses it as file name, hash, title and package name, then
	 * starts the download. Any query part is cut off, so a name returned as app.apk?v=2 becomes
	 * app.apk.
	 */
	public void handleDownloadUrl(String downloadUrl) {
		String fileName = DeviceUtils
				.getFileNameFromUrl(downloadUrl, "download");
		Logger.debug("AppManagerActivity", "handleDownloadUrl:" + downloadUrl
				+ " fileName:" + fileName);
		if (fileName.contains("?")) {
			fileName = fileName.substring(0, fileName.indexOf("?"));
			Logger.debug("AppManagerActivity", "new filename:" + fileName);
		}
		DownloadParams downloadParams = new DownloadParams();
		downloadParams.url = downloadUrl;
		downloadParams.fileName = fileName;
		downloadParams.urlHash = fileName;
		downloadParams.title = fileName;
		downloadParams.flags = 1;
		downloadParams.packageName = fileName;

		DownloadUtils.startDownloadFromParams(this,
				downloadParams);

		ActionDataManager.setString(this,
				68131112, fileName);

	}

	@Override
	protected void restartActivity() {

	}

	@Override
	public void onBackPressed() {
		// Back from source 0 or 1, when no MainActivity is running, closes this screen and opens
		// MainActivity rather than going back to whatever launched it.
		if (startSource == 0
				|| startSource == 1) {
			if (!MainActivity.isRunning()) {
				finish();
				IntentLauncher.startActivity(this, MainActivity.class);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent must run before setupUpdateTab and setupTabs, because both read the
		// appListType and selectedAppKey it sets.
		handleIntent(getIntent());
		View v = layoutInflater.inflate(
				R.layout.activity_app_manager, null);
		setupUpdateTab();

		addContentView(v);
		setupTabs(v);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The old values are kept so the page is rebuilt only when the list type or the selected
		// key has really changed.
		int oldType = appListType;
		String oldKey = selectedAppKey;
		handleIntent(intent);
		if (oldType != appListType || !TextUtils.equals(oldKey, selectedAppKey)) {
			setupUpdateTab();
			setupTabs(null);
		}
	}
}
