/*
 * Scroll listener that the fragment gives to the card adapter. Every event is first forwarded to
 * the fragment's externalScrollListener when one is set. onScroll then shows or hides the
 * scroll-to-top button, but only while showScrollTop is on and the button exists.
 */
package com.baidu.androidstore.ui.fragment;

import android.view.View;
import android.widget.AbsListView;

class ScrollListenerDelegate implements AbsListView.OnScrollListener {
    final HomeCardListFragment fragment;

    ScrollListenerDelegate(HomeCardListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (fragment.externalScrollListener != null) {
            fragment.externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                   int totalItemCount) {
        if (fragment.externalScrollListener != null) {
            fragment.externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                totalItemCount);
        }

        if (fragment.showScrollTop && fragment.scrollToTopButton != null) {
            // The button shows once the first visible row is index 3 or more; e.g. rows 0 to 2
            // hide it and row 3 shows it.
            if (firstVisibleItem >= 3) {
                fragment.scrollToTopButton.setVisibility(View.VISIBLE);
            } else {
                fragment.scrollToTopButton.setVisibility(View.GONE);
            }
        }
    }
}
