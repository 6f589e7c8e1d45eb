/*
 * A configurable top navigation bar: once setBarType picks a layout, it shows back, download,
 * tools, custom, share and search widgets, and it hands clicks to an OnItemActionListener as
 * integer action codes, falling back to finishing the activity or starting screens itself. The
 * download badge is recomputed from AppDownloadManager's active tasks, driven by install and
 * app-state listeners that are registered on attach or when the action widgets are shown, and
 * removed on detach. In search-box mode, typing loads suggestions; onResult stores them and starts
 * a five-second handler loop that rotates the box hint through them, and submitting an empty box
 * searches the hint shown. setBarType must run after inflation, because onFinishInflate finds the
 * ViewStubs it checks.
 */
package com.baidu.androidstore.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppStateChangeListener;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.IgnoreUpdateListener;
import com.baidu.androidstore.appmanager.InstallListener;
import com.baidu.androidstore.appsearch.SearchActivity;
import com.baidu.androidstore.settings.ToolTipControl;
import com.baidu.androidstore.model.KeyValue;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.tools.qrcode.QrcodeActivity;
import com.baidu.androidstore.ui.AppDownloadActivity;
import com.baidu.androidstore.ui.ManagerActivity;
import com.baidu.androidstore.upgrade.UpgradeHelper;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.PrefUtils;
import com.baidu.androidstore.widget.waveview.MultiShapeWaveView;

import java.util.ArrayList;

/**
 * Acts as the click listener for its own child views, and as the ResultCallback that the
 * suggestion ContentLoader reports to.
 */
public final class MarketNavigationBar extends LinearLayout implements OnClickListener, ResultCallback {
    private static final String TAG = MarketNavigationBar.class.getSimpleName();
    private final Context context;
    private View navBarLayout;
    private View backBtnLayout;
    private CircleImageView backImage;
    private ImageView backDot;
    private View downloadLayout;
    private Button downloadButton;
    private TextView downloadMsg;
    private View toolsLayout;
    private Button toolsButton;
    private LinearLayout toolsDotLayout;
    private ViewStub waveViewStub;
    private MultiShapeWaveView waveView;
    private View customLayout;
    Button customButton;
    TextView customDotMsg;
    private ImageButton searchButton;
    private ImageButton shareButton;
    private FrameLayout centerContainer;
    private MarqueeTextView titleView;
    OnItemActionListener actionListener;
    private ViewStub normalStub;
    private ViewStub searchStub;
    String searchKeyword;
    private Spanned searchHint;
    TextView searchText;
    private String searchBoxHint;
    CharSequence hintText;
    private ViewStub searchBoxStub;
    private EditText searchBox;
    private ImageButton searchConfirmButton;
    private ImageView qrcodeImage;
    private boolean transparent = false;
    /**
     * Guards startSuggestCycle so that only one suggestRunnable is pending; only stopSuggestCycle
     * clears it.
     */
    boolean suggestScheduled = false;
    private ContentLoader suggestHelper;
    private boolean hasSuggestions = false;
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler();
    ArrayList<KeyValue> suggestions;
    /**
     * Bar type from setBarType, 3 until then; type 2 changes the download background and the back
     * click action, and type 1 changes the badge size.
     */
    private int showType = 3;
    private boolean downloadBgEnabled = true;
    /**
     * Last count of active download tasks, refreshed by refreshDownloadCount and
     * refreshDownloadMsg.
     */
    private int downloadCount = 0;
    /**
     * -1 means no custom background was set; the ignore-update animation restores this resource
     * when it ends.
     */
    int customBarRes = -1;
    private AppStateManager appManager;
    int downloadState = 0;
    int suggestionCount = 0;
    /**
     * Position of the next suggestion to show in the hint, kept within 0 to suggestionCount - 1 by
     * the modulo in suggestRunnable.
     */
    private int suggestIndex = 0;

    public MarketNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout editor preview skips the resource and singleton lookups, so appManager stays
        // null there.
        if (!isInEditMode()) {
            initResources();
        }

    }

    public MarketNavigationBar(Context context) {
        super(context);
        this.context = context;
        if (!isInEditMode()) {
            initResources();
        }

    }

    private void initResources() {
        // Html.fromHtml turns the markup in the string resource into styled text, which type 2
        // shows in its search field.
        searchHint = Html.fromHtml(getResources().getString(R.string.str_search_default_txt));
        appManager = AppStateManager.getInstance(context);
    }

    /**
     * The refresh is posted 100 ms later on the view's own queue, and the package name lets the
     * badge show when that package alone has an active task.
     */
    private final AppStateChangeListener packageListener = new AppStateChangeListener() {
        @Override
        public void onAppStateChanged(final String packageName, AppState appState) {
            // Refresh bar
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshDownloadMsg(packageName);
                }
            }, 100);

        }
    };

    /**
     * Counts active tasks again, then updates the badge visibility and the download button
     * background.
     */
    public void refreshDownloadCount() {
        downloadCount = AppDownloadManager.getInstance(context).countActiveTasks();
        refreshDownloadBar(downloadCount);
    }

    private void refreshDownloadBar(int count) {
        setBarDownloadMsg(count, null);
        updateDownloadButtonBg();
    }

    /**
     * Does nothing while the background is disabled or the bar is transparent, so a badge refresh
     * keeps the transparent icon that setTransparentBackground set.
     */
    private void updateDownloadButtonBg() {
        if (downloadButton == null) {
            return;
        }
        if (!downloadBgEnabled || transparent) {
            return;
        }
        if (showType == 2) {
            downloadButton.setBackgroundResource(R.drawable.btn_bar_main_download_bg);
        } else {
            downloadButton.setBackgroundResource(R.drawable.btn_bar_download_bg);
        }
    }

    /**
     * The count is only logged; the dot always reads "+1". The custom button shows the downloading
     * background during the animation and gets customBarRes back at the end, or keeps the
     * downloading background if none was set. Needs customButton and customDotMsg, which exist
     * only after setBarType(6).
     */
    final void showIgnoreUpdateAnim(int count) {
        Logger.d(TAG, "showIgnoreUpdateAnim count = " + count);
        Animation an = AnimationUtils.loadAnimation(context, R.anim.ignore_update_anim);
        an.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (customBarRes != -1) {
                    customButton.setBackgroundResource(customBarRes);
                }
                customDotMsg.setVisibility(GONE);

            }
        });
        customButton.setBackgroundResource(R.drawable.btn_downloading_bg);
        customDotMsg.setVisibility(VISIBLE);
        customDotMsg.setText("+1");
        customDotMsg.startAnimation(an);
        Logger.d(TAG, "showIgnoreUpdateAnim startAnimation");
    }

    /**
     * Registered by setCustomBarRes; the null check skips the animation until type 6 has found the
     * custom views.
     */
    private final IgnoreUpdateListener customBarListener = new IgnoreUpdateListener() {
        @Override
        public void onIgnoreUpdateChanged(int count) {
            if (customDotMsg == null || customLayout == null) {
                return;
            }
            showIgnoreUpdateAnim(count);
        }
    };

    /**
     * Uses the count the install callback delivers instead of counting again, 600 ms later on the
     * view's queue.
     */
    private final InstallListener statusListener = new InstallListener() {
        @Override
        public void onInstallChanged(final int count) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshDownloadBar(count);
                }
            }, 600);
        }
    };

    private boolean isToolsTipsEnabled() {
        return ToolTipControl.enabled;
    }

    /**
     * Only toggles the badge; the count is never written into it. For example, a count of 2 shows
     * it. Type 1 also forces it to the square navigation icon size.
     */
    private void setBarDownloadMsg(int count, String packageName) {
        if (downloadMsg != null) {
            Logger.d(TAG, "setBarDownloadMsg : showType = " + showType + " count = " + count);
            boolean hasActiveTask = AppDownloadManager.getInstance(context).hasActiveTask(packageName);
            downloadMsg.setVisibility(hasActiveTask || count > 0 ? VISIBLE : GONE);
            if (showType == 1) {
                downloadMsg.setWidth(
                        getResources().getDimensionPixelSize(R.dimen.dimen_navigation_bar_icon_size));
                downloadMsg.setHeight(
                        getResources().getDimensionPixelSize(R.dimen.dimen_navigation_bar_icon_size));
            }
        }
    }

    /**
     * Looks up the shared views again on each call, then inflates one ViewStub according to the
     * type. An inflated ViewStub leaves its parent and cannot be inflated a second time, so each
     * stub supports one call. Type 0 hides the bar and returns before any view field is set, which
     * leaves every null-guarded setter doing nothing.
     */
    public void setBarType(int type, String hint) {
        if (type == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        this.showType = type;
        navBarLayout = findViewById(R.id.ll_navigation_bar);
        backBtnLayout = findViewById(R.id.bar_back_btn_layout);
        backBtnLayout.setOnClickListener(this);
        backImage = (CircleImageView) findViewById(R.id.bar_btn_back_image);
        backImage.useSoftwareLayer();
        backDot = (ImageView) findViewById(R.id.bar_back_btn_dot);
        downloadLayout = findViewById(R.id.btn_bar_download_layout);
        downloadButton = (Button) findViewById(R.id.btn_bar_download);
        downloadButton.setOnClickListener(this);
        downloadMsg = (TextView) findViewById(R.id.tv_bar_download_msg);
        toolsLayout = findViewById(R.id.btn_bar_tools_layout);
        toolsButton = (Button) findViewById(R.id.btn_bar_tools);
        toolsButton.setOnClickListener(this);
        centerContainer = (FrameLayout) findViewById(R.id.center_container);

        // Type 1 shows back, download, search and share. The badge is refreshed before the normal
        // stub is inflated, since downloadMsg was already found above.
        if (normalStub != null && type == 1) {
            backBtnLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);
            refreshDownloadCount();
            normalStub.inflate();
            searchButton = (ImageButton) findViewById(R.id.btn_bar_search);
            searchButton.setOnClickListener(this);
            searchButton.setVisibility(View.VISIBLE);
            shareButton = (ImageButton) findViewById(R.id.btn_bar_share);
            shareButton.setOnClickListener(this);
            titleView = (MarqueeTextView) findViewById(R.id.tv_bar_title);
            titleView.setOnClickListener(this);
            downloadButton.setBackgroundResource(R.drawable.btn_bar_download_bg);
            // Moves the back button flush left with a gap before the title and narrows its image;
            // types 3, 4 and 6 repeat these steps.
            LayoutParams blp = (LayoutParams) backBtnLayout.getLayoutParams();
            blp.leftMargin = 0;
            blp.rightMargin = getResources().getDimensionPixelSize(R.dimen.nav_bar_title_right_margin);
            backBtnLayout.setLayoutParams(blp);
            FrameLayout.LayoutParams backParam =
                    (FrameLayout.LayoutParams) backImage.getLayoutParams();
            backParam.width = getResources().getDimensionPixelSize(R.dimen.nav_bar_back_width);
            backImage.setLayoutParams(backParam);
        } else if (normalStub != null && type == 3) {
            backBtnLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            normalStub.inflate();
            searchButton = (ImageButton) findViewById(R.id.btn_bar_search);
            searchButton.setVisibility(View.GONE);
            titleView = (MarqueeTextView) findViewById(R.id.tv_bar_title);
            titleView.setOnClickListener(this);
            LayoutParams blp = (LayoutParams) backBtnLayout.getLayoutParams();
            blp.leftMargin = 0;
            blp.rightMargin = getResources().getDimensionPixelSize(R.dimen.nav_bar_title_right_margin);
            backBtnLayout.setLayoutParams(blp);
            FrameLayout.LayoutParams backParam =
                    (FrameLayout.LayoutParams) backImage.getLayoutParams();
            backParam.width = getResources().getDimensionPixelSize(R.dimen.nav_bar_back_width);
            backImage.setLayoutParams(backParam);
        } else if (searchStub != null && type == 2) {
            navBarLayout.setBackgroundColor(
                    getResources().getColor(R.color.navigation_bar_background));
            backImage.setImageResource(R.drawable.default_head_portrait);
            suggestHelper = new ContentLoader(context, this);
            suggestions = new ArrayList<KeyValue>();
            suggestHelper.load();
            int topMargin = getResources().getDimensionPixelSize(R.dimen.nav_bar_top_margin);
            backBtnLayout.setVisibility(View.VISIBLE);
            backImage.setPadding(0, topMargin, 0, 0);
            downloadLayout.setVisibility(View.VISIBLE);
            LayoutParams dlp = (LayoutParams) downloadLayout.getLayoutParams();
            dlp.topMargin = topMargin;
            downloadLayout.setLayoutParams(dlp);
            toolsLayout.setVisibility(View.VISIBLE);
            LayoutParams tlp = (LayoutParams) toolsLayout.getLayoutParams();
            tlp.topMargin = topMargin;
            toolsLayout.setLayoutParams(tlp);
            refreshDownloadCount();
            searchStub.inflate();
            qrcodeImage = (ImageView) findViewById(R.id.iv_qrcode);
            qrcodeImage.setOnClickListener(this);
            searchText = (TextView) findViewById(R.id.tv_search);
            searchText.setFocusable(true);
            searchText.setOnClickListener(this);
            searchText.setText(searchHint);
        } else if (searchStub != null && type == 4) {
            backBtnLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            toolsLayout.setVisibility(View.GONE);
            searchBoxStub.inflate();
            searchBox = (EditText) findViewById(R.id.tv_search);
            // Typed text loads the suggestions that the box's hint cycles through.
            suggestHelper = new ContentLoader(context, this);
            suggestions = new ArrayList<KeyValue>();
            // A given hint shows at once; the suggestion cycle later replaces it.
            if (hint != null) {
                setSearchBoxHint(hint);
            }
            searchBox.addTextChangedListener(searchTextWatcher);
            searchBox.setOnEditorActionListener(editorActionListener);
            searchConfirmButton = (ImageButton) findViewById(R.id.btn_search);
            searchConfirmButton.setOnClickListener(this);
            findViewById(R.id.clear_input).setOnClickListener(this);
            LayoutParams blp = (LayoutParams) backBtnLayout.getLayoutParams();
            blp.leftMargin = 0;
            blp.rightMargin = getResources().getDimensionPixelSize(R.dimen.nav_bar_title_right_margin);
            backBtnLayout.setLayoutParams(blp);
            FrameLayout.LayoutParams backParam =
                    (FrameLayout.LayoutParams) backImage.getLayoutParams();
            backParam.width = getResources().getDimensionPixelSize(R.dimen.nav_bar_back_width);
            backImage.setLayoutParams(backParam);
        } else if (normalStub != null && type == 6) {
            normalStub.inflate();
            downloadLayout.setVisibility(View.GONE);
            searchButton = (ImageButton) findViewById(R.id.btn_bar_search);
            searchButton.setVisibility(View.GONE);
            customLayout = findViewById(R.id.btn_bar_custom_layout);
            customButton = (Button) findViewById(R.id.btn_bar_custom);
            customButton.setOnClickListener(this);
            if (customBarRes != -1) {
                customButton.setBackgroundResource(customBarRes);
            }
            customDotMsg = (TextView) findViewById(R.id.bar_tools_custom_btn_dot_msg);
            customLayout.setVisibility(View.VISIBLE);
            titleView = (MarqueeTextView) findViewById(R.id.tv_bar_title);
            titleView.setOnClickListener(this);
            LayoutParams blp = (LayoutParams) backBtnLayout.getLayoutParams();
            blp.leftMargin = 0;
            blp.rightMargin = getResources().getDimensionPixelSize(R.dimen.nav_bar_title_right_margin);
            backBtnLayout.setLayoutParams(blp);
            FrameLayout.LayoutParams backParam =
                    (FrameLayout.LayoutParams) backImage.getLayoutParams();
            backParam.width = getResources().getDimensionPixelSize(R.dimen.nav_bar_back_width);
            backImage.setLayoutParams(backParam);
        }
    }

    // mask bits: 1 = download, 2 = search, 4 = share
    public void setActionVisibility(int mask, boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        if ((mask & 1) != 0 && downloadLayout != null) {
            downloadLayout.setVisibility(vis);
        }
        if ((mask & 2) != 0 && searchButton != null) {
            searchButton.setVisibility(vis);
        }
        if ((mask & 4) != 0 && shareButton != null) {
            shareButton.setVisibility(vis);
        }
    }

    /**
     * centerContainer is found in setBarType, so this needs a non-zero type first; null params
     * default to match_parent in both directions.
     */
    public void addCenterView(View view, FrameLayout.LayoutParams params) {
        if (view == null) {
            return;
        }
        if (params == null) {
            params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }
        centerContainer.addView(view, params);
    }

    /**
     * Returning true for the IME search key consumes it; other actions keep the keyboard's default
     * handling.
     */
    private final TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        submitSearch();
                        return true;
                    }
                    return false;
                }
            };

    /**
     * Same as refreshDownloadCount, except the package name also lets the badge show for that
     * package's active task.
     */
    public void refreshDownloadMsg(String packageName) {
        downloadCount = AppDownloadManager.getInstance(context).countActiveTasks();
        setBarDownloadMsg(downloadCount, packageName);
        updateDownloadButtonBg();
    }

    /**
     * The watcher is detached while setSearchBoxContent writes text, so programmatic text does not
     * trigger it.
     */
    private final TextWatcher searchTextWatcher = new TextWatcher() {

        // Non-empty text becomes the suggestion keyword. Clearing the text stops the hint cycle,
        // once per batch of suggestions. The typed text goes to the listener as action 2, which
        // shows its predictions.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            if (!TextUtils.isEmpty(text)) {
                searchKeyword = text;
                suggestHelper.load();
            } else {
                if (hasSuggestions) {
                    stopSuggestCycle();
                    hasSuggestions = false;
                }
            }
            if (actionListener != null) {
                actionListener.onItemAction(2, text);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Results with append false are ignored. The list is replaced and its size cached for the
     * modulo, but suggestIndex is not reset: index 4 with a new list of 3 shows entry 1 next. If a
     * cycle is already pending it keeps running with the new list.
     */
    @Override
    public void onResult(ArrayList<KeyValue> result, boolean append) {
        if (append) {
            hasSuggestions = true;
            suggestions = result;
            suggestionCount = suggestions.size();
            startSuggestCycle();
        }
    }


    /**
     * Turning this off makes updateDownloadButtonBg leave the download background as it is.
     */
    public void setDownloadBgEnabled(boolean enabled) {
        downloadBgEnabled = enabled;
    }

    /**
     * The first hint appears only after five seconds; later calls do nothing until
     * stopSuggestCycle clears the flag.
     */
    public void startSuggestCycle() {
        if (hasSuggestions && !suggestScheduled) {
            suggestScheduled = true;
            handler.postDelayed(suggestRunnable, 5000);
        }
    }

    /**
     * Reschedules itself every five seconds until removed. With 3 suggestions and index 0, it
     * shows entry 0 and moves to 1; fifteen seconds later it shows entry 2 and wraps to 0. With
     * none, it clears the hint but keeps looping.
     */
    private Runnable suggestRunnable = new Runnable() {
        @Override
        public void run() {
            if (hasSuggestions && suggestionCount > 0) {
                setSearchBoxHint(suggestions.get(suggestIndex % suggestionCount).key);
                suggestIndex = (suggestIndex + 1) % suggestionCount;
            } else {
                setSearchBoxHint("");
            }
            handler.postDelayed(suggestRunnable, 5000);
        }
    };

    /**
     * Removing the pending runnable and clearing the flag lets the next onResult start a fresh
     * cycle.
     */
    public void stopSuggestCycle() {
        handler.removeCallbacks(suggestRunnable);
        suggestScheduled = false;
    }

    /**
     * Does nothing outside type 4. A null hint becomes "", so submitSearch treats it as having no
     * hint.
     */
    final void setSearchBoxHint(String hint) {
        if (searchBox != null) {
            searchBoxHint = hint == null ? "" : hint;
            searchBox.setHint(searchBoxHint);
        }
    }

    /**
     * An empty box with a hint showing searches that hint: for a hint "maps", the box becomes
     * "maps" without firing the watcher, and the listener gets action 4 with "maps". Typed text
     * such as "chat" goes as action 0. Returns false only when no listener is set, and then
     * changes nothing.
     */
    final boolean submitSearch() {
        boolean success = false;
        int actionType = 0;
        if (actionListener != null) {
            if (!TextUtils.isEmpty(searchBoxHint)
                    && TextUtils.isEmpty(searchBox.getText())) {
                // Adjust search type to search suggest
                setSearchBoxContent(searchBoxHint);
                actionType = 4;
                // Records a statistics event for a search taken from the hint.
                ActionDataManager.putInt(context, 82331181);
            }
            // Cleared before the listener runs, so a later empty submit does not repeat the old
            // hint.
            setSearchBoxHint("");
            CharSequence text = searchBox.getText();
            actionListener.onItemAction(actionType, text != null ? text.toString() : "");
            success = true;
        }

        return success;
    }

    /**
     * Detaching the watcher stops this write from loading suggestions or sending action 2; the
     * cursor is then moved to the end. content must not be null.
     */
    public void setSearchBoxContent(String content) {
        if (searchBox != null) {
            searchBox.removeTextChangedListener(searchTextWatcher);
            searchBox.setText(content);
            searchBox.setSelection(content.length());
            searchBox.addTextChangedListener(searchTextWatcher);
        }
    }

    public Button getDownloadButton() {
        return downloadButton;
    }

    /**
     * Registers the download listeners only when the download area is visible, that is for types 1
     * and 2 once setBarType has run; onDetachedFromWindow removes them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (downloadLayout != null && downloadLayout.getVisibility() == View.VISIBLE) {
            appManager.addInstallListener(statusListener);
            appManager.addStateListener(packageListener);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bar_title:
            case R.id.bar_back_btn_layout:
                // In type 2, back and title only notify the listener with action 5. Otherwise
                // action 1 is sent, and the activity finishes unless the listener returns true, so
                // the context must be an Activity.
                if (2 == showType) {
                    if (actionListener != null) {
                        actionListener.onItemAction(5, view);
                    }
                } else {
                    if (actionListener == null || !actionListener.onItemAction(1, view)) {
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                }
                break;
            case R.id.btn_bar_download:
                // A true result from tryShowUpgradeHint means an upgrade hint took the click, so
                // nothing else runs.
                if (!UpgradeHelper.tryShowUpgradeHint(context, 1)) {
                    boolean consumed = false;
                    if (actionListener != null) {
                        // Returning true from the listener stops the event and the download screen
                        // from starting.
                        consumed = actionListener.onItemAction(6, view);
                    }
                    if (!consumed) {
                        ActionDataManager.putInt(context, 82331014);
                        AppDownloadActivity.start(context, 3);
                    }
                }
                break;
            case R.id.btn_bar_tools:
                if (!UpgradeHelper.tryShowUpgradeHint(context, 3)) {
                    ActionDataManager.putInt(context, 82331413);
                    ManagerActivity.start(context);
                    // Stores the click time under "tools_tips", which setToolsButtonDotMessage
                    // checks before it shows the reminder again.
                    PrefUtils.putLong(context, "tools_tips", System.currentTimeMillis());
                }
                break;
            case R.id.btn_bar_custom:
                if (actionListener != null) {
                    actionListener.onItemAction(7, view);
                }
                break;
            case R.id.btn_bar_share:
                if (actionListener != null) {
                    actionListener.onItemAction(8, view);
                }
                break;
            case R.id.tv_search:
            case R.id.btn_bar_search:
                if (!UpgradeHelper.tryShowUpgradeHint(context, 4)) {
                    if (actionListener != null) {
                        // Action 3 only notifies, with a null payload; the search screen starts
                        // whether or not a listener is set.
                        actionListener.onItemAction(3, null);
                    }
                    SearchActivity.start(context, searchKeyword);
                }
                break;
            case R.id.iv_qrcode:
                ActionDataManager.putInt(context, 82331309);
                QrcodeActivity.start(context);
                break;
            // The statistics event is recorded only when there was text. setText("") fires the
            // watcher, which stops the hint cycle if suggestions had arrived and sends action 2
            // with an empty string.
            case R.id.clear_input:
                setSearchBoxHint("");
                Editable input = searchBox.getText();
                if (!TextUtils.isEmpty(input) && input.length() > 0) {
                    ActionDataManager.putInt(context, 82331002);
                }
                searchBox.setText("");
                break;
            case R.id.btn_search:
                // The same upgrade check as the other buttons; submitSearch needs the type 4
                // search box.
                if (!UpgradeHelper.tryShowUpgradeHint(context, 4)) {
                    submitSearch();
                }
            default:
                break;
        }
    }

    /**
     * Stopping the cycle removes the runnable the handler would otherwise keep reposting; all
     * three app manager listeners are removed too.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopSuggestCycle();
        if (appManager != null) {
            appManager.removeInstallListener(statusListener);
            appManager.removeStateListener(packageListener);
            appManager.removeIgnoreUpdateListener(customBarListener);
        }
    }

    /**
     * The stubs come from the inflated XML. A bar built in code without these children keeps them
     * null, so setBarType matches no branch for non-zero types.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        normalStub = (ViewStub) findViewById(R.id.viewstub_normal);
        searchStub = (ViewStub) findViewById(R.id.viewstub_search);
        searchBoxStub = (ViewStub) findViewById(R.id.viewstub_search_box);
        waveViewStub = (ViewStub) findViewById(R.id.wave_view);
    }

    public void setActionListener(OnItemActionListener listener) {
        actionListener = listener;
    }

    /**
     * true shows download and search and registers the download listeners after a fresh count;
     * false hides them and unregisters.
     */
    public void setActionWidgetHide(boolean visibale) {
        if (visibale) {
            if (downloadLayout != null) {
                downloadLayout.setVisibility(View.VISIBLE);
                refreshDownloadCount();
                appManager.addInstallListener(statusListener);
                appManager.addStateListener(packageListener);
            }
            if (searchButton != null) {
                searchButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (downloadLayout != null) {
                downloadLayout.setVisibility(View.GONE);
                appManager.removeInstallListener(statusListener);
                appManager.removeStateListener(packageListener);
            }
            if (searchButton != null) {
                searchButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置返回按钮的Dot是否显示
     *
     * @param toDisPlay true or false
     */
    public void setBackButtonDotVisible(boolean toDisPlay) {
        if (backDot != null) {
            backDot.setVisibility(toDisPlay ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置返回按钮是否进行原型化显示
     *
     * @param isDrawCircleImage true 或者 false
     */
    public void setBackButtonDrawCircleImage(boolean isDrawCircleImage) {
        if (backImage != null) {
            backImage.setDrawCircleImage(isDrawCircleImage);
        }
    }

    /**
     * This setter and the back-image setters below do nothing until setBarType has found
     * backImage.
     */
    public void setBackButtonDrawable(Drawable drawable) {
        if (backImage != null) {
            backImage.setImageDrawable(drawable);
        }
    }

    public void setBackButtonImage(int resId) {
        if (backImage != null) {
            backImage.setImageResource(resId);
        }
    }

    public void setBackButtonImage(Bitmap bitmap) {
        if (backImage != null) {
            backImage.setImageBitmap(bitmap);
        }
    }

    public void setBackButtonImage(Drawable drawable) {
        if (backImage != null) {
            backImage.setImageDrawable(drawable);
        }
    }

    public void setBackButtonImage(String url) {
        if (backImage != null) {
            backImage.setImageUrl(url);
        }
    }

    /**
     * Applies the same value to all four sides of the image.
     */
    public void setBackButtonImagePadding(int topMargin) {
        if (backImage != null) {
            backImage.setPadding(topMargin, topMargin, topMargin, topMargin);
        }
    }

    /**
     * Also registers the ignore-update listener on each call. Setting it before setBarType(6)
     * applies it at once; otherwise the custom button shows it only after the next ignore-update
     * animation ends.
     */
    public void setCustomBarRes(int resId) {
        customBarRes = resId;
        if (appManager != null) {
            appManager.addIgnoreUpdateListener(customBarListener);
        }
    }

    /**
     * Only types 1, 3 and 6 find titleView; other types ignore the call.
     */
    public void setTitle(String titleText) {
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    /**
     * Returns early when there is no wave stub. A reminder needs a count of at least 1 and
     * tipsShow, which requires ToolTipControl.enabled plus a check of the current time against the
     * stored "tools_tips" time with a one-hour tolerance. toolsButton must already be set by
     * setBarType.
     */
    public void setToolsButtonDotMessage(int count) {
        if (waveViewStub == null) {
            return;
        }
        boolean tipsShow = false;
        // 每小时最多提醒一次
        if (isToolsTipsEnabled()) {
            tipsShow = PrefUtils.isNewerWithTolerance(context, "tools_tips",
                    String.valueOf(System.currentTimeMillis()),
                    AlarmManager.INTERVAL_HOUR);
        }
        Logger.d(TAG, "setToolsButtonDotMessage count=" + count + " tipsShow=" + tipsShow);
        if (count >= 1 && tipsShow) {
            toolsButton.setBackgroundResource(R.drawable.btn_tools_remind_bg);
            if (toolsDotLayout == null) { // 只inflate一次
                // toolsDotLayout being non-null marks the stub as already inflated, so later
                // reminders only toggle waveView.
                toolsDotLayout = (LinearLayout) waveViewStub.inflate();
                waveView = (MultiShapeWaveView) findViewById(R.id.wave_view);
            }
            if (waveView != null) {
                waveView.setVisibility(VISIBLE);
            }
        } else {
            toolsButton.setBackgroundResource(R.drawable.btn_tools_bg);
            if (waveView != null) {
                waveView.setVisibility(GONE);
            }
        }
    }

    /**
     * The flag it sets keeps updateDownloadButtonBg from overwriting the transparent download
     * icon. The normal branch restores the default drawables whatever the type, so type 2's head
     * portrait is replaced by the return icon. Returns before setBarType has run.
     */
    public void setTransparentBackground(boolean trans) {
        if (navBarLayout == null) {
            return;
        }
        if (trans) {
            transparent = true;
            int color = getResources().getColor(R.color.navigation_bar_transparent_background);
            navBarLayout.setBackgroundColor(color);
            if (backImage != null) {
                backImage.setImageResource(R.drawable.btn_return_transparent_bg);
            }
            if (searchButton != null) {
                searchButton.setImageResource(R.drawable.btn_bar_search_transparent_bg);
            }
            if (downloadButton != null) {
                downloadButton.setBackgroundResource(R.drawable.btn_bar_download_transparent_bg);
            }
            if (shareButton != null) {
                shareButton.setImageResource(R.drawable.btn_bar_share_transparent_bg);
            }
            if (titleView != null) {
                color = getResources().getColor(R.color.navigation_bar_transparent_title);
                titleView.setTextColor(color);
            }
        } else {
            // 正常显示
            transparent = false;
            navBarLayout.setBackgroundResource(R.drawable.navigation_bar_background);
            if (backImage != null) {
                backImage.setImageResource(R.drawable.btn_bar_return_bg);
            }
            if (searchButton != null) {
                searchButton.setImageResource(R.drawable.btn_bar_search_bg);
            }
            if (downloadButton != null) {
                downloadButton.setBackgroundResource(R.drawable.btn_bar_download_bg);
            }
            if (shareButton != null) {
                shareButton.setImageResource(R.drawable.btn_bar_share_bg);
            }
            if (titleView != null) {
                int color = getResources().getColor(R.color.navigation_bar_title);
                titleView.setTextColor(color);
            }
        }
    }
}
