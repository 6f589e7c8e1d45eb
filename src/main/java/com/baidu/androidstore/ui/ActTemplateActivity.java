/*
 * Shows an activity page: a header with a poster image and paged groups of related apps, followed
 * by a multi-column list of wallpaper images that loads more pages as the user scrolls. start()
 * puts the activity id and start source into the launch bundle, and onCreate reads them back into
 * actOv before initListView builds the list. initListView ends by calling restartActivity, which
 * runs an ObtainActivityDataTask. Its onSuccess merges apps and images into actOv and calls
 * updateUi to fill the header and set the adapter. Later pages come from ImageListTask runs
 * triggered by the scroll listener. The shared loading flag keeps at most one page request in
 * flight from scrolling, and both task kinds report back through onSuccess and onFailed, keyed by
 * their task ids.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.model.AppCollection;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.ImageOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.push.NotifyActionReporter;
import com.baidu.androidstore.request.ImageListTask;
import com.baidu.androidstore.request.ObtainActivityDataTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.adapter.AppPagerAdapter;
import com.baidu.androidstore.ui.adapter.WallpaperImageAdapter;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.widget.multilv.MultiColumnAbsListView;
import com.baidu.androidstore.widget.multilv.MultiColumnAdapterView;
import com.baidu.androidstore.widget.multilv.MultiColumnListView;
import com.baidu.androidstore.widget.multilv.OnMultiColumnItemClickListener;
import com.baidu.androidstore.widget.multilv.OnMultiColumnScrollListener;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class ActTemplateActivity extends BaseAppActivity implements ViewPager.OnPageChangeListener, TaskCallback,
        OnMultiColumnItemClickListener {

    /**
     * These ids tell the two task kinds apart in onSuccess and onFailed, so they must stay
     * distinct.
     */
    private final int posterTaskId = 10001;
    private final int imageTaskId = 10002;

    private TextView footerText;
    private TextView relateTitle;
    private TextView wallpaperTitle;
    private ImageView loadingAnim;
    private View footerView;
    private View headerView;
    private LinearLayout relateAppLayout; // viewpager的父布局
    private RelativeLayout indicatorLayout; // 指示器父容布局
    private ViewPager relateAppPager; // 相关应用
    private RecyclingImageView postersImage;

    private List<AppCollection> relateAppGroups;

    private ActivityOv actOv; // 数据类
    private ImageListTask imageTask;
    private ObtainActivityDataTask posterTask;
    private HttpTaskManager taskManager;

    private PagingConfig imageListParam;
    private int itemWidth;
    /**
     * Set while a page request is in flight and cleared by showFooterState, so the scroll listener
     * cannot start a second page load before the first one answers.
     */
    private boolean loading = false;
    private AppPagerAdapter relateAppAdapter;
    private WallpaperImageAdapter wallpaperAdapter;
    private MultiColumnListView listView;

    /**
     * The two extras written here are read back by setupMockPage under the same keys.
     */
    public static void start(Context context, String id, int startWho) {
        Bundle args = new Bundle();
        args.putString("into_list_id", id);
        args.putInt("start_by_who", startWho);

        IntentLauncher.startActivityWithBundle(context, ActTemplateActivity.class, args);
    }

    /** 构建界面上放的应用组 **/
    private void buildRelateGroups(List<AppInfoOv> apps, int count) {
        // The related apps are cut into pages of three. For example, count 5 gives (5+1)/3 = 2
        // groups covering apps 0–2 and 3–4, while count 1 gives 0 groups, and updateUi then hides
        // the related section.
        int groupCount = (count + 1) / 3;
        int subSize = 3;

        for (int i = 0; i < groupCount; i++) {
            AppCollection collection = new AppCollection();
            List<AppInfoOv> subApps = apps.subList(i * subSize,
                    (i * subSize) + subSize >= count ? count : (i * subSize) + subSize);

            collection.getApps().addAll(subApps);
            for (int j = 0, size = subApps.size(); j < size; j++) {
                AppInfoOv info = subApps.get(j);
                int versionCode = info.getVersionCode();
                // Each app's package and version key maps to its position within its group, from 0
                // to 2.
                String key = AppManagerUtils.buildPackageKey(info.getPackageName(), versionCode);
                collection.getCounts().put(key, j);
            }
            relateAppGroups.add(collection);
        }
    }

    private void showIndicators(int size, int selectIndex) {
        // Dots are drawn only when there is more than one group; a single page shows no indicator.
        if (relateAppGroups.size() > 1) {
            indicatorLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(this);
                // Each dot is 16×16 pixels, and dot i is placed 5 + i×30 pixels from the left, so
                // the third dot (i = 2) starts at 65.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(16, 16);
                lp.leftMargin = 5 + i * 30;
                imageView.setLayoutParams(lp);
                imageView.setBackgroundResource(R.drawable.banner_num_bg);
                indicatorLayout.addView(imageView);
            }
            // selectIndex must be below size, or getChildAt returns null.
            indicatorLayout.getChildAt(selectIndex).setSelected(true);
        }
    }

    /**
     * State 0 hides the footer, 1 shows a load error and 2 shows that there are no more
     * wallpapers. Any other value only clears the loading flag.
     */
    private void showFooterState(int state) {
        // Clearing the flag here lets the next idle scroll at the list end request another page,
        // so a failed page (state 1) can be retried by scrolling.
        loading = false;

        if (state == 0) {// noraml
            footerView.setVisibility(View.GONE);
        } else if (state == 1) {
            footerText.setText(R.string.str_loading_error);
        } else if (state == 2) {
            footerText.setText(R.string.str_no_wallpapers_txt);
        }
    }

    /**
     * actOv is created only when the launch intent carries extras. startSource falls back to 0
     * when the start source key is absent.
     */
    private void setupMockPage() {
        if (launchIntent != null && launchIntent.getExtras() != null) {
            actOv = new ActivityOv();
            Bundle args = launchIntent.getExtras();
            actOv.setActivityId(args.getString("into_list_id"));
            startSource = args.getInt("start_by_who", 0);
        }
    }

    private void initListView() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        listView = (MultiColumnListView) findViewById(R.id.lv_act_multi);
        // The column width is the screen width minus the column paddings, divided by the column
        // count. For example, 1080 px with 10 px padding on each side and 2 columns gives 530 px.
        itemWidth = (width - listView.getColumnPaddingLeft() - listView.getColumnPaddingRight())
                / listView.getColumnNumber();
        // The list stays hidden until updateUi runs after the first successful data load; the
        // loading view from ll_empty covers the wait.
        listView.setVisibility(View.GONE);

        initLoading(findViewById(R.id.ll_empty));

        headerView = layoutInflater.inflate(R.layout.listview_act_header_view, null);
        postersImage = (RecyclingImageView) headerView.findViewById(R.id.iv_act_posters);
        relateAppLayout = (LinearLayout) headerView.findViewById(R.id.ll_retale_app);
        relateAppPager = (ViewPager) headerView.findViewById(R.id.vp_relate_app);
        wallpaperTitle = (TextView) headerView.findViewById(R.id.tv_wallpaper_title);
        indicatorLayout = (RelativeLayout) headerView.findViewById(R.id.rl_relate_app_num);
        relateTitle = (TextView) headerView.findViewById(R.id.tv_retale_title);

        // The pager adapter holds this same list object, so buildRelateGroups can add groups to it
        // and then only notify the adapter.
        relateAppGroups = new ArrayList<AppCollection>();
        relateAppAdapter = new AppPagerAdapter(this, relateAppGroups, this);
        relateAppPager.setAdapter(relateAppAdapter);
        relateAppPager.setOnPageChangeListener(this);
        // With two offscreen pages kept on each side, swiping among three groups does not rebuild
        // their pages.
        relateAppPager.setOffscreenPageLimit(2);
        // The header is added as not selectable, so taps on it do not reach onItemClick.
        listView.addHeaderView(headerView, null, false);

        footerView = layoutInflater.inflate(R.layout.listview_load_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_footer_load);
        loadingAnim = (ImageView) footerView.findViewById(R.id.iv_loading_anim);
        loadingAnim.setVisibility(View.GONE);
        listView.addFooterView(footerView, null, false);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new OnMultiColumnScrollListener() {
            // The last values from onScroll are kept here so the idle-state callback can tell
            // whether the end of the list is in view.
            int visibleEnd = 0;
            int totalCount = 0;

            @Override
            public void onScrollStateChanged(MultiColumnAbsListView view, int scrollState) {
                // load the next page once scrolling stops at the end of the list
                if (!loading && visibleEnd >= totalCount && scrollState == 0) {
                    loadMoreImages();
                }
            }

            @Override
            public void onScroll(MultiColumnAbsListView view, int first, int visible, int total) {
                // first + visible is one past the last visible row. It reaches total only when the
                // footer row is on screen, since total counts header and footer rows too.
                visibleEnd = first + visible;
                totalCount = total;
            }
        });
        // Starts the first data request. It needs actOv from setupMockPage and the views created
        // above.
        restartActivity();
    }

    final void loadMoreImages() {
        // The like count serves as the image list id, both for the page request here and for the
        // extras in onItemClick. A value of 0 means no further pages are ever requested.
        int likeCount = actOv.getLikeCount();
        if (likeCount != 0) {
            // The footer shows loading before the page check, so when no pages remain the else
            // branch at once replaces it with state 2.
            showFooterLoading();
            imageTask = new ImageListTask(this, likeCount);
            // Created only on the first call: paging starts after the images already loaded with
            // the activity data, at 30 images per page. Every later success replaces it with the
            // task's page info, so the server-side paging state decides when hasMore turns false.
            if (imageListParam == null) {
                imageListParam = new PagingConfig();
                imageListParam.setManualPos(actOv.getImages().size());
                imageListParam.setPageSize(30);
                imageListParam.setHasMore(true);
            }

            if (imageListParam.isHasMore()) {
                imageTask.setPageInfo(imageListParam);
                imageTask.setHandler(getMainHandler());
                imageTask.setTaskId(imageTaskId);
                imageTask.setListener(this);
                // Adds the previous page as referer to the request before it is queued.
                ObtainDataUtils.addPrevPageReferer(this, imageTask);
                taskManager = HttpTaskManager.getInstance();
                taskManager.execute(imageTask);
            } else {
                showFooterState(2);
            }
        }
    }

    private void showFooterLoading() {
        loading = true;
        footerView.setVisibility(View.VISIBLE);
        footerText.setText(R.string.str_update_now_txt);
    }

    private void updateUi() {
        Log.d("dev_log", "updateUi-000");
        // Runs only after the activity data task succeeds; without actOv nothing on the page is
        // shown or changed.
        if (actOv != null) {

            setActionWidgetHidden(true);
            Log.d("dev_log", "updateUi-111");
            listView.setVisibility(View.VISIBLE);
            String name = actOv.getName();
            if (!TextUtils.isEmpty(name)) {
                setNavigationTitle(name);
                // The wallpaper section heading is the activity name followed by a fixed suffix
                // from resources.
                wallpaperTitle.setText(name + getResources().getString(R.string.str_wallpapers));
            }

            String cover = actOv.getCover();
            if (!TextUtils.isEmpty(cover)) {
                postersImage.setImageUrlDiskCached(cover);
            }

            List<AppInfoOv> apps = actOv.getAppInfos();
            int appCount = apps.size();
            if (appCount > 0) {
                buildRelateGroups(apps, appCount);
                // Related app groups can be empty even when apps exist, as with a single app, so
                // both cases hide the title and the pager.
                if (relateAppGroups.size() > 0) {
                    showIndicators(relateAppGroups.size(), 0);
                    relateAppAdapter.notifyDataSetChanged();
                } else {
                    relateTitle.setVisibility(View.GONE);
                    relateAppLayout.setVisibility(View.GONE);
                }
            } else {
                relateTitle.setVisibility(View.GONE);
                relateAppLayout.setVisibility(View.GONE);
            }

            ArrayList<ImageOv> images = actOv.getImages();
            // Each call creates a fresh adapter over actOv's image list, using the column width
            // worked out in initListView.
            wallpaperAdapter = new WallpaperImageAdapter(this, images, itemWidth);
            listView.setAdapter(wallpaperAdapter);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onAppInfoShow(Context context, AppInfoOv info, View view) {
        super.onAppInfoShow(context, info, view);
        // Extra statistics and a notification action report are sent only when the page was opened
        // from start source 1002.
        if (getStartSource() == 1002) {
            ActionDataManager.putInt(this, 82331176);
            ActionDataManager.putInt(context,
                    83891000 + StatsId.parseId(getStartResId()));
            NotifyActionReporter.getInstance(this).reportAction(getStartResId(),
                    3);
        }
    }

    @Override
    public void onItemClick(MultiColumnAdapterView<?> listView, View view, int position, long id) {
        ImageOv imageOv = (ImageOv) listView.getAdapter().getItem(position);
        if (imageOv != null && actOv != null) {
            // The list position counts the header row, so it is shifted to an index into the image
            // list. For example, with one header, position 3 becomes index 2. Negative results are
            // clamped to 0.
            int index = position - (this.listView.getHeaderViewsCount());
            if (index < 0) {
                index = 0;
            }
            int id_ = StatsId.parseId(actOv.getActivityId());
            // The statistics value is a fixed base plus the parsed activity id.
            ActionDataManager.putInt(this, 84271000 + id_);

            Bundle extras = new Bundle();
            extras.putInt("act_id", id_);
            extras.putInt("image_list_id", actOv.getLikeCount());
            // The preview receives the full image list and the tapped index, so it can page
            // through every loaded wallpaper.
            ImagePreviewActivity.start(this, 1, index, actOv.getImages(), extras);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Marks only the dot for the shown page as selected and clears all the others. With a
        // single group there are no dots and the loop does nothing.
        if (indicatorLayout != null) {
            for (int j = 0; j < indicatorLayout.getChildCount(); j++) {
                if (j == position) {
                    indicatorLayout.getChildAt(position).setSelected(true);
                } else {
                    indicatorLayout.getChildAt(j).setSelected(false);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getContentType() {
        // actOv must already be set here, since its activity id is parsed without a null check.
        int activityId = StatsId.parseId(actOv.getActivityId());
        // activityId is added to an offset chosen by startSource. Any value other than 1 or 2 gets
        // the last offset.
        if (startSource == 1) {
            return activityId + 917504;
        } else if (startSource == 2) {
            return activityId + 983040;
        }

        return activityId + 589824;
    }

    @Override
    protected void restartActivity() {
        // The full loading view appears only while no images are held yet, so a restart with
        // images already loaded keeps the current list visible.
        if (actOv.getImages().size() == 0) {
            showLoading();
        }
        // The result arrives on the main handler through onSuccess or onFailed, tagged with
        // posterTaskId.
        posterTask = new ObtainActivityDataTask(this, actOv, 1);
        posterTask.setHandler(getMainHandler());
        posterTask.setTaskId(posterTaskId);
        posterTask.setListener(this);
        ObtainDataUtils.addPrevPageReferer(this, this.posterTask);
        taskManager = HttpTaskManager.getInstance();
        taskManager.execute(posterTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = layoutInflater.inflate(R.layout.activity_act_template, null);
        setNavigationMode(1);
        setActionWidgetHidden(false);
        // The layout must be attached before setupMockPage and initListView run, because
        // initListView finds its views by id.
        addContentView(view);
        setupMockPage();
        // setupMockPage runs first because initListView ends in restartActivity, which reads
        // actOv.
        initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (postersImage != null) {
            postersImage.setImageDrawable(null);
        }
        postersImage = null;

        // The task manager field is set only once a task has been executed, so before any request
        // there is nothing to cancel.
        if (taskManager != null) {
            if (posterTask != null) {
                // Each task is removed from the manager and also marked cancelled itself.
                taskManager.cancelTask(posterTask);
                (posterTask).cancel();
            }
            if (imageTask != null) {
                taskManager.cancelTask(imageTask);
                (imageTask).cancel();
            }
        }

        // Dropping these references keeps the list, adapters and data from being held by this
        // destroyed activity.
        posterTask = null;
        imageTask = null;
        wallpaperAdapter = null;
        relateAppAdapter = null;
        actOv = null;
        footerView = null;
        headerView = null;
        listView = null;
    }

    @Override
    public void onFailed(int taskId, int e) {
        Log.d("dev_log", "onFailed");
        // A failed activity data load keeps loading enabled only when images are already shown;
        // with nothing shown, setLoadingEnabled gets false instead.
        if (taskId == posterTaskId) {
            if (actOv != null && actOv.getImages().size() > 0) {
                setLoadingEnabled(true);
            } else {
                setLoadingEnabled(false);
            }
        } else if (taskId == imageTaskId) {
            // A failed page shows the error footer and clears the loading flag, so the next idle
            // scroll at the end tries again.
            showFooterState(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the grid when the screen returns, for example after coming back from the image
        // preview.
        if (wallpaperAdapter != null) {
            wallpaperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(int taskId) {
        Log.d("dev_log", "onSuccess");
        if (taskId == posterTaskId) {
            // Loading is re-enabled and the fetched apps and images are appended to actOv before
            // updateUi reads them.
            if (posterTask != null) {
                setLoadingEnabled(true);
                List<AppInfoOv> apps = posterTask.getAppInfos();
                if (apps != null && apps.size() > 0) {
                    actOv.getAppInfos().addAll(apps);
                }

                List<ImageOv> images = posterTask.getImages();
                if (images != null && images.size() > 0) {
                    actOv.getImages().addAll(images);
                }
                updateUi();
            } else {
                setLoadingEnabled(false);
            }
        } else if (taskId == imageTaskId) {
            showFooterState(0);
            // The page info returned by the task replaces the stored one, so the next
            // loadMoreImages call continues from the server's position and hasMore value.
            imageListParam = imageTask.getPageInfo();
            List<ImageOv> images = imageTask.getImages();
            // An empty page only hides the footer. The grid changes only when new images were
            // appended.
            if (images != null && images.size() > 0) {
                actOv.getImages().addAll(images);
                if (wallpaperAdapter != null) {
                    wallpaperAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
