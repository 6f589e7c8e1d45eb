package com.nostra13.universalimageloader.view;

/**
 * RecyclingDrawable.getImageType(String) returns only Gif or Bitmap, never Default.
 */
public enum ImageType {
	Default,
	Bitmap,
	Gif
}
