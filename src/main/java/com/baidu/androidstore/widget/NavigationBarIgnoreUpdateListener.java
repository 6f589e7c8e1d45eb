package com.baidu.androidstore.widget;

import com.baidu.androidstore.appmanager.IgnoreUpdateListener;

class NavigationBarIgnoreUpdateListener
  implements IgnoreUpdateListener
{
  final MarketNavigationBar navigationBar;
  
  NavigationBarIgnoreUpdateListener(MarketNavigationBar paramMarketNavigationBar)
  {
    this.navigationBar = paramMarketNavigationBar;
  }
  
  @Override
  public void onIgnoreUpdateChanged(int paramInt)
  {
    // Waits 50 ms, half the install listener's delay, before the ignore-update animation is shown.
    this.navigationBar.postDelayed(new NavigationBarIgnoreUpdateAnimTask(this, paramInt), 50L);
  }
}
