/*
 * Shows one app category as a row of tag buttons above a pager with one page per tag, loading the
 * tags over HTTP or building a single tag from the category itself. onCreate and onNewIntent both
 * run setupMockPage, which reads the launch extras, and then initViews, which builds the lists and
 * pager and then either adds the local tag or starts an ObtainCateTagTask through restartActivity.
 * Cache or network success calls loadTagList, which copies the task's tags into tagList, rebuilds
 * the buttons and resets the pager to page 0. Tag clicks move the pager, and page changes
 * highlight the matching button and record a statistic; both rely on button index equalling tag
 * index.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;
import com.baidu.androidstore.R;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.AppCategoryOv;
import com.baidu.androidstore.model.CategoryTagOv;
import com.baidu.androidstore.request.ObtainCateTagTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.adapter.CategoryPagerAdapter;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.pagepath.Page;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.ArrayList;
import java.util.List;

public class AppCategoryListActivity extends BaseAppActivity implements
        ViewPager.OnPageChangeListener, CacheTaskCallback, LoadCallback {

    private final String logTag = "AppCategoryListActivity";

    private final boolean logEnabled = false;

    private ViewPager categoryPager;
    private LinearLayout tagContainer;
    private CategoryPagerAdapter pagerAdapter;

    private AppCategoryOv categoryInfo;
    private List<CategoryTagOv> tagList;
    private List<Button> tagButtons;

    /**
     * Secondary tab id from the "two_tab_id" extra (default 3), passed unchanged to the pager
     * adapter.
     */
    private int twoTabId;
    /**
     * Index into both tagButtons and tagList of the highlighted tag; selectTag reads it as the
     * button to un-highlight.
     */
    private int selectedTag = 0;

    private HttpTaskManager taskManager;
    private ObtainCateTagTask tagListLoader;

    /**
     * Packs the category and ids into a bundle whose keys setupMockPage reads back, then launches
     * this activity through IntentLauncher.
     */
    public static void start(Context context, AppCategoryOv category,
            int tabId, int twoTabId, int startSource) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("category_info", category);
        arguments.putInt("tab_id", tabId);
        arguments.putInt("two_tab_id", twoTabId);
        arguments.putInt("start_by_who", startSource);
        IntentLauncher.startActivityWithBundle(context,
                AppCategoryListActivity.class, arguments);
    }

    public static void startWithStringIds(Context context, String categoryId,
            String tabId, String categoryName) {
        // Builds a minimal category holding only id and name, then starts with two_tab_id 3 and
        // start source -1.
        AppCategoryOv category = new AppCategoryOv();
        // A non-numeric categoryId or tabId is caught below and nothing is started.
        try {
            int cid = Integer.valueOf(categoryId);
            category.setId(cid);
            category.setName(categoryName);
            start(context, category, Integer.valueOf(tabId), 3, -1);
        } catch (Exception e) {
        }

    }

    /**
     * When launchIntent is null, tabId, twoTabId and categoryInfo keep their previous values; the
     * navigation title is set only if a category is present.
     */
    private void setupMockPage() {
        if (launchIntent != null) {
            tabId = launchIntent.getIntExtra("tab_id", 2);
            twoTabId = launchIntent.getIntExtra("two_tab_id", 3);
            categoryInfo = (AppCategoryOv)launchIntent.getParcelableExtra("category_info");
        }
        if(categoryInfo != null){
            setNavigationTitle(categoryInfo.getName());
        }
    }

    private void initViews() {
        // Copies the previous page's info, if any, as this page's info before the tag list
        // replaces it in loadTagList.
        Page page = PagePathManager.getInstance().getPrevPage();
        if (page != null) {
            PageInfo pgInfo = page.getInfo();
            if (pgInfo != null) {
                setPageInfo(pgInfo);
            }
        }

        View emptyView = findViewById(R.id.ll_empty);
        initLoading(emptyView);

        tagContainer = (LinearLayout) findViewById(R.id.ll_tag);
        // Fresh lists are created on every call, so a repeated call from onNewIntent also drops
        // the old buttons.
        tagList = new ArrayList<CategoryTagOv>();
        tagButtons = new ArrayList<Button>();

        // tagList must exist before this call because it is handed to the adapter. The adapter
        // must exist before addCategoryTag or restartActivity() use it.
        setupPager();

        // For tab id 1003 no request is made and the pager gets one page built from the category
        // itself; any other tab fetches the tag list.
        if (tabId == 1003) {
            addCategoryTag();
        } else {
            restartActivity();
        }

    }

    /**
     * Assumes tagButtons holds entries at both selectedTag and nextPos; buttons are added in tag
     * order, so a pager position maps straight to its button.
     */
    private void selectTag(int nextPos) {
        Button pre = tagButtons.get(selectedTag);
        pre.setSelected(false);
        pre.setTextAppearance(this, R.style.style_tag_text_normal);
        Button select = tagButtons.get(nextPos);
        select.setSelected(true);
        select.setTextAppearance(this, R.style.style_tag_text_press);
        selectedTag = nextPos;
    }

    private void addCategoryTag() {
        // The tag copies the category's id as its group id, plus its name and description, so the
        // single page shows the whole category.
        CategoryTagOv categoryTag = new CategoryTagOv();
        categoryTag.setGroupId(categoryInfo.getId());
        categoryTag.setName(categoryInfo.getName());
        categoryTag.setDescription(categoryInfo.getDescription());
        tagList.add(categoryTag);
        pagerAdapter.setCurrentPosition(selectedTag);
        pagerAdapter.notifyDataSetChanged();
    }

    private void reportTagStatistics(int position) {
        // Skips reporting when there are no tags, no category, or the position is out of range, so
        // a stray page event cannot throw here.
        if (tagList.isEmpty() || categoryInfo == null)
            return;

        int len = tagList.size();
        if (position < 0 || position >= len)
            return;

        CategoryTagOv tag = tagList.get(position);
        int categoryId = categoryInfo.getId();
        // the statistics key base depends on the tab the list was opened from
        int prefix = 69331000;
        if (tabId != 2) {
            prefix = 69351000;
        }
        // For example, a category id of 15 on tab 2 gives key 69331015, and on any other tab
        // 69351015; the tag's name is stored under that key.
        int key = prefix + categoryId;
        ActionDataManager.setString(this, key, tag.getName());
    }

    private void setupPager() {
        categoryPager = (ViewPager) findViewById(R.id.viewpager_app_category_list);
        // The adapter holds tagList itself, so later adds or clears to that list reach the pager
        // after notifyDataSetChanged.
        pagerAdapter = new CategoryPagerAdapter(this, categoryPager, tagList,
                tabId, twoTabId);
        pagerAdapter.setCallback(this);
        categoryPager.setAdapter(pagerAdapter);
        // Page-change events go to the adapter, which hands them on to this activity.
        categoryPager.setOnPageChangeListener(pagerAdapter);
        // Registers this activity as the adapter's navigation view.
        pagerAdapter.attachNavView(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated before setupMockPage and initViews because both look up views
        // inside it.
        View containerView = layoutInflater.inflate(
                R.layout.activity_app_category_list, null);
        this.setNavigationMode(1);
        addContentView(containerView);

        setupMockPage();
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so setupMockPage reads the new extras; the pending tag
        // request and the adapter's pages are cleared first so the old category's results don't
        // mix with the new one.
        this.launchIntent = intent;
        if (taskManager != null) {
            taskManager.cancelTask(tagListLoader);
        }
        if (pagerAdapter != null) {
            pagerAdapter.clearCategories();
        }
        setupMockPage();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lists are nulled after super.onDestroy; loadTagList recreates tagList if a late
        // callback arrives.
        tagButtons = null;
        tagList = null;

        if (taskManager != null) {
            // Cancels the request started in restartActivity() so it is not left running after teardown.
            taskManager.cancelTask(tagListLoader);
        }
        if (pagerAdapter != null) {
            pagerAdapter.clearCategories();
        }
        pagerAdapter = null;
        categoryPager = null;
    }

    @Override
    public void onSuccess(int requestType) {
        // Network success and cache success (onCacheSuccess) both go through loadTagList, so tags
        // may be rebuilt twice for one request.
        loadTagList();
    }

    @Override
    public void onFailed(int requestType, int error) {
        // Turns the loading state off after the tag request fails.
        setLoadingEnabled(false);
    }

    private void loadTagList() {
        setLoadingEnabled(true);

        PageInfo pgInfo = new PageInfo();
        pgInfo.setName("category-tag-list");
        // The page title is the request URL when a task exists, otherwise a fixed local path, as
        // on the tab 1003 path.
        if (tagListLoader != null) {
            pgInfo.setTitle(tagListLoader.getUrl());
        } else {
            pgInfo.setTitle("local://category/tag/list");
        }
        setPageInfo(pgInfo);

        if (tagListLoader != null) {
            List<CategoryTagOv> dataList = tagListLoader.getTags();
            // With no tags returned the loading state stays enabled and the buttons and pager are
            // left as they were.
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            if (tagList == null) {
                tagList = new ArrayList<CategoryTagOv>();
            } else {
                tagList.clear();
            }
            tagList.addAll(dataList);
            // selectedTag is reset before the buttons are rebuilt, because the old index may not
            // exist in the new button list.
            selectedTag = 0;
            buildTagButtons();
            pagerAdapter.setCurrentPosition(0);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    // lays the tags out as rows of three buttons
    private void buildTagButtons() {
        tagContainer.removeAllViews();
        tagButtons.clear();
        tagContainer.setVisibility(View.VISIBLE);
        int count = tagList.size();

        // Row count is a ceiling of count/3; for 7 tags, (7-1)/3+1 = 3 rows, and in the last row
        // only index 6 is shown while slots 7 and 8 are made invisible.
        int line = (count-1) / 3 + 1;
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < line; i++) {
            View lineView = inflater.inflate(R.layout.tag_line_view, null);
            int first = i * 3;
            Button oneTag = (Button) lineView.findViewById(R.id.btn_tag_one);
            // The configured font is applied only to the first button of each row, and only when
            // UiUtils2 reports its config initialized.
            if (UiUtils2.isConfigInitialized()) {
                CalligraphyUtils.applyFontToTextView(oneTag,
                        TypefaceUtils.load(getAssets(), CalligraphyConfig.get().getFontPath()), true);
            }
            if (first >= count) {
                oneTag.setVisibility(View.INVISIBLE);
            } else {
                CategoryTagOv tagObject = tagList.get(first);
                // The first tag starts highlighted, matching pager position 0 set after this
                // method returns.
                if(first == 0){
                    oneTag.setSelected(true);
                    oneTag.setTextAppearance(this,R.style.style_tag_text_press);
                    selectedTag = 0;
                }
                oneTag.setOnClickListener(this);
                oneTag.setText(tagObject.getName());
                // The view tag stores the tag index; onClick reads it back as the pager position.
                oneTag.setTag(first);
                tagButtons.add(oneTag);
            }

            first = 1 + i * 3;
            Button twoTag = (Button) lineView.findViewById(R.id.btn_tag_two);
            if (first >= count) {
                twoTag.setVisibility(View.INVISIBLE);
            } else {
                CategoryTagOv tagObject = tagList.get(first);
                twoTag.setOnClickListener(this);
                twoTag.setText(tagObject.getName());
                twoTag.setTag(first);
                tagButtons.add(twoTag);
            }

            first = 2 + i * 3;
            Button threeTag = (Button) lineView.findViewById(R.id.btn_tag_three);
            if (first >= count) {
                threeTag.setVisibility(View.INVISIBLE);
            } else {
                CategoryTagOv tagObject = tagList.get(first);
                threeTag.setOnClickListener(this);
                threeTag.setText(tagObject.getName());
                threeTag.setTag(first);
                tagButtons.add(threeTag);
            }
            // Each row is inserted at index i, so rows keep the order of the tags.
            tagContainer.addView(lineView, i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Logger.log(logTag,
                "onPageSelected position=" + position);
        // Page changes arrive through the pager adapter (see setupPager), both from swipes and
        // from the setCurrentItem call in onClick.
        selectTag(position);
        reportTagStatistics(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tag_one:
            case R.id.btn_tag_two:
            case R.id.btn_tag_three:
                // Rows are only inflated for these three ids, so the view tag here is always the
                // Integer set in buildTagButtons.
                int position = (Integer) view.getTag();
                // The position is checked against the adapter's page count, since buttons can
                // exist before the adapter has been notified of the new tags.
                if (categoryPager != null && pagerAdapter != null &&
                        position < pagerAdapter.getCount()) {
                    try {
                        categoryPager.setCurrentItem(position);
                    } catch (IllegalStateException e) {
                    }
                }
                break;
            default:
                break;
        }

        // super.onClick runs for every view, including the tag buttons already handled above.
        super.onClick(view);
    }

    @Override
    public void onCacheSuccess(int requestType) {
        loadTagList();
    }

    @Override
    public void onLoadStart(int tabId) {
    }

    @Override
    public void onLoadEnd(int tabId) {
    }

    @Override
    protected void restartActivity() {
        // The loading view is shown only when tagList exists and is empty; a refresh with tags on
        // screen keeps them visible.
        if (tagList != null && tagList.size() == 0) {
            showLoading();
        }
        // Each call makes a new task for the current category, so onNewIntent and onDestroy cancel
        // only the latest one.
        tagListLoader = new ObtainCateTagTask(this, categoryInfo.getId());
        tagListLoader.setListener(this);
        // new Handler() binds to the looper of the thread calling restartActivity().
        tagListLoader.setHandler(new Handler());
        // Cache reading and writing are both enabled, so a cached result can arrive through
        // onCacheSuccess before the network one.
        tagListLoader.setWriteCache(true);
        tagListLoader.setReadCache(true);
        ObtainDataUtils.addPrevPageReferer(this, tagListLoader);
        taskManager = HttpTaskManager.getInstance();
        taskManager.execute(tagListLoader);
    }

}
