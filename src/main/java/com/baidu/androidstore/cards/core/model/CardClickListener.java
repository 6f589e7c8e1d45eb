/*
 * A click callback used by CardModel.dispatchClick; returning true marks the click as handled, so
 * CardBase skips its getIndex fallback.
 */
package com.baidu.androidstore.cards.core.model;

import android.view.View;

public interface CardClickListener {
    boolean onCardClick(View view, CardModel cardType, int position);
}
