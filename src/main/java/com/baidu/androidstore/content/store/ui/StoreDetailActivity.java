/*
 * Shows a user store's detail page. onCreate reads the store id and title from the intent, builds
 * the views and requests the details; detailCallback then fills the header, counts, description,
 * tag labels and tabs. The header image is also downscaled and blurred. DragTopLayout offsets
 * drive a crossfade between the collapsed bar and the header bar, and swap between the blurred and
 * original backgrounds. A like is recorded locally under "store_like_" plus the id and posted to
 * the server. Back navigation may open a share-guide dialog, and an EventBus subscription for
 * install events is active only between onResume and onPause.
 */
package com.baidu.androidstore.content.store.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.gamestrategy.ui.helper.ReadState;
import com.baidu.androidstore.content.gamestrategy.ui.helper.ReadStateUtil;
import com.baidu.androidstore.content.store.cards.StoreDetailInfo;
import com.baidu.androidstore.content.store.ui.card.AppInstallEvent;
import com.baidu.androidstore.content.store.ui.widget.CardState;
import com.baidu.androidstore.content.store.ui.widget.CardStateListener;
import com.baidu.androidstore.content.store.ui.widget.DragTopLayout;
import com.baidu.androidstore.content.store.ui.widget.ShareGuideDialog;
import com.baidu.androidstore.content.store.ui.widget.StoreLabelColors;
import com.baidu.androidstore.content.store.ui.widget.StoreLabelView;
import com.baidu.androidstore.net.request2.Request;
import com.baidu.androidstore.net.request2.RequestFactory;
import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResponseCallback;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.net.parse.BaseParser;
import com.baidu.androidstore.share.ShareCallback;
import com.baidu.androidstore.share.ShareController;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.CardListActivity;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.CircleImageView;
import com.baidu.androidstore.widget.HorizontalNavView;
import com.baidu.androidstore.widget.MarqueeTextView;
import com.baidu.androidstore.widget.ViewPager;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StoreDetailActivity extends BaseNavigationActivity implements View.OnClickListener, CardStateListener,
        ShareCallback {

    /**
     * Read from the "store_id" extra and used in the detail query, the like post, the liked-state
     * key and the tab adapter.
     */
    private String storeId;

    /**
     * Read from the "store_title" extra; it starts the statistic string built in onShareResult.
     */
    private String storeTitle;

    /**
     * Set only when the user confirms sharing in the exit dialog. It makes onShareResult finish
     * the activity and tag the statistic "passive" instead of "active".
     */
    boolean finishWhenDone;

    /**
     * Set as soon as the share dialog is shown, not when sharing succeeds; once true,
     * shouldPromptExit returns false.
     */
    private boolean shared;

    /**
     * Set by liking the store or by an AppInstallEvent, and required for the exit prompt.
     */
    private boolean likePending;

    /**
     * Created on first use in shareStore and released in onDestroy.
     */
    private ShareController shareDialog;

    private static final String STORE_DETAIL_URL = "/UserStore/GetUserStoreDetail";

    private static final String STORE_LIKE_URL = "/UserStore/LikeUserStore";

    private StoreTabPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    private HorizontalNavView tabNav;

    DragTopLayout dragLayout;

    private View titleRow;

    private CircleImageView avatarView;

    RecyclingImageView headBgView;

    private TextView nameView, appNumView, downloadNumView, likeNumView, descView;

    private StoreLabelView leftFlagView;

    private StoreLabelView rightFlagView;

    /**
     * The drawable the header image loader delivered; restored when the offset is 1 or at least
     * 0.9.
     */
    Drawable originalBackground;

    /**
     * A blurred copy of a downscaled header bitmap; shown while the drag offset is strictly
     * between 0 and 0.9.
     */
    Drawable blurredBackground;

    /**
     * Prefix for the liked-state key, so store "42" is stored under "store_like_42".
     */
    private static final String TAG_LIKE = "store_like_";

    private StoreDetailInfo storeInfo;

    private Button headBtnBack;

    private Button headBtnShare;

    private Button barBtnShare;

    private Button barBtnBack;

    private Button barBtnLike;

    private MarqueeTextView barTitleView;

    private View barLayout;

    private View barTitleRow;

    private Button headBtnLike;

    private View headBar;

    private ImageView likeIcon;

    /**
     * True while the blurred drawable is on headBgView. It stops each scroll callback from setting
     * the same drawable again.
     */
    private boolean bgApplied = false;

    private final ResponseCallback detailCallback = new ResponseCallback() {
        @Override
        public void onResponse(Response response) {
            // The success flag is passed to setLoadingEnabled, and the details are bound only on
            // success.
            if (response.success) {
                setLoadingEnabled(true);
                bindStoreDetail(response);
            } else {
                setLoadingEnabled(false);
            }
        }
    };

    /**
     * The reply is ignored, because likeStore records the like and updates the UI before the
     * request completes.
     */
    private final ResponseCallback likeCallback = new ResponseCallback() {
        @Override
        public void onResponse(Response response) {
        }
    };

    private void bindStoreDetail(Response res) {
        // The cast relies on restartActivity having requested with StoreDetailInfo.createParser.
        storeInfo = (StoreDetailInfo) res.data;

        DisplayOptions options = DisplayOptions.builder();
        options.defaultColor(getResources()
                .getColor(R.color.store_list_dark_bg_color));

        // The listener is set before setImageUrl, so it is in place when the load completes.
        headBgView.setImageLoadingListener(new com.nostra13.universalimageloader.core.listener.DrawableLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.view.RecyclingDrawable image) {
                // Only bitmap-type images get a blurred copy; for any other type both background
                // fields keep their previous values.
                if (image != null
                        && com.nostra13.universalimageloader.view.RecyclingDrawable.getImageType(imageUri)
                        == com.nostra13.universalimageloader.view.ImageType.Bitmap) {
                    originalBackground = image;
                    Bitmap bmp = ((BitmapDrawable) image.getImageDrawable()).getBitmap();
                    if (bmp != null) {
                        int w = bmp.getWidth();
                        int h = bmp.getHeight();

                        // Caps the width at AppConfig.startIndex and scales the height with
                        // integer maths. A 1440x960 bitmap with a cap of 720 becomes 720x480 here,
                        // and 360x240 after halving.
                        final int maxSize = AppConfig.startIndex;
                        if (maxSize < w) {
                            h = h * maxSize / w;
                            w = maxSize;
                        }

                        // Halving both sides cuts the pixels the blur must process by four; with
                        // filtering off, pixels are sampled without interpolation.
                        bmp = Bitmap.createScaledBitmap(bmp, w / 2, h / 2,
                                false);

                        blurredBackground = FastBlur.blurBitmap(bmp,
                                StoreDetailActivity.this);
                    }

                    // Removing the listener after the first bitmap stops later loads into this
                    // view from rebuilding the blur.
                    headBgView.setImageLoadingListener(null);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        headBgView.setImageUrl(storeInfo.imageInfo, options);

        options = DisplayOptions.builder();
        options.defaultImage(R.drawable.default_head_portrait);
        avatarView.setImageUrl(storeInfo.icon,
                options);

        nameView.setText(storeInfo.name);

        barTitleView.setText(storeInfo.name);
        // Runs after the title is set so the title row's margins match the bar buttons that are
        // visible.
        updateBarMargins();

        appNumView.setText(UiUtils2.formatCountShort(storeInfo.appCount));
        downloadNumView
                .setText(UiUtils2.formatCountShort(storeInfo.downloadCount));
        likeNumView.setText(UiUtils2.formatCountShort(storeInfo.voteCount));

        // Set description
        if (!TextUtils.isEmpty(storeInfo.description)) {
            // Renders as the author in black, a colon, and then the description. An empty
            // description hides the view but keeps its space.
            StringBuffer buf = new StringBuffer();
            buf.append("<font color='#000000'>").append(storeInfo.author)
                    .append(":").append("</font>")
                    .append(storeInfo.description);
            descView.setText(Html.fromHtml(buf.toString()));
        } else {
            descView.setVisibility(View.INVISIBLE);
        }

        // Flags
        String[] tags = storeInfo.tags;
        if (tags != null) {
            // A non-null tags array must have at least two entries, because indexes 0 and 1 are
            // read. pickColors supplies two label colours and then a text colour.
            if (!TextUtils.isEmpty(tags[0])) {
                leftFlagView.setText(tags[0]);
                int[] colors = StoreLabelColors.pickColors(tags[0]);
                leftFlagView.setColors(colors[0], colors[1]);
                leftFlagView.setTextColor(colors[2]);
                leftFlagView.setVisibility(View.VISIBLE);
                // Click listeners are attached only here, after storeInfo is set, so onClick can
                // read storeInfo.tags safely.
                leftFlagView.setOnClickListener(this);
            } else {
                leftFlagView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(tags[1])) {
                rightFlagView.setText(tags[1]);
                int[] colors = StoreLabelColors.pickColors(tags[1]);
                rightFlagView.setColors(colors[0], colors[1]);
                rightFlagView.setTextColor(colors[2]);
                rightFlagView.setVisibility(View.VISIBLE);

                rightFlagView.setOnClickListener(this);
            } else {
                rightFlagView.setVisibility(View.GONE);
            }
        }
        // Tabs
        List tabs = storeInfo.tabs;
        if (tabs != null && tabs.size() > 0) {
            // Selects the first tab. With only one tab, the tab strip is hidden.
            pagerAdapter.setTabs(storeInfo.tabs, 0);

            if (tabs.size() <= 1) {
                tabNav.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The extra keys here must match the ones setupMockPage reads.
     */
    public static void launch(Context context, String id, String title) {
        Intent i = new Intent(context, StoreDetailActivity.class);
        i.putExtra("store_id", id);
        i.putExtra("store_title", title);
        IntentLauncher.startIntent(context, i);
    }

    private void openTagStoreList(String tag, View view) {
        try {
            Bundle bundle = new Bundle();
            // The label's background colour is passed on as the theme colour for the tag list. The
            // tag is URL-encoded into the query.
            bundle.putInt("extra_theme_color", ((StoreLabelView) view).getBgColor());
            CardListActivity.startWithExtras(StoreDetailActivity.this,
                    1,
                    tag,
                    UrlUtils.joinUrl(AppConfig.androidAppUrl,
                            "/UserStore/GetUserStoreByTag",
                            new String[]{"tag", URLEncoder.encode(tag)}), bundle);
        } catch (Exception e) {
            // Any failure, such as a view that is not a StoreLabelView, is printed and the list is
            // not opened.
            e.printStackTrace();
        }
    }

    @Override
    public void onScroll(float offset) {
        updateHeaderAlpha(offset);
    }

    @Override
    public void onStateChange(CardState state) {
        // Ignore
    }

    /**
     * A null or empty list counts as being at the top. Otherwise the list is at the top when the
     * first item is visible and its top is not above the list edge.
     */
    public static boolean isListAtTop(AbsListView view) {
        return view == null || view.getChildCount() <= 0
                || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0);
    }

    /**
     * Offset 1 shows the header bar and the original background, and offset 0 shows the collapsed
     * bar. Alpha crossfading runs only on Honeycomb or later; older versions only switch
     * visibility.
     */
    private void updateHeaderAlpha(float offset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            barLayout.setAlpha(1 - offset);
            headBar.setAlpha(offset);
        }

        if (offset == 1) {
            barLayout.setVisibility(View.GONE);
            headBar.setVisibility(View.VISIBLE);
            titleRow.setVisibility(View.VISIBLE);
            if (bgApplied) {
                headBgView.setImageDrawable(originalBackground);
            }
            bgApplied = false;
        } else if (offset == 0) {
            barLayout.setVisibility(View.VISIBLE);
            headBar.setVisibility(View.GONE);
            titleRow.setVisibility(View.INVISIBLE);
        } else {
            // Swap the bars when the offset crosses the midpoint
            if (offset <= 0.5f) {
                if (barLayout.getVisibility() == View.GONE) {
                    barLayout.setVisibility(View.VISIBLE);
                    headBar.setVisibility(View.GONE);
                    titleRow.setVisibility(View.INVISIBLE);
                }
            } else if (headBar.getVisibility() == View.GONE) {
                barLayout.setVisibility(View.GONE);
                headBar.setVisibility(View.VISIBLE);
                titleRow.setVisibility(View.VISIBLE);
            }

            if (offset < 0.9f) {
                if (!bgApplied && blurredBackground != null) {
                    bgApplied = true;
                    headBgView.setImageDrawable(blurredBackground);
                }
            } else {
                if (bgApplied) {
                    bgApplied = false;
                    headBgView.setImageDrawable(originalBackground);
                }
            }
        }
    }

    private void setupMockPage() {
        // If there is no intent, storeId and storeTitle stay null.
        Intent intent = getIntent();
        if (intent != null) {
            storeId = intent
                    .getStringExtra("store_id");
            storeTitle = intent
                    .getStringExtra("store_title");
        }
    }

    private void initViews() {
        View view = layoutInflater.inflate(R.layout.activity_store_detail,
                null);

        setNavigationMode(0);
        addContentView(view);

        // Init loading stuff
        initLoading(view.findViewById(R.id.ll_empty));

        dragLayout = (DragTopLayout) view
                .findViewById(R.id.store_detail_drag_layout);
        // Dragging is off at first; the list scroll listener and the title-row click drive the
        // layout instead.
        dragLayout.setDragEnabled(false);
        dragLayout.setPanelListener(this);

        // Set collapsed height
        int h = getResources().getDimensionPixelOffset(
                R.dimen.store_detail_bar_height)
                + getResources().getDimensionPixelOffset(
                R.dimen.store_detail_tab_bar_height);
        dragLayout.setCollapsedHeight(h);

        avatarView = (CircleImageView) view
                .findViewById(R.id.store_detail_iv_person);

        headBgView = (RecyclingImageView) view
                .findViewById(R.id.store_detial_iv_head_bg);

        nameView = (TextView) view.findViewById(R.id.store_detail_tv_name);

        appNumView = (TextView) view.findViewById(R.id.store_detail_tv_app_num);

        downloadNumView = (TextView) view
                .findViewById(R.id.store_detail_tv_download_num);

        likeNumView = (TextView) view
                .findViewById(R.id.store_detail_tv_like_num);

        descView = (TextView) view.findViewById(R.id.store_detail_tv_desc);

        leftFlagView = (StoreLabelView) view
                .findViewById(R.id.store_detail_tv_flag_left);
        rightFlagView = (StoreLabelView) view
                .findViewById(R.id.store_detail_tv_flag_right);

        viewPager = (ViewPager) view
                .findViewById(R.id.store_detail_view_pager);

        tabNav = (HorizontalNavView) view
                .findViewById(R.id.store_detail_hnv_tabs);
        tabNav.setTabPaddingLeftRight(0);

        // Create adapter
        pagerAdapter = new StoreTabPagerAdapter(this, viewPager, tabNav, false,
                storeId, scrollListener);

        // Head buttons
        headBar = view.findViewById(R.id.store_detail_head_bar_rl);
        headBtnBack = (Button) view
                .findViewById(R.id.store_detail_head_bar_btn_back);
        headBtnBack.setOnClickListener(this);

        headBtnShare = (Button) view
                .findViewById(R.id.store_detail_head_bar_btn_share);
        headBtnShare.setOnClickListener(this);

        headBtnLike = (Button) view
                .findViewById(R.id.store_detail_head_bar_btn_like);
        headBtnLike.setOnClickListener(this);

        // Bar buttons
        barLayout = view.findViewById(R.id.store_detail_bar_rl);
        barBtnBack = (Button) view
                .findViewById(R.id.store_detail_bar_btn_back);
        barBtnBack.setOnClickListener(this);

        barBtnShare = (Button) view
                .findViewById(R.id.store_detail_bar_btn_share);
        barBtnShare.setOnClickListener(this);

        barBtnLike = (Button) view
                .findViewById(R.id.store_detail_bar_btn_like);
        barBtnLike.setOnClickListener(this);

        barTitleView = (MarqueeTextView) view.findViewById(R.id.store_detail_bar_tv_name);

        titleRow = view.findViewById(R.id.store_detail_tr_name);

        barTitleRow = view.findViewById(R.id.store_detail_bar_tr_name);
        barTitleRow.setOnClickListener(this);

        likeIcon = (ImageView) view.findViewById(R.id.store_detail_iv_like_num);

        ReadState readState = new ReadState();
        // Restores the liked look from the stored read state, so a store stays liked across
        // visits.
        boolean isLiked = ReadStateUtil.isRead(readState, TAG_LIKE + storeId);
        if (isLiked) {
            showLikedState();
        }

        // These two click registrations reach onClick's default branch, which does nothing.
        barLayout.setOnClickListener(this);
        view.findViewById(R.id.store_detail_ll_drag).setOnClickListener(
                this);
    }

    /**
     * Switches both like buttons and the small like icon to their pressed drawables; no code here
     * switches them back.
     */
    private void showLikedState() {
        barBtnLike.setBackgroundResource(R.drawable.store_detail_btn_like_press);
        headBtnLike.setBackgroundResource(R.drawable.store_detail_head_bar_like_press);
        likeIcon.setImageResource(R.drawable.store_detail_head_bar_small_like_press);
    }

    private void updateBarMargins() {
        // Reserves 50dp for each visible button: the left margin for back, and the right margin
        // for share and like. With all three visible that is 50dp on the left and 100dp on the
        // right.
        int w = UiUtils2.dpToPx(50.0F);
        int left = 0, right = 0;

        if (barBtnBack.getVisibility() == View.VISIBLE) {
            left += w;
        }

        if (barBtnShare.getVisibility() == View.VISIBLE) {
            right += w;
        }

        if (barBtnLike.getVisibility() == View.VISIBLE) {
            right += w;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barTitleRow.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        params.leftMargin = left;
        params.rightMargin = right;

        barTitleRow.setLayoutParams(params);
    }

    private void likeStore() {
        ReadState readState = new ReadState();
        final boolean isLiked = ReadStateUtil.isRead(readState, TAG_LIKE
                + storeId);
        // A store can be liked only once per install, because the read-state key is marked right
        // after the post is sent.
        if (!isLiked) {
            likePending = true;

            // Records a statistic under a fixed numeric id with the store id as its value.
            ActionDataManager.setString(this,
                    68131421, storeId);

            Request req = RequestFactory.createRequester(this);
            String postData = "resid=" + storeId;
            String url = UrlUtils.joinUrl(AppConfig.androidAppUrl,
                    STORE_LIKE_URL, new String[0]);
            req.post(url, null, postData, new BaseParser(), likeCallback);
            ReadStateUtil.markRead(new ReadState(), TAG_LIKE + storeId);
            if (storeInfo != null) {
                // Shows the plain count plus one, not the short format bindStoreDetail uses, and
                // only once details have loaded.
                likeNumView.setText(String.valueOf(storeInfo.voteCount + 1));
            }
            showLikedState();
        }
    }

    final void shareStore() {
        if (shareDialog == null) {
            shareDialog = new ShareController(this, 3);
            shareDialog.setCallback(this);
        }

        // Without loaded share info nothing is shown and shared stays false, so the exit prompt
        // can still appear.
        if (storeInfo != null && storeInfo.shareInfo != null) {
            shareDialog.setShareInfo(storeInfo.shareInfo);
            shareDialog.show();
            shared = true;
        }
    }

    /*
     * Dialog suggesting to share the store before leaving.
     */
    ShareGuideDialog exitDialog;

    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new ShareGuideDialog(this);
            exitDialog.setClickListener(exitDialogListener);
        }

        exitDialog.show();
    }

    private View.OnClickListener exitDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Close and cancel finish the activity; confirm shares and lets onShareResult finish.
            // Any click then dismisses the dialog.
            switch (v.getId()) {
                case R.id.close:
                case R.id.btn_cancel: {
                    finish();
                }
                break;
                case R.id.btn_confirm: {
                    finishWhenDone = true;
                    shareStore();
                }
                break;
                default: {
                }
            }

            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
        }
    };

    private boolean shouldPromptExit() {
        // The prompt needs a like or install event and no share. The share-guide time from
        // getShowShareGuide must also be over 86,400,000 ms, that is 24 hours, in the past.
        if (!shared && likePending) {
            long time = com.baidu.androidstore.config.AppConfig.getInstance(this).getShowShareGuide();
            return (System.currentTimeMillis() - time) > 24 * 3600 * 1000;
        }
        return false;
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Ignore
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (dragLayout != null) {
                // Passes whether the list is at its top, using isListAtTop, so the drag layout
                // knows when to react.
                dragLayout.onContentScroll(isListAtTop(view));
            }
        }
    };

    @Override
    public void onShareResult(boolean success, int type, String data) {
        if (success) {
            // A successful share is recorded as the title, "passive" or "active", and the share
            // type, for example "Games_active_2".
            StringBuilder builder = new StringBuilder(storeTitle);
            builder.append("_")
                    .append(finishWhenDone ? "passive" : "active")
                    .append("_").append(type);
            ActionDataManager.setString(this,
                    68131417,
                    builder.toString());
        } else {
            ActionDataManager.setString(this,
                    68131419, data);
        }

        // Finishes after an exit-dialog share whether or not it succeeded.
        if (finishWhenDone) {
            finish();
        }
    }

    @Override
    protected void restartActivity() {
        // Also serves as the reload path. The GET sends store_id as a query parameter, and
        // detailCallback handles the reply.
        showLoading();

        Request req = RequestFactory.createRequester(this);
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("store_id", storeId);
        String url = UrlUtils.joinUrl(AppConfig.androidAppUrl,
                STORE_DETAIL_URL, map);
        req.get(url, null, StoreDetailInfo.createParser(), detailCallback);
    }

    @Override
    public void onReset() {
        // Ignore
    }

    @Override
    public void onBackPressed() {
        // The hardware back key applies the same exit prompt rule as the two back buttons.
        if (shouldPromptExit()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_detail_tv_flag_left: {
                openTagStoreList(storeInfo.tags[0], v);
            }
            break;
            case R.id.store_detail_tv_flag_right: {
                openTagStoreList(storeInfo.tags[1], v);
            }
            break;

            case R.id.store_detail_head_bar_btn_back:
            case R.id.store_detail_bar_btn_back: {
                if (shouldPromptExit()) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;
            }
            case R.id.store_detail_head_bar_btn_share:
            case R.id.store_detail_bar_btn_share: {
                ActionDataManager.putInt(this, 82331599);
                shareStore();
                break;
            }
            case R.id.store_detail_bar_btn_like:
            case R.id.store_detail_head_bar_btn_like: {
                likeStore();
                break;
            }
            case R.id.store_detail_bar_tr_name: {
                // Tapping the collapsed title expands the header.
                dragLayout.setExpanded(true);
                break;
            }
            default: {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is read before initViews because the adapter and the liked-state key need
        // storeId; the request is sent last, once the views exist.
        setupMockPage();

        initViews();
        restartActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog.release();
        }

        // Drops the background drawables when the activity is destroyed.
        originalBackground = null;
        blurredBackground = null;
    }

    @Subscribe
    public void onEvent(final AppInstallEvent event) {
        // Any install event received while resumed enables the exit prompt, like liking does.
        likePending = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registration is paired with onResume, so events are delivered only while the activity is
        // in the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
