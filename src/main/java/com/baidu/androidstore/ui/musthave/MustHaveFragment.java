/*
 * Shows a grid of recommended apps that are not yet installed, lets the user tick them, and starts
 * background downloads of the ticked ones. Two list requests run one after the other. The first
 * fills allApps, and its success starts the second, which fills popupApps for a later screen shown
 * in mode 1. selectedApps and selectedSize track the picks across both screens and drive the
 * counter text and the button label. The flow ends in finishSelection, which either starts the
 * downloads or asks the host to close, and the host follows progress through
 * MustHavePopupListener.
 */
package com.baidu.androidstore.ui.musthave;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.appmanager.StorageDialogManager;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.net.request.RequestStatus;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.AppOperationListRequest;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.download.DownloadStatsHelper;
import com.baidu.androidstore.ui.fragment.AppInfoItem;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.utils.AsyncWorker;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.ArrayList;
import java.util.List;

public class MustHaveFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TaskCallback, OnAppSelectListener {
	private static final String TAG = MustHaveFragment.class.getSimpleName();

	// 44927 is the popup list, 44929 the full list
	private int listId = 44927;
	/**
	 * Candidates from the first request, filled by fillApps with at most 9 items.
	 */
	private List<AppInfoItem> allApps;
	private List<AppInfoItem> popupApps;
	/**
	 * Apps that will be downloaded; its size is the count shown to the user.
	 */
	private List<AppInfoItem> selectedApps;
	private MustHaveAdapter adapter;
	private AppOperationListRequest listTask;

	/**
	 * Set when showPopup is called before the second list has arrived, so a later success or
	 * failure of task 1 can open it or show the error state.
	 */
	private boolean pendingOpen;
	/**
	 * Becomes true once task 1 has succeeded; until then showPopup only waits.
	 */
	private boolean popupReady;
	// 0: full screen list, 1: install guide
	private int mode;

	private GridView gridView;
	private TextView titleView;
	private TextView selectedNumView;
	private Button bottomButton;
	private Button installAnimButton;

	/**
	 * Byte total of the picks, recomputed by updateSelectedSize and adjusted one item at a time by
	 * onAppSelected.
	 */
	private long selectedSize;

	private MustHavePopupListener listener;

	private void initAdapter() {
		allApps = new ArrayList<AppInfoItem>();
		popupApps = new ArrayList<AppInfoItem>();
		selectedApps = new ArrayList<AppInfoItem>();
		adapter = new MustHaveAdapter(context);
		adapter.setListener(this);

		gridView.setAdapter(adapter);
		gridView.requestFocusFromTouch();
	}

	/**
	 * Builds a fresh request for the current listId and replaces listTask, so results of the old
	 * task must be read before this runs. Caching is off, and callbacks arrive on the main handler
	 * as onSuccess or onFailed with the task id set here.
	 */
	private void startLoadTask() {
		listTask = new AppOperationListRequest(context);
		listTask.setReadCache(false);
		listTask.setWriteCache(false);
		listTask.setListId(listId);
		listTask.setHandler(UiUtils2.getMainHandler());
		listTask.setListener(this);
		listTask.setShowHeader(false);
		listTask.setTaskId(listId != 44927 ? 1 : 0);
		ObtainDataUtils.addReferer(context, listTask,
				"local://mustHavePopup?listId=" + listId);

		HttpTaskManager.getInstance().execute(listTask);
	}

	/**
	 * Opens the second list once it has loaded, and an empty second list ends the flow at once.
	 * Otherwise the call is remembered in pendingOpen, and a loading view or the error state is
	 * shown depending on whether task 1 is still running.
	 */
	private void showPopup() {
		if (popupReady) {
			if (popupApps.size() == 0) {
				finishSelection();
			} else {
				// Pre-ticked popup apps are added to any picks from the first screen, then the
				// size is recounted over all of them.
				addSelected(popupApps);
				updateSelectedSize();
				mode = 1;
				adapter.setItems(popupApps);
				gridView.startLayoutAnimation();
				titleView.setText(tabName);
				refreshButtons();
			}
		} else {
			if (listTask != null && listTask.getStatus() == RequestStatus.RUNNING) {
				showLoading();
			} else {
				setEmptyState(false);
			}
			pendingOpen = true;
		}
	}

	/**
	 * Counts only items whose selected flag is set; for example, picks of 10 MB and 5 MB with the
	 * second unticked give 10 MB.
	 */
	private void updateSelectedSize() {
		selectedSize = 0;
		for (AppInfoItem item : selectedApps) {
			if (item.selected) {
				selectedSize += item.appInfo.getSize();
			}
		}
		refreshButtons();
	}

	private void refreshButtons() {
		int count = selectedApps.size();
		// In mode 0 the bottom label is left as it is. In mode 1 it shows enter_mm when nothing is
		// picked and the download text with its icon otherwise.
		if (mode == 1) {
			if (count == 0) {
				bottomButton.setText(R.string.enter_mm);
			} else {
				String text = getString(R.string.strategy_detail_download);
				setButtonText(bottomButton, text);
			}
		}

		String sizeText = UiUtils2.formatSize(selectedSize);
		selectedNumView.setText(getString(R.string.must_have_selected_apps, new Object[] {count, sizeText}));
	}

	/**
	 * Picks go to checkVisibility; with none, the host is asked to close. Either way the popup is
	 * marked as shown.
	 */
	private void finishSelection() {
		if (selectedApps.size() > 0) {
			checkVisibility();
		}

		else {
			if (listener != null) {
				listener.onCloseRequested();
			}
		}

		AppConfig.getInstance(context).markMustHavePopupShown();
	}

	@Override
	protected void loadData() {
		showLoading();
		startLoadTask();
	}

	/**
	 * Cancels and drops any running list request; onDestroy reuses it to stop a pending request
	 * when the fragment goes away.
	 */
	public void onShow() {
		if (listTask != null) {
			listTask.cancel();
			listTask = null;
		}
	}

	/**
	 * Downloads every app in selectedApps in the background. The storage check is consulted only
	 * when isBelowDefaultThreshold returns true, and a true answer from requestCleanDialog then
	 * skips the download, the click reports and onInstallStarted. Package names are recorded
	 * before that check whatever its result.
	 */
	public void checkVisibility() {

		final FragmentActivity activity = getActivity();

		final List<AppInfoOv> apps = new ArrayList<AppInfoOv>();
		long totalSize = 0;

		for (AppInfoItem item : selectedApps) {
			apps.add(item.appInfo);
			totalSize += item.appInfo.getSize();
			ActionDataManager.setString(activity, 68131064,
					item.appInfo.getPackageName());
			Logger.log(TAG, "stat install app name:" + item.appInfo.getPackageName());
		}
		if (!StorageDialogManager.isBelowDefaultThreshold(totalSize)
				|| !StorageDialogManager.getInstance(activity).requestCleanDialog(activity,
						totalSize)) {
			// The download runs off the main thread on the apps list, which was built before this
			// point and is separate from selectedApps.
			AsyncWorker.execute(new Runnable() {

				@Override
				public void run() {
					DownloadUtils.downloadAppsSilently(activity, apps);
				}
			});
			DownloadStatsHelper.reportOvBulkClick(getActivity(), apps);
			int selectedCount = selectedApps.size();
			if (selectedCount > 0) {
				ActionDataManager.putIntPair(activity, 82331094,
						selectedCount);
			}

			if (listener != null) {
				listener.onInstallStarted();
			}
		}
	}

	private void initViews(View rootView) {
		gridView = (GridView) rootView.findViewById(R.id.must_have_apps);
		bottomButton = (Button) rootView.findViewById(R.id.bottom_btn);
		titleView = (TextView) rootView.findViewById(R.id.must_have_title);
		installAnimButton = (Button) rootView.findViewById(R.id.btn_install_anim);
		selectedNumView = (TextView) rootView.findViewById(R.id.selected_num);

		View emptyViewWrapper = rootView.findViewById(R.id.ll_empty);
		initEmptyView(emptyViewWrapper);

		rootView.findViewById(R.id.btn_close).setOnClickListener(this);
		bottomButton.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		rootView.setOnClickListener(this);
	}

	/**
	 * Puts a download icon in front of the text. The one-space string is drawn as the 14 by 16 dp
	 * drawable, followed by a real space and the text parsed as HTML.
	 */
	private void setButtonText(Button btn, String text) {
		Drawable drawable = getResources().getDrawable(R.drawable.must_have_icon_download);

		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		SpannableString spanString = new SpannableString(" ");
		drawable.setBounds(0, 0, UiUtils2.dpToPx(14.0F), UiUtils2.dpToPx(16.0F));
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanBuilder.append(spanString).append(" ").append(Html.fromHtml(text));
		btn.setText(spanBuilder);
	}

	/**
	 * Appends usable apps from listTask's result to current. Apps with an empty doc id or package
	 * name, a negative version code, or already installed are skipped, and an app starts ticked
	 * when its params equal "1". For example, 20 uninstalled apps yield the first 9. An empty
	 * result returns before tabName or the shown-count statistic is touched.
	 */
	private void fillApps(List<AppInfoItem> current) {
		if (listTask == null || listTask.getApps() == null || current == null) {
			return;
		}

		List<AppInfoOv> resultQuery = listTask.getApps();
		int len = resultQuery.size();
		if (len == 0) {
			return;
		}
		tabName = listTask.getName();

		AppInstallManager appInstManager = AppInstallManager.getInstance(getActivity());

		for (int i = 0; i < len; i++) {
			AppInfoOv app = resultQuery.get(i);
			if (TextUtils.isEmpty(app.getDocId())) {
				Logger.log(TAG, " app:" + app.getName() + "");
				continue;
			}
			int versionCode = app.getVersionCode();
			String pkgName = app.getPackageName();

			if (TextUtils.isEmpty(pkgName) || versionCode < 0) {
				continue;
			}

			// only apps that are not installed yet, at most 9
			if (appInstManager.getAppInstallByPackage(pkgName) == null) {
				AppInfoItem item = new AppInfoItem(app);
				item.selected = "1".equals(app.getParams());
				current.add(item);

				if (current.size() == 9) {
					break;
				}
			}
		}
		int showLen = current.size();
		ActionDataManager.addInt(getActivity(), 68131065, showLen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_must_have, null);
		// Views must be found before initAdapter, which uses gridView, and the adapter must exist
		// before the request started by loadData reports back.
		initViews(rootView);

		initAdapter();
		loadData();

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG, " onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		if (listener != null) {
			listener.onPageCreated();
		}
	}

	/**
	 * Copies only ticked items; null or empty input is ignored.
	 */
	private void addSelected(List<AppInfoItem> list) {
		if (list == null || list.size() <= 0) {
			return;
		}

		for (AppInfoItem item : list) {
			if (item.selected) {
				selectedApps.add(item);
			}
		}
	}

	@Override
	public void onSuccess(int taskId) {
		// Task 0 brings the first list and starts the second request at once, so it loads while
		// the user looks at the first. An empty first list skips straight to the second. Task 1
		// stores the second list and opens it if it was already asked for.
		switch (taskId) {
			case 0:
				// Must run before startLoadTask, which replaces listTask and its results.
				fillApps(allApps);

				listId = 44929;
				startLoadTask();

				if (allApps.size() == 0) {
					showPopup();
				} else {
					addSelected(allApps);
					updateSelectedSize();
					adapter.setItems(allApps);
					setEmptyState(true);
					gridView.startLayoutAnimation();
					titleView.setText(tabName);
				}

				break;
			case 1:
				setEmptyState(true);
				fillApps(popupApps);
				popupReady = true;

				if (listener != null) {
					listener.onPopupLoaded();
				}

				if (pendingOpen) {
					showPopup();
				}
				break;

		}
	}

	@Override
	public void onFailed(int taskId, int status) {
		// A failed first list shows the error state; a failed second list does so only when it was
		// already requested. Both cases mark the popup as shown and notify the host.
		switch (taskId) {
			case 0:
				setEmptyState(false);
				break;

			case 1:
				if (pendingOpen) {
					setEmptyState(false);
				}
				break;
		}

		AppConfig.getInstance(context).markMustHavePopupShown();
		if (listener != null) {
			listener.onLoadFailed();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.btn_close:
				// Clearing the picks first makes finishSelection take the close path instead of
				// downloading.
				selectedApps.clear();
				switch (mode) {
					case 0:
						ActionDataManager.putInt(context, 82331557);
						break;
					case 1:
						ActionDataManager.putInt(context, 82331558);
						break;
				}
				finishSelection();
				break;
			case R.id.bottom_btn:
				// In mode 0 this moves on to the second list; in mode 1 it finishes with the
				// current picks.
				switch (mode) {
					case 0:
						showPopup();
						break;
					case 1:
						finishSelection();
						break;
				}
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemClick pos:" + position);
		// The toggle happens in the adapter, which was given this fragment as its listener in
		// initAdapter.
		adapter.toggleSelected(position);
	}

	@Override
	public void onAppSelected(AppInfoItem item) {
		Log.d(TAG, " onAppSelectedChanged");
		if (item == null) {
			return;
		}

		// Keeps selectedApps and selectedSize in step with a single toggle instead of recounting;
		// remove drops the first equal item.
		if (item.selected) {
			selectedApps.add(item);
			selectedSize += item.appInfo.getSize();
		} else {
			selectedApps.remove(item);
			selectedSize -= item.appInfo.getSize();
		}

		refreshButtons();
	}

	public void setListener(MustHavePopupListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		onShow();
	}

	/**
	 * Total candidates loaded across both lists.
	 */
	public int onBackExhausted() {
		return allApps.size() + popupApps.size();
	}

}
