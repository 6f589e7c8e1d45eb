/*
 * Shows the tools page: onCreate inflates the layout, fills a three-column grid with CardEntry
 * items from ToolItemCatalog followed by ToolMessageManager, builds a ToolDispatcher through
 * ToolChainBuilder and registers for AppStateManager cache changes. A tap plays a zoom-in
 * animation on the tapped cell and hands the entry to the dispatcher when it ends. Cache changes
 * set or clear the red dot on the first grid entry. onActivityResult forwards results to the
 * dispatcher's handler and raises refresh flags that onResume passes to the FastTopView header,
 * and the zoomInEnabled flag is shared by both grid listeners and onResume.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.CacheListener;
import com.baidu.androidstore.clean.ui.fastclean.FastTopView;
import com.baidu.androidstore.model.CardEntry;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.tools.action.ToolChainBuilder;
import com.baidu.androidstore.tools.action.ToolDispatcher;
import com.baidu.androidstore.tools.action.ToolItemCatalog;
import com.baidu.androidstore.tools.action.ToolMessageManager;
import com.baidu.androidstore.ui.adapter.ToolsAdapter;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.webview.WebViewActivity;
import com.baidu.androidstore.widget.GridViewWithSplitLine;

import java.util.ArrayList;
import java.util.List;

public class ManagerActivity extends BaseNavigationActivity {
    private static Object lock = new Object();
    /**
     * Backing list shared with the adapter; position 0 is the entry whose red dot and flags follow
     * cache changes.
     */
    List<CardEntry> appList = new ArrayList<>();
    ToolsAdapter adapter;

    private FastTopView topView;
    /**
     * Both flags are set together in onActivityResult and handed to topView.refreshData on each
     * resume.
     */
    private boolean needRefresh = false;
    private boolean needRefreshAll = false;

    private GridViewWithSplitLine toolsGrid;
    ImageView circleAnimView;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dispatch is deferred to the end of the animation, or done at once when zoom is
            // disabled.
            CardEntry cardEntry = (CardEntry) parent.getItemAtPosition(position);
            startZoomInAnim(view, cardEntry);
        }
    };

    /**
     * True after creation and on every resume. A long press sets it true, plays the animation with
     * a null entry so nothing is dispatched, then sets it false, so later taps dispatch at once
     * without animation until the next onResume.
     */
    boolean zoomInEnabled = true;
    private AdapterView.OnItemLongClickListener itemLongClickListener =
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                               long id) {
                    zoomInEnabled = true;
                    startZoomInAnim(view, null);
                    zoomInEnabled = false;
                    return false;
                }
            };

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Branches on literal view ids 0, 1 and 2: settings, the developer platform web page
            // and the about screen, each also recording an action value.
            switch (view.getId()) {
                case 0:
                    Intent intent = new Intent(ManagerActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    ActionDataManager.putInt(getApplicationContext(), 82331119);
                    break;
                case 1:
                    // The page's lang query parameter carries the country code from LocaleManager,
                    // and the title comes from the tools_developer_platform string.
                    WebViewActivity.startWithUrl(ManagerActivity.this,
                            "http://dev.store.example/DevCenter/DevFront/" +
                                    "mobileEntry?lang=" +
                                    LocaleManager.getCountryCode(getBaseContext()),
                            getString(R.string.tools_developer_platform), -1);
                    ActionDataManager.putInt(
                            getApplicationContext(),
                            82331408);
                    break;
                case 2:
                    intent = new Intent(ManagerActivity.this, AboutActivity.class);
                    ActionDataManager.putInt(getApplicationContext(), 82331409);
                    startActivity(intent);
            }
        }
    };


    private CacheListener appChangeListener = new CacheListener() {
        @Override
        public void onCacheChanged(int flag) {
            // Ignored while the grid has no entries; a nonzero flag puts the red-dot key on the
            // first entry and zero clears it with an empty string, and the flag itself is stored
            // either way.
            if (!appList.isEmpty()) {
                CardEntry cardEntry = appList.get(0);
                if (flag != 0) {
                    cardEntry.setRedot("must_show_reddot_num");
                } else {
                    cardEntry.setRedot("");
                }

                cardEntry.setFlags(flag);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    ToolDispatcher toolHelper;

    public static void start(Context context) {
        IntentLauncher.startIntent(context, new Intent(context, ManagerActivity.class));
    }

    /**
     * When zoom is disabled the entry is dispatched at once; otherwise the cell's circle_anim view
     * is shown, the tools_round_zoom_in animation runs with a linear interpolator, and on its end
     * the view is hidden and a non-null entry dispatched.
     */
    private void startZoomInAnim(View view, final CardEntry entry) {
        Logger.debug("ManagerActivity", "startZoomInAnim isEnableZoomInAnim＝" + zoomInEnabled);
        if (!zoomInEnabled) {
            toolHelper.dispatch(entry);
            return;
        }

        // The field is overwritten on each tap, so the end listener hides whichever view the field
        // holds when the animation finishes.
        circleAnimView = (ImageView) view.findViewById(R.id.circle_anim);
        circleAnimView.setVisibility(View.VISIBLE);

        Animation toastAnim = AnimationUtils.loadAnimation(this, R.anim.tools_round_zoom_in);
        toastAnim.setInterpolator(new LinearInterpolator());
        toastAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // onPause may have cleared the field before the animation ends.
                if (circleAnimView != null) {
                    circleAnimView.setVisibility(View.GONE);
                }
                if (entry != null) {
                    toolHelper.dispatch(entry);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        circleAnimView.startAnimation(toastAnim);
    }

    /**
     * Must run before initToolsGrid and onResume, which use the grid and header looked up here.
     */
    private void setupMockPage() {
        topView = (FastTopView) findViewById(R.id.clean_top_rl);
        toolsGrid = (GridViewWithSplitLine) findViewById(R.id.tools);
    }

    private void initToolsGrid() {
        // The null-adapter guard keeps the items from being appended twice if this runs again.
        if (adapter == null) {
            appList.addAll(ToolItemCatalog.buildItems(this));
            appList.addAll(ToolMessageManager.getInstance().getItems());
            adapter = new ToolsAdapter(this, appList);
            toolsGrid.setNumColumns(3);
            toolsGrid.setOnItemClickListener(itemClickListener);
            toolsGrid.setOnItemLongClickListener(itemLongClickListener);
            toolsGrid.setAdapter(adapter);
        }
    }

    @Override
    protected void restartActivity() {
    }

    /**
     * Forwards every result to the dispatcher's current handler when one is set; only request code
     * 2 with result code 3 marks the header for a full refresh.
     */
    @Override
    protected void onActivityResult(int plugin, int result, Intent data) {

        if (toolHelper.getHandler() != null) {
            toolHelper.getHandler().onActivityResult(plugin, result, data);
        }

        Logger.debug("ManagerActivity", "onActivityResult arg0=" + plugin + " arg1=" + result);

        if (plugin == 2 && result == 3) {
            needRefresh = true;
            needRefreshAll = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentView(View.inflate(this, R.layout.manager_activity, null));

        setNavigationMode(3);
        setNavigationTitle(R.string.tools);
        setTransparentNavigation(true);
        setupMockPage();
        initToolsGrid();
        toolHelper = new ToolChainBuilder(this).buildChain().createDispatcher();

        // Registered after the grid is filled so the listener finds its first entry; removed again
        // in onDestroy.
        AppStateManager.getInstance(this).addCacheListener(appChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppStateManager.getInstance(this).removeCacheListener(appChangeListener);
    }

    /**
     * 多语言切换后重启
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Any other action is ignored; for the language-switch action the current instance
        // finishes and a new one is started in its place.
        if (intent != null && "restart_switch_lang".equals(intent.getAction())) {
            finish();
            startActivity(new Intent(this, ManagerActivity.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a running zoom animation and drops the cell reference, so the end listener skips
        // hiding it.
        if (circleAnimView != null) {
            circleAnimView.clearAnimation();
            circleAnimView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("ManagerActivity", "onResume");

        // Re-enables the zoom animation a long press turned off, then sets the header to mode 1
        // and refreshes it with the flags from onActivityResult.
        zoomInEnabled = true;
        topView.setMode(1);
        topView.refreshData(needRefresh, needRefreshAll);
    }

}
