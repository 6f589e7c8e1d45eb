/*
 * Shows a category screen with up to four tag images in two table rows above a two-column grid of
 * categories, filled by two cached HTTP tasks whose results come back through the
 * CacheTaskCallback methods. loadData starts the tag task and the category task only while their
 * loaded flags are false. Each flag is set when its request starts and is cleared in onFailed or
 * onDestroyView, so a failed or torn-down load is retried on the next loadData. Callbacks tell the
 * tasks apart by task id: the tag task uses 1003 and any other id takes the category path. Taps
 * log statistics, record page info and open AppCategoryListActivity, with a confirmation dialog
 * for category 433 until it has been accepted.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.AppCategoryOv;
import com.baidu.androidstore.model.CategoryTagOv;
import com.baidu.androidstore.request.AppCategoryDataTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.ObtainTagDetailTask;
import com.baidu.androidstore.settings.CacheConfigState;
import com.baidu.androidstore.settings.CacheConstants;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.AppCategoryListActivity;
import com.baidu.androidstore.ui.adapter.CategoryGridAdapter;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.StoreDialogBuilder;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAppGameFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, CacheTaskCallback {

    private final boolean debugEnabled = false;
    private final String fragmentTag = "CategoryAppGameFragment";

    private GridView categoryGrid;

    private LinearLayout categoryLayout;

    private RecyclingImageView tagImageOne, tagImageTwo, tagImageThree, tagImageFour;
    private TableRow tagRowOne, tagRowTwo;

    private HttpTaskManager requestManager;
    private AppCategoryDataTask categoryTask;
    private ObtainTagDetailTask tagTask;

    private List<AppCategoryOv> appCategories;
    private CategoryGridAdapter categoryAdapter;

    /**
     * Tab id read from the "tab_two_id" argument in onShow, defaulting to 2. A value of 2 selects
     * the "soft" category type and tag id 43219, and any other value selects "game" and 43220. It
     * also decides which page names and stat ids clicks use.
     */
    private int argumentTabTwoId = 2;
    /**
     * Volatile flags that gate loadData. True means a request has started or finished, so loadData
     * will not repeat it; onFailed clears the failing task's flag and onDestroyView clears both.
     */
    private volatile boolean tagsLoaded = false;
    private volatile boolean categoriesLoaded = false;

    public CategoryAppGameFragment() {
    }

    /**
     * Called from onCreate before any view exists, so the tab id is fixed before loadData builds
     * requests. tabTwoId is an inherited field, set to 3 here and passed to every
     * AppCategoryListActivity.start call.
     */
    private void onShow() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            argumentTabTwoId = bundle.getInt("tab_two_id", 2);
        }
        tabTwoId = 3;
    }

    /**
     * Runs when the category task succeeds or is served from cache. It copies the task's list into
     * appCategories, the same list object the adapter holds, so the adapter must be notified after
     * the copy. A null or empty list calls setEmptyState(false) instead and leaves
     * categoriesLoaded unchanged.
     */
    private void checkVisibility() {
        List<AppCategoryOv> list = categoryTask.getCategories();
        if (list != null && list.size() != 0) {
            setEmptyState(true);
            categoryLayout.setVisibility(View.VISIBLE);
            appCategories.clear();
            appCategories.addAll(list);
            // Pad to an even count for the two-column grid
            if (appCategories.size() % 2 == 1) {
                // For example, 7 categories become 8 grid cells, with a new AppCategoryOv in the
                // last one.
                appCategories.add(new AppCategoryOv());
            }
            categoryAdapter.notifyDataSetChanged();
            categoriesLoaded = true;
        } else {
            setEmptyState(false);
        }
    }

    /**
     * Fills the tag rows from the tag task. Row one needs at least two tags and row two needs at
     * least four, so with 3 tags only row one shows and the third tag is never displayed. Each
     * image view keeps its CategoryTagOv as its view tag, which onClick reads back. Any exception,
     * including one from a null tag list, is printed and leaves tagsLoaded as it was.
     */
    private void onBackExhausted() {
        try {
            List<CategoryTagOv> list = tagTask.getTags();
            int size = list.size();
            if (size >= 2) {
                tagRowOne.setVisibility(View.VISIBLE);
                final CategoryTagOv tag = list.get(0);
                tagImageOne.setImageUrl(tag.getImage());
                tagImageOne.setTag(tag);
                CategoryTagOv two = list.get(1);
                tagImageTwo.setImageUrl(two.getImage());
                tagImageTwo.setTag(two);
            } else {
                tagRowOne.setVisibility(View.GONE);
            }

            if (size >= 4) {
                tagRowTwo.setVisibility(View.VISIBLE);
                CategoryTagOv tagThree = list.get(2);
                tagImageThree.setImageUrl(tagThree.getImage());
                tagImageThree.setTag(tagThree);
                CategoryTagOv tagFour = list.get(3);
                tagImageFour.setImageUrl(tagFour.getImage());
                tagImageFour.setTag(tagFour);
            } else {
                tagRowTwo.setVisibility(View.GONE);
            }
            tagsLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before loadData, because the callbacks write to these views and to categoryAdapter.
     * appCategories is replaced here with a new list handed to the adapter, so while the view
     * lives the list must be changed in place, not reassigned.
     */
    private void bindViews(View view) {
        categoryLayout = (LinearLayout) view.findViewById(R.id.ll_category);

        tagImageOne = (RecyclingImageView) view.findViewById(R.id.btn_tag_one);
        tagImageTwo = (RecyclingImageView) view.findViewById(R.id.btn_tag_two);
        tagImageThree = (RecyclingImageView) view.findViewById(R.id.btn_tag_three);
        tagImageFour = (RecyclingImageView) view.findViewById(R.id.btn_tag_four);

        tagRowOne = (TableRow) view.findViewById(R.id.tr_one);
        tagRowTwo = (TableRow) view.findViewById(R.id.tr_two);

        tagImageOne.setOnClickListener(this);
        tagImageTwo.setOnClickListener(this);
        tagImageThree.setOnClickListener(this);
        tagImageFour.setOnClickListener(this);

        categoryGrid = (GridView) view.findViewById(R.id.gv_category);
        View emptyView = view.findViewById(R.id.ll_empty);
        initEmptyView(emptyView);
        // The grid switches to this empty view by itself whenever the adapter has no items.
        categoryGrid.setEmptyView(emptyView);
        categoryGrid.setOnItemClickListener(this);
        appCategories = new ArrayList<AppCategoryOv>();
        categoryAdapter = new CategoryGridAdapter(context, appCategories);
        categoryGrid.setAdapter(categoryAdapter);
    }

    /**
     * Only Yes stores the accepted flag in AppConfig and opens the category. No just closes the
     * dialog, so it appears again the next time the same category is tapped.
     */
    private void showAdultDialog(final AppCategoryOv category) {
        StoreDialogBuilder builder = new StoreDialogBuilder(context)
                .setIcon(R.drawable.dialog_orange_icon)
                .setTitle(R.string.alert_dialog_title)
                .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppConfig.getInstance(context).setCheckAdult(true);
                        AppCategoryListActivity.start(context, category, argumentTabTwoId, tabTwoId, 1);
                    }
                })
                .setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setView(LayoutInflater.from(context).inflate(R.layout.adult_message_layout_in_dialog, null));
        builder.create().show();
    }

    private void logCategoryClick(AppCategoryOv category) {
        int categoryId = category.getId();
        // The stat id is the normalized category id added to 82931000, giving one stat id per
        // normalized category.
        ActionDataManager.putInt(context, StatsId.normalizeId(categoryId) + 82931000);
    }

    /**
     * The flag is set before the task runs, so a second loadData during the request starts nothing
     * new, and the spinner shows only when no categories are on screen yet. The task id is the tab
     * id, which keeps the result off the tag path in the callbacks. A cache TTL is applied only
     * once CacheConfigState has loaded.
     */
    private void requestCategories(int currentTabTwoId) {
        categoriesLoaded = true;
        if (appCategories.size() == 0) {
            showLoading();
        }

        String type = "game";
        if (currentTabTwoId == 2) {
            type = "soft";
        }

        categoryTask = new AppCategoryDataTask(context, type);
        categoryTask.setHandler(UiUtils2.getMainHandler());
        categoryTask.setListener(this);
        categoryTask.setTaskId(currentTabTwoId);
        categoryTask.setReadCache(true);
        ObtainDataUtils.addPrevPageReferer(context, categoryTask);

        if (CacheConfigState.loaded) {
            categoryTask.setCacheTtl(CacheConstants.appCateCacheMillis);
        }
        requestManager.execute(categoryTask);
    }

    /**
     * Same pattern as requestCategories, but with the fixed task id 1003 that onSuccess,
     * onCacheSuccess and onFailed use to recognise tag results. Unlike the category task, it also
     * writes its result to the cache.
     */
    private void requestTags(int currentTabTwoId) {
        tagsLoaded = true;

        int tagId = 43219;
        if (currentTabTwoId != 2) {
            tagId = 43220;
        }

        tagTask = new ObtainTagDetailTask(context, tagId);
        tagTask.setHandler(UiUtils2.getMainHandler());
        tagTask.setListener(this);
        tagTask.setTaskId(1003);
        tagTask.setReadCache(true);
        tagTask.setWriteCache(true);
        ObtainDataUtils.addPrevPageReferer(context, tagTask);

        if (CacheConfigState.loaded) {
            tagTask.setCacheTtl(CacheConstants.appCateCacheMillis);
        }
        requestManager.execute(tagTask);
    }

    /**
     * Depends on context being set in onCreate. Without a context nothing is requested and both
     * flags stay false, so a later call tries again.
     */
    @Override
    public void loadData() {
        if (context != null) {
            if (appCategories == null) {
                appCategories = new ArrayList<AppCategoryOv>();
            }
            if (tagsLoaded == false) {
                requestTags(argumentTabTwoId);
            }
            if (categoriesLoaded == false) {
                requestCategories(argumentTabTwoId);
            }
        }
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        // Reloads only when the base class reports that a refresh is due; loadData itself skips
        // any task already started.
        if (isRefreshing()) {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_appgame_category, container, false);
        // Views are bound before loadData so that results posted on the main handler find the
        // grid, rows and adapter ready.
        bindViews(view);
        loadData();
        return view;
    }

    @Override
    public void onCacheSuccess(int taskId) {
        if (taskId == 1003) {
            onBackExhausted();
        } else {
            checkVisibility();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and requestManager are set here, before onCreateView, because loadData and both
        // request methods use them.
        context = getActivity();
        requestManager = HttpTaskManager.getInstance();
        onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels both pending tasks, then drops the category list and clears both flags, so the
        // next onCreateView loads everything again from the start.
        super.onDestroyView();
        if (requestManager != null) {
            requestManager.cancelTask(categoryTask);
            requestManager.cancelTask(tagTask);
        }
        if (appCategories != null) {
            appCategories.clear();
        }
        appCategories = null;
        tagsLoaded = false;
        categoriesLoaded = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tag_one:
            case R.id.btn_tag_two:
            case R.id.btn_tag_three:
            case R.id.btn_tag_four:
                // Only onBackExhausted sets these view tags. An image tapped before tags arrive
                // carries no CategoryTagOv, so the tap is ignored.
                final Object viewTag = v.getTag();
                if (null != viewTag && viewTag instanceof CategoryTagOv) {
                    PageInfo pageInfo = new PageInfo();
                    pageInfo.setName("category-tagheader");
                    if (tagTask != null) {
                        pageInfo.setTitle(tagTask.getUrl());
                    }
                    onAppSelected(pageInfo);

                    CategoryTagOv tag = (CategoryTagOv) viewTag;
                    // The tag becomes an AppCategoryOv whose numeric and string ids are both the
                    // tag's group id. The activity then starts with 1003 in the place where grid
                    // clicks pass argumentTabTwoId.
                    AppCategoryOv category = new AppCategoryOv();
                    int id = tag.getGroupId();
                    category.setId(id);
                    category.setName(tag.getName());
                    category.setIdString(String.valueOf(id));
                    String tagName = tag.getName();
                    if (argumentTabTwoId == 2) {
                        ActionDataManager.setString(context, 68131210, tagName);
                        ActionDataManager.putInt(context, 82331473);
                    }else{
                        ActionDataManager.setString(context, 68131211, tagName);
                        ActionDataManager.putInt(context, 82331474);
                    }

                    AppCategoryListActivity.start(context, category, 1003, tabTwoId, 1);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailed(int taskId, int errorMessageResId) {
        // Keeps the grid if some categories are already shown, and otherwise hides the whole
        // category layout. Clearing the failed task's flag lets the next loadData retry it; as on
        // success, task id 1003 means the tag task.
        if (appCategories.size() > 0) {
            setEmptyState(true);
        } else {
            categoryLayout.setVisibility(View.GONE);
            setEmptyState(false);
        }
        if (taskId == 1003) {
            tagsLoaded = false;
        } else {
            categoriesLoaded = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Skips padding or incomplete cells: a null entry, a null name or a negative id opens
        // nothing and logs nothing.
        AppCategoryOv category = appCategories.get(position);
        if (category != null && category.getName() != null && category.getId() >= 0) {
            logCategoryClick(category);
            PageInfo pageInfo = new PageInfo();
            if (argumentTabTwoId == 2) {
                pageInfo.setName("category-cate-apps");
                if (categoryTask != null) {
                    pageInfo.setTitle(categoryTask.getUrl());
                } else {
                    pageInfo.setTitle("local://category/category/apps");
                }
                ActionDataManager.putInt(context, 82331473);
            } else {
                pageInfo.setName("category-cate-game");
                if (categoryTask != null) {
                    pageInfo.setTitle(categoryTask.getUrl());
                } else {
                    pageInfo.setTitle("local://category/category/game");
                }
                ActionDataManager.putInt(context, 82331474);
            }
            onAppSelected(pageInfo);
            // Category 433 asks for adult confirmation until it has been accepted
            if (category.getId() == 433 && !AppConfig.getInstance(context).getCheckAdult()) {
                showAdultDialog(category);
            } else {
                AppCategoryListActivity.start(context, category, argumentTabTwoId, tabTwoId, 1);
            }
        }
    }

    @Override
    public void onSuccess(int taskId) {
        if (taskId == 1003) {
            onBackExhausted();
        } else {
            checkVisibility();
        }
    }

}
