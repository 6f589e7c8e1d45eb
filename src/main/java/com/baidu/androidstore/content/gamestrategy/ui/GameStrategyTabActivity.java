/*
 * Shows game strategy tabs for the package id passed in the launching intent, with a collapsible
 * header and an install button for that app. onCreate wires the views, then restartActivity sends
 * an AppAccessoryRequest. Its success callback decorates the tabs, binds the app detail into the
 * header and button, and builds the ViewPager. A vertical drag is routed from TouchCallbackLayout
 * through this activity to a SwipeDetector that takes this activity as its callback; onDrag and
 * onRelease then move the header and pager together and cross-fade the pop tab strip against the
 * header content. Button text follows AppState through onAppStateChanged and onProgress, matched
 * by appKey, so appDetail and appKey must be bound before those callbacks have any effect.
 */
package com.baidu.androidstore.content.gamestrategy.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appsearch.event.EventBusFactory;
import com.baidu.androidstore.content.gamestrategy.request.AppAccessoryRequest;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyTabOv;
import com.baidu.androidstore.content.gamestrategy.ui.helper.DragCallback;
import com.baidu.androidstore.content.gamestrategy.ui.helper.ScrollListener;
import com.baidu.androidstore.content.gamestrategy.ui.helper.StrategyTabAdapter;
import com.baidu.androidstore.content.gamestrategy.ui.helper.SwipeDetector;
import com.baidu.androidstore.content.gamestrategy.ui.helper.TouchInterceptor;
import com.baidu.androidstore.content.gamestrategy.ui.widget.SlidingTabLayout;
import com.baidu.androidstore.content.gamestrategy.ui.widget.StrategyTabHeaderView;
import com.baidu.androidstore.content.gamestrategy.ui.widget.TouchCallbackLayout;
import com.baidu.androidstore.content.gamestrategy.ui.widget.TouchEventListener;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.AppInfoDetailOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.player.MediaPlayerWrapper;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.PlaybackTracker;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.user.UserTaskHandler;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.locale.StringFormatter;
import com.baidu.androidstore.widget.StripProgressBar;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class GameStrategyTabActivity extends BaseAppActivity implements OnPageChangeListener, ScrollListener, DragCallback, TouchEventListener {
    private final static String TAG = GameStrategyTabActivity.class.getSimpleName();
    /**
     * Number of tabs from the last successful load; with two or more, the pop tab strip fades up
     * to full alpha, otherwise it is capped at 0.8.
     */
    int pageCount;
    private ViewPager viewPager;
    private StrategyTabHeaderView headerView;
    private Button installBtn;
    /**
     * Maps page position to the TouchInterceptor registered between onScrollStarted and
     * onScrollEnded; canHandle consults the entry for the current page.
     */
    private SparseArrayCompat<TouchInterceptor> pageItems = new SparseArrayCompat<TouchInterceptor>();
    private SwipeDetector gestureHelper;
    private int touchSlop;
    /**
     * Cleared on the first showQrCodeHint call from a QR start source, so the hint toast and
     * automatic install click happen at most once per activity instance.
     */
    private boolean qrcodeHintPending = true;
    /**
     * Tab strip height in pixels, read in setupTabs; together with scrollRange it is the touch
     * bound handed to the swipe detector.
     */
    private int tabHeight = 0;
    /**
     * Distance the header can slide up: header translationY stays in [-scrollRange, 0], and the
     * pager sits at scrollRange plus the header's translation.
     */
    private int scrollRange = 0;
    private Interpolator interpolator = new DecelerateInterpolator();
    private StripProgressBar progressBar;
    /**
     * Package key built from package name and version code in bindAppInfo; while null, progress
     * and state callbacks are ignored.
     */
    private String appKey;
    /**
     * Hex colour string given to Color.parseColor for the undownloaded button; grey when the app
     * is ignored and Google Play is missing.
     */
    private String buttonColor;
    private SlidingTabLayout popTabs;
    private View popView;
    private TouchCallbackLayout touchLayout;
    private String packageId;
    AppAccessoryRequest dataLoader;
    private PlaybackTracker lifecycleHelper = new PlaybackTracker();
    /**
     * Null until a successful load returns a detail; most install-button methods dereference it
     * without checking.
     */
    private AppInfoDetailOv appDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationMode(3);
        setTitle("");
        setTransparentNavigation(true);
        setNavBackDrawable(getResources().getDrawable(R.drawable.game_strategy_back));
        View mockView = View.inflate(this, R.layout.activity_strategy_tab, null);
        addContentView(mockView);
        // Must run before restartActivity, which passes packageId into the request.
        readPackageId();
        // Views must be looked up before the request is sent, because its success callback writes
        // into them.
        setupMockPage();
        restartActivity();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Records the package id under this statistics action key when the page opens.
        ActionDataManager.setString(this, 68131358, packageId);
        // Pop tab strip starts fully transparent, matching the expanded header; the call has no
        // effect if popView is not visible.
        setPopViewAlpha(0f);
        // Registers for bus events; onEventMainThread receives Integer events from this bus name.
        EventBusFactory.register("strategytab_ui_event", this);
    }

    /**
     * Launch helper; the "package_id" extra is what readPackageId reads back.
     */
    public static void start(Context context, String packageId) {
        Intent intent = new Intent(context, GameStrategyTabActivity.class);
        intent.putExtra("package_id", packageId);
        context.startActivity(intent);
    }

    /**
     * The placeholder word is replaced entirely by a 20dp image span, so the button shows an icon,
     * a space and then the HTML label. The Google Play icon is used only when the app is ignored
     * and Play is installed.
     */
    private void setInstallButtonLabel(Button button, String strLabel) {
        Drawable icon;
        if (appDetail.isIgnored() && ObtainDataUtils.isGooglePlayInstalled(this)) {
            icon = getResources().getDrawable(R.drawable.btn_gp_bg);
        } else {
            icon = getResources().getDrawable(R.drawable.icon_download_white);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString("download");
        int size = UiUtils2.dpToPx(20.0F);
        icon.setBounds(0, 0, size, size);
        ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        spannableString.setSpan(imageSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString).append(" ").append(Html.fromHtml(strLabel));
        button.setText(builder);
    }

    /**
     * Maps an AppState to the button background, progress-bar visibility and an HTML label. Each
     * case calls showQrCodeHint with the matching DownloadButtonState. UNDOWNLOAD sets its own
     * icon label and returns early; the other cases fall through to the shared setText at the end.
     */
    private void updateInstallButton(AppState state, Button button, StripProgressBar progressBar) {
        StringBuilder textBuilder = new StringBuilder();
        Resources resources = getResources();
        switch (state) {
            case UNDOWNLOAD:
                button.setBackgroundColor(Color.parseColor(buttonColor));
                showQrCodeHint(DownloadButtonState.DOWNLOAD);
                progressBar.setVisibility(View.INVISIBLE);
                textBuilder.append("<font color='" + "#ffffff" + "'>");
                String download = resources.getString(R.string.strategy_detail_download);
                textBuilder.append(download);
                textBuilder.append("</font>");
                setInstallButtonLabel(button, textBuilder.toString());
                return;
            case UPDATABLE:
            case UPDATETO:
                showQrCodeHint(DownloadButtonState.DOWNLOAD);
                // Refreshes appDetail's update info from appInfoManager before the update label is
                // drawn.
                updateAppState();
                progressBar.setVisibility(View.INVISIBLE);
                button.setBackgroundResource(R.drawable.btn_app_detail_update_bg);
                textBuilder.append("<font color='" + "#ffffff" + "'>");
                String update = resources.getString(R.string.txt_download_update);
                textBuilder.append(update);
                textBuilder.append("</font>");
                break;
            case STARTUP:
            case WAITING:
            case DOWNLOADING:
            // Active download states swap in a percentage label and show the progress bar over a
            // transparent button.
            case RESUME: {
                showQrCodeHint(DownloadButtonState.CONTINUE);
                textBuilder = buildProgressLabel(button, progressBar);
                break;
            }
            case PAUSED: {
                showQrCodeHint(DownloadButtonState.DOWNLOAD);
                // The task is looked up first among active downloads and then among updates; its
                // progress is copied into appDetail so the bar reflects it. If neither lookup
                // finds a task, the method returns and the button is left unchanged.
                AppDownloadTask task = appManager.getDownloadingTask(appKey);
                if (task == null)
                    task = appInfoManager.getUpdateInfo(appKey);
                if (task != null) {
                    resetProgressButton(button, progressBar);
                    appDetail.setProgress(task.progress);
                    textBuilder.append("<font color='" + "#000000" + "'>");
                    String downloadContinue = resources.getString(R.string.txt_download_continue);
                    textBuilder.append(downloadContinue);
                    textBuilder.append("</font>");
                    break;
                } else {
                    return;
                }
            }
            case INSTALLING: {
                showQrCodeHint(DownloadButtonState.CONTINUE);
                progressBar.setVisibility(View.INVISIBLE);
                button.setBackgroundResource(R.drawable.btn_app_detail_install_bg);
                textBuilder.append("<font color='" + "#ffffff" + "'>");
                String installing = resources.getString(R.string.txt_download_installing);
                textBuilder.append(installing);
                textBuilder.append("</font>");
                break;
            }
            case FAILED: {
                showQrCodeHint(DownloadButtonState.DOWNLOAD);
                // Same lookup as PAUSED, but with the retry label; without a task the button is
                // left as it was.
                AppDownloadTask task = appManager.getDownloadingTask(appKey);
                if (task == null)
                    task = appInfoManager.getUpdateInfo(appKey);
                if (task != null) {
                    resetProgressButton(button, progressBar);
                    appDetail.setProgress(task.progress);
                    textBuilder.append("<font color='" + "#000000" + "'>");
                    String downloadContinue = resources.getString(R.string.txt_download_retry);
                    textBuilder.append(downloadContinue);
                    textBuilder.append("</font>");
                    break;
                } else {
                    return;
                }
            }
            case DELETE:
                showQrCodeHint(DownloadButtonState.DOWNLOAD);
                button.setBackgroundResource(R.drawable.btn_app_detail_free_bg);
                progressBar.setVisibility(View.INVISIBLE);
                textBuilder.append("<font color='" + "#ffffff" + "'>");
                String downloadFree = resources.getString(R.string.txt_download_free);
                textBuilder.append(downloadFree);
                textBuilder.append("</font>");
                break;
            case FINISH: {
                showQrCodeHint(DownloadButtonState.INSTALL);
                progressBar.setVisibility(View.INVISIBLE);
                String installDel = null;
                // A silently downloaded package shows the free label with the free background
                // instead of install.
                if (UiUtils2.isSilentDownload(this, appKey)) {
                    button.setBackgroundResource(R.drawable.btn_app_detail_free_bg);
                    textBuilder.append("<font color='" + "#ffffff" + "'>");
                    installDel = resources.getString(R.string.txt_download_free);
                } else {
                    button.setBackgroundResource(R.drawable.btn_app_detail_install_bg);
                    textBuilder.append("<font color='" + "#ffffff" + "'>");
                    installDel = resources.getString(R.string.txt_download_install);
                }
                textBuilder.append(installDel);
                textBuilder.append("</font>");
                break;
            }
            case INSTALLED: {
                showQrCodeHint(DownloadButtonState.OPEN);
                updateAppState();
                // An installed app whose detail reports paused is offered as an update rather than
                // open.
                if (appDetail.isPaused()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    button.setBackgroundResource(R.drawable.btn_app_detail_update_bg);
                    textBuilder.append("<font color='" + "#ffffff" + "'>");
                    String updateLabel = resources.getString(R.string.txt_download_update);
                    textBuilder.append(updateLabel);
                    textBuilder.append("</font>");
                    break;
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    button.setBackgroundResource(R.drawable.btn_app_detail_open_bg);
                    textBuilder.append("<font color='" + "#000000" + "'>");
                    String openLabel = resources.getString(R.string.txt_download_open);
                    textBuilder.append(openLabel);
                    textBuilder.append("</font>");
                    break;
                }
            }
            default:
                /* otherwise, show free button */
                showQrCodeHint(DownloadButtonState.INSTALL);
                textBuilder.append("<font color='" + "#ffffff" + "'>");
                String downloadLabel = resources.getString(R.string.txt_download_free);
                textBuilder.append(downloadLabel);
                textBuilder.append("</font>");
                break;
        }
        button.setText(Html.fromHtml(textBuilder.toString()));
    }

    /**
     * Receives the AppAccessoryRequest result. Decorating happens before setupTabs so the adapter
     * gets fragment class names and padded titles, and bindAppInfo runs before setupTabs so the
     * button state exists before the layout is sized.
     */
    private TaskCallback downloadListener = new TaskCallback() {
        @Override
        public void onSuccess(int category) {
            List<StrategyTabOv> tabs = new ArrayList<StrategyTabOv>();
            tabs.addAll(dataLoader.getTabs());
            // An empty tab list is treated like a failure and only turns loading off.
            if (tabs.isEmpty()) {
                setLoadingEnabled(false);
            } else {
                pageCount = tabs.size();
                setLoadingEnabled(true);
                decorateTabs(tabs);
                bindAppInfo(dataLoader.getDetail());
                setupTabs(tabs);
            }
        }

        @Override
        public void onFailed(int type, int code) {
            // Any failure only disables loading; the views keep their initial state.
            setLoadingEnabled(false);
        }
    };

    /**
     * A null detail leaves everything untouched, including appKey, so later download callbacks
     * stay ignored. refreshInstallButton runs last because it needs buttonColor and appKey.
     */
    private void bindAppInfo(AppInfoDetailOv appInfo) {
        if (appInfo != null) {
            this.appDetail = appInfo;
            // An ignored app on a device without Google Play gets a struck-through, unclickable
            // grey button, and the header stops forwarding install clicks.
            if (appDetail.isIgnored() && !ObtainDataUtils.isGooglePlayInstalled(this)) {
                installBtn.setClickable(false);
                installBtn.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                buttonColor = "#999999";
                headerView.setInstallClick(null);
            } else {
                buttonColor = dataLoader.getBtnColor();
                headerView.setInstallClick(this);
            }
            appKey = AppManagerUtils.buildPackageKey(appInfo.getPackageName(), appInfo.getVersionCode());
            headerView.setFlBackground(dataLoader.getImageUrl());
            headerView.setAppName(appInfo.getName());
            headerView.setIcon(appInfo.getIcon());
            refreshInstallButton();
        }
    }

    /**
     * Acts only for start sources 40 and 42, and only while the hint is pending. The flag is
     * cleared before any branch, so a call that shows nothing still uses up the hint. For
     * DOWNLOAD, only source 40 fetches the QR text, triggers the install click and shows the
     * toast; source 42 shows nothing.
     */
    private void showQrCodeHint(DownloadButtonState statusbtn) {
        if (qrcodeHintPending && (startSource == 40 || startSource == 42)) {
            boolean isShow = false;
            qrcodeHintPending = false;
            StringBuilder qrCodeHint = new StringBuilder();
            if (statusbtn.equals(DownloadButtonState.OPEN)) {
                String appname = appDetail.getName();
                String template = getResources().getString(R.string.qrcode_detail_open);
                qrCodeHint.append(StringFormatter.format(template, appname));
                isShow = true;
            } else if (statusbtn.equals(DownloadButtonState.DOWNLOAD)) {
                String appname = appDetail.getName();
                String template = getResources().getString(R.string.qrcode_detail_continue);
                qrCodeHint.append(StringFormatter.format(template, appname));
                if (startSource == 40) {
                    UserTaskHandler handler = UserTaskHandler.getInstance(this);
                    handler.getQrcodeText(1);
                    performInstallClick(installBtn);
                    isShow = true;
                }
            } else if (statusbtn.equals(DownloadButtonState.INSTALL)) {
                String appname = appDetail.getName();
                String template = getResources().getString(R.string.qrcode_detail_install);
                qrCodeHint.append(StringFormatter.format(template, appname));
                isShow = true;
            } else {
                String appname = appDetail.getName();
                String template = getResources().getString(R.string.qrcode_detail_continue);
                qrCodeHint.append(StringFormatter.format(template, appname));
                isShow = true;
            }
            if (isShow) {
                Toast.makeText(GameStrategyTabActivity.this, qrCodeHint.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Any exception from the click handler is logged and swallowed, so the automatic click cannot
     * break the button update that called it.
     */
    private void performInstallClick(View view) {
        try {
            installClickHandler.handleItemClick(this, view, appDetail, 0);
        } catch (Exception e) {
            Logger.debug(TAG, "Excepetion occur" + e.getMessage());
        }
    }

    private void refreshInstallButton() {
        AppState status = appDetail.getState();
        updateInstallButton(status, installBtn, progressBar);
    }

    /**
     * The label clamps negative progress to zero while the bar still receives the raw value; for
     * example, progress -1 shows "0%". The builder is returned so onProgress can reuse the label
     * outside updateInstallButton.
     */
    private StringBuilder buildProgressLabel(Button button, StripProgressBar progressBar) {
        StringBuilder textBuilder = new StringBuilder();
        int progress = appDetail.getProgress();
        if (progress <= 0)
            progress = 0;
        textBuilder.append("<font color='" + "#ffffff" + "'>");
        textBuilder.append(progress + "%");
        textBuilder.append("</font>");
        resetProgressButton(button, progressBar);
        progressBar.setProgress(appDetail.getProgress());
        return textBuilder;
    }

    /**
     * The transparent background lets the progress bar behind the button show through;
     * requestLayout makes it redraw at its new width.
     */
    private void resetProgressButton(Button button, StripProgressBar progressBar) {
        button.setBackgroundResource(R.drawable.btn_transparent_bg);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(appDetail.getProgress());
        progressBar.requestLayout();
    }

    /**
     * Builds the pager and gesture handling once data exists. The touch listener is attached here,
     * after gestureHelper is created, so touches before a successful load never reach a null
     * detector.
     */
    private void setupTabs(List<StrategyTabOv> tabs) {
        StrategyTabAdapter adapter = new StrategyTabAdapter(this, viewPager, packageId, tabs);
        adapter.setCurrentPosition(0);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        SlidingTabLayout slidingTabLayout = headerView.getNavView();
        slidingTabLayout.setOnPageChangeListener(adapter);
        adapter.setScrollListener(this);
        // The system touch slop is the threshold onRelease uses to tell a deliberate drag
        // direction from a small wobble.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        gestureHelper = new SwipeDetector(this, this);
        touchLayout.setTouchEventListener(this);
        Resources resources = getResources();
        tabHeight = (int) resources.getDimension(R.dimen.strategy_detail_tab_height);
        // With header height H, tab height T and install area L, apps get scrollRange = H - T and
        // non-apps get H - T - L. For example, H=300, T=48 and L=60 give 252 or 192. The non-app
        // case also hides the button and shrinks the header by L.
        if (dataLoader.isApp()) {
            scrollRange = (int) resources.getDimension(R.dimen.strategy_detail_list_header_height) - tabHeight;
        } else {
            final int layoutHeight = (int) getResources().getDimension(R.dimen.strategy_install_height);
            scrollRange = (int) resources.getDimension(R.dimen.strategy_detail_list_header_height) - tabHeight - layoutHeight;
            installBtn.setVisibility(View.GONE);
            headerView.adjustHeight(-layoutHeight);
        }
        // A single tab hides the header tab strip and centres the content; the pop strip is wired
        // to the pager only when there are two or more tabs.
        if (tabs.size() <= 1) {
            headerView.setContentGravity(Gravity.CENTER_VERTICAL);
            headerView.setTabVisible(View.GONE);
        } else
            popTabs.setViewPager(viewPager);
        slidingTabLayout.setViewPager(viewPager);
        // The pager starts just below the fully expanded header.
        com.nineoldandroids.view.ViewHelper.setTranslationY(viewPager, scrollRange);
    }

    /**
     * Looks up and configures the views before any data arrives; both tab strips use the same
     * custom tab layout and title view.
     */
    private void setupMockPage() {
        int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.game_strategy_back_padding);
        touchLayout = (TouchCallbackLayout) findViewById(R.id.layout);
        // Adds left padding to the back button area of the navigation bar.
        navigationBar.findViewById(R.id.bar_back_btn_layout).setPadding(paddingLeft, 0, 0, 0);
        headerView = (StrategyTabHeaderView) findViewById(R.id.header);
        headerView.getNavView().setCustomTabView(R.layout.strategy_header_tab_layout, R.id.tv_tab_top_title);
        headerView.setInstallClick(this);
        headerView.getNavView().setOnPageChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        installBtn = headerView.getInstallBtn();
        progressBar = headerView.getProgressBar();
        popTabs = (SlidingTabLayout) findViewById(R.id.pop_hnv_tabs);
        popView = findViewById(R.id.pop_fl);
        popTabs.setCustomTabView(R.layout.strategy_header_tab_layout, R.id.tv_tab_top_title);
        // The empty-layout view drives the loading and empty states toggled by showLoading and
        // setLoadingEnabled.
        initLoading(findViewById(R.id.ll_empty));
    }

    private void readPackageId() {
        final Intent intent = getIntent();
        if (intent != null) {
            packageId = intent.getStringExtra("package_id");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Releasing the shared player stops audio started on the previous page; the pop strip is then
     * synced to the new selection.
     */
    @Override
    public void onPageSelected(int position) {
        /* clear audio resources */
        MediaPlayerWrapper.releaseInstance();

        popTabs.setSelectedPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A fling divides the remaining distance by the speed in px/ms and stretches it by 1.5, capped
     * at 300 ms. For example, with scrollRange 252, translateY -100 and an expand at 2000 px/s:
     * (252-100)/2 = 76 ms, ×1.5 = 114 ms. Zero velocity with a positive distance gives an infinite
     * float, which casts to Long.MAX_VALUE and so caps at 300. A non-fling always takes 300 ms.
     */
    private long getAnimDuration(boolean expandHeader, float translateY, boolean fling, float velocityY) {
        long duration;
        if (fling) {
            float distance = expandHeader ? Math.abs(scrollRange) - Math.abs(translateY) : Math.abs(translateY);
            long flingDuration = (long) (distance / (Math.abs(velocityY) / 1000) * 1.5f);
            duration = flingDuration > 300 ? 300 : flingDuration;
        } else {
            duration = 300;
        }
        return duration;
    }

    /**
     * Adds curVelocityY, not deltaY, to the header's current translation. Beyond either bound it
     * snaps instantly to expanded or collapsed. Otherwise header and pager move together with
     * zero-duration animations, and alpha is the collapsed fraction: with scrollRange 252 and
     * translation -126, alpha is 0.5, so the pop strip gets 0.5 (0.4 with one tab) and the content
     * gets 0.5.
     */
    @Override
    public void onDrag(float deltaY, float curVelocityY) {
        float translationY = com.nineoldandroids.view.ViewHelper.getTranslationY(headerView) + curVelocityY;
        if (translationY >= 0) {
            expandHeader(0);
        } else if (translationY <= -scrollRange) {
            collapseHeader(0);
        } else {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(headerView).translationY(translationY).setDuration(0L).start();
            com.nineoldandroids.view.ViewPropertyAnimator.animate(viewPager).translationY(scrollRange + translationY).setDuration(0L).start();
            float alpha = (-translationY / scrollRange);
            if (pageCount >= 2)
                setPopViewAlpha(alpha);
            else
                setPopViewAlpha(alpha * 0.8f);
            setContentAlpha(1f - alpha);
        }
    }

    /**
     * Expanded state: header at 0 and pager at scrollRange; the detector is told gestures now
     * start from the top.
     */
    private void expandHeader(long duration) {
        com.nineoldandroids.view.ViewPropertyAnimator.animate(headerView).translationY(0f).setDuration(duration).setInterpolator(interpolator).start();
        com.nineoldandroids.view.ViewPropertyAnimator.animate(viewPager).translationY(scrollRange).setDuration(duration).setInterpolator(interpolator).start();
        gestureHelper.setStartFromTop(true);
        setPopViewAlpha(0f);
        setContentAlpha(1f);
    }

    /**
     * Collapsed state: header at -scrollRange and pager at 0, with the pop strip opaque, or at 0.8
     * when there are fewer than two tabs.
     */
    private void collapseHeader(long duration) {
        com.nineoldandroids.view.ViewPropertyAnimator.animate(headerView).translationY((float) -scrollRange).setDuration(duration).setInterpolator(interpolator).start();
        com.nineoldandroids.view.ViewPropertyAnimator.animate(viewPager).translationY(0f).setDuration(duration).setInterpolator(interpolator).start();
        gestureHelper.setStartFromTop(false);
        if (pageCount >= 2)
            setPopViewAlpha(1f);
        else
            setPopViewAlpha(0.8f);
        setContentAlpha(0f);
    }

    /**
     * Alpha changes are dropped while popView is not visible.
     */
    private void setPopViewAlpha(float alpha) {
        if (popView.getVisibility() == View.VISIBLE)
            com.nineoldandroids.view.ViewHelper.setAlpha(popView, alpha);
    }

    @Override
    public void onDragStart(float curY) {
    }

    private void setContentAlpha(float alpha) {
        headerView.setFlContentAlpha(alpha);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return gestureHelper.handleTouch(event);
    }

    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        // The bound tabHeight + scrollRange equals the full list-header height for apps (H - T +
        // T); the detector decides interception against it.
        return gestureHelper.handleTouchAt(event, tabHeight + scrollRange);
    }

    @Override
    public void onScrollStarted(TouchInterceptor item, int position) {
        pageItems.put(position, item);
    }

    @Override
    public void onScrollEnded(TouchInterceptor item, int position) {
        pageItems.remove(position);
    }

    /**
     * A release at either end leaves things as they are. Otherwise, a downward move beyond the
     * slop expands, an upward move beyond it collapses, and a smaller move snaps to the nearer
     * end. For example, with scrollRange 252, a translation of -100 is above -126 and so expands.
     */
    @Override
    public void onRelease(boolean fromTop, float velocityY) {
        float translationY = com.nineoldandroids.view.ViewHelper.getTranslationY(headerView);
        if (translationY == 0 || translationY == -scrollRange) {
            return;
        } else {
            if (gestureHelper.getDownY() - gestureHelper.getLastY() < -touchSlop)
                expandHeader(getAnimDuration(true, translationY, fromTop, velocityY));
            else if (gestureHelper.getDownY() - gestureHelper.getLastY() > touchSlop)
                collapseHeader(getAnimDuration(false, translationY, fromTop, velocityY));
            else if (translationY > -scrollRange / 2f)
                expandHeader(getAnimDuration(true, translationY, fromTop, velocityY));
            else
                collapseHeader(getAnimDuration(false, translationY, fromTop, velocityY));
        }
    }

    @Override
    public boolean canHandle(MotionEvent event) {
        // With no interceptor registered for the current page the detector may always take the
        // gesture; otherwise the page's interceptor decides.
        TouchInterceptor visibleItem = pageItems.get(viewPager.getCurrentItem());
        boolean can;
        if (visibleItem == null) {
            Logger.debug(TAG, "item position:" + viewPager.getCurrentItem());
            can = true;
        } else
            can = visibleItem.intercept(event);
        return can;
    }

    /**
     * Only this page's app is handled; progress updates the label only in active download states,
     * and other states wait for onAppStateChanged.
     */
    @Override
    public void onProgress(String appKey, int progress) {
        if (this.appKey != null && this.appKey.equals(appKey)) {
            appDetail.setProgress(progress);
            AppState state = appDetail.getState();
            Logger.debug(TAG, "onProgressChanged appState:" + state);
            switch (state) {
                case STARTUP:
                case WAITING:
                case RESUME:
                case DOWNLOADING:
                    installBtn.setText(Html.fromHtml(buildProgressLabel(installBtn, progressBar).toString()));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAppStateChanged(String appKey, AppState status) {
        Logger.debug(TAG, "onStateChanged appKey:" + appKey + " state:" + status);
        // The base class handles the change first; the button is redrawn only for this page's
        // appKey.
        super.onAppStateChanged(appKey, status);
        if (this.appKey != null && this.appKey.equals(appKey)) {
            appDetail.setState(status);
            refreshInstallButton();
        }
    }

    /**
     * Each call builds a fresh request with page size 10; the Handler is created on the calling
     * thread so results come back there. The request is added to the callback registry before it
     * is executed.
     */
    @Override
    protected void restartActivity() {
        showLoading();
        PagingConfig config = new PagingConfig();
        config.setPageSize(10);
        config.setHasMore(true);
        dataLoader = new AppAccessoryRequest(this, packageId);
        dataLoader.setHandler(new Handler());
        dataLoader.setPosConfig(config);
        dataLoader.setListener(downloadListener);
        getCallbackRegistry().add(dataLoader);
        HttpTaskManager.getInstance().execute(dataLoader);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any audio still held by the shared player when the page closes.
        MediaPlayerWrapper.releaseInstance();
    }

    private void updateAppState() {
        // Needs both a key and a bound detail; before the first successful load this does nothing.
        if (!TextUtils.isEmpty(appKey) && appDetail != null)
            ObtainDataUtils.fillUpdateInfoFrom(appInfoManager, appKey, appDetail);
    }

    /**
     * Every tab gets GameStrategyListFragment as its page, and each title is padded with four
     * spaces on both sides to widen the tab.
     */
    private void decorateTabs(List<StrategyTabOv> tabs) {
        for (StrategyTabOv tab : tabs) {
            tab.setFragmentClassName(GameStrategyListFragment.class.getName());
            tab.setTitle("    " + tab.getTitle() +"    ");
        }
    }

    @Subscribe
    public void onEventMainThread(Integer type) {
        // Event 1 expands the header instantly; any other value is ignored.
        switch (type.intValue()) {
            case 1:
                expandHeader(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_app_detail_install) {
            // Uses the request's current detail rather than appDetail, then records the install
            // click under its statistics key.
            installClickHandler.handleItemClick(this, v, dataLoader.getDetail(), 0);
            ActionDataManager.setString(this, 68131379, packageId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The playback tracker is resumed and paused in step with the activity's own lifecycle.
        lifecycleHelper.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.pause();
    }
}
