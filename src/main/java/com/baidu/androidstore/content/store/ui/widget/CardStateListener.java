package com.baidu.androidstore.content.store.ui.widget;

/**
 * Listener for card state change events.
 */
public interface CardStateListener {

    /**
     * Called while the card is scrolled.
     *
     * @param scrolledPixel the scrolled amount
     */
    public void onScroll(float scrolledPixel);

    /**
     * Called when the state of the card changes.
     *
     * @param state current state of the card
     */
    public void onStateChange(CardState state);

    /**
     * Called when the card is reset.
     */
    public void onReset();
}
