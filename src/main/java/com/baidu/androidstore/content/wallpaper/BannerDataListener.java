package com.baidu.androidstore.content.wallpaper;

/**
 * Told by a WallpaperBannerAdapter that its banners changed.
 */
interface BannerDataListener {
    void onDataChanged();
}
