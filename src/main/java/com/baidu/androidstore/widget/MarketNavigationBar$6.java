/*
 * Watches the search box text: before each edit it stores the old text in the bar's hintText, and
 * after the edit it clears the hint and reports the new text to the action listener with action
 * code 2.
 */
package com.baidu.androidstore.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class MarketNavigationBar$6
  implements TextWatcher
{
  final MarketNavigationBar navigationBar;
  
  MarketNavigationBar$6(MarketNavigationBar paramMarketNavigationBar)
  {
    this.navigationBar = paramMarketNavigationBar;
  }
  
  @Override
  public void afterTextChanged(Editable paramEditable) {}
  
  @Override
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    // Taking the sequence from 0 to its full length keeps the whole pre-edit text for the
    // comparison in onTextChanged.
    this.navigationBar.hintText = paramCharSequence.subSequence(0, paramCharSequence.length());
  }
  
  @Override
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    this.navigationBar.setSearchBoxHint("");
    // Text equal to the stored snapshot, such as a replacement by the same characters, is not
    // reported, and nothing is reported while no listener is set.
    if ((TextUtils.equals(this.navigationBar.hintText, paramCharSequence)) || (this.navigationBar.actionListener == null)) {
      return;
    }
    this.navigationBar.actionListener.onAction(2, paramCharSequence.toString());
  }
}
