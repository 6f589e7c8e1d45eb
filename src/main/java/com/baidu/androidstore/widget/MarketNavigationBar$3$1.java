package com.baidu.androidstore.widget;

class MarketNavigationBar$3$1
  implements Runnable
{
  final MarketNavigationBar$3 listener;
  final int value;
  
  MarketNavigationBar$3$1(MarketNavigationBar$3 param3, int paramInt)
  {
    this.listener = param3;
    this.value = paramInt;
  }
  
  @Override
  public void run()
  {
    // Runs on the UI thread after the 50 ms delay, passing the int through unchanged.
    this.listener.navigationBar.showIgnoreUpdateAnim(this.value);
  }
}
