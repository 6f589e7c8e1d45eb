/*
 * Abstract drawable base that adds recycling, a validity check and a synchronized display counter,
 * plus a URL-extension test choosing Gif or Bitmap.
 */
package com.nostra13.universalimageloader.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public abstract class RecyclingDrawable extends Drawable {
	private int displayCount;

	public static ImageType getImageType(String url) {
		if (isGif(url)) {
			return ImageType.Gif;
		} else {
			return ImageType.Bitmap;
		}
	}

	public static boolean isGif(String url) {
		if (!TextUtils.isEmpty(url)) {
			int index = url.lastIndexOf(".");
			// index > 0 ignores a leading dot; the extension is everything after the last dot, so
			// "a.GIF" is a gif but "a.gif?x=1" is not.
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

	public abstract boolean isValid();

	public abstract void recycle();

	public abstract long getByteCount();

	public void setIsDisplayed(boolean displayed) {
		// Each true adds one and each false removes one, with no clamping.
		synchronized (this) {
			if (displayed) {
				displayCount++;
			} else {
				displayCount--;
			}
		}
	}

	public Drawable getImageDrawable() {
		return this;
	}

	@Override
	public int getIntrinsicHeight() {
		return getImageDrawable().getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return getImageDrawable().getIntrinsicWidth();
	}

	public int getDisplayCount() {
		synchronized (this) {
			return displayCount;
		}
	}
}
