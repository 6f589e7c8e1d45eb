/*
 * Card view for the STORE_USER_GUIDE_CARD type that shows a guide layout and can fade it out.
 * Creating the view logs a counter through ActionDataManager and subscribes this card to EventBus;
 * destoryView unsubscribes it. While the guide flag is on, each HomeRefreshEvent of type 60770
 * either raises a stored show count or, once hasCountAtLeast reports 3, starts the fade. The
 * getIndex override also starts the fade, and when the fade ends the guide flag is switched off in
 * AppConfig.
 */
package com.baidu.androidstore.content.store.ui.card;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.HomeRefreshEvent;
import com.baidu.androidstore.utils.PrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserGuideCard extends CardBase implements
        Animation.AnimationListener {

    private View guideView;
    private Animation fadeAnimation;

    private void startFadeAnimation() {
        guideView.startAnimation(fadeAnimation);
    }

    @Override
    protected View createView(Activity activity, LayoutInflater inflater,
            ViewGroup parent, int index) {
        guideView = inflater.inflate(R.layout.card_store_user_guide, parent,
                false);
        fadeAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.clean_fragment_fade_out);
        fadeAnimation.setAnimationListener(this);
        ActionDataManager.putInt(activity, 82331594);
        // Paired with the unregister in destoryView; until that call the bus keeps a reference to
        // this card.
        EventBus.getDefault().register(this);
        return guideView;
    }

    @Override
    protected void onBind(CardModel card, ViewGroup parent, int position) {
    }

    @Override
    public CardType getAdapter() {
        return CardType.STORE_USER_GUIDE_CARD;
    }

    @Override
    protected void getIndex() {
        // Logs a different counter value from the one logged at creation, then starts the fade.
        ActionDataManager.putInt(activity, 82331595);
        startFadeAnimation();
    }

    @Override
    public void destoryView() {
        super.destoryView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        getType();
        isActive();
        // Clearing this flag makes later refresh events skip both counting and fading.
        AppConfig.getInstance(activity).setShowStoreUserGuide(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HomeRefreshEvent event) {
        switch (event.type) {
            case 60770:
                if (AppConfig.getInstance(activity).isShowStoreUserGuide()) {
                    // Fade the guide out once it has been shown often enough, otherwise count this showing
                    if (PrefUtils.hasCountAtLeast(activity, "store_user_guide_show_count", 3)) {
                        startFadeAnimation();
                    } else {
                        PrefUtils.incrementCount(activity, "store_user_guide_show_count");
                    }
                }
                break;
            default:
                break;
        }
    }
}
