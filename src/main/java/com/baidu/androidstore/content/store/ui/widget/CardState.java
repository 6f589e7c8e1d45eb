package com.baidu.androidstore.content.store.ui.widget;

/**
 * Current state of the card.
 */
public enum CardState {

    // completely collapsed
    COLLAPSED(0),

    // completely expanded
    EXPANDED(1),

    // partly expanded or scrolling
    SLIDING(2);

    /* Members */
    private int value;


    CardState(int value) {
        this.value = value;
    }

    /**
     * Only 0 and 2 are mapped explicitly. Every other value, including 1 and out-of-range numbers,
     * yields EXPANDED.
     */
    static CardState fromValue(int value) {
        if (value == 0) {
            return COLLAPSED;
        } else if (value == 2) {
            return SLIDING;
        } else {
            return EXPANDED;
        }
    }

    /**
     * Values from here round-trip through fromValue.
     */
    public int getValue() {
        return value;
    }
}
