/*
 * Relays install changes to the navigation bar: each callback posts a MarketNavigationBar$2$1 task
 * carrying the new count to the bar's view queue, to run 100 ms later.
 */
package com.baidu.androidstore.widget;

import com.baidu.androidstore.appmanager.InstallListener;

class MarketNavigationBar$2
  implements InstallListener
{
  final MarketNavigationBar navigationBar;
  
  MarketNavigationBar$2(MarketNavigationBar paramMarketNavigationBar)
  {
    this.navigationBar = paramMarketNavigationBar;
  }
  
  @Override
  public void onInstallChanged(int paramInt)
  {
    this.navigationBar.postDelayed(new MarketNavigationBar$2$1(this, paramInt), 100L);
  }
}
