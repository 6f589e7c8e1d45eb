/*
 * Full-screen image pager that shows a list of ImageOv items passed in through the launching
 * intent, either as a plain gallery with dot indicators (preview type 0) or with save,
 * set-wallpaper and launcher-preview actions (other types). handleIntent fills previewType,
 * currentIndex, imageList and the ids, then setupViews binds the layout and setupPager builds the
 * adapter, so the intent must be read before the views are set up. A page change moves the
 * fragment state listener to the new page and, near the end of the list, starts a paged network
 * load whose results are appended to the shared imageList and pushed to the adapter. Fragments
 * report load progress through onStateChanged, which enables or disables the action buttons and
 * the drag handle.
 */
package com.baidu.androidstore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.wallpaper.WallpaperLoadTask;
import com.baidu.androidstore.content.wallpaper.WallpaperOv;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.ImageOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ImageListTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.FlurryReporter;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.statistics.download.DownloadStatsCounter;
import com.baidu.androidstore.ui.adapter.ImagePagerAdapter;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.fragment.ImagePreviewFragment;
import com.baidu.androidstore.ui.fragment.ImageStateListener;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.DragHandleListener;
import com.baidu.androidstore.widget.DragHandleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示图片的Activity。
 *
 */
@SuppressLint("NewApi")
public class ImagePreviewActivity extends BaseNavigationActivity implements OnPageChangeListener, View.OnClickListener, TaskCallback,
        ImageStateListener, ErrorCallback {
    private static final String TAG = "ImagePreviewActivity";

    /**
     * Built in setupPager over imageList itself, so appending to imageList and calling
     * notifyDataSetChanged adds pages. It stays null until a non-empty list is shown, and is null
     * again after onDestroy.
     */
    ImagePagerAdapter pagerAdapter;
    ViewPager viewPager;
    ImageButton saveImageButton;
    private TextView saveImageText;
    private TextView setWallpaperText;
    /**
     * Page the user is on. It starts from the intent's curr_id and is moved in onPageSelected only
     * after showPage has used the old value to detach the previous fragment.
     */
    int currentIndex;
    private DisplayMetrics displayMetrics;
    /**
     * Pixel size read from a dimension resource, used both as the width and height of each
     * indicator dot and as the left gap before each dot.
     */
    private int indicatorSize;
    private LinearLayout indicatorLayout;
    /**
     * Selects behaviour throughout: 0 shows indicators only, 1 to 3 show the action bar and page
     * loading, and 4 is a single image attached from another app with the save control hidden.
     * Intents without the key fall back to 1.
     */
    private int previewType;
    /**
     * Added to fixed base ids when statistics are reported for preview type 1.
     */
    private int actId;
    private ArrayList<ImageOv> imageList;
    private LinearLayout actionLayout;
    private ImageButton setWallpaperButton;
    private ImageButton previewButton;
    private View coverView;
    private Button setWallpaperCoverButton;
    private TextView previewText;
    private ImageButton backButton;
    private View saveButtonContainer;
    /**
     * Optional category id. When it is empty, several statistics reports are skipped.
     */
    private String wallpaperCategoryId;

    private ImageListTask imageListTask;
    private WallpaperLoadTask wallpaperTask;
    private HttpTaskManager taskManager;
    /**
     * Paging state shared across load-more requests. It is created on the first request, replaced
     * by the page info of each non-empty response, and reset to null by a new intent.
     */
    private PagingConfig pagingInfo;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * True while the cover view is shown. In this mode the action bar and drag handle are hidden
     * and interaction with the current fragment is turned off.
     */
    private boolean launcherPreviewMode;
    private DragHandleView dragHandleView;

    /**
     * While the handle is dragged, the pager is asked not to intercept touches, so the drag pans
     * the current page's big image instead of flipping pages. The movement vector is passed
     * straight to that fragment.
     */
    DragHandleListener dragHandleListener = new DragHandleListener() {

        @Override
        public void onDragStart() {
            setDisallowIntercept(true);
        }

        @Override
        public void onDragMove(int vector_x, int vector_y) {
            ImagePreviewFragment fragment = pagerAdapter.getFragment(currentIndex);
            if (fragment != null) {
                fragment.adjustBigImageCenter(vector_x, vector_y);
            }
        }

        @Override
        public void onDragEnd() {
            setDisallowIntercept(false);
        }
    };

    /**
     * Packs the preview type, start position and image list into the given extras (or a new bundle
     * when null) under the keys handleIntent reads back, then launches this activity. Extras the
     * caller already set, such as act_id, image_list_id or wallpaper_cate_id, travel in the same
     * bundle.
     */
    public static void start(Context context, int previewType, int currId, ArrayList<ImageOv> imageUrls, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt("preview_type", previewType);
        extras.putInt("curr_id", currId);
        extras.putParcelableArrayList("image_urls", imageUrls);
        IntentLauncher.startActivityWithBundle(context, ImagePreviewActivity.class, extras);
    }

    /**
     * 填充标签容器
     */
    private void buildIndicators(LinearLayout container, int count, int index) {
        // With one image or none, no dots are drawn and the container is left untouched.
        if (count > 1) {
            // Cleared first so a rebuild after a new intent does not append a second set of dots.
            container.removeAllViews();

            for (int i = 0; i < count; i++) {
                ImageView indicatorIv = new ImageView(this);
                LinearLayout.LayoutParams emptyLp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
                // A left margin equal to the dot size means that with a 10 px size, each dot is 10
                // px wide and preceded by a 10 px gap, including the first.
                emptyLp.leftMargin = indicatorSize;
                indicatorIv.setLayoutParams(emptyLp);
                indicatorIv.setBackgroundResource(R.drawable.banner_num_bg);
                container.addView(indicatorIv);
            }

            // 选中当前图片
            if (index < count) {
                // The guard skips selection when curr_id points past the end of the list, leaving
                // every dot unselected.
                indicatorLayout.getChildAt(index).setSelected(true);
            }

        }
    }

    /**
     * Marks exactly one dot as selected and clears the rest. An index outside the children leaves
     * them all cleared, and nothing happens before setupViews has found the layout.
     */
    private void selectIndicator(int index) {
        if (indicatorLayout != null) {
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                if (i == index) {
                    indicatorLayout.getChildAt(index).setSelected(true);
                } else {
                    indicatorLayout.getChildAt(i).setSelected(false);
                }
            }
        }
    }

    /**
     * 装载图片浏览组件(ViewPager)
     */
    private void setupPager() {
        // With no images, no adapter is created and neither indicators nor actions are configured.
        if (imageList != null && imageList.size() > 0) {
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageList, previewType);
            viewPager.setAdapter(pagerAdapter);

            // Called after setAdapter so the start position applies to the new adapter's pages.
            viewPager.setCurrentItem(currentIndex);
            if (previewType == 0) { // 显示指示器
                indicatorLayout.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);
                buildIndicators(indicatorLayout, imageList.size(), currentIndex);
            } else { // 显示底部按钮
                // Only the starting page's fragment gets this activity as its state listener.
                // showPage moves the listener on each page change, so only the visible page drives
                // onStateChanged.
                pagerAdapter.getFragment(currentIndex).setStateListener(this);
                indicatorLayout.setVisibility(View.GONE);
                actionLayout.setVisibility(View.VISIBLE);
                saveImageButton.setVisibility(View.VISIBLE);
                saveImageButton.setOnClickListener(this);
                setWallpaperButton.setOnClickListener(this);
                backButton.setVisibility(View.GONE);
            }

        }

        // Runs even when the list is empty. Type 4 hides the save control, and every other type
        // shows it.
        if (previewType == 4) {
            saveButtonContainer.setVisibility(View.GONE);
        } else {
            saveButtonContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stops showPage from starting a second load while one is pending. onSuccess, onFailed and
     * onNewIntent clear it.
     */
    private boolean loadingMore = false;

    /**
     * Type 1 pages an image list by imageListId through ImageListTask (task id 1001). Other types
     * page wallpapers of wallpaperCategoryId through WallpaperLoadTask (task id 1002), sized to
     * the screen. In both cases a running task of the same kind is cancelled first, and the result
     * arrives in onSuccess or onFailed through mainHandler.
     */
    private void loadMoreImages(int type) {
        loadingMore = true;
        // A null pagingInfo means no request has been made yet, so the first call goes ahead.
        // After that, the has-more flag from the last response decides.
        if (pagingInfo == null || pagingInfo.isHasMore()) {
            if (type == 1) {
                if (imageListId != 0) {
                    if (imageListTask != null) {
                        imageListTask.cancel();
                    }
                    imageListTask = new ImageListTask(this, imageListId);
                    imageListTask.setTaskId(1001);
                    imageListTask.setHandler(this.mainHandler);
                    imageListTask.setListener(this);
                    if (pagingInfo == null) {
                        pagingInfo = new PagingConfig();
                        // The first page starts after the images the caller already passed in. For
                        // example, 12 images passed in make the request start at position 12, with
                        // pages of 30.
                        pagingInfo.setManualPos(imageList.size());
                        pagingInfo.setPageSize(30);
                        pagingInfo.setHasMore(true);
                    }
                    imageListTask.setPageInfo(pagingInfo);
                    ObtainDataUtils.addPrevPageReferer(this, imageListTask);
                    taskManager = HttpTaskManager.getInstance();
                    taskManager.execute(imageListTask);
                }

            } else {

                // Works out how many whole pages of 30 the passed-in list already covers. For
                // example, 65 wallpapers give 65 / 30 = 2, while fewer than 30 give 0 and no
                // request is made.
                int defaultPos = imageList.size() / 30;
                if (defaultPos > 0) {
                    if (wallpaperTask != null) {
                        wallpaperTask.cancel();
                    }
                    wallpaperTask = new WallpaperLoadTask(this, this.displayMetrics.widthPixels, displayMetrics.heightPixels, wallpaperCategoryId,
                            2);
                    wallpaperTask.setTaskId(1002);
                    wallpaperTask.setHandler(this.mainHandler);
                    wallpaperTask.setMode(2);
                    wallpaperTask.setListener(this);
                    if (pagingInfo == null) {
                        pagingInfo = new PagingConfig();
                        pagingInfo.setDefaultPos(defaultPos);
                        pagingInfo.setPageSize(30);
                    }
                    wallpaperTask.setPageInfo(pagingInfo);
                    ObtainDataUtils.addPrevPageReferer(this, wallpaperTask);
                    taskManager = HttpTaskManager.getInstance();
                    taskManager.execute(wallpaperTask);
                }

            }
        }
    }

    /**
     * 初始化UI组件
     */
    private void setupViews() {
        // Screen metrics are captured here because loadMoreImages passes the width and height to
        // the wallpaper request.
        this.displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.indicatorSize = getResources().getDimensionPixelSize(R.dimen.dimen_image_indexer_size);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager_app_images);
        this.viewPager.setOnPageChangeListener(this);
        // Keeps one page alive on each side, so neighbouring fragments usually exist when
        // onPageSelected looks them up.
        this.viewPager.setOffscreenPageLimit(1);
        this.indicatorLayout = (LinearLayout) findViewById(R.id.ll_images_indexer);
        this.actionLayout = (LinearLayout) findViewById(R.id.fl_image_action_layout);
        this.saveImageButton = (ImageButton) findViewById(R.id.ib_save_image);
        this.setWallpaperButton = (ImageButton) findViewById(R.id.ib_set_wallpaper);
        this.backButton = (ImageButton) findViewById(R.id.ib_back);
        this.backButton.setOnClickListener(this);

        this.saveImageText = (TextView) findViewById(R.id.txt_save_image);
        this.setWallpaperText = (TextView) findViewById(R.id.txt_set_wallpaper);
        this.previewButton = (ImageButton) findViewById(R.id.ib_preview);
        this.coverView = findViewById(R.id.image_preview_cover);
        findViewById(R.id.ib_back_new).setOnClickListener(this);
        this.previewText = (TextView) findViewById(R.id.txt_preview);
        this.setWallpaperCoverButton = (Button) findViewById(R.id.btn_set_wallpaper_cover);
        this.saveButtonContainer = findViewById(R.id.save_button_container);

        this.previewButton.setOnClickListener(this);
        this.setWallpaperCoverButton.setOnClickListener(this);
        CoverTouchListener coverTouchListener = new CoverTouchListener(this);
        this.coverView.setOnTouchListener(coverTouchListener);

        // Must follow the findViewById calls above, because setupPager uses the indicator, action,
        // save and back views.
        setupPager();

        this.dragHandleView = (DragHandleView) findViewById(R.id.handleView);
        this.dragHandleView.setOnHandleMoveListener(dragHandleListener);

        // The handle starts hidden. onStateChanged shows it once the current image reports loaded.
        setDragHandleVisible(false);
    }

    /**
     * Handles two sources. An ACTION_ATTACH_DATA intent from another app becomes a one-image list
     * built from the data URI, with preview type 4 and a fixed statistic. Any other intent reads
     * the extras written by start. Fields the intent does not carry keep their previous values,
     * which matters when onNewIntent reuses the activity.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.log(TAG, "action:" + action);
            if (Intent.ACTION_ATTACH_DATA.equals(action)) {
                Uri uri = intent.getData();
                String imagePath = uri.toString();
                Logger.log(TAG, "imagePath form other apps:" + imagePath);
                previewType = 4;
                currentIndex = 0;
                imageList = new ArrayList<ImageOv>();
                ImageOv imageOv = new ImageOv();
                imageOv.setRawThumbnailUrl(imagePath);
                imageList.add(imageOv);
                Logger.log(TAG, "stat set wallpapaer from other apps");
                ActionDataManager.putInt(this, 82331154);
            } else {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Defaults are type 1, position 0, actId 0 and imageListId 0. An imageListId
                    // of 0 turns off list loading in loadMoreImages.
                    previewType = bundle.getInt("preview_type", 1);
                    currentIndex = bundle.getInt("curr_id", 0);
                    imageList = bundle.getParcelableArrayList("image_urls");
                    actId = bundle.getInt("act_id", 0);
                    imageListId = bundle.getInt("image_list_id", 0);
                    wallpaperCategoryId = bundle.getString("wallpaper_cate_id");
                }
            }
        }
    }

    /**
     * In launcher preview, the cover's set-wallpaper button is shown only once the current page's
     * image has finished loading. Outside that mode the button is left as it is.
     */
    private void refreshSetWallpaperCover() {
        if (launcherPreviewMode) {
            ImagePreviewFragment fragment = pagerAdapter.getFragment(currentIndex);
            setWallpaperCoverButton.setVisibility(fragment.isLoadFinished() ? View.VISIBLE : View.GONE);
        }
    }

    private int imageListId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and the fullscreen flag are set before super.onCreate, because
        // window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        View v = layoutInflater.inflate(R.layout.activity_image_preview, null);
        setNavigationMode(3);
        setNavigationTitle(R.string.str_screen_shots);
        setNavigationVisibility(View.GONE);
        addContentView(v);
        // The intent must be read before setupViews, which builds the pager from imageList and
        // previewType.
        handleIntent(getIntent()); // 装载Intent参数
        setupViews(); // 装载Layout组件
    }

    @Override
    protected void restartActivity() {

    }

    /**
     * When the image came from another app, the main screen is opened at its first tab before this
     * activity finishes, so the user lands inside the app.
     */
    private void exitPreview() {
        if (previewType == 4) {
            MainActivity.startAtTab(this, 0);
        }
        finish();
    }

    /**
     * Reports statistics that depend on the preview type and category, then asks the fragment on
     * the pager's current item to save its image.
     */
    private void saveImage() {
        int pos = viewPager.getCurrentItem();
        if (previewType == 1) {
            ActionDataManager.putInt(ImagePreviewActivity.this, 82811000 + actId);
        } else if (previewType == 2) {
            ActionDataManager.putInt(ImagePreviewActivity.this, 82331090);
            FlurryReporter.reportEvent("wallpaper_download");
            DownloadStatsCounter counter = DownloadStatsCounter.getInstance(ImagePreviewActivity.this);
            counter.recordClick();
            if (!TextUtils.isEmpty(wallpaperCategoryId)) {
                ActionDataManager.putInt(ImagePreviewActivity.this, 83411000 + StatsId.parseId(wallpaperCategoryId));
            }
        } else if (previewType == 3) {
            if (!TextUtils.isEmpty(wallpaperCategoryId)) {
                ActionDataManager.putInt(ImagePreviewActivity.this, 83951000 + StatsId.parseId(wallpaperCategoryId));
            }
        }
        ImagePreviewFragment fragment = pagerAdapter.getFragment(pos);
        fragment.saveImage();

        // 1秒内禁止重复点击保存
        saveImageButton.setClickable(false);
        // The button is made clickable again from mainHandler after 1000 ms, whether or not the
        // save has finished.
        this.mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                saveImageButton.setClickable(true);
            }
        }, 1000L);
    }

    /**
     * Reports a fixed statistic, then lets the fragment on the pager's current item apply its
     * image as the wallpaper.
     */
    private void setWallpaper() {
        ActionDataManager.putInt(ImagePreviewActivity.this, 82331089);
        int pos = viewPager.getCurrentItem();
        ImagePreviewFragment fragment = pagerAdapter.getFragment(pos);
        fragment.setWallpaper();

        // Category statistics are sent only when a category is present. The id is the base for the
        // preview type plus the parsed category; for example, type 2 with a category parsed as 7
        // gives 83431007.
        if (!TextUtils.isEmpty(wallpaperCategoryId)) {
            int id = 0;
            if (previewType == 3) {
                id = 83971000 + StatsId.parseId(wallpaperCategoryId);
            } else if (previewType == 2) {
                id = 83431000 + StatsId.parseId(wallpaperCategoryId);
            }
            ActionDataManager.putInt(ImagePreviewActivity.this, id);
        }
    }

    @Override
    public void onClick(View v) {
        // A click that arrives while the handle is being dragged is dropped, so a drag that ends
        // over a button does not trigger it.
        if (dragHandleView.isDragging()) {
            Logger.log(TAG, v + " clicked, but user using DragHandle, do not handle click event");
            return;
        }

        // Both back buttons exit, and both the action-bar button and the cover button set the
        // wallpaper.
        switch (v.getId()) {
            case R.id.ib_back:
            case R.id.ib_back_new:
                exitPreview();
                break;

            case R.id.ib_save_image:
                saveImage();
                break;

            case R.id.ib_set_wallpaper:
            case R.id.btn_set_wallpaper_cover:
                setWallpaper();
                break;

            case R.id.ib_preview:
                setLauncherPreviewMode(true);
                break;
        }
    }

    /**
     * 切换到指定页面，接近列表末尾时加载更多图片
     */
    private void showPage(int previewType, int position) {
        // The listener is detached from the old page before being attached to the new one, so only
        // the visible page drives the buttons. currentIndex still holds the old page here, because
        // onPageSelected updates it afterwards.
        pagerAdapter.getFragment(currentIndex).setStateListener(null);
        ImagePreviewFragment fragment = pagerAdapter.getFragment(position);
        fragment.setStateListener(this);
        fragment.reloadBigImage();
        // Loads more when the page is within three of the end. For example, with 30 images,
        // reaching position 27 starts a load, since 27 + 3 >= 30.
        if (!loadingMore && position + 3 >= imageList.size()) {
            loadMoreImages(previewType);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Lets fragments ask whether they are the visible page.
     */
    @Override
    public boolean isCurrentPage(int index) {
        return currentIndex == index;
    }

    /**
     * Swaps the action bar for the cover view and back, sliding the cover in or out with
     * animations that are loaded once and cached. Entering hides the drag handle; leaving shows it
     * again only if the current image has loaded. The current fragment receives handler message 2
     * in both directions, and entering also reports statistics.
     */
    public void setLauncherPreviewMode(boolean preview) {
        Logger.log(TAG, "setLauncherPreviewMode:" + preview);
        actionLayout.setVisibility(preview ? View.GONE : View.VISIBLE);
        coverView.setVisibility(preview ? View.VISIBLE : View.GONE);
        launcherPreviewMode = preview;
        if (launcherPreviewMode) {
            setDragHandleVisible(false);
            refreshSetWallpaperCover();
        } else {
            ImagePreviewFragment fragment = pagerAdapter.getFragment(currentIndex);
            if (fragment.isLoadFinished()) {
                Logger.log(TAG, "imageLoaded show drag");
                setDragHandleVisible(true);
            }
        }

        Animation animation = null;
        if (preview) {
            if (slideInAnimation == null) {
                slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right_in);
            }
            animation = slideInAnimation;
        } else {
            if (slideOutAnimation == null) {
                slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right_out);
            }
            animation = slideOutAnimation;
        }
        coverView.startAnimation(animation);

        ImagePreviewFragment fragment = pagerAdapter.getFragment(currentIndex);
        fragment.sendHandlerMessage(2, new Object[0]);

        if (preview) {
            ActionDataManager.putInt(this, 82331410);
            if (!TextUtils.isEmpty(wallpaperCategoryId)) {
                int id = 0;
                if (previewType == 3) {
                    id = 83991000 + StatsId.parseId(wallpaperCategoryId);
                } else if (previewType == 2) {
                    id = 83451000 + StatsId.parseId(wallpaperCategoryId);
                }
                ActionDataManager.putInt(ImagePreviewActivity.this, id);
            }
        }
    }

    /**
     * Type 0 only moves the indicator dot. Types 1 to 3 run showPage, which moves the state
     * listener and may load more, and report per-type statistics. The page left and the new page
     * then both get handler message 3, with interaction turned off on the page left.
     */
    @Override
    public void onPageSelected(int pos) {
        switch (this.previewType) {
            case 0:
                selectIndicator(pos);
                break;
            case 1:
                showPage(previewType, pos);
                ActionDataManager.putInt(this, 82791000 + actId);
                break;
            case 2:
                showPage(previewType, pos);
                ActionDataManager.putInt(this, 82331091);
                ActionDataManager.putInt(this, 83391000 + StatsId.parseId(wallpaperCategoryId));
                break;
            case 3:
                showPage(previewType, pos);
                ActionDataManager.putInt(this, 83931000 + StatsId.parseId(wallpaperCategoryId));
                break;
        }

        // prev is kept so the page just left can still be found after currentIndex moves.
        final int prev = currentIndex;
        this.currentIndex = pos;

        refreshSetWallpaperCover();

        // Sets the pager again to the index it has just selected, keeping the pager and
        // currentIndex in step.
        viewPager.setCurrentItem(currentIndex);

        ImagePreviewFragment prevFragment = pagerAdapter.getFragment(prev);

        // The page left may already be released or detached, hence the null and attached checks.
        if (prevFragment != null && prevFragment.isAttached()) {
            prevFragment.setInteractionEnabled(false);
            prevFragment.sendHandlerMessage(3, new Object[0]);
        }

        ImagePreviewFragment currentFragment = pagerAdapter.getFragment(currentIndex);

        if (currentFragment != null && currentFragment.isAttached()) {
            // 启用了Launcher预览模式时禁用ImageFragment的滑动操作
            if (launcherPreviewMode) {
                currentFragment.setInteractionEnabled(false);
            } else {
                currentFragment.setInteractionEnabled(true);
            }
            currentFragment.sendHandlerMessage(3, new Object[0]);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Enables or disables the save button together with its label.
     */
    @SuppressWarnings("deprecation")
    public void setSaveEnabled(boolean enabled) {
        saveImageButton.setEnabled(enabled);
        saveImageText.setEnabled(enabled);
    }

    @SuppressWarnings("deprecation")
    public void setSetWallpaperEnabled(boolean enabled) {
        setWallpaperButton.setEnabled(enabled);
        setWallpaperText.setEnabled(enabled);
    }

    @SuppressWarnings("deprecation")
    public void setPreviewEnabled(boolean enabled) {
        previewButton.setEnabled(enabled);
        previewText.setEnabled(enabled);
    }

    /**
     * Toggles all three actions as a group while an image is loading or has loaded.
     */
    public void setActionsEnabled(boolean enabled) {
        setSaveEnabled(enabled);
        setSetWallpaperEnabled(enabled);
        setPreviewEnabled(enabled);
    }

    /**
     * States 0 and 1 disable every action and hide the handle. State 2 enables them and shows the
     * handle for types 1 to 4 unless launcher preview is on. States 3/4 and 5/6 toggle save and
     * set-wallpaper alone, and 6 also leaves launcher preview. Every state ends by refreshing the
     * cover button.
     */
    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 0:
                setActionsEnabled(false);
                setDragHandleVisible(false);
                break;
            case 1:
                setActionsEnabled(false);
                setDragHandleVisible(false);
                break;
            case 2:
                Logger.log(TAG, "state_loaded previewType:" + previewType);
                setActionsEnabled(true);
                // Type 0 never gets a drag handle.
                if (previewType == 3 || previewType == 2
                        || previewType == 4 || previewType == 1) {
                    if (!launcherPreviewMode) {
                        setDragHandleVisible(true);
                    }
                }
                break;
            case 3:
                setSaveEnabled(false);
                break;
            case 4:
                setSaveEnabled(true);
                break;
            case 5:
                setSetWallpaperEnabled(false);
                break;
            case 6:
                setSetWallpaperEnabled(true);
                if (launcherPreviewMode) {
                    setLauncherPreviewMode(false);
                }
                break;
        }

        refreshSetWallpaperCover();

    }

    /**
     * Passed to the pager's requestDisallowInterceptTouchEvent at the start and end of each handle
     * drag.
     */
    public void setDisallowIntercept(boolean disallowIntercept) {
        viewPager.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public void setDragHandleVisible(boolean visible) {
        Logger.log(TAG, "setDragHandleVisible:" + visible);
        // dragHandleView is found only after setupPager runs, so calls that arrive earlier are
        // ignored.
        if (dragHandleView != null) {
            dragHandleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Cancels any pending loads through the task manager, which is set only once a load has
     * started, and releases the adapter's fragments before the fields are nulled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wallpaperTask != null && taskManager != null) {
            taskManager.cancelTask(wallpaperTask);
        }
        wallpaperTask = null;

        if (imageListTask != null && taskManager != null) {
            taskManager.cancelTask(imageListTask);
        }
        imageListTask = null;

        if (pagerAdapter != null) {
            pagerAdapter.releaseAll();
        }
        pagerAdapter = null;
        viewPager = null;
    }

    /**
     * Appends the new page in place to imageList and notifies the adapter. An empty result leaves
     * pagingInfo and the list unchanged. Wallpaper results are added one by one, with each
     * WallpaperOv stored as an ImageOv.
     */
    @Override
    public void onSuccess(int taskId) {
        loadingMore = false;
        List<ImageOv> newImages = null;
        if (taskId == 1001) {
            if (imageListTask != null) {
                if (imageListTask.getImages().size() > 0) {
                    pagingInfo = imageListTask.getPageInfo();
                    newImages = imageListTask.getImages();
                }
            }
        } else {
            if (wallpaperTask != null) {
                if (wallpaperTask.getWallpapers().size() > 0) {
                    pagingInfo = wallpaperTask.getPageInfo();
                    List<WallpaperOv> list = wallpaperTask.getWallpapers();
                    newImages = new ArrayList<ImageOv>();
                    for (WallpaperOv e : list) {
                        newImages.add(e);
                    }
                }
            }
        }

        if (newImages != null && newImages.size() > 0) {
            this.imageList.addAll(newImages);
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only clears the pending flag, so the next page change near the end tries again.
     */
    @Override
    public void onFailed(int taskId, int failReason) {
        loadingMore = false;
    }

    /**
     * A first Back press leaves launcher preview and a second one exits; the event is consumed
     * either way. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (launcherPreviewMode) {
                setLauncherPreviewMode(false);
            } else {
                exitPreview();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Reuses the activity for a new image set. It reads the intent, cancels both loaders and
     * clears the paging state so the next load starts fresh, then rebuilds the pager.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent); // 装载Intent参数
        if (imageListTask != null) {
            imageListTask.cancel();
        }
        imageListTask = null;
        if (wallpaperTask != null) {
            wallpaperTask.cancel();
        }
        wallpaperTask = null;
        pagingInfo = null;
        loadingMore = false;
        setupPager();
    }

}
