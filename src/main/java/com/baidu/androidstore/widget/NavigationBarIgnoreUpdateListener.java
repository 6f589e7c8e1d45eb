/*
 * Receives changes in the ignored-update count and posts a NavigationBarIgnoreUpdateAnimTask to
 * the bar's view queue, so the ignore-update animation for that count plays 50 ms later.
 */
package com.baidu.androidstore.widget;

import com.baidu.androidstore.appmanager.IgnoreUpdateListener;

class NavigationBarIgnoreUpdateListener
  implements IgnoreUpdateListener
{
  final MarketNavigationBar navigationBar;
  
  NavigationBarIgnoreUpdateListener(MarketNavigationBar navigationBar)
  {
    this.navigationBar = navigationBar;
  }
  
  @Override
  public void onIgnoreUpdateChanged(int count)
  {
    this.navigationBar.postDelayed(new NavigationBarIgnoreUpdateAnimTask(this, count), 50L);
  }
}
