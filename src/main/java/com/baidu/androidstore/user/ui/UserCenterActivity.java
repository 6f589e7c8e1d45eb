/*
 * Shows the user center: a header panel above a card list built from a UserUiInfoTask response.
 * onCreate registers with UserManager, refreshes point info and starts the request through
 * restartActivity, which cancels any task still running and sends a new one. The same reload runs
 * when login status changes or a Placeholder event arrives on the EventBus. Cached and fresh
 * responses both fill the cards and the panel's mall tips, and point-info results set the panel's
 * VIP flag. While the header is visible, the navigation bar fades in according to how far the
 * panel has scrolled.
 */
package com.baidu.androidstore.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.datasource.CardFactory;
import com.baidu.androidstore.cards.core.datasource.CardListAdapter;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.UserUiInfoTask;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.cards.convert.SectionConvert;
import com.baidu.androidstore.ui.cards.util.CardUtils;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskListener;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.user.model.UserPointInfo;
import com.baidu.androidstore.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class UserCenterActivity extends BaseAppActivity implements View.OnClickListener, CacheTaskCallback, UserTaskListener {
    private ListView contentList;
    private CardFactory cardAdapter;

    /**
     * The last response read from taskRequest, whether it came from cache or network.
     */
    private UserCenterPage pointInfo;
    /**
     * The one request in flight: restartActivity cancels it before replacing it, and onDestroy
     * cancels it too.
     */
    private UserUiInfoTask taskRequest;
    UserCenterPanel panel;

    public static void start(Context context) {
        IntentLauncher.startIntent(context, new Intent(context, UserCenterActivity.class));
    }

    private void initViews() {
        contentList = (ListView) findViewById(R.id.user_center_content);

        panel = (UserCenterPanel) LayoutInflater.from(this).inflate(
                R.layout.user_center_panel, null, false);

        // The panel is added as a list header, so it scrolls with the cards and is item 0 for the
        // scroll listener.
        contentList.addHeaderView(panel);

        cardAdapter = new CardFactory();
        CardListAdapter adapter = new CardListAdapter(this, contentList);
        adapter.setDataSource(cardAdapter);
        adapter.setStatusHandler(installClickHandler);
        contentList.setAdapter(adapter);

        navBarHeight = getResources().getDimensionPixelSize(R.dimen.dimen_navigation_bar_height);
        contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the header has left the top of the list, the bar is fully opaque at 255.
                if (firstVisibleItem > 0) {
                    setNavigationAlpha(255);
                } else {
                    int top = Math.abs(panel.getTop());
                    if (scrollThreshold > 0) {
                        // Alpha grows with how far the panel has scrolled off and stays at 255
                        // past the threshold; e.g. threshold 450 and top -225 give 225 * 255 / 450
                        // = 127. A threshold of zero or less leaves alpha unchanged, which also
                        // avoids dividing by zero.
                        int alpha = top > scrollThreshold ? scrollThreshold * 255 / scrollThreshold : top * 255 / scrollThreshold;
                        setNavigationAlpha(alpha);
                    }
                }
            }
        });
        // scrollThreshold is set only after layout; until then it is 0 and the fade is skipped.
        TreeObserver();
    }

    @Override
    public void onPointInfoFetched(FetchResult result) {
        // Failed results are ignored; on success the data is read as UserPointInfo for the VIP
        // flag.
        if (result.status != ResultCode.SUCCESS) {
            return;
        }

        if (panel != null) {
            UserPointInfo info = (UserPointInfo) result.data;
            panel.setVipFlag(info.isVip());
        }
    }

    @Override
    public void onInfoChanged(UserLoginStatus status) {
        // Any non-null status change reloads the page data.
        if (status != null) {
            restartActivity();
        }
    }

    @Override
    public void onTaskRewarded(FetchResult result) {

    }

    @Override
    public void remove(FetchResult result) {

    }

    @Override
    public void canShow(FetchResult result) {

    }

    @Override
    public void onTaskSkipped(FetchResult result) {

    }

    @Override
    public void onTaskCompleted(FetchResult result) {

    }

    @Override
    public void onProgress(String location, int position) {
        if (cardAdapter != null) {
            cardAdapter.onCardPosition(location, position);
        }
    }

    @Override
    public void onAppStateChanged(String packageName, AppState app) {
        if (cardAdapter != null) {
            cardAdapter.onCardApp(packageName, app);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = layoutInflater.inflate(R.layout.activity_user_center, null);
        addContentView(contentView);
        setNavigationMode(3);
        setNavigationTitle(R.string.user_center_title);
        setTransparentNavigation(true);
        setNavigationBackgroundColor(getResources().getColor(R.color.user_center_navigation_bar));
        initViews();
        UserManager.getInstance().addListener(this);
        // The listener is added before the refresh, so the point-info result is delivered here.
        UserManager.getInstance().refreshPointInfo();
        restartActivity();

        ActionDataManager.putInt(this, 82331417);
        //注册
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Teardown unregisters from the EventBus, cancels the request, releases the panel's
        // listeners and leaves UserManager, so no reload or result reaches the destroyed activity.
        super.onDestroy();
        //反注册
        EventBus.getDefault().unregister(this);
        if (taskRequest != null) {
            taskRequest.cancel();
        }

        if (panel != null) {
            panel.unregisterListeners();
        }

        UserManager.getInstance().removeListener(this);
    }

    /**
     * 刷新页面
     *
     * @param placeholder
     */
    @Subscribe
    public void onEventMainThread(Placeholder placeholder) {
        restartActivity();
    }

    @Override
    public void onFailed(int category, int httpCode) {
    }

    @Override
    public void onSuccess(int category) {
        // Fresh and cached successes both read the task's parsed info; a null result leaves the
        // screen as it is.
        pointInfo = taskRequest.getUserUiInfo();
        if (pointInfo != null) {
            fillCards(pointInfo.sections);
            updatePointsMallTips(pointInfo.mallTips);
        }
    }

    @Override
    public void onCacheSuccess(int category) {
        pointInfo = taskRequest.getUserUiInfo();
        if (pointInfo != null) {
            fillCards(pointInfo.sections);

            updatePointsMallTips(pointInfo.mallTips);
        }
    }

    @Override
    protected void restartActivity() {
        // Only one task is kept: the previous one is cancelled before the new one is built.
        if (taskRequest != null) {
            taskRequest.cancel();
        }

        taskRequest = new UserUiInfoTask(this);
        taskRequest.setListener(this);
        taskRequest.setHandler(mainHandler);

        ObtainDataUtils.addPrevPageReferer(this, taskRequest);

        HttpTaskManager.getInstance().execute(taskRequest);
    }

    /**
     * 积分/会员更新提示
     *
     * @param tips
     */
    private void updatePointsMallTips(MallTips tips) {
        if (panel != null) {
            panel.setPointsMallTips(tips);
        }
    }

    /**
     * 填充卡片列表，应用任务先取出对应的应用，取不到则跳过
     *
     * @param sections
     */
    private void fillCards(List<Object> sections) {
        // Does nothing when no sections arrived or the list view is not yet set up.
        if (sections == null || contentList == null) {
            return;
        }

        // Old cards are removed before rebuilding, so sections never pile up across reloads.
        cardAdapter.clear(false);

        final int count = sections.size();
        for (int i = 0; i < count; ++i) {
            Object section = sections.get(i);
            if (section instanceof AppSection) {
                AppSection appSection = (AppSection) section;
                // An app section is shown only if UserManager returns apps for its task. A null
                // result drops the whole section; otherwise the section's apps are replaced by the
                // returned list.
                List<AppInfoOv> result = UserManager.getInstance().getAppsForTask(
                        appSection.taskId, appSection.title, appSection.tips, appSection.apps);
                if (result == null) {
                    Logger.d("UserCenterActivity", "insertInstallAdsAppTask result is null");
                    continue;
                }

                appSection.apps = result;
            }

            CardModel model = (new SectionConvert()).createCardInfo(section);
            // Each card's links are set up with the request and this page's path.
            CardUtils.openLink(model, taskRequest, "local://userCenter");
            cardAdapter.addCard(model, false);
        }

        cardAdapter.clearCards();
    }


    int scrollThreshold;
    int navBarHeight;

    private void TreeObserver() {
        panel.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Recomputed on every layout pass as panel height minus navigation bar
                        // height; e.g. 600 - 150 = 450 pixels of scroll before the bar becomes
                        // fully opaque.
                        scrollThreshold = panel.getHeight() - navBarHeight;
                    }
                });
    }
}
