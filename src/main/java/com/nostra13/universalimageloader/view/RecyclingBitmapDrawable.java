/*
 * Wraps a Bitmap in a BitmapDrawable and forwards drawing, alpha, color filter and opacity to it,
 * while adding recycling, validity and byte-size reporting for RecyclingDrawable.
 * getImageDrawable() exposes the inner BitmapDrawable, which RecyclingImageView installs in the
 * ImageView while keeping this wrapper as its current drawable.
 */
package com.nostra13.universalimageloader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RecyclingBitmapDrawable extends RecyclingDrawable {

	private BitmapDrawable bitmapDrawable;

	public RecyclingBitmapDrawable(Bitmap bitmap) {
		bitmapDrawable = new BitmapDrawable(bitmap);
	}

	/** Wraps a bitmap the library's ImageLoader loaded; null stays null. */
	public static RecyclingBitmapDrawable of(Bitmap bitmap) {
		return bitmap == null ? null : new RecyclingBitmapDrawable(bitmap);
	}

	/**
	 * 是否是一个有效的bitmap
	 */
	public boolean isBitmapValid() {
		Bitmap bitmap = getBitmap();
		// Invalid once the bitmap is null or recycled, which recycle() causes.
		return (bitmap != null && !bitmap.isRecycled());
	}

	/**
	 * 回收图片资源
	 */
	@Override
	public void recycle() {
		// After recycling, isValid() returns false, which the view treats as recycled.
		Bitmap bitmap = getBitmap();
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	@Override
	public boolean isValid() {
		return isBitmapValid();
	}

	@Override
	public long getByteCount() {
		Bitmap bitmap = getBitmap();
		// Row stride times height: 100 rows of 400 bytes give 40000; no bitmap gives 0.
		return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
	}

	@Override
	public void draw(Canvas canvas) {
		bitmapDrawable.draw(canvas);
	}

	public Bitmap getBitmap() {
		return bitmapDrawable.getBitmap();
	}

	public BitmapDrawable getBitmapDrawable() {
		return bitmapDrawable;
	}

	@Override
	public Drawable getImageDrawable() {
		// Intrinsic width and height in RecyclingDrawable come from this inner drawable.
		return getBitmapDrawable();
	}

	@Override
	public int getOpacity() {
		return bitmapDrawable.getOpacity();
	}

	@Override
	public void setAlpha(int alpha) {
		bitmapDrawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		bitmapDrawable.setColorFilter(cf);
	}
}
