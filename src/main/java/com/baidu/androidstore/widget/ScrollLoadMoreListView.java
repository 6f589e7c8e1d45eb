/*
 * List version of the load-more view: a footer loading view, scroll tracking, and a loadable gate
 * that lets startLoading fire onBackExhausted once per page. Unlike the grid, it keeps the footer
 * for the end state as an invisible spacer. It also adds a custom-text state setter, preload
 * tuning, combined listener registration and clearLoadMoreListener. Callers report results through
 * setLoadState: -1 for no more data, 0 for loaded, 1 for an error applied after a second, and 2
 * for no data.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

public class ScrollLoadMoreListView extends ListView
    implements AbsListView.OnScrollListener {
  DropLoadingView loadingView;
  /**
   * False while a request is in flight or paging is over; scrolling then skips startLoading.
   */
  boolean loadable;
  private String noDataText;
  String loadingErrorText;
  private String updateNowText;

  private OnRefreshListener loadMoreListener;

  private AbsListView.OnScrollListener scrollListener;

  /**
   * Exclusive end of the visible range from the last onScroll, compared against totalItemCount.
   */
  private int scrollEnd;
  private int totalItemCount;

  private boolean preLoadEnabled = true;
  private Runnable errorStateTask;
  /**
   * Number of items before the end at which preloading begins; set by setPreLoadDistanceToEnd.
   */
  private int preLoadDistance = 5;

  public ScrollLoadMoreListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public ScrollLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  public ScrollLoadMoreListView(Context context) {
    super(context);
    initViews(context);
  }

  private void initViews(Context context) {
    loadingView = DropLoadingView.newInstance(context);
    noDataText = context.getString(R.string.str_no_data_txt);
    loadingErrorText = context.getString(R.string.str_loading_error);
    updateNowText = context.getString(R.string.str_update_now_txt);

    // With a footer, ListView wraps the adapter in a HeaderViewListAdapter, which layoutChildren
    // unwraps.
    addFooterView(loadingView, null, true);
    setOnScrollListener(this);
    loadable = false;

  }

  private void notifyAdapterChanged(ListAdapter adapter) {
    if (adapter != null && adapter instanceof BaseAdapter) {
      ((BaseAdapter) adapter).notifyDataSetChanged();
    }
  }

  private void resetLoadingView() {
    loadingView.setLoadingImageVisiVisibility(View.GONE);
    loadingView.stopLoading();
  }

  public void setLoadState(int state) {
    Logger.debug("ScrollLoadMoreListView", "type " + state);
    // Cancels a pending delayed error so the latest state wins.
    UiUtils2.getMainHandler().removeCallbacks(errorStateTask);
    if (state == -1) {
      loadable = false;
      // -1 keeps the footer in the list but invisible and card_margin_space tall, leaving a gap
      // below the last item.
      loadingView.setVisibility(View.INVISIBLE);
      resetLoadingView();
      AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          getResources().getDimensionPixelSize(R.dimen.card_margin_space));
      loadingView.setLayoutParams(params);
    } else if (state == 0) {
      loadable = true;
      // 0 means the list is ready for the next page, with the footer gone.
      loadingView.setVisibility(View.GONE);
      resetLoadingView();
    } else if (state == 1) {
      // 手工延迟切换错误状态
      UiUtils2.getMainHandler().postDelayed(errorStateTask = new Runnable() {
        public void run() {
          // After one second, loading reopens with the error text visible, so another scroll
          // retries.
          loadable = true;
          loadingView.setLoadingText(loadingErrorText);
          loadingView.setVisibility(View.VISIBLE);
          resetLoadingView();
        }
      } , 1000L);
    } else if (state == 2) {
      resetLoadingView();
      // 2 keeps loading closed and shows the no-data text.
      loadable = false;
      loadingView.setLoadingText(noDataText);
      loadingView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * 用于设置Loadview文字。
   */
  public void setLoadStateWithText(int state,int txtRes) {
	    // Matches setLoadState for states 0 to 2, except that state 2 shows txtRes and states 1
	    // and 2 leave the footer's visibility unchanged; any other state only cancels a pending
	    // error.
	    UiUtils2.getMainHandler().removeCallbacks(errorStateTask);
	    if (state == 0) {
	      loadable = true;
	      loadingView.setVisibility(View.GONE);
	      resetLoadingView();
	    } else if (state == 1) {
	      // 手工延迟切换错误状态
	      UiUtils2.getMainHandler().postDelayed(errorStateTask = new Runnable() {
	        public void run() {
	          loadable = true;
	          loadingView.setLoadingText(loadingErrorText);
	          resetLoadingView();
	        }
	      } , 1000L);
	    } else if (state == 2) {
	      resetLoadingView();
	      loadable = false;
	      loadingView.setLoadingText(getResources().getString(txtRes));
	    }
	  }

  public void setScrollAndLoadListeners(AbsListView.OnScrollListener onScrollListener, OnRefreshListener onRefreshListener,
                                        boolean hasMoreData){
    // Opens loading and sets footer padding, then installs the listener that receives forwarded
    // scroll events.
    setLoadMoreListener(onRefreshListener, hasMoreData);
    this.scrollListener = onScrollListener;
  }

  public void setLoadMoreListener(OnRefreshListener listener,
      boolean hasMoreData) {
    loadMoreListener = listener;
    loadable = true;

    if (loadingView != null) {
      int dimen = getResources().getDimensionPixelSize(R.dimen.dimen_padding_bottom);
      // Bottom padding is added only when more pages are expected.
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

  public void hideLoadingText() {
    loadingView.setLoadingTextVisiVisibility(View.GONE);
  }

  public void resetFooterPadding() {
    if(loadingView!= null) {
        // Applies the second padding dimension whether or not more data exists.
        int dimen = getResources().getDimensionPixelSize(R.dimen.dimen_padding_bottom_2);
        loadingView.setPadding(0, 0, 0, dimen);
    }
  }

  public void startLoading() {
    // Closed before the callback so further scroll events cannot start a second request; it
    // reopens through setLoadState or setLoadable.
    loadable = false;
    if (loadMoreListener != null) {
      loadingView.setVisibility(View.VISIBLE);
      loadingView.setLoadingImageVisiVisibility(View.VISIBLE);
      loadingView.setLoadingTextVisiVisibility(View.VISIBLE);
      loadingView.setLoadingText(updateNowText);

      loadingView.startLoading();
      loadMoreListener.onBackExhausted();
    }
  }

  public void clearLoadMoreListener() {
    // With no listener, startLoading still closes loadable but shows nothing and requests nothing.
    loadMoreListener = null;
  }

  public View getFooterView() {
    return loadingView;
  }

  @Override
  protected void layoutChildren() {
    try {
      super.layoutChildren();
    } catch (IllegalStateException ignored) {
      ListAdapter adapter = getAdapter();
      if (adapter != null && getCount() != adapter.getCount()) {
        notifyAdapterChanged(
            adapter instanceof HeaderViewListAdapter ?
                ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                : adapter);
      }
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    scrollEnd = firstVisibleItem + visibleItemCount;
    // Recorded for onScrollStateChanged; for a ListView this count includes the footer.
    this.totalItemCount = totalItemCount;
    if (scrollListener != null) {
      scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
          totalItemCount);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // Preloading fires on any scroll state change once scrollEnd is within preLoadDistance: 30
    // items, distance 5 and scrollEnd 25 triggers a load. With preload off or an empty list, the
    // end must be visible and scrolling idle.
    if (isPreLoadEnabled() && totalItemCount > 0) {
      if (loadable && scrollEnd >= totalItemCount - preLoadDistance) {
        Logger.debug("ScrollLoadMoreListView", "preload data");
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

  public void setCleanAdsFragmentOnScrollListener(
      AbsListView.OnScrollListener listener) {
    scrollListener = listener;
  }

  public void setLoadable(boolean loadable) {
    this.loadable = loadable;
  }

  public void setPreLoadDistanceToEnd(int distanceToEnd) {
    // Larger values start the request earlier; 0 waits until the last row, footer included, is
    // visible.
    preLoadDistance = distanceToEnd;
  }

  public void setPreLoadEnable(boolean enable) {
    preLoadEnabled = enable;
  }
}
