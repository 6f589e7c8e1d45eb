/*
 * Adapts a CardManager's card models to a ListView: getView creates a Card for each new row and
 * tags the row view with it, then on recycling reads the card back, rebinds it to the model at the
 * new position and sets its top padding from the card before it. Cards on screen are indexed by
 * their model's tags, so app progress and state events from the data source reach the matching
 * views and plugin delegates. The adapter registers itself as the data source's listener and runs
 * refreshes on the UI thread. Scroll callbacks go first to a visibility tracker and then to an
 * optional outer listener, and onScrolled reports exposure and preloading for a visible range.
 */
package com.baidu.androidstore.cards.core.datasource;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.plugin.PluginCardModel;
import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.data.M2MHashMap;
import com.baidu.androidstore.plugin.cards.BasePluginCard;
import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.plugin.cards.IPluginCardModel;
import com.baidu.androidstore.plugin.proxy.AppStateEnumProxy;
import com.baidu.androidstore.plugin.proxy.IAppDownloadDelegate;
import com.baidu.androidstore.plugin.proxy.IAppStateDelegate;
import com.baidu.androidstore.ui.appstatus.AppStatusHandler;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.utils.ItemVisibilityTracker;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.OnScrollChangedListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Card数据适配器
 *
 */
public class CardListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        CardActionListener, OnScrollChangedListener {

    private BaseFragment fragment;
    private Activity activity;

    /**
     * Optional outer listener; scroll events reach it after the visibility tracker.
     */
    private AbsListView.OnScrollListener scrollListener;

    /**
     * key - packageName/keyword，value - Plugin Card
     */
    private M2MHashMap<String, Card> cardsByKeyword = new M2MHashMap<>();

    /**
     * Source of models; may be null, in which case getCount reports 0. Set through setDataSource,
     * which also links its listener to this adapter.
     */
    private CardManager dataSource;
    /**
     * Every Card created by getView, kept so destroyCards can release their views; null after
     * destroyCards.
     */
    private List<Card> cards = new ArrayList<>();

    /**
     * Shared hidden view returned for plugin cards that inflate no view; created on first need and
     * recognised by identity when it comes back as convertView.
     */
    private View emptyView;
    /**
     * Passed to install and plugin cards when their views are created; cards created earlier keep
     * the handler they were given.
     */
    private AppStatusHandler statusHandler;

    private CardPreparedListener preloadListener = null;
    /**
     * When false, onScrolled neither records exposure nor offers models for preloading.
     */
    private boolean preloadEnabled;
    /**
     * Top gap in pixels, read from the card_margin_space dimension and used by updatePadding.
     */
    private final int cardMargin;
    private ListView listView;

    public CardListAdapter(Activity activity, ListView lv) {
        this.activity = activity;
        this.cardMargin = (int) activity.getResources().getDimension(R.dimen.card_margin_space);
        this.listView = lv;
        // Rows that leave the screen are reported back by position to notifyItemLeave.
        visibilityTracker = new ItemVisibilityTracker() {
            @Override
            public void onItemLeave(int position) {
                notifyItemLeave(position);
            }
        };
    }

    final void notifyItemLeave(int position) {
        Logger.debug("CardListAdapter", "notifyItemLeave position:" + position);
        // Positions past the last model are logged and skipped.
        if (position > (dataSource.getCount() - 1)) {
            Logger.error("CardListAdapter", "notifyItemLeave:" + position + " out of range");
            return;
        }
        CardModel model = dataSource.getCard(position);
        if (model != null) {
            Card card = model.getCard();
            if (card instanceof CardBase) {
                CardBase cardBase = (CardBase) card;
                // Only built-in CardBase cards are activated; plugin cards and models without a
                // card are left alone.
                cardBase.activate();
            }
        }
    }

    public CardModel getCardModel(int position) {
        // Null when no data source is set; otherwise bounds follow the data source's getCard.
        return (dataSource == null) ? null : dataSource.getCard(position);
    }

    public Card createCard(CardModel cardModel, ViewGroup parent) {
        return dataSource.createCard(cardModel, parent, activity, fragment);
    }

    @Override
    public void onRefresh() {
        Logger.debug("CardListAdapter", "onDataChanged");
        if (activity != null) {
            // runOnUiThread runs the refresh at once when already on the UI thread and posts it
            // otherwise, so notifyDataSetChanged never touches the ListView from another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onScrolled(int top, int bottom) {
        // Visits positions top through bottom inclusive, capped at the list size; e.g. top 2 and
        // bottom 5 with 4 cards visits 2 and 3. Each model records an exposure and, if a listener
        // is set, is offered for preloading.
        if (preloadEnabled) {
            for (int i = top; i <= bottom && i < dataSource.getCards().size(); i++) {
                CardModel model = dataSource.getCards().get(i);
                if (model != null) {
                    model.statExposure();
                    if (preloadListener != null)
                        preloadListener.onCardPrepared(model);
                }
            }
        }
    }

    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setPreloadListener(CardPreparedListener preloadListener) {
        this.preloadListener = preloadListener;
    }

    public void setDataSource(CardManager dataSource) {
        // Switching to a different source detaches the old one's listener first, so it stops
        // refreshing this adapter. Passing null or the same source skips the listener wiring, and
        // null then makes the list empty.
        if (dataSource != null && this.dataSource != dataSource) {
            if (this.dataSource != null) {
                this.dataSource.setListener(null);
            }
            this.dataSource = dataSource;
            this.dataSource.setListener(this);
            notifyDataSetChanged();
        } else {
            this.dataSource = dataSource;
            notifyDataSetChanged();
        }
    }

    public void updatePadding(Card card, int position, CardModel lastCardModel, CardModel nextCardModel) {
        // Top padding depends on a mode: for built-in cards it is the model's priority; for plugin
        // cards it is 0 with outside padding, 2 when that padding is only for the first item, and
        // 3 without outside padding.
        int itemPaddingMode = 0;
        CardType cardType = null;
        if (card instanceof CardBase) {
            CardBase cardBase = (CardBase) card;
            CardModel model = cardBase.getCardType();
            itemPaddingMode = model.getPriority();
            cardType = model.getCardType();
        } else if (card instanceof BasePluginCard) {
            BasePluginCard basePluginCard = (BasePluginCard) card;
            itemPaddingMode = basePluginCard.hasOutSidePadding() ? (basePluginCard.onlyHaveTopPaddingForFirstItem() ? 2 : 0) : 3;
            cardType = ((PluginCardModel) basePluginCard.getCardModel()).getCardType();
        }

        // Cards of neither kind, or whose model has no type, keep their padding.
        if (cardType == null) {
            return;
        }

        View cardView = card.getCardView();
        // A card without a view has nothing to pad.
        if (cardView == null) {
            return;
        }
        int l, t, r, b;
        // Left and right padding are kept from the view; only top and bottom are set.
        l = cardView.getPaddingLeft();
        r = cardView.getPaddingRight();

        // Modes 1 and 3 give no top gap. Mode 2 gives the margin unless the previous card has the
        // same type or is an APP_SCREEN_CARD. Mode 0 and any other value give the margin.
        switch (itemPaddingMode) {
            case 0:
                t = cardMargin;
                break;
            case 1:
            case 3:
                t = 0;
                break;
            case 2:
                t = cardMargin;
                if (lastCardModel != null && (lastCardModel.getCardType() == cardType ||
                        lastCardModel.getCardType() == CardType.APP_SCREEN_CARD)) {
                    t = 0;
                }
                break;
            default:
                t = cardMargin;
                break;
        }
        // Bottom padding is always cleared, so spacing between cards comes only from top padding.
        b = 0;

        // A previous card with priority 3 removes the gap above this one whatever the mode; e.g. a
        // mode-0 card after a priority-3 card gets top 0.
        if (lastCardModel != null && lastCardModel.getPriority() == 3) {
            t = 0;
        }

        cardView.setPadding(l, t, r, b);
    }

    public void bindCard(Card card, CardModel cardModel, ViewGroup parent, int position) {
        // The model keeps a reference to the card that last bound it; notifyItemLeave reaches the
        // card this way.
        cardModel.setCard(card);
        // A model bound to a plugin card must implement IPluginCardModel, or the cast below throws
        // ClassCastException.
        if (card instanceof CardBase) {
            ((CardBase) card).bindView(cardModel, parent, position);
        } else if (card instanceof BasePluginCard) {
            ((BasePluginCard) card).bindData((IPluginCardModel) cardModel, position);
        }
    }

    public void setStatusHandler(AppStatusHandler statusHandler) {
        Logger.debug("CardListAdapter", "setStatusHandler:" + statusHandler);
        this.statusHandler = statusHandler;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCardPosition(String pkgName, int position) {
        // Only cards registered in getView are reached; each is notified as a CardEventListener
        // and, if it is a plugin, also through its download delegate with the same position value.
        Collection<Card> cardList = cardsByKeyword.getValueSet(pkgName);
        if (cardList == null || cardList.size() == 0)
            return;
        for (Card card : cardList) {
            if (card instanceof CardEventListener) {
                ((CardEventListener) card).onCardPosition(pkgName, position);
            }
            if (card instanceof BasePluginCard) {
                BasePluginCard pluginCard = (BasePluginCard) card;
                IAppDownloadDelegate downloadDelegate = pluginCard.getAppDownloadDelegate();
                if (downloadDelegate != null) {
                    downloadDelegate.onAppProgressChanged(pkgName, position);
                }
            }
        }
    }

    @Override
    public void onCardApp(String packageName, AppState appState) {
        // Same routing as onCardPosition for state changes; for plugin cards the state is
        // converted to AppStateEnumProxy by its constant name.
        Collection<Card> cardList = cardsByKeyword.getValueSet(packageName);
        if (cardList == null || cardList.size() == 0)
            return;
        for (Card card : cardList) {
            if (card instanceof CardEventListener) {
                ((CardEventListener) card).onCardApp(packageName, appState);
            }
            if (card instanceof BasePluginCard) {
                BasePluginCard pluginCard = (BasePluginCard) card;
                IAppStateDelegate appStateDelegate = pluginCard.getAppStateDelegate();
                if (appStateDelegate != null) {
                    appStateDelegate.onAppStateChanged(packageName, AppStateEnumProxy.valueOf(appState.name()));
                }
            }
        }
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    public void destroyCards() {
        // Returns early when the list is empty or already destroyed; afterwards the list is null,
        // so no new card may be created through getView.
        if (cards == null || cards.size() == 0)
            return;
        for (Card card : cards) {
            card.destoryView();
        }
        cards.clear();
        cards = null;
    }

    public void registerCard(CardModel cardModel, Card card) {
        if (cardModel == null || card == null)
            return;
        // Indexes the card under each of the model's tags so onCardPosition and onCardApp can find
        // it.
        HashSet<String> keywords = cardModel.getTags();
        if (keywords != null) {
            for (String keyword : keywords) {
                cardsByKeyword.put(keyword, card);
            }
        }
    }

    public void unregisterCard(CardModel cardModel, Card card) {
        // Does nothing for a null model, which is how newly created cards pass through getView.
        if (cardModel == null || card == null)
            return;
        HashSet<String> keywords = cardModel.getTags();
        // Removes only the entries for the given model's tags, so the model passed in must be the
        // one the card was registered with.
        if (keywords != null) {
            for (String keyword : keywords) {
                cardsByKeyword.remove(keyword, card);
            }
        }
    }

    @Override
    public int getCount() {
        return dataSource == null ? 0 : dataSource.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getCardModel(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when cards are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        CardModel model = getCardModel(position);
        // ListView only recycles a convertView from a row with the same view type, so a recycled
        // view holds a card built for this card type; each value must be below getViewTypeCount.
        return model.getCardType().getAdapterIndex();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardModel cardModel = getCardModel(position);
        CardModel lastCardModel = null;

        cardModel.setType(position);
        View cardView;
        Card card;
        // With no view to reuse, a fresh card is created, its view built and the row tagged with
        // it; lastCardModel stays null, so the card is always bound and registered below.
        if (convertView == null) {
            card = createCard(cardModel, parent);
            if (card instanceof InstallCard) {
                ((InstallCard) card).setStatusHandler(statusHandler);
            }
            if (card instanceof CardBase) {
                cardView = ((CardBase) card).createView(activity, cardModel, parent, position);
            } else if (card instanceof BasePluginCard) {
                cardView = ((BasePluginCard) card).inflateView(parent, position);
                if (cardView == null) {//插件卡片没有视图时返回隐藏的空视图
                    if (emptyView == null) {
                        emptyView = new View(activity);
                        emptyView.setVisibility(View.GONE);
                    }
                    // Returned before tagging, binding or tracking, so this card is neither kept
                    // in cards nor indexed.
                    return emptyView;
                }
                ((BasePluginCard) card).setStatusHandler(statusHandler);
            } else {
                cardView = null;
            }
            if (cardView != null) {
                // The tag is how a recycled convertView leads back to its card.
                cardView.setTag(R.id.eg_view_holder, card);
            }
            // Only newly created cards are tracked, for destroyCards.
            cards.add(card);
        } else {
            //空视图直接返回
            if (convertView == emptyView) {
                // The shared empty view carries no card tag, so it is handed back untouched.
                return convertView;
            }
            cardView = convertView;
            card = (Card) cardView.getTag(R.id.eg_view_holder);
            if (card instanceof CardBase) {
                // The model this view showed last, used to decide whether the keyword index needs
                // updating.
                lastCardModel = ((CardBase) card).getCardType();
            } else if (card instanceof BasePluginCard) {
                BasePluginCard pluginCard = (BasePluginCard) card;
                if (pluginCard.getCardModel() != null) {
                    lastCardModel = (CardModel) pluginCard.getCardModel();
                }
            }
        }
        // The keyword index is updated when the view moves to a different model or the model is
        // marked active. E.g. a recycled view that showed model A and now shows model B loses A's
        // keywords and gains B's. The data binding itself runs every time.
        boolean needingReBindCard = (lastCardModel != cardModel) || cardModel.isActive();
        if (needingReBindCard) {
            unregisterCard(lastCardModel, card);
        }
        bindCard(card, cardModel, parent, position);

        if (needingReBindCard) {
            registerCard(cardModel, card);
            // Clears the active flag, so the next getView for the same model on the same view
            // skips re-registration.
            cardModel.deactivate();
        }

        //更新卡片的padding
        updatePadding(card, position, position > 0 ? dataSource.getCard(position - 1) : null,
                (position < dataSource.getCount() - 1 ? dataSource.getCard(position + 1) : null));

        return cardView;
    }

    @Override
    public int getViewTypeCount() {
        int cardCount = CardRegistry.getInstance().getCardTypes().size();
        // Room for the plugin card types (at most 20) that register after the list reads this.
        return cardCount + 20;
    }

    //---------------OnScrollListener & visibility tracking--------------------

    private ItemVisibilityTracker visibilityTracker;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The tracker sees every state change before the outer listener.
        visibilityTracker.onScrollStateChanged(view, scrollState);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibilityTracker.onScroll(view, firstVisibleItem, visibleItemCount, false, true);
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Reruns visibility tracking for the rows on screen without a scroll event, taking the first
     * visible position and the child count from the ListView.
     */
    public void refreshVisibleItems() {
        if (visibilityTracker != null) {
            int first = listView.getFirstVisiblePosition();
            int childCount = listView.getChildCount();
            visibilityTracker.onScroll(listView, first, childCount, true, true);
        }
    }

}
