/*
 * When the hint's hide animation ends, removes the hint view from the layout and makes the owner's
 * action button clickable again.
 */
package com.baidu.androidstore.ui;

import android.view.View;
import android.view.animation.Animation;

class HintHideListener implements Animation.AnimationListener {

    final UpgradeMenuHelper owner;

    HintHideListener(UpgradeMenuHelper v) {
        owner = v;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.hintView.setVisibility(View.GONE);
        owner.actionButton.setClickable(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
