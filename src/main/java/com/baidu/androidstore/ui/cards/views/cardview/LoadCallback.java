/*
 * Notified by PagedAppSource once a fetch yields at least one page.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

public interface LoadCallback {
    void onLoaded();
}
