/*
 * Runs the fast cleanup screen: a top area showing progress, and a bottom container that holds the
 * scan fragment and then one of three result fragments. onCreate sets up the layout and height
 * offsets. handleIntent then either shows a result at once from a clean size in the intent, or
 * starts the recommendation request and the scan fragment. The scan reports through the
 * CleanEventListener methods, which post UI changes to the main handler, while onStateChanged
 * switches fragments; the recommendation list filled by taskListener decides whether the ads
 * result appears. With that result, drags move the top and bottom layouts together.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.StorageDialogManager;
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
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

/**
 * 快速清理Activity
 */
public class FastCleanActivity extends BaseAppActivity implements CleanEventListener,
        HeightListener, DragCallback, TouchEventListener {

    static final String TAG = FastCleanActivity.class.getSimpleName();

    FastTopView topView;
    private FrameLayout topLayout, bottomLayout;
    private TouchCallbackLayout touchLayout;
    private CleanCompleteAdsFragment resultFragment = null;

    private boolean cleanFinished = false;
    private boolean fromDownloadStorage = false;
    private View paddingTopView;
    private int tabHeight = 0;
    /**
     * Vertical distance the top area can collapse by; from API 11 it is the top dimension minus
     * tabHeight, below that the full dimension.
     */
    private int topFragmentHeight = 0;
    private SwipeDetector touchHelper;
    /**
     * Last drag position of the top layout, kept between 0 (expanded) and -topFragmentHeight
     * (collapsed) and used for the touch boundary.
     */
    private float translationY = 0;
    private Interpolator interpolator = new DecelerateInterpolator();

    private HomeAppInfoTask recommendTask;
    private UniqueAppFilter recommendParams = new UniqueAppFilter();
    List<Object> recommends;
    PagingConfig recommendInfo;

    public TaskCallback taskListener = new TaskCallback() {

        @Override
        public void onSuccess(int tid) {
            // Only the task with id 1001 that is still held is read; cancelRecommendTask nulls the
            // field, so a success after cancelling is ignored.
            if (tid == 1001 && recommendTask != null) {
                Logger.debug(TAG, "mObtainRecommendTask onSuccess:" + tid);
                // Without a home result the earlier list is kept, but the page info is still
                // replaced.
                if (recommendTask.getHomeResult() != null) {
                    recommends = recommendTask.getHomeResult().items;
                }
                recommendInfo = recommendTask.getPageInfo();
            }
        }

        @Override
        public void onFailed(int tid, int errorCode) {
            Logger.debug(TAG, "mObtainRecommendTask onFailed:" + errorCode);
            // Failure clears both for any task id, so showCleanResult falls back to the non-ads
            // result.
            recommends = null;
            recommendInfo = null;
        }
    };

    public static void launchForResult(Activity activity) {
        Intent intent = new Intent(activity, FastCleanActivity.class);
        activity.startActivityForResult(intent, 2);
    }

    public static void start(Context context) {
        IntentLauncher.startActivity(context, FastCleanActivity.class);
    }

    /**
     * Cancels the request first, so recommendations that have not arrived are dropped and only
     * what is already stored decides the branch.
     */
    private void showCleanResult(long cleanSize) {
        Logger.debug(TAG, "showCleanCompleteFragment");
        topView.stopCleaningAnim();
        cancelRecommendTask();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Logger.debug(TAG, "cleanSize=" + cleanSize + " mRecommends=" + recommends);
        // A launch from low download storage always gets the simple complete fragment, hides the
        // top area and passes the size to reportStorageSize; cleanFinished is set only here and
        // read in onDestroy.
        if (fromDownloadStorage) {
            cleanFinished = true;
            CleanCompleteFragment fragment = new CleanCompleteFragment();
            fragment.setCleanedSize(cleanSize);
            transaction.setCustomAnimations(R.anim.clean_fragment_fade_in,
                    R.anim.clean_fragment_fade_out);
            transaction.replace(R.id.clean_bottom_fl, fragment);
            topLayout.setVisibility(View.GONE);
            // Passing tabHeight makes the bottom offset, height minus tabHeight, equal 0, so the
            // bottom fragment starts at the top.
            onTopHeightChanged(tabHeight);
            setNavigationBackgroundColor(getResources().getColor(R.color.clean_complete_download_bg));
            StorageDialogManager.getInstance(this).reportStorageSize(cleanSize);
        } else if (cleanSize > 0 && recommends != null && recommends.size() > 0) {
            topView.setMode(FastTopView.MODE_CLEAN_FINISHED);
            topView.setCleanSize(cleanSize);
            topView.refreshData(true, false);
            resultFragment = new CleanCompleteAdsFragment();
            resultFragment.setStartTime(cleanSize);
            resultFragment.setPendingItems((recommends));
            resultFragment.setLoadMoreContext(recommendInfo);
            transaction.setCustomAnimations(R.anim.slide_in_from_bottom, 0);
            transaction.replace(R.id.clean_bottom_fl, resultFragment);
            setupTouchHelper();
        } else {
            topView.setMode(FastTopView.MODE_CLEAN_FINISHED);
            topView.setCleanSize(cleanSize);
            topView.refreshData(true, false);
            TrashCleanCompleteFragment fragment = TrashCleanCompleteFragment.onShow();
            fragment.setCleanType(0);
            transaction.setCustomAnimations(R.anim.slide_in_from_bottom, 0);
            // The fragment reports its chosen height back through onTopHeightChanged.
            fragment.setHeightListener(this);
            transaction.replace(R.id.clean_bottom_fl, fragment);
        }
        // commitAllowingStateLoss keeps the commit from throwing if it happens after the
        // activity's state has been saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Animates the top layout to 0 and the bottom layout to topFragmentHeight, keeping the bottom
     * right under the top; collapseTopView does the reverse, and each passes to the swipe detector
     * whether the top ended expanded (true) or collapsed (false).
     */
    private void expandTopView(long duration) {
        ViewPropertyAnimator.animate(topLayout).translationY(0f).setDuration(duration).setInterpolator(interpolator).start();
        ViewPropertyAnimator.animate(bottomLayout).translationY(topFragmentHeight).setDuration(duration).setInterpolator(interpolator)
                .start();
        touchHelper.setStartFromTop(true);
    }

    private void collapseTopView(long duration) {
        ViewPropertyAnimator.animate(topLayout).translationY(-topFragmentHeight).setDuration(duration).setInterpolator(interpolator)
                .start();
        ViewPropertyAnimator.animate(bottomLayout).translationY(0f).setDuration(duration).setInterpolator(interpolator).start();
        touchHelper.setStartFromTop(false);
    }

    private void setupMockPage() {
        addContentView(layoutInflater.inflate(R.layout.activity_trash_clean, null));
        setNavigationMode(3);
        setNavigationTitle(R.string.junkclean);
        setTransparentNavigation(true);

        touchLayout = (TouchCallbackLayout) findViewById(R.id.layout);
        topLayout = (FrameLayout) findViewById(R.id.clean_top_fl);
        topView = (FastTopView) findViewById(R.id.clean_top_rl);
        bottomLayout = (FrameLayout) findViewById(R.id.clean_bottom_fl);
        paddingTopView = findViewById(R.id.padding_top_view);

        tabHeight = (int) getResources().getDimension(R.dimen.strategy_detail_tab_height);
        // Before API 11 views cannot be translated, so the offset goes through onTopHeightChanged
        // as a padding view; from API 11 the bottom layout is translated by the same amount, the
        // dimension minus tabHeight.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            topFragmentHeight = (int) getResources().getDimension(
                    R.dimen.clean_top_fragment_height);
            onTopHeightChanged(topFragmentHeight);
        } else {
            topFragmentHeight = (int) getResources().getDimension(
                    R.dimen.clean_top_fragment_height)
                    - tabHeight;
            ViewHelper.setTranslationY(bottomLayout, topFragmentHeight);
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String noti = intent.getStringExtra("from");
            if ("from_storage_not_enough_noti".equals(noti)) {
                Logger.debug(TAG, "stat internal storage not enough notification click");
                ActionDataManager.putInt(this, 82331296);
            } else if ("from_too_much_trash_noti".equals(noti)) {
                Logger.debug(TAG, "stat internal from too much trash notification click");
                ActionDataManager.putInt(this, 82331300);
            } else if ("from_download_storage_not_enough".equals(noti)) {
                fromDownloadStorage = true;
            }
            // A positive clean size means cleaning is already done: the result is shown with the
            // recommendations carried in the intent, and neither the request nor the scan starts.
            long cleanSize = intent.getLongExtra("clean_size", 0);
            if (cleanSize > 0) {
                // The parcelable list is used as a raw List so it fits the Object list type.
                recommends = (List) intent.getParcelableArrayListExtra("recommend");
                Logger.debug(TAG, "initData mRecommends==" + recommends);
                showCleanResult(cleanSize);
                return;
            }
        }
        requestRecommendTask();
        showFastScanFragment();
    }

    private void showFastScanFragment() {
        Logger.debug(TAG, "showFastScanCleanFragment");
        topLayout.setVisibility(View.VISIBLE);
        topView.setMode(FastTopView.MODE_CLEAN_PROGRESS);
        topView.refreshData(false, false);
        FastScanCleanFragment fragment = new FastScanCleanFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_bottom,
                R.anim.slide_out_to_bottom);
        transaction.add(R.id.clean_bottom_fl, fragment);
        // Plain commit, unlike showCleanResult; this runs from onCreate and from state 1000.
        transaction.commit();
    }

    /**
     * 网络请求
     */
    private void requestRecommendTask() {
        // An existing task means a request is pending or has finished without being cancelled, so
        // no second request is sent.
        if (recommendTask != null) {
            Logger.debug(TAG, "ObtainRecommendTask task processing");
        } else {
            Logger.debug(TAG, "requestFeaturedGames");
            recommendTask = new HomeAppInfoTask(this);
            recommendTask.setListener(taskListener);
            recommendTask.setHandler(mainHandler);
            // The id must match the 1001 check in taskListener.onSuccess.
            recommendTask.setTaskId(1001);
            recommendTask.setResultParser(new HomeOvParser(recommendParams));
            ObtainDataUtils.addPrevPageReferer(this, recommendTask);
            HttpTaskManager.getInstance().execute(recommendTask);
        }
    }

    /**
     * Nulling the field lets a later requestRecommendTask start a new task and makes onSuccess
     * ignore this one.
     */
    private synchronized void cancelRecommendTask() {
        if (recommendTask != null) {
            HttpTaskManager.getInstance().cancelTask(recommendTask);
            recommendTask.cancel();
            recommendTask = null;
        }
    }

    /**
     * Below API 11 no detector is built and no touch listener is set, so dragging stays off; this
     * activity registers itself on touchLayout only here, right after touchHelper exists, which
     * onInterceptTouch and onTouch rely on.
     */
    private void setupTouchHelper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            touchHelper = new SwipeDetector(this, this);
            touchLayout.setTouchEventListener(this);
        }
    }

    @Override
    protected void restartActivity() {
        // Do nothing
    }

    @Override
    public void onDragStart(float fromX) {

    }

    @Override
    public void onDrag(float dx, float dy) {
        // Example with topFragmentHeight 300: top at -100 and dy -50 gives -150, so the bottom
        // moves to 150 and the top alpha becomes 1 - 150/300 = 0.5. Past either end the value is
        // clamped and the layouts snap with zero-duration animations.
        translationY = ViewHelper.getTranslationY(topLayout);
        translationY = translationY + dy;
        if (translationY >= 0) {
            translationY = 0;
            expandTopView(0);
            topView.setLayoutAlpha(1);
        } else if (translationY <= -topFragmentHeight) {
            translationY = -topFragmentHeight;
            collapseTopView(0);
            topView.setLayoutAlpha(0);
        } else {
            ViewPropertyAnimator.animate(topLayout).translationY(translationY).setDuration(0).start();
            // The bottom layout always sits topFragmentHeight below the top layout's translation,
            // so it follows the top area's lower edge.
            ViewPropertyAnimator.animate(bottomLayout).translationY(translationY + topFragmentHeight).setDuration(0).start();
            touchHelper.setStartFromTop(true);
            float partDragged = (-translationY) * 1.0f / topFragmentHeight;
            topView.setLayoutAlpha(1 - partDragged);
        }

    }

    @Override
    public void onRelease(boolean dragLeft, float vx) {

    }

    @Override
    public boolean onInterceptTouch(MotionEvent ev) {
        // The boundary passed is the top area's current lower edge, e.g. 300 + (-150) = 150.
        return touchHelper.handleTouchAt(ev,
                topFragmentHeight + (int) translationY);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return touchHelper.handleTouch(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupMockPage();
        handleIntent();
    }

    @Override
    public void setPercent(final int percent) {
        // Posting to the main handler keeps view changes on the main thread whatever thread calls
        // these listener methods.
        UiUtils2.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only 2 and 3 start an animation, each with its own drawable; other values do
                // nothing.
                if (percent == 2) {
                    topView.startCleaningAnim(R.drawable.trash_circle_scanning);
                } else if (percent == 3) {
                    topView.startCleaningAnim(R.drawable.trash_circle_cleaning);
                }
            }
        });
    }

    @Override
    public void setDesc(final String desc) {
        UiUtils2.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                topView.setDescText(desc);
            }
        });
    }

    @Override
    public void addSize(final long size) {
        UiUtils2.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                topView.addCleanSize(size);
            }
        });
    }

    @Override
    public void updateSize(final long size) {
        UiUtils2.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                topView.updateCleanProgress(size);
            }
        });
    }

    @Override
    public void onTopHeightChanged(int height) {
        // Example: height 500 with tabHeight 100 offsets the bottom by 400, while the top layout
        // itself is given the full 500.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height
                    - tabHeight);
            paddingTopView.setVisibility(View.VISIBLE);
            paddingTopView.setLayoutParams(params);
        } else {
            ViewHelper.setTranslationY(bottomLayout, height - tabHeight);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);
        topLayout.setLayoutParams(params);
    }

    @Override
    public boolean canHandle(MotionEvent ev) {
        // Touches are offered to the ads result fragment only when that result is shown.
        if (resultFragment != null) {
            return resultFragment.intercept(ev);
        }
        return false;
    }

    @Override
    public void onStateChanged(int state, Object obj) {
        // Errors such as a non-Long or null obj for state 1002 are caught and printed, not thrown.
        try {
            switch (state) {
                case 1000:
                    showFastScanFragment();
                    break;
                case 1002:
                    showCleanResult((Long) obj);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        // Passes the storage dialog manager whether the cleanup reached its result before this
        // screen closed.
        if (fromDownloadStorage) {
            StorageDialogManager.getInstance(this).handleDownloadRequest(cleanFinished);
        }
        cancelRecommendTask();
        topView.release();
    }

}
