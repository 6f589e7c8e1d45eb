/*
 * No-op DrawableLoadingListener: each of its four callbacks does nothing, so a subclass overrides
 * only the events it needs, while Bitmap results still arrive wrapped through the interface's
 * default method.
 */
package com.nostra13.universalimageloader.core.listener;

import android.view.View;

import com.nostra13.universalimageloader.view.RecyclingDrawable;

public class SimpleDrawableLoadingListener implements DrawableLoadingListener {
	@Override
	public void onLoadingStarted(String uri, View view) {
	}

	@Override
	public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
	}

	@Override
	public void onLoadingComplete(String uri, View view, RecyclingDrawable imageDrawable) {
	}

	@Override
	public void onLoadingCancelled(String uri, View view) {
	}
}
