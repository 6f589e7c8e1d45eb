/*
 * On each repeat of the looping hint animation, checks the owner's upgrade state. State 2 shows
 * the stored result, state 3 resets the owner, and any other state lets the animation keep
 * looping.
 */
package com.baidu.androidstore.ui;

import android.view.animation.Animation;

class HintAnimationListener implements Animation.AnimationListener {

    final UpgradeMenuHelper owner;

    HintAnimationListener(UpgradeMenuHelper v) {
        owner = v;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // state 2: result received, state 3: check failed
        if (owner.state == 2) {
            owner.showUpgradeResult(owner.upgradeAvailable, owner.upgradeInfo);
        } else if (owner.state == 3) {

            owner.resetState();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
