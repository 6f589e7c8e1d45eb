/*
 * Decides whether to show an offline update popup and, when needed, builds it inside a sliding
 * panel inflated from a view stub. checkShowOffline looks for downloaded updates or a pending
 * client upgrade. If one is found, createOfflineFragment creates the fragment, waits one second,
 * then inflates the stub or reuses the saved stubView. The inflate listener then stores the panel,
 * initPanel wires up the slide callbacks and addOfflineFragment attaches the fragment. The
 * fragment reports back through DataCallback: refreshData sets the drag view and expands the
 * panel, and clearData collapses it. The collapse callback removes the fragment, the panel and the
 * stub. The destroyed flag, set by onDestroy, stops the delayed inflation and the fragment add.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.fragment.DataCallback;
import com.baidu.androidstore.ui.fragment.OfflineUpdateFragment;
import com.baidu.androidstore.upgrade.UpgradeManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.PanelStateListener;
import com.baidu.androidstore.widget.SlidingUpPanelLayout;

import java.util.concurrent.ConcurrentHashMap;

public class OfflinePopupManager implements DataCallback {
    static final String TAG = OfflinePopupManager.class.getSimpleName();

    /**
     * Static, so the inflated panel outlives one manager and can be reused after the stub has been
     * used up. setStubView and onDestroy write it under the class lock.
     */
    private static View stubView = null;

    Context context;

    ViewStub viewStub;
    SlidingUpPanelLayout panelLayout;
    /**
     * Set only by onDestroy. The delayed inflation and addOfflineFragment check it.
     */
    boolean destroyed;
    /**
     * Set to true by the expanded callback and cleared by collapsePanel. expandPanel and
     * collapsePanel check it to skip repeated calls.
     */
    boolean expanded;

    private OfflineUpdateFragment offlineFragment;
    private android.support.v4.app.FragmentManager fragmentManager;
    private ViewGroup parentView;

    public OfflinePopupManager(android.support.v4.app.FragmentActivity activity, Context context,
            ViewGroup parentView, ViewStub viewStub) {
        this.context = context;
        this.viewStub = viewStub;
        // The listener is registered before any inflate, so inflating the stub always runs the
        // panel setup.
        if (this.viewStub != null) {
            this.viewStub
                    .setOnInflateListener(new OfflineStubInflateListener(this));
        }
        fragmentManager = activity.getSupportFragmentManager();
        this.parentView = parentView;
    }

    public synchronized static void setStubView(View view) {
        // A null view is logged and ignored, so a failed inflate cannot wipe out a saved panel.
        // Only onDestroy clears it.
        if (view == null) {
            Logger.info(TAG, "setView Stub View is null");
        } else {
            stubView = view;
        }
    }

    private void removeFromParent(View view) {
        // A view with no parent is left alone. The parent is assumed to be a ViewGroup.
        ViewGroup group = (ViewGroup) view.getParent();
        if (group != null) {
            group.removeView(view);
        }
    }

    public static View getStubView() {
        return stubView;
    }

    /**
     * Setup offline update fragment after view stub inflated.
     */
    final void initPanel() {
        Logger.info(TAG, "Init Panel");
        // The top padding of the content area is passed on to setTouchdisablePaddingTop on the
        // panel.
        int paddingTop = panelLayout.findViewById(R.id.offline_slideContent).getPaddingTop();
        panelLayout.setTouchdisablePaddingTop(paddingTop);
        panelLayout.setPanelSlideListener(new PanelStateListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Logger.info(TAG, "Panel Collapsed");
                ActionDataManager.putInt(context, 82331220);
                // The fragment and the panel are removed before the stub. After this, viewStub is
                // null, so a later popup takes the saved-panel path.
                removeOfflineFragment();
                // remove view stub from parent when you finish the task
                removeViewStub();
            }

            @Override
            public void onPanelExpanded(View panel) {
                Logger.info(TAG, "Panel Expanded");
                // Sliding was turned off by expandPanel while the panel opened. It is turned back
                // on once the panel is fully expanded.
                panelLayout.setSlidingEnabled(true);
                expanded = true;
            }

            @Override
            public void onPanelAnchored(View panel) {
            }
        });
    }

    /**
     * Add offline update fragment.
     */
    final void addOfflineFragment() {
        // Skipped after onDestroy, which may run during the one second delay before inflation.
        if (!destroyed) {
            fragmentManager
                    .beginTransaction()
                    .add(R.id.offline_slideContent,
                            offlineFragment, "OfflinePopupFragment").commit();
        }
    }

    /**
     * Remove offline update fragment.
     */
    final void removeOfflineFragment() {
        Logger.info(TAG, "removeOfflineFragment");
        // Null only when no popup has been created by this manager.
        if (offlineFragment == null) {
            Logger.info(TAG, "offline Fragment is null");
        } else {
            fragmentManager.beginTransaction().remove(offlineFragment).commit();
            Logger.info(TAG, "remove Panel:" + panelLayout.getParent());
            // The panel is detached from its parent but stays in stubView, so a later popup can
            // attach it again.
            removeFromParent(panelLayout);
        }
    }

    private void createOfflineFragment() {
        Logger.info(TAG, "load data");
        offlineFragment = new OfflineUpdateFragment();
        offlineFragment.setListener(this);
        // The one second delay comes before inflation. If onDestroy runs in between, the runnable
        // does nothing.
        offlineFragment.onBackExhausted().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "inflate popup view");
                if (destroyed) {
                    Logger.info(TAG,
                            "Destory do nothing");
                } else {
                    // A null stub means removeViewStub has already run, so the saved panel is used
                    // instead of inflating.
                    if (viewStub == null) {
                        Logger.info(TAG, "inflate failed:view stub is null");
                        OfflineStubInflateListener listener = new OfflineStubInflateListener(OfflinePopupManager.this);
                        if (getStubView() != null) {
                            // The stub is gone, so the saved panel is attached again if a collapse
                            // detached it, and the listener is called directly to repeat the setup.
                            if (getStubView().getParent() == null && parentView != null) {
                                parentView.addView(getStubView());
                            }
                            listener.onInflate(null, getStubView());
                        } else {
                            Logger.info(
                                    TAG, "OfflineViewAppHolder getViewStub is null");
                        }
                    } else {
                        // ViewStub.inflate calls the inflate listener before it returns, so
                        // panelLayout is set up first and the returned panel is saved afterwards.
                        setStubView(viewStub.inflate());
                    }
                }
            }
        }, 1000);
    }

    private boolean shouldShowUpdateOffline() {
        Logger.info(TAG, "check ShowUpdateOffline");
        ConcurrentHashMap<String, AppUpdateInfo> updates = AppManager
                .getInstance(context).getUpdateApps();
        // A null or empty map means there is nothing to show. Otherwise a single entry that is
        // fully downloaded and has a newer version is enough.
        if (updates == null || updates.isEmpty()) {
            Logger.info(TAG, "no need show update offline");
        } else {
            for (AppUpdateInfo info : updates.values()) {
                if (info.isDownloadComplete() && info.hasNewerVersion()) {
                    Logger.info(TAG, "Need Show UpdateOffline");
                    return true;
                }
            }
        }

        return false;
    }

    private boolean checkStartupFlag() {
        // Always false, so only updates or a pending upgrade can trigger the popup.
        return false;
    }

    /**
     * Check if has pending upgrade for client.
     *
     * @return true if has pending upgrade for client.
     */
    private boolean hasPendingUpgrade() {
        return UpgradeManager.getInstance(context).hasInstalledApp();
    }

    public void removeViewStub() {
        // Needs both the stub and the parent. Clearing viewStub sends later popups down the
        // saved-panel path.
        if (viewStub != null && parentView != null) {
            Logger.info(TAG, "remove viewstub from parent");
            parentView.removeView(viewStub);
            viewStub = null;
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expandPanel() {
        // Sliding is turned off before expanding. Because expanded becomes true only in
        // onPanelExpanded, two quick calls both start an expansion.
        if (!expanded) {
            Logger.info(TAG, "panel expand");
            panelLayout.setSlidingEnabled(false);
            panelLayout.expandPanel();
        }
    }

    public void collapsePanel() {
        if (expanded) {
            Logger.info(TAG, "panel collapse");
            // expanded is cleared before collapsing, so a second call made during the collapse is
            // ignored.
            expanded = false;
            panelLayout.collapsePanel();
        }
    }

    /**
     * Check the lastest update offline view then show it by expanding the
     * panel.
     */
    public void checkShowOffline() {
        Logger.info(TAG, "Check Show Offline View");
        // Checked in order with short-circuiting, so the update scan runs first and the upgrade
        // check runs only when it finds nothing.
        if (shouldShowUpdateOffline() || checkStartupFlag() || hasPendingUpgrade()) {
            Logger.info(TAG, "Show OfflinView");
            createOfflineFragment();
        } else {
            Logger.info(TAG, "UnShow OfflineView");
        }
    }

    /**
     * Sets the flag and drops the saved panel. Pending delayed inflation and addOfflineFragment
     * check the flag.
     */
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        destroyed = true;
        // Uses the same class lock as setStubView because stubView is static.
        synchronized (OfflinePopupManager.class) {
            stubView = null;
        }
    }

    @Override
    public void refreshData() {
        // Uses the view returned by the fragment's onShow as the drag handle. panelLayout must
        // already be set, which means inflation has finished.
        panelLayout.setDragView(offlineFragment.onShow());
        expandPanel();
    }

    @Override
    public void clearData() {
        collapsePanel();
    }
}
