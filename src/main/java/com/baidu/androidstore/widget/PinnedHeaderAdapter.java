package com.baidu.androidstore.widget;

import android.view.View;

/**
 * Supplies the pinned header's state and content to PinnedSectionListView2. It is queried on every
 * list layout, and alpha passed back runs from 0 to 255.
 */
public interface PinnedHeaderAdapter {

    /**
     * Returns the type of the header for the given position: 0 when the header
     * is gone, 1 when it is fully visible, 2 when it is pushed up.
     * 
     * @param position
     */
    int getPinnedHeaderState(int position);

    /**
     * Configures the pinned header view to match the first visible item at the
     * given position.
     * 
     * @param header The header to be configured.
     * @param position The current position of the header.
     * @param alpha The alpha value of the header.
     */
    void configurePinnedHeader(View header, int position, int alpha);
}
