/*
 * Works out how far to shrink an image for a target size and ViewScaleType: computeImageSampleSize
 * picks an integer decode subsample, computeMinImageSampleSize a floor from a GL-derived bitmap
 * cap, and computeImageScale the remaining float factor; defineTargetSizeForView supplies the
 * target when the view reports none.
 */
package com.nostra13.universalimageloader.utils;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * 各种计算像素和大小的工具
 * 
 */
public final class ImageScaleUtils {

	private static ImageSize maxBitmapSize;

	static {
		int[] maxTextureSizeArray = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSizeArray, 0);
		// The cap is the larger of the GL maximum texture size and 2048, and it is square.
		int maxTextureWidth = Math.max(maxTextureSizeArray[0], 2048);
		maxBitmapSize = new ImageSize(maxTextureWidth, maxTextureWidth);
	}

	public static int computeMinImageSampleSize(ImageSize imageSize) {
		int widthScale = (int) Math.ceil((float) imageSize.getWidth() / maxBitmapSize.getWidth());
		int heightScale = (int) Math.ceil((float) imageSize.getHeight() / maxBitmapSize.getHeight());
		// 5000x3000 against a 2048 cap gives ceil(2.44)=3 and ceil(1.46)=2, so the result is 3.
		return Math.max(widthScale, heightScale);
	}

	/**
	 * 计算图片缩小倍数
	 * 
	 * @param imageSize
	 *            图片实际尺寸
	 * @param targetSize
	 *            图片所需尺寸，一般为imageview显示尺寸
	 * @param viewScaleType
	 *            图片缩放显示类型
	 * @return 图片缩小倍数
	 */
	public static int computeImageSampleSize(ImageSize imageSize, ImageSize targetSize, ViewScaleType viewScaleType,
			boolean powerOf2) {
		int width = imageSize.getWidth();
		int height = imageSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();
		int scale = 1;

		switch (viewScaleType) {
		case FIT_INSIDE:
			if (powerOf2) {
				int halfWidth = width / 2;
				int halfHeight = height / 2;
				// Doubles while either half-side exceeds the target: 4000x3000 into 1000x500 stops
				// at 4, at 500x375.
				while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) {
					scale *= 2;
				}
			} else {
				scale = Math.max(width / targetWidth, height / targetHeight);
			}
			break;
		case CROP:
			if (powerOf2) {
				int halfWidth = width / 2 ;
				int halfHeight = height / 2 ;
				// Doubles only while both halves exceed the target, so the image still covers it:
				// the same case stops at 2.
				while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) {
					scale *= 2;
				}
			} else {
				scale = Math.min(width / targetWidth, height / targetHeight);
			}
			break;
		default:
			break;
		}
		// Integer division yields 0 when the image is smaller than the target.
		if (scale < 1)
			scale = 1;
		return scale;
	}

	public static ImageSize defineTargetSizeForView(com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, ImageSize maxImageSize) {
		int width = imageAware.getWidth();
		if (width <= 0)
			width = maxImageSize.getWidth();
		int height = imageAware.getHeight();
		if (height <= 0)
			height = maxImageSize.getHeight();
		return new ImageSize(width, height);
	}

	/**
	 * 计算图片缩放比例
	 * 
	 * @param imageSize
	 *            图片实际尺寸
	 * @param targetSize
	 *            图片所需尺寸，一般为imageview显示尺寸
	 * @param viewScaleType
	 *            图片缩放显示类型
	 * @param powerOf2Scale
	 *            是否必须由2^n缩放
	 * @return 图片缩放比例
	 */
	public static float computeImageScale(ImageSize imageSize, ImageSize targetSize, ViewScaleType viewScaleType,
			boolean powerOf2Scale) {
		final int srcWidth = imageSize.getWidth();
		final int srcHeight = imageSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		final float widthScale = (float) srcWidth / targetWidth;
		final float heightScale = (float) srcHeight / targetHeight;

		int destWidth;
		int destHeight;
		// FIT_INSIDE fits the side with the larger ratio, CROP the smaller: 2000x1000 into 500x500
		// (ratios 4 and 2) gives 500x250 for FIT_INSIDE and 1000x500 for CROP.
		if (viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale || viewScaleType == ViewScaleType.CROP && widthScale < heightScale) {
			destWidth = targetWidth;
			destHeight = (int) (srcHeight / widthScale);
		} else {
			destWidth = (int) (srcWidth / heightScale);
			destHeight = targetHeight;
		}

		float scale = 1;
		// Without powerOf2Scale only shrinking counts, giving 0.25 or 0.5 above; with it, any
		// change on both sides, enlarging included, gives destWidth/srcWidth.
		if (!powerOf2Scale && destWidth < srcWidth && destHeight < srcHeight || powerOf2Scale
				&& destWidth != srcWidth && destHeight != srcHeight) {
			scale = (float) destWidth / srcWidth;
		}
		return scale;
	}
}
