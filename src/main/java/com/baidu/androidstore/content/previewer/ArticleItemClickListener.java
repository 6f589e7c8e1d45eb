/*
 * Opens AppPreviewArticleActivity for a tapped article tile. It reads the ArticleItemHolder that
 * ArticlePreviewCard stores as the tile's tag, and takes the app from the card's ArticleCardModel.
 */
package com.baidu.androidstore.content.previewer;

import android.os.Bundle;
import android.view.View;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;

/**
 * 点击item后打开文章详情预览页
 * */
class ArticleItemClickListener implements View.OnClickListener {

    final ArticlePreviewCard card;

    ArticleItemClickListener(ArticlePreviewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag == null || !(tag instanceof ArticleItemHolder)) {
            Logger.e(ArticlePreviewCard.TAG, "获取文章信息失败");
            return;
        }

        ArticleItem item = ((ArticleItemHolder) tag).article;

        // Without an ArticleCardModel there is no app to send, so the click is dropped.
        if (card.cardInfo == null || !(card.cardInfo instanceof ArticleCardModel)) {
            return;
        }

        ArticleCardModel model = (ArticleCardModel) card.cardInfo;

        Bundle bundle = new Bundle();
        // These keys match the extras that AppPreviewArticleActivity reads in setupMockPage.
        bundle.putString("extra_id", item.id);
        bundle.putParcelable("extra_app_info", model.getApp());

        IntentLauncher.startActivityWithBundle(StoreApplication.getAppContext(), AppPreviewArticleActivity.class, bundle);
    }
}
