/*
 * Abstract base activity that lays out a navigation bar above a content frame, adds a loading
 * helper, and gives subclasses setters for them. onCreate sets the window style, inflates
 * activity_base and looks up both views. Each setter checks for null, so it does nothing if called
 * before that or if the layout lacks the view. While the bar is shown, the content frame gets top
 * padding equal to the bar height, and it gets zero padding otherwise. Network events and the
 * state read in onResume go to the loading helper, and back navigation or bar action 1 can reopen
 * MainActivity for certain start sources.
 */
package com.baidu.androidstore.ui.appstatus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.loading.LoadingView;
import com.baidu.androidstore.ui.loading.RetryListener;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.MarketNavigationBar;
import com.baidu.androidstore.widget.OnItemActionListener;

public abstract class BaseNavigationActivity extends SuperActivity implements RetryListener, OnItemActionListener {

    protected MarketNavigationBar navigationBar;
    private FrameLayout contentContainer;

    protected LoadingView loadingHelper;

    /**
     * Must run after setContentView, because both lookups search the inflated activity_base
     * layout; it also makes this activity the bar's action listener.
     */
    private void initViews() {
        navigationBar = (MarketNavigationBar) findViewById(R.id.ll_navigation_bar);
        contentContainer = (FrameLayout) findViewById(R.id.fl_content);
        setNavigationActionListener(this);

        loadingHelper = new LoadingView(this);
    }

    @Override
    public void onRetry() {
        // Calls the subclass's abstract restartActivity; SuperActivity's private method of the
        // same name is a separate method and is not reached from here.
        restartActivity();
    }

    protected abstract void restartActivity();

    /**
     * Passes the flag to LoadingView.onNetworkStateChanged: true on connect and false on
     * disconnect.
     */
    private void setLoadingVisible(boolean isLoadingShown) {
        if (loadingHelper != null) {
            loadingHelper.onNetworkStateChanged(isLoadingShown);
        }
    }

    protected void applyNavigationBar(int type, String title) {
        // Type 0 means no bar, so applyNavigationBar(0, title) clears the padding, while any other
        // type pads the content by dimen_navigation_bar_height.
        boolean navigationBarHidden = type == 0;

        if (navigationBar != null)
            navigationBar.setBarType(type, title);

        if (contentContainer != null) {
            if (navigationBarHidden) {
                contentContainer.setPadding(0, 0, 0, 0);
            } else {
                int padding = getResources().getDimensionPixelSize(R.dimen.dimen_navigation_bar_height);
                contentContainer.setPadding(0, padding, 0, 0);
            }
        }
    }

    public void setNavBackDrawable(Drawable drawable) {
        if (navigationBar != null)
            navigationBar.setBackButtonDrawable(drawable);
    }

    protected void addContentView(View contentView) {
        if (contentContainer != null && contentView != null) {
            // The view fills the content frame in both directions; views are appended, so calling
            // this twice stacks two children.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(contentView, params);
        }
    }

    protected void setNavigationActionListener(OnItemActionListener listener) {
        if (navigationBar != null)
            navigationBar.setActionListener(listener);
    }

    @Override
    public boolean onItemAction(int event, Object itemData) {
        // Only event 1 is handled, and the method returns false for every event, including that
        // one.
        switch (event) {
            case 1:
                switch (startSource) {
                    // start sources that may leave no MainActivity behind this screen
                    case 1002:
                    case 1001:
                    case 1000:
                    case 1004:
                        // Unlike onBackPressed, this only starts MainActivity and leaves this
                        // screen open.
                        if (!MainActivity.isRunning()) {
                            IntentLauncher.startActivity(BaseNavigationActivity.this, MainActivity.class);
                        }
                        break;
                }
                break;
        }


        return false;
    }

    @Override
    public void onNetworkConnected(int lastNetworkType) {
        setLoadingVisible(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper only after UiUtils2 reports its
        // config as initialized; otherwise the context is used unwrapped.
        if (UiUtils2.isConfigInitialized()) {
            super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window style is applied before setContentView, and initViews runs after it, since
        // views looked up any earlier would not exist yet.
        UiUtils2.applyWindowStyle(this, 1);
        setContentView(R.layout.activity_base);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the loading helper in line with the connection state on every resume, even if no
        // connect or disconnect event has arrived.
        setLoadingVisible(NetworkManager.getInstance(this).isNetworkConnected());
    }

    public void setCustomBarStyle(int barResId, int titleResId) {
        // Sets the custom title resource before switching the bar type, with a null title; unlike
        // applyNavigationBar, it leaves the content padding unchanged.
        if (navigationBar != null) {
            navigationBar.setCustomBarRes(titleResId);
            navigationBar.setBarType(barResId, null);
        }
    }

    public void setNavigationFlag(int flag, boolean value) {
        if (navigationBar != null)
            navigationBar.setActionVisibility(flag, value);
    }

    public void setNavigationTitle(Object titleInfo) {
        if (navigationBar != null && titleInfo != null) {
            // An Integer is resolved as a string resource id; any other object is shown through
            // its toString.
            if (titleInfo instanceof Integer)
                titleInfo = getResources().getString(((Integer) titleInfo).intValue());
            navigationBar.setTitle(titleInfo.toString());
        }
    }

    protected void setSearchText(String text) {
        if (navigationBar != null && text != null) {
            navigationBar.setSearchBoxContent(text);
        }
    }

    public void showEmptyView() {
        if (loadingHelper != null) {
            // Binds the loading helper to the ll_empty view only if the current layout contains
            // one.
            View emptyView = findViewById(R.id.ll_empty);
            if (emptyView != null) {
                loadingHelper.bindView(emptyView);
            }
        }
    }

    public void showLoading() {
        if (loadingHelper != null) {
            loadingHelper.startLoading();
        }
    }

    public void hideLoading() {
        if (loadingHelper != null) {
            // Hides the loader by switching the helper to its no-data state.
            loadingHelper.showNoData();
        }
    }

    protected void setTransparentNavigation(boolean isTransparent) {
        if (contentContainer != null && navigationBar != null) {
            // Transparent mode removes the top padding so content runs under the bar, and opaque
            // mode restores the bar-height padding; if either view is missing, nothing changes.
            if (isTransparent) {
                contentContainer.setPadding(0, 0, 0, 0);
                navigationBar.setTransparentBackground(true);
            } else {
                int padding = getResources().getDimensionPixelSize(R.dimen.dimen_navigation_bar_height);
                contentContainer.setPadding(0, padding, 0, 0);
                navigationBar.setTransparentBackground(false);
            }
        }
    }

    protected void setNavigationMode(int mode) {
        // Same padding rule as applyNavigationBar, but with a null title.
        boolean navigationBarHidden = mode == 0;

        if (navigationBar != null)
            navigationBar.setBarType(mode, null);

        if (contentContainer != null) {
            if (navigationBarHidden) {
                contentContainer.setPadding(0, 0, 0, 0);
            } else {
                int padding = getResources().getDimensionPixelSize(R.dimen.dimen_navigation_bar_height);
                contentContainer.setPadding(0, padding, 0, 0);
            }
        }
    }

    public void setNavigationVisibility(int visibility) {
        // Only GONE removes the padding; INVISIBLE still pads by the bar height and leaves an
        // empty band where the hidden bar sits.
        boolean navigationBarHidden = visibility == View.GONE;

        if (navigationBar != null)
            navigationBar.setVisibility(visibility);

        if (contentContainer != null) {
            if (navigationBarHidden) {
                contentContainer.setPadding(0, 0, 0, 0);
            } else {
                int padding = getResources().getDimensionPixelSize(R.dimen.dimen_navigation_bar_height);
                contentContainer.setPadding(0, padding, 0, 0);
            }
        }
    }

    public void setLoadingEnabled(boolean show) {
        if (loadingHelper != null)
            loadingHelper.endLoading(show);
    }

    public void initLoading(View loadingView) {
        if (loadingHelper != null && loadingView != null) {
            loadingHelper.bindView(loadingView);
        }
    }

    public void setNavigationAlpha(int alpha) {
        // The alpha goes to the bar's background drawable, in the 0 to 255 range of
        // Drawable.setAlpha, so the bar's child views keep their own opacity.
        if (navigationBar != null)
            navigationBar.getBackground().setAlpha(alpha);
    }

    protected void setNavigationBackgroundColor(int color) {
        if (navigationBar != null)
            navigationBar.setBackgroundColor(color);
    }

    public void setNavigationEnabled(boolean value) {
        if (navigationBar != null)
            navigationBar.setDownloadBgEnabled(value);
    }

    @Override
    public void onNetworkDisconnected(int lastNetworkType) {
        setLoadingVisible(false);
    }

    public void setActionWidgetHidden(boolean isWidgetHide) {
        if (navigationBar != null)
            navigationBar.setActionWidgetHide(isWidgetHide);
    }

    @Override
    public void onBackPressed() {
        // For the listed start sources, a running MainActivity is reached through the normal back
        // action; otherwise one is started and this screen finished. Any exception thrown here is
        // caught and discarded.
        try {
            switch (startSource) {
                case 1002:
                case 1001:
                case 1000:
                case 1004:
                    if (MainActivity.isRunning()) {
                        super.onBackPressed();
                    } else {
                        IntentLauncher.startActivity(this, MainActivity.class);
                        finish();
                    }
                    break;
                default:
                    super.onBackPressed();
                    break;
            }
        } catch (Exception ignored) {

        }
    }

}
