package com.baidu.androidstore.widget.tab;

/**
 * Tab events passed on from the strip. byScroll is true when the selection came from the pager and
 * false when it came from an arrow or a grid tap.
 */
public interface TabPageListener {

    /**
     * Called when a page is scrolled
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    void onTabScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    void onTabSelected(int position, boolean byScroll);

    /**
     * Indicate that the scroll state of the ViewPager has changed.
     *
     * @param state new scroll state
     */
    void onTabScrollStateChanged(int state);
}
