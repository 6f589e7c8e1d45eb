package com.baidu.androidstore.content.wallpaper;

/**
 * Hears a tap on the banner at a position of the banner list.
 */
public interface OnBannerClickListener {
    void onBannerClick(int position);
}
