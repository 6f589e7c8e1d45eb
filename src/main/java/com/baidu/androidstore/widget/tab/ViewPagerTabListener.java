/*
 * A tab listener that is simply a ViewPager page change listener.
 */
package com.baidu.androidstore.widget.tab;

import android.support.v4.view.ViewPager;

public interface ViewPagerTabListener extends ViewPager.OnPageChangeListener {

}
