/*
 * Supplies tab indicator colors by cycling through a settable color array.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

class SimpleTabColorizer implements TabColorizer {
    private int[] indicatorColors;

    SimpleTabColorizer() {
    }

    @Override
    public final int getIndicatorColor(int position) {
        // Wraps by modulo, so with three colors position 4 uses index 1.
        return this.indicatorColors[position % this.indicatorColors.length];
    }

    void setIndicatorColors(int... colors) {
        this.indicatorColors = colors;
    }
}
