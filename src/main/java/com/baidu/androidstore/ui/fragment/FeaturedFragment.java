/*
 * Builds a scrolling featured page from a list of activities fetched by one task. refreshContent
 * renders the first three entries as editor banners, a most-popular block and a two-app topic
 * strip. After that, each time the scroll view reports reaching its bottom, loadNextActivity
 * appends the next entry as a category grid, and it fetches that entry's apps with a second task
 * when the entry arrived empty. The fields activityIndex, activityCount and loadingMore form a
 * cursor over the activities list, and these methods advance it in order. Task results come back
 * through onSuccess, onFailed and onCacheSuccess keyed by task id 1 or 2, and download callbacks
 * walk the same views and the parallel gridAdapters/gridViews lists to update progress and state.
 */
package com.baidu.androidstore.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.model.AppCategoryOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.AppListTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.ObtainGetFeaturedTask;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.AppCategoryListActivity;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.SpecialActActivity;
import com.baidu.androidstore.ui.adapter.AppGridViewHolder;
import com.baidu.androidstore.ui.adapter.GridAdapter;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.jump.PageJumper;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.BottomScrollView;
import com.baidu.androidstore.widget.DialogStateListener;
import com.baidu.androidstore.widget.ParallaxHorizontalGridView;
import com.baidu.androidstore.widget.RoundProgressBar;
import com.baidu.androidstore.widget.ShowAllGridView;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.DrawableLoadingListener;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 精品荟萃页面
 */
public class FeaturedFragment extends BaseAppFragment implements
        AdapterView.OnItemClickListener, CacheTaskCallback, DialogStateListener {
    private BottomScrollView scrollParent;
    private LinearLayout featuredParent;
    private RecyclingImageView editorChoice1Poster;
    private RecyclingImageView editorChoice2Poster;
    private RecyclingImageView editorChoice3Poster;
    private TextView topicName;
    private Button topicMoreButton;
    ParallaxHorizontalGridView topicGrid;
    private GridAdapter topicAdapter;

    /**
     * Parallel to gridViews: the adapter at index i backs the grid at index i, and onProgress
     * pairs them by that index, so the two lists must always be appended together and cleared
     * together.
     */
    private List<GridAdapter> gridAdapters;
    private List<GridView> gridViews;
    /**
     * Holds the hot category sections inflated by addHotCategory, so refreshContent can remove
     * exactly these views and keep the static sections in place.
     */
    private List<View> categoryViews;

    /**
     * Inflated once in initViews and moved to the end of featuredParent each time showFooter runs.
     */
    private View footerView;
    TextView footerLoadText;
    private ImageView loadingImage;
    Animation loadingAnimation;
    String loadErrorText; 
    private String updateNowText;
    private LayoutInflater layoutInflater;

    private HttpTaskManager taskManager;
    private ObtainGetFeaturedTask featuredTask;
    /**
     * Copy of the featured task's activities: positions 0, 1 and 2 feed the three fixed sections,
     * and later positions become category grids one at a time.
     */
    private List<ActivityOv> activities;
    private AppListTask moreAppsTask;
    /**
     * Created on the first category page request and then reused by every later one.
     */
    private PagingConfig pageParams;

    private FrameLayout mostPopularLayout;
    private TextView mostPopularName;
    private RecyclingImageView mostPopularPoster;
    private RecyclingImageView mostPopularIcon;
    private TextView mostPopularAppName;
    private TextView mostPopularSize;
    private TextView mostPopularDesc;
    // App download install 
    private View downloadInstallView;
    private RoundProgressBar installProgress;
    private TextView installPercent;
    private Button installButton;
    private ShowAllGridView mostPopularGrid;
    private TableRow starLevelRow;
    /**
     * App shown in the most-popular block; onProgress and onAppStateChanged update it directly
     * rather than through an adapter.
     */
    private AppInfoOv currentApp;
    private RelativeLayout topicNameLayout; 
    /**
     * Package key of currentApp built by AppManagerUtils.buildPackageKey; it starts empty and
     * keeps its last value until a later most-popular entry with a package name replaces it.
     */
    private String currentPackage = ""; 

    /**
     * Cursor into activities: the three show methods leave it at 2 after a refresh, each
     * loadNextActivity call moves it one further, and a failed or empty page load steps it back by
     * one.
     */
    private int activityIndex = 0;
    private int activityCount = 0;
    /**
     * Set while a category page is being fetched or built, so bottom-reached callbacks don't start
     * a second load; onBackExhausted reads it without holding the lock that loadNextActivity
     * takes.
     */
    private volatile boolean loadingMore = false;

    /**
     * 显示编辑推荐
     */
    private void showEditorChoices() {
        // Resets the cursor: the editor section always reads position 0, and the next two show
        // methods advance from here.
        activityIndex = 0;
        ActivityOv activity = activities.get(activityIndex);
        // An entry of any other type is skipped, and the three posters keep whatever they showed
        // before.
        if (activity.getType() == 6) {
            List<BannerInfoOv> editorChoices = activity.getBanners();
            // Fewer than three banners leaves all posters untouched; any banners beyond the third
            // are ignored.
            if (editorChoices.size() >= 3) {
                // The banner stored as the tag is what onClick reads back to log statistics and
                // choose the jump target.
                editorChoice1Poster.setTag(editorChoices.get(0));
                editorChoice1Poster.setVisibility(View.VISIBLE);

                editorChoice2Poster.setTag(editorChoices.get(1));
                editorChoice2Poster.setVisibility(View.VISIBLE);

                editorChoice3Poster.setTag(editorChoices.get(2));
                editorChoice3Poster.setVisibility(View.VISIBLE);

                editorChoice1Poster.setImageUrlDiskCached(editorChoices.get(0).getPicUrl());
                editorChoice2Poster.setImageUrlDiskCached(editorChoices.get(1).getPicUrl());
                editorChoice3Poster.setImageUrlDiskCached(editorChoices.get(2).getPicUrl());
            }
        }
    }

    /**
     * 显示最受欢迎
     */
    private void showMostPopular() {
        // Moves to position 1; if activities has only one entry, get throws, and refreshContent's
        // catch stops the remaining sections.
        activityIndex++;
        ActivityOv activity = activities.get(activityIndex);
        if (activity.getType() == 0) {
            List<AppInfoOv> hotApps = activity.getAppInfos();
            // Counted before the first app is removed, so the later check hotAppCount <= 1 means
            // nothing is left for the grid.
            int hotAppCount = hotApps.size();
            if (hotAppCount != 0) {
                mostPopularLayout.setVisibility(View.VISIBLE);
                mostPopularName.setVisibility(View.VISIBLE);
                mostPopularGrid.setVisibility(View.VISIBLE);

                mostPopularName.setText(activity.getName());

                //将第一个应用生成最受欢迎
                currentApp = hotApps.get(0);
                // Removing the featured app from the activity's own list keeps it out of the grid
                // below; for example, six hot apps put one in the poster block and five in the
                // grid.
                hotApps.remove(0);

                //设置自定义key
                int versionCode = currentApp.getVersionCode();
                String appPackage = currentApp.getPackageName();
                // Without a package name, or with a negative version code, the key is not rebuilt,
                // so progress matching keeps using the previous key.
                if (!TextUtils.isEmpty(appPackage) && versionCode >= 0) {
                	currentPackage = AppManagerUtils.buildPackageKey(appPackage, versionCode);				
				}

                // The poster's tag is read back in onClick. The download view's click has no case
                // of its own and falls to super.onClick with the app as its tag.
                mostPopularPoster.setTag(currentApp);
                mostPopularPoster.setOnClickListener(this);
                // Update state
                currentApp.setPosition(0);
                currentApp.setRank(2);
                downloadInstallView.setTag(currentApp);
                downloadInstallView.setOnClickListener(this);
                // Draws the install button, round progress bar and percent text from the app's
                // current state before any progress callback arrives.
                UiUtils2.updateDownloadButtonWithText(currentApp, installButton,
                        installProgress, installPercent);

                mostPopularPoster.setImageUrlDiskCached(activity.getCover());
                mostPopularIcon.setImageUrlDiskCached(currentApp.getIcon());
                mostPopularAppName.setText(currentApp.getName());

                long appSize = currentApp.getSize();
                mostPopularSize.setText(UiUtils2.formatCountAndSize(
                        currentApp.getAllDownload(), appSize));

                final int startSize = context.getResources()
                        .getDimensionPixelSize(R.dimen.dimen_star_size_2);
                // The score is converted to a star count, and fillRatingStars then fills the table
                // row with bright and dark stars at the given pixel size.
                int rating = UiUtils2.toStarLevel(currentApp.getScore());
                UiUtils2.fillRatingStars(context, rating, starLevelRow, startSize,
                        R.drawable.star_bright, R.drawable.star_dark);

                String appDesc = currentApp.getDescription();
                if (!TextUtils.isEmpty(appDesc)) {
                    mostPopularDesc.setVisibility(View.VISIBLE);
                    mostPopularDesc.setText(appDesc);
                } else {
                    mostPopularDesc.setVisibility(View.GONE);
                }

                // 填充剩余的应用
                if (hotAppCount <= 1) {
                    mostPopularGrid.setVisibility(View.GONE);
                } else {
                    GridAdapter adapter = new GridAdapter(context, hotApps, this);
                    mostPopularGrid.setAdapter(adapter);

                    adapter.notifyDataSetChanged();
                    // Registered so that onProgress and onAppStateChanged can find these apps by
                    // package name.
                    gridAdapters.add(adapter);
                    gridViews.add(mostPopularGrid);
                }
            }
        }
    }

    /**
     * 显示专题
     */
    private void showTopic() {
        // Moves to position 2.
        activityIndex++;
        final ActivityOv activity = activities.get(activityIndex);
        if (activity.getType() == 4) {
            List<AppInfoOv> topicApps = activity.getAppInfos();
            int topicAppCount = topicApps.size();
            // Only the first two apps are ever shown. With fewer than two, the section's
            // visibility is left as it was; with more than two, the rest are not displayed.
            if (topicAppCount >= 2) {
                topicNameLayout.setVisibility(View.VISIBLE);
                topicGrid.setVisibility(View.VISIBLE);
                
                topicName.setText(activity.getName());
                
				// 显示专题背景
				topicGrid.setBackgroundDrawable(new ColorDrawable(context.getResources()
						.getColor(R.color.app_topic_bg_default)));
				loadImage(activity.getCover());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.app_topic_item_right_margin);
                layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.app_topic_item_top_margin);
                layoutParams.bottomMargin = layoutParams.topMargin;
                // Here the adapter only produces item views; it is kept in topicAdapter so
                // onProgress and onAppStateChanged can look up a package's position among the
                // topic apps.
                topicAdapter = new GridAdapter(context, topicApps, this);
                topicAdapter.notifyDataSetChanged();
                // Clears the items from a previous refresh before the new pair is added.
                topicGrid.removeAllItems();

                View appView;
                AppInfoOv appInfo;
                for (int i = 0; i < 2; i++) {
                    appInfo = topicApps.get(i);
                    // Each view is built with no convertView and no parent, then given the app
                    // under the ll_gv_app_item key. The plain tag stays free for the
                    // AppGridViewHolder that onProgress casts it to. onClick routes these views by
                    // id, so the item layout's root must carry ll_gv_app_item.
                    appView = topicAdapter.getView(i, null, null);
                    //将专题应用的数据设置进去
                    appView.setTag(R.id.ll_gv_app_item, appInfo);
                    appView.setOnClickListener(this);
                    topicGrid.addItem(appView, i, layoutParams);
                }
                
                //显示专题按钮
                topicMoreButton.setVisibility(View.VISIBLE);
                topicMoreButton.setTag(activity);
                topicGrid.setTag(activity);
                // Tapping the strip's container opens the same topic page as the more button and
                // logs the same statistics key.
                topicGrid.setContainerOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (activity != null) {
                            ActionDataManager.putInt(context, 83331000
                                    + StatsId.parseId(activity.getActivityId()));
                            SpecialActActivity.launch(context, activity.getActivityId(), activity.getName(), -1);
                        }
                    }
                });
                
            }
        }
    }

    /**
     * 显示下一个活动
     */
    private synchronized void loadNextActivity() {
        // Marks a load as in progress before any branch. The flag is cleared by addHotCategory, by
        // the non-matching-type branch below, or by the page task's onSuccess or onFailed.
        loadingMore = true;
        activityIndex++;
        // Past the last entry, the footer is hidden and loadingMore stays true, so later bottom
        // reaches no longer call this method until refreshContent resets the flag. With five
        // activities, the third bottom reach moves the index to 5 and ends here.
        if (activityIndex >= activityCount) {
            footerView.setVisibility(View.GONE);

            return;
        }

        ActivityOv activity = activities.get(activityIndex);
        int activityType = activity.getType();
        // Only these two types become category grids. Any other type is skipped, and the following
        // bottom reach moves on to the next entry.
        if (activityType == 0
                || activityType == 1001) {
            List<AppInfoOv> activiApps = activity.getAppInfos();
            // Load next page
            if (activiApps.size() == 0) {
                loadCategoryPage(activity.getActivityId());
            } else {
                addHotCategory(activityIndex, activity);
            }
        } else {
            loadingMore = false;
        }
    }

    /**
     * 滑动去底部之后，显示动画
     */
    private void showFooter() {
        // Removing first keeps the footer as the last child and avoids adding a view that already
        // has a parent, which addView rejects.
        featuredParent.removeView(footerView);
        featuredParent.addView(footerView);
        footerView.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        // Resets text that finishLoadMore may have left showing the error string.
        footerLoadText.setText(updateNowText);

        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_loading);
        if (loadingAnimation != null) {
            LinearInterpolator interpolator = new LinearInterpolator();
            loadingAnimation.setInterpolator(interpolator);
            loadingImage.setAnimation(loadingAnimation);
            // Starting from a posted runnable lets the animation begin once the current message
            // has finished and the footer has been attached.
            loadingImage.post(new Runnable() {

                @Override
                public void run() {
                    loadingAnimation.start();
                }
                
            });
        }
    }

    /**
     * Stops the spinner only; the footer's own visibility and its place in the layout are left to
     * the caller. The null checks let it run before showFooter has ever loaded an animation.
     */
    final void hideFooter() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }

        if (loadingImage != null) {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * 更新内容
     */
    private synchronized void refreshContent() {
        // Nothing to show: the empty state is set with false and the current content is left in
        // place.
        if (featuredTask == null || featuredTask.getActivities() == null) {
            setEmptyState(false);
            return;
        }

        activities.clear();
        // Any page request in flight is cancelled so that its result isn't appended to the new
        // list.
        if (moreAppsTask != null) {
            taskManager.cancelTask(moreAppsTask);
        }
        featuredParent.removeView(footerView);
        hideFooter();
        gridAdapters.clear();
        gridViews.clear();
        // Only the dynamically added category sections are removed; the fixed editor, popular and
        // topic views are reused and overwritten by the show methods.
        for (View categoryView : categoryViews) {
            featuredParent.removeView(categoryView);
        }
        categoryViews.clear();
        // Cleared so the next bottom reach can load, even if the previous list had left the flag
        // set at its end.
        loadingMore = false;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) featuredParent.getLayoutParams();
        // Pins the content to the top of its frame.
        layoutParams.gravity = Gravity.TOP;
        featuredParent.setLayoutParams(layoutParams);

        setEmptyState(true);

        // This can run twice for one load, once for a cached result and once for a fetched one;
        // the clearing above keeps the second run from stacking sections.
        activities.addAll(featuredTask.getActivities());
        activityCount = activities.size();

        // The three calls must run in this order, because each one advances activityIndex one step
        // from 0. An exception, such as one from a short list, stops the rest and is only logged.
        try {
        	//显示编辑推荐
            showEditorChoices();
            //显示最受欢迎
            showMostPopular();
            //显示专题
            showTopic();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("FeaturedFragment",
                    "Exception - " + e.getMessage());
        }

    }

    /**
     * 将热门分类的应用添加进去
     *
     * @param index
     * @param activity
     */
    private void addHotCategory(int index, ActivityOv activity) {
        // Appended as the last child of featuredParent, below earlier categories; categoryViews
        // keeps it so it can be removed on refresh.
        View categoryView = layoutInflater.inflate(
                R.layout.item_hot_category_view, null);
        featuredParent.addView(categoryView);
        categoryViews.add(categoryView);

        int activityType = activity.getType();
        String cateName = activity.getName();
        List<AppInfoOv> apps = activity.getAppInfos();

        TextView categoryName = (TextView) categoryView
                .findViewById(R.id.tv_hot_category_name);
        categoryName.setText(cateName);

        // Only this type gets a more button. The activity id must parse as a decimal integer;
        // otherwise Integer.valueOf throws NumberFormatException out of this method and
        // loadingMore stays set.
        if (activityType == 1001) {
            AppCategoryOv cate = new AppCategoryOv();
            cate.setId(Integer.valueOf(activity.getActivityId()).intValue());
            cate.setName(cateName);

            Button more = (Button) categoryView.findViewById(R.id.btn_hot_category_more);
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(this);
            more.setTag(cate);
        }

        ShowAllGridView categoryView_gv = (ShowAllGridView) categoryView.findViewById(R.id.gv_hot_category);
        categoryView_gv.setOnItemClickListener(this);
        // The adapter wraps the activity's own list, which onSuccess may have just extended with a
        // fetched page.
        GridAdapter adapter = new GridAdapter(context, apps, this);
        categoryView_gv.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        gridAdapters.add(adapter);
        gridViews.add(categoryView_gv);

        // Clearing the flag here ends the load started in loadNextActivity and lets the next
        // bottom reach continue.
        this.loadingMore = false;
    }

    /**
     * Binds every static view, builds the footer and the tracking lists, then starts the first
     * load. layoutInflater must already have been set by onCreate, which runs before onCreateView.
     */
    private void initViews(View parent) {
        initEmptyView(parent.findViewById(R.id.ll_empty));

        scrollParent = (BottomScrollView) parent.findViewById(R.id.sv_featured_parent);
        scrollParent.setOnScrollStateChangedListener(this);
        featuredParent = (LinearLayout) parent.findViewById(R.id.ll_featured_parent);
        editorChoice1Poster = (RecyclingImageView) featuredParent.findViewById(R.id.iv_editor_choice_1_poster);
        editorChoice1Poster.setOnClickListener(this);

        editorChoice2Poster = (RecyclingImageView) featuredParent.findViewById(R.id.iv_editor_choice_2_poster);
        editorChoice2Poster.setOnClickListener(this);

        editorChoice3Poster = (RecyclingImageView) featuredParent.findViewById(R.id.iv_editor_choice_3_poster);
        editorChoice3Poster.setOnClickListener(this);

        mostPopularLayout = (FrameLayout) featuredParent.findViewById(R.id.fl_most_popular);
        mostPopularName = (TextView) featuredParent.findViewById(R.id.tv_most_popular_name);
        mostPopularPoster = (RecyclingImageView) featuredParent.findViewById(R.id.iv_most_popular_1_poster);
        mostPopularIcon = (RecyclingImageView) featuredParent.findViewById(R.id.iv_most_popular_1_icon);
        mostPopularAppName = (TextView) featuredParent.findViewById(R.id.tv_most_popular_1_name);
        mostPopularSize = (TextView) featuredParent.findViewById(R.id.tv_most_popular_1_size_download);
        //Add download install 
        installProgress = (RoundProgressBar) featuredParent.findViewById(R.id.rpb_app_install);
        downloadInstallView = featuredParent.findViewById(R.id.fl_app_download_install);
        installButton = (Button) featuredParent.findViewById(R.id.btn_app_install);
        
        mostPopularDesc = (TextView) featuredParent .findViewById(R.id.tv_most_popular_desc_1);
        mostPopularGrid = (ShowAllGridView) featuredParent .findViewById(R.id.gv_most_popular);
        mostPopularGrid.setOnItemClickListener(this);
        starLevelRow = (TableRow) featuredParent .findViewById(R.id.tr_most_popular_1_level);
        //update progress
        installPercent = (TextView) featuredParent.findViewById(R.id.tv_app_percent);

        topicName = (TextView) featuredParent.findViewById(R.id.tv_topic_name);
        topicMoreButton = (Button) featuredParent.findViewById(R.id.btn_topic_more);
        topicMoreButton.setOnClickListener(this);
        topicNameLayout = (RelativeLayout) featuredParent.findViewById(R.id.rl_topic_name);
        topicGrid = (ParallaxHorizontalGridView) featuredParent .findViewById(R.id.gv_topic_parallax);

        footerView = layoutInflater.inflate(R.layout.listview_load_footer_view, null);

        footerLoadText = (TextView) footerView.findViewById(R.id.tv_footer_load);
        loadingImage = (ImageView) footerView.findViewById(R.id.iv_loading_anim);

        loadErrorText = getString(R.string.str_loading_error);
        updateNowText = getString(R.string.str_update_now_txt);
        
        // The lists are created before loadData so that its activities.size() check and later
        // callbacks find them non-null.
        activities = new ArrayList<ActivityOv>(5);
        gridAdapters = new ArrayList<GridAdapter>(4);
        gridViews = new ArrayList<GridView>(4);
        categoryViews = new ArrayList<View>(4);
        taskManager = HttpTaskManager.getInstance();

        loadData();
    }

    /**
     * 加载图片
     * @param imageUrl
     */
    private void loadImage(String imageUrl) {
        // Downloads the topic cover through the shared loader with memory and disk caching, and on
        // success swaps it in as topicGrid's background. The failure, start and cancel callbacks
        // do nothing, so the default color stays.
        DisplayOptions.Builder displayOptionsBuilder = new DisplayOptions.Builder();
        DisplayOptions displayOptions = displayOptionsBuilder
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage(imageUrl, displayOptions.toImageOptions(), new DrawableLoadingListener() {
        	
            @Override   
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                
            }
            
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                
                
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.view.RecyclingDrawable loadedImage) {
            	
            		topicGrid.setBackgroundDrawable((com.nostra13.universalimageloader.view.RecyclingBitmapDrawable) loadedImage);
            	
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                
            }
        });
    }

    /**
     * 加载更多数据
     * @param cate
     */
    private void loadCategoryPage(String cate) {
        // Shows the loading footer, then configures a page request for category cate with task id
        // 2, which onSuccess and onFailed use to route the result back.
        showFooter();

        moreAppsTask = new AppListTask(context);
        moreAppsTask.setTaskId(2);
        moreAppsTask.setCateFromType(this.tabId);

        moreAppsTask.setTab(3);
        moreAppsTask.setCate(cate);
        moreAppsTask.setOrder(1);
        moreAppsTask.setListener(this);
        moreAppsTask.setHandler(new Handler());
        ObtainDataUtils.addPrevPageReferer(context, moreAppsTask);
        // Paging settings are created on first use and shared by all later category requests.
        if (pageParams == null) {
            pageParams = new PagingConfig(0, 0, 6, true);
        }

        moreAppsTask.setPaging(pageParams);
        taskManager.execute(moreAppsTask);
    }

    /**
     * 加载更多数据完成
     * @param errorCode
     *            errorCode == 0 is successful , otherwise is failure
     */
    private void finishLoadMore(int errorCode) {
        // On success, the footer leaves the layout at once. On failure, it stays in place and
        // after one second shows the error text and stops the spinner.
        if (errorCode == 0) {
            featuredParent.removeView(footerView);
            footerView.setVisibility(View.GONE);

            hideFooter();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerLoadText.setText(loadErrorText);
                    hideFooter();
                }
            }, 1000);
        }
    }

    @Override
    protected void loadData() {
        // Does nothing before the fragment has a context.
        if (context != null) {
            // The loading view appears only while no activities are held, so a reload keeps the
            // current sections visible until refreshContent replaces them.
            if (activities != null && activities.size() == 0) {
                showLoading();
            }

            featuredTask = new ObtainGetFeaturedTask(context, this.tabId);
            featuredTask.setTaskId(1);
            // With cache reading on, onCacheSuccess can render stored content before onSuccess
            // delivers the fetched result.
            featuredTask.setWriteCache(true);
            featuredTask.setReadCache(true);
            featuredTask.setListener(this);
            featuredTask.setHandler(new Handler());
            ObtainDataUtils.addPrevPageReferer(context, featuredTask);
            taskManager.execute(featuredTask);
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onBackExhausted() {
        // Runs when the scroll view reaches its bottom; the flag keeps repeated calls during a
        // fetch from advancing the cursor again.
        if (!loadingMore) {
            loadNextActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_featured, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onProgress(String packageName, int progress) {
    	// The most-popular app is matched by whether its package key ends with the reported name.
    	// Otherwise, the topic strip and every registered grid are searched.
    	if (currentPackage.endsWith(packageName) && currentApp != null) {
			 //Update cached apps progress
			 currentApp.setProgress(progress);
			 // Values 0 to 99 move the bar and the percent text, so 42 shows "42%". A value of 100
			 // or a negative value shows the button again and hides the bar.
			 if (progress >= 0 && progress < 100) {
			     installProgress.setProgress(progress);
			     installPercent.setText(progress + "%");
			 } else {
			     installButton.setVisibility(View.VISIBLE); 
			     installProgress.setVisibility(View.GONE);
			 }
		} else {
		    if (topicAdapter != null && topicGrid != null) {
	            //Check is Contain the packageName in topicGrid
	            int position = topicAdapter.getPositionOf(packageName);
	            // Only positions 0 and 1 have views in the topic strip, matching the two items
	            // added in showTopic.
	            if (position >= 0 && position < 2) {
	                View childAt = topicGrid.getItemAt(position);
	                AppInfoOv app = (AppInfoOv)childAt.getTag(R.id.ll_gv_app_item);
	                AppGridViewHolder holder = (AppGridViewHolder) childAt.getTag();
	                app.setProgress(progress);
	                if (progress >= 0 && progress < 100) {
	                    holder.progressBar.setProgress(progress);
	                } else {
	                    holder.installButton.setVisibility(View.VISIBLE);
	                    holder.progressBar.setVisibility(View.GONE);
	                }
	            }
	        }
	        if (gridAdapters != null && gridViews != null) {
	            int gadaptersSize = gridAdapters.size();
	            // Relies on gridAdapters and gridViews having equal length and matching order;
	            // updateDownloadProgress receives the grid so it can reach that item's view.
	            for (int i = 0; i < gadaptersSize; i++) {
	                GridAdapter adapter = gridAdapters.get(i);
	                GridView gridView   = gridViews.get(i);
	                int position = adapter.getPositionOf(packageName);
	                if (position != -1 && position < adapter.getCount()) {
	                    AppInfoOv app = (AppInfoOv) adapter.getItem(position);
	                    app.setProgress(progress);
	                    adapter.updateDownloadProgress(gridView, app, position);
	                }
	            }
	        }
		}
    }

    @Override
    public void onAppStateChanged(String packageName, AppState appState) {
        // 发生状态改变，刷新列表
    	if (currentPackage.endsWith(packageName) && currentApp != null) {
		    // Stores the new state and redraws the button, bar and percent from it.
		    currentApp.setState(appState);
            UiUtils2.updateDownloadButtonWithText(currentApp, installButton, installProgress, installPercent);
		} else {
			if (topicAdapter != null && topicGrid != null) {
	            //Check is Contain the packageName in topicGrid
	            int position = topicAdapter.getPositionOf(packageName);
	            if (position >= 0 && position < 2) {
	                View childAt = topicGrid.getItemAt(position);
	                AppInfoOv app = (AppInfoOv)childAt.getTag(R.id.ll_gv_app_item);
	                AppGridViewHolder holder = (AppGridViewHolder) childAt.getTag();
	                app.setState(appState);
	                UiUtils2.updateDownloadButton(app, holder.installButton, holder.progressBar);
	            }
	        }
	        if (gridAdapters != null) {
	            int gadaptersSize = gridAdapters.size();
	            for (int i = 0; i < gadaptersSize; i++) {
	                GridAdapter adapter = gridAdapters.get(i);
	                int position = adapter.getPositionOf(packageName);
	                if (position != -1 && position < adapter.getCount()) {
	                    AppInfoOv app = (AppInfoOv) adapter.getItem(position);
	                    app.setState(appState);
	                    // Grid apps also have their update details refreshed before the whole
	                    // adapter redraws, unlike onProgress, which updates a single item in
	                    // place.
	                    ObtainDataUtils.fillUpdateInfo(context, packageName, app);
	                    adapter.notifyDataSetChanged();
	                }
	            }
	        }
		}
    }

    @Override
    public void onCacheSuccess(int taskId) {
        // Only the featured task's cached result is rendered; other ids are ignored.
        switch (taskId) {
            case 1:
                refreshContent();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Created here because initViews, reached later from onCreateView, inflates the footer
            // and the category sections with it.
            layoutInflater = LayoutInflater.from(context);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public int getContentType() {
        return 262144;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_editor_choice_1_poster :
            case R.id.iv_editor_choice_2_poster :
            case R.id.iv_editor_choice_3_poster :
                // The banner comes from the tag set in showEditorChoices. Its parsed serial is
                // added to a fixed base to form the statistics key; for example, a parsed serial
                // of 7 gives 83251007.
                BannerInfoOv editorBanner = (BannerInfoOv) v.getTag();
                ActionDataManager.putInt(context, 83251000
                        + StatsId.parseId(editorBanner.getSerial()));
                PageJumper.jumpToBanner(context, editorBanner, 10,
                        -1);
                break;

            case R.id.iv_most_popular_1_poster :
                AppInfoOv mostPopularApp = (AppInfoOv) v.getTag();
                // The tag is set only once showMostPopular has found a hot app, so a tap before
                // that does nothing.
                if (mostPopularApp != null) {
                    // 设置应用跳转引导
                    installHandler.handleItemClick(this, v, mostPopularApp, -1);

                    // An app marked ignored opens through openGooglePlay when that store is
                    // installed; otherwise the detail page opens.
                    if (ObtainDataUtils.isGooglePlayInstalled(context)
                            && mostPopularApp.isIgnored()) {
                        ActionDataManager.setString(context,
                                68131191,
                                mostPopularApp.getPackageName());
                        IntentLauncher.openGooglePlay(
                                mostPopularApp.getSummary(), context);
                    } else {
                        AppDetailActivity.start(context, mostPopularApp.getDocId(),
                                mostPopularApp.getPackageName(), 11,
                                mostPopularApp.getExtra(), -1);
                    }
                }
                break;

            // Topic items read the app from the keyed tag set in showTopic.
            case R.id.ll_gv_app_item :
                //应用专题
                AppInfoOv app = (AppInfoOv) v.getTag(R.id.ll_gv_app_item);
                if (app != null) {
                    installHandler.handleItemClick(this, v, app, -1);

                    AppDetailActivity.start(context, app.getDocId(), app.getPackageName(),
                            11, app.getExtra(), -1); 
                }
                break;

            case R.id.btn_hot_category_more :
                // The tag is the category built in addHotCategory for type 1001 entries.
                AppCategoryOv cate = (AppCategoryOv) v.getTag();
                if (cate != null) {
                    // 统计
                    ActionDataManager.putInt(context, 83351000
                            + StatsId.normalizeId(cate.getId()));
                    // 打开二级页面
                    AppCategoryListActivity.start(context, cate, tabId, tabTwoId,
                            3);
                }
                break;

            case R.id.btn_topic_more :
                ActivityOv activity = (ActivityOv) v.getTag();
                if (activity != null) {
                    // 统计
                    ActionDataManager.putInt(context, 83331000
                            + StatsId.parseId(activity.getActivityId()));
                    // 打开专题
                    SpecialActActivity.launch(context, activity.getActivityId(),
                            activity.getName(), -1);
                }
                break;

            // Other views, including the most-popular block's download view, are handled by the
            // base class.
            default :
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onFailed(int taskId, int errorCode) {
        switch (taskId) {
            case 1 :
                // A failed featured load keeps showing content when some already exists.
                if (activities.size() > 0) {
                    setEmptyState(true);
                } else {
                    setEmptyState(false);
                }
                break;
            case 2 :
                // Stepping the cursor back makes the next bottom reach retry the same activity;
                // for example, a failure at index 3 returns it to 2, and the next call moves it to
                // 3 again.
                loadingMore = false;
                activityIndex--;
                finishLoadMore(1);
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int,
     * long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Checks position against the adapter's count before reading the item.
        if (position >= 0 && position < parent.getAdapter().getCount()) {
            AppInfoOv app = (AppInfoOv) parent.getAdapter().getItem(position);
            if (app != null) {

                // 设置应用跳转引导
                installHandler.handleItemClick(this, view, app, position);

                if (ObtainDataUtils.isGooglePlayInstalled(context)
                        && app.isIgnored()) {
                    IntentLauncher.openGooglePlay(
                            app.getSummary(), context);
                } else {
                    AppDetailActivity.start(context, app.getDocId(), app.getPackageName(),
                            11, app.getExtra(), position);
                }
            }
        }
    }

    @Override
    public void onSuccess(int taskId) {
        switch (taskId) {
            case 1 :
                refreshContent();
                break;

            case 2 :
                List<AppInfoOv> apps = moreAppsTask.getApps();
                // An empty page is handled like a failure: the cursor is stepped back and the
                // error footer is shown.
                if (apps.size() == 0) {
                    loadingMore = false;
                    activityIndex--;
                    finishLoadMore(1);
                } else {
                    finishLoadMore(0);

                    // The index is still the one loadNextActivity set, because loadingMore blocked
                    // further advances while the request ran.
                    ActivityOv acti = activities.get(activityIndex);
                    acti.getAppInfos().addAll(apps);

                    addHotCategory(activityIndex, acti);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels both tasks so that no callback lands on views being torn down; the tracking
        // lists are then cleared and nulled.
        if (taskManager != null && featuredTask != null) {
            taskManager.cancelTask(featuredTask);
        }
        featuredTask = null;

        if (taskManager != null && moreAppsTask != null) {
            taskManager.cancelTask(moreAppsTask);
        }
        moreAppsTask = null;

        if (activities != null) {
            activities.clear();
        }
        activities = null;

        if (gridAdapters != null) {
            gridAdapters.clear();
        }
        gridAdapters = null;

        if (gridViews != null) {
            gridViews.clear();
        }
        gridViews = null;

        // Clearing the image views drops the poster and icon drawables they hold.
        editorChoice1Poster.setImageDrawable(null);
        editorChoice2Poster.setImageDrawable(null);
        editorChoice3Poster.setImageDrawable(null);

        mostPopularPoster.setImageDrawable(null);
        mostPopularIcon.setImageDrawable(null);
        currentApp = null;

        loadingAnimation = null;

        if (featuredParent != null) {
            featuredParent.removeAllViews();
        }
    }

}
