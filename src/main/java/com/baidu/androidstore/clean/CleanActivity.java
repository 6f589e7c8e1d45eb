/*
 * Runs a cleaning screen that swaps fragments inside one container in response to messages posted
 * to a shared Handler, which is handed to every fragment. It starts with a loading fragment and,
 * at the same moment, sends a recommendation request. Message 1000 leads to the summary and 1001
 * to the result. Messages 1002 and 1003 lead to list fragments, and 1004 stores an item count. The
 * count and the recommended apps are copied into fragments only when those fragments are created.
 * So values that arrive after a fragment is built never reach it.
 */
package com.baidu.androidstore.clean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.f.TaskListener;
import com.baidu.androidstore.f.TaskManager;
import com.baidu.androidstore.g.RecommendTask;
import com.baidu.androidstore.g.RequestHelper;
import com.baidu.androidstore.j.ActivityLauncher;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.BaseActivity;
import com.baidu.androidstore.utils.Logger;

import java.util.List;

public class CleanActivity extends BaseActivity {

	private CleanLoadingFragment loadingFragment;
	private CleanSummaryFragment summaryFragment;
	private CleanResultFragment resultFragment;
	/**
	 * Set only by message 1004, and read only when the summary or result fragment is built. Until
	 * then it is 0.
	 */
	int itemCount;
	/**
	 * Non-null only while a request is in flight. Both listener callbacks clear it, so
	 * requestRecommend can start again afterwards.
	 */
	RecommendTask recommendTask;
	/**
	 * Stays null until the request succeeds, so list fragments created earlier receive null.
	 */
	List<AppInfoOv> recommendedApps;

	public static void start(Context context) {
		Intent intent = new Intent(context, CleanActivity.class);
		ActivityLauncher.startActivity(context, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = inflater.inflate(R.layout.activity_clean, null);

		int colorRes = 0;
		setColorRes(colorRes);
		setBodyView(contentView);

		showInitialFragment();

		// The recommendation request runs alongside the loading fragment, and its result is used
		// only by list fragments created later.
		requestRecommend();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1000:
					List<CleanItem> items = (List<CleanItem>) msg.obj;
					showSummaryFragment(items);
					break;
				case 1002:
					// Message 1002 must carry an Object array holding the item list at index 0 and
					// a Long item id at index 1.
					Object[] objects = (Object[]) msg.obj;
					List<CleanItem> cacheItems = (List<CleanItem>) objects[0];
					long cacheItemId = (Long) objects[1];
					showDetailFragment(cacheItems, cacheItemId);
					break;
				case 1001:
					List<CleanItem> cleanedItems = (List<CleanItem>) msg.obj;
					showResultFragment(cleanedItems);
					break;
				case 1003:
					showListFragment();
					break;
				case 1004:
					// A null obj makes the Integer unboxing throw NullPointerException, which the
					// surrounding catch absorbs, leaving itemCount unchanged.
					itemCount = (Integer) msg.obj;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void showInitialFragment() {
		showLoadingFragment();
	}

	private void showLoadingFragment() {
		loadingFragment = new CleanLoadingFragment();
		loadingFragment.setHandler(handler);
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_container, loadingFragment);
		transaction.commit();
	}

	private void showSummaryFragment(List<CleanItem> items) {
		summaryFragment = new CleanSummaryFragment();
		summaryFragment.setHandler(handler);
		summaryFragment.setItems(items);
		summaryFragment.setItemCount(itemCount);
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// No enter animation is used; only the fragment being removed slides down out.
		transaction.setCustomAnimations(0, R.anim.anim_slide_down_out);
		if (loadingFragment != null) {
			transaction.remove(loadingFragment);
		}
		transaction.add(R.id.fragment_container, summaryFragment);
		// commitAllowingStateLoss lets the change go through even after the activity has saved its
		// state, at the cost of that change possibly being lost on restore.
		transaction.commitAllowingStateLoss();
	}

	private void showDetailFragment(List<CleanItem> items, long itemIdToPosition) {
		CleanListFragment fragment = new CleanListFragment();
		fragment.setHandler(handler);
		fragment.setItems(items);
		fragment.setScrollItemId(itemIdToPosition);
		fragment.setRecommendedApps(recommendedApps);

		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.clean_fragment_fade_in,
				R.anim.clean_fragment_fade_out);
		if (resultFragment != null) {
			transaction.remove(resultFragment);
		}
		// replace removes every fragment already in the container before adding the list fragment.
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commitAllowingStateLoss();
	}

	private void showResultFragment(List<CleanItem> cleanedItems) {
		if (loadingFragment != null) {
			// The loading fragment is removed in its own transaction with no animation. The
			// slide-out in the next transaction therefore applies only to the summary fragment.
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(0, 0);
			transaction.remove(loadingFragment);
			transaction.commitAllowingStateLoss();
		}

		resultFragment = new CleanResultFragment();
		resultFragment.setHandler(handler);
		resultFragment.setItems(cleanedItems);
		resultFragment.setItemCount(itemCount);

		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(0, R.anim.anim_slide_down_out);
		if (summaryFragment != null) {
			transaction.remove(summaryFragment);
		}
		transaction.add(R.id.fragment_container, resultFragment);
		transaction.commitAllowingStateLoss();
	}

	final void showListFragment() {
		// The loading fragment is removed first only when a summary fragment also exists. Either
		// way, replace below clears the container.
		if (loadingFragment != null && summaryFragment != null) {
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(0, 0);
			transaction.remove(loadingFragment);
			transaction.commitAllowingStateLoss();
		}

		CleanListFragment fragment = new CleanListFragment();
		fragment.setHandler(handler);
		// This list fragment gets no items and is marked as canceled, unlike the one built in
		// showDetailFragment.
		fragment.setLoadCanceled();
		fragment.setRecommendedApps(recommendedApps);
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.clean_fragment_fade_in,
				R.anim.clean_fragment_fade_out);
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commitAllowingStateLoss();
	}
	
	private void requestRecommend() {
		// A non-null task means a request is still pending, so no duplicate request is sent.
		if (null != recommendTask) {
			Logger.log("CleanActivity", "ObtainRecommendTask task processing");
			return;
		}
		Logger.log("CleanActivity", "requestFeaturedGames");
		recommendTask = new RecommendTask(this);
		recommendTask.setPageId("514");
		recommendTask.setListener(recommendListener);
		recommendTask.setHandler(handler);
		// The task is initialised before it is queued with the shared TaskManager.
		RequestHelper.initTask(this, recommendTask);
		TaskManager.getInstance().addTask(recommendTask);
	}
	
	public TaskListener recommendListener = new TaskListener() {

		@Override
		public void onFailed(int id, int error) {
			Logger.log("CleanActivity", "mObtainRecommendTask onFailed:" + error);
			recommendTask = null;
		}

		@Override
		public void onSuccess(int id) {
			Logger.log("CleanActivity", "mObtainRecommendTask onSuccess:" + id);
			// The list is read from the task before the task reference is cleared.
			recommendedApps = recommendTask.getAppList();
			recommendTask = null;
		}
	};

	@Override
	protected void initViews() {

	}

}
