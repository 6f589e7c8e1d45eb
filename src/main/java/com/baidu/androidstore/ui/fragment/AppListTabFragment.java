/*
 * Hosts one list panel, picked by the "tab_type" argument, and a warning bar driven by network
 * changes and, on the download tab, by the download monitor. The root layout is inflated once and
 * cached. Later view creations reuse it after detaching it from its old parent. The panel is built
 * 200 ms after the first inflation. The visibility hint then decides whether it starts shown or
 * hidden, and later hint changes are forwarded to it. onCreate reads the arguments and starts the
 * download monitor. onResume and onPause add and remove the network listener. onDestroy tears down
 * the panel, removes warning bar 3 and stops the monitor.
 */
package com.baidu.androidstore.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.StorageWarningDialog;
import com.baidu.androidstore.downloads.provider.DownloadMonitorListener;
import com.baidu.androidstore.downloads.provider.DownloadMonitor;
import com.baidu.androidstore.downloads.provider.SpeedSummary;
import com.baidu.androidstore.entrance.warnbar.GenericWarnBar;
import com.baidu.androidstore.entrance.warnbar.WarnBarManager;
import com.baidu.androidstore.startup.NetworkListener;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.ui.AppInstalledActivity;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.loading.LoadingView;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.WarnBar;

public class AppListTabFragment extends BaseAppFragment {

	/**
	 * Null until the delayed runnable runs, and it stays null if createPage returns null. Every
	 * use checks for null first.
	 */
	BaseListPanel tabPage;

	protected Button actionButton;
	/**
	 * Taken from "sel_app_key". It is applied only once, when the panel is created while the tab
	 * is visible.
	 */
	String selectedAppKey;

	private int tabIndex;

	protected View emptyView;
	protected TextView infoText;
	protected ListView listView;
	protected LoadingView emptyController;

	/**
	 * Set in onAttach by a cast, so this fragment can only be attached to a
	 * BaseNavigationActivity. Any other activity type throws ClassCastException.
	 */
	private BaseNavigationActivity tabHost;
	private NetworkListener tabNetworkListener;
	int panelType;

	private ViewGroup rootLayout;
	private WarnBar warnBar;
	// Warn bar state:
	// -1: Hidden - Default state
	// 0 : Network disconnected
	// 1 : Shown by the download monitor
	int warnState = -1;

	/**
	 * Maps type 0 to the download panel and 1 to the update panel. Types 2 and 3 both map to
	 * InstalledAppFragment, with 1 and 2 as its third argument. Any other type, or a call made
	 * before attach or inflation, gives null.
	 */
	private BaseListPanel createPage(int type) {

		BaseListPanel panel = null;

		if (tabHost == null || rootLayout == null)
			return null;

		switch (type) {
		case 0:
			panel = new DownloadMgrFragment(tabHost, rootLayout);
			break;
		case 1:
			panel = new UpdateFragment(tabHost, rootLayout);
			break;
		case 2:
			panel = new InstalledAppFragment(tabHost, rootLayout,
					1);
			break;
		case 3:
			panel = new InstalledAppFragment(tabHost, rootLayout,
					2);
			break;
		}
		return panel;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflation and the delayed panel setup happen only the first time. Later calls return the
		// same cached tree.
		if (rootLayout == null) {

			rootLayout = (ViewGroup) inflater.inflate(
					R.layout.fragment_list_tab, container, false);

			listView = (ListView) rootLayout.findViewById(R.id.list_content);
			infoText = (TextView) rootLayout.findViewById(R.id.action_all_info);
			actionButton = (Button) rootLayout
					.findViewById(R.id.action_all_button);
			emptyView = rootLayout.findViewById(R.id.ll_empty);
			// The loading indicator stays up until the delayed runnable hides it and builds the
			// panel.
			emptyController = new LoadingView(null);
			emptyController.bindView(emptyView);
			emptyController.showLoading();

			// onCreateView runs on the main thread, so this Handler posts back to it. The panel
			// constructor looks up views inside rootLayout, which already exists by the time the
			// runnable runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					emptyController.hide();
					tabPage = createPage(panelType);
					if (tabPage != null) {
						tabPage.loadData();
						// Whichever hint is in place when the panel is built picks its first call,
						// onShow or onHide. Later changes arrive through setUserVisibleHint.
						if (getUserVisibleHint()) {
							tabPage.onShow();
							if (selectedAppKey != null) {
								tabPage.selectApp(selectedAppKey);
							}
						} else {
							tabPage.onHide();
						}
					}
				}
			}, 200);
		} else if (rootLayout.getParent() != null) {
			((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
		}

		// Looked up again on every call, including for the reused layout, so showWarnBar always
		// has the bar from the current tree.
		warnBar = (WarnBar) rootLayout.findViewById(R.id.warn_bar);
		// Being offline at view creation shows the disconnect notice (state 0) before any network
		// callback arrives.
		if (!NetworkManager.getInstance((Context) tabHost)
				.isNetworkConnected()) {
			showWarnBar(0);
		}
		// onResume registers as well; the null guard in registerNetworkListener keeps this from
		// adding a second listener.
		this.registerNetworkListener();
		return rootLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		tabHost = (BaseNavigationActivity) activity;
	}

	@Override
	protected void loadData() {

	}

	/**
	 * Registers at most once. onPause unregisters, and the next onResume registers again.
	 */
	public void registerNetworkListener() {

		if (tabNetworkListener == null) {
			tabNetworkListener = new NetworkListener() {
				@Override
				public void onNetworkChanged(int oldNetwork, int network) {
					Logger.log("AppListTabFragment", "onNetworkSwitched old:"
							+ oldNetwork + " new:" + network);
					// Switching or reconnecting clears only a disconnect notice. hideWarnBar
					// ignores the call when the bar currently shows another state.
					hideWarnBar(0);
				}

				@Override
				public void onNetworkConnected(int network) {
					Logger.log("AppListTabFragment", "onNetworkConnected:"
							+ network);
					hideWarnBar(0);
				}

				@Override
				public void onNetworkDisconnected(int oldNetwork) {
					Logger.log("AppListTabFragment", "onNetworkDisconnected:"
							+ oldNetwork);
					showWarnBar(0);
				}
			};
			// The listener is kept in a field so unregisterNetworkListener can remove this same
			// instance.
			NetworkManager.getInstance(getActivity()).addListener(tabNetworkListener);
		}
	}

	public void unregisterNetworkListener() {
		if (tabNetworkListener != null) {
			NetworkManager.getInstance(getActivity()).removeListener(tabNetworkListener);
			// Clearing the field lets the next registerNetworkListener build and add a new
			// listener.
			tabNetworkListener = null;
		}
	}

	@Override
	public void onProgress(String packageName, int progress) {

	}

	@Override
	public void onAppStateChanged(String packageName, AppState state) {

	}

	/**
	 * Only the download tab (panelType 0) tracks warnState: a disconnect notice (0) replaces a
	 * download notice (1), but not the other way round. Other tabs record the shown state without
	 * that precedence.
	 */
	public void showWarnBar(int state) {
		if (panelType == 0) {
			Logger.log("AppListTabFragment", "showWranBar current:"
					+ warnState + " new:" + state);
			// Showing the state that is already up does nothing. For example, with warnState 1,
			// showWarnBar(0) calls hideWarnBar(1), which resets to -1, and then records 0 and
			// shows it. With warnState 0, showWarnBar(1) changes nothing.
			if (warnState != state) {
				if (state == 1 && warnState == 0) {

				} else {
					if (state == 0 && warnState == 1) {
						hideWarnBar(1);
					}
					warnState = state;
					GenericWarnBar.show(getActivity(), warnBar, state);
				}
			}
		} else {
			warnState = state;
			GenericWarnBar.show(getActivity(), warnBar, state);
		}
	}

	public void hideWarnBar(int state) {
		Logger.log("AppListTabFragment", "hideWarnBar current:" + warnState
				+ " new:" + state);
		// Acts only on a matching state. For example, with warnState 1, hideWarnBar(0) leaves the
		// bar alone. A match hides and removes bar 3 and resets the state to -1.
		if (state == warnState) {
			WarnBarManager.getInstance().hideBar(3);
			WarnBarManager.getInstance().removeBar(3);
			warnState = -1;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before the panel exists, only the superclass stores the hint. The delayed runnable reads
		// it later through getUserVisibleHint.
		if (tabPage != null) {
			if (isVisibleToUser) {
				tabPage.onShow();
			} else {
				tabPage.onHide();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must not be null. A missing "tab_type" or "tab_index" reads as 0, so a
		// missing type gives the download tab. A missing key reads as null.
		panelType = getArguments().getInt("tab_type");
		tabIndex = getArguments().getInt("tab_index");
		selectedAppKey = getArguments().getString("sel_app_key");
		if (panelType == 0) {
			// Only the download tab starts the shared monitor. onDestroy stops it under the same
			// condition.
			registerDownloadListener();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (tabPage != null && tabPage.adapter != null)
			tabPage.adapter.notifyDataSetChanged();
		// Only when started with source 5 inside AppInstalledActivity is free storage checked
		// against the APK size, and state 2 is shown if it is short.
		if (tabHost.getStartSource() == 5
				&& getActivity() instanceof AppInstalledActivity) {
			if (StorageWarningDialog
					.isStorageNotEnough(((AppInstalledActivity) getActivity())
							.getApkSizeToInstall())) {
				showWarnBar(2);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.registerNetworkListener();
	}

	@Override
	public void onPause() {
		// The panel is paused before the network listener is removed and before the superclass
		// pause.
		if (tabPage != null)
			tabPage.onPause();
		this.unregisterNetworkListener();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (tabPage != null) {
			tabPage.onDestroy();
		}
		super.onDestroy();
		// Bar 3 is removed whatever warnState holds, so no notice outlives the fragment.
		WarnBarManager.getInstance().removeBar(3);
		if (panelType == 0) {
			unregisterDownloadListener();
		}
	}

	private void registerDownloadListener() {
		DownloadMonitor.getInstance().startMonitor(new DownloadMonitorListener() {

			@Override
			public void onDownloadsIdle() {
				// Idle and stopped events clear only the download notice (1). A disconnect or
				// storage notice stays up.
				if (warnState == 1) {
					hideWarnBar(1);
				}
			}

			@Override
			public void onTaskStarted(SpeedSummary task) {
				// A started task shows the download notice only when no bar is up. Any other
				// notice takes precedence.
				if (warnState == -1) {
					showWarnBar(1);
				}
			}

			@Override
			public void onTaskStopped(SpeedSummary task) {
				if (warnState == 1) {
					hideWarnBar(1);
				}
			}
		});
	}

	private void unregisterDownloadListener() {
		DownloadMonitor.getInstance().stopMonitor();
	}
}
