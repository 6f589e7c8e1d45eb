/*
 * Base class for the store's fragments, tying page-path tracking, the empty/loading view,
 * network-state handling and a per-view release observer to the fragment lifecycle. onCreate reads
 * tab arguments into fields, onCreateView registers the network listener and creates the observer,
 * onViewCreated raises onVisible if the fragment is already shown, and onDestroyView undoes each
 * of these. fragmentType picks when the page enters PagePathManager: type 0 for the whole life of
 * the view, type 1 only between onPageStart and onPageEnd, with onDestroy clearing any entry still
 * tracked. Subclasses supply loadData, which onRetry reruns.
 */
package com.baidu.androidstore.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.startup.NetworkListener;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.lifecycle.Registrar;
import com.baidu.androidstore.lifecycle.ReleaseManager;
import com.baidu.androidstore.entrance.warnbar.WarnBarManager;
import com.baidu.androidstore.statistics.performance.PageLoadingStat;
import com.baidu.androidstore.ui.loading.LoadingView;
import com.baidu.androidstore.ui.loading.RetryListener;
import com.baidu.androidstore.ui.pagepath.Page;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.utils.Logger;

public abstract class BaseFragment extends Fragment implements Registrar, RetryListener {

    public Activity activity;
    protected Context context;
    /**
     * Started and finished by onPageStart/onPageEnd; canRefresh and isRefreshing read it.
     */
    public PageLoadState loadState;
    /**
     * Its name is the class simple name plus ":" and the hash code, so two instances of one class
     * get distinct entries; CardStatReporter finds pages by name containment and reads the info
     * that onAppSelected stores here.
     */
    protected Page pageInfo;
    /**
     * This and the tab fields below are filled from the arguments by onShow during onCreate and
     * keep their defaults when no arguments are set.
     */
    protected int orgCurrPos;
    String tabTitle;
    int tabId;
    int tabTwoId;
    protected int tabCurrPos;
    protected String tabUrl;
    protected int tabType;
    protected int tabListId;
    protected String tabName;
    protected LoadingView emptyViewHelper;
    /**
     * Type 0 holds a page path entry from view creation until onDestroyView. Type 1 holds one only between
     * onPageStart and onPageEnd. Saved in onSaveInstanceState and restored in onCreate.
     */
    private int fragmentType;
    /**
     * True only between onViewCreated and onDestroyView; setUserVisibleHint dispatches callbacks
     * only while it is true.
     */
    private boolean viewCreated;
    /**
     * Last visibility reported to onVisible/onInvisible, so each change is reported once.
     */
    private boolean userVisible;
    /**
     * Null before the first onCreateView, so add and remove do nothing until then.
     */
    private ReleaseManager observer;
    private PageLoadingStat pageStats;
    // 页面路径追踪
    private boolean pageTracked;
    /**
     * Registered in onCreateView and removed in onDestroyView, so it only acts while the view exists.
     */
    private final NetworkListener networkListener = new NetworkListener() {

        @Override
        public void onNetworkConnected(int networkType) {
            dispatchVisibility(true);
            notifyEntranceHide();
        }

        @Override
        public void onNetworkDisconnected(int networkType) {
            dispatchVisibility(false);
            notifyEntranceShow();
        }

        // A change between connected network types only hides the warning bar; the empty view
        // keeps its state.
        @Override
        public void onNetworkChanged(int oldNetworkType, int newNetworkType) {
            notifyEntranceHide();
        }
    };

    public BaseFragment() {
        loadState = new PageLoadState();

        pageInfo = new Page(getClass().getSimpleName() + ":"
                + hashCode());
    }

    /**
     * String keys that are absent give null, and most int keys default to -1; tab_id and
     * tab_two_id default to 0.
     */
    private void onShow() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabTitle = bundle.getString("tab_title");
            tabId = bundle.getInt("tab_id");
            tabTwoId = bundle.getInt("tab_two_id");

            tabCurrPos = bundle.getInt("tab_curr_pos", -1);
            tabUrl = bundle.getString("tab_url");
            tabType = bundle.getInt("tab_type", -1);
            tabListId = bundle.getInt("tab_list_id", -1);
            tabName = bundle.getString("tab_name");
            orgCurrPos = bundle.getInt("org_curr_pos", -1);
            Logger.debug("BaseFragment","TabTitle = " + tabName);
        }
    }

    /**
     * Called from onViewCreated. It raises onVisible if the fragment is already visible when the
     * view is created. viewCreated is set afterwards, so later changes go through setUserVisibleHint.
     */
    private void checkVisibility() {
        boolean visible = getUserVisibleHint();
        // Fires only on a change from not-visible, so a hint already reported through
        // setUserVisibleHint is not reported twice.
        if (visible && visible != userVisible) {
            userVisible = true;
            onVisible();
        }
        viewCreated = true;
    }

    private void onBackExhausted() {
        // Cleared first so that setUserVisibleHint calls arriving after the view is gone dispatch
        // nothing.
        viewCreated = false;
        boolean visible = getUserVisibleHint();
        if (visible && userVisible) {
            userVisible = false;
            onInvisible();
        }
    }

    /**
     * 创建一个Tab Fragment， 实际上相当于加载一个列表
     */
    @Deprecated
    public static BaseFragment createTab(String tabTitle, int tabId,
                                         int tabTwoId) {
        Bundle args = new Bundle();
        args.putString("tab_title", tabTitle);
        args.putInt("tab_id", tabId);
        args.putInt("tab_two_id", tabTwoId);

        // Stays null for tabId 1 unless tabTwoId is 2; for example (1, 1) returns null with the
        // arguments dropped, while (5, 2) gives a TopChartsFragment and (5, 9) a CategoryFragment.
        BaseFragment fragment = null;
        if (tabId == 1) {
            if (tabTwoId == 2) {
                fragment = new CategoryFragment();
            }
        } else if (tabId == 3) {
            fragment = new CategoryAppGameFragment();
        } else {
            if (tabTwoId == 1) {
                fragment = new FeaturedFragment();
            } else if (tabTwoId == 2) {
                fragment = new TopChartsFragment();
            } else {
                fragment = new CategoryFragment();
            }
        }
        if (fragment != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * Always gives a CategoryAppsFragment, adding cate_id and order_by to the three common tab
     * keys.
     */
    @Deprecated
    public static BaseFragment createCategoryTab(String tabTitle, int tabId,
                                                 int tabTwoId, int cateId, int order) {
        Bundle args = new Bundle();
        args.putString("tab_title", tabTitle);
        args.putInt("tab_id", tabId);
        args.putInt("tab_two_id", tabTwoId);
        args.putInt("cate_id", cateId);
        args.putInt("order_by", order);

        BaseFragment fragment = new CategoryAppsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Deprecated
    public static BaseFragment createListTab(String tabTitle, String tabUrl,
                                             String tabName) {

        Bundle args = new Bundle();
        args.putString("tab_title", tabTitle);
        // These keys differ from tab_url and tab_name, so onShow leaves tabUrl and tabName null
        // for this fragment.
        args.putString("into_list_id", tabUrl);
        args.putString("into_list_name", tabName);

        SpecialActFragment fragment = new SpecialActFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Dispatches the network connection state to the empty view helper.
     *
     * @param isConnected The current network connectivity.
     */
    private void dispatchVisibility(boolean isConnected) {
        if (emptyViewHelper != null) {
            emptyViewHelper.onNetworkStateChanged(isConnected);
        }
    }

    /**
     * Loads data from server.
     */
    protected abstract void loadData();

    /**
     * initEmptyView passes this fragment to LoadingView as its retry listener, so a retry there
     * reruns loadData.
     */
    @Override
    public void onRetry() {
        loadData();
    }

    /**
     * 页面路径追踪统计开始
     */
    public void onPageStart() {
        // The load state starts for every type, but only type 1 enters the page path here; type 0
        // enters it in onCreateView.
        loadState.startLoad();

        if (fragmentType == 1) {
            PagePathManager.getInstance().onIntoPage(pageInfo);
            PagePathManager.getInstance().reset();
            pageTracked = true;
        }
    }

    /**
     * 页面路径追踪统计结束
     */
    public void onPageEnd() {
        loadState.finishLoad();

        if (fragmentType == 1) {
            PagePathManager.getInstance().onLeavePage(pageInfo);
            PagePathManager.getInstance().reset();

            pageTracked = false;
        }
    }

    /**
     * 页面统计接口开始
     */
    public void startStat() {
        // Runs only when tab_name was given; one PageLoadingStat is created lazily and then reused
        // on each later call.
        if (!TextUtils.isEmpty(tabName)) {
            if (pageStats == null) {
                pageStats = new PageLoadingStat(tabName);
            }

            pageStats.start();
        }
    }

    /**
     * Displays the loading view of the empty view helper.
     */
    public void showLoading() {
        if (emptyViewHelper != null) {
            emptyViewHelper.startLoading();
        }
    }

    /**
     * Checks whether the data load could be executed for current fragment.
     *
     * @return {@code true} if the fragment type is 0 or the load state is active.
     */
    public boolean canRefresh() {
        return fragmentType == 0 || loadState.isActive();
    }

    /**
     * Checks whether the fragment is refreshing the first page of the data.
     *
     * @return {@code true} if the fragment is refreshing the first page.
     */
    public boolean isRefreshing() {
        return loadState.isFirstPageOnly();
    }

    /**
     * Shows and hides the same bar id; the network listener calls these on disconnect and connect.
     */
    public void notifyEntranceShow() {
        WarnBarManager.getInstance().showBar(2);
    }

    public void notifyEntranceHide() {
        WarnBarManager.getInstance().hideBar(2);
    }

    public boolean isCacheSupported() {
        return false;
    }

    /**
     * Callback when the fragment becomes visible.
     */
    public void onVisible() {
    }

    /**
     * Callback when the fragment becomes invisible.
     */
    public void onInvisible() {
    }

    /**
     * Gets the life cycle observer.
     *
     * @return observer The life cycle observer.
     */
    public ReleaseManager getObserver() {
        return observer;
    }

    /**
     * Type 0 enters the page path here. The observer is created anew on every view creation and
     * released in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered on every view creation and removed in onDestroyView, so the listener is
        // attached at most once per view.
        NetworkManager.getInstance(getActivity()).addListener(networkListener);

        if (fragmentType == 0) {
            PagePathManager.getInstance().onIntoPage(pageInfo);
            PagePathManager.getInstance().reset();
            pageTracked = true;
        }
        loadState.markEnd();

        // 初始化observer
        observer = new ReleaseManager();

        // The support Fragment returns no view by default, so subclasses call this and then
        // inflate their own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The Activity also serves as the Context; both stay set after onDetach.
        this.context = activity;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkVisibility();
    }

    /**
     * Copies the given info into this fragment's own Page instead of replacing it, so the
     * page-path entry keeps the same object.
     */
    public void onAppSelected(PageInfo pageInfo) {
        this.pageInfo.setInfo(pageInfo);
    }

    @Override
    public void add(Object target) {
        if (observer != null) {
            observer.add(target);
        }
    }

    public void initEmptyView(View emptyView) {
        // The Handler binds to the calling thread's Looper; each call makes a new helper, and
        // until the first call the showLoading, setEmptyState and network dispatches do nothing.
        emptyViewHelper = new LoadingView(new Handler(), this);
        emptyViewHelper.bindView(emptyView);
    }

    @Override
    public void remove(Object target) {
        if (observer != null) {
            observer.remove(target);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before the view exists only the hint is stored by super; checkVisibility reads it later
        // in onViewCreated.
        if (viewCreated) {
            if (userVisible != isVisibleToUser) {
                if (isVisibleToUser) {
                    userVisible = true;
                    onVisible();
                } else {
                    userVisible = false;
                    onInvisible();
                }
            }
        }
    }

    /**
     * Must be set before onCreateView for type 0 to take effect; the value survives recreation
     * through onSaveInstanceState.
     */
    public void setFragmentType(int type) {
        fragmentType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The saved value wins over one set by setFragmentType, and the current value remains
            // when the key is absent.
            fragmentType = savedInstanceState.getInt("state_fragment_type", fragmentType);
        }

        // Subclasses call super.onCreate first, so the tab fields are set before their own setup.
        onShow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("state_fragment_type", fragmentType);
    }

    public void setStatsEnabled(boolean enabled) {
        // Does nothing unless startStat has created a stat object.
        if (pageStats != null) {
            pageStats.stop(enabled);
        }
    }

    /**
     * Ends the loading state of the empty view helper.
     *
     * @param retry
     */
    public void setEmptyState(boolean retry) {
        if (emptyViewHelper != null) {
            emptyViewHelper.endLoading(retry);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Brings the empty view in line with the current connectivity on each resume, whatever
        // events came in before.
        dispatchVisibility(
                NetworkManager.getInstance(getActivity()).isNetworkConnected());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs first so onInvisible fires while the subclass's views and observer still exist.
        onBackExhausted();

        if (fragmentType == 0) {
            PagePathManager.getInstance().onLeavePage(pageInfo);
            PagePathManager.getInstance().reset();

            pageTracked = false;
        } else if (fragmentType == 1) {
            // A type-1 page is left only if onPageStart entered it, which keeps enter and leave
            // calls paired.
            if (pageTracked) {
                onPageEnd();
            }
        }

        // Removing the listener here pairs it with the add in onCreateView.
        NetworkManager.getInstance(getActivity()).removeListener(networkListener);

        if (observer != null) {
            // Releases the targets registered through add; the next onCreateView makes a fresh
            // observer.
            observer.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Covers a page still marked as tracked after the view is gone, such as a type-1 page
        // started after onDestroyView; reset runs only if the manager reports that it removed the
        // page.
        if (pageTracked) {
            boolean removed = PagePathManager.getInstance().onLeavePage(pageInfo);
            if (removed) {
                Logger.debug("BaseFragment", "onDestroy, force clear current PageInfo");
                PagePathManager.getInstance().reset();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
