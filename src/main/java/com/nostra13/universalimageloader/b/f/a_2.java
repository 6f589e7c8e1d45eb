package com.nostra13.universalimageloader.b.f;

import android.view.View;

import com.nostra13.universalimageloader.view.d;

/**
 * 图片加载流程可侦听事件
 */
public interface a_2 {
	/**
	 * 图片加载开始时事件
	 * 
	 * @param uri
	 *            图片url地址
	 * @param view
	 *            目标图片控件View
	 */
	public void a(String uri, View view);

	/**
	 * 图片加载失败事件
	 * 
	 * @param uri
	 *            图片url地址
	 * @param view
	 *            目标图片控件View
	 * @param failReason
	 *            图片加载失败原因，详见 {@link com.nostra13.universalimageloader.b.a.b}
	 */
	public void a(String uri, View view, com.nostra13.universalimageloader.b.a.b failReason);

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
	public void a(String uri, View view, d imageDrawable);

	/**
	 * 图片加载被取消事件
	 * 
	 * @param uri
	 *            图片url地址
	 * @param view
	 *            目标图片控件View
	 */
	public void b(String uri, View view);
}
