/*
 * Grid that appends a loading footer and asks its listener for the next page when scrolling nears
 * the end. onScroll records the visible range and item count, and onScrollStateChanged compares
 * them and calls startLoading. startLoading clears loadable, shows the spinner and fires
 * onComplete. loadable gates loading so one request runs at a time; the caller reopens it through
 * setLoadState, setLoadMoreListener or setLoadable once the page arrives or fails.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.UiUtils2;

public class ScrollLoadMoreGridView extends FooterGridView
    implements AbsListView.OnScrollListener {
  DropLoadingView loadingView;
  /**
   * Gate for startLoading: false while a load is in flight or when no more data is expected.
   */
  boolean loadable;
  private String noDataText;
  String loadingErrorText;
  private String updateNowText;

  private OnCompleteListener loadMoreListener;

  private AbsListView.OnScrollListener scrollListener;

  /**
   * Exclusive end of the visible range (first visible plus visible count) from the last onScroll.
   */
  private int scrollEnd;
  private int totalItemCount;

  private boolean preLoadEnabled = true;
  private Runnable errorStateTask;
  /**
   * Number of items before the end at which preloading starts.
   */
  private int preLoadDistance = 5;

  public ScrollLoadMoreGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  private void initViews(Context context) {
    loadingView = DropLoadingView.newInstance(context);
    noDataText = context.getString(R.string.str_no_data_txt);
    loadingErrorText = context.getString(R.string.str_loading_error);
    updateNowText = context.getString(R.string.str_update_now_txt);
    addFooterView(loadingView, null, true);
    setOnScrollListener(this);
    loadable = false;
  }

  private void notifyAdapterChanged(ListAdapter adapter) {
    if (adapter != null && adapter instanceof BaseAdapter) {
      ((BaseAdapter) adapter).notifyDataSetChanged();
    }
  }

  final void resetLoadingView() {
    loadingView.setLoadingImageVisiVisibility(View.GONE);
    loadingView.stopLoading();
  }

  public void setLoadState(int state) {
    // Any pending delayed error switch is cancelled first, so a newer state wins over an error
    // posted less than a second earlier.
    UiUtils2.getMainHandler().removeCallbacks(errorStateTask);
    // -1 ends paging and removes the footer from the grid.
    if (state == -1) {
      loadable = false;
      loadingView.setVisibility(View.GONE);
      resetLoadingView();
      removeFooterView(loadingView);
    } else if (state == 0) {
      // 0 means a page arrived and the grid is ready for the next one, with the footer hidden.
      loadable = true;
      loadingView.setVisibility(View.GONE);
      resetLoadingView();
    } else if (state == 1) {
      // 手工延迟切换错误状态
      UiUtils2.getMainHandler().postDelayed(errorStateTask = new Runnable() {
        public void run() {
          // After one second, loading reopens so the next scroll retries, and the footer shows the
          // error text with the spinner stopped.
          loadable = true;
          loadingView.setLoadingText(loadingErrorText);
          resetLoadingView();
        }
      } , 1000L);
    } else if (state == 2) {
      // 2 keeps loading closed and shows the no-data text in the footer.
      resetLoadingView();
      loadable = false;
      loadingView.setLoadingText(noDataText);
    }
  }

  public void setLoadMoreListener(OnCompleteListener listener,
      boolean hasMoreData) {
    // Registering a listener opens loading; the footer gets bottom padding only when more data is
    // expected.
    loadMoreListener = listener;
    loadable = true;

    if (loadingView != null) {
      int dimen = getResources().getDimensionPixelSize(R.dimen.dimen_padding_bottom);
      if (!hasMoreData) {
        loadingView.setPadding(0, 0, 0, 0);
      } else {
        loadingView.setPadding(0, 0, 0, dimen);
      }
    }
  }

  public boolean isPreLoadEnabled() {
    return preLoadEnabled;
  }

  public void startLoading() {
    // Closed even without a listener, so a scroll before setLoadMoreListener disables loading
    // until it is reopened.
    loadable = false;
    if (loadMoreListener != null) {
      loadingView.setVisibility(View.VISIBLE);
      loadingView.setLoadingImageVisiVisibility(View.VISIBLE);
      loadingView.setLoadingTextVisiVisibility(View.VISIBLE);
      loadingView.setLoadingText(updateNowText);

      loadingView.startLoading();
      // The listener fetches the next page and reports back through setLoadState.
      loadMoreListener.onComplete();
    }
  }

  public View getFooterView() {
    return loadingView;
  }

  @Override
  protected void layoutChildren() {
    try {
      super.layoutChildren();
    } catch (IllegalStateException ignored) {
      // The adapter changed without a notification; when the counts differ, the inner BaseAdapter
      // is notified rather than letting layout fail.
      ListAdapter adapter = getAdapter();
      if (adapter != null && getCount() != adapter.getCount()) {
        notifyAdapterChanged(
            adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter)
                .getWrappedAdapter() : adapter);
      }
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    scrollEnd = firstVisibleItem + visibleItemCount;
    this.totalItemCount = totalItemCount;
    if (scrollListener != null) {
      scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
          totalItemCount);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // With preload on, any scroll state change triggers a load once the end is within
    // preLoadDistance: 40 items, distance 5 and scrollEnd 35 gives 35 >= 35. Otherwise the last
    // item must be visible and scrolling idle.
    if (isPreLoadEnabled() && totalItemCount > 0) {
      if (loadable && scrollEnd >= totalItemCount - preLoadDistance) {
        startLoading();
      }
    } else {
      if (loadable && scrollEnd >= totalItemCount
          && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        startLoading();
      }
    }

    if (scrollListener != null) {
      scrollListener.onScrollStateChanged(view, scrollState);
    }
  }

  /**
   * The view uses its own OnScrollListener slot, so outside listeners register here and receive
   * forwarded events.
   */
  public void setCleanAdsFragmentOnScrollListener(
      AbsListView.OnScrollListener listener) {
    scrollListener = listener;
  }

  public void setLoadable(boolean loadable) {
    this.loadable = loadable;
  }
}
