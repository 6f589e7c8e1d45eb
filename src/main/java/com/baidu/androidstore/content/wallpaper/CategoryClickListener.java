/*
 * Click handler for one category tile that records an action value and opens the category screen
 * for the tile's linked category.
 */
package com.baidu.androidstore.content.wallpaper;

import android.view.View;

import com.baidu.androidstore.statistics.ActionDataManager;

class CategoryClickListener implements View.OnClickListener {
    final WallpaperFragment fragment;
    final WallpaperOv cate;

    CategoryClickListener(WallpaperFragment fragment, WallpaperOv wallpaper) {
        this.fragment = fragment;
        this.cate = wallpaper;
    }

    @Override
    public void onClick(View view) {
        // The recorded value is 83371000 plus the linked id, e.g. linked id 5 gives 83371005.
        ActionDataManager.putInt(fragment.activity, 83371000 + this.cate.getLinkCateId());
        WallpapersCategoryActivity.start(this.fragment.activity, this.cate.getCaption(),
                "" + this.cate.getLinkCateId(), 1001);
    }
}
