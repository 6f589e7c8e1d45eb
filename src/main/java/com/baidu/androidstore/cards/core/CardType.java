/*
 * Describes one kind of card: a unique name, the view class, a presenter index and class, a model
 * index and class, a full-width flag, and an adapter index that starts at -1. Each constant is
 * built with a constructor followed by chained setters, and each setter returns the same object.
 * CardRegistry later reads every static CardType field by reflection, gives each accepted type an
 * adapter index through setAdapterIndex, and files its presenter and model class under their
 * indices. Equality and hashing use only the name, so two instances with the same name count as
 * one card type in the registry's maps.
 */
package com.baidu.androidstore.cards.core;

import android.text.TextUtils;

import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.cards.plugin.MockPluginCard;
import com.baidu.androidstore.cards.plugin.PluginCardConverter;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyFeedCardOv;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyArticleCard;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyArticleFactory;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyCollectionCard;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyCollectionFactory;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyGifCard;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyGifFactory;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyVideoCard;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyVideoFactory;
import com.baidu.androidstore.content.previewer.ArticleModelFactory;
import com.baidu.androidstore.content.previewer.ArticlePreviewCard;
import com.baidu.androidstore.content.store.cards.ItemListCard;
import com.baidu.androidstore.content.store.cards.MultiItemCard;
import com.baidu.androidstore.content.store.cards.SecondaryMultiItemCard;
import com.baidu.androidstore.content.store.cards.StoreInfoCard;
import com.baidu.androidstore.content.store.cards.StoreOvCard;
import com.baidu.androidstore.content.store.cards.TertiaryMultiItemCard;
import com.baidu.androidstore.content.store.ui.card.AppInstallCard;
import com.baidu.androidstore.content.store.ui.card.FlipStoreCardData;
import com.baidu.androidstore.content.store.ui.card.ListStoreCardData;
import com.baidu.androidstore.content.store.ui.card.MultiStoreCard;
import com.baidu.androidstore.content.store.ui.card.MultiStoreCardData;
import com.baidu.androidstore.content.store.ui.card.PairedStoreCard;
import com.baidu.androidstore.content.store.ui.card.PairedStoreCardData;
import com.baidu.androidstore.content.store.ui.card.SingleStoreCard;
import com.baidu.androidstore.content.store.ui.card.SingleStoreCardData;
import com.baidu.androidstore.content.store.ui.card.StoreLabelsCard;
import com.baidu.androidstore.content.store.ui.card.StoreLabelsCardData;
import com.baidu.androidstore.content.store.ui.card.TwoStoreCard;
import com.baidu.androidstore.content.store.ui.card.UserGuideCard;
import com.baidu.androidstore.content.store.ui.card.UserGuideCardData;
import com.baidu.androidstore.model.AppInfoDetailOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.HomeSpecialOv;
import com.baidu.androidstore.model.VideoSection;
import com.baidu.androidstore.ov.card.ActivityCard;
import com.baidu.androidstore.ov.card.AppChangeCard;
import com.baidu.androidstore.ov.card.AppListCard;
import com.baidu.androidstore.ov.card.AppPreviewCard;
import com.baidu.androidstore.ov.card.CleanCard;
import com.baidu.androidstore.ov.card.EmptyCard;
import com.baidu.androidstore.ov.card.IconBannerCard;
import com.baidu.androidstore.ov.card.ImageListCard;
import com.baidu.androidstore.ov.card.MoreFlagCard;
import com.baidu.androidstore.ov.card.MultiSmallBannerCard;
import com.baidu.androidstore.ov.card.NormalCollectionCard;
import com.baidu.androidstore.ov.card.SingleImageCard;
import com.baidu.androidstore.ov.card.TaskCard;
import com.baidu.androidstore.ov.card.TitleCard;
import com.baidu.androidstore.ov.card.TitledTextCard;
import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.ui.cards.AdsCard;
import com.baidu.androidstore.ui.cards.AppCard;
import com.baidu.androidstore.ui.cards.AppWithBannerCard;
import com.baidu.androidstore.ui.cards.AppDetailCard;
import com.baidu.androidstore.ui.cards.AppGridCard;
import com.baidu.androidstore.ui.cards.ArtistCard;
import com.baidu.androidstore.ui.cards.BannerGridCard;
import com.baidu.androidstore.ui.cards.BannerSliderCard;
import com.baidu.androidstore.ui.cards.CollectionCard;
import com.baidu.androidstore.ui.cards.CommentItemCard;
import com.baidu.androidstore.ui.cards.EditorCard;
import com.baidu.androidstore.ui.cards.H5GameActivityCard;
import com.baidu.androidstore.ui.cards.ImageBannerCard;
import com.baidu.androidstore.ui.cards.LuckyScratcherCard;
import com.baidu.androidstore.ui.cards.NearByCard;
import com.baidu.androidstore.ui.cards.PokerGuessCard;
import com.baidu.androidstore.ui.cards.RankCollectionCard;
import com.baidu.androidstore.ui.cards.RecommendAppCard;
import com.baidu.androidstore.ui.cards.RingCard;
import com.baidu.androidstore.ui.cards.RingChartCard;
import com.baidu.androidstore.ui.cards.ScratchPointsCard;
import com.baidu.androidstore.ui.cards.ScratchWallpaperCard;
import com.baidu.androidstore.ui.cards.SearchRelatedWordCard;
import com.baidu.androidstore.ui.cards.SingleTitleCard;
import com.baidu.androidstore.ui.cards.SmallBannerCard;
import com.baidu.androidstore.ui.cards.TodayBestCard;
import com.baidu.androidstore.ui.cards.TrashCleanCard;
import com.baidu.androidstore.ui.cards.UpdateRemindCard;
import com.baidu.androidstore.ui.cards.VideoCollectionCard;
import com.baidu.androidstore.ui.cards.YouMayLikeCard;
import com.baidu.androidstore.ui.cards.convert.AppPresenter;
import com.baidu.androidstore.ui.cards.convert.AppRelatedPresenter;
import com.baidu.androidstore.ui.cards.convert.AppScreenPresenter;
import com.baidu.androidstore.ui.cards.convert.AppWithBannerPresenter;
import com.baidu.androidstore.ui.cards.convert.ArtistPresenter;
import com.baidu.androidstore.ui.cards.convert.CardFactory;
import com.baidu.androidstore.ui.cards.convert.EditorPresenter;
import com.baidu.androidstore.ui.cards.convert.FbOfferPresenter;
import com.baidu.androidstore.ui.cards.convert.H5ActivityPresenter;
import com.baidu.androidstore.ui.cards.convert.ImageBannerPresenter;
import com.baidu.androidstore.ui.cards.convert.LsAppPresenter;
import com.baidu.androidstore.ui.cards.convert.LsPointsPresenter;
import com.baidu.androidstore.ui.cards.convert.LsWpPresenter;
import com.baidu.androidstore.ui.cards.convert.NearByPresenter;
import com.baidu.androidstore.ui.cards.convert.NormalCollectionPresenter;
import com.baidu.androidstore.ui.cards.convert.PokerGuessPresenter;
import com.baidu.androidstore.ui.cards.convert.RankPresenter;
import com.baidu.androidstore.ui.cards.convert.RingChartPresenter;
import com.baidu.androidstore.ui.cards.convert.RingPresenter;
import com.baidu.androidstore.ui.cards.convert.ScrollVideoPresenter;
import com.baidu.androidstore.ui.cards.convert.SearchRelatedWordPresenter;
import com.baidu.androidstore.ui.cards.convert.SingleTitlePresenter;
import com.baidu.androidstore.ui.cards.convert.SmallBannersPresenter;
import com.baidu.androidstore.ui.cards.convert.TodayBestPresenter;
import com.baidu.androidstore.ui.cards.convert.TrashPresenter;
import com.baidu.androidstore.ui.cards.convert.YouMayLikePresenter;
import com.baidu.androidstore.utils.Logger;

/**
 * 卡片类型的数据封装类，用于定义和唯一区分每种卡片和卡片对应的CardCreator和CardItem
 */
public final class CardType {
    /**
     * 卡片类型的名称，用于进行卡片之间的区分，每种卡片唯一
     */
    public final String name;
    /**
     * 卡片类的class对象，继承Card或CardBase
     */
    public final Class<? extends Card> cardClass;
    /**
     * 卡片对应的转换器的索引
     */
    public int presenterIndex;
    /**
     * 卡片对应的转换器的class对象
     */
    public Class<? extends CardCreator> presenterClass;
    /**
     * 卡片对应的数据类的索引
     */
    public int modelIndex;
    /**
     * 卡片对应的数据类，继承自CardItem
     */
    public Class<? extends CardItem> modelClass;
    /**
     * 卡片的适配器索引，未设置时为-1
     */
    private int adapterIndex = -1;
    /**
     * 控制卡片的宽度是否充满父容器
     */
    public boolean fullWidth = false;

    /**
     * A type built this way has a null card class, so CardRegistry.registerCardType skips it and
     * it never receives an adapter index.
     */
    public CardType(String name) {
        this(name, null);
    }

    /**
     * CardType构造方法
     * @param name 卡片类型的名称
     * @param cardClass 卡片对应的Class对象
     */
    public CardType(String name, Class<? extends CardBase> cardClass) {
        // A null or empty name is rejected because the name is the key for equals, hashCode and
        // findCardType. As a result, name is never null on an instance built here.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name of CardType should not be empty");
        }
        this.name = name;
        // The parameter is typed CardBase while the field holds any Card. Because every instance
        // passes through this constructor, cardClass is either null or a CardBase subclass, which
        // is what CardRegistry.createCard casts to.
        this.cardClass = cardClass;
    }

    public int getAdapterIndex() {
        // Returns -1 until CardRegistry registers the type, and afterwards returns the value
        // assigned from its counter.
        return this.adapterIndex;
    }

    /**
     * 设置卡片的数据类和索引
     * @param modelIndex 数据类的索引
     * @param model 卡片对应的CardItem数据类
     */
    public CardType setModel(int modelIndex, Class<? extends CardItem> model) {
        // A modelIndex of 0 means no model, and CardRegistry.registerModel ignores it. Several
        // types may share one index, as indices 1 and 54 do below; the model class stored last for
        // an index is what createModel returns.
        this.modelIndex = modelIndex;
        this.modelClass = model;
        return this;
    }

    public CardType setFullWidth(boolean fullWidth) {
        // Only stored here; the flag is read by code that lays out the card.
        this.fullWidth = fullWidth;
        return this;
    }

    /***
     * 设置CardType的适配器索引值，在registerCardType时调用。
     * CardType默认的索引值为-1，已设置过时只输出日志，不再修改
     * @param adapterIndex 卡片的索引值
     */
    public void setAdapterIndex(int adapterIndex) {
        // Only the first non-negative value sticks; a later call logs both values and keeps the
        // old one. A negative argument leaves the index unset, so a later call can still set it.
        if (this.adapterIndex >= 0) {
            Logger.w("CardTypes", "indexForAdapter already set, current:" + this.adapterIndex
                    + " new:" + adapterIndex);
            return;
        }
        this.adapterIndex = adapterIndex;
    }

    /**
     * 设置卡片对应的转换器ID和卡片对应的转换器类
     * @param presenterIndex 卡片对应转换器的索引
     * @param presenterClass 卡片对应的转换器类
     */
    public CardType setPresenter(int presenterIndex, Class<? extends CardCreator> presenterClass) {
        // presenterIndex is the value bindModel compares with a data item's cardType. A value of 0
        // leaves the presenter reachable only through getPresenter with this CardType.
        // CardRegistry reads these fields once while it is built, so changing them afterwards does
        // not update its tables.
        this.presenterIndex = presenterIndex;
        this.presenterClass = presenterClass;
        return this;
    }

    /**
     * Model and presenter share index 1, so an AppInfoOv item whose cardType is 1 is converted by
     * AppPresenter.
     */
    public static final CardType APP = new CardType("app", AppCard.class)
            .setModel(1, AppInfoOv.class)
            .setPresenter(1, AppPresenter.class);

    /**
     * Reuses model index 1 but has its own presenter index. bindModel picks AppRelatedPresenter
     * only for items whose cardType is 10011, while createModel(1) still yields an AppInfoOv.
     */
    public static final CardType APP_RELATED = new CardType("app_related", RecommendAppCard.class)
            .setModel(1, AppInfoOv.class)
            .setPresenter(10011, AppRelatedPresenter.class);

    /**
     * A third type on model index 1; items with cardType 10012 go to AppWithBannerPresenter.
     */
    public static final CardType APP_WITH_BANNER = new CardType("app_with_banner", AppWithBannerCard.class)
            .setModel(1, AppInfoOv.class)
            .setPresenter(10012, AppWithBannerPresenter.class);

    /**
     * A full-width card that uses CardFactory as its presenter class, with 31 as both its model
     * and presenter index.
     */
    public static final CardType UPDATE = new CardType("update", UpdateRemindCard.class)
            .setFullWidth(true)
            .setModel(31, AppChangeCard.class)
            .setPresenter(31, CardFactory.class);

    /**
     * A full-width card; createModel(32) gives a CleanCard, and items with cardType 32 reach
     * TrashPresenter.
     */
    public static final CardType TRASH = new CardType("trash", TrashCleanCard.class)
            .setFullWidth(true)
            .setModel(32, CleanCard.class)
            .setPresenter(32, TrashPresenter.class);

    /**
     * Index 33 serves both sides: createModel(33) gives a NormalCollectionCard, and items with
     * cardType 33 go to NormalCollectionPresenter.
     */
    public static final CardType NORMAL_COLLECTION = new CardType("normal_collection", CollectionCard.class)
            .setModel(33, NormalCollectionCard.class)
            .setPresenter(33, NormalCollectionPresenter.class);

    /**
     * Index 34 on both sides, pairing SingleImageCard items with ImageBannerPresenter.
     */
    public static final CardType IMAGE_BANNER = new CardType("image_banner", ImageBannerCard.class)
            .setModel(34, SingleImageCard.class)
            .setPresenter(34, ImageBannerPresenter.class);

    /**
     * Index 35 on both sides, pairing IconBannerCard items with EditorPresenter.
     */
    public static final CardType EDITOR_CHOICE = new CardType("editor_choice", EditorCard.class)
            .setModel(35, IconBannerCard.class)
            .setPresenter(35, EditorPresenter.class);

    /**
     * The model class is written with its full package because the imported simple name
     * CollectionCard already means the view class used by NORMAL_COLLECTION.
     */
    public static final CardType RANK_COLLECTION = new CardType("rank_collection", RankCollectionCard.class)
            .setModel(36, com.baidu.androidstore.ov.card.CollectionCard.class)
            .setPresenter(36, RankPresenter.class);

    /**
     * A full-width card with index 37 on both sides.
     */
    public static final CardType NEAR_BY = new CardType("near_by", NearByCard.class)
            .setFullWidth(true)
            .setModel(37, MoreFlagCard.class)
            .setPresenter(37, NearByPresenter.class);

    /**
     * Index 39 on both sides.
     */
    public static final CardType SMALL_BANNERS = new CardType("small_banners", SmallBannerCard.class)
            .setModel(39, MultiSmallBannerCard.class)
            .setPresenter(39, SmallBannersPresenter.class);
            
    /**
     * A full-width card whose model index 6 and presenter index 10061 differ. createModel(6) gives
     * a HomeSpecialOv, but only items whose cardType is 10061 reach TodayBestPresenter.
     */
    public static final CardType TODAY_BEST = new CardType("today_best", TodayBestCard.class)
            .setFullWidth(true)
            .setModel(6, HomeSpecialOv.class)
            .setPresenter(10061, TodayBestPresenter.class);

    /**
     * The model is EmptyCard at index 40, and items with cardType 40 go to YouMayLikePresenter.
     */
    public static final CardType YOU_MAY_LIKE = new CardType("you_may_like", YouMayLikeCard.class)
            .setModel(40, EmptyCard.class)
            .setPresenter(40, YouMayLikePresenter.class);

    /**
     * Has only a name and a view class. It is registered with an adapter index and createCard can
     * build it, but getPresenter returns null and no model is recorded.
     */
    public static final CardType SLIDER_IMAGE_BANNER = new CardType("slider_image_banner", BannerSliderCard.class);

    /**
     * A view-only type like SLIDER_IMAGE_BANNER.
     */
    public static final CardType SIMPLE_GRID_CARD = new CardType("simple_grid_card", BannerGridCard.class);

    /**
     * A view-only type; the grid model class of the same simple name is used, fully qualified, by
     * POKER_GUESS.
     */
    public static final CardType APPS_GRID_CARD = new CardType("apps_grid_card", AppGridCard.class);

    /**
     * With presenter index 0, RingPresenter is stored under this CardType only, so it is found
     * with getPresenter(RING_CARD) and never through bindModel.
     */
    public static final CardType RING_CARD = new CardType("ring_card", RingCard.class)
            .setPresenter(0, RingPresenter.class);

    /**
     * Like RING_CARD, the presenter is reachable only by CardType, and no model is registered.
     */
    public static final CardType ARTIST_CARD = new CardType("artist_card", ArtistCard.class)
            .setPresenter(0, ArtistPresenter.class);

    /**
     * Like RING_CARD, the presenter is reachable only by CardType, and no model is registered.
     */
    public static final CardType RING_CHART_CARD = new CardType("ring_chart_card", RingChartCard.class)
            .setPresenter(0, RingChartPresenter.class);

    /**
     * A view-only type with no presenter or model.
     */
    public static final CardType COMMENT_ITEM_CARD = new CardType("comment_item_card", CommentItemCard.class);
            
    /**
     * Index 17 on both sides, pairing AppInfoDetailOv items with AppScreenPresenter.
     */
    public static final CardType APP_SCREEN_CARD = new CardType("app_screen_card", AppDetailCard.class)
            .setModel(17, AppInfoDetailOv.class)
            .setPresenter(17, AppScreenPresenter.class);

    /**
     * The model class is fully qualified because AppGridCard as a simple name is the imported view
     * used by APPS_GRID_CARD.
     */
    public static final CardType POKER_GUESS = new CardType("poker_guess", PokerGuessCard.class)
            .setModel(41, com.baidu.androidstore.ov.card.AppGridCard.class)
            .setPresenter(41, PokerGuessPresenter.class);

    /**
     * Index 42 on both sides, pairing AppListCard items with LsAppPresenter.
     */
    public static final CardType LS_APP = new CardType("ls_app", LuckyScratcherCard.class)
            .setModel(42, AppListCard.class)
            .setPresenter(42, LsAppPresenter.class);

    /**
     * Index 43 on both sides, pairing ImageListCard items with LsWpPresenter.
     */
    public static final CardType LS_WP = new CardType("ls_wp", ScratchWallpaperCard.class)
            .setModel(43, ImageListCard.class)
            .setPresenter(43, LsWpPresenter.class);

    /**
     * Index 44 on both sides, pairing TaskCard items with LsPointsPresenter.
     */
    public static final CardType LS_POINTS = new CardType("ls_points", ScratchPointsCard.class)
            .setModel(44, TaskCard.class)
            .setPresenter(44, LsPointsPresenter.class);

    /**
     * Index 48 on both sides, pairing ActivityCard items with H5ActivityPresenter.
     */
    public static final CardType H5_ACTIVITY = new CardType("h5_activity", H5GameActivityCard.class)
            .setModel(48, ActivityCard.class)
            .setPresenter(48, H5ActivityPresenter.class);

    /**
     * Index 51 on both sides; ArticleModelFactory is instantiated as the presenter for
     * AppPreviewCard items.
     */
    public static final CardType APP_PREVIEW = new CardType("app_preview", ArticlePreviewCard.class)
            .setModel(51, AppPreviewCard.class)
            .setPresenter(51, ArticleModelFactory.class);

    /**
     * Index 55 on both sides, pairing StrategyFeedCardOv items with StrategyCollectionFactory.
     */
    public static final CardType GAME_STRATEGY_COLLECTION_CARD = new CardType("game_strategy_collection_card", StrategyCollectionCard.class)
            .setModel(55, StrategyFeedCardOv.class)
            .setPresenter(55, StrategyCollectionFactory.class);

    /**
     * The three strategy types share model index 54, so createModel(54) gives the same
     * StrategyBaseCardOv class for all of them. Only the item's cardType (10541, 10542 or 10543)
     * decides which factory converts it.
     */
    public static final CardType GAME_STRATEGY_ARTICLE_CARD = new CardType("game_strategy_article_card", StrategyArticleCard.class)
            .setModel(54, StrategyBaseCardOv.class)
            .setPresenter(10541, StrategyArticleFactory.class);

    /**
     * Items on model 54 with cardType 10543 are converted by StrategyGifFactory.
     */
    public static final CardType GAME_STRATEGY_GIF_CARD = new CardType("game_strategy_gif_card", StrategyGifCard.class)
            .setModel(54, StrategyBaseCardOv.class)
            .setPresenter(10543, StrategyGifFactory.class);

    /**
     * Items on model 54 with cardType 10542 are converted by StrategyVideoFactory.
     */
    public static final CardType GAME_STRATEGY_VIDEO_CARD = new CardType("game_strategy_video_card", StrategyVideoCard.class)
            .setModel(54, StrategyBaseCardOv.class)
            .setPresenter(10542, StrategyVideoFactory.class);

    /**
     * Presenter index 0, so FbOfferPresenter is found only through getPresenter with this type,
     * and there is no model.
     */
    public static final CardType FB_OFFER_BANNER_CARD = new CardType("fb_offer_banner_card", AdsCard.class)
            .setPresenter(0, FbOfferPresenter.class);
            
    /**
     * Index 58 on both sides, pairing TitleCard items with SingleTitlePresenter.
     */
    public static final CardType SINGLE_TITLE_CARD = new CardType("single_title_card", SingleTitleCard.class)
            .setModel(58, TitleCard.class)
            .setPresenter(58, SingleTitlePresenter.class);

    /**
     * Has a presenter but no model: bindModel reaches PluginCardConverter for items with cardType
     * 10500, but createModel has no class for this type.
     */
    public static final CardType MOCK_PLUGIN_CARD = new CardType("mock_plugin_card", MockPluginCard.class)
            .setPresenter(10500, PluginCardConverter.class);

    /**
     * Index 60 on both sides, pairing TitledTextCard items with SearchRelatedWordPresenter.
     */
    public static final CardType SEARCH_RELATED_WORD_CARD = new CardType("search_related_word_card", SearchRelatedWordCard.class)
            .setModel(60, TitledTextCard.class)
            .setPresenter(60, SearchRelatedWordPresenter.class);

    /**
     * Index 62 on both sides, pairing VideoSection items with ScrollVideoPresenter.
     */
    public static final CardType SCROLL_VIDEO_COLLECTION_CARD = new CardType("scroll_video_collection_card", VideoCollectionCard.class)
            .setModel(62, VideoSection.class)
            .setPresenter(62, ScrollVideoPresenter.class);

    /**
     * Index 64 on both sides; the presenter class is MultiStoreCardData.
     */
    public static final CardType MULTI_STORE_CARD = new CardType("multi_store_card", MultiStoreCard.class)
            .setModel(64, MultiItemCard.class)
            .setPresenter(64, MultiStoreCardData.class);

    /**
     * Index 65 on both sides; the presenter class is SingleStoreCardData.
     */
    public static final CardType SINGLE_STORE_CARD = new CardType("single_store_card", SingleStoreCard.class)
            .setModel(65, StoreInfoCard.class)
            .setPresenter(65, SingleStoreCardData.class);

    /**
     * Index 69 on both sides; the presenter class is StoreLabelsCardData.
     */
    public static final CardType STORE_LABELS_CARD = new CardType("store_labels_card", StoreLabelsCard.class)
            .setModel(69, ItemListCard.class)
            .setPresenter(69, StoreLabelsCardData.class);

    /**
     * The name "two_store_card" maps to the PairedStoreCard view with index 68. The TwoStoreCard
     * view belongs to RECOMMEND_STORE_CARD below, so findCardType must be given the name string,
     * not the view's class name.
     */
    public static final CardType TWO_STORE_CARD = new CardType("two_store_card", PairedStoreCard.class)
            .setModel(68, TertiaryMultiItemCard.class)
            .setPresenter(68, PairedStoreCardData.class);

    /**
     * Index 72 on both sides; this type's view is TwoStoreCard and its presenter is
     * FlipStoreCardData.
     */
    public static final CardType RECOMMEND_STORE_CARD = new CardType("recommend_store_card", TwoStoreCard.class)
            .setModel(72, SecondaryMultiItemCard.class)
            .setPresenter(72, FlipStoreCardData.class);

    /**
     * Index 73 on both sides; the view is AppInstallCard and the presenter is ListStoreCardData.
     */
    public static final CardType THREE_STORE_CARD = new CardType("three_store_card", AppInstallCard.class)
            .setModel(73, StoreOvCard.class)
            .setPresenter(73, ListStoreCardData.class);

    /**
     * The model class is fully qualified because the simple name UserGuideCard is the imported
     * view. Index 67 is used on both sides.
     */
    public static final CardType STORE_USER_GUIDE_CARD = new CardType("store_user_guide_card", UserGuideCard.class)
            .setModel(67, com.baidu.androidstore.content.store.cards.UserGuideCard.class)
            .setPresenter(67, UserGuideCardData.class);

    /**
     * Checks identity first, then compares names with TextUtils.equals; all other fields are
     * ignored. A differently configured instance named "app" therefore equals APP, and
     * registerCardType treats it as a duplicate.
     */
    @Override
    public boolean equals(Object obj) {
        boolean v = super.equals(obj);
        if (!v && obj instanceof CardType) {
            return TextUtils.equals(this.name, ((CardType) obj).name);
        }
        return v;
    }

    /**
     * Matches equals: the same name gives the same hash. The constructor rejects null names, so
     * the fallback branch is not reached for instances built by these constructors.
     */
    @Override
    public int hashCode() {
        return ((this.name != null) ? this.name.hashCode() : super.hashCode());
    }

    /**
     * For example, APP before registration prints {name=app, index=-1}.
     */
    @Override
    public String toString() {
        return "{name=" + this.name + ", index=" + this.adapterIndex + "}";
    }

}
