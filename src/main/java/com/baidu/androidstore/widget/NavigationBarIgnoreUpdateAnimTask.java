/*
 * A deferred task that holds an ignored-update count and, when it runs, has the listener's
 * navigation bar play its ignore-update animation for that count.
 */
package com.baidu.androidstore.widget;

class NavigationBarIgnoreUpdateAnimTask
  implements Runnable
{
  final NavigationBarIgnoreUpdateListener listener;
  final int count;
  
  NavigationBarIgnoreUpdateAnimTask(NavigationBarIgnoreUpdateListener listener, int count)
  {
    this.listener = listener;
    this.count = count;
  }
  
  @Override
  public void run()
  {
    this.listener.navigationBar.showIgnoreUpdateAnim(this.count);
  }
}
