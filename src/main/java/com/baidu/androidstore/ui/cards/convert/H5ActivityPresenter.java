package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.model.JumpInfo;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.ov.card.ActivityCard;
import com.baidu.androidstore.ui.cards.H5GameActivityInfo;

/**
 * Copies an ActivityCard field by field into H5GameActivityInfo. Any other input, including null,
 * gives null.
 */
public class H5ActivityPresenter implements CardCreator {

    @Override
    public CardModel createCardInfo(Object object) {
    	H5GameActivityInfo activity = null;
        if (object != null && object instanceof ActivityCard) {
            ActivityCard activityCard = (ActivityCard) object;
            activity = new H5GameActivityInfo();
            activity.title = activityCard.title;
            activity.gameName = activityCard.name;
            activity.gameDesc = activityCard.desc;
            activity.bannerUrl = activityCard.image;
            activity.defaultBannerUrl = activityCard.staleImage;
            // Start and end times are copied as they are, with no check that start comes before
            // end.
            activity.startTime = activityCard.startTime;
            activity.endTime = activityCard.endTime;
            activity.gameId = activityCard.moreAction;
            activity.actionUrl = activityCard.moreSerial;
            // The jump target is built from the source card, not from the copied fields.
            activity.setJumpInfo(JumpInfo.from(activityCard));
        }
        
        return activity;
    }
}
