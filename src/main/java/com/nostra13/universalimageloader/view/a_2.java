package com.nostra13.universalimageloader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class a_2 extends RecyclingDrawable {

	private BitmapDrawable a;

	public a_2(Bitmap bitmap) {
		a = new BitmapDrawable(bitmap);
	}

	/** Wraps a bitmap the library's ImageLoader loaded; null stays null. */
	public static a_2 of(Bitmap bitmap) {
		return bitmap == null ? null : new a_2(bitmap);
	}

	/**
	 * 是否是一个有效的bitmap
	 */
	public boolean a() {
		Bitmap bitmap = e();
		return (bitmap != null && !bitmap.isRecycled());
	}

	/**
	 * 回收图片资源
	 */
	@Override
	public void recycle() {
		// After recycling, isValid() returns false, which the view treats as recycled.
		Bitmap bitmap = e();
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	@Override
	public boolean isValid() {
		return a();
	}

	@Override
	public long getByteCount() {
		Bitmap bitmap = e();
		// E.g. ARGB_8888 at 100x50 has 400 row bytes, giving 20000.
		return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
	}

	@Override
	public void draw(Canvas canvas) {
		a.draw(canvas);
	}

	public Bitmap e() {
		return a.getBitmap();
	}

	public BitmapDrawable f() {
		return a;
	}

	@Override
	public Drawable getImageDrawable() {
		// Returns the inner BitmapDrawable, so the view draws and sizes it directly.
		return f();
	}

	@Override
	public int getOpacity() {
		return a.getOpacity();
	}

	@Override
	public void setAlpha(int alpha) {
		a.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		a.setColorFilter(cf);
	}
}
