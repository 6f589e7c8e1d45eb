/*
 * Shows a paged, multi-column wallpaper grid with optional banner and category header rows,
 * fetching pages through WallpaperLoadTask on the shared HttpTaskManager. loadData builds a
 * request from the current PagingConfig; onCacheSuccess and onSuccess pass the result to
 * applyLoadResult, and onFailed goes straight to showState to update the footer. The first
 * successful page creates the adapter and adds the header rows, while later pages append to
 * imageList and only notify the adapter. ScrollListener requests further pages when scrolling
 * stops at the end, and onStart restarts from the first page when network support has changed.
 * onCreate must run before onCreateView, since it sets the activity, inflater and lists the views
 * rely on.
 */
package com.baidu.androidstore.content.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.model.ImageOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.ImagePreviewActivity;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.utils.DrawableUtils;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.multilv.MultiColumnAdapterView;
import com.baidu.androidstore.widget.multilv.MultiColumnListView;
import com.baidu.androidstore.widget.multilv.OnMultiColumnItemClickListener;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class WallpaperFragment extends BaseFragment implements OnMultiColumnItemClickListener,
        CacheTaskCallback, OnBannerClickListener {
    private static final String PARAM_KEY_CATE_ID = "cate_id";
    private static final String PARAM_KEY_REF = "ref";
    private LinearLayout cateContainer;
    /**
     * Created by the first successful result in applyLoadResult and reset to null in
     * onDestroyView; package-visible so ScrollListener and ClampRunnable can read its count.
     */
    WallpaperAdapter adapter;
    private TextView footerText;
    private View footerView;
    private ImageView footerIcon;
    /**
     * Loaded lazily in onBackExhausted and started through AnimationStarter; hideLoading cancels
     * it.
     */
    Animation loadingAnimation;
    private LayoutInflater inflater;
    /**
     * Item list handed to the adapter and to the preview screen; cleared on a network-triggered
     * reload, appended to per page, and set to null in onDestroyView.
     */
    private ArrayList<ImageOv> imageList;
    private HttpTaskManager requestManager;
    private WallpaperLoadTask wallpaperRequest;
    private DisplayMetrics displayMetrics;
    private int columnWidth;
    private int coverHeight;
    /**
     * Banner items from the latest result used for the header; onBannerClick indexes into it by
     * banner position.
     */
    private ArrayList<WallpaperOv> banners;
    private WallpaperBannerSliderView bannerView;
    /**
     * Referrer code from the arguments; onItemClick branches on 1001 and 1002.
     */
    private int ref;
    /**
     * Category id from the arguments; when non-empty, initViews adds a spacer header, and loadData
     * sends it only when hosted by WallpapersCategoryActivity.
     */
    private String cateId;
    /**
     * Set by onBackExhausted for follow-up pages and cleared by showState; ScrollListener starts
     * no load while it is true.
     */
    boolean loading = false;
    /**
     * Header rows are added to the list at most once per view. onDestroyView resets this; until
     * then later results only refill the existing header views.
     */
    private boolean headersAdded = false;
    /**
     * Paging state of the last result. Null makes the next loadData build a first-page config;
     * otherwise the request has cache reading and writing turned off.
     */
    private PagingConfig requestParams;
    MultiColumnListView wallpaperList;

    /**
     * Taken in onCreate; CategoryClickListener also uses it to launch screens.
     */
    Activity activity;

    /**
     * Value of UiUtils2.isSupported taken in onCreateView or at the last detected change; onStart
     * compares against it.
     */
    private boolean networkConnected;
    /**
     * Set when checkNetworkChange restarts loading, so the next result that finds an adapter also
     * refills the banner and category headers.
     */
    private boolean reloadPending;

    /**
     * Reads the category id and the referrer from the fragment arguments.
     */
    private void onShow() {
        Bundle args = getArguments();
        // Without arguments cateId stays null and ref stays 0, which sends item clicks down the
        // default branch of onItemClick.
        if (args != null) {
            this.cateId = args.getString(PARAM_KEY_CATE_ID);
            this.ref = args.getInt(PARAM_KEY_REF);
        }
    }

    /**
     * Builds or reuses the banner header view and gives it a fresh banner adapter bound to this
     * fragment's click handler. The same view object is returned each time, so a repeat call
     * refills the header already in the list instead of making a new one.
     */
    private View checkVisibility() {
        if (bannerView == null) {
            bannerView = (WallpaperBannerSliderView) inflater.inflate(
                    R.layout.wallpaper_listview_banner_view, null);
        }
        WallpaperBannerAdapter twitterProvider = new WallpaperBannerAdapter(activity);
        twitterProvider.setOnBannerClickListener(this);
        bannerView.setAdapter(twitterProvider);
        if (banners.size() > 0) {
            twitterProvider.setData(banners);
            twitterProvider.notifyDataSetChanged();
        }
        return bannerView;
    }

    /**
     * Shows the footer spinner for a follow-up page: sets loading so ScrollListener holds off,
     * loads the animation once, gives it a linear interpolator for a steady rotation, and shows
     * the loading text.
     */
    private void onBackExhausted() {
        ActionDataManager.putInt(activity, 82331088);
        loading = true;
        footerView.setVisibility(View.VISIBLE);
        // 初始化
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(activity,
                    R.anim.anim_loading);
        }
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        if (footerIcon != null) {
            footerIcon.setVisibility(View.VISIBLE);
            // The start is posted, so it runs after setAnimation below has attached the animation
            // to the icon.
            footerIcon.post(new AnimationStarter(this));
            footerIcon.setAnimation(loadingAnimation);
        }
        footerText.setText(R.string.str_update_now_txt);
    }

    /**
     * Stops the spinner and hides only the icon; the footer view's visibility is left to
     * showState.
     */
    private void hideLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        if (footerIcon != null) {
            footerIcon.clearAnimation();
            footerIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts paging when network support differs from the recorded value: the list is emptied,
     * requestParams dropped so loadData builds a first-page config, and reloadPending makes the
     * next result refresh the headers.
     */
    private void checkNetworkChange() {
        boolean networkSupported = UiUtils2.isSupported(activity);
        if (networkConnected != networkSupported) {
            imageList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            reloadPending = true;
            requestParams = null;
            loadData();
            networkConnected = networkSupported;
        }
    }

    /**
     * Applies the finished task's result. A missing task or one with no wallpapers shows the empty
     * state; otherwise the items are appended. With no adapter yet it adds the banner and category
     * headers once, then creates and attaches the adapter; with an adapter it only notifies it,
     * refilling headers after a network-triggered reload.
     */
    private void applyLoadResult() {
        if (wallpaperRequest != null && wallpaperRequest.getWallpapers().size() > 0) {
            // Later pages turn cache reading off in loadData, so this clear applies to first-page
            // requests and keeps a cached first page and its network result from being added
            // twice.
            if (wallpaperRequest.isReadCache()) {
                imageList.clear();
            }
            setEmptyState(true);
            PageInfo info = new PageInfo("wallpaper",
                    wallpaperRequest.getUrl(), "");
            onAppSelected(info);

            // Kept so the next loadData continues from this result's position and can check
            // whether more pages exist.
            requestParams = wallpaperRequest.getPageInfo();
            List<WallpaperOv> wallpapers = wallpaperRequest.getWallpapers();
            if (wallpapers != null && wallpapers.size() > 0) {
                imageList.addAll(wallpapers);
                if (adapter == null) {
                    if (!headersAdded) {
                        headersAdded = true;
                        banners = wallpaperRequest.getBanners();
                        List<WallpaperOv> cateList = wallpaperRequest.getCategories();
                        if (banners != null && banners.size() > 0) {
                            // Headers are added with no data and as non-selectable rows.
                            wallpaperList.addHeaderView(checkVisibility(), null,
                                    false);
                        }
                        if (cateList != null && cateList.size() > 0) {
                            wallpaperList.addHeaderView(
                                    createCateView(wallpaperRequest.getCategories()), null,
                                    false);
                        }
                    }
                    adapter = new WallpaperAdapter(activity, imageList,
                            columnWidth, coverHeight);
                    wallpaperList.setAdapter(adapter);
                    wallpaperList.setVisibility(View.VISIBLE);
                } else {
                    adapter.notifyDataSetChanged();

                    // Only after checkNetworkChange: the existing header views are refilled in
                    // place, since headersAdded blocks adding them again.
                    if (reloadPending) {
                        reloadPending = false;
                        banners = wallpaperRequest.getBanners();
                        checkVisibility();
                        createCateView(wallpaperRequest.getCategories());
                    }
                }
            }
        } else {
            setEmptyState(false);
        }
        // State 0 hides the footer and clears loading for both the filled and the empty outcome.
        showState(0);
    }

    /**
     * Fills the category header row with one tile per category, clearing and reusing the container
     * on later calls. Tiles get weight 1 so they share the row, and each square image is the
     * screen width divided by the count plus two; e.g. 1080 px with 4 categories gives 1080 / 6 =
     * 180 px.
     */
    private View createCateView(List<WallpaperOv> cates) {
        if (cateContainer == null) {
            cateContainer = (LinearLayout) inflater.inflate(
                    R.layout.wallpaper_listview_cate_view, null);
        } else {
            cateContainer.removeAllViews();
        }
        LinearLayout.LayoutParams linerLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // An empty list leaves the container with no tiles.
        int cateSize = cates.size();
        for (int i = 0; i < cateSize; i++) {
            View cateView = inflater.inflate(R.layout.wallpaper_cate_item_view,
                    null);
            WallpaperOv cate = cates.get(i);
            RecyclingImageView iv_cate = (RecyclingImageView) cateView
                    .findViewById(R.id.wp_iv_cate);
            iv_cate.useSoftwareLayer();
            iv_cate.setImageUrl(cate.getUrl());
            int width = activity.getResources().getDisplayMetrics().widthPixels
                    / (cateSize + 2);
            // 通过每个方块的宽度指定图片宽度和高度
            iv_cate.getLayoutParams().width = width;
            iv_cate.getLayoutParams().height = width;
            TextView tv_cate = (TextView) cateView
                    .findViewById(R.id.wp_tv_cate);
            tv_cate.setText(cate.getCaption());
            cateView.setOnClickListener(new CategoryClickListener(this, cate));
            cateContainer.addView(cateView, linerLayout);
        }
        return cateContainer;
    }

    /**
     * The stored arguments are read back by onShow during onCreate.
     */
    public static WallpaperFragment newInstance(String cateId, int ref) {
        WallpaperFragment fragment = new WallpaperFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_KEY_CATE_ID, cateId);
        bundle.putInt(PARAM_KEY_REF, ref);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Ends a load: clears loading, stops the spinner, then sets the footer by code: 0 hides it, 1
     * shows the load-error text, 2 the no-more-wallpapers text; other codes only stop the spinner.
     */
    private void showState(int state) {
        loading = false;
        hideLoading();
        if (state == 0) {
            footerView.setVisibility(View.GONE);
        } else if (state == 1) {
            footerText.setText(R.string.str_loading_error);
        } else if (state == 2) {
            footerText.setText(R.string.str_no_wallpapers_txt);
        }
    }

    @Override
    public void loadData() {
        if (imageList == null) {
            imageList = new ArrayList<ImageOv>();
        }
        if (imageList.size() == 0) {
            showLoading();
        } else {
            onBackExhausted();
            if (requestParams != null && !requestParams.isHasMore()) {
                showState(2);
                return;
            }
        }
        if (activity instanceof MainActivity) {
            wallpaperRequest = new WallpaperLoadTask(activity,
                    displayMetrics.widthPixels, displayMetrics.heightPixels,
                    null, 1);
            wallpaperRequest
                    .setHandler(((MainActivity) activity).getMainHandler());
        } else if (activity instanceof WallpapersCategoryActivity) {
            wallpaperRequest = new WallpaperLoadTask(activity,
                    displayMetrics.widthPixels, displayMetrics.heightPixels,
                    cateId, 2);
            wallpaperRequest
                    .setHandler(((WallpapersCategoryActivity) activity)
                            .getMainHandler());
        }
        wallpaperRequest.setMode(2);
        wallpaperRequest.setListener(this);
        // A null config means the first page: position 0, 30 items, and hasMore true until a
        // result's page info replaces it.
        if (requestParams == null) {
            requestParams = new PagingConfig();
            requestParams.setDefaultPos(0);
            requestParams.setPageSize(30);
            requestParams.setHasMore(true);
        } else {
            // Follow-up pages neither read nor write the cache, so only first-page requests touch
            // it.
            wallpaperRequest.setWriteCache(false);
            wallpaperRequest.setReadCache(false);
        }
        wallpaperRequest.setPageInfo(requestParams);
        ObtainDataUtils.addPrevPageReferer(activity, wallpaperRequest);
        requestManager = HttpTaskManager.getInstance();
        requestManager.execute(wallpaperRequest);
        startStat();
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        // Reloads on page entry only when isRefreshing() is true.
        if (isRefreshing()) {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Views are built before loading, and the network baseline is taken here so the following
        // onStart finds no change and does not reload again.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_wallpaper,
                container, false);
        initViews(rootView);
        if (canRefresh()) {
            loadData();
        }
        networkConnected = UiUtils2.isSupported(activity);
        return rootView;
    }

    /**
     * Sizes columns from the screen width: width minus the column paddings, divided by the column
     * count, with covers 1.5 times as tall; e.g. 1080 px, 12 px paddings on each side and 2
     * columns give 528 px wide and 792 px tall.
     */
    public void initViews(View rootView) {
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        wallpaperList = (MultiColumnListView) rootView
                .findViewById(R.id.lv_wallpapers_multi);
        columnWidth = (width - wallpaperList.getColumnPaddingLeft() - wallpaperList
                .getColumnPaddingRight()) / wallpaperList.getColumnNumber();
        coverHeight = (int) (1.5 * columnWidth);
        wallpaperList.setVisibility(View.GONE);
        initEmptyView(rootView.findViewById(R.id.ll_empty));

        // A non-empty cateId puts a spacer header first, ahead of any banner or category headers
        // added later.
        if (!TextUtils.isEmpty(cateId)) {
            View header = inflater.inflate(R.layout.listview_header_spacer,
                    null);
            wallpaperList.addHeaderView(header, null, false);
        }
        footerView = inflater.inflate(R.layout.listview_load_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_footer_load);
        footerIcon = (ImageView) footerView.findViewById(R.id.iv_loading_anim);
        footerIcon.setBackgroundDrawable(DrawableUtils.getDrawable(getResources(),
                R.drawable.loading));
        // The footer is a non-selectable row holding the spinner and the status text for follow-up
        // loads.
        wallpaperList.addFooterView(footerView, null, false);
        wallpaperList.setOnItemClickListener(this);
        wallpaperList.setOnScrollListener(new ScrollListener(this));
    }

    @Override
    public void onItemClick(MultiColumnAdapterView<?> parent, View view, int position,
            long id) {
        // Maps the clicked row to a wallpaper index by subtracting header rows, clamped at 0, e.g.
        // with 2 headers position 5 gives index 3, and opens the preview over all of imageList at
        // that index. Refs 1001 and 1002 pass this fragment's cateId with preview modes 2 and 3;
        // any other ref uses the image's own linked category with mode 2.
        WallpaperOv image = (WallpaperOv) parent.getAdapter().getItem(position);
        ActionDataManager.putInt(activity, 82331087);
        if (image != null) {
            int imgIndex = position - wallpaperList.getHeaderViewsCount();
            int index = imgIndex < 0 ? 0 : imgIndex;
            Bundle params = new Bundle();
            if (ref == 1001) {
                params.putString("wallpaper_cate_id", cateId);
                ImagePreviewActivity.start(activity, 2,
                        index, imageList, params);
                ActionDataManager.putInt(activity,
                        StatsId.parseId(cateId) + 83391000);
            } else if (ref == 1002) {
                params.putString("wallpaper_cate_id", cateId);
                ImagePreviewActivity.start(activity,
                        3, index, imageList, params);
                ActionDataManager.putInt(activity,
                        83931000 + StatsId.parseId(cateId));
            } else {
                int categoryId = image.getLinkCateId();
                params.putString("wallpaper_cate_id", String
                        .valueOf(categoryId));
                ImagePreviewActivity.start(activity, 2,
                        index, imageList, params);
                ActionDataManager.putInt(activity,
                        StatsId.normalizeId(categoryId) + 83391000);
            }
        }
    }

    @Override
    public void onCacheSuccess(int requestType) {
        // Same handling as onSuccess except that setStatsEnabled receives true.
        applyLoadResult();
        setStatsEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the activity, inflater and empty lists before any view exists, reads the arguments
        // and records an action value.
        super.onCreate(savedInstanceState);
        activity = getActivity();
        inflater = activity.getLayoutInflater();
        imageList = new ArrayList<ImageOv>();
        banners = new ArrayList<WallpaperOv>();
        onShow();
        ActionDataManager.putInt(activity, 82331086);
    }

    @Override
    public void onBannerClick(int position) {
        // An out-of-range position is ignored. Type 1 banners open a one-image preview with this
        // fragment's cateId, type 0 banners open the linked category with ref 1002, and other
        // types do nothing.
        if (banners != null && banners.size() > position) {
            WallpaperOv wallpaper = banners.get(position);
            if (wallpaper != null) {
                int type = wallpaper.getType();
                if (type == 1) {
                    ArrayList<ImageOv> list = new ArrayList<ImageOv>();
                    list.add(wallpaper);
                    Bundle parms = new Bundle();
                    parms.putString("wallpaper_cate_id", cateId);
                    ImagePreviewActivity.start(activity,
                            2, 0, list, parms);
                } else if (type == 0) {
                    // This local cateId shadows the field, so the recorded value and the launched
                    // category use the banner's link rather than this fragment's category.
                    String cateId = "" + wallpaper.getLinkCateId();
                    ActionDataManager.putInt(activity,
                            83911000 + StatsId.parseId(cateId));
                    WallpapersCategoryActivity.start(activity, wallpaper.getCaption(),
                            cateId, 1002);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so a network change while the fragment was stopped restarts
        // paging.
        checkNetworkChange();
    }

    @Override
    public void onFailed(int requestType, int statusCode) {
        // Keeps existing items visible, or shows the empty state when there are none, then puts
        // the error text in the footer; any Throwable from these view updates is printed rather
        // than passed to the caller.
        try {
            if (imageList != null && imageList.size() > 0) {
                setEmptyState(true);
            } else {
                setEmptyState(false);
            }
            showState(1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int requestType) {
        applyLoadResult();
        // Network result; passes false to setStatsEnabled.
        setStatsEnabled(false);
    }

    /**
     * Cancels the pending request before its views are dropped. headersAdded and requestParams are
     * reset so a recreated view starts from the first page with its headers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wallpaperRequest != null && requestManager != null) {
            requestManager.cancelTask(wallpaperRequest);
        }
        wallpaperRequest = null;
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if (loadingAnimation != null) {
            loadingAnimation = null;
        }
        adapter = null;
        wallpaperList = null;
        // loadData recreates the list when it finds it null.
        imageList = null;
        headersAdded = false;
        requestParams = null;
        cateContainer = null;
    }

}
