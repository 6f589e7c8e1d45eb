/*
 * Loads an article by the id from the launching intent and shows it above a card for the app
 * passed in the same intent. onCreate builds the views and the app card first, then reads the
 * intent, then submits an ArticleLoader to the TaskManager. The loader fills the shared
 * ArticleInfo and reports back through the main handler. On success the article HTML is converted
 * into a view, the image URLs carried in that view's tag are kept for ImageClickListener, and the
 * app card is pinned to the bottom of the root frame. The share menu action builds its share data
 * from both the app and the article.
 */
package com.baidu.androidstore.previewer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.ov.AppInfoOv;
import com.baidu.androidstore.previewer.converter.ConvertCallback;
import com.baidu.androidstore.previewer.converter.ConvertContext;
import com.baidu.androidstore.previewer.converter.ConvertError;
import com.baidu.androidstore.previewer.converter.ConverterFactory;
import com.baidu.androidstore.previewer.converter.HtmlConverter;
import com.baidu.androidstore.request.RequestHelper;
import com.baidu.androidstore.share.ShareCallback;
import com.baidu.androidstore.share.ShareHelper;
import com.baidu.androidstore.share.ShareInfoBuilder;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.share.ShareType;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.task.TaskListener;
import com.baidu.androidstore.task.TaskManager;
import com.baidu.androidstore.ui.BaseActivity;
import com.baidu.androidstore.ui.cards.views.AppCard;
import com.baidu.androidstore.ui.cards.views.AppCardListener;
import com.baidu.androidstore.ui.cards.views.CardBinder;
import com.baidu.androidstore.ui.cards.views.CardBinder2;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;
import com.baidu.androidstore.ui.page.PageEntry;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.ViewUtils;

import java.util.List;

/**
 * Shows a previewed article together with the card of its app.
 * 
 */
public class AppPreviewArticleActivity extends BaseActivity implements TaskListener, ConvertCallback<String, View>,
        ShareCallback, AppCardListener {
    static final String TAG = AppPreviewArticleActivity.class.getSimpleName();

    private ArticleInfo article;
    private AppInfoOv appInfo;
    private TaskManager appDataManager;
    private CardBinder cardBinder;
    private AppCard cardInfo;
    private AppCardView appCardView;

    private HtmlConverter<String, View> htmlConverter;

    private TextView titleView;
    private TextView dateView;
    private TextView authorView;
    private ViewGroup contentContainer;
    private View contentView;
    private View authorContainer;
    private FrameLayout rootView;

    private ArticleLoader articleLoader;

    private String articleId;
    private ShareHelper shareHelper;

    /**
     * Read by ImageClickListener; null until the article content is converted, then taken from the
     * content view's tag.
     */
    List<String> imageUrls;

    /**
     * Guards showArticle so views are added to the containers only once, even if the loader
     * reports success again.
     */
    private boolean contentShown;

    private View.OnClickListener imageClickListener = new ImageClickListener(this);

    private void initData() {
        htmlConverter = new HtmlConverter<String, View>(ConverterFactory.createViewConverter());

        htmlConverter.setCallback(this);

        appInfo = getIntent().getParcelableExtra("extra_app_info");

        // A missing app info is only logged; share() later does nothing while it is null.
        if (appInfo == null) {
            Logger.error(TAG, "preview article app info is emty!");
        } else {
            appInfo.setSourceTag("");
        }
        articleId = getIntent().getStringExtra("extra_id");

        Logger.debug(TAG, "article id : " + articleId);

        appDataManager = TaskManager.getInstance();
        // Depends on initViews having already created cardInfo, which is why onCreate calls
        // initViews before initData.
        cardInfo.setAppInfo(appInfo);

    }

    private void initViews() {
        setContentLayout(layoutInflater.inflate(com.baidu.androidstore.R.layout.activity_app_preview, null));
        titleBar.setCustomBarRes(com.baidu.androidstore.R.drawable.selector_btn_share_two);
        setActionBarMode(6);
        
        titleBar.setBackButtonImage(com.baidu.androidstore.R.drawable.selector_btn_close);
        View backBtnImg = findViewById(com.baidu.androidstore.R.id.bar_btn_back_image);
        // The cast requires the back image to sit inside a FrameLayout; only its width is changed.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backBtnImg.getLayoutParams();
        params.width = getResources().getDimensionPixelSize(
                com.baidu.androidstore.R.dimen.app_preview_bar_back_width);
        backBtnImg.setLayoutParams(params);

        titleView = (TextView) findViewById(com.baidu.androidstore.R.id.title);
        dateView = (TextView) findViewById(com.baidu.androidstore.R.id.date);
        authorView = (TextView) findViewById(com.baidu.androidstore.R.id.author);
        authorContainer = (View) findViewById(com.baidu.androidstore.R.id.author_container);
        contentContainer = (ViewGroup) findViewById(com.baidu.androidstore.R.id.container);
        rootView = (FrameLayout) findViewById(com.baidu.androidstore.R.id.root_view);

        View loadingEmptyView = findViewById(com.baidu.androidstore.R.id.ll_empty);
        initLoading(loadingEmptyView);

        cardBinder = new CardBinder();
        cardBinder.init(this, null);
        cardBinder.setPageInfo(pageInfo);
        cardInfo = new AppCard();
        cardInfo.setCardListener(this);
        cardInfo.setPageId(1769472);
        // The card view is created here but attached to rootView only in showArticle, after the
        // article has loaded.
        appCardView = (AppCardView)cardBinder.createView(this, cardInfo, null, 0);
        appCardView.setPadding(0, 0, 0, 0);

    }

    private void share() {

        ActionDataManager.putInt(this, 82331512);
        // Created on the first share and then reused. Both the app info and the loaded article are
        // needed; without either, the tap records its statistic and shows nothing.
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }
        if (appInfo != null && article != null) {
            shareHelper.setCallback(this);
            // Content and short text put the app name in front of the article's share strings,
            // e.g. an app named "Maps" with share text " tips" gives "Maps tips".
            ShareInfoValues values = new ShareInfoBuilder().setSilent(false)
                    .setContent((appInfo.getAppName() + article.getShareContent()))
                    .setIconUrl(appInfo.getIconUrl()).setUrl(article.getShareUrl())
                    .setDescription(article.getShareDescription()).setImageUrl(article.getShareImageUrl())
                    .setShortText((appInfo.getAppName() + article.getShareText())).setTitle(article.getTitle())
                    .setThumbUrl(appInfo.getIconUrl()).setShareSource(0).setShareType(1)
                    .build();
            shareHelper.setShareInfo(values);
            shareHelper.show();
        }
    }

    private void showArticle() {
        // loadData always creates an article before this runs, so the guard mainly stops a second
        // display.
        if (article == null || contentShown) {
            return;
        }
        if (articleLoader != null) {
            setPageEntry(new PageEntry("PreviewArticle", articleLoader.getUrl(), ""));
            CardBinder2.bindStatistics(cardInfo, articleLoader, "local://previewArticleApp");
        }
        contentShown = true;
        titleView.setText(article.getTitle());
        dateView.setText(article.getDate());
        // An empty or null author hides the whole author row rather than showing a blank name.
        if (!TextUtils.isEmpty(article.getAuthor())) {
            authorView.setText(article.getAuthor());
        } else {
            authorContainer.setVisibility(View.GONE);
        }
        Logger.debug(TAG, "html : " + article.getHtml());
        htmlConverter.setSource(article.getHtml());
        // The only place the image click listener is passed on; the converter receives it together
        // with this activity.
        htmlConverter.setArgs(new Object[]{this, imageClickListener});
        contentView = htmlConverter.convert();
        // When convert returns null, nothing is added and imageUrls stays null, so
        // ImageClickListener ignores clicks; the app card is still added below.
        if (contentView != null) {
            contentContainer.addView(contentView);
            imageUrls = (List<String>)contentView.getTag();
        }

        appCardView.bind(cardBinder, appInfo);
        // The card's detail view is hidden and the card anchored to the bottom of the frame, where
        // it is drawn over the lower edge of the article.
        ViewUtils.setVisibility(appCardView.detailView, View.GONE);
        appCardView.setGravity(Gravity.BOTTOM);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        rootView.addView(appCardView, params);
    }

    @Override
    public void onAppStateChanged(String packageName, int eventType) {
        // The null check skips events that arrive before initViews creates the card; both the card
        // model and the binder are then updated.
        if (cardBinder != null) {
            cardInfo.onAppStateChanged(packageName, eventType);
            cardBinder.onAppStateChanged(packageName, eventType);
        }
    }

    @Override
    public void onConvertSuccess(String key, View view) {
        Logger.debug(TAG, "convert success");
    }

    @Override
    public void onDownloadStateChanged(String packageName, AppState status) {
        if(cardBinder != null) {
            cardInfo.onDownloadStateChanged(packageName, status);
            cardBinder.onDownloadStateChanged(packageName, status);
        }
    }

    @Override
    public void onConvertFailed(String key, ConvertError error, ConvertContext context) {
        Logger.error(TAG, "convert failed : " + error);
    }

    @Override
    public void onShareStatusFinish(boolean result, ShareType shareType) {
        Logger.debug(TAG, "onShareStatusFinish result = " + result + " shareType = " + shareType);
    }

    @Override
    public boolean onMenuAction(int id, Object target) {
        // Only id 7 is handled here, by sharing; every other id goes to BaseActivity.
        switch (id) {
            case 7:
                share();
                return true;
            default:
                return super.onMenuAction(id, target);
        }
    }
    
    @Override
    public boolean onItemClick(AppInfoOv appInfo, int clickType) {
        ActionDataManager.putInt(
                StoreApplication.getAppContext(),
                82331509);
        // Records the click statistic and returns false, not marking the click as handled.
        return false;
    }
    
    @Override
    public boolean onItemLongClick(AppInfoOv appInfo, int index) {
        // The parameter shadows the appInfo field; the statistic is recorded only when both the
        // parameter and its source tag are non-null.
        if (appInfo != null && appInfo.getSourceTag() != null) {
            ActionDataManager.setString(StoreApplication.getAppContext(),
                    68131331,
                    appInfo.getSourceTag());
        }
        return false;
    }
    
    @Override
    protected void loadData() {
        showLoading();

        // An existing ArticleInfo is reused on reload; a new loader is built each time and fills
        // that same object.
        if (article == null) {
            article = new ArticleInfo();
        }
        articleLoader = new ArticleLoader(this, article);
        articleLoader.setListener(this);
        // Loader callbacks arrive through the main handler, so onSuccess and onFailed can touch
        // views directly.
        articleLoader.setHandler(UiUtils2.getMainHandler());
        articleLoader.setArticleId(articleId);
        RequestHelper.prepare(this, articleLoader);
        appDataManager.submit(articleLoader);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initData();

        loadData();
        ActionDataManager.putInt(this, 82331508);

    }

    @Override
    public void onFailed(int type, int code) {
        // Only the loading state is updated; no article content is shown.
        onPageLoaded(false);
    }

    @Override
    public void onSuccess(int type) {
        // The loading state is finished before the content is built; showArticle then reads the
        // article the loader filled in.
        onPageLoaded(true);
        showArticle();
    }

}
