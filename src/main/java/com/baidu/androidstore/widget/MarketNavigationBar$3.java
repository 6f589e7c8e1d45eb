package com.baidu.androidstore.widget;

import com.baidu.androidstore.appmanager.IgnoreUpdateListener;

class MarketNavigationBar$3
  implements IgnoreUpdateListener
{
  final MarketNavigationBar navigationBar;
  
  MarketNavigationBar$3(MarketNavigationBar paramMarketNavigationBar)
  {
    this.navigationBar = paramMarketNavigationBar;
  }
  
  @Override
  public void onIgnoreUpdateChanged(int paramInt)
  {
    // Waits 50 ms, half the install listener's delay, before the ignore-update animation is shown.
    this.navigationBar.postDelayed(new MarketNavigationBar$3$1(this, paramInt), 50L);
  }
}
