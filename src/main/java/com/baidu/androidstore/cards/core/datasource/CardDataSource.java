/*
 * Holds the ordered list of card models behind a card list, with a per-type count and a
 * keyword-to-card index built from each card's tags. Cards enter through addCard(card, notify) or
 * addCardAt, which attach this object as the card's manager, bump the type count and index the
 * tags through removeCard(card). They leave through removeCardAt or addCard(card), which undo
 * those three steps, and clear resets all of them. App events arriving through onCardPosition and
 * onCardApp are looked up in the keyword index, passed to the matching cards and then to the
 * registered CardActionListener, which is also told to refresh after list changes. Note that
 * addCard(card) removes a card, removeCard(card) adds its tags to the index and clearCards only
 * asks the listener to refresh.
 */
package com.baidu.androidstore.cards.core.datasource;

import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.data.M2MHashMap;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class CardDataSource implements CardEventListener, CardManager {

    /**
     * Card类型的数量计数
     */
    private HashMap<CardType, Integer> modelCounts = new HashMap<>();

    /**
     * Receives refresh and app-event callbacks; null until setListener is called, and every use
     * below checks for null.
     */
    private CardActionListener listener;

    /**
     * Set once the list's data has been bound (GameStrategyDetailActivity).
     */
    private boolean loaded;

    /**
     * 列表所有Card数据
     */
    private List<CardModel> cards = new ArrayList<>(32);

    /**
     * key - packageName/keyword，value - CardModel
     */
    private M2MHashMap<String, CardModel> cardsByKeyword = new M2MHashMap<>();

    @Override
    public int getCount() {
        return cards.size();
    }

    /**
     * 根据关键词查找Card
     *
     * @param packageName - 包名
     * @return 对应包名的卡片
     */
    public Collection<CardModel> getCardsByKeyword(String packageName) {
        // Returns the cards indexed under this key by their tags; callers below treat both a null
        // and an empty result as no match.
        return cardsByKeyword.getValueSet(packageName);
    }

    /**
     * 移除指定位置的Card
     *
     * @param position - 移除Card的索引位置
     */
    public void removeCardAt(int position) {
        // Out-of-range positions are ignored silently, with no refresh.
        if (position >= 0 && position < cards.size()) {
            CardModel model = cards.remove(position);
            Logger.debug("CardDataSource", "removeCardModel position: " + position + " model:" + model);
            if (model != null) {
                // Detaches the card from this manager, mirroring setManager(this) in addCardAt.
                model.clearManager();
                int oldCount = modelCounts.get(model.getCardType());
                // A type whose count would fall to zero or below is removed; e.g. a type at 1 goes
                // away, while a type at 3 becomes 2.
                if (oldCount - 1 <= 0) {
                    modelCounts.remove(model.getCardType());
                } else {
                    modelCounts.put(model.getCardType(), oldCount - 1);
                }
                //从PackageName索引中移除Card
                unregisterKeywords(model);

                // The listener is told to refresh only when a card was actually taken out.
                if (listener != null)
                    listener.onRefresh();
            }
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public void setListener(CardActionListener listener) {
        this.listener = listener;
    }

    /**
     * 根据卡片对象，移除Card
     */
    @Override
    public void addCard(CardModel card) {
        // Matching goes through List.remove(Object), so equals() decides which card goes and only
        // the first match is removed; nothing below runs when the card isn't in the list.
        if (card != null) {
            Logger.debug("CardDataSource", "removeCardModel: " + card.getClass().getSimpleName() + "|" + card.hashCode());
            //找到指定位置的CardModel并移除
            if (cards.remove(card)) {
                card.clearManager();

                //类型数量计数
                int oldCount = modelCounts.get(card.getCardType());
                if (oldCount - 1 <= 0) {
                    modelCounts.remove(card.getCardType());
                } else {
                    modelCounts.put(card.getCardType(), oldCount - 1);
                }
                //从PackageName索引中移除Card
                unregisterKeywords(card);
                //通知刷新
                if (listener != null)
                    listener.onRefresh();
            }
        }
    }

    @Override
    public void addCards(CardModel card, HashSet<String> keywords) {
        // Moves the card's index entries from its current tags to the given keywords: the old tags
        // are dropped first, then each new keyword maps to the card. The card's own tag set is not
        // changed by this method.
        HashSet<String> oldKeywords = card.getTags();
        if (oldKeywords != null && oldKeywords.size() > 0) {
            for (String pkgName : oldKeywords) {
                cardsByKeyword.remove(pkgName, card);
            }
        }
        if (keywords != null && keywords.size() > 0) {
            for (String pkgName : keywords) {
                cardsByKeyword.put(pkgName, card);
            }
        }
    }

    @Override
    public void onCardPosition(String keyword, int position) {
        // Fans the event out to each indexed card that itself implements CardEventListener, then
        // to the list listener; if no card is indexed under the keyword, the listener is not
        // called either.
        Collection<CardModel> cardList = getCardsByKeyword(keyword);
        if (cardList == null || cardList.size() == 0)
            return;
        for (CardModel card : cardList) {
            if (card instanceof CardEventListener) {
                ((CardEventListener) card).onCardPosition(keyword, position);
            }
        }
        if (listener != null)
            listener.onCardPosition(keyword, position);
    }

    @Override
    public void onCardApp(String packageName, AppState appState) {
        // Same routing as onCardPosition, for app state changes; the listener hears the event only
        // when at least one card matched.
        Collection<CardModel> cardList = getCardsByKeyword(packageName);
        if (cardList == null || cardList.size() == 0)
            return;
        for (CardModel card : cardList) {
            if (card instanceof CardEventListener) {
                ((CardEventListener) card).onCardApp(packageName, appState);
            }
        }
        if (listener != null)
            listener.onCardApp(packageName, appState);
    }

    public void clear(boolean shouldRefresh) {
        Logger.debug("CardDataSource", "clear");
        // Every card is detached from this manager before the list is emptied.
        for (CardModel card : cards) {
            card.clearManager();
        }
        cards.clear();
        modelCounts.clear();
        // The index is replaced with a fresh map rather than emptied in place.
        cardsByKeyword = new M2MHashMap<>();
        if (shouldRefresh && listener != null)
            listener.onRefresh();
    }

    /**
     * 添加一个Card到列表中
     *
     * @param notify 是否需要通知观察者
     */
    public boolean addCard(CardModel card, boolean notify) {
        // An index of -1 makes addCardAt append at the end.
        return addCardAt(card, notify, -1);
    }

    /**
     * 在指定位置添加一个Card
     */
    public boolean addCardAt(CardModel card, boolean notify, int index) {
        if (card == null) return false;

        // An index equal to the size appends, and larger ones are rejected; e.g. with 3 cards,
        // index 3 inserts last and index 4 returns false. Negative indexes also append.
        if (index > cards.size()) {
            return false;
        }

        // Types flagged fullWidth may appear only once: adding a second card of such a type
        // returns false without changing anything.
        if (card.getCardType().fullWidth) {
            for (CardModel c : cards) {
                if (c.getCardType().equals(card.getCardType())) {
                    return false; // 该类型的Card只允许添加一次
                }
            }
        }

        if (index < 0) {
            cards.add(card);
        } else {
            cards.add(index, card);
        }
        // From here the card is in the list; the manager link, type count and keyword index are
        // set up in this order and undone by removeCardAt and addCard(card).
        card.setManager(this);

        //类型数量计数累加
        Integer oldCount = modelCounts.get(card.getCardType());
        // A type's first card starts its count at 1.
        oldCount = (oldCount == null) ? 1 : oldCount + 1;
        modelCounts.put(card.getCardType(), oldCount);
        //添加到关键词索引
        removeCard(card);

        // With notify false, the card is added without a refresh; a later clearCards call triggers
        // one.
        if (notify && listener != null)
            listener.onRefresh();
        return true;
    }

    /**
     * 根据index位置获取Card
     *
     * @param index card的索引位置
     * @return 对应索引位置的card
     */
    @Override
    public CardModel getCard(int index) {
        // No bounds check here: an index outside 0..getCount()-1 throws IndexOutOfBoundsException
        // from the list.
        return cards.get(index);
    }

    /**
     * 获取卡片列表
     *
     * @return 卡片列表
     */
    @Override
    public List<CardModel> getCards() {
        // Returns the live internal list, not a copy; changing it directly bypasses the type
        // counts, keyword index and manager links.
        return cards;
    }

    /**
     * 添加到引用包名索引
     */
    @Override
    public void removeCard(CardModel card) {
        // addCardAt calls this after inserting the card; a card with null tags is never found by
        // onCardPosition or onCardApp.
        HashSet<String> keywords = card.getTags();
        if (keywords != null) {
            for (String pkgName : keywords) {
                cardsByKeyword.put(pkgName, card);
            }
        }
    }

    /**
     * 刷新整个列表
     */
    @Override
    public void clearCards() {
        // Only asks the listener to refresh; the cards themselves are untouched.
        Logger.debug("CardDataSource", "notifyDataChanged listener:" + listener);
        if (listener != null)
            listener.onRefresh();
    }

    /**
     * Reverses removeCard using the card's current tags, so it only clears entries whose keywords
     * are still among those tags.
     */
    public void unregisterKeywords(CardModel card) {
        HashSet<String> keywords = card.getTags();
        if (keywords != null) {
            for (String pkgName : keywords) {
                cardsByKeyword.remove(pkgName, card);
            }
        }
    }

}
