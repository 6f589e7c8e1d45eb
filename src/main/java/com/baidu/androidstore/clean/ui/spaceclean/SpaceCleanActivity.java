/*
 * Runs the space-clean screen as a step flow driven by onStepChanged: 1000 scans, 1002 shows the
 * scan result, 1003 cleans and 1004 shows the finish page. Each step reconfigures the shared
 * SpaceTopView header and swaps a fragment into the bottom frame. onCreate builds the layout,
 * enters step 1000 and starts a recommendation request whose result sits in fields until the
 * finish step chooses between a plain completion page and an ads list. With that list on API 11
 * and later, a SwipeDetector lets the user drag the header up over the list while it fades.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.ui.CleanCompleteAdsFragment;
import com.baidu.androidstore.clean.ui.HeightListener;
import com.baidu.androidstore.clean.ui.TrashCleanCompleteFragment;
import com.baidu.androidstore.content.gamestrategy.ui.helper.DragCallback;
import com.baidu.androidstore.content.gamestrategy.ui.helper.SwipeDetector;
import com.baidu.androidstore.content.gamestrategy.ui.widget.TouchCallbackLayout;
import com.baidu.androidstore.content.gamestrategy.ui.widget.TouchEventListener;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.ov.parser.HomeOvParser;
import com.baidu.androidstore.ov.parser.UniqueAppFilter;
import com.baidu.androidstore.request.HomeAppInfoTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.List;

/**
 * 空间清理
 */
public class SpaceCleanActivity extends BaseNavigationActivity implements HeightListener,
        SpaceCleanHost, DragCallback, TouchEventListener {
    private static final String TAG = "SpaceCleanActivity";

    /**
     * Root layout that reports layout changes to SpaceCleanScrollListener and, once
     * initHeaderHelper has run, forwards touch events to this activity.
     */
    private TouchCallbackLayout touchLayout;
    private FrameLayout topFrame;
    SpaceTopView topView;
    private FrameLayout bottomFrame;
    private View paddingTopView;

    private boolean allSelected = false;
    private SpaceScanFragment scanFragment = null;
    SpaceScanResultFragment resultFragment;
    private CleanCompleteAdsFragment recommendFragment = null;

    /**
     * Tab strip height; subtracted from a header height to get the offset at which the bottom
     * frame starts.
     */
    private int topFrameHeight = 0;
    /**
     * How far the header can slide up and the bottom frame's resting offset: the top fragment
     * height minus topFrameHeight on API 11 and later, the full top fragment height below that.
     */
    private int fragmentHeight = 0;
    /**
     * Header translation during a drag, kept between -fragmentHeight and 0 by onDrag.
     */
    private float slideOffset = 0;
    /**
     * Null until the finish step shows the ads list on API 11 and later, and set back to null by
     * releaseHeaderHelper.
     */
    private SwipeDetector viewPagerHeaderHelper;
    private Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Set by obtainRecommend and cleared only by cancelRecommend, so it stays non-null after a
     * completed request and blocks a second one.
     */
    HomeAppInfoTask recommendTask;
    PagingConfig recommendData;
    List<Object> recommendList;
    /**
     * Passed to each HomeOvParser created here, so all parsed recommendation items go through this
     * one filter instance.
     */
    private UniqueAppFilter recommendCache = new UniqueAppFilter();

    /**
     * Only stores the result; nothing is shown until showFinishFragment reads recommendList and
     * recommendData when cleaning ends.
     */
    private TaskCallback obtainListener = new TaskCallback() {
        @Override
        public void onSuccess(int taskId) {
            // The null check makes a late success from a request that cancelRecommend already
            // dropped do nothing.
            if (taskId == 1001 && null != recommendTask) {
                Logger.log(TAG, "mObtainRecommendTask onSuccess:" + taskId);
                // With no home result, recommendList keeps its previous value while recommendData
                // is still replaced.
                if (null != recommendTask.getHomeResult()) {
                    recommendList = recommendTask.getHomeResult().items;
                }
                recommendData = recommendTask.getPageInfo();
            }
        }

        @Override
        public void onFailed(int taskId, int errorCode) {
            Logger.log(TAG, "mObtainRecommendTask onFailed:" + errorCode);
            // Clearing both makes the finish step fall back to TrashCleanCompleteFragment.
            recommendList = null;
            recommendData = null;
        }
    };

    /**
     * Expanded state: header at translation 0 and bottom frame pushed down by fragmentHeight; the
     * detector is told the next gesture starts from the top.
     */
    private void showBottomFragment(long duration) {
        com.nineoldandroids.view.ViewPropertyAnimator.animate(topFrame).translationY(0F).setDuration(duration).setInterpolator(interpolator).start();
        com.nineoldandroids.view.ViewPropertyAnimator.animate(bottomFrame).translationY(fragmentHeight).setDuration(duration).setInterpolator(interpolator).start();
        viewPagerHeaderHelper.setStartFromTop(true);
    }

    /**
     * Collapsed state: header slid up by fragmentHeight so the bottom frame reaches translation 0
     * and takes its place.
     */
    private void showTopFragment(long duration) {
        com.nineoldandroids.view.ViewPropertyAnimator.animate(topFrame).translationY(-fragmentHeight).setDuration(duration).setInterpolator(interpolator).start();
        com.nineoldandroids.view.ViewPropertyAnimator.animate(bottomFrame).translationY(0F).setDuration(duration).setInterpolator(interpolator).start();
        viewPagerHeaderHelper.setStartFromTop(false);
    }

    /**
     * Replaces whatever fragment is in the bottom frame with a slide from the bottom;
     * commitAllowingStateLoss lets a step change after onSaveInstanceState still go through,
     * though that change is not saved with the state.
     */
    private void commitFragment(Fragment f) {
        if (null == f) {
            Logger.log(TAG, "commitFragment error fragment is null");
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        transaction.replace(R.id.clean_bottom_fl, f);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Looks up every view the steps use, so it must run before any step change; it ends by
     * entering step 1000.
     */
    private void setupMockPage() {
        addContentView(layoutInflater.inflate(R.layout.activity_space_clean, null));
        setNavigationMode(3);
        setNavigationTitle(R.string.space_cleaner);
        setTransparentNavigation(true);

        touchLayout = (TouchCallbackLayout) findViewById(R.id.layout);
        touchLayout.setOnLayoutChangedListener(new SpaceCleanScrollListener(this));

        topFrame = (FrameLayout) findViewById(R.id.clean_top_fl);
        topView = (SpaceTopView) findViewById(R.id.clean_top_rl);
        topView.setListener(this);
        bottomFrame = (FrameLayout) findViewById(R.id.clean_bottom_fl);
        paddingTopView = findViewById(R.id.padding_top_view);

        // Example with a top fragment height of 200 px and a tab height of 48 px: on API 11 and
        // later fragmentHeight is 152 and the bottom frame starts 152 px down; below that
        // fragmentHeight is 200, and onTopHeightChanged gives the padding view 152 px and the
        // header 200 px.
        topFrameHeight = (int) getResources().getDimension(R.dimen.strategy_detail_tab_height);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            fragmentHeight = (int) getResources().getDimension(R.dimen.clean_top_fragment_height);
            onTopHeightChanged(fragmentHeight);
        } else {
            // 有TAB
            fragmentHeight = (int) getResources().getDimension(R.dimen.clean_top_fragment_height)
                    - topFrameHeight;
            com.nineoldandroids.view.ViewHelper.setTranslationY(bottomFrame, fragmentHeight);
        }

        onStepChanged(1000, null);
    }

    /**
     * Each call creates a new scan fragment; onAllDone later calls restartScan on the instance
     * stored here.
     */
    private void showScanFragment() {
        scanFragment = new SpaceScanFragment();
        commitFragment(scanFragment);
        ActionDataManager.putInt(this, 82331578);
    }

    /**
     * The result fragment is created once and reused, so going back to step 1002 from the continue
     * button shows the same instance.
     */
    private void showResultFragment() {
        if (null == resultFragment) {
            resultFragment = new SpaceScanResultFragment();
        }
        commitFragment(resultFragment);
        ActionDataManager.putInt(this, 82331579);
    }

    private void showCleaningFragment() {
        SpaceCleanFragment cleanFragment = new SpaceCleanFragment();
        commitFragment(cleanFragment);
    }

    /**
     * Stops a still-running recommendation request first, so only data already received is used.
     * An empty or missing list shows TrashCleanCompleteFragment with this activity as its
     * HeightListener; otherwise the ads fragment gets the items and paging data and header
     * dragging is enabled.
     */
    private void showFinishFragment() {
        cancelRecommend();
        if (null == recommendList || recommendList.size() <= 0) {
            // This local shadows the field, so the field read by canHandle is not set on this
            // path.
            TrashCleanCompleteFragment recommendFragment = TrashCleanCompleteFragment.onShow();
            recommendFragment.setCleanType(1);
            recommendFragment.setHeightListener(this);
            commitFragment(recommendFragment);
            return;
        }

        recommendFragment = new CleanCompleteAdsFragment();
        recommendFragment.setPendingItems(recommendList);
        recommendFragment.setLoadMoreContext(recommendData);
        commitFragment(recommendFragment);
        initHeaderHelper();
    }

    /**
     * Allows one request at a time by returning while a task exists; results come back through
     * obtainListener on mainHandler, tagged with the id 1001 that onSuccess checks.
     */
    private void obtainRecommend() {
        if (null != recommendTask) {
            Logger.log(TAG, "ObtainRecommendTask task processing");
            return;
        }
        recommendTask = new HomeAppInfoTask(this);
        recommendTask.setListener(obtainListener);
        recommendTask.setHandler(mainHandler);
        recommendTask.setTaskId(1001);
        recommendTask.setResultParser(new HomeOvParser(recommendCache));
        ObtainDataUtils.addPrevPageReferer(this, recommendTask);
        HttpTaskManager.getInstance().execute(recommendTask);
    }

    /**
     * Cancels through both the task manager and the task, then drops the reference so that a late
     * onSuccess fails its null check.
     */
    private synchronized void cancelRecommend() {
        if (null != recommendTask) {
            HttpTaskManager.getInstance().cancelTask(recommendTask);
            recommendTask.cancel();
            recommendTask = null;
        }
    }

    /**
     * Below API 11 no detector is created and touches are not routed here, so header dragging
     * stays off.
     */
    private void initHeaderHelper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            viewPagerHeaderHelper = new SwipeDetector(this, this);
            touchLayout.setTouchEventListener(this);
        }
    }

    /**
     * The touch listener is detached together with the detector because onTouch and
     * onInterceptTouch call the detector directly.
     */
    private void releaseHeaderHelper() {
        viewPagerHeaderHelper = null;
        touchLayout.setTouchEventListener(null);
    }

    @Override
    public void onDragStart(float startY) {
        // nothing
    }

    @Override
    public void onDrag(float distanceX, float distanceY) {
        // Adds the drag delta to the header's current translation. Example with fragmentHeight
        // 152: a header at -40 dragged by -30 gives -70, inside the range, so the bottom frame
        // moves to 82 and the header alpha becomes 1 - 70/152 ≈ 0.54.
        slideOffset = com.nineoldandroids.view.ViewHelper.getTranslationY(topFrame) + distanceY;

        // At or past either end the offset is clamped and both frames snap there with zero
        // duration.
        if (slideOffset >= 0) { // expand 1
            slideOffset = 0;
            showBottomFragment(0);
            topView.setLayoutAlpha(1F);
        } else if (slideOffset <= -fragmentHeight) { // expand 2
            slideOffset = -fragmentHeight;
            showTopFragment(0);
            topView.setLayoutAlpha(0F);
        } else {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(topFrame).translationY(slideOffset).setDuration(0).start();
            com.nineoldandroids.view.ViewPropertyAnimator.animate(bottomFrame).translationY(slideOffset + fragmentHeight).setDuration(0).start();
            viewPagerHeaderHelper.setStartFromTop(true);

            float percent = -1 * slideOffset * 1.0f / fragmentHeight;
            topView.setLayoutAlpha(1.0F - percent);
        }
    }

    @Override
    public void onRelease(boolean isSlideUp, float velocity) {
        // nothing
    }

    /**
     * Sets the header to the given height and places the bottom frame height - topFrameHeight
     * below its top; e.g. 300 and 48 give 252. Below API 11 a padding view of that height does the
     * spacing instead of a translation; on API 11 and later the header's translation is reset to
     * 0, undoing any drag.
     */
    @Override
    public void onTopHeightChanged(int height) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    height - topFrameHeight);
            paddingTopView.setVisibility(View.VISIBLE);
            paddingTopView.setLayoutParams(lp);
        } else {
            com.nineoldandroids.view.ViewHelper.setTranslationY(topFrame, 0F);
            com.nineoldandroids.view.ViewHelper.setTranslationY(bottomFrame, height - topFrameHeight);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height);
        topFrame.setLayoutParams(params);
    }

    /**
     * Handles steps 1000, 1002, 1003 and 1004 and ignores any other value. In each step
     * setViewType comes before refreshData because refreshData branches on the type it stores.
     */
    @Override
    public void onStepChanged(int step, Bundle data) {
        switch (step) {
            case 1000:
                topView.setViewType(SpaceTopView.SCANNING);
                topView.refreshData(false, true);
                topView.startCleaningAnim(R.drawable.trash_circle_scanning);

                showScanFragment();
                break;

            case 1002:
                Logger.log(TAG, "mViewPagerHeaderHelper==" + viewPagerHeaderHelper);
                // If an earlier finish step enabled dragging, the header opacity and drag offset
                // are restored and dragging is turned off before the header is resized.
                if (viewPagerHeaderHelper != null) {
                    topView.setLayoutAlpha(1F);
                    slideOffset = 0;
                    releaseHeaderHelper();
                }
                int layoutHeight = getResources().getDimensionPixelSize(
                        R.dimen.space_scan_result_top_fragment_height);
                onTopHeightChanged(layoutHeight);

                topView.setViewType(SpaceTopView.SCAN_FINISH);
                topView.refreshData(false, true);
                topView.stopCleaningAnim();

                showResultFragment();
                break;

            case 1003:
                onTopHeightChanged(getResources().getDimensionPixelSize(R.dimen.clean_top_fragment_height));

                // With no bundle the size stays 0 and allSelected keeps its previous value.
                long cleanSize = 0L;
                if (data != null) {
                    cleanSize = (long) data.get("cleanSize");
                    allSelected = (boolean) data.get("isAllSelected");
                }
                topView.setNeedCleanSize(cleanSize);
                topView.setViewType(SpaceTopView.CLEANING);
                topView.refreshData(false, true);
                topView.startCleaningAnim(R.drawable.trash_circle_cleaning);

                showCleaningFragment();
                break;

            case 1004:
                // allSelected from step 1003 decides the continue button; setCleanedSize must come
                // before refreshData, which reads it for the released-space text.
                long cleanedSize = 0L;
                if (data != null) {
                    cleanedSize = (long) data.get("cleanSize");
                }
                topView.setCleanedSize(cleanedSize);
                topView.setCleanContinueBtnVisible(allSelected);
                topView.setViewType(SpaceTopView.CLEAN_FINISH);
                topView.refreshData(true, false);
                topView.stopCleaningAnim();

                showFinishFragment();
                break;
        }
    }

    /**
     * Called from the header's stop button during scanning and expects the scan fragment stored by
     * step 1000.
     */
    @Override
    public void onAllDone() {
        scanFragment.restartScan();
    }

    @Override
    public void onItemScanned(final String path, final long size) {
        // Posting makes the header update run on the main handler's thread, whatever thread calls
        // this method.
        UiUtils2.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                topView.setScanProgress(path, size);
            }
        });
    }

    @Override
    public void onItemCleaned(final String path, final long size) {
        UiUtils2.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                topView.updateCleanProgress(path, size);
            }
        });
    }

    /**
     * Registered only while the detector exists, between initHeaderHelper and releaseHeaderHelper.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        return viewPagerHeaderHelper.handleTouch(event);
    }

    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        // Passes the header's visible bottom edge, fragmentHeight plus the non-positive
        // slideOffset; e.g. 152 + (-70) = 82.
        return viewPagerHeaderHelper.handleTouchAt(event, fragmentHeight + (int) slideOffset);
    }

    /**
     * Lets the ads fragment claim the event; false while the field holds no ads fragment.
     */
    @Override
    public boolean canHandle(MotionEvent event) {
        if (recommendFragment != null) {
            return recommendFragment.intercept(event);
        }
        return false;
    }

    @Override
    protected void restartActivity() {
    }

    /**
     * The recommendation request starts together with the scan so that its result can arrive
     * before cleaning ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupMockPage();
        obtainRecommend();
    }

    /**
     * Cancels the pending request and stops the header's wave and percent countdown so no callback
     * reaches destroyed views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRecommend();
        topView.release();
    }
}
