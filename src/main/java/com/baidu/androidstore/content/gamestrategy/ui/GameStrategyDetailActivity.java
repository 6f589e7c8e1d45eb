/*
 * Shows one game-strategy document, fetched by id, as a list whose header holds an HTML, video or
 * GIF body, with related-app and comment cards below and a strip of related strategies. onCreate
 * builds the views, reads the document id and the play flag from the intent, and then requests the
 * detail. The response callback hands the parsed detail to bindDetail, which picks the body by
 * accessory type and fills the card data source. Scrolling the list drives the navigation bar
 * alpha, the title fade, the pinned video and the scroll-to-top icon, and sets one-time flags that
 * onDestroy and the handlers turn into statistics. Likes, sharing, comment editing and comment
 * reloads start in click handlers and return through callbacks implemented here.
 */
package com.baidu.androidstore.content.gamestrategy.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.datasource.CardFactory;
import com.baidu.androidstore.cards.core.datasource.CardListAdapter;
import com.baidu.androidstore.cards.core.model.CardClickListener;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.model.ItemActionListener;
import com.baidu.androidstore.content.community.ImageInfo;
import com.baidu.androidstore.content.community.ui.PhotoShowType;
import com.baidu.androidstore.content.community.ui.PicShowAndSelectActivity;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyDetailOv;
import com.baidu.androidstore.content.gamestrategy.ui.helper.ReadState;
import com.baidu.androidstore.content.gamestrategy.ui.helper.ReadStateUtil;
import com.baidu.androidstore.content.gamestrategy.ui.helper.VideoTagHandler;
import com.baidu.androidstore.content.gamestrategy.ui.widget.GifPlayView;
import com.baidu.androidstore.content.gamestrategy.ui.widget.ThumbListener;
import com.baidu.androidstore.content.gamestrategy.ui.widget.VideoPlayView;
import com.baidu.androidstore.content.previewer.convert.ConversionTask;
import com.baidu.androidstore.content.previewer.convert.ConvertError;
import com.baidu.androidstore.content.previewer.convert.ConvertException;
import com.baidu.androidstore.content.previewer.convert.HtmlConverter;
import com.baidu.androidstore.content.previewer.convert.ResultCallback;
import com.baidu.androidstore.content.previewer.convert.TagHandler;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.net.request2.Request;
import com.baidu.androidstore.net.request2.RequestFactory;
import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResponseCallback;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.net.parse.BaseParser;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.CommentInfoOv;
import com.baidu.androidstore.player.MediaPlayerWrapper;
import com.baidu.androidstore.player.UserInteractionListener;
import com.baidu.androidstore.request.ObtainCommentListTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.share.ShareCallback;
import com.baidu.androidstore.share.ShareController;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.CommentListActivity;
import com.baidu.androidstore.ui.PlaybackTracker;
import com.baidu.androidstore.ui.SentCommentActivity;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.cards.AppCardData;
import com.baidu.androidstore.ui.cards.CommentCardData;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;
import com.baidu.androidstore.widget.SmoothScrollFrameLayout;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own listener for clicks, list scrolling, card actions, video thumbnails,
 * HTML conversion, comment tasks, player interaction and sharing. Each callback below reads and
 * writes the shared fields directly.
 */
public class GameStrategyDetailActivity extends BaseAppActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, ItemActionListener, CardClickListener,
        ThumbListener, ResultCallback<String, View>, TaskCallback, UserInteractionListener, ShareCallback {

    static final String TAG = GameStrategyDetailActivity.class.getSimpleName();
    private TextView titleText;
    private TextView viewCountText;
    private TextView authorTimeText;
    private ViewGroup strategyContainer;
    /**
     * Display options for related-item images. They are built lazily for the first related card
     * and reused for every later one.
     */
    private DisplayOptions imageLoader;
    private ViewGroup relatedListContainer;
    private View relatedContainer;
    private View scrollTopIcon;
    private View videoPlaceholder;
    private VideoPlayView videoView;
    private SmoothScrollFrameLayout videoScrollContainer;
    private ImageView likeButton;
    private TextView likeCountText;
    /**
     * Like state for this document. read means the user has liked it, and count holds the total
     * that is shown.
     */
    private ReadState likeState;
    private ScrollLoadMoreListView commentListView;
    /**
     * Data source behind the comment list. Related-app and comment cards are added to it, and it
     * receives card progress and app-state updates.
     */
    private CardFactory cardAdapter;
    private TextView prefaceText;
    private View prefaceContainer;
    private View titleContainer;
    private TextView sourceText;
    private ShareController shareHelper;
    /**
     * Body kind taken from the detail: 1 converts HTML content, 2 shows the video view and 3 shows
     * the GIF view. onScroll also uses it to choose which height drives the navigation alpha.
     */
    private int pageType;
    private String docId;
    /**
     * Starts as an empty object in initData and is replaced by the parsed response in loadDetail.
     */
    StrategyDetailOv strategyDetail;
    private View shareButton;
    private int page;
    /**
     * Image URLs taken from the tag of the converted HTML view. An image view's id is its index
     * into this list.
     */
    List<String> imageUrls;
    /**
     * Set while the video is prepared or playing, so that the next scroll after it stops forces
     * the video container back in line.
     */
    private boolean pendingScrollReset;
    /**
     * How far, in pixels, the list header's top has moved above the list top. It is recomputed on
     * every scroll event.
     */
    private int scrollY;
    /**
     * Latest comment reload task. onSuccess reads its comments when task id 12 completes.
     */
    private ObtainCommentListTask commentTask;
    /**
     * record the currently binded comment cards
     */
    private List<CommentCardData> commentCards;
    private View listHeaderView;
    /**
     * Creation time, used in onDestroy to report how long the page stayed open.
     */
    private long startTime;
    private View subTitleView;
    /**
     * Cached result of buildStatsKey.
     */
    private String statsKey;
    /**
     * Set once the scroll comes near the comment bar. If it is still false in onDestroy, the
     * document id is reported.
     */
    private boolean commentBarReached;
    /**
     * Set, and reported, only once, when the scroll passes the bottom of the list header.
     */
    private boolean commentSectionReached;
    private View likeSmallButton;
    /**
     * Comes from the intent's is_playing extra and lets bindDetail continue a playback that is
     * already running.
     */
    private boolean isPlayingFromIntent;
    private GifPlayView gifPlayView;
    private View likeContainer;
    private View playNowView;
    /**
     * Converts the HTML content into a view for type 1 bodies. Its listener is this activity,
     * through onValue and onResult.
     */
    private ConversionTask<String, View> viewLoader;
    /**
     * Play-button statistics. section counts how often play-now appears and position counts
     * replays; both are reported in onDestroy.
     */
    private PlayButtonStatistics viewStats = new PlayButtonStatistics();
    /**
     * Paused and resumed together with the activity in onPause and onResume.
     */
    private PlaybackTracker playbackTracker = new PlaybackTracker();

    /**
     * The call order matters here. initViews creates the list and header that initData attaches
     * the adapter to, and initData must set docId before restartActivity sends the detail request.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        restartActivity();
    }

    /**
     * Clears the shared HTML converter's tag handler installed in initData and releases the shared
     * media player. It then reports visit statistics and releases the share controller if one was
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HtmlConverter.getInstance().setTagHandler((TagHandler) null);
        MediaPlayerWrapper.releaseInstance();

        // The comment bar was never reached during this visit, so the document id is recorded
        // under this key.
        if (!commentBarReached) {
            ActionDataManager.setString(this, 68131363, docId);
        }
        // The value is the stats key followed by the time on the page in milliseconds. For
        // example, "d1_5_" with 42000 ms gives "d1_5_42000".
        ActionDataManager.setString(this, 68131364, buildStatsKey() + (System.currentTimeMillis() - startTime));

        viewStats.reportPlayClick(this);

        if (shareHelper != null) {
            shareHelper.release();
        }
    }

    /**
     * Forwards progress for a card tag to the card data source and does nothing before initData
     * has created it.
     */
    @Override
    public void onProgress(String tag, int position) {
        if (cardAdapter != null) {
            cardAdapter.onCardPosition(tag, position);
        }
    }

    /**
     * Task id 12 is the one requestComments assigns, so a successful reload replaces the shown
     * comments with the fresh ones.
     */
    @Override
    public void onSuccess(int taskId) {
        switch (taskId) {
            case 12:
                showComments(commentTask.getComments());
                break;
        }
    }

    /**
     * A failed reload is only logged, and the comments already bound stay in place.
     */
    @Override
    public void onFailed(int taskId, int code) {
        switch (taskId) {
            case 12:
                Logger.debug(TAG, " get new comments failed");
                break;
        }
    }

    @Override
    public void onValue(String tag, View value) {
    }

    /**
     * Passes app install-state changes to the card data source so that the matching related-app
     * card can update.
     */
    @Override
    public void onAppStateChanged(String tag, AppState appState) {
        if (cardAdapter != null) {
            cardAdapter.onCardApp(tag, appState);
        }
    }

    /**
     * Conversion failures are only logged here.
     */
    @Override
    public void onResult(String tag, ConvertError error, ConvertException value) {
        Logger.debug(TAG, "conver failed : " + error + " , e : " + value.getMessage());
    }

    /**
     * Starts the detail page. The bundle keys doc_id and is_playing are the ones initData reads
     * back, and the launch is counted with the document id as its label.
     */
    public static void launch(Context context, String docId, boolean isPlayingFromWindow) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("doc_id", docId);
        bundle.putBoolean("is_playing", isPlayingFromWindow);
        IntentLauncher.startActivityWithBundle(context, GameStrategyDetailActivity.class, bundle);
        String gaLabel = docId;
        ActionDataManager.setString(context, 68131362, gaLabel);
    }


    /**
     * A successful share records the accessory id, and a failed one records the channel instead.
     */
    @Override
    public void onShareResult(boolean success, int error, String channel) {
        if (success) {
            ActionDataManager.setString(GameStrategyDetailActivity.this, 68131413, strategyDetail.getCard().getAccessoryId());
        } else {
            ActionDataManager.setString(GameStrategyDetailActivity.this, 68131414, channel);
        }
    }


    /**
     * Looks up the header views. It runs from initViews, before bindDetail and
     * handleScrollPosition use them.
     */
    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.title);
        viewCountText = (TextView) view.findViewById(R.id.pv_view);
        authorTimeText = (TextView) view.findViewById(R.id.author_time);
        prefaceText = (TextView) view.findViewById(R.id.preface);
        prefaceContainer = view.findViewById(R.id.preface_container);
        strategyContainer = (ViewGroup) view.findViewById(R.id.strategy_container);
        likeButton = (ImageView) view.findViewById(R.id.like_btn);
        relatedListContainer = (ViewGroup) view.findViewById(R.id.relative_list);
        likeCountText = (TextView) view.findViewById(R.id.like_count_text);
        titleContainer = view.findViewById(R.id.title_container);
        // Tells the parent views not to intercept touch events, so touches on the related strip
        // reach the strip itself.
        relatedListContainer.requestDisallowInterceptTouchEvent(true);
        relatedContainer = view.findViewById(R.id.relative_container);
        sourceText = (TextView) view.findViewById(R.id.source);
        videoPlaceholder = view.findViewById(R.id.video_view_placeholder);
        subTitleView = view.findViewById(R.id.sub_title);
        likeContainer = view.findViewById(R.id.like_container);
        gifPlayView = (GifPlayView) view.findViewById(R.id.gif_player_view);

        // Sizes the video placeholder and the GIF view with a 16 by 9 ratio. The placeholder
        // height later sets the pin point in handleScrollPosition.
        UiUtils2.adjustHeightOnLayout(16, 9, videoPlaceholder);
        UiUtils2.adjustHeightOnLayout(16, 9, gifPlayView);
        likeButton.setOnClickListener(this);
    }


    /**
     * Routes clicks. Both like buttons share one handler, so the large and small buttons stay in
     * step through updateLikeState.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_btn:
                shareStrategy();
                break;
            case R.id.like_btn:
            case R.id.like_btn_small:
                handleLikeClick(view);
                break;
            case R.id.comment_list_entry:
                openCommentList(docId);
                break;
            case R.id.comment_input:
                openCommentEditor();
                break;
            case R.id.scroll_top_icon:
                scrollToTop();
                break;
            default:
                break;
        }
    }

    /**
     * Jumping to position 0 shows the header again. onScroll then hides the icon once scrollY
     * falls below the threshold.
     */
    private void scrollToTop() {
        ActionDataManager.putInt(this, 82331549);
        commentListView.setSelection(0);
    }

    /**
     * Does nothing when the document id is empty, for example when the intent had no doc_id extra.
     */
    private void openCommentList(String resourceId) {
        if (!TextUtils.isEmpty(resourceId)) {
            CommentListActivity.start(
                    GameStrategyDetailActivity.this,
                    2, resourceId,
                    false);
        }
    }


    /**
     * A like is kept once per document. The read flag is stored under "game_strategy_like" plus
     * the doc id, both buttons are updated, the server is told and the button plays a scale
     * animation. Any later tap only shows a toast.
     */
    private void handleLikeClick(View view) {
        if (!likeState.read) {
            ReadStateUtil.markRead(likeState, "game_strategy_like" + docId);
            updateLikeState();
            // Posts the like to the server; the response is only logged.
            setLoadingVisible(likeState.read);

            Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_big_small);
            view.startAnimation(alphaAnimation);
            ActionDataManager.putInt(this, 82331546);
            ActionDataManager.setString(this, 68131389, buildStatsKey());
        } else {
            UiUtils2.showToast(this, R.string.like_already, android.widget.Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends a POST to AddLikeAccessory with the document id as resid and logs the success flag of
     * the response.
     */
    private void setLoadingVisible(boolean visible) {
        Request request = RequestFactory.createRequester(this);
        String pureUrl = UrlUtils.joinUrl(AppConfig.androidAppUrl, "/Accessory/AddLikeAccessory",
                "resid=" + docId);
        request.post(pureUrl, null, null, new BaseParser(), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                Logger.debug(TAG, "like success=" + response.success);
            }
        });
    }

    /**
     * Mirrors the like state on the small button and the like container through their selected
     * state, and shows the raw count.
     */
    private void updateLikeState() {
        likeSmallButton.setSelected(likeState.read);
        likeContainer.setSelected(likeState.read);
        likeCountText.setText(String.valueOf(likeState.count));
    }


    /**
     * Formats a count through SizeFormatter. When the result has no decimal point and the device
     * country is ID, it is formatted again with the pt-BR locale. Any exception keeps the first
     * result.
     */
    private String formatCount(int count) {
        Locale locale = Locale.getDefault();
        String ret = SizeFormatter.format(count, (String) null);

        try {
            if (!ret.contains(".")) {
                String country = locale.getCountry();
                if ("ID".equals(country)) {
                    ret = SizeFormatter.format(ptBrLocale, count, null);
                }
            }
        } catch (Exception e) {
        }

        return ret;
    }


    /**
     * Fills the header from the loaded detail and is called from the successful response in
     * loadDetail. An empty title, author/time, preface or source leaves the view unchanged or
     * hides it. The accessory type then selects the body, and related apps, comments and related
     * strategies are bound last.
     */
    final void bindDetail() {
        if (!TextUtils.isEmpty(strategyDetail.getCard().getTitle())) {
            titleText.setText(strategyDetail.getCard().getTitle());
        }
        // Author and time share one line. With only a create time, the line holds just the
        // formatted time text and no author part.
        if (!TextUtils.isEmpty(strategyDetail.getCard().getAuthor()) || !TextUtils.isEmpty(strategyDetail.getCard().getCreateTime())) {
            StringBuilder time = new StringBuilder();
            if (!TextUtils.isEmpty(strategyDetail.getCard().getAuthor())) {
                time.append(getString(R.string.game_strategy_author, strategyDetail.getCard().getAuthor())).append(" ");
            }
            if (!TextUtils.isEmpty(strategyDetail.getCard().getCreateTime())) {
                time.append(getString(R.string.game_strategy_time, strategyDetail.getCard().getCreateTime()));
            }
            authorTimeText.setText(time.toString());
            authorTimeText.setVisibility(View.VISIBLE);
        } else {
            authorTimeText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(strategyDetail.getCard().getPreface())) {
            prefaceContainer.setVisibility(View.VISIBLE);
            prefaceText.setText(strategyDetail.getCard().getPreface());
        } else {
            prefaceContainer.setVisibility(View.GONE);
        }
        viewCountText.setText(formatCount(strategyDetail.getCard().getReadCount()));

        // The vote count from the server replaces any count that initData added locally.
        likeState.count = strategyDetail.getCard().getVoteCount();
        likeCountText.setText(formatCount(likeState.count));

        pageType = strategyDetail.getCard().getAccessoryType();
        if (!TextUtils.isEmpty(strategyDetail.getCard().getFromText())) {
            sourceText.setText(getString(R.string.game_strategy_source, strategyDetail.getCard().getFromText()));
            sourceText.setVisibility(View.VISIBLE);
        } else {
            sourceText.setVisibility(View.GONE);
        }
        // Video and GIF pages switch the top padding to the normal padding. The HTML body keeps
        // the navigation bar height as its top padding, so the title starts below the bar.
        int padding = getResources().getDimensionPixelOffset(R.dimen.game_strategy_detail_title_normal_padding);
        int topPadding = getResources().getDimensionPixelOffset(R.dimen.dimen_navigation_bar_height);
        switch (pageType) {
            case 2:
                titleContainer.setSelected(true);
                showVideoArea(true);
                strategyContainer.setVisibility(View.GONE);
                titleText.setTextColor(getResources().getColor(R.color.black_color));
                viewCountText.setTextColor(getResources().getColor(R.color.transparent_black_90));
                if (!TextUtils.isEmpty(strategyDetail.getCard().getSource())) {
                    videoView.setPlayUrl(strategyDetail.getCard().getSource());
                    videoView.setThumbUrl(strategyDetail.getCard().getImageUrl());
                    videoView.setPlayTime(strategyDetail.getCard().getTime());
                    videoView.setDocId(strategyDetail.getCard().getAccessoryIdValue());
                    Logger.debug(TAG, "isWindowPlyaing:" + isPlayingFromIntent);
                    // Continues the running playback only when the page was launched with
                    // is_playing and the activity is not already finishing.
                    if (isPlayingFromIntent && !finished) {
                        videoView.continueCurrentPlay();
                    }
                } else {
                    Logger.warn(TAG, "video src is null");
                }
                // video and gif pages use the normal padding on top as well
                topPadding = padding;
                break;
            case 3:
                titleContainer.setSelected(true);
                gifPlayView.setVisibility(View.VISIBLE);
                strategyContainer.setVisibility(View.GONE);
                titleText.setTextColor(getResources().getColor(R.color.black_color));
                viewCountText.setTextColor(getResources().getColor(R.color.transparent_black_90));
                if (!TextUtils.isEmpty(strategyDetail.getCard().getSource())) {
                    gifPlayView.setCanFullScreen(true);
                    gifPlayView.setData(strategyDetail.getCard());
                } else {
                    Logger.warn(TAG, "video src is null");
                }
                topPadding = padding;
                break;
            case 1:
                titleContainer.setSelected(false);
                showVideoArea(false);
                strategyContainer.setVisibility(View.VISIBLE);
                viewCountText.setTextColor(getResources().getColor(R.color.game_strategy_base_card_view_count));
                titleText.setTextColor(getResources().getColor(R.color.white));

                // Converts the HTML synchronously. The returned view's tag holds the image URL
                // list that imageClickListener indexes.
                String content = strategyDetail.getCard().getContent();
                if (!TextUtils.isEmpty(content)) {
                    viewLoader.setInput(content);
                    viewLoader.setArguments(GameStrategyDetailActivity.this, imageClickListener);
                    try {
                        View view = viewLoader.convert();
                        if (view != null) {
                            strategyContainer.addView(view);
                            imageUrls = (List<String>) view.getTag();
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                break;
            default:
                Logger.warn(TAG, "page type is wrong ! : " + pageType);
        }
        // topPadding equals padding for types 2 and 3, and the navigation bar height for every
        // other type.
        titleContainer.setPadding(0, topPadding, 0, padding);
        cardAdapter.setLoaded(true);

        bindRelatedApps(strategyDetail.getPackages());
        showComments(strategyDetail.getComments());
        bindRelatedStrategies(strategyDetail.getRelatedCards());

        // The share button shows only when StrategyBaseCardOv.isValidCard accepts the card.
        shareButton.setVisibility(StrategyBaseCardOv.isValidCard(strategyDetail.getCard()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Built once and then cached: the document id, an underscore and the package id for each
     * related app, then a trailing underscore. For example, doc "d1" with packages 5 and 7 gives
     * "d1_5_7_". If it is called before the detail arrives, it caches "d1_" and keeps that value.
     */
    private String buildStatsKey() {
        if (TextUtils.isEmpty(statsKey)) {
            StringBuilder stringBuilder = new StringBuilder(docId);
            if (strategyDetail != null && strategyDetail.getPackages() != null) {
                for (AppInfoOv app : strategyDetail.getPackages()) {
                    stringBuilder.append("_").append(app.getPackageId());
                }
            }
            statsKey = stringBuilder.append("_").toString();
        }
        return statsKey;
    }

    /**
     * Each related app gets its install status filled before its card is added. The card's action
     * listener is this activity, so handle sees its clicks.
     */
    private void bindRelatedApps(List<AppInfoOv> apps) {
        if (apps != null && apps.size() > 0) {
            for (AppInfoOv app : apps) {
                ObtainDataUtils.fillAppStatus(this, app);
                AppCardData appCard = new AppCardData();
                appCard.setApp(app);
                appCard.setListener((ItemActionListener) this);
                cardAdapter.addCard(appCard, false);
            }
            cardAdapter.clearCards();
        }
    }

    /**
     * Every item has the fixed related width, and only the first gets a left margin, which gives
     * the strip its leading padding. With no cards, the whole related section is hidden.
     */
    private void bindRelatedStrategies(List<StrategyBaseCardOv> cards) {
        if (cards != null && cards.size() > 0) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.game_strategy_detail_padding);
            for (int i = 0; i < cards.size(); i++) {
                View view = createRelatedView(cards.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.game_strategy_related_item_width), ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    params.leftMargin = padding;
                }
                relatedListContainer.addView(view, params);
            }
            relatedContainer.setVisibility(View.VISIBLE);
        } else {
            relatedContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Inflates one related item and stores the card as the view tag for relatedClickListener.
     */
    private View createRelatedView(StrategyBaseCardOv card) {
        View view = LayoutInflater.from(this).inflate(R.layout.game_strategy_related_item, null);
        RecyclingImageView imageView = (RecyclingImageView) view.findViewById(R.id.image);
        ImageView playView = (ImageView) view.findViewById(R.id.play_view);
        TextView titleView = (TextView) view.findViewById(R.id.desc);
        if (card != null) {
            if (imageLoader == null) {
                imageLoader = DisplayOptions.builder().context(this).cacheOnDisk(false);
            }
            imageView.setImageUrl(card.getImageUrl(), imageLoader);
            titleView.setText(card.getTitle());
            // Defaults to 1, which hides the play icon, if reading the type throws
            // NumberFormatException.
            int type = 1;
            try {
                type = card.getAccessoryType();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            switch (type) {
                case 3:
                    playView.setImageResource(R.drawable.game_strategy_card_gif_play);
                    break;
                case 2:
                    playView.setImageResource(R.drawable.game_strategy_card_play);
                    break;
                default:
                    playView.setVisibility(View.GONE);
            }
        }
        view.setTag(card);
        view.setOnClickListener(relatedClickListener);
        return view;
    }

    /**
     * Replaces the comment cards, first removing those bound earlier so that a reload does not
     * duplicate them. The first comment carries the reviews title and the last gets the see-all
     * button; with one comment only the title is set. A null or empty list shows the footer with
     * the no-comment text.
     */
    private void showComments(List<CommentInfoOv> commentsOv) {
        boolean noComment = true;
        if (null != commentCards && commentCards.size() > 0) { // remove current bound comment cards
            for (CommentCardData curCardData : commentCards) {
                cardAdapter.removeCard(curCardData);
            }
            commentCards.clear();
        }
        if (null != commentsOv && commentsOv.size() > 0) {
            int len = commentsOv.size();
            int lastIndex = len - 1;
            for (int index = 0; index < len; index++) {
                CommentCardData cardData = new CommentCardData();
                CommentInfoOv info = commentsOv.get(index);
                // Tags each comment with resource type 2 and this document id, the same type used
                // by openCommentList and requestComments.
                info.setResType(2);
                info.setResId(docId);
                cardData.comment = info;
                if (index == 0) { // add list header
                    cardData.title = getResources().getString(R.string.str_detail_reviews);
                    cardData.titleDividerVisible = false;
                } else if (index == lastIndex) { // add commentInfoOv all button footer for last comment
                    cardData.commentAllVisible = true;
                }
                cardData.setClickListener(this);
                cardAdapter.addCard(cardData, false);
                commentCards.add(cardData);
            }
            cardAdapter.clearCards();
            commentListView.getFooterView().setVisibility(View.GONE);
            noComment = false;
        }
        if (noComment) {
            commentListView.getFooterView().setVisibility(View.VISIBLE);
            commentListView.setLoadStateWithText(2, R.string
                    .game_strategy_no_comment);
        }
    }

    /**
     * Scrolls both the video container and the list back to the top.
     */
    private void resetScroll() {
        videoScrollContainer.scrollTo(0, 0);
        commentListView.setSelection(0);
    }

    /**
     * Runs on every list scroll and recomputes scrollY from the header top.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollY = Math.abs(listHeaderView.getTop());
        boolean isVideoPlaying = handleScrollPosition(scrollY);

        // The top icon appears once scrollY exceeds AppConfig.endIndex and hides once it drops
        // below. The isShown checks avoid setting the visibility again on each event.
        if (scrollY > AppConfig.endIndex && !scrollTopIcon.isShown()) {
            scrollTopIcon.setVisibility(View.VISIBLE);
        } else if (Math.abs(listHeaderView.getTop()) < AppConfig.endIndex && scrollTopIcon.isShown()) {
            scrollTopIcon.setVisibility(View.GONE);
        }
        int titleHeight;
        if (pageType == 1) {
            titleHeight = titleContainer.getHeight();
        } else {
            titleHeight = videoPlaceholder.getHeight();
        }
        // While the video is pinned or prepared, the alpha is left to the video handling.
        // Otherwise it follows the scroll over the title or placeholder height: scrollY 100 over a
        // height of 400 gives 100/400*255, cut to 63.
        if (titleHeight > 0 && !isVideoPlaying) { // linear change actionBar alpha
            if (scrollY < titleHeight) {
                setNavigationAlpha((int) ((float) scrollY / titleHeight * 255));
            } else {
                setNavigationAlpha(255);
            }
        }
        float alpha = 1f;
        int navigationHeight = navigationBar.getHeight();
        // On API 11 and up, and only for type 1 bodies, the title and subtitle fade out across the
        // navigation bar height. For example, scrollY 25 over a height of 100 gives alpha 0.75.
        // View.setAlpha needs API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && navigationHeight > 0 && pageType == 1) { // linear change title alpha
            if (scrollY < navigationHeight) {
                alpha = 1.0f - (float) scrollY / navigationHeight;
                titleText.setAlpha(alpha);
                subTitleView.setAlpha(alpha);
            } else {
                titleText.setAlpha(0);
                subTitleView.setAlpha(0);
            }
        }

        if (!commentBarReached) { // judge if reach the bottom to report
            // The reach point is list height plus header height minus the comment bar height, for
            // example 1600 + 2400 - 120 = 3880. The flag is set once scrollY plus endIndex reaches
            // it.
            int reachBottomY = commentListView.getHeight() + listHeaderView.getHeight() - getResources()
                    .getDimensionPixelOffset(R.dimen.game_strategy_comment_bar_height);
            if (reachBottomY > 0 && (scrollY + AppConfig.endIndex >= reachBottomY)) {
                commentBarReached = true;
            }
        }
        // Reported once, when scrollY plus endIndex reaches the bottom of the header.
        if (!commentSectionReached) { // judge if last item after header is show to report
            int bottomY = listHeaderView.getHeight();
            if (bottomY > 0 && (scrollY + AppConfig.endIndex >= bottomY)) {
                commentSectionReached = true;
                ActionDataManager.putInt(this, 82331548);
            }
        }
    }

    /**
     * Moves the video container unless it is already running a scroll of its own.
     */
    private void scrollVideoTo(int y, boolean smooth) {
        if (!videoScrollContainer.isScrolling()) {
            videoScrollContainer.scrollTo(0, y);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // Moves the video with the list until it reaches the navigation bar, then pins it there;
    // returns true while the video is pinned or prepared.
    private boolean handleScrollPosition(int scrollY) {
        boolean isVideoPlaying = false;
        if (videoScrollContainer.getVisibility() == View.VISIBLE) {
            boolean forceScroll = false;
            if (!videoView.isVideoPrepared() && !videoView.isVideoPlaying()) {
                if (pendingScrollReset) {
                    pendingScrollReset = false;
                    forceScroll = true;
                }
                // The pin point is the placeholder height minus the navigation bar height minus
                // one, for example 608 - 144 - 1 = 463. At or past it, the video is held at 463
                // under a dark bar and the play-now button appears.
                int yLimit = videoPlaceholder.getHeight() - navigationBar.getHeight() - 1;
                if (scrollY >= yLimit) {
                    if (playNowView.getVisibility() != View.VISIBLE) {
                        playNowView.setVisibility(View.VISIBLE);
                        // Counted only when play-now goes from hidden to visible, not on every
                        // scroll event.
                        viewStats.section++;
                    }
                    setNavigationBackgroundColor(0xCC000000);

                    scrollVideoTo(yLimit, false);

                    isVideoPlaying = true;
                } else {
                    playNowView.setVisibility(View.GONE);
                    setNavigationBackgroundColor(getResources().getColor(R.color.color_transparent_50));
                    setNavigationAlpha(0);


                    // Below the pin point, the video container scrolls by the same amount as the
                    // list, so it follows the placeholder.
                    scrollVideoTo(scrollY, forceScroll);
                }
            } else {
                // While the video is prepared or playing, scrolling does not move it. The flag
                // makes the next scroll after playback realign it.
                pendingScrollReset = true;
            }
            if (videoView.isVideoPrepared()) {
                isVideoPlaying = true;
            }
        }
        return isVideoPlaying;
    }

    /**
     * When playback starts, the page scrolls back to the top so the video is fully in view, and
     * the bar is made transparent.
     */
    @Override
    public void onPlayStarted() {
        resetScroll();
        setNavigationAlpha(0);
    }

    @Override
    public void onPlayPaused() {

    }

    @Override
    public void onThumbShown() {
    }

    /**
     * Hides play-now and returns the page to the top. The play is counted under one of two keys,
     * depending on whether the list fragment is within the last three entries of the page path.
     */
    @Override
    public void onThumbHidden() {
        playNowView.setVisibility(View.GONE);
        resetScroll();
        boolean fromDetailList = PagePathManager.getInstance().containsPageWithin(GameStrategyListFragment.class.getSimpleName(), 3);
        if (fromDetailList) {
            Logger.info(TAG, "stat video play from detail list, docId:" + docId);
            ActionDataManager.setString(GameStrategyDetailActivity.this, 68131398, docId);
        } else {
            Logger.info(TAG, "stat video play from main tab, docId:" + docId);
            ActionDataManager.setString(GameStrategyDetailActivity.this, 68131397, docId);
        }
    }

    /**
     * The image's view id is its index in imageUrls, and ids outside the list are ignored. A valid
     * click opens the photo viewer at that index over all the images.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (imageUrls != null && imageUrls.size() != 0) {
                int id = v.getId();
                Logger.debug(TAG, "img click id : " + id + " , size : " + imageUrls.size());
                if (id >= 0 && id < imageUrls.size()) {
                    ActionDataManager.putInt(GameStrategyDetailActivity.this, 82331545);
                    PicShowAndSelectActivity.launch(GameStrategyDetailActivity.this, PhotoShowType.FEED_PIC_SHOW, id, (ArrayList) ImageInfo.fromPaths(imageUrls));
                }
            }
        }
    };

    /**
     * Opens another detail page for the related card stored in the view tag, without continuing
     * playback.
     */
    private View.OnClickListener relatedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object != null && object instanceof StrategyBaseCardOv) {
                StrategyBaseCardOv card = (StrategyBaseCardOv) object;
                GameStrategyDetailActivity.launch(GameStrategyDetailActivity.this, card.getAccessoryIdValue(), false);
                ActionDataManager.putInt(GameStrategyDetailActivity.this, 82331553);
            }
        }
    };

    /**
     * Request code 1234 matches openCommentEditor. A RESULT_OK from the editor reloads the first
     * comments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                requestComments();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets up data and listeners. It must run after initViews, which creates commentListView, and
     * before loadDetail, which needs docId.
     */
    private void initData() {
        startTime = System.currentTimeMillis();
        cardAdapter = new CardFactory();
        CardListAdapter adapter = new CardListAdapter(this, commentListView);
        adapter.setDataSource(cardAdapter);
        adapter.setStatusHandler(installClickHandler);
        commentListView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            // docId stays null if the intent has no doc_id extra.
            docId = intent.getStringExtra("doc_id");
            isPlayingFromIntent = intent.getBooleanExtra("is_playing", false);
        }
        likeState = new ReadState();
        strategyDetail = new StrategyDetailOv();

        // A like stored earlier for this document adds one to the local count until bindDetail
        // sets the server value.
        if (ReadStateUtil.isRead(likeState, "game_strategy_like" + docId)) {
            likeState.count += 1;
        }
        updateLikeState();
        // The HTML converter is a shared singleton, so its tag handler is bound to this document
        // here and cleared in onDestroy.
        VideoTagHandler tagHandler = new VideoTagHandler();
        tagHandler.setDocId(docId);
        HtmlConverter.getInstance().setTagHandler(tagHandler);
        viewLoader = new ConversionTask<>(HtmlConverter.getInstance());
        viewLoader.setListener(this);
        commentCards = new ArrayList<CommentCardData>();
        viewStats.pageName = docId;
    }

    /**
     * Builds the page: a transparent navigation bar, the comment list with the strategy header,
     * the scroll-to-top icon, the video view and a play-now button in the bar's center.
     */
    private void initViews() {
        addContentView(LayoutInflater.from(this).inflate(R.layout.game_strategy_common_detail_activity, null));
        setNavigationMode(3);
        setTransparentNavigation(true);
        setNavigationBackgroundColor(getResources().getColor(R.color.color_transparent_50));
        navigationBar.setBackButtonImage(R.drawable.game_strategy_back);
        navigationBar.findViewById(R.id.bar_back_btn_layout).setPadding(getResources().getDimensionPixelOffset(R.dimen.game_strategy_back_padding), 0, 0, 0);
        setNavigationAlpha(0);
        initLoading(findViewById(R.id.ll_empty));

        commentListView = (ScrollLoadMoreListView) findViewById(R.id.listview);
        listHeaderView = LayoutInflater.from(this).inflate(R.layout.game_strategy_common_detail_header, null);
        commentListView.addHeaderView(listHeaderView);
        commentListView.setCleanAdsFragmentOnScrollListener(this);

        scrollTopIcon = findViewById(R.id.scroll_top_icon);
        scrollTopIcon.setOnClickListener(this);

        videoScrollContainer = (SmoothScrollFrameLayout) findViewById(R.id.video_scroll_container);
        videoView = (VideoPlayView) findViewById(R.id.video_view);
        UiUtils2.adjustHeightOnLayout(16, 9, videoView);
        videoView.setOnThumbListener(this);
        videoView.setOnUserInteractionListener(this);
        bindViews(listHeaderView);
        initActionButtons();

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        playNowView = LayoutInflater.from(this).inflate(R.layout.video_play_now, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        navigationBar.addCenterView(playNowView, params);
        // Starts invisible. handleScrollPosition shows or hides it while the video is pinned, and
        // replayVideo hides it.
        playNowView.setVisibility(View.INVISIBLE);
        playNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayVideo();
            }
        });
    }

    /**
     * Wires the bottom operation bar: the comment input, comment list entry, small like button and
     * share button all route to onClick.
     */
    private void initActionButtons() {
        TextView input = (TextView) findViewById(R.id.comment_input);
        View list = findViewById(R.id.comment_list_entry);
        View container = findViewById(R.id.operation_container);
        container.setVisibility(View.VISIBLE);

        likeSmallButton = findViewById(R.id.like_btn_small);
        likeSmallButton.setOnClickListener(this);
        list.setOnClickListener(this);
        input.setOnClickListener(this);
        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);
    }

    /**
     * Reload hook from the base activity, also called from onCreate. It fetches the detail again.
     */
    @Override
    protected void restartActivity() {
        loadDetail();
    }


    /**
     * Shows the loading view and requests the detail, sending page only when it is above zero. On
     * success the parsed detail replaces strategyDetail and is bound; on failure setLoadingEnabled
     * gets false and nothing is bound.
     */
    private void loadDetail() {
        showLoading();
        Request request = RequestFactory.createRequester(this);
        // LinkedHashMap keeps id ahead of page in the query string.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", docId);
        if (page > 0) {
            params.put("page", String.valueOf(page));
        }
        request.get(UrlUtils.joinUrl(AppConfig.androidAppUrl, "/Accessory/GetAccessoryDetail", params), null,
                StrategyDetailOv.createFactory(), new ResponseCallback() {
                    @Override
                    public void onResponse(Response response) {
                        if (response.success) {
                            strategyDetail = (StrategyDetailOv) response.data;
                            setLoadingEnabled(true);
                            bindDetail();
                        } else {
                            setLoadingEnabled(false);
                        }
                    }
                });
    }

    /**
     * Fetches the first five comments, starting at 0, for resource type 2 and this document. Task
     * id 12 and this listener route the result to onSuccess, and mainHandler is passed to the
     * task.
     */
    private void requestComments() {
        commentTask = new ObtainCommentListTask(this, 2, docId);
        commentTask.setCount(5);
        commentTask.setStart(0);
        commentTask.setListener(this);
        commentTask.setHandler(mainHandler);
        commentTask.setTaskId(12);
        ObtainDataUtils.addPrevPageReferer(this, commentTask);
        HttpTaskManager.getInstance().execute(commentTask);
    }

    /**
     * Creates the share controller lazily with type 3 and keeps it so onDestroy can release it.
     * The share panel opens only when the card has share info.
     */
    private void shareStrategy() {
        if (shareHelper == null) {
            shareHelper = new ShareController(this, 3);
            shareHelper.setCallback(this);
        }
        ShareInfoValues shareInfo = strategyDetail.getCard().getShareInfo();
        if (shareInfo != null) {
            ActionDataManager.setString(this, 68131411, strategyDetail.getCard().getAccessoryId());
            shareHelper.setShareInfo(shareInfo);
            shareHelper.show();
        }
    }


    /**
     * Opens the comment editor for this document with request code 1234, so onActivityResult can
     * reload the comments afterwards.
     */
    private void openCommentEditor() {
        Intent intent = new Intent(this, SentCommentActivity.class);
        intent.putExtra("resource_type", 2);
        intent.putExtra("resource_id", docId);
        intent.putExtra("need_ranking", false);
        startActivityForResult(intent, 1234);
    }

    /**
     * The placeholder and the scroll container switch together, and handleScrollPosition acts only
     * while the container is visible.
     */
    private void showVideoArea(boolean show) {
        videoPlaceholder.setVisibility(show ? View.VISIBLE : View.GONE);
        videoScrollContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the page to the top, hides play-now, plays or resumes the video and counts the
     * replay in viewStats.position.
     */
    final void replayVideo() {
        resetScroll();
        playNowView.setVisibility(View.INVISIBLE);

        videoView.playOrResume();
        viewStats.position++;
    }

    private static final Locale ptBrLocale = new Locale("pt", "BR");

    /**
     * Set in finish, so that a detail response arriving afterwards does not continue playback.
     */
    private boolean finished;

    @Override
    public void finish() {
        finished = true;
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playbackTracker.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        playbackTracker.resume(this);
    }

    /**
     * No app is claimed here, whatever its state or position.
     */
    @Override
    public boolean canHandle(AppInfoOv appInfo, int pos) {
        return false;
    }

    /**
     * For apps in the UNDOWNLOAD state, counts the click and reports the stats key. It returns
     * false in every case.
     */
    @Override
    public boolean handle(AppInfoOv appInfo, int pos) {
        if (appInfo.getState() == AppState.UNDOWNLOAD) {
            ActionDataManager.putInt(this, 82331550);
            ActionDataManager.setString(this, 68131391, buildStatsKey());
        }

        return false;
    }

    /**
     * Returns true only for comment cards and false for every other card model.
     */
    @Override
    public boolean onCardClick(View view, CardModel cardModel, int selectorId) {
        return cardModel instanceof CommentCardData;
    }

}
