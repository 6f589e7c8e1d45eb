/*
 * Told when VideoPlayView shows or hides its thumbnail.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

public interface ThumbListener {
    void onThumbShown();
    void onThumbHidden();
}
