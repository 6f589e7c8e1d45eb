package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.ov.card.TaskCard;
import com.baidu.androidstore.ui.cards.ScratchPointsCardData;

/**
 * Builds a scratch-points card from a TaskCard. Other input, null included, returns null. Points
 * come from taskType.
 */
public class LsPointsPresenter implements CardCreator {

	@Override
	public CardModel createCardInfo(Object object) {
		ScratchPointsCardData card = null;
        if (object != null && object instanceof TaskCard) {
        	TaskCard task = (TaskCard)object;
            card = new ScratchPointsCardData();
            card.setDescText(task.desc);
            card.setTitle(task.title);
            card.setTaskKey(task.taskId);
            card.setPoints(task.taskType);
        }
        
        return card;
	}
}
