/*
 * Model for the points scratch card. It holds the title and description that ScratchPointsCard
 * shows, plus the task key, task name and points that card puts into the committed UserTaskInfo.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;

public final class ScratchPointsCardData extends CardModel{

    private String title;

    private String descText;

    /**
     * Package-private and read directly by ScratchPointsCard, which passes it as the task's type.
     */
    int points;

    /**
     * A null or empty key makes the card store the sign-in hint instead of committing.
     */
    String taskKey;

    String taskName;

    @Override
    public CardType getCardType() {
        return CardType.LS_POINTS;
    }

    public void setTaskKey(String taskKey){
        this.taskKey = taskKey;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setDescText(String descText){
        this.descText = descText;
    }

    public void setPoints(int points){
        this.points = points;
    }

    public String getTitle(){
        return title;
    }

    public String getDescText(){
        return descText;
    }
}
