package com.baidu.androidstore.widget;

class NavigationBarIgnoreUpdateAnimTask
  implements Runnable
{
  final NavigationBarIgnoreUpdateListener listener;
  final int value;
  
  NavigationBarIgnoreUpdateAnimTask(NavigationBarIgnoreUpdateListener paramListener, int paramInt)
  {
    this.listener = paramListener;
    this.value = paramInt;
  }
  
  @Override
  public void run()
  {
    // Runs on the UI thread after the 50 ms delay, passing the int through unchanged.
    this.listener.navigationBar.showIgnoreUpdateAnim(this.value);
  }
}
