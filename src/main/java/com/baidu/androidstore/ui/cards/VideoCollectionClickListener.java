/*
 * Forwards a tap on the video card's more link to openVideoCollection on the owning card.
 */
package com.baidu.androidstore.ui.cards;

import android.view.View;

class VideoCollectionClickListener implements View.OnClickListener {

    final VideoCollectionCard card;

    VideoCollectionClickListener(VideoCollectionCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        card.openVideoCollection();
    }

}
