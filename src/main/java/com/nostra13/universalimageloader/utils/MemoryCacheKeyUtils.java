package com.nostra13.universalimageloader.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * 缓存key生成工具
 * 
 */
public final class MemoryCacheKeyUtils {
	/**
	 * 生成缓存key
	 * 
	 * @param imageUri
	 *            图片url
	 * @param urlKey
	 *            根据图片url生成的url散列
	 * @param widthHeightKey
	 *            图片的最终显示的尺寸
	 * @param viewScaleType
	 *            图片缩放显示类型
	 * @return 缓存key
	 */
	public static String generateKey(String imageUri, String urlKey, ImageSize widthHeightKey, ImageView.ScaleType viewScaleType) {
		// Key is urlKey_WxH_ordinal, e.g. a 200x100 CENTER_CROP view gives urlKey_200x100_6.
		// Entries are shared only for the same size and scale type.
		return new StringBuilder(urlKey).append("_").append(widthHeightKey.getWidth()).append("x")
				.append(widthHeightKey.getHeight()).append("_").append(viewScaleType.ordinal()).toString();
	}
}
