/*
 * Relays image loader callbacks to the listener set on a RecyclingImageView while updating that
 * view's reload flags. The view calls release() on detach and replaces it, after which every
 * callback finds no view and does nothing.
 */
package com.nostra13.universalimageloader.view;

import android.view.View;

import com.baidu.androidstore.lifecycle.Releasable;

class LoadingListenerForwarder implements Releasable, com.nostra13.universalimageloader.core.listener.DrawableLoadingListener {

	private RecyclingImageView imageView;

	public LoadingListenerForwarder(RecyclingImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * Starting a load leaves reloadBlocked unchanged.
	 */
	@Override
	public void onLoadingStarted(String uri, View view) {
		if (imageView != null && imageView.loadingListener != null) {
			imageView.loadingListener.onLoadingStarted(uri, view);
		}
	}

	@Override
	public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
		if (imageView != null) {
			// Clearing reloadBlocked on failure, success or cancel lets reloadIfRecycled() reload again.
			imageView.reloadBlocked = false;
			if(imageView.loadingListener != null) {
				imageView.loadingListener.onLoadingFailed(uri, view, reason);
			}
		}
	}

	@Override
	public void onLoadingComplete(String uri, View view, RecyclingDrawable imageDrawable) {
		// Bitmap results arrive here already wrapped by DrawableLoadingListener's default
		// onLoadingComplete.
		if (imageView != null) {
			imageView.reloadBlocked = false;
			// Marks that an image has loaded once; reloadIfRecycled() reloads only after this.
			if (!imageView.loadedOnce) {
				imageView.loadedOnce = true;
			}
			if (imageView.loadingListener != null) {
				imageView.loadingListener.onLoadingComplete(uri, view, imageDrawable);
			}
		}
	}

	@Override
	public void onLoadingCancelled(String uri, View view) {
		if (imageView != null) {
			imageView.reloadBlocked = false;
			if(imageView.loadingListener != null) {
				imageView.loadingListener.onLoadingCancelled(uri, view);
			}
		}
	}

	@Override
	public void release() {
		// Dropping the view reference means callbacks from a load still running after detach reach
		// neither the view nor its listener.
		imageView = null;
	}
}
