/*
 * Posted once scrolling stops, it lowers the scroll listener's last visible position to the
 * adapter's item count whenever it has run past it.
 */
package com.baidu.androidstore.content.wallpaper;

class ClampRunnable implements Runnable {
    final ScrollListener scrollListener;

    ClampRunnable(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void run() {
        if ((scrollListener.fragment.adapter != null) && (scrollListener.lastVisibleItem > scrollListener.fragment.adapter.getCount())) {
            scrollListener.lastVisibleItem = scrollListener.fragment.adapter.getCount();
        }
    }
}
