package com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.view.RecyclingDrawable;

/**
 * 图片加载流程可侦听事件
 * The library's ImageLoader reports through the ImageLoadingListener methods; a loaded Bitmap is
 * handed on wrapped in a RecyclingBitmapDrawable.
 */
public interface DrawableLoadingListener extends ImageLoadingListener {
	/**
	 * 图片加载开始时事件
	 * 
	 * @param uri
	 *            图片url地址
	 * @param view
	 *            目标图片控件View
	 */
	public void onLoadingStarted(String uri, View view);

	/**
	 * 图片加载失败事件
	 * 
	 * @param uri
	 *            图片url地址
	 * @param view
	 *            目标图片控件View
	 * @param failReason
	 *            图片加载失败原因，详见 {@link FailReason}
	 */
	public void onLoadingFailed(String uri, View view, FailReason failReason);

	/**
	 * 图片加载成功事件
	 * 
	 * @param uri
	 *            图片url地址
	 * @param view
	 *            目标图片控件View
	 * @param imageDrawable
	 *            加载得到的图片
	 */
	public void onLoadingComplete(String uri, View view, RecyclingDrawable imageDrawable);

	/**
	 * 图片加载被取消事件
	 * 
	 * @param uri
	 *            图片url地址
	 * @param view
	 *            目标图片控件View
	 */
	public void onLoadingCancelled(String uri, View view);

	@Override
	default void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
		onLoadingComplete(uri, view, loadedImage == null ? null : new com.nostra13.universalimageloader.view.RecyclingBitmapDrawable(loadedImage));
	}
}
