/*
 * Converts raw card data into an ArticleCardModel. It returns null for anything other than an
 * AppPreviewCard and for incomplete data, and ArticlePreviewFragment skips null models.
 */
package com.baidu.androidstore.content.previewer;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ov.card.AppPreviewCard;
import com.baidu.androidstore.utils.Logger;

//预览卡片模型创建工厂类
public class ArticleModelFactory implements CardCreator {

    private final static String TAG = ArticleModelFactory.class.getSimpleName();

    @Override
    public CardModel createCardInfo(Object data) {
        if (data instanceof AppPreviewCard) {
            return buildModel((AppPreviewCard) data);
        }
        return null;
    }

    //构造数据模型类
    public ArticleCardModel buildModel(AppPreviewCard card) {
        ArticleCardModel model = null;
        // Requires both app info and at least one preview; otherwise the problem is logged and
        // null is returned.
        if (card.getAppInfo() != null && card.getPreviews() != null && card.getPreviews().size() != 0) {
            AppInfoOv app = card.getAppInfo();
            model = new ArticleCardModel();
            model.articles = card.getPreviews();
            model.setApp(app);
            // Uses the same index value as the PromoCard in AppPreviewArticleActivity.
            model.setIndex(1769472);
        } else {
            Logger.e(TAG, "信息不全，不能生成model");
        }
        return model;
    }
}
