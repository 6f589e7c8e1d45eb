/*
 * List card showing an app row above a strip of article tiles. createView inflates the layout
 * once. onBind binds the app row, then fills existing tiles in order and inflates new ones only
 * when more are needed, counting filled tiles in shownCount. Tiles left over from an earlier,
 * longer bind are then hidden. All tiles share one listener that opens the tapped article.
 */
package com.baidu.androidstore.content.previewer;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.model.AppCard;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * 文章预览卡片
 * */
public class ArticlePreviewCard extends InstallCard {
    static final String TAG = ArticlePreviewCard.class.getSimpleName();

    private AppCardView appCardView;
    private ViewGroup articleContainer;

    //当前正在显示的个数
    private int shownCount;

    //单击监听器
    private View.OnClickListener itemClickListener = new ArticleItemClickListener(this);

    /**
     * Skips null items and items without a first image, without advancing shownCount, so the next
     * item takes that slot. Example: with 3 tiles already created and shownCount 1, the tile at
     * index 1 is reused and made visible. With shownCount 3, a fourth tile is inflated and
     * appended.
     */
    private void addArticleView(ArticleItem article) {
        if (article == null || TextUtils.isEmpty(article.firstImage)) {
            return;
        }

        final int createChildCount = articleContainer.getChildCount();
        ArticleItemHolder holder;
        if (shownCount < createChildCount) {
            //有旧的view
            Logger.i(TAG, "replace data in old view");
            holder = (ArticleItemHolder) articleContainer.getChildAt(shownCount).getTag();
            articleContainer.getChildAt(shownCount).setVisibility(View.VISIBLE);
        } else {
            //没有旧的view，需要新建
            Logger.i(TAG, "new view");
            holder = new ArticleItemHolder();
            View view = LayoutInflater.from(StoreApplication.getAppContext()).inflate(R.layout.app_preview_article_img_layout, null);

            holder.image = (RecyclingImageView) view.findViewById(R.id.bg_img);
            holder.title = (TextView) view.findViewById(R.id.title);

            articleContainer.addView(view);

            // The holder is stored as the tag so a later bind can reuse the tile and the click
            // listener can find its article.
            view.setTag(holder);
            view.setOnClickListener(itemClickListener);
        }

        holder.article = article;

        loadImage(holder.image, article.firstImage);
        holder.title.setText(article.title);

        shownCount ++;
    }

    private void loadImage(RecyclingImageView iv, String url) {
        // Tile images are loaded without the disk cache.
        iv.setImageUrl(url, DisplayOptions.builder().context(iv.getContext()).cacheOnDisk(false));
    }

    /**
     * Hides tiles from shownCount to the end, for example indices 2 to 4 when 5 tiles exist and 2
     * were filled. Hidden tiles are kept so a later bind can reuse them.
     */
    private void hideUnusedViews() {
        final int count = articleContainer.getChildCount();
        for (int i = shownCount; i < count; i++) {
            articleContainer.getChildAt(i).setVisibility(View.GONE);
        }
    }

    @Override
    protected View createView(Activity activity, LayoutInflater inflater, ViewGroup root, int flag) {
        View view = inflater.inflate(R.layout.card_app_preview, root, false);
        appCardView = (AppCardView) view.findViewById(R.id.appCard);
        articleContainer = (ViewGroup) view.findViewById(R.id.article_container);
        return view;
    }

    /**
     * Rebinds the app row for any package change, without comparing pkgName, so every state event
     * refreshes this card's app.
     */
    @Override
    public void onCardApp(String pkgName, AppState appState) {
        if (cardInfo instanceof ArticleCardModel) {
            appCardView.bindData(this, ((ArticleCardModel) cardInfo).getApp());
        }
    }

    @Override
    protected void onBind(CardModel data, ViewGroup cardView, int pos) {
        if (!(data instanceof ArticleCardModel)) {
            return;
        }

        ArticleCardModel model = (ArticleCardModel) data;
        appCardView.bindData(this, model.getApp());
        //隐藏大小和下载布局
        UiUtils.setVisibilitySafe(appCardView.sizeDownloadLayout, View.GONE);

        // Reset before filling tiles, because the same card view can be rebound to a different
        // model with fewer articles.
        shownCount = 0;

        if (model.articles != null && model.articles.size() > 0) {
            for (ArticleItem item : model.articles) {
                addArticleView(item);
            }
        }
        //隐藏不用的view
        hideUnusedViews();
    }

    @Override
    public CardType getAdapter() {
        return CardType.APP_PREVIEW;
    }

    /**
     * Casts cardInfo to AppCard, runs the click handling for that app at this card's position,
     * then records a statistic.
     */
    @Override
    public void getIndex() {
        AppInfoOv app = ((AppCard) cardInfo).getApp();
        handleClick(cardView, app, position);
        ActionDataManager.putInt(StoreApplication.getAppContext(), 82331509);
    }


}
