/*
 * A base for app-list fragments. In onCreate it gets the shared app-state manager and builds a
 * status handler. It adds itself as state and progress listener on each view creation and on
 * resume, and removes itself on pause. Clicks on a row's download/install control go to the
 * handler with the row's app and position. Showing app info starts a download at once through an
 * overridable method. Content type is derived from the inherited tab ids.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppStateChangeListener;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.appmanager.ProgressListener;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.adapter.BaseAppListAdapter;
import com.baidu.androidstore.ui.appstatus.AppInfoActionListener;
import com.baidu.androidstore.ui.appstatus.AppStatusHandler;
import com.baidu.androidstore.ui.appstatus.ContentTypeProvider;

public abstract class BaseAppFragment extends BaseFragment implements
		View.OnClickListener, ProgressListener, AppStateChangeListener,
		ContentTypeProvider, AppInfoActionListener {

	protected AppStatusHandler installHandler;
	/**
	 * Subclasses assign this when they build their list, for example in initViews.
	 */
	protected BaseAppListAdapter adapter;

	protected AppStateManager appManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Listeners are added on each view creation and on resume, and removed in onPause.
		if (appManager != null) {
			appManager.addStateListener(this);
			appManager.addProgressListener(this);
		}

		// Returns no view. Subclasses call super for the listener registration, then inflate and
		// return their own layout.
		return null;
	}

	@Override
	public void onAppInfoShow(Context context, AppInfoOv app, View view) {
		installApp(context,app,view);
	}

	/**
	 * Downloads at once. Subclasses can override this to change what showing app info does.
	 */
	public void installApp(Context context, AppInfoOv app, View view) {
		DownloadUtils.downloadApp(context, app);
	}

	@Override
	public void onAppInfoHide(Context context, AppInfoOv app, View view) {
	}

	@Override
	public void onAppInfoDismiss(Context context, AppInfoOv app, View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appManager = AppStateManager.getInstance(context
				.getApplicationContext());
		// The inherited context field is preferred, and getActivity() is used only when that field
		// is null. The manager and handler are then built from whichever was picked.
		Context hostContext = getActivity();
		if (context != null) {
			hostContext = context;
		}
		appManager = AppStateManager.getInstance(hostContext
				.getApplicationContext());
		installHandler = new AppStatusHandler(hostContext, this);
	}

	@Override
	public int getContentType() {
		// Examples: tabId 2 with tabTwoId 2 gives 327680, and tabId 3 with tabTwoId 2 gives
		// 393216. Either tab with tabTwoId 1 gives 262144. Any other pair falls through to -1.
		if (tabId == 2) {
			switch (tabTwoId) {
			case 1:
				return 262144;
			case 2:
				return 327680;
			}
		} else if (tabId == 3) {
			switch (tabTwoId) {
			case 1:
				return 262144;
			case 2:
				return 393216;
			}
		}
		return -1;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (appManager != null) {
			appManager.addStateListener(this);
			appManager.addProgressListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (appManager != null) {
			appManager.removeStateListener(this);
			appManager.removeProgressListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_app_download_install:
			AppInfoOv app = (AppInfoOv) v.getTag();
			// If the position tag is missing, the position defaults to 0 instead of failing on
			// unboxing.
			int position = 0;
			Object tag = v.getTag(R.id.btn_app_install);
			if (tag != null) {
				position = (Integer) tag;
			}
			installHandler.handleItemClick(this, v, app, position);
			break;
		}
	}

}
