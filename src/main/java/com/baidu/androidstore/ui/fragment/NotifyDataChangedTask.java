/*
 * Runnable that onPluginStateChanged posts to redraw the card list. It needs listAdapter, which
 * initViews sets.
 */
package com.baidu.androidstore.ui.fragment;

class NotifyDataChangedTask implements Runnable {
    final HomeCardListFragment fragment;

    NotifyDataChangedTask(HomeCardListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.listAdapter.notifyDataSetChanged();
    }
}
