/*
 * Fetches related apps through a request that subclasses supply, and splits them into pages of
 * three that callers cycle through. fetchPage marks the source LOADING. The listener it hands to
 * requestApps then sets the shared state, page map and more-pages flag when results arrive.
 * getCurrentPage and nextPage read and advance a wrapping page index, so they only yield pages
 * after a successful fetch.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.util.SparseArray;

import com.baidu.androidstore.content.related.RelatedListener;
import com.baidu.androidstore.model.AppInfoOv;

import java.util.List;

/**
 * 推荐数据源
 */
public abstract class PagedAppSource {
    LoadState state = LoadState.NOT_LOAD;
    SparseArray<List<AppInfoOv>> pages;
    boolean hasMore = false;
    /**
     * Stays between 0 and the page count; getCurrentPage maps the count itself back to page 0.
     */
    private int pageIndex = 0;

    public abstract void requestApps(AppInfoOv app, int categoryId, RelatedListener callback);

    public final void fetchPage(AppInfoOv app, int categoryId, final LoadCallback callback) {
        state = LoadState.LOADING;
        requestApps(app, categoryId, new RelatedListener() {

            @Override
            public void onLoaded(List<AppInfoOv> data) {
                int count = data.size();
                // Fewer than three items cannot fill one page, so the fetch is marked failed and
                // the callback is not called.
                if (count >= 3) {
                    state = LoadState.SUCCESS;
                    // Items beyond the last full page are dropped. For example, 8 items give
                    // realCount 6, which is two pages, and hasMore is true because there is more
                    // than one page.
                    int realCount = count - count % 3;
                    hasMore = realCount > 3;

                    pages = new SparseArray<List<AppInfoOv>>();
                    for (int i = 0, pageNumber = 0; i < realCount; i += 3, pageNumber++) {
                        // subList returns views backed by data, not copies.
                        List<AppInfoOv> page = data.subList(i, i + 3);
                        pages.append(pageNumber, page);
                    }
                    callback.onLoaded();
                } else {
                    state = LoadState.FAILED;
                }
            }

            @Override
            public void onEmpty() {
                state = LoadState.FAILED;
            }
        });
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public List<AppInfoOv> getCurrentPage() {
        return pages != null ? pages.get(pageIndex % pages.size()) : null;
    }

    public boolean nextPage() {
        boolean success = false;
        if (pages != null) {
            // With 3 pages the index runs 0,1,2,3,1,2,3…, and the modulo in getCurrentPage shows 3
            // as page 0.
            pageIndex = pageIndex % pages.size() + 1;
            success = true;
        }
        return success;
    }

    public LoadState getState() {
        return state;
    }
}
