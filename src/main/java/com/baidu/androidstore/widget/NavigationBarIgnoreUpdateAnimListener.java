/*
 * Listens for the end of the ignore-update animation, then resets the custom button's background
 * to the bar's customBarRes resource and hides its message dot. Start and repeat events do
 * nothing.
 */
package com.baidu.androidstore.widget;

import android.view.View;
import android.view.animation.Animation;

class NavigationBarIgnoreUpdateAnimListener
  implements Animation.AnimationListener
{
  final MarketNavigationBar navigationBar;
  
  NavigationBarIgnoreUpdateAnimListener(MarketNavigationBar navigationBar)
  {
    this.navigationBar = navigationBar;
  }
  
  @Override
  public void onAnimationEnd(Animation animation)
  {
    this.navigationBar.customButton.setBackgroundResource(this.navigationBar.customBarRes);
    // GONE, so the dot also frees its layout space.
    this.navigationBar.customDotMsg.setVisibility(View.GONE);
  }
  
  @Override
  public void onAnimationRepeat(Animation animation) {}
  
  @Override
  public void onAnimationStart(Animation animation) {}
}
