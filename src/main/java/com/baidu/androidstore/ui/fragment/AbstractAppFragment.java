/*
 * A base fragment that links app rows to download and install handling and keeps itself registered
 * with the shared app-state manager for state and progress events. onCreate builds the status
 * handler and fetches three singletons through the application context. onPause drops the handler
 * and removes both listeners, and onResume restores them. Clicks on the download/install control
 * read the app and its row position from view tags and pass them to the handler. Showing app info
 * starts a download on the view's message queue instead of straight away.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppStateChangeListener;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.appmanager.ProgressListener;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.appstatus.AppInfoActionListener;
import com.baidu.androidstore.ui.appstatus.AppStatusHandler;
import com.baidu.androidstore.ui.appstatus.ContentTypeProvider;

/**
 * Registers state and progress listeners in onCreate and again in onResume, and starts downloads
 * after a 100 ms delay.
 */
public abstract class AbstractAppFragment extends BaseFragment implements
		View.OnClickListener, ProgressListener, AppStateChangeListener,
		ContentTypeProvider, AppInfoActionListener {

	/**
	 * Null between onPause and onResume. onClick uses it without a null check, so it must be set
	 * whenever this fragment gets clicks.
	 */
	protected AppStatusHandler installHandler;
	protected AppManager appManagerService;
	protected AppDownloadManager appDb;

	protected AppStateManager appManager;

	@Override
	public void onAppInfoShow(final Context context, final AppInfoOv app,
			final View view) {
		// Showing app info starts the download through the delayed path, not through a separate
		// confirm step.
		installWithDelay(context, app, view);
	}

	@Override
	public void onAppInfoHide(Context context, AppInfoOv app, View view) {

	}

	@Override
	public void onAppInfoDismiss(Context context, AppInfoOv app, View view) {

	}

	public void installWithDelay(final Context context, final AppInfoOv app,
			final View view) {
		// Turning off clickability stops more taps on the same view during the wait. The posted
		// runnable turns it back on only after the download call returns.
		view.setClickable(false);
		// The runnable runs on the UI thread through the view's handler, so the download call and
		// the clickable reset happen there.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				DownloadUtils.downloadApp(context, app);
				view.setClickable(true);
			}
		}, 100);
	}

	private void initHelpers(Bundle savedInstanceState) {
		installHandler = new AppStatusHandler(getActivity(), this);
		// The application context is passed so these long-lived singletons do not keep a reference
		// to the activity.
		appDb = AppDownloadManager.getInstance(getActivity().getApplicationContext());
		appManagerService = AppManager.getInstance(getActivity()
				.getApplicationContext());
		appManager = AppStateManager.getInstance(getActivity()
				.getApplicationContext());
		appManager.addStateListener(this);
		appManager.addProgressListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHelpers(savedInstanceState);
	}

	@Override
	public int getContentType() {
		// Subclasses that report a real content type override this default.
		return 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		// installHandler is set again in onResume.
		installHandler = null;
		if (appManager != null) {
			appManager.removeStateListener(this);
			appManager.removeProgressListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (installHandler == null) {
			installHandler = new AppStatusHandler(getActivity(), this);
		}
		if (appManager != null) {
			appManager.addStateListener(this);
			appManager.addProgressListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_app_download_install:
			// Both tags must be set on the clicked view. The position tag is unboxed directly, so
			// if it is missing the cast throws instead of falling back to a default.
			AppInfoOv app = (AppInfoOv) v.getTag();
			int position = (Integer) v.getTag(R.id.btn_app_install);
			installHandler.handleItemClick(this, v, app, position);
			break;
		}
	}

}
