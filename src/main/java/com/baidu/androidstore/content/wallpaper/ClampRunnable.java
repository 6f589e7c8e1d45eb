package com.baidu.androidstore.content.wallpaper;

/**
 * Once scrolling has stopped, caps the listener's lastVisibleItem at the adapter's item count.
 */
class ClampRunnable implements Runnable {
    final ScrollListener outer;

    ClampRunnable(ScrollListener listener) {
        this.outer = listener;
    }

    public void run() {
        if ((outer.fragment.adapter != null) && (outer.lastVisibleItem > outer.fragment.adapter.getCount())) {
            outer.lastVisibleItem = outer.fragment.adapter.getCount();
        }
    }
}
