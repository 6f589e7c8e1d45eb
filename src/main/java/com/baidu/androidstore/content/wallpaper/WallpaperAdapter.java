/*
 * Serves the wallpaper grid from a list it keeps but never changes. Each cell is a single
 * RecyclingImageView that loads a thumbnail URL, reused through convertView so the size and crop
 * are set once per view. Cells are sized from the constructor arguments, not from the grid.
 */
package com.baidu.androidstore.content.wallpaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.androidstore.model.ImageOv;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

/**
 * The wallpaper grid's cells: each a cover of columnWidth x coverHeight showing the wallpaper's
 * thumbnail.
 */
public class WallpaperAdapter extends BaseAdapter {

    private final Context context;
    private final List<ImageOv> images;
    private final int columnWidth;
    private final int coverHeight;

    public WallpaperAdapter(Context context, List<ImageOv> images, int columnWidth, int coverHeight) {
        this.context = context;
        this.images = images;
        this.columnWidth = columnWidth;
        this.coverHeight = coverHeight;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no items; getItem and getView read the
        // list without a check and rely on this.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter creates every cell it gets back as a
        // RecyclingImageView.
        RecyclingImageView cover = (RecyclingImageView) convertView;
        if (cover == null) {
            cover = new RecyclingImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setLayoutParams(new AbsListView.LayoutParams(columnWidth, coverHeight));
        }
        // The URL is set on every bind, so a reused cell shows the new wallpaper rather than the
        // old one.
        cover.setImageUrl(images.get(position).getThumbnailUrl());
        return cover;
    }
}
