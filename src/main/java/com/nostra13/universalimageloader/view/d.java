package com.nostra13.universalimageloader.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public abstract class d extends Drawable {
	private int a;

	public static ImageType a(String url) {
		if (b(url)) {
			return ImageType.Gif;
		} else {
			return ImageType.Bitmap;
		}
	}

	/**
	 * Checks only the text after the last dot. So "x.gif?s=1" is not a gif, and a dot at index 0
	 * is ignored.
	 */
	public static boolean b(String url) {
		if (!TextUtils.isEmpty(url)) {
			int index = url.lastIndexOf(".");
			if (index > 0) {
				String extension = url.substring(index + 1);
				if (!TextUtils.isEmpty(extension)) {
					if (extension.equalsIgnoreCase("gif")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public abstract boolean c();

	public abstract void b();

	public abstract long d();

	/**
	 * Counts the views showing this drawable. The count is not clamped, so unmatched calls can
	 * make it negative.
	 */
	public void a(boolean displayed) {
		synchronized (this) {
			if (displayed) {
				a++;
			} else {
				a--;
			}
		}
	}

	/**
	 * Subclasses return the drawable that holds the image. The view draws it, and intrinsic sizes
	 * come from it.
	 */
	public Drawable g() {
		return this;
	}

	@Override
	public int getIntrinsicHeight() {
		return g().getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return g().getIntrinsicWidth();
	}

	public int h() {
		synchronized (this) {
			return a;
		}
	}
}
