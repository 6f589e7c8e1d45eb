/*
 * Runs the clean screen as a sequence of fragments in one container, driven by messages the
 * fragments post back to a shared Handler. onCreate adds the scanning fragment and starts a
 * request for recommended apps. Message 1001 then swaps in the scan result list, 1000 the cleaning
 * list, 1002 the completion page with the cleaned items and their total size, and 1003 the
 * completion page with no-package text. Message 1004 stores a count that later pages use for their
 * header background, so it has to arrive before the page that reads it is built.
 */
package com.baidu.androidstore.tools.clean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.TagAppsTask;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;

import java.util.List;

public class CleanActivity extends BaseAppActivity {

    private ScanningFragment scanFragment;
    private PackageScanResultFragment cleaningFragment;
    private ScanResultFragment resultFragment;

    /**
     * Zero until message 1004 sets it; each list fragment copies the current value when it is
     * built, so a later 1004 does not change a page already shown.
     */
    int totalCount;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Every case casts msg.obj to the type that message carries; any cast or unboxing failure
        // is caught below and printed, so a malformed message is dropped instead of crashing the
        // screen.
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1000: {
                        @SuppressWarnings("unchecked")
                        List<TrashItem> items = (List<TrashItem>) msg.obj;

                        // 扫描完成，展示正在清理那部分的fragment
                        showCleaningFragment(items);
                        break;
                    }
                    case 1002: {
                        // Message 1002 carries a two-element array: the cleaned item list at index
                        // 0 and the total size at index 1.
                        Object[] result = (Object[]) msg.obj;
                        @SuppressWarnings("unchecked")
                        List<TrashItem> items = (List<TrashItem>) result[0];
                        // result[1] must be a boxed Long. A null value throws on unboxing and ends up
                        // in the catch below.
                        long totalSize = (Long) result[1];

                        // 清理完成，展示结果的fragment
                        showCompleteFragment(items, totalSize);
                        break;
                    }
                    case 1003: {
                        showNoPackageComplete();
                        break;
                    }
                    case 1001: {
                        @SuppressWarnings("unchecked")
                        List<TrashItem> items = (List<TrashItem>) msg.obj;

                        // 扫描完成后进入结果展示页面
                        showResultFragment(items);
                        break;
                    }
                    case 1004: {
                        // msg.obj must be a boxed Integer here; null or another type throws and is
                        // caught below, leaving totalCount unchanged.
                        totalCount = (Integer) msg.obj;
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 推荐应用请求的回调
     */
    public TaskCallback recommendListener = new TaskCallback() {

        @Override
        public void onFailed(int taskCode, int errorCode) {
            Logger.log(CleanActivity.class.getSimpleName(), "mObtainRecommendTask onFailed:" + errorCode);
            // Clearing the task reference lets loadRecommendApps start a new request;
            // recommendApps keeps its previous value, which is null if no list has arrived.
            recommendTask = null;
        }

        @Override
        public void onSuccess(int taskCode) {
            Logger.log(CleanActivity.class.getSimpleName(), "mObtainRecommendTask onSuccess:" + taskCode);
            // recommendTask is still set here because the listener clears it only after reading
            // the apps.
            recommendApps = recommendTask.getApps();

            recommendTask = null;
        }
    };

	TagAppsTask recommendTask;
	List<AppInfoOv> recommendApps;

    /**
     * 执行启动操作
     *
     * @param context 调用方的上下文
     */
    public static void start(Context context) {
        Intent it = new Intent(context, CleanActivity.class);
        IntentLauncher.startIntent(context, it);
    }

    @Override
    protected void restartActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = layoutInflater.inflate(R.layout.activity_clean, null);
        setNavigationMode(0);
        addContentView(contentView);

        setupMockPage();

        loadRecommendApps();
    }

    /**
     * 进入正在清理那部分的fragment
     *
     * @param items 扫描得到的垃圾列表
     */
    private void showCleaningFragment(List<TrashItem> items) {
        cleaningFragment = new PackageScanResultFragment();
        cleaningFragment.setHandler(handler);
        cleaningFragment.setResults(items);
        cleaningFragment.setHeaderBackground(totalCount);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(0, R.anim.anim_slide_down_out);
        // add is used rather than replace, so only the scanning fragment is taken out;
        // commitAllowingStateLoss lets the switch run even after the activity state was saved, at
        // the cost of that change being lost on restore.
        if (scanFragment != null) transaction.remove(scanFragment);
        transaction.add(R.id.fragment_container, cleaningFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 进入清理完成的那个页面
     *
     * @param items     被清理的项目列表
     * @param totalSize 被清理的项目列表的总大小
     */
    private void showCompleteFragment(List<TrashItem> items, long totalSize) {

        CleanCompleteFragment completeFragment = new CleanCompleteFragment();
        completeFragment.setHandler(handler);
        completeFragment.setItems(items);
        completeFragment.setTotalSize(totalSize);
        completeFragment.setRecommendApps(recommendApps);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.clean_fragment_fade_in, R.anim.clean_fragment_fade_out);
        // replace clears every fragment in the container, including a cleaning page, which is not
        // removed by name here.
        if (resultFragment != null) transaction.remove(resultFragment);
        transaction.replace(R.id.fragment_container, completeFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示扫描结果页面
     *
     * @param results 扫描结果列表
     */
    private void showResultFragment(List<TrashItem> results) {
        // The scanning page is removed in its own transaction with no animation, before the result
        // page is added with the slide-down exit applied to the cleaning page if one exists.
        if (scanFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(0, 0);
            transaction.remove(scanFragment);
            transaction.commitAllowingStateLoss();
        }
        resultFragment = new ScanResultFragment();
        resultFragment.setHandler(handler);
        resultFragment.setResults(results);
        resultFragment.setHeaderBackground(totalCount);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(0, R.anim.anim_slide_down_out);
        if (cleaningFragment != null) transaction.remove(cleaningFragment);
        transaction.add(R.id.fragment_container, resultFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 开始显示扫描中的页面
     */
    private void setupMockPage() {
        //扫描中页面
        showScanningFragment();
    }

    /**
     * 跳到扫描中的状态
     */
    private void showScanningFragment() {

        // 进入扫描状态页面
        scanFragment = new ScanningFragment();
        scanFragment.setHandler(handler);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.fragment_container, scanFragment);
        // Plain commit is used because this runs from onCreate, before the state can have been
        // saved.
        transaction.commit();
    }

    final void showNoPackageComplete() {

        // The scanning page is removed here only when both the scanning and cleaning pages exist;
        // the replace below clears the container in any case.
        if (scanFragment != null && cleaningFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(0, 0);
            transaction.remove(scanFragment);
            transaction.commitAllowingStateLoss();
        }
        CleanCompleteFragment completeFragment = new CleanCompleteFragment();
        completeFragment.setHandler(handler);
        // Calling onShow before the fragment is attached sets its no-package flag, which
        // onViewCreated reads to show the empty message in place of a size.
        completeFragment.onShow();
        completeFragment.setRecommendApps(recommendApps);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.clean_fragment_fade_in, R.anim.clean_fragment_fade_out);
        transaction.replace(R.id.fragment_container, completeFragment);
        transaction.commitAllowingStateLoss();
    }

	/**
	 * Load featured games.
	 */
	private void loadRecommendApps() {

		// A request still in flight is not duplicated; the listener resets recommendTask when the
		// request ends, whether it succeeded or failed.
		if (recommendTask != null) {
			Logger.log(CleanActivity.class.getSimpleName(), "ObtainRecommendTask task processing");
		} else {
			Logger.log(CleanActivity.class.getSimpleName(), "requestFeaturedGames");
			recommendTask = new TagAppsTask(this);
            recommendTask.setGroupName("514");
			recommendTask.setListener(recommendListener);
			recommendTask.setHandler(handler);

			ObtainDataUtils.addPrevPageReferer(this, recommendTask);
			HttpTaskManager.getInstance().execute(recommendTask);
		}
	}
}
