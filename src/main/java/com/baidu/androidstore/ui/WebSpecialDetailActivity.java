/*
 * Shows the detail page of a special collection: a header card with the collection's info, then
 * app cards followed by comment cards, with a bottom bar for sharing and commenting. onCreate
 * reads the intent, builds the views and calls loadData, which submits a DetailLoader. The
 * loader's callbacks (onSuccess, onDataChanged) call updateContent, which rebuilds every card from
 * the loader's lists. A praise on the header is applied locally at once and then sent to the
 * server, and it is reverted if the request fails. When the page was opened from a tracked source,
 * startResId is kept and several user actions record a stats counter derived from it.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.task.LoadListener;
import com.baidu.androidstore.task.TaskManager;
import com.baidu.androidstore.task.net.HttpRequest;
import com.baidu.androidstore.task.net.HttpResponse;
import com.baidu.androidstore.task.net.HttpResponseListener;
import com.baidu.androidstore.task.net.UrlBuilder;
import com.baidu.androidstore.loader.DetailLoader;
import com.baidu.androidstore.loader.RequestHelper;
import com.baidu.androidstore.launcher.ActivityLauncher;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.ov.ActivityOv;
import com.baidu.androidstore.ov.AppInfoOv;
import com.baidu.androidstore.ov.CommentInfoOv;
import com.baidu.androidstore.share.ShareHelper;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.cards.adapter.CardAdapter;
import com.baidu.androidstore.ui.cards.model.CardList;
import com.baidu.androidstore.ui.cards.views.AppCard;
import com.baidu.androidstore.ui.cards.views.AppCardListener;
import com.baidu.androidstore.ui.cards.views.CardBinder2;
import com.baidu.androidstore.ui.cards.views.CardEventListener;
import com.baidu.androidstore.ui.cards.views.CardItem;
import com.baidu.androidstore.ui.cards.views.CommentCard;
import com.baidu.androidstore.ui.cards.views.cardview.CardViewActionListener;
import com.baidu.androidstore.ui.cards.views.cardview.WebSpecialCardView;
import com.baidu.androidstore.utils.BranchHelper;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示专题详情页
 */
public class WebSpecialDetailActivity extends BaseActivity implements LoadListener,
        AppCardListener, CardViewActionListener,
        CardEventListener {

    /**
     * Visible only after a load that returned at least one app; hidden whenever the page shows its
     * failure state.
     */
    private View bottomBar;
    private ImageButton shareButton;
    private TextView commentView;
    private ScrollLoadMoreListView listView;

    private CardList cardList;
    private CardAdapter adapter;
    private DetailLoader detailLoader;
    /**
     * Added to the list as a header so it scrolls above the cards; it is rebound both after loads
     * and when a failed praise is reverted.
     */
    WebSpecialCardView headerCardView;

    /**
     * Id from "into_list_id"; it is passed to the loader as the activity id, to the comment screen
     * as the resource id, and to app detail launches.
     */
    private String listId;
    /**
     * Non-null only when startedBy is 12 and resId is non-empty; every stats call keyed on it is
     * skipped otherwise.
     */
    private String startResId;

    /**
     * Latest praise request; starting a new one cancels the previous request.
     */
    private HttpRequest httpRequest;

    /**
     * Last non-null activity info returned by the loader; the share button does nothing until it
     * is set.
     */
    private ActivityOv activityInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarType(1);
        setBarTitle(getString(R.string.str_collections));
        View contentView = viewFactory.inflate(R.layout.activity_web_special_detail, null);
        setContentLayout(contentView);

        // Order matters: readIntent sets listId for the loader and startResId for
        // reportSourceView, and initViews creates the cardList that loadData reads.
        readIntent();
        initViews();
        loadData();
        reportSourceView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a load or praise request that may still be running when the screen goes away.
        if (detailLoader != null) {
            detailLoader.cancel();
        }
        if (httpRequest != null) {
            httpRequest.cancel();
        }
    }

    private void readIntent() {
        final Intent intentData = getIntent();
        if (null != intentData && null != intentData.getExtras()) {
            Bundle bundle = intentData.getExtras();
            //get activity id
            String listId = bundle.getString("into_list_id");
            String listName = bundle.getString("into_list_name");
            this.listId = listId;
            // startedBy and resId are inherited from the base activity; the source id is kept only
            // for start type 12.
            if (startedBy == 12 && !TextUtils.isEmpty(resId)){
                startResId = resId;
            }
            // An intent name replaces the generic collections title set in onCreate; an empty name
            // keeps that title.
            if (!TextUtils.isEmpty(listName)) {
                setBarTitle(listName);
            }
        }
    }

    private void initViews() {
        initLoading(findViewById(R.id.ll_empty));

        bottomBar = findViewById(R.id.bottom_bar);
        shareButton = (ImageButton) bottomBar.findViewById(R.id.bottom_share_button);
        shareButton.setOnClickListener(this);
        commentView = (TextView) findViewById(R.id.bottom_comment_view);
        commentView.setOnClickListener(this);

        listView = (ScrollLoadMoreListView) findViewById(R.id.web_specials_listview);

        // The header is added before the adapter is set, which older ListView versions require for
        // header views to show.
        headerCardView = (WebSpecialCardView) viewFactory.inflate(R.layout.web_special_card_view,
                null);
        headerCardView.setCardViewActionListener(this);
        listView.addHeaderView(headerCardView);

        cardList = new CardList();
        // showDetailCards refills this same CardList instance, so the adapter is created once and
        // never replaced.
        adapter = new CardAdapter(this, listView);
        adapter.setCardList(cardList);
        adapter.setEmptyView(emptyView);
        listView.setAdapter(adapter);
    }

    private void reportSourceView() {
        if (startResId != null){
            // The counter is 84071000 plus the parsed source id, e.g. a parsed id of 5 records
            // 84071005; comment, app and comment-card clicks record the same key.
            ActionDataManager.putInt(this, 84071000 + StatsId.parseId(startResId));
        }
    }

    @Override
    protected void loadData() {
        // The spinner shows only on the first load, so a reload after posting a comment keeps the
        // current cards on screen.
        if (cardList.getCount() == 0) {
            showLoading();
        }

        // Each call builds a fresh loader and cancels the old one, so only the newest request
        // reports back.
        if (detailLoader != null) {
            detailLoader.cancel();
        }
        detailLoader = new DetailLoader(this);
        detailLoader.setListener(this);
        detailLoader.setHandler(handler);
        detailLoader.setActivityId(listId);
        RequestHelper.prepare(this, detailLoader);
        TaskManager.getInstance().submit(detailLoader);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // reload after a comment has been sent
        if (requestCode == 1450) {
            // Only RESULT_OK reloads, so a cancelled comment leaves the list as it is; other
            // request codes go to the base class.
            if (resultCode == RESULT_OK) {
                loadData();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_share_button:
                // Share is ignored until a successful load has supplied activityInfo.
                if (activityInfo != null) {
                    shareActivity(activityInfo);
                }
                break;
            case R.id.bottom_comment_view:
                Intent it = new Intent(this, SentCommentActivity.class);
                // Resource type 1 with listId marks the collection as what is being commented on;
                // 1450 is the code that onActivityResult checks.
                it.putExtra("resource_type", 1);
                it.putExtra("resource_id", this.listId);
                it.putExtra("need_ranking", false);
                startActivityForResult(it, 1450);

                if (startResId != null){
                    ActionDataManager.putInt(this, 84071000 + StatsId.parseId(startResId));
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public boolean onAppClick(AppInfoOv appInfo, int position) {
        // With a source id, the launch also carries start type 12, startResId and the tap position
        // for tracking, and a counter is recorded; otherwise a plain launch is used.
        if (startResId != null){
            AppDetailActivity.launchWithSource(this, appInfo.getAppId(), appInfo.getPackageName(),
                    49, listId, 12, startResId, position);
            ActionDataManager.putInt(this, 84071000 + StatsId.parseId(startResId));
        } else {
            AppDetailActivity.launch(this, appInfo.getAppId(), appInfo.getPackageName(),
                    49, listId, position);
        }
        return true;
    }

    @Override
    public void onSuccess(int taskId) {
        updateContent();
    }

    @Override
    public void onDataChanged(int taskId) {
        updateContent();
    }

    @Override
    public void onFailed(int taskId, int errCode) {
        // Only an empty page shows the failure state; a failed refresh keeps the existing cards
        // and bottom bar.
        if (cardList.getCount() <= 0) {
            bottomBar.setVisibility(View.GONE);
            showLoadResult(false);
        }
    }

    private void updateContent() {
        // The header updates whenever the loader has activity info, regardless of whether the app
        // list is empty; the source id is stamped on it before it is stored.
        ActivityOv activityIven = detailLoader.getActivityInfo();
        if (activityIven != null) {
            if (startResId != null){
                activityIven.setResId(startResId);
            }
            activityInfo = activityIven;
            bindHeader(activityInfo);
        }

        List<AppInfoOv> appList = detailLoader.getAppList();
        List<CommentInfoOv> commentList = detailLoader.getCommentList();
        // A non-empty app list is what counts as success: comments alone, or no apps at all, hide
        // the bottom bar and show the failure state.
        if (null != appList && appList.size() > 0) {
            showDetailCards(appList, commentList);
            bottomBar.setVisibility(View.VISIBLE);
            showLoadResult(true);
        } else {
            bottomBar.setVisibility(View.GONE);
            showLoadResult(false);
        }
    }

    private void showDetailCards(List<AppInfoOv> appList,
                                 List<CommentInfoOv> commentList) {
        // Cards are rebuilt from scratch on every update, so repeated onDataChanged calls do not
        // duplicate them; the list is notified once after all cards are added.
        cardList.clear(false);
        // APP list
        if (appList != null) {
            int size = appList.size();
            for (int i = 0; i < size; i++) {
                AppCard appCard = new AppCard();
                appCard.setAppInfo(appList.get(i));
                appCard.setAppCardListener((AppCardListener) this);
                CardBinder2.bind(appCard, detailLoader,
                        "local://webSpecialDetail");
                cardList.add(appCard, false, false);
            }
        }

        // Comments list
        if (commentList != null) {
            int size = commentList.size();
            // The first comment card gets the reviews section title and the last is flagged
            // isLast; with one comment both land on the same card, and with none lastIndex is -1
            // and the loop does not run.
            int lastIndex = size - 1;
            for (int i = 0; i < size; i++) {
                CommentCard commentCard = new CommentCard();
                commentCard.setListener(this);
                commentCard.comment = commentList.get(i);
                if (i == 0) {
                    commentCard.headerTitle = getResources().getString(
                            R.string.str_detail_reviews);
                }
                if (i == lastIndex) {
                    commentCard.isLast = true;
                }
                CardBinder2.bind(commentCard, detailLoader,
                        "local://webSpecialDetail");
                cardList.add(commentCard, false, false);
            }
        }

        cardList.notifyDataChanged();
    }

    private void bindHeader(ActivityOv activityInfo) {
        if (headerCardView != null) {
            headerCardView.setData(activityInfo);
        }
    }

    private void shareActivity(ActivityOv activityInfo) {
        // A new ShareHelper is built on each share from a copy of the activity's share info.
        ShareInfoValues info = activityInfo.getShareInfo();
        ShareHelper shareHelper = new ShareHelper(
                this);
        shareHelper.setShareInfo(new ShareInfoValues(info));
        shareHelper.show();

        // Two counters can be recorded, e.g. a parsed list id of 7 records 84111007, plus an
        // 84091000-based counter from resId when start type is 12.
        if (startedBy == 12) {
            ActionDataManager.putInt(this, 84091000 + StatsId.parseId(resId));
        }
        ActionDataManager.putInt(this, 84111000 + StatsId.parseId(listId));
    }

    @Override
    public void onCardAction(int action, View view, Object data) {
        // Action 30000 is a praise: the count is raised and the header rebound before the server
        // replies. Action 30001 shares; other actions are ignored.
        if (action == 30000) {
            if (data instanceof ActivityOv) {
                ActivityOv item = (ActivityOv) data;
                item.addPraise();
                // The view reporting the praise is the header card, so it is rebound directly.
                WebSpecialCardView currentView = (WebSpecialCardView) view;
                currentView.setData(item);
                sendFocusRequest(item);
            }
        } else if (action == 30001) {
            if (data instanceof ActivityOv) {
                ActivityOv item = (ActivityOv) data;
                shareActivity(item);
            }
        }
    }

    public void sendFocusRequest(final ActivityOv activityOv) {
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        httpRequest = new HttpRequest();
        Map<String, String> headers = new HashMap<String, String>();
        // The branch and activity id are handed to UrlBuilder together with the endpoint path to
        // build the request URL.
        headers.put("_branch", BranchHelper.getBranch(this));
        headers.put("activity_id", activityOv.getId());
        String url = UrlBuilder.build(AppConfig.androidAppUrl,
                "/Special/AddWebSpecialFocusOrView", headers);
        httpRequest.send(this, url, null, new HttpResponseListener() {
            @Override
            public void onResult(final HttpResponse httpResponse,
                                 final boolean isSuccessful, String message) {
                // Posted to the main handler so the toast and view updates run on the main thread,
                // whatever thread delivers the result.
                UiUtils2.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the raised count already shown is kept, and only a
                        // confirmation toast appears.
                        if (isSuccessful) {
                            UiUtils2.showToast(httpResponse.getContext(),
                                    R.string.txt_submit, Toast.LENGTH_SHORT);
                        } else {
                            // revert the praise shown before the request
                            activityOv.cancelPraise();
                            headerCardView.setData(activityOv);
                            Toast.makeText(httpResponse.getContext(),
                                    R.string.praise_failed, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setCardStatus(String targetId, int installStatus) {
        if (cardList != null) {
            // Install and download state changes are forwarded to the cards matching the given id
            // or package.
            cardList.setInstallStatus(targetId, installStatus);
        }
    }

    @Override
    public void updateAppStatus(String packageName, AppState downloadState) {
        if (cardList != null) {
            cardList.setDownloadState(packageName, downloadState);
        }
    }

    /**
     * Builds the extras that readIntent reads; "start_by_who" and "start_by_res_id" are not read
     * in this class, which uses the inherited startedBy and resId instead.
     */
    public static void launch(Context context, String listActivityId, String listActivityName,
                              int launcherFrom, String resId) {
        Bundle b = new Bundle();
        b.putString("into_list_id", listActivityId);
        b.putString("into_list_name", listActivityName);
        b.putInt("start_by_who", launcherFrom);
        b.putString("start_by_res_id", resId);
        ActivityLauncher.start(context, WebSpecialDetailActivity.class, b);
    }

    @Override
    public boolean onCardClick(View view, CardItem cardItem, int position) {
        // Only clicks on comment cards are counted, with the same key used for other
        // source-tracked actions.
        if (cardItem instanceof CommentCard && startResId != null) {
            ActionDataManager.putInt(this, 84071000 + StatsId.parseId(startResId));
        }
        return false;
    }

    @Override
    public boolean onAppExposed(AppInfoOv appInfo, int position){
        // Exposure is counted under the 84051000 offset only for apps whose type flag
        // AppEligibility accepts, and only when a source id is known.
        if (AppEligibility.isValid(appInfo.getTypeFlag()) && startResId != null){
            ActionDataManager.putInt(this, 84051000 + StatsId.parseId(startResId));
        }

        return false;
    }

}
