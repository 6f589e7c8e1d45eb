/*
 * Each ImageOv carries the display size for its cell. getView reads that size, or uses a square of
 * imageWidth while the size is unknown. It then shows a placeholder and starts a disk-cached load
 * with this adapter as the listener. The first completed load writes the computed size back into
 * the ImageOv, so later binds of that image already have the right height and the listener leaves
 * the layout alone.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.ImageOv;
import com.baidu.androidstore.utils.DrawableUtils;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

/**
 * Binds wallpaper thumbnails whose heights follow each image's aspect ratio at a fixed column
 * width. It registers itself on every image view so onLoadingComplete() below can resize the
 * cell once the bitmap is known.
 */
public class WallpaperImageAdapter extends BaseAdapter implements com.nostra13.universalimageloader.core.listener.DrawableLoadingListener {

    private final LayoutInflater inflater;
    /**
     * View tag key that links an image view to the ImageOv it is showing. The loading callback
     * reads the ImageOv through this key.
     */
    private final int imageTagKey = R.id.iv_wallpaper_image;
    private final List<ImageOv> images;
    private final int imageWidth;

    public WallpaperImageAdapter(Context context, List<ImageOv> images, int imageWidth) {
        this.images = images;
        this.inflater = LayoutInflater.from(context);
        this.imageWidth = imageWidth;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.view.RecyclingDrawable loadedImage) {
        // Assumes the loader delivers a bitmap-backed drawable.
        com.nostra13.universalimageloader.view.RecyclingBitmapDrawable cachedImage = (com.nostra13.universalimageloader.view.RecyclingBitmapDrawable) loadedImage;
        //计算图片的高度
        int bitmapHeight = cachedImage.getBitmap().getHeight();
        int bitmapWidth = cachedImage.getBitmap().getWidth();
        // Scales the bitmap height to the column width using integer division. A 600x900 bitmap
        // with an imageWidth of 300 gives 900*300/600 = 450.
        int layoutHeight = (bitmapHeight * imageWidth) / bitmapWidth;
        RecyclingImageView imageView = (RecyclingImageView) view;
        Object tag = imageView.getTag(imageTagKey);
        if (tag != null && tag instanceof ImageOv) {
            ImageOv image = (ImageOv) tag;
            // If the size is already recorded, getView has applied it, so the method returns
            // without resizing. If the view has no ImageOv tag, the view is still resized.
            if (image.getWidth() <= 0 || image.getHeight() <= 0) {
                image.setWidth(imageWidth);
                image.setHeight(layoutHeight);
            } else {
                return;
            }
        }
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = layoutHeight;
        layoutParams.width = imageWidth;
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public int getCount() {
        // A null list shows no cells.
        return null == images ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return null == images ? null : images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecyclingImageView imageView;
        // A new cell stores its image view as the row's tag and starts with the normal background
        // drawable. A recycled cell has its old drawable cleared before rebinding.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listview_wallpaper_image_item_view, parent, false);
            imageView = (RecyclingImageView) convertView.findViewById(R.id.iv_wallpaper_image);
            imageView.setImageDrawable(DrawableUtils.getDrawable(parent.getResources(), R.drawable.wallpaper_normal_bg));
            convertView.setTag(imageView);

        } else {
            imageView = (RecyclingImageView) convertView.getTag();
            imageView.setImageDrawable(null);
        }
        ImageOv image = images.get(position);
        if (null != image) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // With no size recorded, the cell is a square of imageWidth by imageWidth until the
            // load finishes and onLoadingComplete resizes it.
            if (image.getWidth() == 0 || image.getHeight() == 0) {
                //用默认值
                layoutParams.width = imageWidth;
                layoutParams.height = imageWidth;
            } else {
                layoutParams.width = image.getWidth();
                layoutParams.height = image.getHeight();
            }
            imageView.setLayoutParams(layoutParams);
            //先设置一个默认图片
            imageView.setImageResource(R.drawable.no_pic_default);
            // The ImageOv tag and the listener are set before the load starts, so
            // onLoadingComplete can find the ImageOv and record its size.
            imageView.setTag(imageTagKey, image);
            imageView.setImageLoadingListener(this);
            imageView.setImageUrlDiskCached(image.getUrl());
        }

        return convertView;
    }

}
