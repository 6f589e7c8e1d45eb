/*
 * Shows one preview article for an app. onCreate builds the views and a PromoCard/AppCard pair,
 * reads the app info and article id from the launching intent, then restartActivity sends an
 * ArticleDetailRequest through HttpTaskManager. When the request succeeds, onSuccess calls
 * bindArticle, which fills the title, date and author, converts the HTML content into a view
 * through a ConversionTask, and pins the app card to the bottom of the root FrameLayout. The
 * card's share action reaches shareArticle, which builds the ShareController once the article
 * detail is loaded. Download progress and app state changes are forwarded to both card objects.
 */
package com.baidu.androidstore.content.previewer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.model.ItemActionListener;
import com.baidu.androidstore.content.previewer.convert.ConversionTask;
import com.baidu.androidstore.content.previewer.convert.ConvertError;
import com.baidu.androidstore.content.previewer.convert.ConvertException;
import com.baidu.androidstore.content.previewer.convert.HtmlConverter;
import com.baidu.androidstore.content.previewer.convert.ResultCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.share.ShareController;
import com.baidu.androidstore.share.ShareInfoBuilder;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.cards.AppCard;
import com.baidu.androidstore.ui.cards.PromoCard;
import com.baidu.androidstore.ui.cards.util.CardUtils;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.List;

/**
 * The activity is its own card item listener, HTML conversion callback and HTTP task callback, so
 * card actions, conversion outcomes and request results all come back to this instance.
 */
public class AppPreviewArticleActivity extends BaseAppActivity implements ItemActionListener, ResultCallback<String, View>, TaskCallback {
    static final String LOG_TAG = AppPreviewArticleActivity.class.getSimpleName();

    private FrameLayout rootView;

    private TextView titleView;
    private TextView dateView;
    private TextView authorView;
    private View authorContainer;
    private AppCardView appCardView;
    private ViewGroup articleContainer;

    private PromoCard cardConfig;
    private AppCard cardCreator;
    private ConversionTask<String, View> contentLoader;

    private HttpTaskManager requestManager;
    private ArticleDetail articleDetail;
    private ArticleDetailRequest detailRequest;
    private ShareController shareHelper;

    private String articleId;
    private AppInfoOv appInfo;

    /**
     * Set by bindArticle on its first full run, so a repeated onSuccess does not add the content
     * view and the app card to the layout a second time.
     */
    private boolean articleLoaded;

    private View contentView;

    //图片列表
    List<String> imageUrls;

    //图片点击监听器
    private View.OnClickListener imageClickListener = new ImageClickListener(this);

    /**
     * Must run after initViews, because it hands appInfo to cardConfig, which initViews creates.
     * Conversion outcomes arrive at onValue and onResult because this activity is set as the
     * converter's listener.
     */
    private void setupMockPage() {
        contentLoader = new ConversionTask<String, View>(HtmlConverter.getInstance());
        contentLoader.setListener(this);

        appInfo = getIntent().getParcelableExtra("extra_app_info");
        // A missing app info is only logged; cardConfig still receives the null value below.
        if (appInfo == null) {
            Logger.e(LOG_TAG, "preview article app info is emty!");
        } else {
            // The brief is blanked before the app card binds this app info.
            appInfo.setBrief("");
        }

        articleId = getIntent().getStringExtra("extra_id");
        Logger.i(LOG_TAG, "article id : " + articleId);
        requestManager = HttpTaskManager.getInstance();

        cardConfig.setApp(appInfo);
    }

    private void initViews() {
        addContentView(layoutInflater.inflate(R.layout.activity_app_preview, null));
        navigationBar.setCustomBarRes(R.drawable.btn_bar_share_bg);
        //空心圆叉
        setNavigationMode(6);
        navigationBar.setBackButtonImage(R.drawable.selector_btn_close);
        View backView = this.findViewById(R.id.bar_btn_back_image);
        // After switching the bar to the close-icon style, the back button's width is overridden
        // from a dimension resource.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) backView.getLayoutParams();
        lp.width = getResources().getDimensionPixelSize(R.dimen.app_preview_bar_back_width);
        backView.setLayoutParams(lp);


        titleView = (TextView) findViewById(R.id.title);
        dateView = (TextView) findViewById(R.id.date);
        authorView = (TextView) findViewById(R.id.author);
        authorContainer = findViewById(R.id.author_container);
        articleContainer = (ViewGroup) findViewById(R.id.container);
        rootView = (FrameLayout) findViewById(R.id.root_view);

        initLoading(findViewById(R.id.ll_empty));

        //配置card
        cardCreator = new AppCard();
        cardCreator.attach(this, null);
        cardCreator.setStatusHandler(installClickHandler);

        cardConfig = new PromoCard();
        cardConfig.setListener(this);
        cardConfig.setIndex(1769472);

        // The app card view is created here but is only added to rootView in bindArticle, after
        // the article has loaded.
        appCardView = (AppCardView) cardCreator.createView(this, cardConfig, null, 0);
        appCardView.setPadding(0, 0, 0, 0);
    }

    /**
     * Records the share action on every call. The controller is built only on the first call where
     * both appInfo and articleDetail exist, and later calls reuse it. If either value is still
     * null, nothing is shown. Share titles and link descriptions are the app name joined directly
     * to the article's link title or link description.
     */
    private void shareArticle() {
        ActionDataManager.putInt(this, 82331512);
        if (shareHelper == null && appInfo != null && articleDetail != null) {
            shareHelper = new ShareController(this, 1);
            ShareInfoBuilder builder = new ShareInfoBuilder(); 
            ShareInfoValues values = 
                    builder.setShareTitle(appInfo.getName()+articleDetail.getLinkTitle())
                            .setAppIcon(appInfo.getIcon())
                            .setFacebookShare(0, 
                                    articleDetail.getFbShareText(), 
                                    appInfo.getIcon(), 
                                    articleDetail.getTitle(), 
                                    appInfo.getName()+articleDetail.getLinkDesc(), 
                                    articleDetail.getWebsite(), 
                                    false)
                            .setTwitterShare(articleDetail.getTwShareText(), 
                                    articleDetail.getWebsite(), 
                                    false)
                            .build();
            shareHelper.setShareInfo(values);
        }
        if (shareHelper != null) {
            shareHelper.show();
        }
    }

    /**
     * Called from onSuccess after the request has parsed into articleDetail. It returns early if
     * there is no detail yet or if it has already run.
     */
    private void bindArticle() {
        if (articleDetail == null || articleLoaded) {
            return;
        }
        // The page info and the card's link are taken from the request that produced this detail.
        if (detailRequest != null) {
            PageInfo pageInfo = new PageInfo("PreviewArticle", detailRequest.getUrl(), "");
            setPageInfo(pageInfo);
            CardUtils.openLink(cardConfig, detailRequest, "local://previewArticleApp");
        }

        articleLoaded = true;
        titleView.setText(articleDetail.getTitle());
        dateView.setText(articleDetail.getPublishTime());
        // An empty or null author hides the whole author container instead of showing a blank
        // label.
        if (!TextUtils.isEmpty(articleDetail.getAuthor())) {
            authorView.setText(articleDetail.getAuthor());
        } else {
            authorContainer.setVisibility(View.GONE);
        }

        Logger.i(LOG_TAG, "html : " + articleDetail.getContent());
        contentLoader.setInput(articleDetail.getContent());
        // The converter gets this activity and the image click listener as arguments. The
        // converted view's tag is read back as the list of image URLs, which ImageClickListener
        // indexes by view id.
        contentLoader.setArguments(new Object[]{this, imageClickListener});
        contentView = contentLoader.convert();
        // If conversion fails, nothing is added and imageUrls stays null, so image clicks do
        // nothing.
        if (contentView != null) {
            articleContainer.addView(contentView);

            imageUrls = (List<String>) contentView.getTag();
        }

        //添加cardview
        appCardView.bindData(cardCreator, appInfo);
        UiUtils.setVisibilitySafe(appCardView.levelRow, View.GONE);
        appCardView.setGravity(Gravity.BOTTOM);
        // The card is added to the FrameLayout with bottom gravity, so it sits over the bottom of
        // the page, above the article.
        FrameLayout.LayoutParams cardLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        cardLayoutParams.gravity = Gravity.BOTTOM;
        rootView.addView(appCardView, cardLayoutParams);
    }

    /**
     * Forwards to both the card model and the card presenter. The null check on cardCreator covers
     * callbacks that arrive before initViews has run.
     */
    @Override
    public void onProgress(String pkgName, int position) {
        if (cardCreator != null) {
            cardConfig.onCardPosition(pkgName, position);
            cardCreator.onCardPosition(pkgName, position);
        }
    }

    @Override
    public void onValue(String in, View out) {
        Logger.i(LOG_TAG, "convert success");
    }

    @Override
    public void onAppStateChanged(String pkgName, AppState state) {
        if (cardCreator != null) {
            cardConfig.onCardApp(pkgName, state);
            cardCreator.onCardApp(pkgName, state);
        }
    }

    /**
     * Failures are only logged; the article container stays empty.
     */
    @Override
    public void onResult(String in, ConvertError error, ConvertException e) {
        Logger.e(LOG_TAG, "convert failed : " + error);
    }


    /**
     * Action 7 opens the share dialog; every other action goes to the base class.
     */
    @Override
    public boolean onItemAction(int action, Object data) {
        switch (action) {
            case 7:
                shareArticle();
                return true;
            default:
                return super.onItemAction(action, data);
        }
    }

    /**
     * Records a statistic and always returns false.
     */
    @Override
    public boolean canHandle(AppInfoOv app, int statusType) {
        ActionDataManager.putInt(StoreApplication.getAppContext(), 82331509);
        return false;
    }

    /**
     * Records the package name when there is one, and always returns false.
     */
    @Override
    public boolean handle(AppInfoOv app, int statusType) {
        if (app != null && app.getPackageName() != null) {
            ActionDataManager.setString(StoreApplication.getAppContext(), 68131331, app.getPackageName());
        } 
        return false;
    }


    /**
     * Reuses an existing ArticleDetail, so every retry parses into the same object that
     * bindArticle reads. A new request is built on each call, and its callbacks run on the main
     * handler into onSuccess or onFailed.
     */
    @Override
    protected void restartActivity() {
        showLoading();

        if (articleDetail == null) {
            articleDetail = new ArticleDetail();
        }
        detailRequest = new ArticleDetailRequest(this, articleDetail);
        detailRequest.setListener(this);
        detailRequest.setHandler(UiUtils2.getMainHandler());
        detailRequest.setArticleId(articleId);

        ObtainDataUtils.addPrevPageReferer(this, detailRequest);

        requestManager.execute(detailRequest);
    }

    /**
     * Order matters: initViews creates cardConfig, which setupMockPage needs. setupMockPage sets
     * requestManager and articleId, which restartActivity uses to send the request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        setupMockPage();

        restartActivity();
        ActionDataManager.putInt(this, 82331508);
    }

    /**
     * Frees the share controller only if a share was ever opened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareHelper != null) {
            shareHelper.release();
        }
    }

    @Override
    public void onFailed(int errorType, int errorCode) {
        setLoadingEnabled(false);
    }

    /**
     * By this point parseResult has already filled articleDetail, so bindArticle can read it
     * directly.
     */
    @Override
    public void onSuccess(int requestType) { 
        setLoadingEnabled(true);
        bindArticle();
    }
}
