/*
 * Rotates the search box through the bar's suggestion list, showing one entry's key and storing
 * its value as the search keyword.
 */
package com.baidu.androidstore.widget;

import com.baidu.androidstore.model.KeyValue;

class MarketNavigationBar$7
  implements Runnable
{
  final MarketNavigationBar navigationBar;
  
  MarketNavigationBar$7(MarketNavigationBar paramMarketNavigationBar)
  {
    this.navigationBar = paramMarketNavigationBar;
  }
  
  @Override
  public void run()
  {
    // The modulo wraps the index, so index 5 with 3 suggestions shows entry 2; suggestionCount
    // must not be zero.
    KeyValue localKeyValue = (KeyValue)this.navigationBar.suggestions.get(this.navigationBar.suggestionIndex % this.navigationBar.suggestionCount);
    this.navigationBar.searchText.setText(localKeyValue.key);
    this.navigationBar.suggestionIndex += 1;
    this.navigationBar.searchKeyword = localKeyValue.value;
    // The task re-posts itself every 5000 ms while suggestScheduled stays true, so clearing the
    // flag ends the cycle after the current run.
    if (this.navigationBar.suggestScheduled) {
      this.navigationBar.handler.postDelayed(this, 5000L);
    }
  }
}
