/*
 * Shows the store detail page for one app. It reads an app id or package from the launching
 * intent, fetches the full detail with an AppDetailTask, then binds the header, screenshots,
 * brief, comments, community links, SDK requirement and a paged list of related-app cards. Setup
 * runs in this order: onCreate, handleIntent, initViews, setupMockPage and setupPopup, then
 * restartActivity. The network reply arrives in onSuccess, which replaces the shared appInfo and
 * calls bindData. More related apps load through onBackExhausted, loadComments, a RelatedAppTask
 * and loadRelated, with relatedPage carrying the paging between requests. Download state and
 * progress callbacks are matched against appPackage to redraw both install buttons, and scrolling
 * fades the navigation bar and swaps which install bar is visible.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ads.fb.util.AdClickHandler;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppInstallChecker;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.appsearch.SearchResultFragment;
import com.baidu.androidstore.appsearch.model.SearchTextUtils;
import com.baidu.androidstore.settings.CacheConfigState;
import com.baidu.androidstore.settings.CacheConstants;
import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardFactory;
import com.baidu.androidstore.cards.core.datasource.CardListAdapter;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.model.ItemActionListener;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.clean.ui.CleanCompleteAdsStat;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.ui.CommunityFeedDetailActivity;
import com.baidu.androidstore.content.store.StoreReportHelper;
import com.baidu.androidstore.content.store.ui.widget.ShareGuideDialog;
import com.baidu.androidstore.content.store.ui.widget.UserStoreEntryHolder;
import com.baidu.androidstore.entrance.StrategyEntranceView;
import com.baidu.androidstore.feedback.ui.FeedbackMainActivity;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.AppCategoryOv;
import com.baidu.androidstore.model.AppInfoDetailOv;
import com.baidu.androidstore.model.AppInfoDetailRefOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.CommentInfoOv;
import com.baidu.androidstore.model.ImageOv;
import com.baidu.androidstore.model.NewCommentInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.prefs.GuidePrefs;
import com.baidu.androidstore.push.NotifyActionReporter;
import com.baidu.androidstore.request.AppDetailTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.RelatedAppTask;
import com.baidu.androidstore.share.ShareCallback;
import com.baidu.androidstore.share.ShareController;
import com.baidu.androidstore.share.ShareInfoBuilder;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.appstatus.AppStatusHandler;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.cards.AppCardData;
import com.baidu.androidstore.ui.cards.CollectionCardData;
import com.baidu.androidstore.ui.cards.util.CardUtils;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.user.UserTaskHandler;
import com.baidu.androidstore.utils.AndroidVersions;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.DominantColorHelper;
import com.baidu.androidstore.utils.DominantColorListener;
import com.baidu.androidstore.utils.DrawableUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.date.DateFormatUtils;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.utils.locale.StringFormatter;
import com.baidu.androidstore.widget.ComputeLinearLayout;
import com.baidu.androidstore.widget.CustomFrameLayout;
import com.baidu.androidstore.widget.ExpandableTextView;
import com.baidu.androidstore.widget.MarqueeTextView;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;
import com.baidu.androidstore.widget.StripProgressBar;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is itself the click, list scroll, HTTP task, share and load-more listener. For that
 * reason onClick dispatches on view ids and onSuccess/onFailed dispatch on task ids, rather than
 * each source having its own listener object.
 */
public class AppDetailActivity extends BaseAppActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, TaskCallback, ShareCallback, OnRefreshListener {

    private static final String TAG = "AppDetailActivity";

    /**
     * These bundle keys are written by start() and read back by handleIntent, so renaming a key on
     * one side only breaks the hand-off. EXTRA_INSTALL_OPEN_NOW is read in handleIntent, but none
     * of the start overloads here writes it.
     */
    private static final String EXTRA_APP_ID = "app_id";
    private static final String EXTRA_APP_PACKAGE = "app_package";
    public static final String EXTRA_LIST_POS = "list_pos";
    public static final String EXTRA_SEARCH_QID = "search_qid";
    public static final String EXTRA_DOWNLOADNOW = "download_now";
    public static final String EXTRA_INSTALL_OPEN_NOW = "install_open_now";
    public static final String EXTRA_SUPER_SESSION_ID = "super_session_id";

    /**
     * These distinct ids let the single onSuccess/onFailed pair tell the detail request from a
     * related-apps page request.
     */
    private static final int TASK_ID_DETAIL = 1000;
    private static final int TASK_ID_RELATED = 1001;

    private FrameLayout rootLayout;

    private View headerView;

    /**
     * This is the header background. It gets the server skin picture when one exists; otherwise it
     * gets a solid dominant colour taken from the app icon by blurBackground.
     */
    RecyclingImageView skinImage;

    private RecyclingImageView bigBgImage, smallBgImage;

    private RecyclingImageView logoImage;

    private MarqueeTextView nameText;

    private TextView downloadSizeText;

    private TextView versionPublisherText;

    private TextView cateNameText;

    private View wifiLayout;

    private TextView supportSdkText;

    private TextView unsupportSdkText;

    private FrameLayout headerInstallBtnLayout;

    private FrameLayout bottomInstallBtnLayout;

    private StripProgressBar headerProgressBar;

    private StripProgressBar bottomProgressBar;

    Button headerInstallBtn;

    Button bottomInstallBtn;

    /**
     * The popup is created in setupPopup, shown for a few seconds by showPopupDelayed and
     * dismissed and nulled in onDestroy.
     */
    PopupWindow popupWindow;

    private ComputeLinearLayout contentLayout;

    private HorizontalScrollView screenshotScroll;

    private LinearLayout galleryLayout;

    private ExpandableTextView briefText;

    private TextView briefAllText;

    private TextView manBriefText;

    private TextView scoreText;

    private TableRow levelRow;

    private LinearLayout commentLayout;

    private TextView goodCommentCountText, badCommentCountText;

    private LinearLayout communityLayout;

    private LinearLayout appInfoLayout;

    private StrategyEntranceView entranceHelper;

    private View relatedTitleView;

    private ScrollLoadMoreListView relatedList;

    private UserStoreEntryHolder headerWidget;

    /**
     * Holds one view per screenshot, in the same order as appInfo.getImages(). loadScreenshots
     * indexes into it, so its length must match the image list used by the last fillScreenshots
     * call.
     */
    private RecyclingImageView[] screenshotViews;

    /**
     * Starts as a stub holding only the doc id and package taken from the intent. onSuccess
     * replaces it with the fetched detail, and onDestroy nulls it.
     */
    AppInfoDetailOv appInfo;

    private HttpTaskManager downloader;

    private RelatedAppTask relatedTask;

    private AppDetailTask detailTask;

    /**
     * Set when handleIntent has already reported the package as viewed, so that bindData does not
     * report it a second time.
     */
    private boolean appStatsSent = false;

    /**
     * Despite the name, this holds the largest visible item count seen in onScroll, not a pixel
     * offset. onDestroy reports it together with the package name.
     */
    private int maxScrollY = 0;

    /**
     * -1 means no position was given. When extras exist but carry no position, handleIntent stores
     * 0, and onAppInfoHide prints "n" only for -1.
     */
    private int listPos = -1;

    private boolean downloadNow = false;

    private boolean installOpenNow = false;

    /**
     * Becomes true once a server skin picture has been requested. From then on, the icon's
     * dominant colour is not painted over that picture.
     */
    boolean imageLoaded = false;

    boolean popupShown = false;

    /**
     * Records which install bar is currently up, so that onScroll only swaps the bars when the
     * scroll offset crosses the threshold band.
     */
    private boolean headerInstallVisible = true;

    /**
     * Stays -1 until initViews sets it to the sum of two skin heights in pixels. onScroll does
     * nothing while it is negative.
     */
    private int scrollThreshold = -1;

    /**
     * Tracks whether an ad banner card has been inserted. bindData resets it for each new card
     * list, and onInstallClick checks it before trying to insert one.
     */
    private boolean adShown = false;

    private boolean screenshotStatsSent = false;

    private CardFactory cardList;

    private PagingConfig relatedPage;

    private CardListAdapter relatedAdapter;

    private String appPackage;

    private String searchQid;

    private ShareController shareDialog;

    /**
     * Lets showQrcodeTip act at most once per activity instance; the flag is cleared on its first
     * qualifying call.
     */
    private boolean qrcodeTipPending = true;

    private String superSessionId;

    /**
     * The list header may be added only once. bindData runs on every successful detail load,
     * including loads after onNewIntent, so it checks this flag first.
     */
    private boolean headerAdded = false;

    private int installBtnWidth;

    private int installBtnWidthBottom;

    /**
     * Kept so that onDestroy can cancel the colour calculation started by blurBackground.
     */
    private DominantColorHelper blurTask;

    /**
     * Set only when the detail request succeeds. Until then share() does nothing.
     */
    private boolean hasInfo;

    /**
     * Derived from one specific start_by_who value. It changes the share content, enables the exit
     * dialog and makes the activity finish after any share result.
     */
    private boolean passiveStart;

    /**
     * Set by the app-info callbacks during a passive start. It is one of the four conditions in
     * shouldShowExitDialog.
     */
    private boolean adClicked;

    /**
     * Set once the share dialog has actually been shown; it then suppresses the exit dialog.
     */
    private boolean shared;

    ShareGuideDialog exitDialog;

    /**
     * This static field is set just before opening the comment editor. It is cleared if that
     * launch throws and again in onDestroy.
     */
    static AppDetailActivity instance;

    /**
     * Both methods only record statistics and return false. canHandle logs the doc id for every
     * non-null card, while handle logs it only when AppStatusHandler reports that the card's state
     * can be operated on.
     */
    private ItemActionListener adItemListener = new ItemActionListener() {
        @Override
        public boolean handle(AppInfoOv cardModel, int cardId) {
            if (cardModel != null && AppStatusHandler.canOperate(cardModel.getState())) {
                ActionDataManager.setString(AppDetailActivity.this, 68131288,
                        cardModel.getDocId());
            }
            return false;
        }

        @Override
        public boolean canHandle(AppInfoOv cardModel, int cardId) {
            if (cardModel != null) {
                ActionDataManager.setString(AppDetailActivity.this, 68131287,
                        cardModel.getDocId());
            }
            return false;
        }
    };

    /**
     * Cancel finishes the activity and confirm opens sharing. In either case the dialog is
     * dismissed afterwards if it is still showing.
     */
    private View.OnClickListener exitDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    finish();
                    break;
                case R.id.btn_confirm:
                    share();
                    break;
                default:
                    break;
            }
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
        }
    };

    /**
     * The shorter start overloads fill in defaults and chain to the eleven-argument version: -1
     * and null for the super source, false for downloadNow, and null for the session and query
     * ids.
     */
    public static void start(Context context, String appId, String appPackage,
                             int startByWho, String startByResId, int listPos) {
        start(context, appId, appPackage, startByWho, startByResId, -1, null,
                listPos);
    }

    public static void start(Context context, String appId, String appPackage,
                             int startByWho, String startByResId, int superStartByWho,
                             String superStartByResId, int listPos) {

        start(context, appId, appPackage, startByWho, startByResId, superStartByWho,
                superStartByResId, listPos, false);
    }

    public static void start(Context context, String appId, String appPackage,
                             int startByWho, String startByResId, int superStartByWho,
                             String superStartByResId, int listPos, boolean downloadNow) {
        start(context, appId, appPackage, startByWho, startByResId, superStartByWho,
                superStartByResId, listPos, downloadNow, null, null);
    }

    /**
     * Only non-empty strings are put in the bundle, so handleIntent reads null for any string left
     * out. The position and super session id are stored only when listPos > 0. For example,
     * listPos 0 leaves both out, and handleIntent then reads a position of 0 and a null session
     * id. downloadNow and both start-by-who ints are always written.
     */
    public static void start(Context context, String appId, String appPackage,
                             int startByWho, String startByResId, int superStartByWho, String superStartByResId, int listPos, boolean downloadNow, String superSessionId, String searchQid) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(appId)) {
            bundle.putString(EXTRA_APP_ID, appId);
        }

        if (!TextUtils.isEmpty(appPackage)) {
            bundle.putString(EXTRA_APP_PACKAGE, appPackage);
        }

        if (!TextUtils.isEmpty(startByResId)) {
            bundle.putString("start_by_res_id", startByResId);
        }

        if (!TextUtils.isEmpty(superStartByResId)) {
            bundle.putString("super_start_by_res_id", superStartByResId);
        }

        if (listPos > 0) {
            bundle.putInt(EXTRA_LIST_POS, listPos);
            bundle.putString(EXTRA_SUPER_SESSION_ID, superSessionId);
        }

        if (!TextUtils.isEmpty(searchQid)) {
            bundle.putString(EXTRA_SEARCH_QID, searchQid);
        }

        bundle.putBoolean(EXTRA_DOWNLOADNOW, downloadNow);
        bundle.putInt("start_by_who", startByWho);
        bundle.putInt("super_start_by_who", superStartByWho);

        IntentLauncher.startActivityWithBundle(context,
                AppDetailActivity.class, bundle);
    }

    /**
     * A convenience overload that keeps the super source unset (-1, null) and downloadNow false,
     * but still forwards a session id and a search query id.
     */
    public static void start(Context context, String appId, String appPackage,
                             int startByWho, String startByResId, int listPos, String superSessionId, String searchQid) {
        start(context, appId, appPackage, startByWho, startByResId, -1, null, listPos, false, superSessionId, searchQid);
    }

    /**
     * Each call builds a fresh AppInfoDetailOv, so onNewIntent starts from a clean stub rather
     * than the previous app. VIEW intents take the package from the URI's "id" query parameter and
     * set startSource to 1000, which showLoadFailed and bindData check later. All other intents
     * read ids and flags from the extras.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        appInfo = new AppInfoDetailOv();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data == null) {
                finish();
                return;
            }

            startSource = 1000;
            String appId = data.getQueryParameter("id");
            if (TextUtils.isEmpty(appId)) {
                finish();
            } else {
                appInfo.setPackageName(appId);
                ActionDataManager.putInt(this, 82331199);
            }
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                appInfo.setDocId(extras.getString(EXTRA_APP_ID));
                appInfo.setPackageName(extras.getString(EXTRA_APP_PACKAGE));
                // Defaults to 0, not -1, whenever extras are present, so in that case
                // onAppInfoHide reports position "0" rather than "n".
                listPos = extras.getInt(EXTRA_LIST_POS, 0);
                downloadNow = extras.getBoolean(EXTRA_DOWNLOADNOW, false);
                installOpenNow = extras.getBoolean(EXTRA_INSTALL_OPEN_NOW, false);
                searchQid = extras.getString(EXTRA_SEARCH_QID);
                superSessionId = extras.getString(EXTRA_SUPER_SESSION_ID);
                // Compares against one fixed start_by_who value; any other value, or a missing key
                // (read as 0), gives an active start.
                passiveStart = extras.getInt("start_by_who") == 1835008;
            }
            // Reports the view up front when the package is already known, and marks appStatsSent
            // so that bindData skips its own report.
            if (!TextUtils.isEmpty(appInfo.getPackageName())) {
                appStatsSent = true;
                ActionDataManager.setString(this, 68131072, appInfo.getPackageName());
            }
        }
    }

    /**
     * Shows the loading state and issues the detail request. The reply is delivered on mainHandler
     * to onSuccess or onFailed with TASK_ID_DETAIL. A cache TTL is applied only when the cache
     * config has already loaded; otherwise none is set here. The optional session id travels as a
     * request header.
     */
    @Override
    protected void restartActivity() {
        showLoading();
        downloader = HttpTaskManager.getInstance();
        detailTask = new AppDetailTask(this, appInfo.getPackageName(), appInfo.getDocId());
        detailTask.setHandler(mainHandler);
        detailTask.setListener(this);
        detailTask.setTaskId(TASK_ID_DETAIL);
        ObtainDataUtils.addPrevPageReferer(this, detailTask);
        if (superSessionId != null) {
            detailTask.addHeader("log-sessionid", superSessionId);
        }

        if (CacheConfigState.loaded) {
            detailTask.setCacheTtl(CacheConstants.detailCacheMillis);
        }

        downloader.execute(detailTask);
    }

    /**
     * Acts only for two sources. For startSource 1000 (a VIEW launch) it shows a toast, records a
     * stat and goes back. For 56 it just goes back. For any other source the page stays in its
     * failed-loading state. Going back goes through onBackPressed, which may show the exit dialog
     * instead.
     */
    public void showLoadFailed() {
        if (startSource == 1000) {
            Toast.makeText(this, getString(R.string.app_detail_from_other_app_no_result),
                    Toast.LENGTH_SHORT).show();
            ActionDataManager.setString(this, 68131248, appInfo.getPackageName());
            onBackPressed();
        } else if (startSource == 56) {
            onBackPressed();
        }
    }

    /**
     * Hands the icon bitmap to DominantColorHelper and paints skinImage with the resulting colour.
     * A failure leaves the current drawable in place. The helper is kept in blurTask so that
     * onDestroy can cancel it.
     */
    private void blurBackground(Bitmap bitmap) {
        blurTask = new DominantColorHelper(bitmap,
                new DominantColorListener() {

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onColorCalculated(int bitmapHash, int color) {
                        if (skinImage != null) {
                            skinImage.setImageDrawable(new ColorDrawable(color));
                        }
                    }
                });
    }

    /**
     * Loads thumbnails for indices from start up to, but not including, end, with end clamped to
     * the image count. For example, with 6 images, loadScreenshots(4, 10) loads indices 4 and 5,
     * and loadScreenshots(0, 4) with 2 images loads 0 and 1. The first call in the activity also
     * records the screenshot stat once.
     */
    final void loadScreenshots(int start, int end) {
        if (!screenshotStatsSent) {
            screenshotStatsSent = true;
            ActionDataManager.putInt(this, 82331218);
        }
        if (end >= appInfo.getImages().size()) {
            end = appInfo.getImages().size();
        }
        com.nostra13.universalimageloader.core.DisplayOptions loaderOptions = com.nostra13.universalimageloader.core.DisplayOptions.builder().context(this)
                .rotate(1);
        for (int i = start; i < end; i++) {
            ImageOv imageOv = appInfo.getImages().get(i);
            screenshotViews[i].setImageUrl(imageOv.getThumbnailUrl(),
                    loaderOptions);
        }
    }

    /**
     * Delegates the click to the inherited installClickHandler, then reads the state again. If
     * that state is one that starts a download and no banner is in the list yet, it tries to add
     * one. Exceptions from either step are logged and swallowed.
     */
    private void onInstallClick(View view) {
        try {
            installClickHandler.handleItemClick(this, view, appInfo,
                    listPos);

            // load the ad banner once a download starts and none is shown yet
            if (!adShown) {
                switch (appInfo.getState()) {
                    case UNINSTALLED:
                    case UNDOWNLOAD:
                    case DELETE:
                    case UPDATABLE:
                    case UPDATETO:
                        refreshAdBanner();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Excepetion occur" + e.getMessage());
        }
    }

    /**
     * Must run after initViews, because the header bar is looked up in appInfoLayout and the
     * bottom bar in rootLayout, which onCreate has already added.
     */
    private void setupMockPage() {
        setupHeaderBar();
        setupBottomBar();
    }

    /**
     * Both install bars use the same child ids, so each one is looked up inside its own layout.
     * The header bar's button gets the fixed width computed in initViews.
     */
    private void setupHeaderBar() {
        headerInstallBtnLayout = (FrameLayout) appInfoLayout
                .findViewById(R.id.header_install_btn);
        headerInstallBtnLayout
                .setBackgroundResource(R.drawable.item_bg);
        headerProgressBar = (StripProgressBar) headerInstallBtnLayout
                .findViewById(R.id.pb_app_detail_download);
        headerInstallBtn = (Button) headerInstallBtnLayout
                .findViewById(R.id.btn_app_detail_install);
        headerInstallBtn.setOnClickListener(this);
        headerInstallBtnLayout.findViewById(
                R.id.fl_app_detail_install).getLayoutParams().width = installBtnWidth;
    }

    /**
     * The bottom bar also carries the share button. It starts hidden, and onScroll reveals it once
     * the header has scrolled past the threshold.
     */
    private void setupBottomBar() {
        bottomInstallBtnLayout = (FrameLayout) rootLayout
                .findViewById(R.id.bottom_install_btn);
        bottomInstallBtnLayout
                .setBackgroundResource(R.drawable.detail_install_bar_bg);
        bottomProgressBar = (StripProgressBar) bottomInstallBtnLayout
                .findViewById(R.id.pb_app_detail_download);
        bottomInstallBtn = (Button) bottomInstallBtnLayout
                .findViewById(R.id.btn_app_detail_install);
        bottomInstallBtn.setOnClickListener(this);
        bottomInstallBtnLayout.findViewById(
                R.id.fl_app_detail_install).getLayoutParams().width = installBtnWidthBottom;
        bottomInstallBtnLayout.findViewById(R.id.ib_app_detail_share)
                .setOnClickListener(this);

        bottomInstallBtnLayout.setVisibility(View.GONE);
    }

    /**
     * The popup is focusable but neither touchable nor outside-touchable, so it only displays a
     * hint. showPopupDelayed shows it and a delayed runnable hides it.
     */
    private void setupPopup() {
        View popupView = layoutInflater.inflate(
                R.layout.app_detail_popup_view, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(false);
    }

    /**
     * Requests the next page of related apps. It does nothing while the card list is empty and
     * sends the current relatedPage so the server continues from it. When the detail task still
     * exists, its URL is added as the referer. The reply comes back to onSuccess with
     * TASK_ID_RELATED.
     */
    private void loadComments() {
        if (cardList == null || cardList.getCount() == 0) {
            return;
        }
        if (downloader == null) {
            downloader = HttpTaskManager.getInstance();
        }
        if (appInfo != null) {
            relatedTask = new RelatedAppTask(this,
                    appInfo.getDocId());
            relatedTask.setListener(this);
            relatedTask.setTaskId(TASK_ID_RELATED);
            relatedTask.setHandler(mainHandler);
            relatedTask.setPaging(relatedPage);
            if (detailTask != null) {
                ObtainDataUtils.addReferer(this, relatedTask,
                        detailTask.getUrl());
            }
            downloader.execute(relatedTask);
        }
    }

    /**
     * Runs after every successful detail fetch and fills the whole page from appInfo. A missing
     * package or name counts as a failed load. Most of the binding sits in one try block, so an
     * exception at any step skips the remaining steps and routes to showLoadFailed.
     */
    private void bindData() {
        PageInfo pageInfo = new PageInfo();
        pageInfo.setName("appDetail");
        if (detailTask != null) {
            pageInfo.setTitle(detailTask.getUrl());
        }
        setPageInfo(pageInfo);
        if (appInfo == null || TextUtils.isEmpty(appInfo.getPackageName())
                || TextUtils.isEmpty(appInfo.getName())) {

            // External VIEW launches keep loading enabled, because showLoadFailed gives them a
            // toast and sends them back instead.
            if (startSource != 1000) {
                setLoadingEnabled(false);
            }
            showLoadFailed();
            return;
        }

        if (!appStatsSent) {
            ActionDataManager.setString(this, 68131072, appInfo.getPackageName());
        }
        setLoadingEnabled(true);

        contentLayout.setVisibility(View.VISIBLE);
        String skinUrl = appInfo.getBackgroundPic();
        // The literal string "null" is treated as absent here, as it is for the publisher and
        // manBrief below.
        if (!TextUtils.isEmpty(skinUrl) && !"null".equals(skinUrl)) {
            com.nostra13.universalimageloader.core.DisplayOptions loaderOptions = com.nostra13.universalimageloader.core.DisplayOptions
                    .builder()
                    .defaultImage(
                            DrawableUtils
                                    .getDrawable(
                                            getResources(),
                                            R.drawable.detail_skin_normal));
            skinImage.setImageUrl(skinUrl, loaderOptions);
            // Marking this stops the icon listener below from painting a dominant colour over the
            // requested skin.
            imageLoaded = true;
        }

        try {
            // Builds a key from the package and version code. The state and progress callbacks
            // compare against this same key, so it must be set before refreshInstallButtons runs
            // below.
            appPackage = AppManagerUtils.buildPackageKey(appInfo.getPackageName(),
                    appInfo.getVersionCode());
            logoImage
                    .setImageLoadingListener(new com.nostra13.universalimageloader.core.listener.DrawableLoadingListener() {

                        @Override
                        public void onLoadingStarted(String url, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String url,
                                      View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
                        }

                        @Override
                        public void onLoadingComplete(String url, View view,
                                      com.nostra13.universalimageloader.view.RecyclingDrawable loadedImage) {
                            // Only a bitmap-backed drawable can be sampled, and sampling happens
                            // only when no server skin picture was requested.
                            if (!imageLoaded && loadedImage != null
                                    && loadedImage instanceof com.nostra13.universalimageloader.view.RecyclingBitmapDrawable) {
                                Bitmap bitmap = ((com.nostra13.universalimageloader.view.RecyclingBitmapDrawable) loadedImage)
                                        .getBitmap();
                                blurBackground(bitmap);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String url,
                                      View view) {
                        }
                    });
            logoImage.setImageUrl(
                    appInfo.getIcon());
            nameText.setText(appInfo.getName());
            // scoreText shows this integer star level with one decimal, not the raw score. For
            // example, level 4 prints "4.0".
            int star = UiUtils2.toStarLevel(appInfo.getScore());
            int starSize = getResources().getDimensionPixelSize(
                    R.dimen.dimen_star_size_detail);
            UiUtils2.fillRatingStars(this, star, levelRow,
                    starSize, R.drawable.star_recommend,
                    R.drawable.star_recommend_black);
            scoreText.setText(SizeFormatter.format(Float
                    .valueOf(star), "##0.0"));
            long appSize = appInfo.getSize();
            downloadSizeText.setText(UiUtils2.formatCountAndSize(
                    appInfo.getAllDownload(), appSize));
            String version = appInfo.getVersionName();
            StringBuilder versionAndPublisher = new StringBuilder();
            if (TextUtils.isEmpty(version)) {
                version = "1.0.1"; // fill a fake version if it's empty
            }
            // The publisher is appended after " | " only when it is present and not "null". With
            // no publisher the line reads just "Version:" plus the version.
            versionAndPublisher.append("Version:").append(version);
            String publisher = appInfo.getPublisher();
            if (!TextUtils.isEmpty(publisher)
                    && !"null".equals(publisher)) {
                versionAndPublisher.append(" | ").append(publisher);
            }
            versionPublisherText.setText(versionAndPublisher
                    .toString());
            // Swaps the version line for the "download later on Wi-Fi" notice when UiUtils2
            // reports a deferred Wi-Fi download.
            updateInstallVisibility();
            String cateName = appInfo.getCateName();
            if (TextUtils.isEmpty(cateName)) {
                cateNameText.setVisibility(View.GONE);
            } else {
                cateNameText.setText(cateName);
            }
            if (appInfo.getImages().size() > 0) {
                fillScreenshots();
            } else {
                screenshotScroll.setVisibility(View.GONE);
            }

            briefText.setOnClickListener(this);
            briefAllText.setOnClickListener(this);

            String manBrief = appInfo.getManBrief();
            if (!TextUtils.isEmpty(manBrief)
                    && !"null".equals(manBrief)
                    && !"None".equals(manBrief)) {
                manBriefText.setText(manBrief);
            } else {
                manBriefText.setVisibility(View.GONE);
            }
            String brief = appInfo.getBrief();
            if (!TextUtils.isEmpty(brief)) {
                briefText.setText(Html.fromHtml(brief));
                // A brief shorter than 170 characters of original text needs no expand control, so
                // the "all" label is hidden. Longer briefs keep it visible for toggleBrief.
                if (briefText.getOriginalText().length() < 170) {
                    briefAllText.setVisibility(View.GONE);
                }
            }

            // comment counts
            if (appInfo.getCommentDiff() != null) {
                NewCommentInfoOv commentDiff = appInfo
                        .getCommentDiff();
                // Non-positive counts print as "0". For example, a count of -1 shows "0".
                int goodComment = commentDiff.getGoodCount();
                goodCommentCountText
                        .setText(goodComment > 0 ? String
                                .valueOf(goodComment)
                                : "0");
                int badComment = commentDiff.getBadCount();
                badCommentCountText
                        .setText(badComment > 0 ? String
                                .valueOf(badComment)
                                : "0");
            }

            // Each comment with text becomes a row; comments with empty text produce no row. The
            // whole section is hidden when no comment had text.
            boolean hasComment = false;
            commentLayout.removeAllViews();
            List<CommentInfoOv> comments = appInfo
                    .getComments();
            if (comments != null && comments.size() > 0) {
                final int size = comments.size();
                CommentInfoOv comment;
                for (int i = 0; i < size; i++) {
                    comment = comments.get(i);
                    View view = layoutInflater.inflate(
                            R.layout.app_detail_comment_item_view, null);
                    String commentText = comment.getContent();
                    if (!TextUtils.isEmpty(commentText)) {
                        hasComment = true;
                        // commentText
                        ((TextView) view
                                .findViewById(R.id.tv_app_detail_comment_text))
                                .setText(commentText);
                        // icon
                        String commentIcon = comment
                                .getIconUrl();
                        if (!TextUtils.isEmpty(commentIcon)) {
                            RecyclingImageView iconView = ((RecyclingImageView) view
                                    .findViewById(R.id.iv_app_detail_comment_icon));
                            iconView.setImageUrl(commentIcon);
                        }
                        // resource & date
                        String resourceText = comment
                                .getUserName();
                        TextView resourceTextView = (TextView) view
                                .findViewById(R.id.tv_app_detail_comment_resource);
                        if (!TextUtils.isEmpty(resourceText)) {
                            StringBuilder resourceBuilder = new StringBuilder(
                                    resourceText.replace("\n", ""));
                            long commentDate = comment
                                    .getCommentTime();
                            if (commentDate > 0) {
                                // The comment time is in seconds, hence the multiplication by 1000
                                // for Date. For example, 1,500,000,000 s becomes 1,500,000,000,000
                                // ms, which is formatted as yyyy-MM-dd and appended after four
                                // spaces.
                                Date date = new Date(commentDate * 1000L);
                                String dateText = DateFormatUtils.format(
                                        date,
                                        "yyyy-MM-dd");
                                if (!TextUtils.isEmpty(dateText)) {
                                    resourceBuilder
                                            .append("    ")
                                            .append(dateText);
                                }
                            }
                            resourceTextView
                                    .setText(resourceBuilder.toString());
                        } else {
                            resourceTextView.setVisibility(View.INVISIBLE);
                        }
                        // allTextView
                        TextView allTextView = (TextView) view
                                .findViewById(R.id.tv_app_detail_comment_all);
                        // The "all" label is visible only on the row built from the final list
                        // entry. INVISIBLE on the other rows keeps every row the same height.
                        if (i == size - 1) {
                            allTextView.setVisibility(View.VISIBLE);
                        } else {
                            allTextView.setVisibility(View.INVISIBLE);
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActionDataManager
                                        .putInt(AppDetailActivity.this,
                                                82331216);
                                openComments();
                            }
                        });
                        commentLayout.addView(view);
                    }
                }
            }
            commentLayout.setVisibility(hasComment ? View.VISIBLE
                    : View.GONE);

            // community
            boolean hasFeed = false;
            // Only entries with a non-empty label and a positive count become links. The count is
            // passed on as the feed id when the feed detail screen opens.
            communityLayout.removeAllViews();
            List<AppInfoDetailRefOv> communities = appInfo
                    .getCommunityLinks();
            if (communities != null && communities.size() > 0) {
                for (int i = 0; i < communities.size(); i++) {
                    final AppInfoDetailRefOv community = communities
                            .get(i);
                    if (community != null) {
                        final String label = community.getLabel();
                        final int linkCount = community.getCount();
                        if (!TextUtils.isEmpty(label) && linkCount > 0) {
                            hasFeed = true;
                            TextView commuinityView = (TextView) layoutInflater
                                    .inflate(
                                            R.layout.app_detail_community,
                                            null);
                            commuinityView.setText(label);
                            commuinityView
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SingleFeedInfo info = new SingleFeedInfo();
                                            info.setFeedId(linkCount);
                                            ActionDataManager
                                                    .setString(AppDetailActivity.this,
                                                            68131260,
                                                            (appInfo
                                                                    .getPackageName()
                                                                    + "|" + label));
                                            CommunityFeedDetailActivity
                                                    .start(AppDetailActivity.this,
                                                            info, 1);
                                        }
                                    });
                            communityLayout.addView(commuinityView);
                        }

                    }
                }
            }
            communityLayout.setVisibility(hasFeed ? View.VISIBLE
                    : View.GONE);

            // Show SupportSDK
            int supportSDKInt = appInfo.getMinSdk();
            // A minimum SDK outside 1..23 (for example 0 or 24) hides the requirement text and
            // swaps the big background for the small one. Inside the range, the version name is
            // looked up in AndroidVersions.VERSION_NAMES using the number as a string key. When
            // the SDK is unsupported, the big background is resized instead.
            if (supportSDKInt >= 1 && supportSDKInt <= 23) {
                if (appInfo.isSdkSupported()) {
                    supportSdkText
                            .setText(getString(
                                    R.string.android_version_requires,
                                    AndroidVersions.VERSION_NAMES
                                            .get(String
                                                    .valueOf(supportSDKInt))));
                    supportSdkText.setVisibility(View.VISIBLE);
                    unsupportSdkText.setVisibility(View.GONE);
                } else {
                    supportSdkText.setVisibility(View.GONE);
                    unsupportSdkText.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp = bigBgImage
                            .getLayoutParams();
                    lp.height = (int) getResources()
                            .getDimension(
                                    R.dimen.detail_unsupport_big_skin);
                }
            } else {
                bigBgImage.setVisibility(View.GONE);
                smallBgImage.setVisibility(View.VISIBLE);
                supportSdkText.setVisibility(View.GONE);
            }

            // Both install buttons are redrawn here, now that appPackage matches the fetched app.
            refreshInstallButtons();

            // A new card list for each bind drops the cards from any previous load, for example
            // after onNewIntent. adShown is reset so that a banner can be inserted into the new
            // list.
            cardList = new CardFactory();
            relatedAdapter.setDataSource(cardList);
            adShown = false;
            List<AppInfoOv> relates = appInfo.getRelatedApps();
            int relatedSize = 0;
            if (relates != null && !relates.isEmpty()) {
                relatedSize = relates.size();
                for (int i = 0; i < relatedSize; i++) {
                    // Each related app's local install state is filled in before the cards are
                    // built, so their buttons show the right label. The first batch size becomes
                    // the paging count, and hasMore stays true so that load-more will ask for the
                    // next page.
                    ObtainDataUtils.fillAppStatus(this, relates.get(i));
                }
                relatedPage.setCount(relatedSize);
                relatedPage.setHasMore(true);
                relatedTitleView.setVisibility(View.VISIBLE);
                relatedList.setLoadMoreListener(this, true);
            } else {
                relatedTitleView.setVisibility(View.GONE);
            }
            // The header is attached before setAdapter. The flag keeps a second bind from adding
            // it twice.
            if (!headerAdded) {
                headerAdded = true;
                relatedList.addHeaderView(headerView);
            }
            relatedList.setAdapter(relatedAdapter);
            loadRelated(relates, false);
            entranceHelper.bindStrategy(appInfo.getAccessory(), appInfo.getDocId());

            headerWidget.bind(appInfo.getStoreInfo());

            // downloadNow takes precedence, so installOpenNow is only honoured when no
            // auto-download was requested.
            if (downloadNow) {
                autoInstall();
            } else if (installOpenNow) {
                handleInstalledApp(appInfo);
            }
        } catch (Exception e) {
            showLoadFailed();
            e.printStackTrace();
        }
    }

    /**
     * Tries three things in order: open the app if it is installed; otherwise install a finished
     * download; otherwise install a downloaded update whose file still exists. If none applies,
     * nothing happens. Every lookup uses the app's cache key.
     */
    private void handleInstalledApp(AppInfoOv targetApp) {
        String id = targetApp.getCacheKey();
        Context context = getApplicationContext();
        if (AppInstallManager.getInstance(context).getAppInstall(id) != null) {
            // installed
            AppManagerUtils.openInstalledApp(context, targetApp.getPackageName());
        } else {
            AppDownloadTask task = AppDownloadManager.getInstance(context)
                    .getFinishedTask(id);
            if (task != null) {
                AppManagerUtils
                        .installApkAndNotify(context, task, true);
                Log.e(TAG, "history and package already existed!");
            } else {
                AppUpdateInfo updateInfo = AppManager.getInstance(
                        context).getUpdateInfo(id);
                if (updateInfo != null && updateInfo.isDownloaded()
                        && updateInfo.isSaveFileExists()) {
                    Log.e(TAG, "update already downloaded! install.");
                    AppManagerUtils
                            .installApkAndNotify(context, updateInfo, true);
                }
            }
        }
    }

    /**
     * Downloads straight away when AppInstallChecker allows this size or the state is FINISH,
     * INSTALLED or PAUSED. Otherwise it shows the download-limit dialog and installs only when the
     * user confirms; each path records its own stat.
     */
    private void autoInstall() {
        boolean isDialogInstall = AppInstallChecker.isDownloadAllowed(this,
                appInfo.getEffectiveSize(), appInfo.hasDownloadLimit());
        AppState appstate = appInfo.getState();
        if (isDialogInstall || appstate == AppState.FINISH || appstate == AppState.INSTALLED || appstate == AppState.PAUSED) {
            installNow();
        } else {
            ActionDataManager.putInt(this, 82331528);
            UiUtils2.createDownloadLimitDialog(this,
                    AppInstallChecker.getDownloadLimit(this),
                    true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            installNow();
                            ActionDataManager.putInt(
                                    AppDetailActivity.this,
                                    82331529);
                        }
                    }).show();
        }
    }

    /**
     * Starts the download, then records an extra stat for startSource 51. That stat uses "Invalid"
     * as the doc id when appInfo is null.
     */
    final void installNow() {
        installApp(appInfo);
        if (startSource == 51) {
            String docId = appInfo == null ? "Invalid" : appInfo.getDocId();
            ActionDataManager.setString(getApplicationContext(), 68131289, docId);
        }
    }

    /**
     * Groups apps into collection cards of three and drops any remainder of one or two. For
     * example, 8 apps give split 6, so two cards are built from indices 0–2 and 3–5, and apps 6
     * and 7 are unused. toUp decides whose URL the card links carry: the relatedTask for later
     * pages, or the detailTask for the first batch.
     */
    private void loadRelated(List<AppInfoOv> apps,
                             boolean toUp) {
        if (apps == null || apps.size() == 0 || cardList == null) {
            return;
        }
        int size = apps.size();
        int split = size - size % 3;
        CardCreator creator = CardRegistry.getInstance().getPresenter(CardType.NORMAL_COLLECTION);
        for (int i = 0; i < split; i += 3) {
            List<AppInfoOv> group = new ArrayList<AppInfoOv>();
            group.add(apps.get(i));
            group.add(apps.get(i + 1));
            group.add(apps.get(i + 2));
            CollectionCardData card = (CollectionCardData) creator
                    .createCardInfo(group);
            card.titleVisible = false;
            card.appInfo = appInfo;
            card.setType(14);
            CardUtils.openLink(card,
                    toUp ? relatedTask : detailTask,
                    "local://appDetail/related");
            cardList.addCard(card, false);
        }
        relatedList.setLoadState(0);

        cardList.clearCards();
    }

    /**
     * Estimates the scroll distance in pixels. Once the header has left the top (first visible
     * position ≥ 1), the list height is counted for it. For example, position 0 with the child top
     * at -120 gives 120. Position 2 with top -30, item height 200 and list height 1000 gives 1000
     * + 30 + 400 = 1430.
     */
    private int computeScrollOffset() {
        View firstVisiblePositionView = relatedList.getChildAt(0);
        if (firstVisiblePositionView == null) {
            return 0;
        }
        int firstVisiblePosition = relatedList.getFirstVisiblePosition();
        int top = firstVisiblePositionView.getTop();
        int offset = firstVisiblePosition >= 1 ? relatedList.getHeight() : 0;
        return offset - top + firstVisiblePosition
                * firstVisiblePositionView.getHeight();
    }

    /**
     * Shows the bottom install bar and hides the one in the header. onScroll calls it once the
     * offset passes the threshold.
     */
    private void showHeaderInstall() {
        bottomInstallBtnLayout.setVisibility(View.VISIBLE);
        headerInstallBtnLayout.setVisibility(View.GONE);
        headerInstallVisible = false;
    }

    /**
     * Brings the header's install bar back and hides the bottom one when the user scrolls back
     * near the top.
     */
    private void hideHeaderInstall() {
        bottomInstallBtnLayout.setVisibility(View.GONE);
        headerInstallBtnLayout.setVisibility(View.VISIBLE);
        headerInstallVisible = true;
    }

    /**
     * Builds a banner card from the detail's ad app, if there is one, and inserts it at position
     * 0. adShown takes the insert's result, so a failed insert lets the next install click try
     * again. Only AppCardData results get the stats listener.
     */
    private void loadAdBanner() {
        AppInfoOv adInfo = appInfo.getAdWithBanner();
        if (adInfo != null) {
            CardModel cardModel = CardRegistry
                    .getInstance().getPresenter(CardType.APP_WITH_BANNER)
                    .createCardInfo(adInfo);
            if (cardModel != null && cardModel instanceof AppCardData) {
                AppCardData card = (AppCardData) cardModel;
                card.setListener(adItemListener);
                CardUtils.openLink(cardModel,
                        detailTask,
                        "local://appDetail/adBanner");
                adShown = cardList.addCardAt(card, true, 0);
                if (adShown) {
                    ActionDataManager.putInt(this, 82331455);
                }
            }
        }
    }

    /**
     * Tries to insert the banner card and then calls clearCards on the shared card list.
     */
    private void refreshAdBanner() {
        loadAdBanner();
        cardList.clearCards();
    }

    /**
     * The dialog is created once and reused, with exitDialogClickListener attached at creation.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new ShareGuideDialog(this);
            exitDialog.setClickListener(exitDialogClickListener);
        }
        exitDialog.show();
    }

    /**
     * Back either shows the share-guide dialog, when shouldShowExitDialog holds, or performs the
     * normal back.
     */
    @Override
    public void onBackPressed() {
        if (shouldShowExitDialog()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both install buttons share one id, as do the brief text and its "all" label, so each pair
     * triggers the same action. super.onClick runs after the local handling for every click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_small_screenshot:
                onScreenshotClick(v);
                break;
            case R.id.btn_app_detail_install:
                onInstallClick(v);
                break;
            case R.id.tv_app_detail_comment_input:
                openCommentEditor();
                break;
            case R.id.app_detail_report_btn:
                openFeedback();
                break;
            case R.id.tv_app_detail_content_brief:
            case R.id.tv_app_detail_brief_all:
                toggleBrief();
                break;
            case R.id.ib_app_detail_share:
                share();
                break;
            case R.id.tv_app_detail_cate_name:
                openCategory();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * The order matters. handleIntent must build appInfo before restartActivity reads its ids,
     * initViews must find appInfoLayout before setupMockPage, and rootLayout must be added before
     * the bottom bar and list are looked up. The header view is inflated separately and only
     * attached to the list in bindData. Any setup exception is printed and the activity stays
     * open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        relatedPage = new PagingConfig();
        headerView = layoutInflater.inflate(
                R.layout.app_detail_header_view, null);
        rootLayout = (CustomFrameLayout) layoutInflater.inflate(
                R.layout.activity_detail, null);
        setNavigationMode(1);
        setNavigationTitle(R.string.str_app_details);
        setTransparentNavigation(true);
        setNavigationBackgroundColor(getResources().getColor(
                R.color.color_transparent_50));
        setNavigationFlag(4, true);
        addContentView(rootLayout);
        try {
            handleIntent(getIntent());

            initViews(headerView);

            setupMockPage();
            setupPopup();

            restartActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds appInfo from the new intent and fetches again while reusing the existing views.
     * That is why bindData guards the header add and rebuilds its lists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        restartActivity();
    }

    /**
     * Cancels the pending detail task, reports maxScrollY with the package name, releases the
     * share controller, cancels the colour task, dismisses the popup and clears the static
     * instance. Each step is guarded against null, and any exception is printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (downloader != null && detailTask != null) {
                downloader.cancelTask(detailTask);
                detailTask = null;
            }
            relatedPage = null;
            screenshotViews = null;
            if (appInfo != null) {
                ActionDataManager.setString(this, 68131125,
                        (appInfo.getPackageName() + "|" + maxScrollY));
                appInfo = null;
            }
            if (shareDialog != null) {
                shareDialog.release();
            }
            if (blurTask != null) {
                blurTask.cancel(true);
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            instance = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed detail load for startSource 56 passes the package to AdClickHandler.clickGpDownload
     * before showLoadFailed runs. Sources other than 1000 disable the loading view first. A failed
     * related page sets the list's load state to 1.
     */
    @Override
    public void onFailed(int taskId, int errorCode) {
        if (taskId == TASK_ID_DETAIL) {
            if (startSource == 56) {
                AdClickHandler.clickGpDownload(this, appInfo.getPackageName());
            } else {
                if (startSource != 1000) {
                    setLoadingEnabled(false);
                }
            }
            showLoadFailed();
        } else if (taskId == TASK_ID_RELATED) {
            relatedList.setLoadState(1);
        }
    }

    /**
     * For a related page, paging ends (load state 2) when the previous page said there is no more
     * or this page is empty. Because && binds tighter than ||, the test reads (relatedPage != null
     * && !hasMore) || empty. Otherwise the task's paging is adopted and the cards are appended. A
     * detail reply replaces appInfo, marks hasInfo and binds the page.
     */
    @Override
    public void onSuccess(int taskId) {
        if (taskId == TASK_ID_RELATED && relatedTask != null) {
            List<AppInfoOv> apps = relatedTask.getRelatedApps();
            if (relatedPage != null && !relatedPage.isHasMore()
                    || apps.size() == 0) {
                relatedList.setLoadState(2);
            } else {
                relatedPage = relatedTask.getPaging();
                loadRelated(apps, true);
            }
        } else if (taskId == TASK_ID_DETAIL && detailTask != null) {
            appInfo = detailTask.getDetail();
            hasInfo = true;
            bindData();
        }
    }

    /**
     * The list's load-more trigger: it ends paging when no more pages exist, and otherwise
     * requests the next related page.
     */
    @Override
    public void onBackExhausted() {
        if (relatedPage != null && !relatedPage.isHasMore()) {
            relatedList.setLoadState(2);
        } else {
            loadComments();
        }
    }

    /**
     * Maps two start sources to fixed content-type values and returns 0 for every other source.
     */
    @Override
    public int getContentType() {
        return startSource == 36 ? 1310720 : startSource == 34 ? 1638400 : 0;
    }

    /**
     * Does nothing until initViews has set scrollThreshold. When the list is not at its end, a
     * partly shown last item is not counted. For example, total 20, first 5 and visible 6 give 20
     * - 5 ≠ 6, so 5 is counted. The navigation alpha rises linearly: threshold 400 and offset 100
     * give 100/400 × 255 = 63.75, truncated to 63.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (scrollThreshold >= 0) {
            if (totalItemCount - firstVisibleItem != visibleItemCount) {
                visibleItemCount -= 1;
            }
            if (visibleItemCount > maxScrollY) {
                maxScrollY = visibleItemCount;
            }
            int offsetInListView = computeScrollOffset();
            if (offsetInListView < scrollThreshold) {
                setNavigationAlpha((int) ((float) offsetInListView
                        / scrollThreshold * 255.0F));
            } else {
                setNavigationAlpha(255);
            }

            // A 3-pixel band on each side of the threshold keeps small jitters from flipping the
            // bars. The bottom bar appears above threshold + 3 and the header bar returns below
            // threshold - 3.
            if (headerInstallVisible
                    && offsetInListView > scrollThreshold + 3) {
                showHeaderInstall();

            } else if (!headerInstallVisible
                    && offsetInListView < scrollThreshold - 3) {
                hideHeaderInstall();
            }
        }
    }

    /**
     * The activity is the list's registered scroll listener, so state changes are passed on to the
     * list's own handler.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        relatedList.onScrollStateChanged(
                view, scrollState);
    }

    /**
     * Publishes this activity in the static instance before starting the comment editor, and
     * clears it again if the launch throws. Nothing happens without a doc id.
     */
    private void openCommentEditor() {
        ActionDataManager.putInt(this, 82331018);
        try {
            String docId = appInfo.getDocId();
            if (!TextUtils.isEmpty(docId)) {
                instance = this;
                SentCommentActivity.start(this, docId,
                        appInfo.getCommentTotal());
            }
        } catch (Exception e) {
            e.printStackTrace();
            instance = null;
        }
    }

    /**
     * Opens the full comment list for this app. It does nothing when there is no appInfo or no doc
     * id.
     */
    final void openComments() {
        if (appInfo != null) {
            String docId = appInfo.getDocId();
            if (!TextUtils.isEmpty(docId)) {
                CommentListActivity.startForApp(this, docId, appInfo.getCommentTotal());
            }
        }
    }

    /**
     * Binds the header views from rootView (the inflated header), but the loading view and related
     * list from the activity content, because those live in rootLayout. It also computes the pixel
     * sizes used later: the widths of the two install buttons and scrollThreshold. The card list
     * and adapter are created here so the list has a data source before any data arrives.
     */
    private void initViews(View rootView) {

        PageInfo pageInfo = new PageInfo();
        pageInfo.setName("appDetail");
        pageInfo.setTitle("local://appDetail");
        setPageInfo(pageInfo);

        installBtnWidth = (int) getResources().getDimension(
                R.dimen.detail_install_btn_width);
        installBtnWidthBottom = (int) getResources().getDimension(
                R.dimen.detail_install_btn_width_bottom);
        scrollThreshold = (int) getResources().getDimension(
                R.dimen.detail_skin)
                + (int) getResources().getDimension(
                R.dimen.detail_big_skin);

        logoImage = (RecyclingImageView) rootView
                .findViewById(R.id.iv_app_detail_logo);
        nameText = (MarqueeTextView) rootView
                .findViewById(R.id.tv_app_detail_name);
        downloadSizeText = (TextView) rootView
                .findViewById(R.id.tv_app_detail_download_size);
        versionPublisherText = (TextView) rootView
                .findViewById(R.id.tv_app_detail_version_publisher);
        cateNameText = (TextView) rootView
                .findViewById(R.id.tv_app_detail_cate_name);
        cateNameText.setOnClickListener(this);
        supportSdkText = (TextView) rootView
                .findViewById(R.id.tv_app_detail_support_sdk);
        unsupportSdkText = (TextView) rootView
                .findViewById(R.id.tv_app_detail_unsupport_sdk);
        wifiLayout = rootView.findViewById(R.id.ll_app_download_under_wifi_layout);
        skinImage = (RecyclingImageView) rootView
                .findViewById(R.id.iv_app_detail_skin);

        bigBgImage = (RecyclingImageView) rootView
                .findViewById(R.id.iv_app_detail_big_bg);
        smallBgImage = (RecyclingImageView) rootView
                .findViewById(R.id.iv_app_detail_small_bg);

        entranceHelper = new StrategyEntranceView(rootView,
                2);

        headerWidget = new UserStoreEntryHolder(
                rootView);

        contentLayout = (ComputeLinearLayout) rootView
                .findViewById(R.id.sv_app_detail_content);

        initLoading(findViewById(R.id.ll_empty));
        screenshotScroll = (HorizontalScrollView) rootView
                .findViewById(R.id.sv_app_detail_content_shotscreen);
        galleryLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_app_detail_content_gallery);

        briefText = (ExpandableTextView) rootView
                .findViewById(R.id.tv_app_detail_content_brief);
        briefAllText = (TextView) rootView
                .findViewById(R.id.tv_app_detail_brief_all);
        scoreText = (TextView) rootView
                .findViewById(R.id.tv_app_detail_content_score);
        levelRow = (TableRow) rootView
                .findViewById(R.id.tr_app_detail_content_level);

        commentLayout = (LinearLayout) rootView.findViewById(R.id.ll_app_detail_comment);
        manBriefText = (TextView) rootView
                .findViewById(R.id.tv_app_detail_manbrief);

        goodCommentCountText = (TextView) rootView
                .findViewById(R.id.tv_app_detail_good_comment_count);
        badCommentCountText = (TextView) rootView
                .findViewById(R.id.tv_app_detail_bad_comment_count);
        rootView.findViewById(R.id.tv_app_detail_comment_input)
                .setOnClickListener(this);

        communityLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_app_detail_community);
        appInfoLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_app_detail_appinfo);

        relatedTitleView = rootView.findViewById(R.id.app_detail_related_title);

        relatedList = (ScrollLoadMoreListView) findViewById(R.id.app_detail_related_list);
        relatedList.setOnScrollListener(this);

        cardList = new CardFactory();
        relatedAdapter = new CardListAdapter(this, relatedList);
        relatedAdapter.setDataSource(cardList);
        relatedAdapter.setStatusHandler(installClickHandler);

        Button reportBtn = (Button) rootView.findViewById(R.id.app_detail_report_btn);
        reportBtn.setOnClickListener(this);

        // This stat depends on startSource, which the inherited code has already set by the time
        // handleIntent returns.
        if (startSource == 53) {
            CleanCompleteAdsStat.statOpenDetail();
        }

        // The default skin drawable shows until bindData loads a skin picture or blurBackground
        // paints a colour.
        skinImage.setImageDrawable(DrawableUtils.getDrawable(
                getResources(), R.drawable.detail_skin_normal));

    }

    /**
     * Builds one fixed-size item per image, pads every item except the last on the right, and
     * shows the video cover where the index has a video URL. Only the first four thumbnails load
     * now; the rest wait for a swipe. Each view's tag is its index, which onScreenshotClick reads
     * back.
     */
    private void fillScreenshots() {
        galleryLayout.removeAllViews();
        Resources res = getResources();
        int screenWidth = res
                .getDimensionPixelSize(R.dimen.dimen_screenshot_gallery_detail_width);
        int screenHeight = res
                .getDimensionPixelSize(R.dimen.dimen_screenshot_gallery_detail_height);
        int screenshotSpace = res
                .getDimensionPixelSize(R.dimen.dimen_screenshot_space);
        int viewSize = appInfo.getImages().size();
        screenshotViews = new RecyclingImageView[viewSize];
        com.nostra13.universalimageloader.core.DisplayOptions loaderOptions = com.nostra13.universalimageloader.core.DisplayOptions.builder().context(this).rotate(
                1);

        for (int i = 0; i < viewSize; i++) {
            ImageOv imageOv = appInfo.getImages().get(i);
            View screenshotItem = layoutInflater.inflate(
                    R.layout.gallery_screenshot_item_view, null);
            screenshotViews[i] = (RecyclingImageView) screenshotItem
                    .findViewById(R.id.iv_small_screenshot);
            View cover = screenshotItem.findViewById(R.id.iv_small_cover);
            screenshotViews[i].setOnClickListener(this);
            screenshotViews[i].setTag(i);
            screenshotViews[i].setLayoutParams(new FrameLayout.LayoutParams(
                    screenWidth, screenHeight));
            if (i != viewSize - 1) {
                screenshotViews[i].setPadding(0, 0, screenshotSpace, 0);
            }
            if (!TextUtils.isEmpty(appInfo.getVideoUrl(i))) {
                cover.setVisibility(View.VISIBLE);
            } else {
                cover.setVisibility(View.GONE);
            }
            galleryLayout.addView(screenshotItem);
            if (i < 4) {
                screenshotViews[i].setImageUrl(imageOv.getThumbnailUrl(),
                        loaderOptions);
            }
        }

        // load the remaining screenshots when the gallery is swiped
        screenshotScroll.setOnTouchListener(new View.OnTouchListener() {
            // A value of 0 means no drag start has been recorded. The first MOVE of a gesture
            // records it, and UP resets it.
            float downX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (downX == 0) {
                            downX = event.getX();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A drag more than 75 px to the left loads images 4 to the end, and any
                        // drag to the right loads 0 to 4. For example, down at 300 and up at 200
                        // gives 100 > 75, which loads the rest.
                        if (downX - event.getX() > 75) {
                            loadScreenshots(4,
                                    appInfo.getImages().size());
                        } else if (downX - event.getX() < 0) {
                            loadScreenshots(0,
                                    4);
                        }
                        downX = 0;
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch to the scroll view, so it still scrolls
                // normally.
                return false;
            }
        });
    }

    /**
     * Shows the guide popup only when it is not already up and GuidePrefs reports that the guide
     * has not been shown. It is placed half the popup height below the top and dismissed after
     * 3000 ms unless the activity is finishing.
     */
    private void showPopupDelayed() {
        if (!popupShown
                && !GuidePrefs
                .getInstance(this).isGuideShown()) {
            popupWindow.showAtLocation(rootLayout,
                    Gravity.TOP, 0, getResources()
                            .getDimensionPixelSize(R.dimen.detail_popup_height) / 2);
            popupShown = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && popupWindow != null) {
                        popupWindow.dismiss();
                        popupShown = false;
                    }
                }
            }, 3000);
        }
    }

    /**
     * The index comes from the tag set in fillScreenshots. An index with a video URL opens the
     * video through DeviceUtils, unless this page is for the package named in the check, which
     * always previews. Every other index opens the image previewer at that position.
     */
    private void onScreenshotClick(View view) {
        if (appInfo.getImages().size() > 0) {
            if (!screenshotStatsSent) {
                screenshotStatsSent = true;
                ActionDataManager.putInt(this, 82331218);
            }

            int index = Integer.parseInt(view.getTag().toString());
            String url = appInfo.getVideoUrl(index);
            if (!TextUtils.isEmpty(url)
                    && !appInfo.getPackageName().equals(
                    "com.google.android.youtube")) {
                // video
                ActionDataManager.setString(this, 68131259,
                        appInfo.getPackageName());
                DeviceUtils.openVideo(url, this);
            } else {
                // preview
                ImagePreviewActivity.start(this,
                        0,
                        index, appInfo.getImages(), new Bundle());
            }
        }
    }

    /**
     * Builds the feedback string "launcher|size|minSdk+|package|name". The first field is 1 when
     * the package has a launcher activity on this device, for example
     * "1|<size>|16+|<package>|<name>". Without appInfo only the task type 3 is sent.
     */
    private void openFeedback() {
        ActionDataManager.putInt(this, 82331495);
        Bundle bundle = new Bundle();
        if (appInfo != null) {
            String appSize = SizeFormatter.format(appInfo.getSize());
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(appInfo.getPackageName());
            List<ResolveInfo> apps = getPackageManager()
                    .queryIntentActivities(intent, 0);
            StringBuffer stringBuffer = new StringBuffer();
            int hasBadge = apps != null && apps.size() > 0 ? 1 : 0;
            stringBuffer.append(hasBadge).append("|").append(appSize)
                    .append("|").append(appInfo.getMinSdk()).append("+")
                    .append("|").append(appInfo.getPackageName()).append("|")
                    .append(appInfo.getName());
            bundle.putString("extra_feedback_report_app_info",
                    stringBuffer.toString());
        }

        bundle.putInt("extra_feedback_task_type",
                3);
        IntentLauncher
                .startActivityWithBundle(this, FeedbackMainActivity.class,
                        bundle);

    }

    /**
     * Does nothing until the detail has loaded. Active starts build the share info from detail
     * fields, using the link URL when present and the share URL otherwise for both social targets.
     * Passive starts use the server-built share info. The controller is created once, and shared
     * is set only when there was info to show.
     */
    final void share() {
        if (hasInfo) {
            ActionDataManager.putInt(this, 82331346);
            if (shareDialog == null) {
                shareDialog = new ShareController(this, 3);
                shareDialog.setCallback(this);
            }
            ShareInfoValues shareInfo = null;
            if (!passiveStart) {
                String url = appInfo.getShareUrl();
                String fbShareUrl = TextUtils.isEmpty(appInfo.getLinkUrl()) ? url : appInfo.getLinkUrl();
                String twShareUrl = TextUtils.isEmpty(appInfo.getLinkUrl()) ? url : appInfo.getLinkUrl();
                shareInfo = new ShareInfoBuilder()
                        .setShareTitle(appInfo.getName())
                        .setAppIcon(appInfo.getIcon())
                        .setFacebookShare(appInfo.getShareStyle(), appInfo.getFbShareText(), appInfo.getLinkImg(), appInfo.getLinkTitle(), appInfo.getLinkDesc(), fbShareUrl, false)
                        .setTwitterShare(appInfo.getTwShareText(), twShareUrl, false)
                        .build();
            } else {
                shareInfo = appInfo.getShareInfo();
            }
            if (shareInfo != null) {
                shareDialog.setShareInfo(shareInfo);
                shareDialog.show();
                shared = true;
            }
        }
    }

    /**
     * Shows either the version line or the Wi-Fi notice, never both. It runs again on each state
     * change.
     */
    private void updateInstallVisibility() {
        if (UiUtils2.isLaterDownloadByWifi(appInfo, this)) {
            versionPublisherText.setVisibility(View.GONE);
            wifiLayout.setVisibility(View.VISIBLE);
        } else {
            versionPublisherText.setVisibility(View.VISIBLE);
            wifiLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies update information for this app's key into appInfo. It runs only once bindData has
     * set appPackage.
     */
    private void reportAppView() {
        if (!TextUtils.isEmpty(appPackage) && appInfo != null) {
            ObtainDataUtils.fillUpdateInfoFrom(appInfoManager, appPackage, appInfo);
        }
    }

    /**
     * Only this page's own key updates appInfo and the install buttons. The related card list is
     * notified for every package so its cards stay current.
     */
    @Override
    public void onAppStateChanged(String packageName, AppState state) {
        super.onAppStateChanged(packageName, state);
        if (appPackage != null && appPackage.equals(packageName)) {
            appInfo.setState(state);
            refreshInstallButtons();
            updateInstallVisibility();
        }
        if (cardList != null) {
            cardList.onCardApp(packageName, state);
        }
    }

    /**
     * Progress is stored for this app in any state, but the button text is redrawn only in the
     * four active download states. Cards get every package's progress.
     */
    @Override
    public void onProgress(String packageName, int progress) {
        if (appPackage != null && appPackage.equals(packageName)) {
            appInfo.setProgress(progress);
            AppState state = appInfo.getState();

            switch (state) {
                case STARTUP:
                case WAITING:
                case RESUME:
                case DOWNLOADING:
                    headerInstallBtn.setText(Html
                            .fromHtml(buildProgressText(
                                    headerInstallBtn,
                                    headerProgressBar).toString()));
                    bottomInstallBtn.setText(Html
                            .fromHtml(buildProgressText(
                                    bottomInstallBtn,
                                    bottomProgressBar).toString()));
                    break;
                default:
                    break;
            }
        }
        if (cardList != null) {
            cardList.onCardPosition(packageName, progress);
        }
    }

    /**
     * Negative progress prints as 0%; for example, -1 shows "0%". The bar still receives the raw
     * value. setupProgress makes the button transparent so the bar shows behind it.
     */
    private StringBuilder buildProgressText(Button btn,
                                            StripProgressBar progress) {
        StringBuilder sb = new StringBuilder();
        int per = appInfo.getProgress();
        if (per <= 0) {
            per = 0;
        }
        sb.append("<font color='#ffffff'>").append(per).append("%</font>");
        setupProgress(btn, progress);
        progress.setProgress(appInfo.getProgress());
        return sb;
    }

    private void setupProgress(Button btn, StripProgressBar progress) {
        btn.setBackgroundResource(R.drawable.btn_transparent_bg);
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(appInfo.getProgress());
        progress.requestLayout();
    }

    /**
     * The same state is drawn on both bars so they match whichever bar is visible.
     */
    private void refreshInstallButtons() {
        updateInstallButton(appInfo.getState(), headerInstallBtn,
                headerProgressBar);
        updateInstallButton(appInfo.getState(), bottomInstallBtn,
                bottomProgressBar);
    }

    /**
     * Maps the state to a label, a background and the bar's visibility. FAILED and PAUSED look up
     * the download task, falling back to update info. When neither exists, the method returns
     * before setText and the button keeps its old look. Each branch calls showQrcodeTip, which
     * acts only on the first call, so only the header button's update can trigger it.
     */
    private void updateInstallButton(AppState appState, Button btn,
                                     StripProgressBar progress) {
        StringBuilder sb = new StringBuilder();
        Resources res = getResources();
        switch (appState) {
            case STARTUP:
            case WAITING:
            case RESUME:
            case DOWNLOADING:
                showQrcodeTip(ButtonAction.CONTINUE);
                sb = buildProgressText(btn, progress);
                break;
            case FAILED:
                showQrcodeTip(ButtonAction.DOWNLOAD);
                AppDownloadTask apkInfo = appManager
                        .getDownloadingTask(appPackage);
                if (apkInfo == null) {
                    apkInfo = appInfoManager.getUpdateInfo(appPackage);
                }
                if (apkInfo != null) {
                    setupProgress(btn, progress);
                    appInfo.setProgress(apkInfo.progress);
                    sb.append("<font color='#000000'>")
                            .append(res
                                    .getString(R.string.txt_download_retry))
                            .append("</font>");
                } else {
                    return;
                }
                break;
            case PAUSED:
                showQrcodeTip(ButtonAction.DOWNLOAD);
                AppDownloadTask task = appManager
                        .getDownloadingTask(appPackage);
                if (task == null) {
                    task = appInfoManager
                            .getUpdateInfo(appPackage);
                }
                if (task != null) {
                    setupProgress(btn, progress);
                    appInfo.setProgress(task.progress);
                    sb.append("<font color='#000000'>")
                            .append(res.getString(R.string.txt_download_continue))
                            .append("</font>");
                } else {
                    return;
                }
                break;
            case FINISH:
                showQrcodeTip(ButtonAction.INSTALL);
                progress.setVisibility(View.INVISIBLE);
                if (UiUtils2.isSilentDownload(this,
                        appPackage)) {
                    btn.setBackgroundResource(R.drawable.btn_app_detail_free_bg);
                    sb.append("<font color='#ffffff'>")
                            .append(res.getString(R.string.txt_download_free))
                            .append("</font>");
                } else {
                    btn.setBackgroundResource(R.drawable.btn_app_detail_install_bg);
                    sb.append("<font color='#ffffff'>")
                            .append(res.getString(R.string.txt_download_install))
                            .append("</font>");
                }
                break;
            case UPDATETO:
            case UPDATABLE:
                showQrcodeTip(ButtonAction.DOWNLOAD);
                reportAppView();
                progress.setVisibility(View.INVISIBLE);
                btn.setBackgroundResource(R.drawable.btn_app_detail_update_bg);
                sb.append("<font color='#ffffff'>")
                        .append(res.getString(R.string.txt_download_update))
                        .append("</font>");
                break;
            case INSTALLING:
                showQrcodeTip(ButtonAction.CONTINUE);
                progress.setVisibility(View.INVISIBLE);
                btn.setBackgroundResource(R.drawable.btn_app_detail_install_bg);
                sb.append("<font color='#ffffff'>")
                        .append(res.getString(R.string.txt_download_installing))
                        .append("</font>");
                break;
            case INSTALLED:
                showQrcodeTip(ButtonAction.OPEN);
                reportAppView();
                if (!appInfo.isLatestVersion()) {
                    progress.setVisibility(View.INVISIBLE);
                    btn.setBackgroundResource(R.drawable.btn_app_detail_update_bg);
                    sb.append("<font color='#ffffff'>")
                            .append(res.getString(R.string.txt_download_update))
                            .append("</font>");
                } else {
                    progress.setVisibility(View.INVISIBLE);
                    btn.setBackgroundResource(R.drawable.btn_app_detail_open_bg);
                    sb.append("<font color='#000000'>")
                            .append(res.getString(R.string.txt_download_open))
                            .append("</font>");
                }
                break;
            case UNDOWNLOAD:
            case DELETE:
                showQrcodeTip(ButtonAction.DOWNLOAD);
                btn.setBackgroundResource(R.drawable.btn_app_detail_free_bg);
                progress.setVisibility(View.INVISIBLE);
                sb.append("<font color='#ffffff'>")
                        .append(res.getString(R.string.txt_download_free))
                        .append("</font>");
                break;
            case UNINSTALLED:
            // The UNINSTALLED/default branch changes neither the background nor the bar's
            // visibility, only the text.
            default:
                showQrcodeTip(ButtonAction.INSTALL);
                sb.append("<font color='#ffffff'>")
                        .append(res.getString(R.string.txt_download_free))
                        .append("</font>");
                break;
        }
        btn.setText(Html.fromHtml(sb.toString()));
    }

    /**
     * Acts once per activity, and only for startSource 40 or 42. For DOWNLOAD it shows a toast
     * only under 40, where it also fetches a QR-code text and clicks both install buttons to start
     * the download. Under 42 it builds the tip but shows nothing. The other actions always show
     * their tip as a long toast.
     */
    private void showQrcodeTip(ButtonAction btnAction) {
        if (qrcodeTipPending
                && (startSource == 40 || startSource == 42)) {
            qrcodeTipPending = false;
            boolean showToast = false;
            StringBuilder tip = new StringBuilder();
            if (btnAction.equals(ButtonAction.OPEN)) {
                showToast = true;
                tip.append(StringFormatter.format(
                        getResources().getString(
                                R.string.qrcode_detail_open),
                        appInfo.getName()));
            } else if (btnAction.equals(ButtonAction.DOWNLOAD)) {
                tip.append(StringFormatter.format(
                        getResources().getString(
                                R.string.qrcode_detail_continue),
                        appInfo.getName()));
                if (startSource == 40) {
                    UserTaskHandler.getInstance(this)
                            .getQrcodeText(1);
                    onInstallClick(headerInstallBtn);
                    onInstallClick(bottomInstallBtn);
                    showToast = true;
                }
            } else if (btnAction.equals(ButtonAction.INSTALL)) {
                showToast = true;
                tip.append(StringFormatter.format(
                        getResources().getString(
                                R.string.qrcode_detail_install),
                        appInfo.getName()));
            } else {
                showToast = true;
                tip.append(StringFormatter.format(
                        getResources().getString(
                                R.string.qrcode_detail_continue),
                        appInfo.getName()));
            }
            if (showToast) {
                Toast.makeText(this, tip.toString(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A success notifies UserTaskHandler and logs either "storeName_passive_type" (only when store
     * info exists) or "package_active_type"; for example, type 2 gives "com.example.app_active_2".
     * A failure logs packageInfo. A passive start finishes the activity whatever the result.
     */
    @Override
    public void onShareResult(boolean success, int type, String packageInfo) {
        if (success) {
            UserTaskHandler.getInstance(this).getShareAppText(1);
        }
        if (success) {
            StringBuilder sb = new StringBuilder();
            if (passiveStart) {
                if (appInfo.getStoreInfo() != null) {
                    sb.append(appInfo.getStoreInfo().name)
                            .append("_")
                            .append("passive")
                            .append("_")
                            .append(type);
                    ActionDataManager.setString(this, 68131417, sb.toString());
                }
            } else {
                sb.append(appInfo.getPackageName()).append("_")
                        .append("active").append("_")
                        .append(type);
                ActionDataManager.setString(this, 68131418, sb.toString());
            }
        } else {
            ActionDataManager.setString(this, 68131419, packageInfo);
        }

        if (passiveStart) {
            finish();
        }
    }

    /**
     * Opens this app's category list, choosing 2 for the type "soft" and 3 for anything else, then
     * logs the category name.
     */
    private void openCategory() {
        AppCategoryOv cat = new AppCategoryOv();
        cat.setId(appInfo.getCateId());
        cat.setName(appInfo.getCateName());
        AppCategoryListActivity.start(this, cat, appInfo
                        .getType().equals("soft") ? 2 : 3,
                3,
                2);
        ActionDataManager.setString(this, 68131119,
                appInfo.getCateName());
    }

    /**
     * After toggling, a collapsed brief shows 3 lines with an ellipsis and the "more" label, while
     * an expanded one allows 1000 lines and clears the label. If the arrow drawable is missing,
     * the method returns before requestLayout.
     */
    private void toggleBrief() {
        briefText.toggle();
        if (briefText.isCollapsed()) {
            briefText.setMaxLines(3);
            briefText.setEllipsize(TextUtils.TruncateAt.END);
            briefAllText.setText(R.string.str_detail_more);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.btn_down);
            if (drawable == null) {
                return;
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            briefAllText.setCompoundDrawables(null, null,
                    drawable, null);
        } else {
            ActionDataManager.putInt(this, 82331213);
            briefText.setMaxLines(1000);
            briefText.setEllipsize(null);
            briefAllText.setText("");
            Drawable drawable = getResources().getDrawable(
                    R.drawable.btn_up);
            if (drawable == null) {
                return;
            }

            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            briefAllText.setCompoundDrawables(null, null,
                    drawable, null);
        }
        briefText.requestLayout();
    }

    /**
     * Type 1 may show the exit dialog and consume the action by returning true. Every other type,
     * and type 1 when no dialog is due, still goes on to super.
     */
    @Override
    public boolean onItemAction(int type, Object value) {
        switch (type) {
            case 1:
                if (shouldShowExitDialog()) {
                    showExitDialog();
                    return true;
                }
                break;
            case 3:
                ActionDataManager.putInt(this, 82331015);
                break;
            case 8:
                share();
                break;
            default:
                break;
        }
        return super.onItemAction(type, value);
    }

    /**
     * All four conditions must hold: nothing shared yet, a passive start, an ad clicked, and more
     * than 86,400,000 ms (24 hours) since the time AppConfig stores for the share guide.
     */
    private boolean shouldShowExitDialog() {
        return !shared && passiveStart && adClicked
                && System.currentTimeMillis() - AppConfig.getInstance(this).getShowShareGuide() > 86400000L;
    }

    /**
     * The appInfo parameter shadows the field here: the parameter is the app acted on, and
     * this.appInfo is the page's own app. A passive start marks adClicked and reports the download
     * to the store. pos is "n" only for listPos -1, and appName is "n" when empty. startSource
     * then picks stats ids and a source label.
     */
    @Override
    public void onAppInfoHide(Context context, AppInfoOv appInfo, View source) {
        if (passiveStart) {
            adClicked = true;
            if (this.appInfo.getStoreInfo() != null) {
                StoreReportHelper.reportDownload(this, String.valueOf(this.appInfo.getStoreInfo().storeId), appInfo.getDocId());
            }
        }
        String pos = "n";
        if (listPos > -1) {
            pos = String.valueOf(listPos);
        }
        String appName = "n";
        if (!TextUtils.isEmpty(appInfo.getName())) {
            appName = appInfo.getName();
        }
        String currentSource = "n";
        // Many stats ids below add this parsed id to a fixed base. For example, case 2 with an id
        // of 5 records 83711005.
        int startbyId = StatsId.parseId(startResId);
        switch (startSource) {
            case 1:
                ActionDataManager.putInt(this, 82331152);
                ActionDataManager.setString(this, 68131095,
                        appInfo.getPackageName());
                currentSource = "home";
                break;
            case 2:
                ActionDataManager.putInt(this, 82331069);
                ActionDataManager.putInt(this, 83711000 + startbyId);
                ActionDataManager.setString(this, 68951000 + startbyId,
                        appInfo.getPackageName());
                currentSource = "home-banner-" + startbyId;
                break;
            case 3:
                currentSource = "home-smallbanner-" + startbyId;
                break;
            case 4:
                ActionDataManager.putInt(this, 83051000 + startbyId);
                currentSource = "home-topic-" + startbyId;
                break;
            case 5:
                ActionDataManager.setString(this, 68131077,
                        appInfo.getPackageName());
                currentSource = "home-todaybest";
                break;
            case 6:
                ActionDataManager.putInt(this, 83111000 + startbyId);
                currentSource = "home-ad-" + startbyId;
                break;
            case 7:
                ActionDataManager.putInt(this, 83131000 + startbyId);
                currentSource = "home-ad-activity-" + startbyId;
                break;
            case 8:
                ActionDataManager.setString(this, 68131080,
                        appInfo.getPackageName());
                currentSource = "home-todaybest-list";
                break;
            case 9:
                ActionDataManager.putInt(this, 83691000 + startbyId);
                ActionDataManager.setString(this, 68931000 + startbyId,
                        appInfo.getPackageName());
                currentSource = "cate-" + startbyId;
                break;
            case 10:
                currentSource = "banner-" + startbyId;
                break;
            case 11:
                ActionDataManager.putInt(this, 83311000 + startbyId);
                ActionDataManager.setString(this, 68911000 + startbyId,
                        appInfo.getPackageName());
                currentSource = "feature-" + startbyId;
                break;
            case 12:
                ActionDataManager.putInt(this, 82911000 + startbyId);
                ActionDataManager.setString(this, 68791000 + startbyId,
                        appInfo.getPackageName());
                currentSource = "topchars-" + startbyId;
                break;
            case 13:
                ActionDataManager.putInt(this, 82891000 + startbyId);
                ActionDataManager.setString(this, 68771000 + startbyId,
                        appInfo.getPackageName());
                currentSource = "topchars-more-" + startbyId;
                break;
            case 14:
                ActionDataManager.setString(this, 68131074,
                        appInfo.getPackageName());
                currentSource = "detail-relate";
                break;
            case 15:
                ActionDataManager.setString(this, 68131103,
                        appInfo.getPackageName());
                ActionDataManager.putInt(this, 82331109);
                currentSource = "hotword";
                break;
            case 16:
            case 39:
                SearchResultFragment.addSearchKeyword(appInfo.getDocId());
                ActionDataManager.putInt(this, 82331065);
                // With a query id the value becomes "qid_docId_listPos"; without one it is the
                // bare doc id.
                if (TextUtils.isEmpty(searchQid)) {
                    ActionDataManager.setString(this, 68131104,
                            appInfo.getDocId());
                } else {
                    ActionDataManager.setString(this, 68131104,
                            searchQid + "_" + appInfo.getDocId()
                                    + "_" + listPos);
                }
                currentSource = "searchresult";
                if (startSource == 39) {
                    ActionDataManager.setString(this, 68131174,
                            appInfo.getPackageName());
                }
                if (SearchTextUtils.containsText(startResId, "hint")) {
                    ActionDataManager.putInt(this, 82331183);
                }
                break;
            case 17:
                ActionDataManager.putInt(this, 82331184);
                ActionDataManager.setString(this, 68131100,
                        appInfo.getDocId());
                SearchResultFragment.addSearchKeyword(appInfo.getDocId());
                currentSource = "no-result-" + startbyId;
                if (SearchTextUtils.containsText(startResId, "hint")) {
                    ActionDataManager.setString(this, 82331183, appInfo.getDocId());
                }
                break;
            case 18:
                currentSource = "special-" + startbyId;
                ActionDataManager.putInt(this, 83731000 + startbyId);
                ActionDataManager.setString(this, startbyId + 69151000,
                        appInfo.getPackageName());
                // A super start source of 1002 adds the super resource's stats and reports that
                // action to NotifyActionReporter; cases 19 and 30 do the same.
                if (getSuperStartSource() == 1002) {
                    ActionDataManager.putInt(this, 82331176);
                    ActionDataManager.putInt(this, StatsId.parseId(getSuperStartResId()) + 83891000);
                    NotifyActionReporter.getInstance(this).reportAction(getSuperStartResId(), 3);
                }
                break;
            case 19:
                ActionDataManager.putInt(this, 83511000 + startbyId);
                ActionDataManager.setString(this, 69011000 + startbyId,
                        appInfo.getPackageName());
                currentSource = "special2-" + startbyId;
                if (getSuperStartSource() == 1002) {
                    ActionDataManager.putInt(this, 82331176);
                    ActionDataManager.putInt(this, StatsId.parseId(getSuperStartResId()) + 83891000);
                    NotifyActionReporter.getInstance(this).reportAction(getSuperStartResId(), 3);
                }
                break;
            case 20:
                ActionDataManager.putInt(this, 83571000 + startbyId);
                ActionDataManager.setString(this, 69051000 + startbyId,
                        appInfo.getPackageName());
                currentSource = "special2-more-" + startbyId;
                break;
            case 21:
                ActionDataManager.putInt(this, 83671000 + startbyId);
                ActionDataManager.setString(this, 69131000 + startbyId,
                        appInfo.getPackageName());
                currentSource = "specail-relate-" + startbyId;
                break;
            case 28:
                ActionDataManager.putInt(context, 82331482);
                currentSource = "acscreen";
                break;
            case 30:
                currentSource = "activity-relate";
                if (getSuperStartSource() == 1002) {
                    ActionDataManager.putInt(this, 82331176);
                    ActionDataManager.putInt(this, StatsId.parseId(getSuperStartResId()) + 83891000);
                    NotifyActionReporter.getInstance(this).reportAction(getSuperStartResId(), 3);
                }
                break;
            case 33:
                ActionDataManager.putInt(this, 82331185);
                ActionDataManager.setString(this, 68131102,
                        appInfo.getPackageName());
                break;
            case 34:
                ActionDataManager.putInt(this, 82331187);
                break;
            case 35:
                ActionDataManager.putInt(this, 82331190);
                ActionDataManager.setString(this, 68131106,
                        appInfo.getPackageName());
                currentSource = "prediction";
                break;
            case 37:
                ActionDataManager.setString(this, 68131156, appInfo.getPackageName());
                currentSource = "discover-youMayLike";
                break;
            case 38:
                ActionDataManager.setString(this, 68131160, appInfo.getPackageName());
                currentSource = "discover-list";
                break;
            case 41:
                ActionDataManager.setString(this, 68131190, appInfo.getPackageName());
                currentSource = "discover-location";
                break;
            case 43:
                ActionDataManager.setString(this, 68131216,
                        appInfo.getPackageName());
                currentSource = "search-newhot-detail";
                break;
            case 44:
                ActionDataManager.setString(this, 68131218,
                        appInfo.getPackageName());
                currentSource = "search-newhot-list";
                SearchResultFragment.addSearchKeyword(appInfo.getDocId());
                if (SearchTextUtils.containsText(startResId, "hint")) {
                    ActionDataManager.setString(this, 82331183, appInfo.getDocId());
                }
                break;
            case 45:
                ActionDataManager.putInt(this, 82331466);
                ActionDataManager.setString(this, 68131290, appInfo.getDocId());
                currentSource = "downloadmgr";
                break;
            case 47:
                ActionDataManager.putInt(this, 82331412);
                ActionDataManager.setString(this, 68131254, appInfo.getPackageName());
                currentSource = "search-chart";
                break;
            case 49:
                if (!TextUtils.isEmpty(startResId)) {
                    ActionDataManager.putInt(this, 84051000 + StatsId.parseId(startResId));
                }
                currentSource = "webspecial";
                break;
            case 53:
                CleanCompleteAdsStat.statDetailDownloadApp(appInfo);
                break;
            case 54:
                ActionDataManager.putInt(this, 82331535);
                ActionDataManager.setString(this, 68131269,
                        appInfo.getDocId());
                currentSource = "home_related";
                break;
            case 55: {
                String appId = appInfo.getDocId();
                ActionDataManager.putInt(this, 82331534);
                ActionDataManager.setString(this, 68131350,
                        appId);
                if (SearchTextUtils.containsText(startResId, "hint")) {
                    ActionDataManager.setString(this, 68131104,
                            appId);
                } else if (SearchTextUtils.containsText(startResId, "recommend")) {
                    ActionDataManager.setString(this, 68131100,
                            appId);
                }
                currentSource = "home_related";
                break;
            }
            case 57:
                ActionDataManager.putInt(this, 82331556);
                currentSource = "search-relatedWord-list";
                if (SearchTextUtils.containsText(startResId, "hint")) {
                    ActionDataManager.setString(this, 82331183, appInfo.getDocId());
                }
                break;
            case 58:
                ActionDataManager.setString(this, 68131400, appInfo.getDocId());
                currentSource = "scroll_video";
                break;
            case 1002:
                ActionDataManager.putInt(this, 82331176);
                ActionDataManager.putInt(context, 83891000 + startbyId);
                currentSource = "push-" + startbyId;
                NotifyActionReporter.getInstance(this).reportAction(startResId, 3);
                break;
            default:
                break;
        }

        // The summary string is "pos|name|source|package"; for example
        // "3|Notes|searchresult|com.example.notes".
        StringBuilder sb = new StringBuilder();
        sb.append(pos);
        sb.append("|").append(appName).append("|");
        sb.append(currentSource).append("|");
        sb.append(appInfo.getPackageName());

        ActionDataManager.putInt(this, 82331016);
        ActionDataManager.setString(this, 68131039, appInfo.getPackageName());
        ActionDataManager.setString(this, 68131096, sb.toString());
    }

    /**
     * Disables navigation, may show the guide popup, logs whether the click came from a related
     * card, then schedules the download.
     */
    @Override
    public void onAppInfoShow(Context context, AppInfoOv appInfo, View source) {
        setNavigationEnabled(false);
        showPopupDelayed();
        trackInstall(appInfo);
        installApp(appInfo);
    }

    /**
     * Compares the clicked app's package+version key with this page's key. A different key means a
     * related card was used, and it is logged as "pagePackage:clickedPackage:listPos". A match
     * under startSource 1769472 logs a separate stat.
     */
    private void trackInstall(AppInfoOv appInfo) {
        if (!AppManagerUtils.buildPackageKey(appInfo.getPackageName(), appInfo.getVersionCode())
                .equals(appPackage)) {
            ActionDataManager.setString(this, 68131074,
                    appInfo.getPackageName());
            StringBuilder builder = new StringBuilder(
                    this.appInfo.getPackageName());
            builder.append(":").append(appInfo.getPackageName()).append(":")
                    .append(listPos);
            ActionDataManager.setString(this, 68131123,
                    builder.toString());
        } else {
            if (startSource == 1769472) {
                ActionDataManager.setString(this, 68131330,
                        this.appInfo.getPackageName());
            }
        }
    }

    /**
     * Disables both buttons, then after 200 ms on mainHandler starts the download and re-enables
     * them, so taps during the delay do nothing. The captured appInfo is the parameter, which may
     * be a related app rather than the page's app.
     */
    private void installApp(final AppInfoOv appInfo) {
        headerInstallBtn.setClickable(false);
        bottomInstallBtn.setClickable(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadUtils.downloadApp(AppDetailActivity.this, appInfo);
                headerInstallBtn.setClickable(true);
                bottomInstallBtn.setClickable(true);
            }
        }, 200);
    }

    /**
     * As in onAppInfoHide, a passive start marks adClicked and reports the download to the store.
     * Every dismissal then records the package, and sources 25–27 add their own stats.
     */
    @Override
    public void onAppInfoDismiss(Context context, AppInfoOv appInfo,
                                 View source) {
        if (passiveStart) {
            adClicked = true;
            if (this.appInfo.getStoreInfo() != null) {
                StoreReportHelper.reportDownload(this, String.valueOf(this.appInfo.getStoreInfo().storeId), appInfo.getDocId());
            }
        }

        ActionDataManager.putInt(this, 82331068);
        ActionDataManager.setString(this, 68131040, appInfo.getPackageName());
        String packageName = appInfo.getPackageName();
        switch (startSource) {
            case 25:
                ActionDataManager.putInt(context, 82331144);
                ActionDataManager.setString(context,
                        68131090,
                        packageName);
                break;
            case 26:
                ActionDataManager.putInt(context, 82331145);
                ActionDataManager.setString(context,
                        68131091,
                        packageName);
                break;
            case 27:
                ActionDataManager.putInt(context, 82331146);
                ActionDataManager.setString(context,
                        68131092,
                        packageName);
                break;
            default:
                break;
        }
    }

}
