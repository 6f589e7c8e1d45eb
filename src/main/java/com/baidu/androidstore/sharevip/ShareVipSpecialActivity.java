/*
 * Shows a VIP sharing page: a header with a cover image and a VIP or non-VIP panel sits above a
 * paged list of app cards that are loaded in batches. onCreate runs initData, initViews and reload
 * in that order, so the paginator and cover height exist before the views are built, and the card
 * list and header exist before the first load. Each load creates a ShareLoader over the shared
 * paginator. onSuccess then appends that batch's apps to the card list, keeps its share info for
 * the share dialog and sets the list's load state. User events refresh the VIP panel, and
 * scrolling fades the title bar in across the cover's height.
 */
package com.baidu.androidstore.sharevip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.task.LoadListener;
import com.baidu.androidstore.task.TaskManager;
import com.baidu.androidstore.utils.AppUtils;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ov.Paginator;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.share.ShareListener;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.base.BaseActivity;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.event.UserEvent;
import com.baidu.androidstore.user.event.UserResult;
import com.baidu.androidstore.user.model.UserModel;
import com.baidu.androidstore.user.UserListener;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.cards.core.adapter.CardAdapter;
import com.baidu.androidstore.cards.core.adapter.CardList;
import com.baidu.androidstore.sharevip.model.ShareData;
import com.baidu.androidstore.sharevip.loader.ShareLoader;
import com.baidu.androidstore.ui.cards.CardItem;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class ShareVipSpecialActivity extends BaseActivity implements AbsListView.OnScrollListener, LoadListener,
        ShareListener, UserListener, OnRefreshListener {

    /**
     * Latest batch returned by the loader, replaced on every successful load, so bindShareData
     * only ever sees the newest page.
     */
    private ShareData shareData;
    private View headerView;
    private ScrollLoadMoreListView appsListView;
    private View vipInfoView;
    private View nonVipInfoView;
    /**
     * Shared by every ShareLoader created in requestShareInfo, so the page position carries across
     * loads; its hasMore decides whether another request is made.
     */
    private Paginator paginator;
    private ShareLoader shareLoader;
    /**
     * Holds the share info from the last batch that carried any; a batch without share info leaves
     * the previous value in place.
     */
    private ShareInfoValues shareInfo;
    private ShareDialog shareDialog;

    private CardAdapter appsAdapter;
    private CardList cardList;

    private RecyclingImageView coverImage;
    /**
     * Scroll distance in pixels over which the title bar fades from transparent to opaque; a value
     * of zero turns the fade off.
     */
    private int coverHeight;

    private void initData() {
        coverHeight = (int) getResources().getDimension(R.dimen.share_vip_cover_height);

        paginator = new Paginator();
        paginator.setPageSize(10);

        // Registered here and removed again in onDestroy, so the VIP panel follows user events for
        // the whole life of the page.
        UserManager.getInstance().addListener(this);
        UserManager.getInstance().refresh();
    }

    private void initViews() {
        setTitleStyle(3);
        setBackButtonVisible(true);
        setBarBackgroundColor(getResources().getColor(R.color.color_transparent_50));
        titleBar.setBackButtonImage(R.drawable.store_detail_head_bar_back_bg);
        int backBtnSize = getResources().getDimensionPixelOffset(R.dimen.share_vip_back_btn);
        View imageView = titleBar.findViewById(R.id.bar_btn_back_image);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(backBtnSize, backBtnSize));
        View backBtn = titleBar.findViewById(R.id.bar_back_btn_layout);
        int padding = getResources().getDimensionPixelOffset(R.dimen.share_vip_special_back_padding);
        backBtn.setPadding(padding, padding, 0, 0);

        // The header is inflated without a parent and only later added as a list header, so
        // updateVipInfo can find its stubs before the list exists.
        headerView = inflater.inflate(R.layout.share_vip_special_header, null);
        View contentView = inflater.inflate(R.layout.activity_share_vip_special, null);
        addContentView(contentView);

        coverImage = (RecyclingImageView) headerView.findViewById(R.id.cover_img);
        // Must come after the header is inflated, because it looks up the VIP stubs inside
        // headerView.
        updateVipInfo();

        appsListView = (ScrollLoadMoreListView) contentView.findViewById(R.id.apps_list_view);
        cardList = new CardList();
        appsAdapter = new CardAdapter(this, null, appsListView);
        appsAdapter.setCardList(cardList);
        appsAdapter.setListener(cardListener);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        appsListView.addHeaderView(headerView);
        appsListView.setAdapter(appsAdapter);
        appsListView.setScrollAndLoadListeners(this, this, false);

        View emptyView = findViewById(R.id.ll_empty);
        initLoading(emptyView);
    }

    /**
     * Shows the VIP panel with the remaining days when getVipDays is above zero, and otherwise
     * shows the non-VIP panel, hiding whichever other panel was already inflated. Each ViewStub is
     * inflated at most once and then cached, since a stub can only be inflated once; later calls
     * just toggle visibility. The buttons on both panels route to onClick.
     */
    private void updateVipInfo() {
        int day = UserManager.getInstance().getVipDays();
        if (day > 0) {
            if (vipInfoView == null) {
                ViewStub vipInfoStub = (ViewStub) headerView.findViewById(R.id.vip_info);
                vipInfoView = vipInfoStub.inflate();
                vipInfoView.findViewById(R.id.extend_txt).setOnClickListener(this);
            }
            vipInfoView.setVisibility(View.VISIBLE);
            TextView day_text = (TextView) vipInfoView.findViewById(R.id.vip_time);
            // One day uses the singular string and two or more use the plural, e.g. 1 gives
            // vip_day_left and 5 gives vip_days_left.
            String daystr = getString(day > 1 ? R.string.vip_days_left : R.string.vip_day_left, day);
            day_text.setText(daystr);
            if (nonVipInfoView != null) {
                nonVipInfoView.setVisibility(View.GONE);
            }
        } else {
            if (nonVipInfoView == null) {
                ViewStub nonVipExtraStub = (ViewStub) headerView.findViewById(R.id.non_vip_info);
                nonVipInfoView = nonVipExtraStub.inflate();
                nonVipInfoView.findViewById(R.id.non_vip_share_btn).setOnClickListener(this);
            }
            nonVipInfoView.setVisibility(View.VISIBLE);
            if (vipInfoView != null) {
                vipInfoView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds a new loader on every call rather than reusing one; onSuccess reads from whichever
     * loader was created last, and the shared paginator decides which page it fetches.
     */
    private void requestShareInfo() {
        shareLoader = new ShareLoader(this, paginator);
        shareLoader.setListener(this);
        shareLoader.setHandler(handler);
        TaskManager.getInstance().add(shareLoader);
    }

    /**
     * Appends the batch's apps to the existing cards rather than replacing them, so successive
     * pages build up one list; each card is added without committing, and the list is committed
     * once at the end. The cover is loaded only when the batch has a non-empty image URL, so a
     * later page without one keeps the current cover.
     */
    private void bindShareData() {
        if (!TextUtils.isEmpty(shareData.imageUrl)) {
            DisplayOptions options = DisplayOptions.builder()
                    .context(this)
                    .waitForSize()
                    .cacheOnDisk(false);
            coverImage.a(shareData.imageUrl, options);
        }

        if (shareData.apps != null) {
            for (AppInfoOv ov : shareData.apps) {
                // Each app is wrapped in an anonymous card whose view type is fixed at 3.
                CardItem item = new CardItem() {
                    @Override
                    public int getItemViewType() {
                        return 3;
                    }
                };

                AppUtils.setAppInfo(this, ov);
                item.setData(ov);
                cardList.add(item, false);
            }
            cardList.commit();
        }
    }

    /**
     * Estimates how far the list has scrolled. While the header is the first visible row, the
     * result is minus its top, e.g. a top of -120 gives 120. Once any later row is first, the list
     * height is added, so the result passes coverHeight and the title becomes fully opaque.
     * Returns 0 when the list has no children.
     */
    private int getScrollOffset() {
        int firstVisibleItem = appsListView.getFirstVisiblePosition();
        View firstChildView = appsListView.getChildAt(0);
        if (firstChildView != null) {
            int top = firstChildView.getTop();

            return firstVisibleItem * firstChildView.getHeight() - top + (firstVisibleItem >= 1 ? appsListView
                    .getHeight() : 0);
        }
        return 0;
    }

    /**
     * The dialog is built on the first click, using the shareInfo held at that moment, and is
     * reused on later clicks.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, shareInfo, null);
        }
        shareDialog.show();
    }

    @Override
    public void onBackExhausted() {
        // When the paginator reports no more pages, the list is set to load state 2 instead of
        // sending a request; a null paginator falls through to a request.
        if (paginator != null && !paginator.hasMore()) {
            appsListView.setLoadState(2);
        } else {
            requestShareInfo();
        }
    }

    @Override
    public void onUserEvent(UserEvent event) {
        if (event.result == UserResult.SUCCESS) {
            updateVipInfo();
        }
    }

    @Override
    public void onUserModel(UserModel userModel) {

    }

    @Override
    public void onAppStatusChanged(String packageName, int status) {
        // cardList is null until initViews runs, so app updates that arrive earlier are dropped.
        if (cardList != null) {
            cardList.updateStatus(packageName, status);
        }
    }

    @Override
    public void onAppStateChanged(String packageName, AppState appState) {
        if (cardList != null) {
            cardList.updateState(packageName, appState);
        }
    }

    @Override
    public void onShareResult(boolean success, int channel, String errorMsg) {
    }

    @Override
    public void onUserBind(UserEvent event) {

    }

    @Override
    public void onUserUnbind(UserEvent event) {

    }

    @Override
    public void onUserSync(UserEvent event) {

    }

    @Override
    public void onUserError(UserEvent event) {

    }

    @Override
    protected void reload() {
        // resetData runs first so the new request starts from the reset state.
        resetData();
        requestShareInfo();
    }

    @Override
    public void onUserCancel(UserEvent event) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.non_vip_share_btn:
            // Both panel buttons record the same statistics event and open the same share dialog.
            case R.id.extend_txt:
                // statistics event: share button clicked
                ActionDataManager.putInt(this, 82331617);
                showShareDialog();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        // Starts the first load only after initViews has created the card list and cover image
        // that onSuccess uses.
        reload();

        // statistics event: page visit
        if(savedInstanceState == null)
            ActionDataManager.putInt(this, 82331616);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().removeListener(this);
    }

    @Override
    public void onFailed(int taskId, int errorType) {
        // A failed load only reports completion as unsuccessful; the card list and load state stay
        // as they were.
        setLoadComplete(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Alpha grows linearly with the offset, e.g. an offset of 120 over a 300 px cover gives
        // 120/300*255 = 102, and stays at 255 from the cover height onward.
        if (coverHeight > 0) {
            int offset = getScrollOffset();
            if (offset < coverHeight) {
                int alpha = (int) ((float) offset / coverHeight * 255);
                setTitleAlpha(alpha);
            } else {
                setTitleAlpha(255);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onSuccess(int taskId) {
        // Takes the data from the most recent loader. setLoadComplete runs even when that data is
        // null, in which case binding is skipped and the load state is left unchanged.
        shareData = shareLoader.getShareData();
        setLoadComplete(true);

        if (shareData != null) {
            bindShareData();

            if (shareData.shareInfo != null) {
                shareInfo = shareData.shareInfo;
            }

            // State 2 is set when the paginator has no more pages or this batch came back empty,
            // and state 0 otherwise, so the list can ask for more.
            if (!paginator.hasMore() || shareData.apps == null || shareData.apps.size() == 0) {
                appsListView.setLoadState(2);
            } else {
                appsListView.setLoadState(0);
            }
        }
    }
}
