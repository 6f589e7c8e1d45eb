/*
 * Holds the data side of a card: type, index, extra value, name, stat adapter, jump info, the
 * CardManager it belongs to and the set of cache-key tags it listens for. setTagSet replaces the
 * tags and marks the card active, and deactivate clears only that flag. dispatchClick forwards
 * clicks to an optional CardClickListener and returns false when there is none. statExposure bumps
 * the stat adapter's exposure count, and subclasses add per-item records on top.
 */
package com.baidu.androidstore.cards.core.model;

import android.view.View;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardManager;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.plugin.cards.Card;

import java.util.HashSet;

public abstract class CardModel {
    private CardClickListener clickListener;
    /**
     * Records that setManager was called, even when the manager passed was null; only clearManager
     * resets it.
     */
    private boolean hasManager;
    private Card card;
    private CardManager manager;
    private int type;
    private int extra;
    protected String name;
    private boolean active;
    /**
     * Replaced as a whole by setTagSet rather than merged, so earlier tags are dropped.
     */
    protected HashSet<String> tags = new HashSet<String>();
    private JumpInfo jumpInfo;
    protected CardStatInfo adapter;

    private int index = 0;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setJumpInfo(JumpInfo info) {
        jumpInfo = info;
    }

    /**
     * The model passed in is given to the listener unchanged; without a listener the click counts
     * as unhandled.
     */
    public boolean dispatchClick(View view, CardModel cardType, int position) {
        if (clickListener != null) {
            return this.clickListener.onCardClick(view, cardType, position);
        } else {
            return false;
        }
    }

    public abstract CardType getCardType();

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setManager(CardManager manager) {
        this.hasManager = true;
        this.manager = manager;
    }

    public CardStatInfo getAdapter() {
        return adapter;
    }

    public int getIndex() {
        return index;
    }

    public void setClickListener(CardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CardManager getManager() {
        return manager;
    }

    public int getType() {
        return type;
    }

    public void setAdapter(CardStatInfo info) {
        this.adapter = info;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getExtra() {
        return extra;
    }

    public HashSet<String> getTags() {
        return tags;
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        this.active = false;
    }

    /**
     * Always 0 here.
     */
    public int getPriority() {
        return 0;
    }

    public JumpInfo getJumpInfo() {
        return jumpInfo;
    }

    public boolean hasManagerSet() {
        return hasManager;
    }

    public void clearManager() {
        hasManager = false;
        manager = null;
    }

    /**
     * Counts one exposure and records the card type as the page index; with no stat adapter,
     * nothing is recorded.
     */
    public void statExposure() {
        CardStatInfo info = getAdapter();
        if (info != null) {
            info.exposureCount++;
            info.pageIndex = getType();
        }
    }

    /**
     * Setting tags always activates the card, even when the set is empty.
     */
    public void setTagSet(HashSet<String> tagSet) {
        this.tags = tagSet;
        activate();
    }
}
