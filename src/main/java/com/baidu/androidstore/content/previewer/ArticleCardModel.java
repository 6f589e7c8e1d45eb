/*
 * Card model for the preview list: an app card plus the list of articles that ArticlePreviewCard
 * renders as tiles, reported as CardType.APP_PREVIEW.
 */
package com.baidu.androidstore.content.previewer;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.AppCard;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;

import java.util.List;

//一个item的模型类
public class ArticleCardModel extends AppCard {

    public List<ArticleItem> articles;

    @Override
    public CardType getCardType() {
        return CardType.APP_PREVIEW;
    }

    /**
     * Records the app's package name when it is present, then returns the base handling's result
     * unchanged.
     */
    @Override
    public boolean handleOtherAction(AppInfoOv appInfo, int state) {
        if (appInfo != null && appInfo.getPackageName() != null) {
            ActionDataManager.setString(StoreApplication.getAppContext(), 68131329, appInfo.getPackageName());
        }
        return super.handleOtherAction(appInfo, state);
    }

}
