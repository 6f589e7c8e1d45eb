/*
 * Tracks paging for a list. startLoad sets the loading flag and counts a page, finishLoad clears
 * the flag, and markEnd records that no more pages exist; the derived checks combine these three
 * values.
 */
package com.baidu.androidstore.ui.fragment;

public class PageLoadState {
    private boolean ended = false, loading = false;
    private int pageCount = 0;

    public void markEnd() {
        ended = true;
    }

    public void startLoad() {
        loading = true;
        pageCount++;
    }

    public void finishLoad() {
        loading = false;
    }

    public boolean isEnd() {
        return ended;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 加载了多少页了
     */
    public int getPageCount() {
        // Counts startLoad calls, so a page is counted when its load begins, not when it
        // completes.
        return pageCount;
    }
    
    public boolean isActive() {
        // True while a load runs or once any load has started; after one startLoad and one
        // finishLoad the count is 1, so this stays true.
        return (isLoading() || getPageCount() > 0);
    }
    
    public boolean isFirstPageOnly() {
        // True when markEnd has been called and startLoad ran exactly once.
        return isEnd() && getPageCount() == 1;
    }
}
