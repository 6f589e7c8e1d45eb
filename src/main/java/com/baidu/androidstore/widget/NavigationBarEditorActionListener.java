/*
 * Submits the search when the search box fires an editor action, whatever the action id or key
 * event, and returns submitSearch's result as whether the action was handled.
 */
package com.baidu.androidstore.widget;

import android.view.KeyEvent;
import android.widget.TextView;

class NavigationBarEditorActionListener
  implements TextView.OnEditorActionListener
{
  final MarketNavigationBar navigationBar;
  
  NavigationBarEditorActionListener(MarketNavigationBar navigationBar)
  {
    this.navigationBar = navigationBar;
  }
  
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    return this.navigationBar.submitSearch();
  }
}
